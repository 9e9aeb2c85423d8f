/*
 * A dialog with a loading message, built by createDialog, which applies the theme and layout;
 * setMessage fills the message view and returns the dialog for chaining.
 */
package com.fenlezo.hui800.components;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenlezo.hui800.R;

/**
 * 带文字的等待对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.custom_progress_dialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	/**
	 * Needs the layout set by createDialog; on a dialog made with the constructor alone, the
	 * message view is not found.
	 */
	public CustomProgressDialog setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
		return this;
	}
}
