/*
 * Shows the app's settings screen and sends each tapped row to its matching action. onCreate binds
 * the layout's views to fields and then hands off to initView, which fills the title bar and city
 * label, and registerListener, which points every row at onClick. onClick tells the taps apart by
 * comparing the view reference. Cache clearing runs in two steps: a confirmation dialog, then a
 * progress dialog shown while a background task does the cleanup. The city label is refreshed
 * again in onResume.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.UpdateUtil;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private BaseTitleBar mTitleBar;
	private RelativeLayout mFeedBackMarket;
	private RelativeLayout mFeedBackRlayout;
	private RelativeLayout mCityRlayout;
	private RelativeLayout mCashRlayout;
	private RelativeLayout mUpdateRlayout;
	private RelativeLayout mWanRlayout;
	private RelativeLayout mAboutRlayout;
	private RelativeLayout mRecomendRlayout;
	private TextView mCityTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_settings);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_setting_title_bar);
		mFeedBackMarket = (RelativeLayout) findViewById(R.id.rlayout_feed_back_market);
		mFeedBackRlayout = (RelativeLayout) findViewById(R.id.rlayout_feed_back);
		mCityRlayout = (RelativeLayout) findViewById(R.id.rlayout_setting_city);
		mCashRlayout = (RelativeLayout) findViewById(R.id.rlayout_setting_cash);
		mUpdateRlayout = (RelativeLayout) findViewById(R.id.rlayout_setting_update);
		mWanRlayout = (RelativeLayout) findViewById(R.id.rlayout_setting_wan);
		mAboutRlayout = (RelativeLayout) findViewById(R.id.rlayout_setting_about);
		mRecomendRlayout = (RelativeLayout) findViewById(R.id.rlayout_setting_recomend);
		mCityTv = (TextView) findViewById(R.id.tv_item_setting_city);
		// initView and registerListener both use the fields assigned above, so they must run after
		// the findViewById calls or they hit null references.
		initView();
		registerListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and again each time this screen returns to the front, so
		// the label shows whatever Settings.cityName holds at that moment.
		if (null != mCityTv) {
			mCityTv.setText(Settings.cityName);
		}
	}

	private void registerListener() {
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
		mTitleBar.getTitleNameIv().setOnClickListener(this);
		mTitleBar.getTitleRightImg().setOnClickListener(this);
		mCityRlayout.setOnClickListener(this);
		mCashRlayout.setOnClickListener(this);
		mUpdateRlayout.setOnClickListener(this);
		mWanRlayout.setOnClickListener(this);
		mAboutRlayout.setOnClickListener(this);
		mRecomendRlayout.setOnClickListener(this);
		mFeedBackMarket.setOnClickListener(this);
		mFeedBackRlayout.setOnClickListener(this);
	}

	private void initView() {
		mTitleBar.setTitleName("设置页面");
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mCityTv.setText(Settings.cityName);
		mTitleBar.hiddeRightImg();
		mTitleBar.hiddleRightDivider();
		// The recommend row's visibility is read only here at creation; a later change to
		// Settings.sRecommend has no effect until the activity is created again.
		if (Settings.sRecommend) {
			mRecomendRlayout.setVisibility(View.VISIBLE);
		} else {
			mRecomendRlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts this screen from the given activity with a plain explicit intent that carries no
	 * extras.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference, so the right title image and the feedback row both lead
		// to the same feedback screen.
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		} else if (v == mTitleBar.getTitleRightImg() || v == mFeedBackRlayout) {
			FeedBackActivity.invoke(this);
		} else if (v == mCityRlayout) {
			LocateActivity.invoke(this, false);
		} else if (v == mCashRlayout) {
			clearCash();
		} else if (v == mUpdateRlayout) {
			UpdateUtil.initAdvertise(this, true, false);
		} else if (v == mWanRlayout) {
			GuideActivity.invoke(this, false);
		} else if (v == mAboutRlayout) {
			AboutUsActivity.invoke(this);
		} else if (v == mRecomendRlayout) {
			RecomendActivity.invoke(this, false);
		}else if (v==mFeedBackMarket) {
			// The market scheme opens the store listing for this app's own package name; if no
			// installed app handles that scheme, startActivity throws ActivityNotFoundException.
			Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+getPackageName()));
			startActivity(i);
		}
	}

	private void clearCash() {
		// Only the right (confirm) button goes on to clearing; the left button and the cancel
		// listener just dismiss the dialog.
		new CustomDialog.Builder(this)
				.setCancelable(true)
				.setMessage(
						getResources().getString(R.string.clear_cash_note))
				.setRightButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								showProgressDialog();
							}
						})
				.setLeftButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				})
				.setCancelButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void showProgressDialog() {
		final CustomProgressDialog pd = CustomProgressDialog
				.createDialog(this);
		pd.setMessage("正在清除缓存...");
		// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it after
		// the cleanup finishes.
		pd.setCancelable(false);

		// onPreExecute and onPostExecute run on the main thread and can touch the dialog, while
		// doInBackground runs cleanCache on a worker thread.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected final void onPreExecute() {
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				Hui800Utils.cleanCache();
				return null;
			}

			@Override
			protected void onPostExecute(Void params) {
				pd.dismiss();
				// The success toast is shown only after doInBackground returns, using the activity
				// as its context.
				Hui800Utils.showToast(SettingsActivity.this, "清除成功");
			}
		}.execute();
	}
}
