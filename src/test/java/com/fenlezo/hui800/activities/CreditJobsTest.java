/*
 * Runs the credit-card offer screens end to end under Robolectric by tapping real views and
 * asserting on list rows, dialog texts and started intents. Each test reaches the screen through
 * the AccountJobsTest and SearchJobsTest helpers. It then relies on AppHost.waitFor and
 * AppHost.idle so that background loads finish before anything is read. The helpers pick, follow
 * and answer find a row or a dialog button by its visible text or id and click it, and throw
 * AssertionError when a name is missing. The dialog helpers always read
 * ShadowDialog.getLatestDialog(), so they must run after the tap that shows the dialog.
 * pickCategory and page are package-visible so that other job tests can share them.
 */
package com.fenlezo.hui800.activities;

import static com.fenlezo.hui800.activities.AccountJobsTest.home;
import static com.fenlezo.hui800.activities.AccountJobsTest.open;
import static com.fenlezo.hui800.activities.MarketJobsTest.assertRows;
import static com.fenlezo.hui800.activities.MarketJobsTest.row;
import static com.fenlezo.hui800.activities.StartJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenlezo.hui800.AppHost;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.SlideView;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.models.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Credit-card jobs: nearby card offers, only my cards, a shop's offers and their detail, following cards. */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest {

	@Before
	public void setUp() {
		// Runs before every test; the screens below assume the device set up here.
		AppHost.device();
	}

	@Test
	public void nearbyOffersNearestFirstByCategoryThenTheirDetail() {
		Activity credit = open(home(), R.id.tv_credit_entry);
		ListView list = (ListView) credit.findViewById(R.id.lv_credit);
		// This is the full list with no filter applied. The followed-cards filter in the next test
		// narrows this same ListView to two rows.
		assertRows(list, "老北京火锅(三里屯店)", "万汇广场(王府井店)", "咖啡时光(万汇广场店)", "星光影城(万汇广场店)", "老北京火锅(西单店)", "咖啡时光(五道口店)");
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("招商银行:招商银行信用卡老北京火锅9折", text(first, R.id.tv_credit_shop_deal_content));
		// Only checks that the bank badge got some background drawable, not which one.
		assertNotNull(first.findViewById(R.id.tv_bank_first).getBackground());

		// Picking a sub-category reloads the list and shows the sub-category's name in the title
		// bar.
		pickCategory(credit, "休闲娱乐", "咖啡厅");
		assertEquals("咖啡厅", text(credit, R.id.tv_name_bar));
		assertRows(list, "咖啡时光(万汇广场店)", "咖啡时光(五道口店)");

		// The detail swipes through the listed shops; a shop's other card offers unfold on a tap.
		Activity detail = row(credit, list, 0);
		// The detail screen takes its title from the shop that was tapped, here row 0 of the
		// filtered list.
		assertEquals("咖啡时光(万汇广场店)", text(detail, R.id.tv_name_bar));
		View page = page(detail, R.id.slidview_credit_group);
		assertEquals("工商银行:", text(page, R.id.tv_credit_first_deal_tag));
		assertEquals("电话:010-65280010", text(page, R.id.tv_credit_shop_tel_value));
		page.findViewById(R.id.rlayout_credit_other_bank).performClick();
		ViewGroup banks = (ViewGroup) page.findViewById(R.id.llv_credit_other_banks);
		// The other banks are filled in only after the tap, so the count is polled instead of read
		// at once.
		assertTrue(AppHost.waitFor(() -> banks.getChildCount() == 1));
		assertEquals("工商银行信用卡咖啡时光满50减10", text(banks.getChildAt(0), R.id.tv_credit_bank_name));
		page.findViewById(R.id.rlayout_credit_shop_tel).performClick();
		// The call intent's URI holds the number shown in the row without its label prefix.
		assertEquals("tel:010-65280010", shadowOf(detail).getNextStartedActivity().getData().toString());
		// After the swipe, the front child is a different page, so page() must be read again
		// instead of reusing the old page view.
		StartJobsTest.swipeLeft(detail.findViewById(R.id.slidview_credit_group));
		assertEquals("咖啡时光(五道口店)", text(detail, R.id.tv_name_bar));
		assertEquals("地址:海淀区成府路28号", text(page(detail, R.id.slidview_credit_group), R.id.tv_credit_shop_address_value));
		SlideView cards = (SlideView) detail.findViewById(R.id.slidview_credit_group);
		((Shop) cards.getAdapter().getItem(0)).bigImg = ""; // an offer without a picture
		// The adapter item is edited in place, so the next getView call renders an offer whose
		// picture URL is empty.
		CouponJobsTest.recycled(cards.getAdapter(), null, 1, 0, R.id.img_credit_first_deal_pic);

		// Without a background of its own, the pager still draws its page.
		cards.setBackground(null);
		// The width predicate keeps only bitmaps as wide as the pager, so any narrower images
		// drawn by the parent do not count.
		assertFalse(MarketJobsTest.drawn((View) cards.getParent(), bitmap -> bitmap.getWidth() == cards.getWidth()).isEmpty()); // not the arrows
	}

	@Test
	public void followCardsThenListOnlyOffersForMyCards() {
		Activity credit = open(home(), R.id.tv_credit_entry);
		ListView list = (ListView) credit.findViewById(R.id.lv_credit);
		assertRows(list, "老北京火锅(三里屯店)", "万汇广场(王府井店)", "咖啡时光(万汇广场店)", "星光影城(万汇广场店)", "老北京火锅(西单店)", "咖啡时光(五道口店)");
		// This view is an ImageView despite its id. The level of its drawable tracks the filter: 1
		// while only followed cards' offers show, and 0 for all offers.
		ImageView cards = (ImageView) credit.findViewById(R.id.tv_right_bar);
		cards.performClick();
		// With no followed card, the tap shows this dialog instead of filtering. Its right button
		// leads to the card-following screen.
		assertEquals("您还未关注任何信用卡，关注后可以过滤商户；关注不涉及您信用卡的任何个人信息，请放心使用。", dialogText(R.id.message));
		Activity link = answer(R.id.rightButton, credit);

		// Cards from assets/data/banks.txt; a followed card moves to the top, and can be unfollowed.
		ListView banks = (ListView) link.findViewById(R.id.lv_link_credit);
		// Unfollowed cards keep this order of their own.
		assertRows(banks, "工商银行", "招商银行", "中国银行", "建设银行", "交通银行");
		follow(banks, "中国银行");
		follow(banks, "招商银行");
		// The card followed last goes to the top. From the start order, following the third card
		// gives it first place, and following the second card then puts that one above it.
		assertRows(banks, "招商银行", "中国银行", "工商银行", "建设银行", "交通银行");
		assertEquals("已关注", text(banks.getAdapter().getView(0, null, banks), R.id.tv_bind_card));
		// Tapping a followed card again unfollows it. It drops back to its own place among the
		// unfollowed cards, not to the bottom.
		follow(banks, "中国银行");
		assertRows(banks, "招商银行", "工商银行", "中国银行", "建设银行", "交通银行");
		assertEquals("添加关注", text(banks.getAdapter().getView(2, null, banks), R.id.tv_bind_card));
		link.findViewById(R.id.tv_left_bar).performClick();
		AccountJobsTest.returnTo(credit, link);

		// Back on the list, the filter applies at once: only shops with an offer from the one
		// followed card remain.
		assertRows(list, "老北京火锅(三里屯店)", "老北京火锅(西单店)");
		assertEquals(1, cards.getDrawable().getLevel());
		// Once a card is followed, the icon toggles the filter directly and no dialog is shown.
		cards.performClick();
		assertEquals(0, cards.getDrawable().getLevel());
		assertRows(list, "老北京火锅(三里屯店)", "万汇广场(王府井店)", "咖啡时光(万汇广场店)", "星光影城(万汇广场店)", "老北京火锅(西单店)", "咖啡时光(五道口店)");
	}

	@Test
	public void myCardsWithoutOffersOfferAllOffersAndTheHelpShowsOnlyOnTheFirstVisit() {
		Activity home = home();
		Activity credit = open(home, R.id.tv_credit_entry);
		View help = credit.findViewById(R.id.img_assist_creadit);
		// The help overlay covers the screen on the first visit and goes away on a tap.
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());
		ListView list = (ListView) credit.findViewById(R.id.lv_credit);
		assertTrue(AppHost.waitFor(() -> list.getCount() == 6)); // the first list, before the cards filter reloads it
		credit.findViewById(R.id.tv_right_bar).performClick();
		Activity link = answer(R.id.rightButton, credit);
		follow((ListView) link.findViewById(R.id.lv_link_credit), "招商银行");
		// Leaving with finish() instead of the title's back button returns to the list just the
		// same.
		link.finish();
		AccountJobsTest.returnTo(credit, link);
		assertRows(list, "老北京火锅(三里屯店)", "老北京火锅(西单店)");

		// No offer of a followed card in this category: the screen offers every card's offers.
		pickCategory(credit, "休闲娱乐", "咖啡厅");
		// The dialog appears only after the category reload finds nothing for the followed card,
		// hence the wait.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("您关注的信用卡暂时没有优惠信息，可以关注其他信用卡或查看所有信用卡优惠", dialogText(R.id.message));
		// The left button stays on this screen, shows every card's offers and turns the filter
		// icon back to level 0.
		answer(R.id.leftButton, credit);
		assertRows(list, "咖啡时光(万汇广场店)", "咖啡时光(五道口店)");
		assertEquals(0, ((ImageView) credit.findViewById(R.id.tv_right_bar)).getDrawable().getLevel());

		credit.finish();
		// A new visit opened from the same home screen keeps the help hidden, so the first-visit
		// mark outlives the finished screen.
		assertEquals(View.GONE, open(home, R.id.tv_credit_entry).findViewById(R.id.img_assist_creadit).getVisibility());
	}

	@Test
	public void aShopsAndAMallsCardOffersFromTheirPages() {
		Activity home = home();
		// The credit entry on a shop's own page lists only that shop's offers.
		Activity offers = open(SearchJobsTest.openShop(home, "老北京", "老北京火锅(三里屯店)"), R.id.tv_shop_detail_credit);
		ListView list = (ListView) offers.findViewById(R.id.lv_credit_page);
		assertRows(list, "招商银行信用卡老北京火锅9折");
		View bank = list.getAdapter().getView(0, null, list);
		assertEquals("招商银行", text(bank, R.id.tv_bank_linked));
		assertEquals("有效期:2030-12-31", text(bank, R.id.tv_bank_endTime));
		assertNotNull(bank.findViewById(R.id.img_bank_icon).getBackground());

		// A mall's page has the same kind of offer list under the same list id.
		ListView mall = (ListView) open(MarketJobsTest.openMall(home), R.id.tv_market_detail_credit).findViewById(R.id.lv_credit_page);
		assertRows(mall, "中国银行信用卡万汇广场刷卡送礼");
		assertEquals("中国银行", text(mall.getAdapter().getView(0, null, mall), R.id.tv_bank_linked));
	}

	/** Opens the category filter from the title and picks a category under a top category. */
	static void pickCategory(Activity screen, String top, String sub) {
		// Tapping the title opens the two-column category filter. The left column fills
		// asynchronously, which is why the wait comes before any pick.
		screen.findViewById(R.id.tv_name_bar).performClick();
		ListView left = (ListView) screen.findViewById(R.id.lv_left_list_view);
		ListView right = (ListView) screen.findViewById(R.id.lv_right_list_view);
		assertTrue(AppHost.waitFor(() -> left.getAdapter() != null && left.getCount() > 0));
		pick(left, top);
		pick(right, sub);
		// Lets the reload started by the pick finish before callers read the list.
		AppHost.idle();
	}

	/**
	 * Matches on the Category model's name, not on the rendered text. It passes a freshly built
	 * row view, and the position doubles as the id.
	 */
	private static void pick(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((Category) list.getItemAtPosition(i)).name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	/**
	 * Matches on the rendered name and clicks the row's follow button, not the row itself, because
	 * the button is what toggles following.
	 */
	private static void follow(ListView banks, String name) {
		for (int i = 0; i < banks.getCount(); i++) {
			View row = banks.getAdapter().getView(i, null, banks);
			if (name.equals(text(row, R.id.tv_link_credit_name))) {
				row.findViewById(R.id.tv_bind_card).performClick();
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	private static String dialogText(int id) {
		// Finds the view in the latest dialog and then reads the text of the same id through
		// StartJobsTest.text.
		return text(ShadowDialog.getLatestDialog().findViewById(id), id);
	}

	/** Taps a button of the dialog on top; returns the screen it opened, if any. */
	private static Activity answer(int button, Activity screen) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Returns whatever AppHost.next reports as started from the screen. After a button that
		// only closes the dialog, no new screen is expected.
		return AppHost.next(screen);
	}

	/** The page on show in a SlideView (it brings that page to the front of its children). */
	static View page(Activity screen, int id) {
		SlideView slides = (SlideView) screen.findViewById(id);
		return slides.getChildAt(slides.getChildCount() - 1);
	}
}
