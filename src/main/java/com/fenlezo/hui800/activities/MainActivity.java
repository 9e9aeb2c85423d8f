/*
 * Runs the home screen: a count of nearby deals, a rotating advertisement carousel, and entry
 * buttons that open the app's other screens. onCreate finds the views, restores the saved deals
 * text, builds the carousel from Settings.sAdvertises and registers a receiver that rebuilds it
 * when an "advertise_receiver" broadcast arrives. On every resume, if the deals text is still
 * empty and the device is online, locateing fills the shared Hui800Application coordinates when
 * missing, then initNearShops requests the deal total. The movie entry launches an installed
 * companion package, or else downloads an installer, with isDownloading blocking a second download
 * while the progress overlay shows.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.file.FileHelper;
import com.fenlezo.android.framework.lbs.Address;
import com.fenlezo.android.framework.net.FileDownload;
import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.CircleIndicatorPageAdapter;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.components.AdvertisementView;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.components.NearRotateView;
import com.fenlezo.hui800.config.BundleFlag;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Advertise;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.PreferencesUtil;
import com.fenlezo.hui800.utils.ScreenUtil;
import com.fenlezo.hui800.utils.UpdateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		AdvertisementView.OnPageSelectedListener {

	/**
	 * Its text also serves as the "deals loaded" flag: empty means no result yet or the last
	 * request failed, and onResume then retries the lookup.
	 */
	private TextView mNearShopsSize;
	private ImageView mVoiceImage;

	private ImageView mSearchImage;

	private TextView mChooseCityTv;

	private NearRotateView mRotateView;

	private AdvertisementView mAdvertisementView;

	/**
	 * Set only by the carousel's pageSelected callback.
	 */
	private int curPage;

	private ProgressBar mMovieProgressBar;
	private TextView mLoadingPercentTv;
	private RelativeLayout mMovieLoadingRlayout;

	/**
	 * True from startDownload until finishDownload or downloadFailed; while true, the movie entry
	 * shows a toast instead of starting another download.
	 */
	private boolean isDownloading;

	private AdvertiseReceiver mAdvertiseReceiver;

	private ImageView mAdvertiseDefaultView;

	private TextView mRecommendView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Session.autoLogin();
		setContentView(R.layout.layer_main);
		// The result is ignored here: the offline dialog only informs the user, and setup goes on
		// without a connection.
		checkNetwork();
		initComponent();
		// Must run after initComponent, because mNearShopsSize stays null until findViewById
		// assigns it.
		resumeShopsSize(savedInstanceState);
		initAdvertise();
		initView();
		registerEvent();
		UpdateUtil.checkUpdate(MainActivity.this, Settings.sUpdateJsonObj, false);
		// Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
		// life of the activity, including while it is paused.
		registerReceiver();
		ScreenUtil.setDisplay(this);
	}

	/**
	 * Reads the text stored by onSaveInstanceState under the same key; a non-empty restored value
	 * makes onResume skip the location and deals requests.
	 */
	private void resumeShopsSize(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String shopsSize = savedInstanceState.getString("save_instance_state_deal_size");
			if (shopsSize != null) {
				mNearShopsSize.setText(shopsSize);
			}
		}
	}

	/**
	 * Returns true when connected; otherwise it shows a dialog and returns false. The retry button
	 * calls this method again, so a still-offline device gets a fresh dialog, and reconnecting
	 * asks UpdateUtil to reload the adverts.
	 */
	private boolean checkNetwork() {
		if (!Hui800Utils.isConnected(this)) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("服务暂时不可用，请稍候再试");
			builder.setLeftButton("设置网络", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Hui800Utils.setNetWork(MainActivity.this);
				}
			});

			builder.setRightButton("重试", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (checkNetwork())
						UpdateUtil.initAdvertise(null, false, false);
				}
			});
			builder.setCancelButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			return false;
		}
		return true;
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {
		mNearShopsSize = (TextView) findViewById(R.id.tv_near_shops_size);
		mVoiceImage = (ImageView) findViewById(R.id.image_voice_home);
		mSearchImage = (ImageView) findViewById(R.id.image_search_home);
		mChooseCityTv = (TextView) findViewById(R.id.tv_city_switch);
		mRotateView = (NearRotateView) findViewById(R.id.rotate_near);
		mAdvertisementView = (AdvertisementView) findViewById(R.id.tv_advertise_entry);
		mAdvertiseDefaultView = (ImageView) findViewById(R.id.img_advertise_none);
		mRecommendView = (TextView) findViewById(R.id.tv_recommend_entry);
		mMovieLoadingRlayout = (RelativeLayout) findViewById(R.id.rlayout_movie_progress);
		mMovieProgressBar = (ProgressBar) findViewById(R.id.tv_movie_progress);
		mLoadingPercentTv = (TextView) findViewById(R.id.tv_percent_loading);
	}

	private void setCityName() {
		mChooseCityTv.setText(Settings.cityName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lookup repeats on each resume until a response puts non-empty text into the view.
		if (TextUtils.isEmpty(mNearShopsSize.getText()) && Hui800Utils.isConnected(this))
			locateing();
		mRotateView.startRotate();
		mAdvertisementView.startCircleView();
		setCityName();
		setRecommendOrMarketView();
		// Both a null and a zero-length advert array trigger a reload through UpdateUtil.
		if (Settings.sAdvertises == null || Settings.sAdvertises.length <= 0) {
			UpdateUtil.initAdvertise(null, false, false);
		}
	}

	/**
	 * 设置精选和限时封杀view
	 */
	private void setRecommendOrMarketView() {
		// The city id check comes before sRecommend, in the same order as onClick, so the
		// background always matches what a tap opens; with neither condition a default image shows
		// and a tap does nothing.
		if ("110000".equals(Settings.cityId)) {
			mRecommendView.setBackgroundResource(R.drawable.img_market_home);
		} else if (Settings.sRecommend) {
			mRecommendView.setBackgroundResource(R.drawable.img_recom_home);
		} else {
			mRecommendView.setBackgroundResource(R.drawable.img_market_default);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopped here and restarted in onResume, so both animations run only while the screen is
		// in front.
		mRotateView.stopRotate();
		mAdvertisementView.stopCircleView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	public void finish() {
		// An unset auto-login preference defaults to "0", so unless auto-login was stored as
		// something else, the login flag is cleared when the screen closes.
		if (PreferencesUtil.getValue("is_auto_login", "0").equals("0")) {
			PreferencesUtil.saveValue("is_login", "0");
		}
		super.finish();
		// 0 means no enter animation for the screen that appears next.
		overridePendingTransition(0, R.anim.push_right_out);
	}

	private void initView() {
		// The voice button is made visible only when hasVoiceModule returns false; otherwise its
		// visibility stays as the layout sets it.
		if (!Hui800Utils.hasVoiceModule(this)) {
			mVoiceImage.setVisibility(View.VISIBLE);
		}
	}

	private void registerEvent() {
		mVoiceImage.setOnClickListener(this);
		mSearchImage.setOnClickListener(this);
		mChooseCityTv.setOnClickListener(this);
		findViewById(R.id.tv_search_entry).setOnClickListener(this);
		findViewById(R.id.image_settings_entry).setOnClickListener(this);
		findViewById(R.id.image_card_settings).setOnClickListener(this);
		findViewById(R.id.tv_coupon_entry).setOnClickListener(this);
		findViewById(R.id.tv_credit_entry).setOnClickListener(this);
		findViewById(R.id.alayout_neary_entry).setOnClickListener(this);
		findViewById(R.id.tv_neary_entry).setOnClickListener(this);
		findViewById(R.id.tv_movie_entry).setOnClickListener(this);
		findViewById(R.id.tv_tuan_entry).setOnClickListener(this);
		mRecommendView.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		Hui800Utils.showExitDialog(MainActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BundleFlag.VOICE_REQUEST_CODE && resultCode == RESULT_OK) {
			// Only the first recognition result is used, and an empty string opens no search.
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String key = results.get(0);
			if (!TextUtils.isEmpty(key)) {
				SearchResultActivity.invoke(MainActivity.this, key, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存附近优惠信息
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only non-empty text is saved, so after a restore an empty view stays empty and onResume
		// requests the deals again.
		if (!TextUtils.isEmpty(mNearShopsSize.getText()))
			outState.putString("save_instance_state_deal_size", mNearShopsSize.getText().toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Most entries are matched by view id; the city and voice views are matched by reference
		// to the stored fields.
		if (v.getId() == R.id.tv_search_entry || v.getId() == R.id.image_search_home) {
			// 用户点击“搜索”
			SearchResultActivity.invoke(MainActivity.this, "", false);
			Analytics.onEvent(Application.getInstance(), "se", "s=1");// 搜索事件

		} else if (v.getId() == R.id.image_settings_entry) {
			// 用户点击“设置“按钮
			SettingsActivity.invoke(MainActivity.this);
		} else if (v.getId() == R.id.image_card_settings) {
			UserCenterActivity.invoke(MainActivity.this);
		} else if (v.getId() == R.id.tv_coupon_entry) {
			// 优惠卷
			CouponMainActivity.invoke(MainActivity.this);
			Analytics.onEvent(Application.getInstance(), "cs");// 优惠券事件
		} else if (v.getId() == R.id.tv_credit_entry) {
			// 积分
			CreditHomeActivity.invoke(MainActivity.this);
			Analytics.onEvent(Application.getInstance(), "cc");// 积分事件
		} else if (v.getId() == R.id.alayout_neary_entry || v.getId() == R.id.tv_neary_entry) {
			// 附近
			CategoryActivity.invoke(MainActivity.this);
			Analytics.onEvent(Application.getInstance(), "ne"); // 附近事件
		} else if (v.getId() == R.id.tv_movie_entry) {
			// 电影
			intentMovie();
			Analytics.onEvent(Application.getInstance(), "mo"); // 电影事件
		} else if (v.getId() == R.id.tv_tuan_entry) {
			// 团购
			DealListActvity.invoke(MainActivity.this);
			Analytics.onEvent(Application.getInstance(), "tu"); // 团购事件
		} else if (v.getId() == R.id.tv_recommend_entry) {
			// Uses the same branch order as setRecommendOrMarketView, so the screen opened matches
			// the background shown.
			if ("110000".equals(Settings.cityId)) {
				MarketDiscountActivity.invoke(this);
			} else if (Settings.sRecommend) {
				RecomendActivity.invoke(MainActivity.this, true);
			}
		} else if (v == mChooseCityTv) {
			// 选择城市
			LocateActivity.invoke(MainActivity.this, false);
		} else if (v == mVoiceImage) {
			// 语音搜索
			try {
				// Throws ActivityNotFoundException when no activity can handle the recognition
				// request; it is caught so the user sees a toast instead of a crash.
				Hui800Utils.startVoiceRecognition(this);
				Analytics.onEvent(Application.getInstance(), "se", "s=0");// 搜索事件
			} catch (ActivityNotFoundException e) {
				Hui800Utils.showToast(this, "亲，你的手机不支持语音搜索哦！");
				LogUtil.e(e);
			}
		}
	}

	/**
	 * 附近优惠json
	 */
	private void initNearShops() {
		// 仅在尚未显示附近优惠时请求
		if (TextUtils.isEmpty(mNearShopsSize.getText())) {

			// The query is built from the shared coordinates with a 5 km radius, and only
			// total_deals is read from the response.
			ParamBuilder param = new ParamBuilder();
			param.append("perpage", 0);
			param.append("latitude", Hui800Application.latitude);
			param.append("longitude", Hui800Application.longitude);
			param.append("distance", 5);// 取5公里
			param.append("has_deals", "1");
			DataRequest.create("http.get")
					.setParams(
							ParamBuilder.parseGetUrl("http://api.shop-deals.example/v1/android/shops/search.json",
									param.getParamList())).setConsumer(new IConsumer() {
						public void onDataResponse(Object data) {
							// If parsing fails, size stays 0 and the view shows the stored address
							// rather than an error.
							int size = 0;
							try {
								size = new JSONObject(data.toString()).getInt("total_deals");
							} catch (JSONException e) {
								e.printStackTrace();
								LogUtil.e(e);
							}
							// For example, total_deals 12 shows "附近5公里内有12条优惠", while 0 falls back
							// to Hui800Application.address.
							if (size > 0) {
								mNearShopsSize.setText("附近5公里内有" + size + "条优惠");
							} else {
								mNearShopsSize.setText(Hui800Application.address);
							}
						}

						@Override
						public void onDataError(String text, Throwable error) {
							// Clearing the text resets the loaded flag, so the next onResume
							// retries.
							mNearShopsSize.setText("");
						}
					}).submit();
		}
	}

	private void locateing() {
		// The coordinates are stored as strings on Hui800Application and shared; once both are
		// set, later calls skip the location lookup and go straight to the deals request.
		if (TextUtils.isEmpty(Hui800Application.latitude) || TextUtils.isEmpty(Hui800Application.longitude)) {
			DataRequest.create("location.address").setConsumer(new IConsumer<Address>() {
				public void onDataResponse(Address data) {
					// A result without a locality is ignored: the coordinates stay unset and the
					// text stays empty, so the next resume tries again.
					if (data != null && !TextUtils.isEmpty(data.locality)) {
						Hui800Application.latitude = String.valueOf(data.location.getLatitude());
						Hui800Application.longitude = String.valueOf(data.location.getLongitude());
						Hui800Application.address = data.short_address;
						initNearShops();
					}
				}

				public void onDataError(String text, Throwable error) {
					mNearShopsSize.setText("");
				}
			}).submit();
		} else {
			initNearShops();
		}
	}

	/**
	 * 初始化广告
	 */
	private void initAdvertise() {
		// Each call builds new page views and a new adapter and replaces the current carousel; the
		// advert receiver calls it again after a broadcast.
		if (Settings.sAdvertises != null) {

			final ImagePool imagePool = new ImagePool();
			final List<View> views = new ArrayList<View>();
			final Advertise[] advertises = Settings.sAdvertises;
			int size = advertises.length;
			if (size > 0) {
				mAdvertisementView.setVisibility(View.VISIBLE);
				mAdvertiseDefaultView.setVisibility(View.GONE);
			} else {
				mAdvertisementView.setVisibility(View.GONE);
				mAdvertiseDefaultView.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < size; i++) {
				// Each page starts with the placeholder image and gets the remote image only if
				// the request returns a non-null drawable; entries that are null or have an empty
				// smallImgUrl keep the placeholder.
				final ImageView view = new ImageView(this);
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setImageResource(R.drawable.img_default_advertise);
				views.add(view);
				if (advertises[i] != null && !advertises[i].smallImgUrl.equals("")) {
					imagePool.requestImage(advertises[i].smallImgUrl, new ImagePool.ICallback() {
						@Override
						public void onImageResponse(final Drawable d) {
							if (d != null) {
								view.setImageDrawable(d);
							}
						}
					});
				}
			}
			PagerAdapter advertiseAdapter = new CircleIndicatorPageAdapter(views);
			mAdvertisementView.setPageAdapter(advertiseAdapter);
			mAdvertisementView.setOnSelectedListener(this);
			int length = views.size();
			// Index i matches between views and advertises because the first loop adds exactly one
			// view per entry, in order.
			for (int i = 0; i < length; i++) {
				views.get(i).setOnClickListener(new AdertiseListener(advertises[i]));
			}
		} else {
			mAdvertisementView.setVisibility(View.GONE);
			mAdvertiseDefaultView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 广告点击事件
	 * 
	 */
	private class AdertiseListener implements View.OnClickListener {
		private Advertise mAdvertise;

		private AdertiseListener(Advertise advertise) {
			mAdvertise = advertise;
		}

		@Override
		public void onClick(View v) {
			// An action other than these three opens nothing, but the analytics event below is
			// still sent.
			if (mAdvertise.action == Advertise.WAP_ACTION) {
				WebviewActivity.invoke(MainActivity.this, mAdvertise.data, mAdvertise.title);
			} else if (mAdvertise.action == Advertise.SEARCH_ACTION) {
				SearchResultActivity.invoke(MainActivity.this, mAdvertise.data, true);
			} else if (mAdvertise.action == Advertise.TICKET_ACTION) {
				ShopDetailActivity.invoke(MainActivity.this, null, mAdvertise.data);
			}
			// The event carries the advert's action code, so clicks can be counted per action
			// type.
			Analytics.onEvent(Application.getInstance(), "ba", "hb=" + mAdvertise.action);
		}
	}

	private class AdvertiseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initAdvertise();
			UpdateUtil.checkUpdate(MainActivity.this, Settings.sUpdateJsonObj, false);
			setRecommendOrMarketView();
		}
	}

	private void registerReceiver() {
		// The action string must match the one used by the sender of the broadcast.
		IntentFilter filter = new IntentFilter("advertise_receiver");
		mAdvertiseReceiver = new AdvertiseReceiver();
		registerReceiver(mAdvertiseReceiver, filter);
	}

	private void unRegisterReceiver() {
		// The null check covers a destroy that happens before registerReceiver assigned the field.
		if (mAdvertiseReceiver != null) {
			unregisterReceiver(mAdvertiseReceiver);
		}
	}

	private void intentMovie() {
		if (!isDownloading) {
			PackageManager pm = this.getPackageManager();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Scans every launcher activity for the companion package; the first match starts its
			// LaunchActivity with the custom action and returns, otherwise control falls through
			// to the download dialog.
			List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
			Iterator<ResolveInfo> itr = apps.iterator();
			while (itr.hasNext()) {
				ResolveInfo rInfo = itr.next();
				if ((rInfo.activityInfo.packageName).equals("com.fenlezo.movie")) {
					Intent movieIntent = new Intent();
					movieIntent.setAction("from_hui800");
					movieIntent.setComponent(new ComponentName("com.fenlezo.movie",
							"com.fenlezo.movie.ui.LaunchActivity"));
					startActivity(movieIntent);
					return;
				}
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
			builder.setMessage(R.string.dialog_movie_download);
			builder.setLeftButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					downloadMovie();
				}
			});
			builder.hideCancelView();
			builder.create().show();
		} else {
			Hui800Utils.showToast(MainActivity.this, R.string.isdownloading);
		}
	}

	private void downloadMovie() {
		if (!Hui800Utils.isConnected(this)) {
			Hui800Utils.showToast(MainActivity.this, R.string.label_net_error);
		} else {
			startDownload();
			// Uses a fixed file name under the app files path and deletes any earlier copy at the
			// path that finishDownload later opens.
			String name = "Movie800_hui.apk";
			String filePath = Application.getAppFilesPath() + File.separator + name;
			final File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			FileDownload fd = new FileDownload(this);
			// The no-argument Handler binds to the thread that calls downloadMovie, which is the
			// dialog's click thread, so the progress, done and failure messages update the views
			// on the UI thread.
			fd.download("https://dl.cinema-app.example/dl/Movie800_hui.apk", name, new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case FileDownload.MSG_PROGRESS: {
						// 下载中
						int progress = msg.arg1;
						updateProgress(progress);
						break;
					}
					case FileDownload.MSG_DONE: {
						// 下载完成
						finishDownload(file);
						break;
					}
					case FileDownload.MSG_FAILED: {
						// 下载失败
						downloadFailed();
						break;
					}
					default:
						break;
					}
				}
			});
		}
	}

	private void startDownload() {
		// Set before the request starts, so a second tap during the download only shows a toast.
		isDownloading = true;
		findViewById(R.id.tv_movie_entry).setBackgroundResource(R.drawable.img_movie_home_sel);
		mMovieLoadingRlayout.setVisibility(View.VISIBLE);
	}

	private void finishDownload(File file) {
		findViewById(R.id.tv_movie_entry).setBackgroundResource(R.drawable.img_movie_home_normal);
		mMovieLoadingRlayout.setVisibility(View.GONE);
		Intent intent = new Intent();
		// The overlay is hidden and the downloaded file is passed to ACTION_VIEW with the MIME
		// type from FileHelper, letting the system pick an app to open it; NEW_TASK starts that
		// app in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = FileHelper.getMIMEType(file);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, type);
		startActivity(intent);
		isDownloading = false;
	}

	private void updateProgress(int progress) {
		mLoadingPercentTv.setText(progress + "%");
		mMovieProgressBar.setProgress(progress);
	}

	private void downloadFailed() {
		findViewById(R.id.tv_movie_entry).setBackgroundResource(R.drawable.img_movie_home_normal);
		mMovieLoadingRlayout.setVisibility(View.GONE);
		Hui800Utils.showToast(MainActivity.this, R.string.recom_download_fail);
		// Clearing the flag lets the next tap on the movie entry offer the download again.
		isDownloading = false;
	}

	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// Started with request code 1, so the caller's onActivityResult receives this screen's
		// result.
		activity.startActivityForResult(intent, 1);

	}

	@Override
	public void pageSelected(int curItem) {
		// Stores the index that the carousel reports as selected.
		curPage = curItem;
	}
}
