/*
 * Lets the user write a comment for the shop whose id came in the "shopid" extra, then post it.
 * Tapping one of six preset TextViews copies its text into the edit box and highlights it. The
 * title bar's right image sends and the left one closes the screen. Sending requires
 * Session.isLogin(); otherwise a dialog offers the login screen. feedBack posts the trimmed text
 * as "content" and closes the screen only when the server confirms success.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class PostCommentActivity extends BaseActivity implements View.OnClickListener {

	private BaseTitleBar mTitleBar;
	private TextView mTv1;
	private TextView mTv2;
	private TextView mTv3;
	private TextView mTv4;
	private TextView mTv5;
	private TextView mTv6;
	private EditText mEditText;
	private String mShopId;
	/**
	 * Last tapped preset, kept so its highlight can be cleared when another one is chosen.
	 */
	private TextView mPreTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_post_comment);
		mShopId = getIntent().getStringExtra("shopid");
		mEditText = (EditText) findViewById(R.id.et_post_commont);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_post_comment_title);
		mTv1 = (TextView) findViewById(R.id.tv_key_comment1);
		mTv2 = (TextView) findViewById(R.id.tv_key_comment2);
		mTv3 = (TextView) findViewById(R.id.tv_key_comment3);
		mTv4 = (TextView) findViewById(R.id.tv_key_comment4);
		mTv5 = (TextView) findViewById(R.id.tv_key_comment5);
		mTv6 = (TextView) findViewById(R.id.tv_key_comment6);
		initView();
		registerListener();
	}

	private void initView() {
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleName("写评论");
		mTitleBar.setTitleRightImg(R.drawable.send);
	}

	private void registerListener() {
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
		mTitleBar.getTitleRightImg().setOnClickListener(this);
		mTv1.setOnClickListener(this);
		mTv2.setOnClickListener(this);
		mTv3.setOnClickListener(this);
		mTv4.setOnClickListener(this);
		mTv5.setOnClickListener(this);
		mTv6.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity, so the title bar getters must return the same views
		// registerListener attached this listener to.
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		} else if (v == mTitleBar.getTitleRightImg()) {
			if (Session.isLogin()) {
				feedBack();
			} else {
				showLoginDialog();
			}
		} else if (v == mTv1) {
			clickText(mTv1);
		} else if (v == mTv2) {
			clickText(mTv2);
		} else if (v == mTv3) {
			clickText(mTv3);
		} else if (v == mTv4) {
			clickText(mTv4);
		} else if (v == mTv5) {
			clickText(mTv5);
		} else if (v == mTv6) {
			clickText(mTv6);
		}
	}

	private void clickText(TextView v) {
		// Tapping the same preset again keeps its highlight and only rewrites the text.
		if (mPreTv != null && mPreTv != v) {
			mPreTv.setBackgroundColor(getResources().getColor(R.color.item_filter_unselect));
		}
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.red));
		mPreTv = v;
		// Replaces whatever the user typed, then moves the cursor to the end.
		mEditText.setText(v.getText());
		mEditText.setSelection(v.getText().length());
	}

	/**
	 * The shop id travels as the "shopid" extra that onCreate reads.
	 */
	public static void invoke(Activity content, String shopId) {
		Intent intent = new Intent(content, PostCommentActivity.class);
		intent.putExtra("shopid", shopId);
		content.startActivity(intent);
	}

	private void showLoginDialog() {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setCancelable(true);
		customBuilder
				.setMessage(R.string.user_log_dialog_message)
				.setRightButton(R.string.user_log_dialog_sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UserLoginActivity.invoke(PostCommentActivity.this, -1);
					}
				}).setLeftButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void feedBack() {
		String comment = mEditText.getText().toString().trim();
		// Text made only of whitespace is empty after trim and is rejected before any network
		// call.
		if (TextUtils.isEmpty(comment)) {
			Hui800Utils.showToast(this, R.string.content_can_not_empty);
		} else {
			final CustomProgressDialog pd = CustomProgressDialog.createDialog(this);
			pd.setMessage(getString(R.string.posting));
			pd.show();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("content", comment);

			ServiceManager.getNetworkService().post(ParamBuilder.getPostCommentUrl(mShopId), params,
					new NetworkService.ICallback() {

						@Override
						public void onResponse(int statusCode, String content) {
							// The progress dialog is dismissed only while the activity is still
							// open, since the callback can arrive after it has finished.
							if (pd != null && !isFinishing()) {
								pd.dismiss();
							}
							// Success needs HTTP 201 and also "respond.status" 201 in the body. A
							// body that cannot be parsed leaves status at -1 and counts as failure.
							if (statusCode == 201) {
								int status = -1;
								try {
									// Expects a body shaped like {"respond":{"status":201}}; a
									// missing key or invalid JSON throws and leaves status at -1.
									status = new JSONObject(content).getJSONObject("respond").getInt("status");
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (status == 201) {
									Hui800Utils.showToast(PostCommentActivity.this, R.string.shop_feedback_success);
									finish();
								} else {
									Hui800Utils.showToast(PostCommentActivity.this, R.string.feedback_failure);
								}
							} else {
								// Any other HTTP status, e.g. 200 or 400, is also reported as a
								// failure.
								Hui800Utils.showToast(PostCommentActivity.this, R.string.feedback_failure);
							}
						}
					});
		}
	}
}
