/*
 * Builds a dialog from the custom_dialog layout with up to two text buttons, a cancel image and a
 * body that is either a message or a caller-supplied view. Builder setters store text, listeners
 * and flags, and return the builder for chaining. create() then inflates the layout, applies them
 * and returns a new CustomDialog on each call. Listeners receive the dialog plus BUTTON_POSITIVE
 * for the left button, BUTTON_NEGATIVE for the right one, and 0 for the cancel image. No handler
 * here dismisses the dialog, so listeners must do that themselves.
 */
package com.fenlezo.hui800.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.hui800.R;

/**
 * 自定义对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false); // 不能点空白处关闭
	}

	public CustomDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false); // 不能点空白处关闭
	}

	/**
	 * 对话框的辅助类
	 */
	public static class Builder {
		private Context context;
		private String message, leftButtonText, rightButtonText;
		private View contentView;
		private OnClickListener leftButtonClickListener, rightButtonClickListener,
		        cancelButtonListener;
		/**
		 * cancelable starts false, so the back key does not close the dialog unless
		 * setCancelable(true) is called.
		 */
		private boolean cancelable, hideCancelView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * The cancel image becomes INVISIBLE, not GONE, so it still takes its space in the layout.
		 */
		public Builder hideCancelView() {
			hideCancelView = true;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * 设置右边按钮的文字和点击事件
		 */
		public Builder setRightButton(int rightButtonText, OnClickListener listener) {
			this.rightButtonText = (String) context.getText(rightButtonText);
			this.rightButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置右边按钮的文字和点击事件
		 */
		public Builder setRightButton(String rightButtonText, OnClickListener listener) {
			this.rightButtonText = rightButtonText;
			this.rightButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置左边按钮的文字和点击事件
		 */
		public Builder setLeftButton(int leftButtonText, OnClickListener listener) {
			this.leftButtonText = (String) context.getText(leftButtonText);
			this.leftButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置左边按钮的文字和点击事件
		 */
		public Builder setLeftButton(String leftButtonText, OnClickListener listener) {
			this.leftButtonText = leftButtonText;
			this.leftButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置取消按钮的点击事件
		 */
		public Builder setCancelButtonListener(OnClickListener listener) {
			this.cancelButtonListener = listener;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 此处使用指定Theme的方式实现显示无标题的Dialog
			final CustomDialog dialog = new CustomDialog(context, R.style.custom_dialog);
			dialog.setCancelable(cancelable);

			View layout = inflater.inflate(R.layout.custom_dialog, null);
			TextView leftBtn = (TextView) layout.findViewById(R.id.leftButton);
			TextView rightBtn = (TextView) layout.findViewById(R.id.rightButton);
			ImageView cancelImg = (ImageView) layout.findViewById(R.id.cancel);
			RelativeLayout contentLayout = (RelativeLayout) layout.findViewById(R.id.content);
			if (hideCancelView) {
				cancelImg.setVisibility(View.INVISIBLE);
			}
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
			        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// The cancel image gets a handler only when a listener was set; without one, tapping
			// it does nothing here.
			if (cancelButtonListener != null) {
				cancelImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelButtonListener.onClick(dialog, 0);
					}
				});
			}

			// set the confirm button
			if (leftButtonText != null) {
				// The bottom bar is made visible only when a left button text exists; a right
				// button alone leaves bottom_ll with the visibility the layout gives it.
				layout.findViewById(R.id.bottom_ll)
				        .setVisibility(View.VISIBLE);
				leftBtn.setText(leftButtonText);

				// A button that has text but no listener is shown, yet does nothing on tap.
				if (leftButtonClickListener != null) {
					leftBtn.setOnClickListener(
					        new View.OnClickListener() {
						        @Override
						        public void onClick(View v) {
							        leftButtonClickListener.onClick(dialog,
							                DialogInterface.BUTTON_POSITIVE);
						        }
					        });
				}
			} else {
				// if the leftbutton is null , set it gone
				leftBtn.setVisibility(View.GONE);
			}

			// set the cancel button
			if (rightButtonText != null) {
				rightBtn.setText(rightButtonText);
				if (rightButtonClickListener != null) {
					rightBtn.setOnClickListener(
					        new View.OnClickListener() {
						        @Override
						        public void onClick(View v) {
							        rightButtonClickListener.onClick(dialog,
							                DialogInterface.BUTTON_NEGATIVE);
						        }
					        });
				}
			} else {
				// if the rightbutton is null , set it gone
				rightBtn.setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				contentLayout.removeAllViews();
				// Reached only when no message was set, so a message always wins over contentView;
				// the view replaces everything in the content area.
				contentLayout.addView(contentView, new LinearLayout.LayoutParams(
				        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
