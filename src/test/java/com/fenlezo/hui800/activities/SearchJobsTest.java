/*
 * Drives the search screen in Robolectric the way a user would. Each test reaches the home screen
 * for a city through StartJobsTest and opens search from the home's search entry. It then types,
 * taps suggestion rows and filter panels, and checks lists, footers and toasts. The static helpers
 * are also used by other test classes: search sets the box text and fires the keyboard's search
 * action; loaded waits until the list footer stops reading the loading label, then reads the shops
 * from the adapter; names, rows and filterRow turn lists into comparable text. Screens are cast to
 * PageBaseActivity to reach mListFooterView, so any screen given to loaded or footer must be one.
 */
package com.fenlezo.hui800.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.hui800.AppHost;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.AbstractListAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.models.Shop;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs on the search screen: keyword search, suggestions, history, voice, narrowing. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@Before
	public void setUp() {
		AppHost.device();
	}

	@Test
	public void keywordFindsShopsPageByPageNoMatchSaysSoEmptyKeywordIsRefused() {
		Activity search = openSearch(home("北京"));
		// A keyword of blanks only must start no search: the results list keeps no adapter and the
		// filter bar stays hidden.
		search(search, "  ");
		assertNull(((ListView) search.findViewById(R.id.lv_results)).getAdapter());
		assertEquals(View.GONE, search.findViewById(R.id.ll_title_filter_bar).getVisibility());

		// The first page holds 10 shops and the footer offers more. After the click the first 10
		// must still lead in the same order, more must follow, and no name may repeat, which
		// comparing the size with a HashSet's size proves.
		List<String> first = names(search(search, "店"));
		assertEquals(10, first.size());
		assertEquals("点击加载更多", footer(search));
		((PageBaseActivity) search).mListFooterView.performClick();
		List<String> two = names(loaded(search, R.id.lv_results));
		assertEquals(first, two.subList(0, 10));
		assertTrue(two.size() > 10);
		assertEquals(two.size(), new HashSet<String>(two).size());

		// A keyword with no match gives an empty list and the no-data footer, and the screen does
		// not consume a volume key.
		assertTrue(search(search, "火星").isEmpty());
		assertEquals("没有相关数据", footer(search));
		assertFalse(search.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void typingSuggestsBrandsHistoryIsKeptAndClearedVoiceFillsTheBox() {
		Activity home = home("北京");
		Activity search = openSearch(home);
		EditText box = (EditText) search.findViewById(R.id.et_search);
		// Setting the text alone drives the suggestion panel: an unknown string hides it, while a
		// pinyin prefix and a Chinese word each match one brand.
		box.setText("xyz");
		assertEquals(View.GONE, search.findViewById(R.id.rlayout_search_result).getVisibility());
		box.setText("lao");
		assertEquals(asList("老北京火锅"), rows(search));
		box.setText("咖啡");
		assertEquals(asList("咖啡时光"), rows(search));
		// Tapping a suggestion searches for it and yields that brand's two shops.
		tapRow(search, "咖啡时光");
		assertEquals(asList("咖啡时光(万汇广场店)", "咖啡时光(五道口店)"), names(loaded(search, R.id.lv_results)));
		search(search, "火锅");

		// A new search screen from the same home lists history newest first, followed by the clear
		// row; tapping that row hides the panel.
		Activity again = openSearch(home);
		assertEquals(asList("火锅", "咖啡时光", "清除搜索记录"), rows(again));
		tapRow(again, "清除搜索记录");
		assertEquals(View.GONE, again.findViewById(R.id.rlayout_search_result).getVisibility());

		// The voice button asks for speech recognition with request code 1, and the result is fed
		// back as the recognizer would send it. Once AppHost.back has brought the screen back, the
		// box holds the heard text but no search has run, so the list has no adapter.
		again.findViewById(R.id.img_search_voice).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		assertEquals(1, asked.requestCode);
		shadowOf(again).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(asList("星光影城"))));
		AppHost.back(again);
		assertEquals("星光影城", ((EditText) again.findViewById(R.id.et_search)).getText().toString());
		assertNull(((ListView) again.findViewById(R.id.lv_results)).getAdapter());
		// A third search screen shows no history, so the clear was stored and did more than hide
		// the panel.
		assertTrue(openSearch(home).findViewById(R.id.rlayout_search_result).getVisibility() == View.GONE);
	}

	@Test
	public void resultsNarrowByAreaDiscountTypeAndCategoryAndSwitchToAllShops() {
		Activity search = openSearch(home("北京"));
		// Area filter: a district is picked in the left list, then a place in the right list,
		// leaving one shop.
		search(search, "店");
		search.findViewById(R.id.tv_area_filter).performClick();
		pick(search, R.id.layer_near_shops_filter, R.id.lv_left_list_view, "东城区");
		pick(search, R.id.layer_near_shops_filter, R.id.lv_right_list_view, "东直门");
		shows(search, asList("欢唱KTV(东直门店)"));
		((BaseTitleBar) search.findViewById(R.id.layer_search_title_bar)).getTitleRightImg().performClick();
		// The title bar's right image widens the results to all shops, and the discount filter's
		// label then reads 全部商户.
		shows(search, asList("欢唱KTV(东直门店)", "东四商城(东四店)"));
		assertEquals("全部商户", StartJobsTest.text(search, R.id.tv_filter_filter));

		search.findViewById(R.id.tv_area_filter).performClick();
		pick(search, R.id.layer_near_shops_filter, R.id.lv_right_list_view, "王府井");
		assertEquals("王府井", StartJobsTest.text(search, R.id.tv_area_filter));
		// A filter picked while a page is loading is dropped, as a user's tap would be: wait for this answer.
		assertTrue(AppHost.waitFor(() -> names(loaded(search, R.id.lv_results)).contains("味多多快餐(王府井店)")));

		// The discount-type filter keeps only the 王府井 shops that have activities.
		search.findViewById(R.id.tv_filter_filter).performClick();
		pick(search, R.id.layer_near_shops_filter, R.id.lv_right_list_view, "活动");
		shows(search, asList("万汇广场(王府井店)", "星光影城(万汇广场店)"));

		// The category filter works like the area filter: a group on the left, then a kind on the
		// right, whose name becomes the label.
		search.findViewById(R.id.tv_caregory_filter).performClick();
		pick(search, R.id.layer_searh_category_filter, R.id.lv_left_list_view, "休闲娱乐");
		pick(search, R.id.layer_searh_category_filter, R.id.lv_right_list_view, "电影院");
		shows(search, asList("星光影城(万汇广场店)"));
		assertEquals("电影院", StartJobsTest.text(search, R.id.tv_caregory_filter));
	}

	@Test
	public void historyKeepsTheElevenNewestAndNoRecognizerIsSaid() {
		Activity home = home("北京");
		Activity search = openSearch(home);
		// Twelve searches are made, k1 to k12.
		for (int i = 1; i <= 12; i++) {
			search(search, "k" + i);
		}
		// The reopened screen shows 12 rows, which with the clear row means 11 keywords: k12 comes
		// first and k1 has been dropped.
		List<String> kept = rows(openSearch(home));
		assertEquals(12, kept.size());
		assertEquals("k12", kept.get(0));
		assertFalse(kept.contains("k1"));

		// checkActivities(true) makes starting an activity that nothing handles fail, so the voice
		// click finds no recognizer and shows a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		search.findViewById(R.id.img_search_voice).performClick();
		assertEquals("找不到语音设备！", ShadowToast.getTextOfLatestToast());
	}

	static Activity home(String city) {
		return StartJobsTest.pickRow(StartJobsTest.finishGuide(AppHost.launch()), city);
	}

	/**
	 * Each call opens a new search screen from the home and returns it through AppHost.next.
	 */
	static Activity openSearch(Activity home) {
		home.findViewById(R.id.tv_search_entry).performClick();
		return AppHost.next(home);
	}

	/** Types the keyword and presses the keyboard's search key; returns the shops found. */
	static List<Shop> search(Activity search, String keyword) {
		EditText box = (EditText) search.findViewById(R.id.et_search);
		box.setText(keyword);
		// IME_ACTION_SEARCH is what the keyboard's search key sends, so the screen's editor
		// listener runs as it would on a device.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return loaded(search, R.id.lv_results);
	}

	/** Opens a shop found by a keyword search from the home. */
	static Activity openShop(Activity home, String keyword, String name) {
		Activity search = openSearch(home);
		// Only a shop on the first loaded page can be opened, since search loads no further pages.
		int i = names(search(search, keyword)).indexOf(name);
		ListView list = (ListView) search.findViewById(R.id.lv_results);
		// getView builds a real row to pass as the clicked view, and position i serves as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return AppHost.next(search);
	}

	/** Waits for the screen's list to finish loading; returns its shops. */
	@SuppressWarnings("unchecked")
	static List<Shop> loaded(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		TextView footer = (TextView) ((PageBaseActivity) screen).mListFooterView.findViewById(R.id.tv_list_footer);
		// Loading is over when the list has no footer or the footer no longer reads the loading
		// label; the result of waitFor is asserted, so a load that never ends fails the test.
		assertTrue(AppHost.waitFor(() -> list.getFooterViewsCount() == 0
				|| !screen.getString(R.string.label_loading).equals(footer.getText().toString())));
		ListAdapter adapter = list.getAdapter();
		// A list with a footer wraps its adapter in HeaderViewListAdapter, so the shops are read
		// from the wrapped AbstractListAdapter.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<Shop> shops = adapter == null ? null : ((AbstractListAdapter<Shop>) adapter).getList();
		// No adapter and a null list both give an empty list, so callers can use isEmpty or names
		// without null checks.
		return shops == null ? new ArrayList<Shop>() : shops;
	}

	static List<String> names(List<Shop> shops) {
		List<String> names = new ArrayList<String>();
		for (Shop shop : shops) {
			names.add(shop.name);
		}
		return names;
	}

	static String footer(Activity screen) {
		return ((TextView) ((PageBaseActivity) screen).mListFooterView.findViewById(R.id.tv_list_footer)).getText().toString();
	}

	/** The suggestion or history rows shown under the search box (with the "clear" row). */
	static List<String> rows(Activity search) {
		ListView list = (ListView) search.findViewById(R.id.lv_search_result);
		List<String> out = new ArrayList<String>();
		// While the panel is hidden the result is empty even if the list keeps an adapter; this is
		// how tests check for no suggestions.
		if (search.findViewById(R.id.rlayout_search_result).getVisibility() == View.VISIBLE) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_keyword)).getText().toString());
			}
		}
		return out;
	}

	static void tapRow(Activity search, String text) {
		ListView list = (ListView) search.findViewById(R.id.lv_search_result);
		// The index comes from rows, so the panel must be visible and must contain the text.
		int i = rows(search).indexOf(text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Waits for the results to be these shops: a new filter's answer replaces the list when it comes. */
	static void shows(Activity search, List<String> shops) {
		// The expected list is the failure message. The check reloads names until they match
		// exactly and in order, because an earlier filter's answer may show first.
		assertTrue(shops.toString(), AppHost.waitFor(() -> names(loaded(search, R.id.lv_results)).equals(shops)));
	}

	/** Taps the row with that name in a filter panel's list, once the panel has filled it. */
	static void pick(Activity screen, int panelId, int listId, String name) {
		ListView list = (ListView) screen.findViewById(panelId).findViewById(listId);
		// The panel fills its lists after a load, so the lookup is retried until the row appears;
		// the name is the failure message.
		assertTrue(name, AppHost.waitFor(() -> filterRow(list, name) >= 0));
		int i = filterRow(list, name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static int filterRow(ListView list, String name) {
		// The adapter null check sits in the loop condition, so a list not filled yet gives -1
		// instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tv_navigation_item_name)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}
}
