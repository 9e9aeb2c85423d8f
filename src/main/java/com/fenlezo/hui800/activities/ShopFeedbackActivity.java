/*
 * Lets the user send a correction note about one shop. invoke puts the shop id in the intent, and
 * onCreate reads it back before it builds the title bar and wires the clicks. The nine preset
 * phrase views fill and highlight the edit box, and the title bar's right image calls feedBack.
 * feedBack posts the shop id and the trimmed text, then reads a nested status from the reply. The
 * screen closes only when that status is 200.
 */
package com.fenlezo.hui800.activities;

import android.content.Context;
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
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ShopFeedbackActivity extends BaseActivity implements View.OnClickListener{

	private BaseTitleBar mTitleBar;
	private EditText mEditText;
	private TextView mPreTv;
	private String mShopId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_shop_feedback);
		
		// May be null if the activity was started without invoke; it is sent as-is in the feedback
		// params.
		mShopId = getIntent().getStringExtra("shopid");
		mEditText = (EditText) findViewById(R.id.et_correction_commont);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_correction_title);
		
		// initView and registerListener both use mTitleBar, so it must be found before these
		// calls.
		initView();
		registerListener();
		
	}
	
	private void initView(){
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleName("我要纠错");
		mTitleBar.setTitleRightImg(R.drawable.send);
	}
	
	/**
	 * The same activity handles every click; onClick tells the sources apart by comparing view
	 * references.
	 */
	private void registerListener(){
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
		mTitleBar.getTitleRightImg().setOnClickListener(this);
		findViewById(R.id.tv_key_correct1).setOnClickListener(this);
		findViewById(R.id.tv_key_correct2).setOnClickListener(this);
		findViewById(R.id.tv_key_correct3).setOnClickListener(this);
		findViewById(R.id.tv_key_correct4).setOnClickListener(this);
		findViewById(R.id.tv_key_correct5).setOnClickListener(this);
		findViewById(R.id.tv_key_correct6).setOnClickListener(this);
		findViewById(R.id.tv_key_correct7).setOnClickListener(this);
		findViewById(R.id.tv_key_correct8).setOnClickListener(this);
		findViewById(R.id.tv_key_correct9).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == mTitleBar.getTitleLeftImg()){
			finish();
		}else if(v == mTitleBar.getTitleRightImg()){
			feedBack();
		}else{
			// Keeps one preset highlighted: the earlier choice is reset only when a different
			// preset is tapped, so tapping the same one twice leaves it red.
			if(mPreTv != null && mPreTv != v){
				mPreTv.setBackgroundColor(getResources().getColor(R.color.item_filter_unselect));
			}
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.red));
			// The cast assumes every other click comes from one of the nine preset views, which
			// are TextViews.
			mPreTv = (TextView) v;
			mEditText.setText(((TextView)v).getText());
			// Puts the cursor after the copied phrase so the user can keep typing after it.
			mEditText.setSelection(((TextView)v).getText().length());
		}
	}
	
	public static void invoke(Context content,String shopId){
		Intent intent = new Intent(content,ShopFeedbackActivity.class);
		intent.putExtra("shopid", shopId);
		content.startActivity(intent);
	}
	
	private void feedBack(){
		String content = mEditText.getText().toString().trim();
		// Whitespace-only input trims to "" and is rejected here with a toast, so no request is
		// sent.
		if(TextUtils.isEmpty(content)){
			Hui800Utils.showToast(this, R.string.content_can_not_empty);
			return;
		}
		// Final so the callback can dismiss it; it stays up until the response arrives.
		final CustomProgressDialog pd = CustomProgressDialog.createDialog(this);
		pd.setMessage(getString(R.string.posting));
		pd.show();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shopid", mShopId);
		params.put("content", content);
		
		ServiceManager.getNetworkService().post("http://m.api.example/v1/android/shop/feedback.json", params, new NetworkService.ICallback() {
			
			@Override
			public void onResponse(int statusCode, String result) {
				LogUtil.d("------- " + statusCode + " ------ "+result);
				if(statusCode == 200){
					// Stays -1 if the body is not JSON or lacks "respond" or "status", so a reply
					// that is HTTP 200 with a bad body still shows the failure toast.
					int stat = -1;
					try {
						JSONObject obj = new JSONObject(result);
						obj = obj.getJSONObject("respond");
						stat = obj.getInt("status");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(stat == 200){
						Hui800Utils.showToast(ShopFeedbackActivity.this, R.string.shop_feedback_success);
						ShopFeedbackActivity.this.finish();
					}else{
						Hui800Utils.showToast(ShopFeedbackActivity.this, R.string.feedback_failure);
					}
				}else{
					Hui800Utils.showToast(ShopFeedbackActivity.this, R.string.feedback_failure);
				}
				// Runs on success and on both failure paths, so the dialog never outlives the
				// request's callback.
				pd.dismiss();
			}
		});
	}
	
	
}
