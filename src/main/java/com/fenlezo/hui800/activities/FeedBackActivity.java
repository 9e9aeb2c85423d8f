/*
 * Collects a feedback message and a contact, checks them, and posts them with a device summary and
 * an MD5 key to a feedback endpoint. onCreate binds the two input fields and the title bar, and
 * registerListener sends taps on the title bar's left and right images to onClick. The left image
 * closes the screen and the right image runs feedBack. feedBack opens a progress dialog that only
 * the network callback dismisses. getMobilePhoneInfo supplies the pipe-separated device string,
 * which is both posted as "extinfo" and included in the hashed text.
 */
package com.fenlezo.hui800.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.MD5Util;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText mFeedbackContextEt;
	private EditText mFeedbackPhoneEt;
	private BaseTitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_feedback);
		mFeedbackContextEt = (EditText) findViewById(R.id.et_feedback_context);
		mFeedbackPhoneEt = (EditText) findViewById(R.id.et_feedback_phone);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_feedback_title);
		initView();
		registerListener();
	}

	private void initView() {
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleName("意见反馈");
		mTitleBar.setTitleRightImg(R.drawable.send);
	}

	private void registerListener() {
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
		mTitleBar.getTitleRightImg().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		} else if (v == mTitleBar.getTitleRightImg()) {
			feedBack();
		}
	}

	/**
	 * Checks run in order and the first failure shows its toast and stops without posting: empty
	 * content, then empty contact, then a contact that is not an email, a QQ number or a phone
	 * number. A contact only has to pass one of the three format checks.
	 */
	private void feedBack() {
		String content = mFeedbackContextEt.getText().toString().trim();
		String contact = mFeedbackPhoneEt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Hui800Utils.showToast(this, R.string.content_can_not_empty);
		} else if (TextUtils.isEmpty(contact)) {
			Hui800Utils.showToast(this, R.string.contact_can_not_empty);
		} else if (!Hui800Utils.isEmail(contact) && !Hui800Utils.isQQ(contact) && !Hui800Utils.isTel(contact)) {
			Hui800Utils.showToast(this, R.string.contact_bad_format);
		} else {
			final CustomProgressDialog pd = CustomProgressDialog.createDialog(this);
			pd.setMessage(getString(R.string.posting));
			pd.show();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("product", "hui800");
			params.put("contact", contact);
			params.put("content", content);
			params.put("platform", "android");
			params.put("version", Hui800Application.getInstance().getVersionName());
			params.put("extinfo", getMobilePhoneInfo());
			// Request signature: MD5 of key prefix followed by the posted values
			StringBuilder sb = new StringBuilder("YOUR_FEEDBACK_KEY_PREFIX_");
			// Every value appended here matches a value put into params (platform, product,
			// version, contact, content, extinfo), so changing a posted field means changing its
			// append as well. getMobilePhoneInfo is called again here and rebuilds the device
			// string.
			sb.append("android").append("hui800").append(Hui800Application.getInstance().getVersionName())
					.append(contact).append(content).append(getMobilePhoneInfo());
			params.put("key", MD5Util.getMD5(sb.toString()));
			ServiceManager.getNetworkService().post("http://api.feedback.example/user/feedback", params,
					new NetworkService.ICallback() {
						@Override
						public void onResponse(int status, String result) {
							// Success needs HTTP 200 and a JSON "status" of 0. s starts at -1, so
							// a body that doesn't parse or has no "status" counts as failure. For
							// example, a 200 reply of {"status":1} shows the failure toast and
							// keeps the screen open.
							if (status == 200) {
								int s = -1;
								try {
									s = new JSONObject(result).getInt("status");
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (s == 0) {
									Hui800Utils.showToast(FeedBackActivity.this, R.string.feedback_success);
									finish();
								} else {
									Hui800Utils.showToast(FeedBackActivity.this, R.string.feedback_failure);
								}
							} else {
								Hui800Utils.showToast(FeedBackActivity.this, R.string.feedback_failure);
							}
							// Runs after every branch, so the dialog closes on success, on failure
							// and on a non-200 status.
							pd.dismiss();
						}
					});
		}
	}

	/**
	 * Builds "android|release|brand model|hui800|versionName|networkType|deviceId|WIDTHxHEIGHT".
	 * If the package lookup fails or versionName is null, that segment and its pipe are left out.
	 * The string ends with the screen size, for example "720x1280".
	 */
	private String getMobilePhoneInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("android|");
		sb.append(Build.VERSION.RELEASE + "|");
		sb.append(Build.BRAND + " " + Build.MODEL + "|");
		sb.append("hui800|");

		try {
			String app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			if (app_version != null) {
				sb.append(app_version + "|");
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d("get app version failed");
		}

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String type;
		// Any network type not listed here, including none or unknown, is reported as
		// NETWORK_UNKNOW.
		switch (tm.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				type = "NETWORK_TYPE_GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				type = "NETWORK_TYPE_CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				type = "NETWORK_TYPE_EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				type = "NETWORK_TYPE_UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				type = "NETWORK_TYPE_1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				type = "NETWORK_TYPE_HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				type = "NETWORK_TYPE_HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				type = "NETWORK_TYPE_HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				type = "NETWORK_TYPE_HSPAP";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				type = "NETWORK_TYPE_LTE";
				break;
			default:
				type = "NETWORK_UNKNOW";
				break;
		}
		sb.append(type + "|");
		// String concatenation turns a null device id into the text "null" rather than throwing.
		sb.append(tm.getDeviceId() + "|");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sb.append(dm.widthPixels);
		sb.append("x");
		sb.append(dm.heightPixels);

		return sb.toString();
	}

	/**
	 * The screen takes no extras, so any Context can start it.
	 */
	public static void invoke(Context context) {
		Intent intent = new Intent(context, FeedBackActivity.class);
		context.startActivity(intent);
	}
}
