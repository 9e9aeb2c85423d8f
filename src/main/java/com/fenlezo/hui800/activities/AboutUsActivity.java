/*
 * Shows a title bar and the app's current version name, closes when the title bar's left image is
 * tapped, and is opened through invoke.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private BaseTitleBar mTitleBar;
	private TextView     mVersionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_about_us);
		initComponent();
		initData();
	}

	private void initComponent() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.v_about_us_title);
		mVersionCode = (TextView) findViewById(R.id.tv_version_code);
	}

	private void initData() {
		mTitleBar.setTitleName(getString(R.string.about_us));
		mTitleBar.hiddleRightDivider();
		// The version name is read from the shared Application instance once, during onCreate, and
		// prefixed with the label text.
		mVersionCode.setText("当前版本号:" + Application.getInstance().getVersionName());
		mTitleBar.setBackListener(this);
	}

	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, AboutUsActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's left image closes the screen; any other view passed here is
		// ignored.
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		}
	}
}
