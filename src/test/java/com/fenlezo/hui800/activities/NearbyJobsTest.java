/*
 * Exercises the nearby hub, the nearby shop lists with their distance, order and discount filters
 * and paging, a brand's other branches and a shop's promotions, all under Robolectric. Screens are
 * opened with SearchJobsTest helpers (home for a city, openShop, loaded, names, pick) and with
 * this class's openHub, switchDialog, tapCategory and title. The hub compares the city chosen on
 * home with the located one and asks whether to switch; the answer is checked through the static
 * Settings.cityId. Lists are read as loaded Shop models, and nearestFirstWithin and praise check
 * their order.
 */
package com.fenlezo.hui800.activities;

import static com.fenlezo.hui800.activities.SearchJobsTest.loaded;
import static com.fenlezo.hui800.activities.SearchJobsTest.names;
import static com.fenlezo.hui800.activities.SearchJobsTest.pick;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Geocoder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.lbs.AddressSource;
import com.fenlezo.hui800.AppHost;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Shop;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: the category hub, nearby shops, a brand's other branches, a shop's promotions. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

	@Before
	public void setUp() {
		// Called before every test, ahead of any screen being opened.
		AppHost.device();
	}

	@Test
	public void hubLocatesSwitchesTheCityAndShowsNearbyShopsOfAHotOrAnyCategory() {
		// Home is set to 上海, so the located city differs from it and the hub asks whether to
		// switch.
		Activity hub = openHub(SearchJobsTest.home("上海"));
		Dialog ask = switchDialog();
		// The right button accepts the switch, and Settings.cityId becomes "110000".
		ask.findViewById(R.id.rightButton).performClick();
		assertEquals("110000", Settings.cityId);
		assertTrue(StartJobsTest.text(hub, R.id.tv_curr_address).startsWith("当前位置:"));

		Activity near = tapCategory(hub, "火锅烧烤");
		assertEquals("火锅烧烤", title(near, R.id.layer_near_title_bar));
		assertEquals(asList("老北京火锅(三里屯店)"), names(loaded(near, R.id.lv_near)));

		Activity more = tapCategory(hub, "更多");
		ExpandableListView groups = (ExpandableListView) more.findViewById(R.id.exlv_category);
		// Clicking group 2 expands it first, so that its children get a flat position in the list.
		groups.performItemClick(groups.getExpandableListAdapter().getGroupView(2, false, null, groups), 2, 2);
		int at = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2));
		View child = groups.getExpandableListAdapter().getChildView(2, 2, false, null, groups);
		assertEquals("咖啡厅", ((TextView) child.findViewById(R.id.tv_category_name)).getText().toString());
		// Clicks the child at its flat position with id 0, which opens the café list.
		groups.performItemClick(child, at, 0);
		assertEquals(asList("咖啡时光(万汇广场店)"), names(loaded(AppHost.next(more), R.id.lv_near)));
	}

	@Test
	public void hubClosesWhenTheSwitchIsCancelledOrTheLocatedCityIsNotServed() {
		Activity home = SearchJobsTest.home("上海");
		Activity hub = openHub(home);
		// The left button declines: the hub finishes and the city stays "310000".
		switchDialog().findViewById(R.id.leftButton).performClick();
		assertTrue(hub.isFinishing());
		assertEquals("310000", Settings.cityId);

		android.location.Address lhasa = new android.location.Address(Locale.CHINA);
		lhasa.setLocality("拉萨市");
		lhasa.setThoroughfare("北京中路");
		Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication(), Locale.CHINA);
		shadowOf(geocoder).setFromLocation(Collections.singletonList(lhasa));
		// The geocoder is faked to report 拉萨市, and registering it as the "location.address" source
		// makes the next hub resolve that city.
		DataRequest.register("location.address", new AddressSource(geocoder));
		Activity unserved = openHub(home);
		assertTrue(AppHost.waitFor(() -> "亲，您所在的城市还不支持".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(unserved.isFinishing());
		// The hub is still open right after the toast and is finishing only once 2000 ms have
		// passed.
		AppHost.pass(2000);
		assertTrue(unserved.isFinishing());
	}

	@Test
	public void shopsAroundAShopLeaveItOutByDistanceOrderAndFilterPageByPage() {
		Activity shop = SearchJobsTest.openShop(SearchJobsTest.home("北京"), "国贸", "味多多快餐(国贸店)");
		shop.findViewById(R.id.tv_shop_detail_near_shops).performClick();
		Activity near = AppHost.next(shop);
		assertEquals("周边商户", title(near, R.id.layer_near_title_bar));
		// The volume key is not consumed, so onKeyDown returns false.
		assertFalse(near.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		List<Shop> shops = loaded(near, R.id.lv_near);
		assertEquals("康乐足疗(国贸店)", shops.get(0).name);
		assertFalse(names(shops).contains("味多多快餐(国贸店)"));
		// The shop itself is left out, and the rest are ordered nearest first and all within 5000
		// m.
		nearestFirstWithin(shops, 5000);

		((BaseTitleBar) near.findViewById(R.id.layer_near_title_bar)).getTitleRightImg().performClick();
		assertTrue(names(loaded(near, R.id.lv_near)).contains("东四商城(东四店)"));
		assertEquals("全部商户", StartJobsTest.text(near, R.id.tv_filter_filter));

		near.findViewById(R.id.tv_distance_filter).performClick();
		pick(near, R.id.layer_near_shops_filter, R.id.lv_right_list_view, "10公里");
		List<String> first = names(loaded(near, R.id.lv_near));
		assertEquals(10, first.size());
		((PageBaseActivity) near).mListFooterView.performClick();
		shops = loaded(near, R.id.lv_near);
		assertEquals(first, names(shops).subList(0, 10));
		assertTrue(shops.size() > 10);
		nearestFirstWithin(shops, 10000);

		near.findViewById(R.id.tv_order_filter).performClick();
		pick(near, R.id.layer_near_shops_filter, R.id.lv_right_list_view, "好评优先");
		shops = loaded(near, R.id.lv_near);
		// Praise must not increase down the list; an empty praise counts as 0.
		for (int i = 1; i < shops.size(); i++) {
			assertTrue(praise(shops.get(i - 1)) >= praise(shops.get(i)));
		}
		near.findViewById(R.id.tv_filter_filter).performClick();
		pick(near, R.id.layer_near_shops_filter, R.id.lv_right_list_view, "团购");
		shops = loaded(near, R.id.lv_near);
		assertTrue(names(shops).contains("老北京火锅(三里屯店)"));
		for (Shop each : shops) {
			// Each shop's name is the assertion message, so a failure names the shop that has no
			// tuan deals.
			assertTrue(each.name, each.tuan > 0);
		}
		near.findViewById(R.id.tv_filter_filter).performClick();
		pick(near, R.id.layer_near_shops_filter, R.id.lv_right_list_view, "全部优惠"); // clears the discount type
		// Once the discount type is cleared, shops without tuan deals appear again.
		assertTrue(loaded(near, R.id.lv_near).stream().anyMatch(each -> each.tuan == 0));
	}

	/**
	 * Distances are strings parsed as metres; since the order is checked first, only the last shop
	 * needs the bound, and an empty list fails at get(-1).
	 */
	private static void nearestFirstWithin(List<Shop> shops, double metres) {
		for (int i = 1; i < shops.size(); i++) {
			assertTrue(Double.parseDouble(shops.get(i - 1).distance) <= Double.parseDouble(shops.get(i).distance));
		}
		assertTrue(Double.parseDouble(shops.get(shops.size() - 1).distance) <= metres);
	}

	/**
	 * An empty praise ranks as 0, so for example "" sorts below "4.5".
	 */
	private static double praise(Shop shop) {
		return shop.praise.isEmpty() ? 0 : Double.parseDouble(shop.praise);
	}

	@Test
	public void otherBranchesOfTheShopsBrandUnderItsHeader() {
		Activity shop = SearchJobsTest.openShop(SearchJobsTest.home("北京"), "咖啡时光", "咖啡时光(五道口店)");
		shop.findViewById(R.id.tv_shop_detail_other_shops).performClick();
		Activity branches = AppHost.next(shop);
		// The two branches are the list's models, in the order names returns them.
		assertEquals(asList("咖啡时光(万汇广场店)", "咖啡时光(五道口店)"), names(loaded(branches, R.id.lv_near_other_shops)));
		assertEquals("当前共有2条优惠", StartJobsTest.text(branches, R.id.tv_brand_detail_shop_count));
		assertEquals(":400-600-0003", StartJobsTest.text(branches, R.id.tv_brand_detail_discount_count));
		ListView list = (ListView) branches.findViewById(R.id.lv_near_other_shops);
		// Position 1 opens the first listed branch, 万汇广场店, so a header takes position 0.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("咖啡时光(万汇广场店)", StartJobsTest.text(AppHost.next(branches), R.id.tv_shop_detail_name));
	}

	@Test
	public void aShopsPromotionsWithTheirDatesAndPhone() {
		Activity shop = SearchJobsTest.openShop(SearchJobsTest.home("北京"), "老北京火锅", "老北京火锅(三里屯店)");
		TextView huo = (TextView) shop.findViewById(R.id.tv_shop_detail_huo);
		assertEquals("共2条优惠活动信息", huo.getText().toString());
		huo.performClick();
		Activity promotions = AppHost.next(shop);
		ListView list = (ListView) promotions.findViewById(R.id.lv_promotions);
		// Waits until both promotions are in the adapter before building their rows.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2));
		View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
		assertEquals("老北京火锅周二会员日", ((TextView) first.findViewById(R.id.tv_promotion_title)).getText().toString());
		assertEquals("有效期:2030-12-31", ((TextView) first.findViewById(R.id.tv_promotion_endTime)).getText().toString());
		// The first promotion has no phone, and its phone view is INVISIBLE, so it keeps its
		// space.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_promotion_telephone).getVisibility());
		assertEquals("长期有效", ((TextView) second.findViewById(R.id.tv_promotion_endTime)).getText().toString());
		second.findViewById(R.id.tv_promotion_telephone).performClick();
		Intent call = shadowOf(promotions).getNextStartedActivity();
		// A tap on the phone opens the dialer with ACTION_DIAL rather than placing a call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:010-64150003", call.getDataString());
	}

	static Activity openHub(Activity home) {
		home.findViewById(R.id.alayout_neary_entry).performClick();
		// Returns whatever screen the nearby entry opened.
		return AppHost.next(home);
	}

	/** The hub's question whether to switch to the located city (the home's update offer may show before or after it). */
	static Dialog switchDialog() {
		// The one-item array lets the lambda store a found dialog, because a local that it
		// captures has to stay effectively final.
		Dialog[] ask = new Dialog[1];
		assertTrue(AppHost.waitFor(() -> {
			for (Dialog each : ShadowDialog.getShownDialogs()) {
				TextView message = (TextView) each.findViewById(R.id.message);
				// Only a showing CustomDialog whose message starts with the switch question
				// counts, so other dialogs such as the update offer are passed over.
				if (each instanceof CustomDialog && each.isShowing() && message != null
						&& message.getText().toString().startsWith("您当前选择的城市是")) {
					ask[0] = each;
				}
			}
			// The poll ends as soon as one matching dialog has been seen.
			return ask[0] != null;
		}));
		return ask[0];
	}

	/** Taps the hub's row of that name (or its "more" row); returns the screen that opens. */
	static Activity tapCategory(Activity hub, String name) {
		ListView list = (ListView) hub.findViewById(R.id.lv_category);
		// Each row is built fresh and matched by its tv_item_parenttittle text; AssertionError if
		// no row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tv_item_parenttittle)).getText().toString())) {
				list.performItemClick(row, i, i);
				return AppHost.next(hub);
			}
		}
		throw new AssertionError("no row " + name);
	}

	static String title(Activity screen, int barId) {
		// Reads the title text from the given title bar of the screen.
		return ((BaseTitleBar) screen.findViewById(barId)).getTitleNameIv().getText().toString();
	}
}
