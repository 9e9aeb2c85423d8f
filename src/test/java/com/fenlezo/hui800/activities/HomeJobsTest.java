/*
 * Covers the home screen's entries, banners, voice search and movie tile, and the settings
 * screen's cache, guide, version, rating, update, feedback and recommended-app features. Tests
 * drive real views under Robolectric and check started intents, toasts, notifications and the
 * latest dialog through Robolectric shadows. Server answers come from the JSON root reached by
 * reflection in data(). soft() exposes its update settings so that a test can change them, and a
 * test that does must restore them in a finally block because the object is held in a static
 * field. The texts and checkBox helpers walk a dialog's whole view tree through views(). Nearly
 * every step needs AppHost.waitFor or idle, because downloads and update checks finish on
 * background work.
 */
package com.fenlezo.hui800.activities;

import static com.fenlezo.hui800.activities.SearchJobsTest.home;
import static com.fenlezo.hui800.activities.StartJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.hui800.AppHost;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.models.ApkInfo;
import com.fenlezo.hui800.models.Brand;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: the home's entries, banners, voice search and movie tile; settings, update, feedback, recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Before
	public void setUp() {
		AppHost.device();
	}

	@Test
	public void eachEntryOpensItsScreenAndBackAsksBeforeLeaving() {
		Activity home = home("北京");
		// Each pair is an entry view id and the activity class its click must start. AppHost.back
		// returns to home before the next pair, so every click is made on the home screen.
		Object[][] entries = { { R.id.tv_coupon_entry, CouponMainActivity.class }, { R.id.tv_credit_entry, CreditHomeActivity.class },
				{ R.id.alayout_neary_entry, CategoryActivity.class }, { R.id.tv_tuan_entry, DealListActvity.class },
				{ R.id.tv_recommend_entry, MarketDiscountActivity.class }, { R.id.image_card_settings, UserCenterActivity.class },
				{ R.id.image_settings_entry, SettingsActivity.class } };
		for (Object[] entry : entries) {
			home.findViewById((Integer) entry[0]).performClick();
			assertEquals(entry[1], AppHost.next(home).getClass());
			AppHost.back(home);
		}
		// Back on the home screen does not leave at once; it shows a confirmation dialog.
		home.onBackPressed();
		assertEquals("确定要退出吗？", text(dialog(), R.id.message));
		// Idling lets the dialog lay out, so the width comparison below sees real sizes instead of
		// zeros.
		AppHost.idle();
		assertTrue(dialog().findViewById(R.id.message).getWidth() > dialog().findViewById(R.id.cancel).getWidth());
		// In this dialog the right button cancels and the left button confirms leaving.
		dialog().findViewById(R.id.rightButton).performClick();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		dialog().findViewById(R.id.leftButton).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void leavingWithoutAutoLoginLogsOutButACancelledBackDoesNot() {
		Activity home = home("北京");
		Activity center = AccountJobsTest.myAccount(home);
		Activity login = AccountJobsTest.open(center, R.id.tv_user_logout);
		// This tap turns auto-login off before logging in. The login therefore lasts only while
		// the app runs.
		login.findViewById(R.id.llayout_auto_login).performClick();
		AccountJobsTest.logIn(login, "13800000006", "apppass1");
		AccountJobsTest.returnTo(center, login);
		center.finish();
		AppHost.back(home);
		home.onBackPressed();
		// A cancelled back press leaves the app running, so the user is still logged in.
		dialog().findViewById(R.id.rightButton).performClick();
		assertEquals("13800000006", text(AccountJobsTest.myAccount(home), R.id.tv_user_name));
		AccountJobsTest.exit(home);
		// After a real exit and a new launch, the account shows as logged out.
		assertEquals("未登录", text(AccountJobsTest.myAccount(AppHost.launch()), R.id.tv_user_name));
	}

	@Test
	public void bannerOpensWebPageSearchOrShop() {
		Activity home = home("北京");
		// Banner 1 opens a web page, banner 0 starts a keyword search and banner 2 opens a shop
		// page.
		tapBanner(home, 1);
		Activity web = AppHost.next(home);
		assertEquals("http://m.deals.example/web/spring.html", shadowOf((WebView) web.findViewById(R.id.tuangou_webview)).getLastLoadedUrl());
		assertTrue(AppHost.texts(web).contains("春季优惠季"));
		tapBanner(home, 0);
		// The search banner is checked through its intent extras, which also mark that the search
		// came from an advertisement.
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("火锅", search.getStringExtra("search_keyword"));
		assertTrue(search.getBooleanExtra("isFromAdvertise", false));
		tapBanner(home, 2);
		Activity shop = AppHost.next(home);
		assertTrue(shop instanceof ShopDetailActivity);
		assertEquals("1009", shop.getIntent().getStringExtra("shopid"));
		Activity nearby = AccountJobsTest.open(home, R.id.alayout_neary_entry);
		// The nearby category screen passes the tapped brand on as a Parcelable extra.
		nearby.findViewById(R.id.rlayout_2).performClick();
		Brand brand = shadowOf(nearby).getNextStartedActivity().getParcelableExtra("brand");
		assertEquals(1, brand.id);
		assertEquals("味多多优惠券", brand.name);
	}

	@Test
	public void voiceSearchSearchesWhatWasSaid() {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.voice";
		recognizer.activityInfo.name = "Recognizer";
		// Registering a resolver for the speech intent makes the device look able to recognise
		// speech, so the voice icon is shown.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		Activity home = home("北京");
		View voice = home.findViewById(R.id.image_voice_home);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		Intent ask = shadowOf(home).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
		// The app searches for the first recognised result; the second one is ignored.
		shadowOf(home).receiveResult(ask, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("咖啡", "卡飞"))));
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("咖啡", search.getStringExtra("search_keyword"));
	}

	@Test
	public void voiceSearchWithoutRecognizerSaysSoAndACancelledOneSearchesNothing() {
		Activity home = home("北京");
		// With activity checking on, starting an intent that nothing resolves fails, which is the
		// case the app reports with a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.findViewById(R.id.image_voice_home).performClick();
		assertEquals("亲，你的手机不支持语音搜索哦！", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		home.findViewById(R.id.image_voice_home).performClick();
		// A cancelled recognition with null data must start nothing.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void movieTileDownloadsThenOffersInstall() {
		Activity home = home("北京");
		home.findViewById(R.id.tv_movie_entry).performClick();
		// The right button confirms the download. The install intent comes only when the download
		// finishes, hence the wait.
		dialog().findViewById(R.id.rightButton).performClick();
		assertTrue(AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points at must exist with content, not just be named.
		assertEquals("Movie800_hui.apk", new File(install.getData().getPath()).getName());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertEquals("100%", text(home, R.id.tv_percent_loading));
		// When the download completes, the label reaches 100% and the progress row is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.rlayout_movie_progress).getVisibility());
	}

	@Test
	public void movieTileDownloadsOnceAndOpensTheInstalledApp() {
		Activity home = home("北京");
		home.findViewById(R.id.tv_movie_entry).performClick();
		dialog().findViewById(R.id.rightButton).performClick();
		home.findViewById(R.id.tv_movie_entry).performClick();
		// A second tap during the download shows a toast instead of starting another download.
		assertEquals("正在下载中，请稍候", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.waitFor(() -> shadowOf(home).getNextStartedActivity() != null));
		ResolveInfo movie = new ResolveInfo();
		movie.activityInfo = new ActivityInfo();
		movie.activityInfo.packageName = "com.fenlezo.movie";
		// A launcher entry for the movie package makes the app count as installed, so the next tap
		// opens it instead of offering a download.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), movie);
		home.findViewById(R.id.tv_movie_entry).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals("from_hui800", open.getAction());
		assertEquals("com.fenlezo.movie.ui.LaunchActivity", open.getComponent().getClassName());
	}

	@Test
	public void settingsClearTheCacheShowTheGuideTheVersionAndRate() throws Exception {
		Activity settings = settings(home("北京"));
		// A file put in the cache directory must be gone after the clear is confirmed.
		File cached = new File(settings.getCacheDir(), "page.json");
		assertTrue(cached.createNewFile());
		settings.findViewById(R.id.rlayout_setting_cash).performClick();
		dialog().findViewById(R.id.rightButton).performClick();
		assertTrue(AppHost.waitFor(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(cached.exists());

		settings.findViewById(R.id.rlayout_setting_wan).performClick();
		Activity guide = AppHost.next(settings);
		assertTrue(guide instanceof GuideActivity);
		// The default passed to getBooleanExtra is true, so this fails if the extra is missing,
		// not only if it is true.
		assertFalse(guide.getIntent().getBooleanExtra("splash_guide", true));
		settings.findViewById(R.id.rlayout_setting_about).performClick();
		assertEquals("当前版本号:1.0", text(AppHost.next(settings), R.id.tv_version_code));
		settings.findViewById(R.id.rlayout_feed_back_market).performClick();
		assertEquals("market://details?id=com.fenlezo.hui800", shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateOffersTheNewerVersionAndDownloadsItWithProgress() {
		Activity settings = settings(home("北京"));
		settings.findViewById(R.id.rlayout_setting_update).performClick();
		assertEquals("正在检查更新…", ShadowToast.getTextOfLatestToast());
		// When checked by hand from settings, the update dialog hides its skip checkbox; the
		// automatic check on the home screen shows it.
		assertTrue(AppHost.waitFor(() -> dialog().isShowing() && checkBox(dialog()).getVisibility() == View.GONE));
		assertTrue(texts(dialog()).contains("1. 商场楼层导购\n2. 修复已知问题"));
		dialog().findViewById(R.id.rightButton).performClick();
		NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		// Accepting the update posts one notification that tracks the download.
		assertEquals(1, shadowOf(nm).size());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The install intent is started through the application context, so it is read from the
		// application's shadow, not the activity's.
		assertTrue(AppHost.waitFor(() -> app.peekNextStartedActivity() != null));
		Intent install = app.getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// The notification's RemoteViews are inflated against the activity so that their texts and
		// progress value can be read.
		View shown = shadowOf(nm).getAllNotifications().get(0).contentView.apply(settings, null);
		assertEquals("更新下载完成", text(shown, R.id.down_tv));
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.down_pb)).getProgress());
		// An update that is not forced leaves the settings screen open.
		assertFalse(settings.isFinishing());
	}

	@Test
	public void forcedUpdateClosesTheScreenWhenRefusedAndNoneNewerSaysSo() throws Exception {
		// The update settings are changed in place. The finally block puts the flag back so that
		// later tests see a normal update.
		JSONObject soft = soft();
		soft.put("must_update", true);
		try {
			Activity home = home("北京");
			assertTrue(AppHost.waitFor(() -> dialog() != null && dialog().isShowing()));
			assertEquals(View.GONE, checkBox(dialog()).getVisibility());
			dialog().findViewById(R.id.leftButton).performClick();
			// Refusing a forced update closes the home screen.
			assertTrue(home.isFinishing());
		} finally {
			soft.put("must_update", false);
		}
		// With the app's versionCode raised to 2, the server's version is no longer newer, and a
		// manual check only shows a toast.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.fenlezo.hui800").versionCode = 2;
		Activity settings = settings(AppHost.launch());
		Dialog before = dialog();
		settings.findViewById(R.id.rlayout_setting_update).performClick();
		assertTrue(AppHost.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		// The latest dialog is still the one from before the check, so no new update dialog was
		// shown.
		assertEquals(before, dialog());
	}

	@Test
	public void homeAsksForAnUpdateOncePerDayAndNotForASkippedVersion() {
		home("北京");
		assertTrue(AppHost.waitFor(() -> dialog() != null && dialog().isShowing()));
		assertEquals(View.VISIBLE, checkBox(dialog()).getVisibility());
		// Declining once means a relaunch the same day shows no update dialog.
		dialog().findViewById(R.id.leftButton).performClick();
		AppHost.launch();
		AppHost.settle(1000);
		assertFalse(dialog().isShowing());
		// Moving the saved check time back 86400000 ms, one full day, makes the next launch ask
		// again.
		Preferences.getInstance().save("update_initial_time", String.valueOf(System.currentTimeMillis() - 86400000L));
		AppHost.launch();
		assertTrue(AppHost.waitFor(() -> dialog().isShowing()));
		// Ticking the checkbox before declining skips that version, so even after another day no
		// dialog appears.
		checkBox(dialog()).setChecked(true);
		dialog().findViewById(R.id.leftButton).performClick();
		Preferences.getInstance().save("update_initial_time", String.valueOf(System.currentTimeMillis() - 86400000L));
		AppHost.launch();
		AppHost.settle(1000);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void recommendedAppsListShowsDetailAndDownloads() {
		Activity home = home("上海");
		Activity center = AccountJobsTest.myAccount(home);
		Activity login = AccountJobsTest.open(center, R.id.tv_user_logout);
		// The user logs in before opening the list, because a completed download earns points, as
		// the final toast shows.
		AccountJobsTest.logIn(login, "13800000006", "apppass1");
		AccountJobsTest.returnTo(center, login);
		center.finish();
		AppHost.back(home);
		home.findViewById(R.id.tv_recommend_entry).performClick();
		Activity recommend = AppHost.next(home);
		ListView list = (ListView) recommend.findViewById(R.id.list_recom);
		// The list fills asynchronously and must hold exactly three apps before rows are read.
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		assertEquals("惠生活", text(list.getAdapter().getView(1, null, list), R.id.recom_item_summary));
		((ApkInfo) list.getItemAtPosition(2)).iconUrl = ""; // an app without an icon
		// The item edited above is rendered with an empty icon URL on the next getView.
		CouponJobsTest.recycled(list.getAdapter(), list, 1, 2, R.id.recom_item_pic);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("名称：电影800", text(dialog(), R.id.recom_dialog_context_name));
		assertEquals("大小：3.2M", text(dialog(), R.id.recom_dialog_context_size));
		dialog().findViewById(R.id.rightButton).performClick();
		assertEquals("正在下载：电影800", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) recommend.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the download notification's text says it is done. Its content intent then
		// carries the install intent.
		assertTrue(AppHost.waitFor(() -> "下载完成，点击安装".equals(shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText())));
		Intent install = shadowOf(nm.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
		// The downloaded file is named after the app's name with an apk extension.
		assertEquals("电影800.apk", new File(install.getData().getPath()).getName());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertTrue(AccountJobsTest.toast("下载成功，个人积分 +1"));
	}

	@Test
	public void recommendedAppWhoseNameIsAPathIsNotDownloaded() {
		Activity settings = settings(home("北京"));
		settings.findViewById(R.id.rlayout_setting_recomend).performClick();
		Activity recommend = AppHost.next(settings);
		ListView list = (ListView) recommend.findViewById(R.id.list_recom);
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		list.getAdapter().getView(2, null, list).performClick();
		dialog().findViewById(R.id.rightButton).performClick();
		// An app whose name is a path is refused with a toast before anything is downloaded, so no
		// notification is posted.
		assertEquals("下载失败：应用名称无效", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) recommend.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, nm.getActiveNotifications().length);
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		Activity settings = settings(home("北京"));
		settings.findViewById(R.id.rlayout_feed_back).performClick();
		Activity feedback = AppHost.next(settings);
		View send = ((BaseTitleBar) feedback.findViewById(R.id.layer_feedback_title)).getTitleRightImg();
		send.performClick();
		// Validation runs in a fixed order: the content first, then whether a contact is given,
		// then whether its format is accepted.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_feedback_context)).setText("希望增加更多城市");
		send.performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_feedback_phone)).setText("138-0013");
		send.performClick();
		assertEquals("联系方式格式不正确，请填写邮箱、QQ号或手机号", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_feedback_phone)).setText("user@mail.example.com");
		send.performClick();
		// A sent feedback gives a toast and closes the screen, and the server keeps it.
		assertTrue(AppHost.waitFor(() -> "感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(feedback.isFinishing());
		JSONArray kept = data().getJSONArray("user_feedbacks");
		// The newest feedback is the last entry of the list the server keeps.
		assertEquals("希望增加更多城市", kept.getJSONObject(kept.length() - 1).getString("content"));
	}

	static JSONObject soft() throws Exception {
		// Tests change this object to alter update answers and must change it back afterwards.
		return data().getJSONObject("config").getJSONObject("soft");
	}

	/** The stand-in server's data, with what it has kept. */
	static JSONObject data() throws Exception {
		// The field is read by reflection and made accessible with setAccessible. Since it is
		// static, get(null) returns the one shared JSON root.
		Field root = Class.forName("stubserver.Data").getDeclaredField("ROOT");
		root.setAccessible(true);
		return (JSONObject) root.get(null);
	}

	/** The texts of a dialog's views (shown or not), in layout order. */
	static List<String> texts(Dialog d) {
		List<String> out = new ArrayList<String>();
		// The views are visited depth first, parent before children, so texts come in layout
		// order, including hidden views.
		for (View v : views(d.getWindow().getDecorView(), new ArrayList<View>())) {
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	static CheckBox checkBox(Dialog d) {
		// Returns the first CheckBox in the same depth-first order, or null if the dialog has
		// none.
		for (View v : views(d.getWindow().getDecorView(), new ArrayList<View>())) {
			if (v instanceof CheckBox) {
				return (CheckBox) v;
			}
		}
		return null;
	}

	private static List<View> views(View v, List<View> out) {
		out.add(v);
		// The instanceof test is inside the loop condition, so a view that is not a ViewGroup adds
		// only itself. The list is passed down and returned so that callers can build it in one
		// call.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	static Activity settings(Activity home) {
		home.findViewById(R.id.image_settings_entry).performClick();
		// Returns the settings screen started by the home screen's settings icon.
		return AppHost.next(home);
	}

	static Dialog dialog() {
		// This can be null before any dialog was ever shown, which is why some waits test for null
		// first.
		return ShadowDialog.getLatestDialog();
	}

	/** Shows the banner carousel's page i and taps it. */
	static void tapBanner(Activity home, int i) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_ad_view_pager);
		// Jumps to the page without smooth scrolling; the idle step then lays the pager out at its
		// new scroll position.
		pager.setCurrentItem(i, false);
		AppHost.idle();
		for (int c = 0; c < pager.getChildCount(); c++) {
			View page = pager.getChildAt(c);
			// The pager's children are not in item order, so the page on show is found by
			// position. Its left edge equals the scroll offset: for example, with pages 480 wide,
			// item 2 is at scrollX 960.
			if (page.getLeft() == pager.getScrollX()) {
				page.performClick();
				return;
			}
		}
		throw new AssertionError("no banner " + i);
	}
}
