/*
 * A dialog that, on first show, loads the page whose address is in the user_protocol_path string
 * into a WebView, and closes when its cancel image is tapped.
 */
package com.fenlezo.hui800.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.fenlezo.hui800.R;

/**
 * 注册页的用户协议对话框
 */
public class UserProtocolDialog extends Dialog {

	public UserProtocolDialog(Context context) {
		super(context, R.style.custom_dialog_style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view is set here and not in the constructor, so the view lookups below only
		// work from onCreate on.
		setContentView(R.layout.dlg_user_protocol);
		((WebView) findViewById(R.id.wv_protocol_content)).loadUrl(getContext().getString(R.string.user_protocol_path));
		findViewById(R.id.img_dlg_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
