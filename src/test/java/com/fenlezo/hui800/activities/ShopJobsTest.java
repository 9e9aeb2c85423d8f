/*
 * Exercises a shop's detail screen and the screens it opens. Shops are reached mostly through
 * SearchJobsTest.openShop from the home given by AccountJobsTest.home. Tests tap views and read
 * their texts, and they use Robolectric shadows to catch started activities, feed back camera,
 * gallery and crop results, and read toasts, dialogs and notifications. The upload helpers form
 * one flow: choose picks a row of the latest picture dialog; takeAndCrop writes a generated JPEG
 * to the camera's output file; crop saves the crop screen and hands its bitmap back; send or sent
 * press the preview's title button. setUp mounts external storage before each test, which the
 * camera path needs.
 */
package com.fenlezo.hui800.activities;

import static com.fenlezo.hui800.activities.AccountJobsTest.open;
import static com.fenlezo.hui800.activities.StartJobsTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.hui800.AppHost;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseBottomTitleBar;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.PullGridView;
import com.fenlezo.hui800.components.SlideView;
import com.fenlezo.hui800.models.FindDiscount;
import com.fenlezo.hui800.models.RecomDishes;
import com.fenlezo.hui800.models.ShopImages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs: a shop's page reached from a search result (details, its deals, calling it, how
 * to get there), favourites, comments, error reports, photos by tag, recommended dishes, uploads
 * (camera or gallery, crop, describe, send), discount finds and my uploaded photos.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	@Before
	public void setUp() {
		AppHost.device();
		// The device has a memory card with room on it, where taken pictures go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
	}

	@Test
	public void shopPageFromASearchResultShowsDetailsDealsCallAndRoute() {
		// The shop must be among the first page of results for 味多多.
		Activity shop = SearchJobsTest.openShop(AccountJobsTest.home(), "味多多", "味多多快餐(王府井店)");
		assertEquals("味多多快餐(王府井店)", text(shop, R.id.tv_shop_detail_name));
		assertEquals("地址: 东城区王府井大街88号", text(shop, R.id.tv_shop_detail_address_value));
		assertEquals("东城区快餐小吃类排名第1", text(shop, R.id.tv_shop_detail_rank));
		assertEquals("持平", text(shop, R.id.tv_shop_detail_higher_value)); // the only one of its kind in its district
		assertEquals("2%", text(shop, R.id.tv_shop_detail_lower_value)); // above Beijing's fast food
		assertEquals("(共12条评价)", text(shop, R.id.tv_shop_detail_comment_count));
		assertEquals("下次还会再来。", text(shop, R.id.tv_shop_detail_comment_content));
		assertEquals("支持2张优惠券使用", text(shop, R.id.tv_shop_detail_ticket));
		assertEquals(View.GONE, shop.findViewById(R.id.tv_shop_detail_tuan).getVisibility());

		// The coupons screen loads its list in the background, so the deal's title is waited for
		// among its texts.
		Activity coupons = open(shop, R.id.tv_shop_detail_ticket);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(coupons).contains("味多多快餐套餐立减5元")));

		// The phone number opens the dialer with ACTION_DIAL and a tel: URI, which places no call.
		shop.findViewById(R.id.tv_shop_detail_tel).performClick();
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65120001", dial.getData().toString());

		// The route screen shows opening hours, transit and parking, each in its own view.
		Activity route = open(shop, R.id.tv_shop_detail_traffic);
		assertEquals(asList("07:00-22:00", "地铁1号线王府井站", "无停车位"),
				asList(text(route, R.id.tv_route_time), text(route, R.id.tv_route_traffic), text(route, R.id.tv_route_other)));
	}

	@Test
	public void aBannerOpensAShopPageByItsId() {
		Activity home = AccountJobsTest.home();
		ViewPager banners = (ViewPager) home.findViewById(R.id.vp_ad_view_pager);
		// The jump is made without animation, and idle lets the pager lay out before its
		// children's positions are read.
		banners.setCurrentItem(2, false);
		AppHost.idle();
		// The third banner (action 2) names shop 1009; the page fetches it.
		for (int i = 0; i < banners.getChildCount() && shadowOf(home).peekNextStartedActivity() == null; i++) {
			if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
				banners.getChildAt(i).performClick();
			}
		}
		Activity shop = AppHost.next(home);
		// The shop page fetches by id, so its name is waited for instead of read at once.
		assertTrue(AppHost.waitFor(() -> text(shop, R.id.tv_shop_detail_name).equals("万汇广场(王府井店)")));
		assertEquals("共1条优惠活动信息", text(shop, R.id.tv_shop_detail_huo));
		assertEquals("招商银行信用卡满300减30", text(shop, R.id.tv_find_discount_description));
	}

	@Test
	public void favouriteAndUnfavouriteShopsAndTheFavouriteList() {
		Activity home = AccountJobsTest.home();
		Activity hotpot = SearchJobsTest.openShop(home, "火锅", "老北京火锅(三里屯店)");
		ImageView star = (ImageView) hotpot.findViewById(R.id.img_shop_detail_favorited);
		// Each tap flips the favourite: the star's background level is 1 when followed and 0 when
		// not, and a toast names the shop. The third tap leaves it followed, and the 味多多 shop is
		// followed too, so the account later shows 2.
		star.performClick();
		assertEquals("关注 老北京火锅(三里屯店) 成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, star.getBackground().getLevel());
		star.performClick();
		assertEquals("已取消对 老北京火锅(三里屯店) 关注！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, star.getBackground().getLevel());
		star.performClick();
		SearchJobsTest.openShop(home, "味多多", "味多多快餐(王府井店)").findViewById(R.id.img_shop_detail_favorited).performClick();

		Activity center = AccountJobsTest.myAccount(home);
		assertEquals("2", text(center, R.id.tv_user_attention_shop_num));
		Activity list = open(center, R.id.rlayout_user_attention_shops);
		ListView rows = (ListView) list.findViewById(R.id.lv_favor_shop);
		List<String> names = rowTexts(rows, R.id.tv_shop_name);
		// Only membership is checked, not the order of the two favourites.
		assertTrue(names.size() == 2 && names.containsAll(asList("味多多快餐(王府井店)", "老北京火锅(三里屯店)")));
		// Cancel buttons stay hidden until editing starts.
		assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_cancel_collect).getVisibility());
		// A null view is enough for the list's item listener to open the shop at that position.
		rows.performItemClick(null, names.indexOf("老北京火锅(三里屯店)"), 0);
		assertEquals("老北京火锅(三里屯店)", text(AppHost.next(list), R.id.tv_shop_detail_name));

		BaseTitleBar title = (BaseTitleBar) list.findViewById(R.id.v_favor_shop_title);
		// The title's right text switches to edit mode and reads 完成 while editing.
		title.getTitleRightText().performClick();
		assertEquals("完成", title.getTitleRightText().getText().toString());
		rows.performItemClick(null, 0, 0); // no shop opens while editing
		assertNull(shadowOf(list).getNextStartedActivity());
		// Each getView builds a new row. Clicking its cancel button first removes the row-0 shop
		// and leaves the second; removing the last one empties the list, toasts that no shop is
		// followed and hides the edit button.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_cancel_collect).performClick();
		assertEquals(names.subList(1, 2), rowTexts(rows, R.id.tv_shop_name));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.img_cancel_collect).performClick();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals("您未关注商户!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, title.getTitleRightText().getVisibility());
	}

	@Test
	public void commentsArePagedAndAShopWithoutCommentsSaysSo() {
		Activity home = AccountJobsTest.home();
		Activity comments = open(SearchJobsTest.openShop(home, "味多多", "味多多快餐(王府井店)"), R.id.llayout_shop_detail_comment);
		ListView list = (ListView) comments.findViewById(R.id.lv_shop_comments);
		// The first page holds 10 comments. The footer click loads the other 2 of the 12, after
		// which the footer says there is no more.
		assertTrue(AppHost.waitFor(() -> rowTexts(list, R.id.tv_comment_content).size() == 10));
		assertEquals("下次还会再来。", rowTexts(list, R.id.tv_comment_content).get(0)); // newest first
		assertEquals("来自：老李", rowTexts(list, R.id.tv_comment_user_name).get(0));
		assertEquals("点击加载更多", SearchJobsTest.footer(comments));
		((PageBaseActivity) comments).mListFooterView.performClick();
		assertTrue(AppHost.waitFor(() -> rowTexts(list, R.id.tv_comment_content).size() == 12));
		assertEquals("味道不错，出餐很快。", rowTexts(list, R.id.tv_comment_content).get(11));
		assertEquals("没有更多数据了", SearchJobsTest.footer(comments));
		assertEquals("(共12条评价)", text(comments, R.id.tv_shop_comment_count));

		// A shop without comments says so on its page, and its comments screen ends with the
		// no-data footer.
		Activity pizza = SearchJobsTest.openShop(home, "披萨", "意式披萨(金融街店)");
		assertEquals("暂无评论", text(pizza, R.id.tv_shop_detail_comment_count));
		Activity none = open(pizza, R.id.llayout_shop_detail_comment);
		assertTrue(AppHost.waitFor(() -> "没有相关数据".equals(SearchJobsTest.footer(none))));
	}

	@Test
	public void postingACommentNeedsTextAndALogin() {
		Activity shop = SearchJobsTest.openShop(AccountJobsTest.home(), "火锅", "老北京火锅(三里屯店)");
		Activity comments = open(shop, R.id.llayout_shop_detail_comment);
		((BaseTitleBar) comments.findViewById(R.id.layer_comment_title)).getTitleRightImg().performClick();
		// The comments title's right image opens the posting screen.
		Activity post = AppHost.next(comments);
		ImageView send = ((BaseTitleBar) post.findViewById(R.id.layer_post_comment_title)).getTitleRightImg();
		// Sending while logged out shows a dialog whose right button opens login. After logIn and
		// returnTo, the same post screen is used, now logged in.
		send.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // logged out: a dialog offers the login
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		Activity login = AppHost.next(post);
		AccountJobsTest.logIn(login, "13800000007", "photopass");
		AccountJobsTest.returnTo(post, login);

		// Blank text is refused with a toast. Tapping a preset phrase copies its text into the
		// box, and that text is what gets sent.
		AccountJobsTest.type(post, R.id.et_post_commont, "   ");
		send.performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		post.findViewById(R.id.tv_key_comment2).performClick();
		String preset = text(post, R.id.tv_key_comment2);
		assertEquals(preset, text(post, R.id.et_post_commont));
		send.performClick();
		// On success the post screen finishes. Back on the comments screen the list reloads with
		// the new comment first, credited to the masked phone number.
		assertTrue(AccountJobsTest.toast("提交成功，感谢您的反馈！"));
		assertTrue(post.isFinishing());
		AppHost.back(comments);
		ListView list = (ListView) comments.findViewById(R.id.lv_shop_comments);
		assertTrue(AppHost.waitFor(() -> rowTexts(list, R.id.tv_comment_content).size() > 2));
		assertEquals(preset, rowTexts(list, R.id.tv_comment_content).get(0));
		assertEquals("来自：138****0007", rowTexts(list, R.id.tv_comment_user_name).get(0));
	}

	@Test
	public void reportAnErrorAboutAShop() {
		Activity shop = SearchJobsTest.openShop(AccountJobsTest.home(), "味多多", "味多多快餐(王府井店)");
		shop.findViewById(R.id.img_shop_detail_correction).performClick(); // the 纠错 beside the star
		assertTrue(AppHost.next(shop) instanceof ShopFeedbackActivity);
		((BaseBottomTitleBar) shop.findViewById(R.id.layer_shop_detail_bottom_title_bar)).getCorrectErrorTv().performClick();
		// The bottom bar's correct-error text opens a report screen too.
		Activity report = AppHost.next(shop);
		ImageView send = ((BaseTitleBar) report.findViewById(R.id.layer_correction_title)).getTitleRightImg();
		// An empty report is refused and the screen stays open; a preset phrase fills the box
		// before the typed text is sent.
		send.performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());
		report.findViewById(R.id.tv_key_correct3).performClick();
		assertEquals(text(report, R.id.tv_key_correct3), text(report, R.id.et_correction_commont));
		AccountJobsTest.type(report, R.id.et_correction_commont, "电话已停机");
		send.performClick();
		assertTrue(AccountJobsTest.toast("提交成功，感谢您的反馈！"));
		assertTrue(report.isFinishing());
	}

	@Test
	public void aShopsPhotosByTagAndOneFullSize() {
		Activity shop = SearchJobsTest.openShop(AccountJobsTest.home(), "味多多", "味多多快餐(王府井店)");
		Activity photos = open(shop, R.id.img_shop_detail_pic);
		// The first text on the photo screen is skipped; the next four are the tab names in tab
		// order, which grid takes as indices 0 to 3.
		assertEquals(asList("店铺内饰", "菜", "店铺外饰", "其他"), AppHost.texts(photos).subList(1, 5));
		GridView inside = grid(photos, 0);
		assertTrue(AppHost.waitFor(() -> inside.getAdapter() != null && inside.getAdapter().getCount() == 2));
		AppHost.idle();
		assertEquals(0, ((ViewGroup) inside.getParent().getParent()).getChildAt(0).getBottom()); // the pull header stays hidden
		GridView dishes = grid(photos, 1);
		assertTrue(AppHost.waitFor(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 1));
		GridView outside = grid(photos, 2); // its one photo names no user
		assertTrue(AppHost.waitFor(() -> outside.getAdapter() != null && outside.getAdapter().getCount() == 1));
		GridView other = grid(photos, 3);
		// The 其他 tab loads no photos, so its adapter is empty and the grid's empty view shows.
		assertTrue(AppHost.waitFor(() -> other.getAdapter() != null));
		assertEquals(0, other.getAdapter().getCount());
		assertEquals(View.VISIBLE, other.getEmptyView().getVisibility());

		// Position 1 of the first tab opens the full-size screen, whose texts give the photo's
		// description, user and date.
		grid(photos, 0).performItemClick(null, 1, 1);
		Activity full = AppHost.next(photos);
		assertTrue(AppHost.texts(full).containsAll(asList("靠窗的座位", "lily", "2024-03-05")));

		// A photo without a picture keeps the placeholder in a cell or card recycled from another.
		ShopImages none = (ShopImages) inside.getAdapter().getItem(0);
		// Blanking both URLs of the first photo makes it the one without a picture; the slide
		// cards read only bImgUrl, so only that URL is blanked for them.
		none.sImgUrl = none.bImgUrl = "";
		CouponJobsTest.recycled(inside.getAdapter(), inside, 1, 0, R.id.img_shop_display);
		SlideView cards = (SlideView) full.findViewById(R.id.slidview_quan);
		((ShopImages) cards.getAdapter().getItem(0)).bImgUrl = "";
		CouponJobsTest.recycled(cards.getAdapter(), null, 1, 0, R.id.img_item_shop_pic);
	}

	@Test
	public void recommendedDishesOpenFullSizeOrOfferAnUpload() {
		Activity home = AccountJobsTest.home();
		Activity shop = SearchJobsTest.openShop(home, "味多多", "味多多快餐(王府井店)");
		// The shop page names its first recommended dish. The dishes screen lists two, and the
		// first carries a small image URL.
		assertEquals("招牌鸡腿饭", text(shop, R.id.tv_shop_detail_recom_dishes));
		Activity dishes = open(shop, R.id.llayout_recom_dishes);
		GridView grid = ((PullGridView) dishes.findViewById(R.id.grid_recom_dishes)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 2));
		assertEquals(asList("招牌鸡腿饭", "香菇滑鸡饭"), rowTexts(grid, R.id.tv_recom_dishes_name));
		assertEquals("http://img.deals.example/img/shop/dish_f1_s.png", ((RecomDishes) grid.getAdapter().getItem(0)).sImgUrl);
		// A dish with a picture opens full size; one without a picture opens the picture dialog
		// with camera and gallery rows.
		grid.performItemClick(null, 0, 0);
		assertTrue(AppHost.texts(AppHost.next(dishes)).contains("招牌鸡腿饭"));
		grid.performItemClick(null, 1, 1); // no picture yet: take or pick one
		assertEquals(asList("手机拍照", "手机相册"), choices());
		CouponJobsTest.recycled(grid.getAdapter(), grid, 0, 1, R.id.img_recom_dishes);

		// A shop with no dishes toasts that there is no data, and the KTV shop hides its dishes
		// row altogether.
		Activity other = open(SearchJobsTest.openShop(home, "味多多", "味多多快餐(国贸店)"), R.id.llayout_recom_dishes);
		assertTrue(AccountJobsTest.toast("暂无相关数据"));
		assertEquals(View.GONE, SearchJobsTest.openShop(home, "KTV", "欢唱KTV(东直门店)").findViewById(R.id.llayout_recom_dishes).getVisibility());
		assertTrue(other instanceof RecomDishesActivity);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app: the crop decodes the picture
	public void uploadAShopPhotoTakenWithTheCameraEarnsPointsAndShowsInMyPhotos() throws IOException {
		Activity home = AccountJobsTest.home();
		Activity center = AccountJobsTest.myAccount(home);
		Activity login = open(center, R.id.tv_user_logout);
		AccountJobsTest.logIn(login, "13800000007", "photopass");
		AccountJobsTest.returnTo(center, login);
		// Points are read before the upload so that the 2 it earns can be checked afterwards.
		int points = points(center);

		Activity shop = SearchJobsTest.openShop(home, "火锅", "老北京火锅(三里屯店)");
		((BaseBottomTitleBar) shop.findViewById(R.id.layer_shop_detail_bottom_title_bar)).getPhotosTv().performClick();
		// With the card removed, the camera row starts nothing and toasts that no card was found;
		// the dialog is opened again after remounting.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(choose(shop, 0)); // no camera without a card to keep the picture on
		assertEquals("没有检测到存储卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((BaseBottomTitleBar) shop.findViewById(R.id.layer_shop_detail_bottom_title_bar)).getPhotosTv().performClick();
		// An 800-wide picture is wide enough for the crop, and the preview titled 上传图片 opens.
		Activity preview = takeAndCrop(shop, 800);
		assertEquals("上传图片", ((BaseTitleBar) preview.findViewById(R.id.layer_upload_pic_title_bar)).getTitleNameIv().getText().toString());
		assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_tag_1).getVisibility()); // a restaurant's photo may be a dish
		preview.findViewById(R.id.btn_tag_2).performClick(); // 店铺外饰
		AccountJobsTest.type(preview, R.id.et_upload_descrtion, "门口的招牌");
		sent(preview);
		assertTrue(AccountJobsTest.toast("上传图片成功"));
		// The upload's notification repeats the success text.
		assertEquals("上传图片成功", shadowOf(notification()).getContentText().toString());

		assertTrue(AppHost.waitFor(() -> points(center) == points + 2)); // the points call has come back
		// My uploaded photos show the new one, and its detail shows the description and the
		// uploader's phone.
		Activity mine = open(center, R.id.rlayout_user_upload_photos);
		GridView grid = ((PullGridView) mine.findViewById(R.id.grid_recom_dishes)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		grid.performItemClick(null, 0, 0);
		assertTrue(AppHost.texts(AppHost.next(mine)).containsAll(asList("门口的招牌", "13800000007")));

		// The photo was tagged 店铺外饰, so it appears in the shop's third tab, index 2.
		Activity photos = open(shop, R.id.img_shop_detail_pic);
		GridView outside = grid(photos, 2);
		assertTrue(AppHost.waitFor(() -> outside.getAdapter() != null && outside.getAdapter().getCount() > 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app: the crop decodes the picture
	public void uploadADishPhotoFromTheGalleryAfterLoggingIn() throws IOException {
		Activity shop = SearchJobsTest.openShop(AccountJobsTest.home(), "火锅", "老北京火锅(三里屯店)");
		Activity dishes = open(shop, R.id.llayout_recom_dishes);
		GridView grid = ((PullGridView) dishes.findViewById(R.id.grid_recom_dishes)).getRefreshableView();
		assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 2));
		// The dish is found by name, so list order does not matter; it has no picture, so the
		// click opens the picture dialog.
		int dish = rowTexts(grid, R.id.tv_recom_dishes_name).indexOf("鲜毛肚");
		grid.performItemClick(null, dish, dish);
		// Row 1 is the gallery, which asks with ACTION_GET_CONTENT; the picked file comes back as
		// the result's data URI.
		Intent pick = choose(dishes, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(dishes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(400))));
		assertEquals("亲，你的图片宽度小于530", ShadowToast.getTextOfLatestToast()); // too narrow: no crop
		assertNull(shadowOf(dishes).getNextStartedActivity());
		grid.performItemClick(null, dish, dish);
		pick = choose(dishes, 1);
		// The 400-wide picture fell short of 530; a 1060-wide one passes, and the crop returns 530
		// by 350.
		shadowOf(dishes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(1060))));
		Activity preview = crop(dishes);
		assertEquals("鲜毛肚", text(preview, R.id.tv_upload_pic_title));
		// A dish upload titles the preview with the dish name and hides the description box.
		assertEquals(View.GONE, preview.findViewById(R.id.et_upload_descrtion).getVisibility());
		send(preview);
		// Sending while logged out toasts and opens login; after returning, the same preview
		// sends.
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		Activity login = AppHost.next(preview);
		AccountJobsTest.logIn(login, "13800000007", "photopass");
		AccountJobsTest.returnTo(preview, login);
		sent(preview);
		assertTrue(AccountJobsTest.toast("推荐菜上传成功"));

		Activity again = open(shop, R.id.llayout_recom_dishes);
		GridView now = ((PullGridView) again.findViewById(R.id.grid_recom_dishes)).getRefreshableView();
		// Reopened, the list still has 2 dishes, but the same dish now opens full size.
		assertTrue(AppHost.waitFor(() -> now.getAdapter().getCount() == 2));
		now.performItemClick(null, dish, dish); // it has a picture now
		assertTrue(AppHost.texts(AppHost.next(again)).contains("鲜毛肚"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app: the crop decodes the picture
	public void browseDiscountFindsAndPostOneWithAPhoto() throws IOException {
		Activity home = AccountJobsTest.home();
		Activity shop = SearchJobsTest.openShop(home, "味多多", "味多多快餐(王府井店)");
		assertEquals("工作日早餐套餐8元", text(shop, R.id.tv_find_discount_description));
		Activity finds = open(shop, R.id.find_discount_layout);
		ListView list = (ListView) finds.findViewById(R.id.lv_find_discount);
		// The finds list loads two entries; position 1 opens its detail with text, user and date.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2));
		list.performItemClick(null, 1, 1);
		assertTrue(AppHost.texts(AppHost.next(finds)).containsAll(asList("生日当天送鸡腿一份", "lily", "2024-03-15")));
		((FindDiscount) list.getItemAtPosition(1)).discountSmallImg = ""; // a find without a picture
		CouponJobsTest.recycled(list.getAdapter(), list, 0, 1, R.id.img_item_find_discount_photo);

		// The user logs in through the account screen; the finds title's right text then opens a
		// preview titled 发现优惠.
		AccountJobsTest.logIn(open(AccountJobsTest.myAccount(home), R.id.tv_user_logout), "13800000007", "photopass");
		((BaseTitleBar) finds.findViewById(R.id.layer_find_discount_title_bar)).getTitleRightText().performClick();
		Activity preview = AppHost.next(finds);
		assertEquals("发现优惠", ((BaseTitleBar) preview.findViewById(R.id.layer_upload_pic_title_bar)).getTitleNameIv().getText().toString());
		// Tapping the preview's picture runs camera and crop again. crop returns null because no
		// new screen opens, and the bitmap lands in this preview.
		preview.findViewById(R.id.img_upload_pic).performClick();
		assertNull(takeAndCrop(preview, 800)); // the picture comes back into this preview
		assertTrue(((ImageView) preview.findViewById(R.id.img_upload_pic)).getDrawable() != null);
		// The text is checked in steps: empty is refused, then 买一送 (3 characters) is under the 5
		// to 80 range, and the 9-character text with a tag passes.
		send(preview);
		assertEquals("请输入发现优惠的详情", ShadowToast.getTextOfLatestToast());
		AccountJobsTest.type(preview, R.id.et_upload_descrtion, "买一送");
		send(preview);
		assertEquals("优惠的详情内容该在5到80个字之间", ShadowToast.getTextOfLatestToast());
		preview.findViewById(R.id.btn_tag_1).performClick(); // 信用卡优惠
		AccountJobsTest.type(preview, R.id.et_upload_descrtion, "周三刷卡套餐打八折");
		sent(preview);
		assertTrue(AccountJobsTest.toast("发现优惠成功"));

		// Its notification opens the shop's finds, the new one first.
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		// Starting the notification's saved intent opens the finds list, which now has 3 rows, the
		// new one first, with the masked nickname.
		shop.startActivity(open);
		Activity updated = AppHost.next(shop);
		ListView rows = (ListView) updated.findViewById(R.id.lv_find_discount);
		assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 3));
		assertEquals("周三刷卡套餐打八折", rowTexts(rows, R.id.tv_item_find_discount_description).get(0));
		assertEquals("138****0007", rowTexts(rows, R.id.tv_item_find_discount_nickname).get(0));
	}

	// --- helpers ---

	/** The texts of that view in each row of a list or grid (footers left out). */
	static List<String> rowTexts(AdapterView<?> list, int id) {
		// Each row is built fresh through getView. Rows without that view, such as footers, are
		// skipped, and a null adapter gives an empty list.
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(id) != null) {
				out.add(((TextView) row.findViewById(id)).getText().toString());
			}
		}
		return out;
	}

	/** My points, as my account shows them when it comes to the front. */
	static int points(Activity center) {
		// AppHost.back brings the account screen to the front to refresh it. The text is waited
		// for until it ends in 分 and then parsed, so 120分 gives 120.
		AppHost.back(center);
		assertTrue(AppHost.waitFor(() -> text(center, R.id.tv_integration_num).endsWith("分")));
		return Integer.parseInt(text(center, R.id.tv_integration_num).replace("分", ""));
	}

	/** The grid of the photo screen's tab, after moving to that tab. */
	static GridView grid(Activity photos, int tab) {
		ViewPager pager = (ViewPager) photos.findViewById(R.id.viewpager_shop_pic);
		// The jump is made without animation and settle(300) lets the pager lay out. The shown
		// page is the child whose left equals the scroll offset, and its grid is found by the tag
		// picture_list; if no child lines up, it throws.
		pager.setCurrentItem(tab, false);
		AppHost.settle(300);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return ((PullGridView) pager.getChildAt(i).findViewWithTag("picture_list")).getRefreshableView();
			}
		}
		throw new AssertionError("no tab " + tab);
	}

	/** The choices of the picture dialog that is showing. */
	static List<String> choices() {
		// The dialog's list is the first ListView found under its decor view.
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		return rowTexts(list, R.id.txt_share);
	}

	/** Picks a row of the picture dialog; returns the camera's or gallery's intent. */
	static Intent choose(Activity screen, int row) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		// The click must close the dialog. The returned intent is null when the choice starts
		// nothing, as with no memory card.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertFalse(dialog.isShowing());
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Takes a picture that wide with the camera and crops it; returns the preview that opens. */
	static Activity takeAndCrop(Activity screen, int width) throws IOException {
		Intent camera = choose(screen, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the file named in EXTRA_OUTPUT, so a picture is copied there before
		// RESULT_OK is reported with no data. Files.copy without REPLACE_EXISTING throws if that
		// file already exists.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture(width).toPath(), new File(output.getPath()).toPath());
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		return crop(screen);
	}

	/** Saves the crop that the screen asked for; returns the preview the screen opens then, if any. */
	static Activity crop(Activity screen) {
		// The crop screen's save returns a 530 by 350 bitmap in the data extra. That result goes
		// back to the asking screen with the crop's result code, as the system would deliver it.
		Activity crop = AppHost.next(screen);
		crop.findViewById(R.id.save).performClick();
		Intent result = shadowOf(crop).getResultIntent();
		assertEquals(530, ((Bitmap) result.getParcelableExtra("data")).getWidth());
		assertEquals(350, ((Bitmap) result.getParcelableExtra("data")).getHeight());
		shadowOf(screen).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), result);
		// The preview is whatever the screen opens next; in the finds flow nothing opens and this
		// is null.
		return AppHost.next(screen);
	}

	/** A picture file of that width (3:2), as a camera or a gallery gives one. */
	static File picture(int width) throws IOException {
		// Height is two thirds of the width with integer division: 800 gives 800 by 533, and 1060
		// gives 1060 by 706.
		Bitmap bitmap = Bitmap.createBitmap(width, width * 2 / 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		// The JPEG, written at quality 90, goes to a temp file in the app's cache;
		// try-with-resources closes the stream even if compress throws.
		File file = File.createTempFile("picture", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static void send(Activity preview) {
		((BaseTitleBar) preview.findViewById(R.id.layer_upload_pic_title_bar)).getTitleRightImg().performClick();
	}

	/** Sends the preview's upload; the preview closes at once. */
	static void sent(Activity preview) {
		// The preview must finish right after sending, and AppHost.destroy then takes it down
		// before the test goes on.
		send(preview);
		assertTrue(preview.isFinishing());
		AppHost.destroy(preview);
	}

	/** The upload's notification. */
	static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the tag uploadMsg and id 0.
		return shadowOf(manager).getNotification("uploadMsg", 0);
	}

	static <T> T find(View view, Class<T> type) {
		// Depth-first search that returns the view itself before any child, then the first match
		// among children in order; null when none matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
