/*
 * Drives the app's mall and brand screens under Robolectric, starting from the home screen,
 * tapping views and checking list rows, texts, visibilities and drawing. Every test reaches a
 * screen by tapping on the one before it and picking up the screen that opened through
 * AppHost.next. The static helpers at the end read lists through their adapters: names maps each
 * model item to its display text, and assertRows waits for and then checks that text. Some steps
 * depend on order: a login has to happen before the discount or used taps that follow it, and a
 * floor has to be chosen before brandTags or brandCard read its brands.
 */
package com.fenlezo.hui800.activities;

import static com.fenlezo.hui800.activities.AccountJobsTest.home;
import static com.fenlezo.hui800.activities.AccountJobsTest.open;
import static com.fenlezo.hui800.activities.StartJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.hui800.AppHost;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.beans.DealUsedTable;
import com.fenlezo.hui800.components.BaseBottomTitleBar;
import com.fenlezo.hui800.components.HotBrandDialogView;
import com.fenlezo.hui800.components.HotBrandListView;
import com.fenlezo.hui800.components.SlideView;
import com.fenlezo.hui800.models.Bank;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.models.Floor;
import com.fenlezo.hui800.models.Promotion;
import com.fenlezo.hui800.models.Shop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mall and brand jobs: malls near me, brand discounts, a mall's page and floors, a brand's deals and shops. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test opens its screens only after AppHost.device() has
		// been called.
		AppHost.device();
	}

	@Test
	public void mallsNearMeWithDealsOrAll() {
		Activity home = home();
		// The test goes on with the screen that recreate returns, not the one open returned, so
		// every later lookup reads the rebuilt screen.
		Activity market = AppHost.recreate(open(home, R.id.tv_recommend_entry)); // as after a rotation
		// The screen does not consume the volume key, so onKeyDown returns false and the key falls
		// through to default handling.
		assertFalse(market.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		ListView malls = (ListView) market.findViewById(R.id.lv_near_shops);
		assertRows(malls, "万汇广场(王府井店)");
		// Passing null as the recycled view makes the adapter build a fresh row, so the distance
		// is read without depending on which rows are laid out.
		assertEquals("4.7km", text(malls.getAdapter().getView(0, null, malls), R.id.tv_distance));
		ImageView sale = (ImageView) market.findViewById(R.id.tv_right_bar);
		sale.performClick();
		// The first tap sets the drawable level from 0 to 1, and the list then grows from one mall
		// to two.
		assertEquals(1, sale.getDrawable().getLevel());
		assertRows(malls, "东四商城(东四店)", "万汇广场(王府井店)");

		// A mall without a rating shows its rank instead.
		Activity mall = row(market, malls, 0);
		assertEquals("暂无", text(mall, R.id.tv_market_detail_praise));
		assertTrue(text(mall, R.id.tv_market_detail_higher).endsWith("口碑排行第1"));
		// Logs in on the account screen while the mall screen stays open underneath; the discount
		// button is tapped only after this.
		AccountJobsTest.logIn(open(AccountJobsTest.myAccount(home), R.id.tv_user_logout), "13800000007", "photopass");
		((BaseBottomTitleBar) mall.findViewById(R.id.layer_shop_detail_bottom_title_bar)).getDiscountTv().performClick();
		Activity preview = AppHost.next(mall);
		// Only a description is typed, so the find is sent without a picture.
		AccountJobsTest.type(preview, R.id.et_upload_descrtion, "周末全场满减活动"); // a find without a picture
		ShopJobsTest.sent(preview);
		assertTrue(AccountJobsTest.toast("发现优惠成功"));

		// Switching the filter back to level 0 and then to 1 again reloads the list each time, so
		// the second reload is the one that can show the new find.
		sale.performClick();
		assertEquals(0, sale.getDrawable().getLevel());
		assertRows(malls, "万汇广场(王府井店)");
		sale.performClick();
		assertRows(malls, "东四商城(东四店)", "万汇广场(王府井店)");
		// The find is read from the mall screen opened again from row 0 after the reload, not from
		// the screen opened earlier.
		assertEquals("周末全场满减活动", text(row(market, malls, 0), R.id.tv_find_discount_description));
	}

	@Test
	public void brandDiscountsByKeywordAndCategory() {
		Activity market = open(home(), R.id.tv_recommend_entry);
		ViewGroup tabs = (ViewGroup) market.findViewById(R.id.th_market_discount);
		tabs.getChildAt(1).performClick();
		// The tab host draws its highlight, which slides under the chosen tab.
		float chosen = tabs.getChildAt(1).getLeft() + ((ViewGroup) tabs.getChildAt(1)).getChildAt(0).getLeft();
		// The highlight slides, so the check waits; a one-item list means the highlight bitmap was
		// drawn exactly once, at that x.
		assertTrue(AppHost.waitFor(() -> highlight(tabs).equals(Arrays.asList(chosen))));
		// At another width, as in a resized window, it stays under the chosen tab.
		tabs.measure(MeasureSpec.makeMeasureSpec(tabs.getWidth() * 3 / 4, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tabs.getHeight(), MeasureSpec.EXACTLY));
		tabs.layout(tabs.getLeft(), tabs.getTop(), tabs.getLeft() + tabs.getMeasuredWidth(), tabs.getBottom());
		float narrower = tabs.getChildAt(1).getLeft() + ((ViewGroup) tabs.getChildAt(1)).getChildAt(0).getLeft();
		assertTrue(narrower < chosen);
		// After the new layout no wait is needed: the highlight is already drawn at the narrower
		// x.
		assertEquals(Arrays.asList(narrower), highlight(tabs));
		ListView brands = (ListView) market.findViewById(R.id.lv_brand_discount);
		assertRows(brands, "味多多快餐", "老北京火锅", "咖啡时光", "欢唱KTV", "星光影城", "丽人坊", "悦来酒店", "好运超市", "意式披萨", "光影写真");
		// Positions 0 to 9 hold the ten brands, so position 10 is the row after them; tapping it
		// loads the next page, which brings the list to 19.
		brands.getAdapter().getView(10, null, brands).performClick();
		AppHost.waitFor(() -> names(brands).size() == 19);
		assertEquals("静心SPA", names(brands).get(18));

		EditText search = (EditText) market.findViewById(R.id.et_search);
		search.setText("  ");
		// A keyword of only spaces leaves the list as it was, still at 19 rows.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(19, names(brands).size());
		search.setText("影");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertRows(brands, "星光影城", "光影写真");
		View star = brands.getAdapter().getView(0, null, brands);
		// The first of the two matches shows its deal count and has its img_brand_xin badge
		// visible.
		assertEquals("优惠数:3", text(star, R.id.tv_discount_count));
		assertEquals(View.VISIBLE, star.findViewById(R.id.img_brand_xin).getVisibility());

		// The keyword stays for a category chosen next, and is kept in the search history.
		market.findViewById(R.id.tv_right_bar).performClick();
		CreditJobsTest.pickCategory(market, "品牌", "娱乐品牌");
		// The category filter is applied on top of the kept keyword, so only one of the two
		// earlier matches is left.
		assertRows(brands, "星光影城");
		search.setText("");
		search.performClick();
		// The history panel is checked only after the second tap on the emptied box.
		search.performClick();
		ListView history = (ListView) market.findViewById(R.id.lv_search_result);
		assertEquals(View.VISIBLE, market.findViewById(R.id.rlayout_search_result).getVisibility());
		assertEquals("影", history.getItemAtPosition(0));
		// The newest keyword is at position 0, and the row after the keywords reads as the
		// clear-history action.
		assertEquals("清除搜索记录", text(history.getAdapter().getView(1, null, history), R.id.tv_keyword));

		// A spoken keyword fills the search box.
		market.findViewById(R.id.img_search_voice).performClick();
		// The voice button starts a speech recognizer, and the test answers that same intent with
		// RESULT_OK and a single heard phrase.
		Intent voice = shadowOf(market).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		ArrayList<String> heard = new ArrayList<String>(Arrays.asList("咖啡"));
		shadowOf(market).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		assertEquals("咖啡", search.getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app: brand names are measured
	public void mallPageFloorsBrandDealsAndMarkOneUsed() {
		Activity mall = openMall(home());
		assertEquals("共1条优惠活动信息", text(mall, R.id.tv_market_detail_action));
		// This mall has no tuan deals, so that line is GONE rather than left empty.
		assertEquals(View.GONE, mall.findViewById(R.id.tv_market_detail_tuan).getVisibility());
		Activity floors = open(mall, R.id.tv_market_detail_hot_brand);
		ListView floorList = (ListView) floors.findViewById(R.id.lv_brand_list_floor);
		assertRows(floorList, "1F", "2F", "5F", "B1");
		assertEquals(Arrays.asList("咖啡时光"), brandTags(floors));
		// Item position and id are both 1, which selects the second floor and leaves a different
		// single brand on show.
		floorList.performItemClick(floorList.getAdapter().getView(1, null, floorList), 1, 1);
		assertEquals(Arrays.asList("丽人坊"), brandTags(floors));
		// Goes back to the first floor so that brandCard can find the coffee brand's tag.
		floorList.performItemClick(floorList.getAdapter().getView(0, null, floorList), 0, 0);

		View card = brandCard(floors, "咖啡时光");
		assertEquals("当前商场优惠数：2", text(card, R.id.tv_brand_dialog_current_discount_count));
		// Views have real widths only under NATIVE graphics, so this comparison is meaningful only
		// with the annotation on this test.
		assertTrue(card.findViewById(R.id.tv_go_brand_detail).getWidth() > card.findViewById(R.id.img_hot_brand_cancel).getWidth());
		card.findViewById(R.id.tv_go_shop_coupon).performClick();
		Activity deals = AppHost.next(floors);
		assertEquals("万汇广场(王府井店)", text(deals, R.id.tv_name_bar));
		ListView list = (ListView) deals.findViewById(R.id.lv_mall_deallist);
		assertRows(list, "咖啡时光第二杯半价", "工商银行信用卡咖啡时光满50减10");
		// The bank-card deal in row 1 shows the unlinked label in its credit logo view.
		assertEquals("未关联", text(list.getAdapter().getView(1, null, list), R.id.tv_item_malldeal_credit_logo));

		// Marking a deal used counts it once on the server; a second tap is refused on the device.
		Activity deal = row(deals, list, 0);
		Promotion sent = (Promotion) deal.getIntent().getParcelableArrayListExtra("detail_list").get(0);
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// The parcel is rewound to 0 before reading; otherwise CREATOR would start reading at the
		// end of what was written.
		parcel.setDataPosition(0);
		Promotion kept = Promotion.CREATOR.createFromParcel(parcel);
		// The round trip must keep action, data and telephone; the three fields are compared as
		// one list.
		assertEquals(Arrays.asList(sent.action, sent.data, sent.telephone), Arrays.asList(kept.action, kept.data, kept.telephone));
		TextView used = (TextView) CreditJobsTest.page(deal, R.id.slidview_quan).findViewById(R.id.tv_market_mall_used);
		// Keeps only the digits of the label, so a text such as "  用过：5人" gives 5.
		int before = Integer.parseInt(used.getText().toString().replaceAll("\\D", ""));
		used.performClick();
		// The expected label keeps the two leading spaces and the exact wording, and adds one to
		// the count read before the tap.
		String after = "  用过：" + (before + 1) + "人";
		// The tap is done once deal "2002" is recorded in DealUsedTable, so the label is checked
		// after that point.
		assertTrue(AppHost.waitFor(() -> DealUsedTable.getInstance().checkDealUsed("2002")));
		assertEquals(after, used.getText().toString());
		used.performClick();
		// The second tap only raises a toast, and the count stays at the value from the first tap.
		assertEquals("已经用过", ShadowToast.getTextOfLatestToast());
		assertEquals(after, used.getText().toString());

		SlideView cards = (SlideView) deal.findViewById(R.id.slidview_quan);
		((Promotion) cards.getAdapter().getItem(1)).bigImg = ""; // a deal without a picture
		CouponJobsTest.recycled(cards.getAdapter(), null, 0, 1, R.id.img_item_market_mall_pic);

		// A brand name wider than a row takes a row of its own, and the rows go on after it.
		Brand wide = new Brand(2, "老北京火锅涮肉铜锅炭火现切羊肉老字号总店旗舰店");
		List<Brand> brands = Arrays.asList(new Brand(3, "咖啡时光"), wide, new Brand(6, "丽人坊"));
		((HotBrandListView) floors.findViewById(R.id.lv_brand_list_content)).setBrandList(brands);
		// brandTags reads row after row, so this order shows the wide name placed between the
		// other two and the rows going on after it.
		assertEquals(Arrays.asList("咖啡时光", wide.name, "丽人坊"), brandTags(floors));
		// A brand's card opened without a mall offers no coupons of the current mall.
		HotBrandDialogView.getInstance(wide, null).show(((FragmentActivity) floors).getSupportFragmentManager(), "dialog");
		// The dialog is shown through the fragment manager, so the test idles before it reads the
		// latest dialog.
		AppHost.idle();
		// With a null mall the coupon button of the card is GONE.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_shop_coupon).getVisibility());
	}

	@Test
	public void aLoggedInUserMarksADealUsed() {
		Activity home = home();
		Activity center = AccountJobsTest.myAccount(home);
		// Logs in before opening any mall screen, so the used tap below is made by a logged-in
		// user.
		AccountJobsTest.logIn(AccountJobsTest.open(center, R.id.tv_user_logout), "13800000001", "hui800pass");
		// Closes the account screen so that the mall entry is opened from home.
		center.finish();
		Activity floors = open(openMall(home), R.id.tv_market_detail_hot_brand);
		assertRows((ListView) floors.findViewById(R.id.lv_brand_list_floor), "1F", "2F", "5F", "B1");
		brandCard(floors, "咖啡时光").findViewById(R.id.tv_go_shop_coupon).performClick();
		Activity deals = AppHost.next(floors);
		ListView list = (ListView) deals.findViewById(R.id.lv_mall_deallist);
		assertRows(list, "咖啡时光第二杯半价", "工商银行信用卡咖啡时光满50减10");
		// Opens the bank-card deal in row 1 instead of row 0, which is why a different deal id is
		// awaited below.
		TextView used = (TextView) CreditJobsTest.page(row(deals, list, 1), R.id.slidview_quan).findViewById(R.id.tv_market_mall_used);
		int before = Integer.parseInt(used.getText().toString().replaceAll("\\D", ""));
		used.performClick();
		// Waits for deal "2302" to be recorded before checking that the label went up by one.
		assertTrue(AppHost.waitFor(() -> DealUsedTable.getInstance().checkDealUsed("2302")));
		assertEquals("  用过：" + (before + 1) + "人", used.getText().toString());
	}

	@Test
	public void aBrandsShopsAndMallsWithTheirDeals() {
		Activity floors = open(openMall(home()), R.id.tv_market_detail_hot_brand);
		assertRows((ListView) floors.findViewById(R.id.lv_brand_list_floor), "1F", "2F", "5F", "B1");
		brandCard(floors, "咖啡时光").findViewById(R.id.tv_go_brand_detail).performClick();
		Activity brand = AppHost.next(floors);
		assertEquals("咖啡时光", text(brand, R.id.tv_name_bar));
		ListView shops = (ListView) brand.findViewById(R.id.lv_brand_detail_branches);
		assertRows(shops, "咖啡时光(万汇广场店)", "咖啡时光(五道口店)");
		assertEquals("当前优惠数:2", text(brand, R.id.tv_brand_detail_discount_count));
		assertEquals("现磨咖啡与轻食。", text(brand, R.id.tv_top));
		// names skips items that are not models, so a header can sit at position 0; position 2 is
		// then the second shop, the 五道口 branch.
		Activity deals = row(brand, shops, 2);
		assertEquals("咖啡时光(五道口店)", text(deals, R.id.tv_name_bar));
		assertRows((ListView) deals.findViewById(R.id.lv_mall_deallist), "咖啡时光第二杯半价", "工商银行信用卡咖啡时光满50减10");

		// A brand that is itself a mall opens that mall's own deals for the brand.
		Activity market = open(AppHost.launch(), R.id.tv_recommend_entry);
		((ViewGroup) market.findViewById(R.id.th_market_discount)).getChildAt(1).performClick();
		ListView brands = (ListView) market.findViewById(R.id.lv_brand_discount);
		// The brand tab's first page holds ten brands; the check waits until they are all loaded.
		assertTrue(AppHost.waitFor(() -> names(brands).size() == 10));
		EditText search = (EditText) market.findViewById(R.id.et_search);
		search.setText("万汇");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertRows(brands, "万汇广场");
		Activity malls = row(market, brands, 0);
		ListView branches = (ListView) malls.findViewById(R.id.lv_brand_detail_branches);
		assertRows(branches, "万汇广场(王府井店)");
		// As with the shops above, position 1 is the first branch, so the mall's own three deals
		// open.
		assertRows((ListView) row(malls, branches, 1).findViewById(R.id.lv_mall_deallist), "万汇广场停车2小时免费", "万汇广场周年庆满200减50", "中国银行信用卡万汇广场刷卡送礼");

		// A shop whose first deal is a coupon, on a row recycled from one whose first is an activity.
		search.setText("火锅");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertRows(brands, "老北京火锅");
		ListView hotpot = (ListView) row(market, brands, 0).findViewById(R.id.lv_brand_detail_branches);
		assertRows(hotpot, "老北京火锅(三里屯店)", "老北京火锅(西单店)");
		// Position 2 is built into the view made for position 1, so the shop name has to be
		// replaced when the row is reused.
		View xidan = hotpot.getAdapter().getView(2, hotpot.getAdapter().getView(1, null, hotpot), hotpot);
		assertEquals("老北京火锅(西单店)", text(xidan, R.id.tv_shop_name));
	}

	/** Where the tab host's highlight is drawn when its screen is (nothing if the host is not drawn). */
	static List<Float> highlight(View tabs) {
		// The pressed-tab drawable is loaded only to read its size.
		Bitmap highlight = ((BitmapDrawable) tabs.getResources().getDrawable(R.drawable.ic_tab_pressed)).getBitmap();
		// it may be decoded anew
		return drawn((View) tabs.getParent(), bitmap -> bitmap.getWidth() == highlight.getWidth() && bitmap.getHeight() == highlight.getHeight());
	}

	/** Where drawing the view puts the bitmaps that match, placed by their left edge. */
	static List<Float> drawn(View view, Predicate<Bitmap> which) {
		List<Float> lefts = new ArrayList<Float>();
		// The canvas is backed by a bitmap the size of the view; the override records only the
		// four-argument drawBitmap calls and does not call super, so nothing is painted.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				if (which.test(bitmap)) {
					lefts.add(left);
				}
			}
		});
		return lefts;
	}

	/** The mall 万汇广场(王府井店), opened from the home's mall entry. */
	static Activity openMall(Activity home) {
		// Fails unless exactly the one expected mall is listed, then opens row 0.
		Activity market = open(home, R.id.tv_recommend_entry);
		ListView malls = (ListView) market.findViewById(R.id.lv_near_shops);
		assertRows(malls, "万汇广场(王府井店)");
		return row(market, malls, 0);
	}

	/** Taps a list's row; returns the screen it opened, if any. */
	static Activity row(Activity screen, ListView list, int i) {
		// Builds the row fresh and passes i as both position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return AppHost.next(screen);
	}

	/** Waits until the list shows these items (by name or title), and checks them. */
	static void assertRows(ListView list, String... expected) {
		// The result of waitFor is ignored, so the assertEquals that follows is the check that
		// reports any difference.
		AppHost.waitFor(() -> names(list).equals(Arrays.asList(expected)));
		assertEquals(Arrays.asList(expected), names(list));
	}

	/**
	 * Collects the display text of Shop, Brand, Bank, Promotion (its tittle field) and Floor
	 * items; anything else, such as a header or footer, is skipped, so the result can be shorter
	 * than getCount.
	 */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Shop) {
				out.add(((Shop) item).name);
			} else if (item instanceof Brand) {
				out.add(((Brand) item).name);
			} else if (item instanceof Bank) {
				out.add(((Bank) item).name);
			} else if (item instanceof Promotion) {
				out.add(((Promotion) item).tittle);
			} else if (item instanceof Floor) {
				out.add(((Floor) item).getFloorName());
			}
		}
		return out;
	}

	/** The brands shown for the chosen floor. */
	private static List<String> brandTags(Activity floors) {
		List<String> out = new ArrayList<String>();
		// llayout_brand_list holds rows of tag views, each tagged with its Brand; the names come
		// back row by row, left to right.
		ViewGroup rows = (ViewGroup) floors.findViewById(R.id.llayout_brand_list);
		for (int r = 0; r < rows.getChildCount(); r++) {
			for (int i = 0; i < ((ViewGroup) rows.getChildAt(r)).getChildCount(); i++) {
				out.add(((Brand) ((ViewGroup) rows.getChildAt(r)).getChildAt(i).getTag()).name);
			}
		}
		return out;
	}

	/** Taps a brand of the chosen floor; returns its card. */
	private static View brandCard(Activity floors, String name) {
		// Scans the tags in the same order as brandTags and clicks the first name match;
		// AssertionError when no tag has that name.
		ViewGroup rows = (ViewGroup) floors.findViewById(R.id.llayout_brand_list);
		for (int r = 0; r < rows.getChildCount(); r++) {
			for (int i = 0; i < ((ViewGroup) rows.getChildAt(r)).getChildCount(); i++) {
				View tag = ((ViewGroup) rows.getChildAt(r)).getChildAt(i);
				if (name.equals(((Brand) tag.getTag()).name)) {
					tag.performClick();
					// The card is a DialogFragment tagged "dialog", and it is added only once the
					// main looper has run, so the test idles before looking it up.
					AppHost.idle();
					return ((DialogFragment) ((FragmentActivity) floors).getSupportFragmentManager().findFragmentByTag("dialog")).getView();
				}
			}
		}
		throw new AssertionError("no " + name);
	}
}
