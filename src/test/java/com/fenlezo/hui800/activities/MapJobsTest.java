/*
 * Checks the nearby map screens built on the Mapbar MapView: markers, the shop card, category
 * filtering, reloading on a drag, re-locating and the single-shop map. Tests reach a map through
 * nearbyList or the malls list and then openMap. They read the markers through the first overlay,
 * whose itemList holds the device-location marker first and then one marker per entry of
 * overlayShops. tap() relies on that offset of one. card() builds the full list of screen texts
 * expected while a shop's card is open, for comparison with AppHost.texts. One test points the
 * app's server property at an unreachable address and calls StubServer.start() afterwards.
 */
package com.fenlezo.hui800.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.hui800.AppHost;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Shop;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapTouch;
import com.mapbar.android.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs: nearby shops on a map, the map's category, re-locating and malls, one shop's map. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	@Before
	public void setUp() {
		AppHost.device();
	}

	@Test
	public void nearbyShopsOnTheMapShowACardPerMarkerThenTheShopsPage() {
		Activity near = nearbyList();
		ListView list = (ListView) near.findViewById(R.id.lv_near);
		List<String> listed = new ArrayList<String>();
		// Footer rows are not shops, so the loop stops before them.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			listed.add(((Shop) list.getAdapter().getItem(i)).name);
		}
		Activity map = openMap(near);
		assertEquals("美食餐饮", StartJobsTest.text(map, R.id.tv_name_bar));
		// The map marks the same shops as the list, in the same order.
		assertEquals(listed, shops(map));
		// More than two shops are needed so that the two taps below hit different markers.
		assertTrue(listed.size() > 2);
		tap(map, "味多多快餐(国贸店)");
		assertEquals(card(map, "美食餐饮", "88%", "味多多快餐(国贸店)", "朝阳区建国门外大街1号"), AppHost.texts(map));
		tap(map, "味多多快餐(王府井店)");
		assertEquals(card(map, "美食餐饮", "91%", "味多多快餐(王府井店)", "东城区王府井大街88号"), AppHost.texts(map));
		assertTrue(((ViewGroup) map.findViewById(R.id.llayout_map_types)).getChildCount() > 0);
		// A tap on an empty spot of the map closes the open card.
		MapTouch.tap(mapView(map), 5, 5);
		assertEquals(View.GONE, map.findViewById(R.id.llayout_note_map).getVisibility());
		tap(map, "味多多快餐(国贸店)");
		// Tapping the open card opens that shop's page.
		map.findViewById(R.id.llayout_note_map).performClick();
		Activity shop = AppHost.next(map);
		assertEquals("味多多快餐(国贸店)", StartJobsTest.text(shop, R.id.tv_shop_detail_name));
	}

	@Test
	public void theMapsCategoryChangesADragFarEnoughReloadsAndRelocatingComesBack() {
		Activity map = openMap(nearbyList());
		map.findViewById(R.id.tv_name_bar).performClick();
		ListView left = (ListView) map.findViewById(R.id.lv_left_list_view);
		assertTrue(AppHost.waitFor(() -> left.getAdapter() != null));
		pick(left, "休闲娱乐");
		pick((ListView) map.findViewById(R.id.lv_right_list_view), "KTV");
		// Picking a sub-category also closes the filter panel.
		assertEquals(View.GONE, map.findViewById(R.id.rlayout_near_category_filter).getVisibility());
		assertTrue(AppHost.waitFor(() -> !shops(map).isEmpty()));
		assertEquals("KTV", StartJobsTest.text(map, R.id.tv_name_bar));
		assertEquals(Arrays.asList("欢唱KTV(东直门店)"), shops(map));

		// At zoom 10 a drag reloads once the centre is 2 km away: 10px is about 1.2 km, 80px 9 km.
		MapView view = mapView(map);
		// 10px is about 1.2 km, under the 2 km threshold, so the same shop stays marked.
		MapTouch.drag(view, 10, 0);
		AppHost.settle(500);
		assertEquals(Arrays.asList("欢唱KTV(东直门店)"), shops(map));
		// 10 + 70 = 80px in all, about 9 km, so the map reloads. No matching shop is near the new
		// centre, which leaves only the location marker.
		MapTouch.drag(view, 70, 0);
		assertTrue(AppHost.waitFor(() -> shops(map).isEmpty()));
		assertEquals(1, overlay(map).itemList.size());

		map.findViewById(R.id.img_curr_refresh).performClick();
		assertTrue(AppHost.waitFor(() -> !shops(map).isEmpty()));
		assertEquals(Arrays.asList("欢唱KTV(东直门店)"), shops(map));
		GeoPoint me = overlay(map).itemList.get(0).getPoint();
		// Re-locating centres the map on the device-location marker, which is always the first
		// item.
		assertEquals(me.getLongitudeE6(), view.getMapCenter().getLongitudeE6());

		// Without the server: the location marker alone and a word that the network failed.
		System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:1");
		// The system property now sends the app's requests to an unreachable address.
		map.findViewById(R.id.img_curr_refresh).performClick();
		boolean told = AppHost.waitFor(() -> map.getString(R.string.label_net_error).equals(ShadowToast.getTextOfLatestToast()));
		// The result is stored first and asserted only after the restart, so the server is running
		// again whether or not the toast came.
		StubServer.start();
		assertTrue(told);
		assertEquals(1, overlay(map).itemList.size());

		// Back closes an open filter first, the list icon goes back to the list.
		map.findViewById(R.id.tv_name_bar).performClick();
		// onKeyDown returns true because the back key is used up by closing the filter; the screen
		// stays open.
		assertTrue(map.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(map.isFinishing());
		assertEquals(View.GONE, map.findViewById(R.id.rlayout_near_category_filter).getVisibility());
		map.findViewById(R.id.img_locat_bar_gomap_or_relocate).performClick();
		assertTrue(map.isFinishing());
		((ListView) map.findViewById(R.id.lv_right_list_view)).performItemClick(null, 0, 0); // the shops load as it closes
		// The screen is destroyed while its shop request is still running; the settle step then
		// lets the late answer arrive.
		AppHost.destroy(map);
		AppHost.settle(500); // their answer comes to a closed screen
	}

	@Test
	public void mallsOnTheMap() {
		Activity home = StartJobsTest.pickRow(StartJobsTest.finishGuide(AppHost.launch()), "北京");
		home.findViewById(R.id.tv_recommend_entry).performClick();
		Activity malls = AppHost.next(home);
		// All malls, also those without deals.
		malls.findViewById(R.id.tv_right_bar).performClick();
		ListView list = (ListView) malls.findViewById(R.id.lv_near_shops);
		// Exactly two malls must be listed, footer rows not counted, before the map is opened from
		// this list.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2));
		Activity map = openMap(malls);
		assertEquals(Arrays.asList("东四商城(东四店)", "万汇广场(王府井店)"), shops(map));
		map.findViewById(R.id.tv_name_bar).performClick();
		// On the malls map, tapping the title does not open a category filter.
		assertEquals(View.GONE, map.findViewById(R.id.rlayout_near_category_filter).getVisibility());
		// A mall nobody rated yet and without deals: its card leaves the rating and the badges out.
		tap(map, "东四商城(东四店)");
		// Here card() gets only a name and an address; no rating is added and no deal badges are
		// shown.
		assertEquals(card(map, "逛商场", "东四商城(东四店)", "东城区东四北大街200号"), AppHost.texts(map));
		assertEquals(0, ((ViewGroup) map.findViewById(R.id.llayout_map_types)).getChildCount());
		tap(map, "万汇广场(王府井店)");
		assertEquals(card(map, "逛商场", "89%", "万汇广场(王府井店)", "东城区王府井大街138号"), AppHost.texts(map));
	}

	@Test
	public void oneShopOnTheMapFromItsPageWithOrWithoutTheDevicesPosition() {
		Activity near = nearbyList();
		((ListView) near.findViewById(R.id.lv_near)).performItemClick(null, 1, 1);
		// Row 1 is clicked without a row view, and the shop page opens all the same.
		Activity shop = AppHost.next(near);
		shop.findViewById(R.id.tv_shop_detail_address).performClick();
		Activity map = AppHost.next(shop);
		Shop one = (Shop) ((ListView) near.findViewById(R.id.lv_near)).getAdapter().getItem(1);
		// The single-shop card has no title or location bar: only the rating, the name, the deal
		// count and the address.
		List<String> card = Arrays.asList("95%", "老北京火锅(三里屯店)", "共" + one.totalDeals + "张优惠信息", "朝阳区三里屯路19号");
		assertEquals(card, AppHost.texts(map));
		MapView view = (MapView) map.findViewById(R.id.single_mapview);
		SingleShopMapActivity.ShopOverItem overlay = (SingleShopMapActivity.ShopOverItem) view.getOverlays().get(0);
		// With a known position there are two markers: the device first, then the shop.
		assertEquals(2, overlay.itemList.size());
		// The first marker is the device's position: tapping it hides the card.
		MapTouch.tap(view, overlay.itemList.get(0));
		assertEquals(View.GONE, map.findViewById(R.id.llayout_single_map_note_map).getVisibility());
		MapTouch.tap(view, overlay.itemList.get(1));
		assertEquals(card, AppHost.texts(map));

		// Without a position the shop is the only marker.
		Hui800Application.latitude = "";
		// An empty latitude counts as no position, so the new map shows the shop's marker alone.
		shop.findViewById(R.id.tv_shop_detail_address).performClick();
		Activity alone = AppHost.next(shop);
		view = (MapView) alone.findViewById(R.id.single_mapview);
		overlay = (SingleShopMapActivity.ShopOverItem) view.getOverlays().get(0);
		assertEquals(1, overlay.itemList.size());
		MapTouch.tap(view, 5, 5);
		// With the card hidden, the screen shows no text at all.
		assertEquals(Arrays.asList(), AppHost.texts(alone));
		MapTouch.tap(view, overlay.itemList.get(0));
		assertEquals(card, AppHost.texts(alone));
	}

	/** Home, 附近, its first category: the nearby list of 美食餐饮, loaded. */
	static Activity nearbyList() {
		Activity home = StartJobsTest.pickRow(StartJobsTest.finishGuide(AppHost.launch()), "北京");
		home.findViewById(R.id.alayout_neary_entry).performClick();
		Activity category = AppHost.next(home);
		((ListView) category.findViewById(R.id.lv_category)).performItemClick(null, 0, 0);
		// Item 0 of the category list is the first category; its nearby list opens with the first
		// page loaded.
		Activity near = AppHost.next(category);
		ListView list = (ListView) near.findViewById(R.id.lv_near);
		// Waits until there is at least one shop row beyond the footer.
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount()));
		return near;
	}

	/** The location bar's map icon. */
	static Activity openMap(Activity list) {
		list.findViewById(R.id.img_locat_bar_gomap_or_relocate).performClick();
		// The same icon re-locates the device on map screens and closes them, as the second test
		// shows.
		return AppHost.next(list);
	}

	static MapView mapView(Activity map) {
		return (MapView) map.findViewById(R.id.mapview);
	}

	static NearByMapActivity.ShopOverItem overlay(Activity map) {
		// The markers are always in the first overlay of the map view.
		return (NearByMapActivity.ShopOverItem) mapView(map).getOverlays().get(0);
	}

	/** The shops the map marks, in the order of their markers. */
	static List<String> shops(Activity map) {
		List<String> names = new ArrayList<String>();
		// The order matches itemList offset by one, because the location marker has no shop.
		for (Shop shop : overlay(map).overlayShops) {
			names.add(shop.name);
		}
		return names;
	}

	/** Taps the marker of the shop of that name (the location marker comes first). */
	static void tap(Activity map, String name) {
		// indexOf returns -1 for an unknown name, which maps to the location marker.
		MapTouch.tap(mapView(map), overlay(map).itemList.get(shops(map).indexOf(name) + 1));
	}

	/** The map's texts with the card of a shop open: title, location bar, rating, name, its deals' count, address. */
	static List<String> card(Activity map, String title, String... texts) {
		List<String> all = new ArrayList<String>(Arrays.asList(title, "当前位置:建国路88号"));
		all.addAll(Arrays.asList(texts));
		// The shop's name is always the second-to-last of the given texts, because the address is
		// last and any rating comes before the name.
		Shop shop = overlay(map).overlayShops.get(shops(map).indexOf(texts[texts.length - 2]));
		// The deal count goes just before the address. With a rating, name and address, the list
		// is title, location bar, rating, name and address, and the count is put at index 4, ahead
		// of the address.
		all.add(all.size() - 1, "共" + shop.totalDeals + "张优惠信息");
		return all;
	}

	static void pick(ListView list, String name) {
		// Unlike CreditJobsTest.pick, this one matches on the rendered name view and idles after
		// the click so that the pick's reload can run.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tv_navigation_item_name)).getText().toString())) {
				list.performItemClick(row, i, i);
				AppHost.idle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
