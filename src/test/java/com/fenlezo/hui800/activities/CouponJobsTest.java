/*
 * Robolectric tests that drive the coupon, brand, favourite, sharing and group-deal screens by
 * clicking their views against the stub server. Each test starts from home(), opens screens by
 * clicking, and picks up each started activity with AppHost.next. Loads are asynchronous, so every
 * expected count or text is polled with AppHost.waitFor and its result is asserted; a load that
 * never arrives fails at that line. The static helpers below locate brand grids, front cards, list
 * rows and share-dialog rows, and several of them are reused by other test classes. Counts and
 * names come from the stub data, such as 18 brands on a first page and 10 deals on a first deal
 * page.
 */
package com.fenlezo.hui800.activities;

import static com.fenlezo.hui800.activities.AccountJobsTest.home;
import static com.fenlezo.hui800.activities.AccountJobsTest.open;
import static com.fenlezo.hui800.activities.StartJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.hui800.AppHost;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.beans.DealUsedTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.PullGridView;
import com.fenlezo.hui800.components.SlideView;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.models.Group;
import com.fenlezo.hui800.models.Ticket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs: chain-brand coupons, a coupon's detail, favourite coupons, sharing, group deals. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

	@Before
	public void setUp() {
		AppHost.device();
	}

	@Test
	public void brandCouponsShownOrPrintedComePageByPageAndOpenTheBrandsCoupons() {
		// Both coupon pages live in one activity; brands() then picks each grid by its note text
		// rather than by its position in the pager.
		Activity coupons = open(home(), R.id.tv_coupon_entry);
		PullGridView shown = brands(coupons, R.string.e_show_note);
		// The first page of the show-coupon grid holds 18 brands in the stub data.
		assertTrue(AppHost.waitFor(() -> names(shown).size() == 18));
		// A false argument is a pull at the bottom, which asks for the next page.
		pull(shown, false);
		assertEquals(-shown.getPaddingBottom(), shown.getScrollY()); // scrolled by the footer's height while loading
		assertTrue(AppHost.waitFor(() -> names(shown).size() == 19));
		// The one brand on the second page is appended after the first 18, at index 18.
		assertEquals("静心SPA", names(shown).get(18));

		PullGridView printed = brands(coupons, R.string.print_show_note);
		assertTrue(AppHost.waitFor(() -> !names(printed).isEmpty()));
		// The print page has exactly these five brands, in this order.
		assertEquals(Arrays.asList("咖啡时光", "欢唱KTV", "丽人坊", "好运超市", "麦香烘焙"), names(printed));
		((Brand) printed.getRefreshableView().getItemAtPosition(1)).logo = ""; // a brand without a logo
		// The brand is changed in place, so the adapter sees the empty logo when it rebinds row
		// 0's view to item 1.
		recycled(printed.getRefreshableView().getAdapter(), printed.getRefreshableView(), 0, 1, R.id.brand_logo);
		// Position 2 is 丽人坊 in the list asserted above, which is why the title below shows that
		// name.
		Activity tickets = tap(printed.getRefreshableView(), 2, coupons);
		assertTrue(AppHost.waitFor(() -> shows(tickets, "丽人坊面部护理8折")));
		assertEquals("丽人坊", ((BaseTitleBar) tickets.findViewById(R.id.layer_ticketpage_title_bar)).getTitleNameIv().getText());
		assertTrue(shows(tickets, "打印券"));
		// The list opened from the print page is asserted to lack this coupon.
		assertFalse(shows(tickets, "丽人坊手部护理体验价"));
	}

	@Test
	public void brandPagesEndWithNoMoreDataATopPullStartsAgainAndACityWithoutCouponsHasNone() {
		Activity home = home();
		PullGridView shown = brands(open(home, R.id.tv_coupon_entry), R.string.e_show_note);
		assertTrue(AppHost.waitFor(() -> names(shown).size() == 18));
		// Port 1 on loopback refuses connections, so the next page request fails.
		System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:1"); // nothing answers: the next page fails
		pull(shown, false);
		// A failed load ends the refresh, and the grid springs back to scroll 0.
		assertTrue(AppHost.waitFor(() -> shown.getScrollY() == 0));
		// With the stub server started again, the retry loads the same page that failed, not a
		// later one.
		StubServer.start();
		pull(shown, false); // asks for the failed page again
		assertTrue(AppHost.waitFor(() -> names(shown).size() == 19));
		pull(shown, false);
		// Past the 19th brand there is no further page, so the third pull only shows this toast
		// and leaves the count at 19.
		assertTrue(AppHost.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(19, names(shown).size());
		// A top pull reloads from the first page and replaces the list, so the count drops from 19
		// to 18.
		pull(shown, true);
		assertTrue(AppHost.waitFor(() -> names(shown).size() == 18));

		// Switching to 杭州 leaves a city for which the stub returns no brands.
		Activity cities = StartJobsTest.openCityChoice(home);
		StartJobsTest.pickRow(cities, "全部城市");
		StartJobsTest.pickRow(cities, "杭州");
		AppHost.back(home);
		// Clearing the toasts keeps the earlier "没有更多数据了" toast from being read as this page's
		// result.
		ShadowToast.reset();
		PullGridView none = brands(open(home, R.id.tv_coupon_entry), R.string.e_show_note);
		assertTrue(AppHost.waitFor(() -> "没有相关数据".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, none.getRefreshableView().getCount());
	}

	@Test
	public void aShopsCouponIsMarkedUsedOnceAndFavourited() {
		Activity shop = SearchJobsTest.openShop(home(), "国贸", "味多多快餐(国贸店)");
		Activity tickets = open(shop, R.id.tv_shop_detail_ticket);
		assertEquals("优惠券信息", ((BaseTitleBar) tickets.findViewById(R.id.layer_ticketpage_title_bar)).getTitleNameIv().getText());
		ListView list = (ListView) tickets.findViewById(R.id.lv_ticketlist);
		// A footer count of 0 marks that loading has finished, so both ticket rows are final
		// before any row is tapped.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2 && list.getFooterViewsCount() == 0));
		assertTrue(shows(tickets, "味多多快餐早餐买一送一"));
		// Tapping row 0 opens the detail; card() takes the front card of its slide view.
		View card = card(tap(list, 0, tickets), R.id.slidview_quan);
		TextView used = (TextView) card.findViewById(R.id.tv_ticket_used);
		assertEquals("味多多快餐套餐立减5元", text(card, R.id.tv_item_quan_name));
		// Only the digits are kept: "  用过：12人" gives 12.
		int before = Integer.parseInt(used.getText().toString().replaceAll("\\D", ""));
		used.performClick();
		// The count rises on the screen at once, ahead of the asynchronous record checked next.
		assertEquals("  用过：" + (before + 1) + "人", used.getText().toString());
		// Deal "2001" is this coupon's id in DealUsedTable; the click records it asynchronously.
		assertTrue(AppHost.waitFor(() -> DealUsedTable.getInstance().checkDealUsed("2001")));
		// A second click on a coupon already marked is refused with a toast, and the count stays
		// at before + 1.
		used.performClick();
		assertEquals("已经用过", ShadowToast.getTextOfLatestToast());
		assertEquals("  用过：" + (before + 1) + "人", used.getText().toString());

		// The favourite button toggles: the first click adds the coupon and the second removes it
		// again.
		card.findViewById(R.id.tv_favor).performClick();
		assertEquals("收藏优惠券成功！", ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.tv_favor).performClick();
		assertEquals("已取消该收藏！", ShadowToast.getTextOfLatestToast());

		plainTicketRecycled(list);
	}

	@Test
	public void favouriteCouponsAreListedOpenedAndRemoved() {
		Activity home = home();
		home.findViewById(R.id.image_card_settings).performClick();
		Activity user = AppHost.next(home);
		user.findViewById(R.id.rlayout_user_favor_discount).performClick();
		// With no favourites yet, the entry only shows a toast and starts no activity.
		assertEquals("您尚未收藏优惠券!", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.next(user));

		// Rows 0 and 1 of the first show-page brand are favourited; coupon() opens a new detail
		// activity for each row.
		for (int row = 0; row < 2; row++) {
			card(coupon(home, R.string.e_show_note, 0, row), R.id.slidview_quan).findViewById(R.id.tv_favor).performClick();
		}
		Activity favourites = open(user, R.id.rlayout_user_favor_discount);
		ListView list = (ListView) favourites.findViewById(R.id.lv_ticketlist);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 of the favourites is the breakfast coupon, so the favourites list keeps a set
		// order.
		Activity detail = tap(list, 1, favourites);
		assertEquals("味多多快餐早餐买一送一", text(card(detail, R.id.slidview_quan), R.id.tv_item_quan_name));
		plainTicketRecycled(list);

		BaseTitleBar bar = (BaseTitleBar) favourites.findViewById(R.id.layer_ticketpage_title_bar);
		// The title's right text switches the list into edit mode and is relabelled 完成.
		bar.getTitleRightText().performClick();
		assertEquals("完成", bar.getTitleRightText().getText());
		// A fresh row view for position 0 gives access to its cancel button; after the first
		// removal the remaining coupon moves to row 0.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_cancel_collect).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(shows(favourites, "味多多快餐早餐买一送一"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_cancel_collect).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("您未收藏优惠券!", ShadowToast.getTextOfLatestToast());
		// Once the list is empty, the edit button is hidden.
		assertEquals(View.GONE, bar.getTitleRightText().getVisibility());
	}

	@Test
	public void aCouponIsSharedBySmsOrMailedAndAPrintCouponIsSentToPrint() {
		// Two SMS apps are registered, so the share dialog lists mail first and then both apps in
		// registration order.
		smsApp("com.android.mms", "信息");
		smsApp("com.example.mms", "短信");
		Activity home = home();
		Activity detail = coupon(home, R.string.print_show_note, 0, 0);
		View card = card(detail, R.id.slidview_quan);
		card.findViewById(R.id.tv_shop_shares).performClick();
		ListView ways = dialogList();
		assertEquals(Arrays.asList("邮件", "信息", "短信"), Arrays.asList(row(ways, 0), row(ways, 1), row(ways, 2)));
		// Position 2 is the second SMS app; either one is sent as an ACTION_SENDTO intent to
		// "smsto:" with the text in "sms_body".
		ways.performItemClick(null, 2, 2);
		Intent composer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, composer.getAction());
		assertEquals("smsto:", composer.getDataString());
		assertTrue(composer.getStringExtra("sms_body").startsWith("【咖啡时光】提供优惠券:【咖啡时光第二杯半价】"));

		card.findViewById(R.id.tv_shop_shares).performClick();
		dialogList().performItemClick(null, 0, 0);
		Dialog mail = ShadowDialog.getLatestDialog();
		// The address is checked in order: empty, then malformed ("me@example" has no dot after
		// @), then accepted.
		mail.findViewById(R.id.rightButton).performClick();
		assertEquals("邮箱地址不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) mail.findViewById(R.id.mail_edit)).setText("me@example");
		mail.findViewById(R.id.rightButton).performClick();
		assertEquals("邮箱地址格式有误", ShadowToast.getTextOfLatestToast());
		((EditText) mail.findViewById(R.id.mail_edit)).setText("me@example.com");
		mail.findViewById(R.id.rightButton).performClick();
		assertTrue(AppHost.waitFor(() -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast())));
		// A successful send dismisses the mail dialog.
		assertFalse(mail.isShowing());

		assertEquals("发送到邮箱打印", text(card, R.id.tv_item_quan_type));
		card.findViewById(R.id.tv_item_quan_type).performClick();
		Dialog print = ShadowDialog.getLatestDialog();
		// The print dialog is prefilled with the address last used for sharing.
		assertEquals("me@example.com", ((EditText) print.findViewById(R.id.mail_edit)).getText().toString());
		// Without this reset, the earlier "邮件发送成功" toast would satisfy the wait at once.
		ShadowToast.reset();
		print.findViewById(R.id.rightButton).performClick();
		assertTrue(AppHost.waitFor(() -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast())));
		// No user is logged in, so sharing earns no point toast.
		assertFalse(ShadowToast.showedToast("分享成功，个人积分 +1"));

		// A shop's show coupon on a card recycled from its print coupon is not sent to print.
		Activity tickets = open(SearchJobsTest.openShop(home, "丽人坊", "丽人坊(万汇广场店)"), R.id.tv_shop_detail_ticket);
		ListView list = (ListView) tickets.findViewById(R.id.lv_ticketlist);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2 && list.getFooterViewsCount() == 0));
		SlideView cards = (SlideView) tap(list, 0, tickets).findViewById(R.id.slidview_quan);
		// Item 0 is the print coupon; item 1, the show coupon, is given an empty picture next.
		assertEquals("丽人坊面部护理8折", ((Ticket) cards.getAdapter().getItem(0)).name);
		((Ticket) cards.getAdapter().getItem(1)).bigImg = ""; // and has no picture
		// Cards are bound with no parent, as SlideView's adapter is used here outside a list.
		View show = recycled(cards.getAdapter(), null, 0, 1, R.id.img_item_quan_pic);
		assertEquals("出示手机券", text(show, R.id.tv_item_quan_type));
		// The latest dialog is captured before the click, so assertSame shows that tapping a show
		// coupon's type opens no new dialog.
		Dialog latest = ShadowDialog.getLatestDialog();
		show.findViewById(R.id.tv_item_quan_type).performClick();
		assertSame(latest, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aBrandCouponsErrorReportIsTakenUnderItsBrand() {
		Activity detail = coupon(home(), R.string.print_show_note, 0, 0);
		// The error report opens as a new activity started from the detail.
		card(detail, R.id.slidview_quan).findViewById(R.id.tv_correct_error).performClick();
		Activity report = AppHost.next(detail);
		AccountJobsTest.type(report, R.id.et_correction_commont, "这张券已经不能用了");
		((BaseTitleBar) report.findViewById(R.id.layer_correction_title)).getTitleRightImg().performClick();
		assertTrue(AccountJobsTest.toast("提交成功，感谢您的反馈！"));
	}

	@Test
	public void loggedInASharedCouponEarnsAPointAndItsUsedMarkIsTheUsers() {
		smsApp("com.android.mms", "信息");
		Activity home = home();
		// Logs in with the stub account so that sharing and marking as used are credited to that
		// user.
		AccountJobsTest.logIn(AccountJobsTest.open(AccountJobsTest.myAccount(home), R.id.tv_user_logout), "13800000001", "hui800pass");
		// Brand 2 on the show page, row 0, is the coffee coupon asserted next.
		View card = card(coupon(home, R.string.e_show_note, 2, 0), R.id.slidview_quan);
		assertEquals("咖啡时光第二杯半价", text(card, R.id.tv_item_quan_name));
		card.findViewById(R.id.tv_shop_shares).performClick();
		// Only one SMS app is registered in this test, so position 1 is 信息.
		dialogList().performItemClick(null, 1, 1);
		assertTrue(AppHost.waitFor(() -> "分享成功，个人积分 +1".equals(ShadowToast.getTextOfLatestToast())));
		card.findViewById(R.id.tv_ticket_used).performClick();
		// Deal "2002" is this coupon's id; being logged in, the mark is recorded for this user.
		assertTrue(AppHost.waitFor(() -> DealUsedTable.getInstance().checkDealUsed("2002")));
	}

	@Test
	public void aShopsGroupDealsOpenWithTheShopsWhereTheyApplyAndAreShared() {
		Activity shop = SearchJobsTest.openShop(home(), "鲜果茶饮", "鲜果茶饮(中关村店)");
		Activity groups = open(shop, R.id.tv_shop_detail_tuan);
		ListView list = (ListView) groups.findViewById(R.id.lv_tuanlist);
		// As with tickets, a zero footer count means that both group deals have loaded.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2 && list.getFooterViewsCount() == 0));
		Activity group = tap(list, 0, groups);
		View card = card(group, R.id.slidview_group);
		assertEquals("鲜果茶饮双人饮品套餐", text(card, R.id.tv_item_group_detail_name));
		// The site tip loads the shops where the deal applies; "暂无" is also asserted on the screen
		// with them.
		card.findViewById(R.id.coupon_siteinfo_tip).performClick();
		assertTrue(AppHost.waitFor(() -> shows(group, "鲜果茶饮(西单店)")));
		assertTrue(shows(group, "鲜果茶饮(中关村店)"));
		assertTrue(shows(group, "暂无"));
		card.findViewById(R.id.tv_item_group_detail_web).performClick();
		// The web button passes the deal's link in the "webview_url" extra of the started
		// activity.
		assertEquals("http://m.goodgroup.example/deal/2207", shadowOf(group).getNextStartedActivity().getStringExtra("webview_url"));

		((BaseTitleBar) group.findViewById(R.id.layer_category_title_bar)).getTitleRightImg().performClick();
		// Position 0 of the share dialog is mail.
		dialogList().performItemClick(null, 0, 0);
		Dialog mail = ShadowDialog.getLatestDialog();
		((EditText) mail.findViewById(R.id.mail_edit)).setText("friend@example.com");
		mail.findViewById(R.id.rightButton).performClick();
		assertTrue(AppHost.waitFor(() -> "邮件发送成功".equals(ShadowToast.getTextOfLatestToast())));

		// A deal without a picture keeps the placeholder on a row or card recycled from another.
		((Group) list.getItemAtPosition(1)).smallImg = "";
		// The list row is rebound from deal 0 to deal 1, whose small image was just cleared.
		recycled(list.getAdapter(), list, 0, 1, R.id.img_item_group);
		SlideView cards = (SlideView) group.findViewById(R.id.slidview_group);
		((Group) cards.getAdapter().getItem(1)).bigImg = "";
		// Then the same check for the detail card: deal 1's big image is cleared, and the card is
		// rebound with no parent.
		recycled(cards.getAdapter(), null, 0, 1, R.id.img_item_group_detail_pic);
	}

	@Test
	public void nearbyGroupDealsAreFilteredByCategoryAndAreaPagedAndOpened() {
		Activity deals = open(home(), R.id.tv_tuan_entry);
		ListView list = (ListView) deals.findViewById(R.id.lv_deals);
		// The first page of nearby deals holds 10 rows; count() leaves out the footer.
		assertTrue(AppHost.waitFor(() -> count(deals) == 10));
		assertEquals("康乐足疗(国贸店)", shop(list, 0));
		// Row 10 is the footer, and clicking it loads the next page, which brings the total to 13.
		list.getAdapter().getView(10, null, list).performClick();
		assertTrue(AppHost.waitFor(() -> count(deals) == 13));
		// After the last page, the footer at position 13 reads "没有更多数据了".
		assertEquals("没有更多数据了", text(list.getAdapter().getView(13, null, list), R.id.tv_list_footer));
		// In touch mode, setSelection(13) would be taken without a check; from the keys, the
		// footer cannot be selected and the selection stays at 0.
		list.requestFocusFromTouch(); // with the keys, the footer row is no deal to open
		list.setSelection(13);
		assertEquals(0, list.getSelectedItemPosition());

		BaseTitleBar bar = (BaseTitleBar) deals.findViewById(R.id.layer_deal_list_title_bar);
		bar.getTitleNameIv().performClick();
		View categories = deals.findViewById(R.id.layer_near_category_filter);
		ListView right = (ListView) categories.findViewById(R.id.lv_right_list_view);
		assertTrue(AppHost.waitFor(() -> right.getAdapter() != null && right.getAdapter().getCount() > 0));
		// Category row 3 is 西餐 in the stub data; choosing it renames the title and reloads the
		// list to 2 deals.
		right.performItemClick(null, 3, 3);
		assertEquals("西餐", bar.getTitleNameIv().getText());
		assertTrue(AppHost.waitFor(() -> count(deals) == 2));
		assertEquals(Arrays.asList("牛排西餐厅(西单店)", "意式披萨(金融街店)"), Arrays.asList(shop(list, 0), shop(list, 1)));

		bar.getTitleRightText().performClick();
		View areas = deals.findViewById(R.id.layer_near_shops_filter);
		ListView bizones = (ListView) areas.findViewById(R.id.lv_right_list_view);
		assertTrue(AppHost.waitFor(() -> bizones.getAdapter() != null));
		((ListView) areas.findViewById(R.id.lv_left_list_view)).performItemClick(null, 1, 1);
		// Area 1 on the left, then business zone 1 on the right, narrows the 西餐 deals to the one
		// at 金融街.
		bizones.performItemClick(null, 1, 1);
		assertTrue(AppHost.waitFor(() -> count(deals) == 1));
		assertEquals("意式披萨(金融街店)", shop(list, 0));

		Activity deal = tap(list, 0, deals);
		assertTrue(shows(deal, "￥79"));
		assertTrue(shows(deal, "6.2折"));
		assertTrue(shows(deal, "已经有512人购买"));
		deal.findViewById(R.id.tv_item_deal_detail_web).performClick();
		assertEquals("http://m.lepin.example/deal/2202", shadowOf(deal).getNextStartedActivity().getStringExtra("webview_url"));
		// The shop tip loads the shop address asynchronously, hence the wait.
		deal.findViewById(R.id.ralyout_deal_detail_shop_detail_tip).performClick();
		assertTrue(AppHost.waitFor(() -> shows(deal, "西城区金融大街7号")));
		// The notice stays hidden until its row is clicked.
		assertFalse(shows(deal, "堂食外带均可。"));
		deal.findViewById(R.id.rlayout_deal_detail_notice).performClick();
		assertTrue(shows(deal, "堂食外带均可。"));
		// Other deals of the same shop open in their own activity and load asynchronously.
		Activity others = open(deal, R.id.ralyout_deal_detail_other_deal_tip);
		assertTrue(AppHost.waitFor(() -> shows(others, "意式披萨9寸披萨套餐")));
	}

	@Test
	public void aDealWithoutWapLinkOrNoticeBuysOnTheWebAndSaysNoInformation() {
		Activity deals = open(home(), R.id.tv_tuan_entry);
		assertTrue(AppHost.waitFor(() -> count(deals) == 10));
		ListView list = (ListView) deals.findViewById(R.id.lv_deals);
		list.getAdapter().getView(10, null, list).performClick();
		assertTrue(AppHost.waitFor(() -> count(deals) == 13));
		// The row is found by shop name, so the test does not depend on where that deal lands in
		// the 13 rows.
		Activity deal = tap(list, row(deals, "美发工坊(中关村店)"), deals);
		deal.findViewById(R.id.rlayout_deal_detail_notice).performClick();
		// A deal without a notice shows "暂无信息".
		assertTrue(shows(deal, "暂无信息"));
		deal.findViewById(R.id.tv_item_deal_detail_web).performClick();
		// With no wap link, the web button opens the deal's www link.
		assertEquals("http://www.lepin.example/deal/2210", shadowOf(deal).getNextStartedActivity().getStringExtra("webview_url"));
	}

	/** An SMS app that takes shared text, as a phone has. */
	static void smsApp(String packageName, String label) {
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = packageName;
		sms.activityInfo.name = packageName + ".ComposeMessageActivity";
		sms.activityInfo.applicationInfo = new ApplicationInfo();
		sms.nonLocalizedLabel = label;
		// Only an ACTION_SEND intent with the default category and type text/plain resolves to the
		// added app.
		Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, sms);
	}

	/**
	 * Binds a new row to item a, then rebinds it to item b, which has no picture, as a list recycles
	 * a row before a's picture comes. Checks that the row keeps what b's binding showed once a's
	 * picture has had time to come, and returns the row.
	 */
	static View recycled(Adapter adapter, ViewGroup parent, int a, int b, int pictureId) {
		// Row a's view is passed as convertView for item b, the way a list reuses views; any
		// picture load begun for a is still pending.
		View row = adapter.getView(b, adapter.getView(a, null, parent), parent);
		ImageView picture = (ImageView) row.findViewById(pictureId);
		Drawable image = picture.getDrawable(), background = picture.getBackground();
		// AppHost.settle(500) gives a's picture load time to finish; the same drawable and
		// background afterwards mean that the late load did not overwrite b's binding.
		AppHost.settle(500);
		assertSame(image, picture.getDrawable());
		assertSame(background, picture.getBackground());
		return row;
	}

	/** A coupon with neither picture nor price shows neither on a row recycled from the first. */
	static void plainTicketRecycled(ListView list) {
		// Row 1 is cleared of picture, cash price and discount; recycled() then checks its
		// picture, and its price text must be empty, not a leftover from row 0.
		Ticket plain = (Ticket) list.getItemAtPosition(1);
		plain.smallImg = "";
		plain.cashPrice = plain.discount = 0;
		assertEquals("", text(recycled(list.getAdapter(), list, 0, 1, R.id.img_item_ticket), R.id.tv_item_ticket_price));
	}

	static Activity tap(AdapterView<?> list, int position, Activity from) {
		// The click goes through the list's item listener; the position doubles as the row id.
		list.performItemClick(null, position, position);
		return AppHost.next(from);
	}

	/** From the home: the coupons, a brand of the page with that note, a coupon of it: its detail. */
	static Activity coupon(Activity home, int note, int brand, int row) {
		Activity coupons = open(home, R.id.tv_coupon_entry);
		PullGridView shown = brands(coupons, note);
		// Waits for at least one brand before tapping one.
		assertTrue(AppHost.waitFor(() -> shown.getRefreshableView().getCount() > 0));
		Activity tickets = tap(shown.getRefreshableView(), brand, coupons);
		ListView list = (ListView) tickets.findViewById(R.id.lv_ticketlist);
		// The ticket count leaves out the footer, so the wait ends only once row is a real ticket.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() > row));
		return tap(list, row, tickets);
	}

	/** The brand grid of the coupon page whose note is that text. */
	static PullGridView brands(Activity coupons, int note) {
		ViewGroup pager = (ViewGroup) coupons.findViewById(R.id.viewpager_coupon_main);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The note title is compared with the string resource's text; when no page matches,
			// the loop falls through to the AssertionError.
			if (coupons.getString(note).equals(text(pager.getChildAt(i), R.id.tv_coupon_main_note_tittle))) {
				return (PullGridView) pager.getChildAt(i).findViewById(R.id.brand_grid);
			}
		}
		throw new AssertionError("no page " + coupons.getString(note));
	}

	static List<String> names(PullGridView grid) {
		List<String> names = new ArrayList<String>();
		// Casting each item to Brand assumes that the grid holds brands only, with no header or
		// footer items.
		for (int i = 0; i < grid.getRefreshableView().getCount(); i++) {
			names.add(((Brand) grid.getRefreshableView().getItemAtPosition(i)).name);
		}
		return names;
	}

	/** A pull at the grid's bottom (or top) past the footer's (or header's) height. */
	static void pull(PullGridView grid, boolean down) {
		// The grid is moved to its first or last item first, because only a pull at that edge
		// starts a refresh.
		grid.getRefreshableView().setSelection(down ? 0 : grid.getRefreshableView().getCount() - 1);
		// AppHost.idle() runs pending work, presumably so the new selection is laid out before the
		// gesture.
		AppHost.idle();
		long t = SystemClock.uptimeMillis();
		// Coordinates are in pixels; a bottom pull goes from 250 up to 20, and a top pull from 20
		// down to 250.
		float from = down ? 20 : 250, to = down ? 250 : 20;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Ten moves of 23 pixels each at 10 ms steps: for a bottom pull, k = 1 gives 227 and k =
		// 10 gives 20.
		for (int k = 1; k <= 10; k++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * k / 10, 0));
		}
		// The gesture ends 120 ms after the down, 20 ms after the last move; all events share t as
		// their down time.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** The detail card in front (SlideView brings the current one to the front). */
	static View card(Activity detail, int slide) {
		ViewGroup cards = (ViewGroup) detail.findViewById(slide);
		// The last child is drawn on top, which is where SlideView puts the current card.
		return cards.getChildAt(cards.getChildCount() - 1);
	}

	/** The rows of the group-deal list, without its footer. */
	static int count(Activity deals) {
		ListView list = (ListView) deals.findViewById(R.id.lv_deals);
		// A list without an adapter yet counts as 0 rows, so waits can poll it before the first
		// load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static int row(Activity deals, String shop) {
		ListView list = (ListView) deals.findViewById(R.id.lv_deals);
		// Only the counted rows are searched, so the footer is never taken for a deal.
		for (int row = 0; row < count(deals); row++) {
			if (shop.equals(shop(list, row))) {
				return row;
			}
		}
		throw new AssertionError("no row " + shop);
	}

	static String shop(ListView list, int row) {
		// A new row view built for the position gives its shop name.
		return text(list.getAdapter().getView(row, null, list), R.id.tv_item_deal_shop_name);
	}

	static ListView dialogList() {
		// The latest dialog's content view holds the list of share ways as its first child.
		View content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
		return (ListView) ((ViewGroup) content).getChildAt(0);
	}

	static String row(ListView ways, int i) {
		// Each share way's label is read from a freshly built row.
		return text(ways.getAdapter().getView(i, null, ways), R.id.txt_share);
	}

	static boolean shows(Activity screen, String text) {
		// AppHost.texts(screen) gives the texts shown on the screen; the match is exact, not a
		// substring.
		return AppHost.texts(screen).contains(text);
	}
}
