/*
 * Robolectric tests that drive the app's opening screens the way a user would, through static
 * package-private helpers that other tests in the package can reuse. Each test launches with
 * AppHost.launch(), then moves from screen to screen with finishGuide, pickRow and openCityChoice.
 * Each of these acts on one Activity and hands back the next one that AppHost.next reports, so
 * every step must start from the screen the previous step returned. The city choice is kept: once
 * a city is chosen, a later launch goes straight to the home, and the chosen name and id are found
 * in Settings and PreferencesUtil.
 */
package com.fenlezo.hui800.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.hui800.AppHost;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs: the start (splash, guide, city choice, home), choosing a city, the home's figures. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() {
		AppHost.device();
	}

	@Test
	public void firstLaunchGoesThroughGuideAndCityChoiceLaterLaunchGoesHome() {
		Activity guide = AppHost.launch();
		assertTrue(guide instanceof GuideActivity);
		Activity locate = finishGuide(guide);
		assertTrue(locate instanceof LocateActivity);
		Activity home = pickRow(locate, "上海");
		assertTrue(home instanceof MainActivity);
		assertEquals("上海", text(home, R.id.tv_city_switch));

		// A second launch in the same test, after a city was chosen, is expected to land on the
		// home, not the guide.
		Activity again = AppHost.launch();
		assertTrue(again instanceof MainActivity);
		assertEquals("上海", text(again, R.id.tv_city_switch));
		// The id saved for 上海; the next test expects 110000 for 北京 and 440100 for 广州.
		assertEquals("310000", Settings.cityId);
	}

	@Test
	public void cityIsChosenByLocationHotListFullListAndTyping() {
		Activity locate = finishGuide(AppHost.launch());
		TextView located = (TextView) locate.findViewById(R.id.tv_locate_city_name);
		// The located name is filled in only after locating finishes, so the test polls with
		// waitFor instead of reading it at once.
		assertTrue(AppHost.waitFor(() -> "北京".equals(located.getText().toString())));
		located.performClick();
		Activity home = AppHost.next(locate);
		assertEquals("北京", text(home, R.id.tv_city_switch));
		assertEquals("110000", PreferencesUtil.getCurrentCityId());

		// From the home: the full list (its "all cities" row), then a city in it.
		Activity full = openCityChoice(home);
		// This row switches the list to all cities on the same screen; its return value is not
		// used, and the tag below confirms the switch.
		pickRow(full, "全部城市");
		assertEquals("全部城市", text(full, R.id.tv_city_tag));
		// null: picking a city from a list opened from the home opens no new screen, so
		// AppHost.next in pickRow gives nothing; AppHost.back(home) then returns to the home,
		// which shows the new city.
		assertEquals(null, pickRow(full, "杭州"));
		AppHost.back(home);
		assertEquals("杭州", text(home, R.id.tv_city_switch));

		// Typing pinyin initials or a name narrows the list; no match says so.
		Activity typed = openCityChoice(home);
		EditText search = (EditText) typed.findViewById(R.id.et_search_city);
		search.setText("xyz");
		// No city matches "xyz", so row 0 holds the not-opened message instead of a city.
		assertEquals("城市未开通", rowText((ListView) typed.findViewById(R.id.list_city), 0));
		search.setText("gz");
		ListView list = (ListView) typed.findViewById(R.id.list_city);
		// The initials "gz" leave exactly one row, 广州, which is then picked; both its id and its
		// name are saved.
		assertEquals(1, list.getAdapter().getCount());
		pickRow(typed, "广州");
		assertEquals("440100", PreferencesUtil.getCurrentCityId());
		assertEquals("广州", PreferencesUtil.getCurrentCityName());
	}

	@Test
	public void homeShowsNearbyDealCountAndTheConfigsBanners() {
		Activity home = pickRow(finishGuide(AppHost.launch()), "北京");
		TextView near = (TextView) home.findViewById(R.id.tv_near_shops_size);
		// The pattern needs a count of 1 or more with no leading zero: 附近5公里内有12条优惠 passes, but
		// 有0条优惠 fails. The count arrives later, hence waitFor.
		assertTrue(AppHost.waitFor(() -> near.getText().toString().matches("附近5公里内有[1-9]\\d*条优惠")));
		assertNotNull(Settings.sAdvertises);
		assertTrue(Settings.sAdvertises.length > 0);
		View banners = home.findViewById(R.id.tv_advertise_entry);
		assertEquals(View.VISIBLE, banners.getVisibility());
		ViewPager pager = (ViewPager) banners.findViewById(R.id.vp_ad_view_pager);
		// One pager page for each entry in Settings.sAdvertises.
		assertEquals(Settings.sAdvertises.length, pager.getAdapter().getCount());
	}

	/** Swipes to the guide's last page and taps it; returns the screen that opens. */
	static Activity finishGuide(Activity guide) {
		ViewGroup slider = (ViewGroup) guide.findViewById(R.id.my_slider);
		// Four left swipes, each followed by AppHost.animate(1000) inside swipeLeft, move the
		// slider from its first page to its last.
		for (int page = 0; page < 4; page++) {
			swipeLeft(slider);
		}
		// Every clickable child of the slider is tapped instead of one looked up by id; after the
		// swipes, the test relies on that being the last page's control.
		for (int i = 0; i < slider.getChildCount(); i++) {
			if (slider.getChildAt(i).isClickable()) {
				slider.getChildAt(i).performClick();
			}
		}
		AppHost.animate(700);
		return AppHost.next(guide);
	}

	/** A finger moving right to left across a SlideView. */
	static void swipeLeft(View slides) {
		long t = SystemClock.uptimeMillis();
		slides.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		// The finger goes down at x 300, then moves through x 260, 220 … 20 in seven steps at t+40
		// … t+280 ms, and lifts at x 20 at t+300. That is a 280 px leftward stroke in 300 ms at a
		// fixed y of 200.
		for (int x = 260; x >= 20; x -= 40) {
			slides.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		slides.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 200, 0));
		AppHost.animate(1000);
	}

	static Activity openCityChoice(Activity home) {
		home.findViewById(R.id.tv_city_switch).performClick();
		return AppHost.next(home);
	}

	/** Taps the city list's row with that text; returns the screen that opens, if any. */
	static Activity pickRow(Activity locate, String name) {
		ListView list = (ListView) locate.findViewById(R.id.list_city);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(rowText(list, i))) {
				// The row view is built afresh with getView(i, null, list) and passed with
				// position i and id i.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return AppHost.next(locate);
			}
		}
		// Reached only when no row's text equals name, so the failure names the missing city.
		throw new AssertionError("no row " + name);
	}

	static String rowText(ListView list, int i) {
		// Builds a new row view for position i and reads its R.id.text TextView, so it also works
		// for rows that are not on screen.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString();
	}

	/**
	 * Three overloads, because Activity, View and Dialog each have their own findViewById.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
