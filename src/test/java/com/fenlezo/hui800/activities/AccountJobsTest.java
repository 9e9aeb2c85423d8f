/*
 * Drives the account screens through clicks and typed text. Each test builds a home and opens my
 * account from it. The helpers below open the next started screen, type text, wait for toasts and
 * hand results back the way Android would. State that must outlive a relaunch, such as auto-login,
 * is checked by launching again through AppHost, and a new CookieManager drops the server session
 * as a new process would.
 */
package com.fenlezo.hui800.activities;

import static com.fenlezo.hui800.activities.StartJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.hui800.AppHost;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.beans.BankTable;
import com.fenlezo.hui800.beans.FavoriteShopTable;
import com.fenlezo.hui800.beans.FavoriteTicketTable;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.components.SlipButton;
import com.fenlezo.hui800.components.UserProtocolDialog;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.models.Ticket;
import com.fenlezo.hui800.utils.IntegralUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

/**
 * Jobs from my account (the home's card button): log in, auto-login at the next launch,
 * register, reset a forgotten password, my account, my points; then the rules they rest on.
 * Accounts are the stand-in server's (stubs/server/data.json); each test uses its own, or a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		// Gives every test a new position, a fresh server and empty tables.
		AppHost.device();
	}

	@Test
	public void logInRefusesEmptyFieldAndWrongPasswordThenSyncsLocalFollows() {
		Activity center = myAccount(home());
		assertEquals("未登录", text(center, R.id.tv_user_name));
		Shop shop = new Shop();
		shop.id = "1003";
		// Follows added on this device before logging in, to be merged with the account's own at
		// login.
		FavoriteShopTable.getInstance().addShop(shop, false);
		Ticket ticket = new Ticket();
		ticket.id = "2002";
		ticket.useTypes = new int[] { 0, 1 };
		FavoriteTicketTable.getInstance().addFavorTicket(ticket, false);
		BankTable.getInstance().bind("4");

		Activity login = open(center, R.id.tv_user_logout);
		type(login, R.id.et_username, "13800000004");
		login.findViewById(R.id.tv_user_login).performClick();
		// The empty-password check happens before any request, so no progress dialog opens.
		assertEquals("您输入的用户名或密码为空", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
		type(login, R.id.et_user_pwd, "wrongpass");
		login.findViewById(R.id.tv_user_login).performClick();
		// The wrong password is refused by the server, so the toast has to be awaited.
		assertTrue(toast("手机号或密码错误"));
		assertFalse(Session.isLogin());

		logIn(login, "13800000004", "syncpass");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Login closed with RESULT_OK, and returnTo hands that result to the center.
		returnTo(center, login);
		assertEquals("13800000004", text(center, R.id.tv_user_name));
		// The account follows shops 1001, 1005, deal 2001 and card 1; this device followed 1003, 2002 and 4.
		assertTrue(AppHost.waitFor(() -> text(center, R.id.tv_user_attention_shop_num).equals("3")
				&& text(center, R.id.tv_user_favor_discount_num).equals("2")));
		// Counts after the merge: the account's 2 shops plus 1003 give 3, deal 2001 plus 2002 give
		// 2, and card 1 plus 4 give 2.
		assertEquals("2", text(center, R.id.tv_credit_num));
	}

	@Test
	public void autoLoginAtTheNextLaunch() {
		Activity home = home();
		Activity center = myAccount(home);
		Activity login = open(center, R.id.tv_user_logout);
		// Auto-login starts ticked.
		assertTrue(((CheckBox) login.findViewById(R.id.cb_auto_login)).isChecked());
		logIn(login, "13800000003", "mypoints");
		// The center is finished so the home is on top when exit runs.
		center.finish();
		exit(home);

		CookieHandler.setDefault(new CookieManager()); // a new process: the session cookie is gone
		// The relaunched app must have logged in again by itself: the name shows, and the points,
		// which need a server session, load.
		Activity again = myAccount(AppHost.launch());
		assertEquals("13800000003", text(again, R.id.tv_user_name));
		assertTrue(AppHost.waitFor(() -> text(again, R.id.tv_integration_num).equals("7分")));
	}

	@Test
	public void registerWithCodeAndPasswordTwiceAfterReadingTheProtocol() {
		Activity center = myAccount(home());
		Activity login = open(center, R.id.tv_user_logout);
		Activity register = open(login, R.id.tv_right_text);
		type(register, R.id.et_user_register_name, "13912345678");
		register.findViewById(R.id.tv_get_verif_code).performClick();
		assertTrue(toast("验证码已发送，请注意查收"));
		register.findViewById(R.id.tv_user_protocol).performClick();
		Dialog protocol = ShadowDialog.getLatestDialog();
		// The protocol dialog opens over register, and its cancel image closes it.
		assertTrue(protocol instanceof UserProtocolDialog && protocol.isShowing());
		protocol.findViewById(R.id.img_dlg_cancel).performClick();
		assertFalse(protocol.isShowing());
		// Ticks the agreement box, which is required before submitting.
		register.findViewById(R.id.cb_user_read_agree_protocol).performClick();

		type(register, R.id.et_user_verifi_code, Accounts.code("13912345678"));
		type(register, R.id.et_user_register_pwd, "secret12");
		type(register, R.id.et_user_register_sure_pwd, "secret21");
		register.findViewById(R.id.tv_right_bar).performClick();
		// Mismatched passwords are refused at once, before any request.
		assertEquals("您两次填写的密码不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_user_register_sure_pwd, "secret12");
		register.findViewById(R.id.tv_right_bar).performClick();
		assertTrue(AppHost.waitFor(register::isFinishing));
		returnTo(login, register);
		// A successful registration closes the login screen too, and the center then shows the new
		// account as logged in.
		assertTrue(login.isFinishing());
		returnTo(center, login);
		assertEquals("13912345678", text(center, R.id.tv_user_name));
		// A new account starts with 0 points.
		assertTrue(AppHost.waitFor(() -> text(center, R.id.tv_integration_num).equals("0分")));
	}

	@Test
	public void resetForgottenPasswordWithCodeThenLogInWithTheNewOne() {
		Activity center = myAccount(home());
		Activity login = open(center, R.id.tv_user_logout);
		Activity find = open(login, R.id.tv_user_find_pwd);
		type(find, R.id.et_user_phone, "13800000002");
		find.findViewById(R.id.tv_user_get_verif_code).performClick();
		assertTrue(toast("验证码已发送，请注意查收"));
		type(find, R.id.et_user_new_pwd, "newpass2");
		type(find, R.id.et_user_new_sure_pwd, "newpass2");
		find.findViewById(R.id.tv_verfi).performClick();
		// A missing code is refused locally, with no request.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_user_verfi_code, Accounts.code("13800000002"));
		find.findViewById(R.id.tv_verfi).performClick();
		assertTrue(AppHost.waitFor(find::isFinishing));
		assertEquals("密码已修改，请用新密码登录", ShadowToast.getTextOfLatestToast());
		returnTo(login, find);

		type(login, R.id.et_username, "13800000002");
		type(login, R.id.et_user_pwd, "oldpass1");
		login.findViewById(R.id.tv_user_login).performClick();
		// After the reset the old password no longer works.
		assertTrue(toast("手机号或密码错误"));
		logIn(login, "13800000002", "newpass2");
		returnTo(center, login);
		assertEquals("13800000002", text(center, R.id.tv_user_name));
	}

	@Test
	public void myAccountShowsPointsAndCountsSyncsByHandAndLogsOut() {
		Activity home = home();
		Activity center = AppHost.recreate(myAccount(home)); // as after a rotation: its sync receiver is not left behind
		// Exactly one receiver for the sync action must remain after the screen is recreated.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(each -> each.getIntentFilter().hasAction("com.fenlezo.hui800.syncData")).count());
		// While logged out, the points field asks the user to log in.
		assertEquals("登录查看积分", text(center, R.id.tv_integration_num));
		Activity login = open(center, R.id.tv_user_logout);
		logIn(login, "13800000003", "mypoints");
		returnTo(center, login);
		assertTrue(AppHost.waitFor(() -> text(center, R.id.tv_integration_num).equals("7分")
				&& text(center, R.id.tv_user_attention_shop_num).equals("3")));
		assertEquals("2", text(center, R.id.tv_user_favor_discount_num));
		assertEquals("2", text(center, R.id.tv_credit_num));

		FavoriteShopTable.getInstance().cancelCollect("1010"); // unfollowed on this device
		center.findViewById(R.id.rlayout_user_sync_data).performClick();
		// toast() checks only the latest toast, so the earlier "开始同步数据..." toast is checked
		// through showedToast.
		assertTrue(toast("同步数据成功"));
		assertTrue(ShadowToast.showedToast("开始同步数据..."));
		// The sync sent the local unfollow, which drops the count from 3 to 2.
		assertEquals("2", text(center, R.id.tv_user_attention_shop_num));

		// A drag on a reminder switch that the scrolling screen takes over leaves the switch as it was.
		SlipButton remind = (SlipButton) center.findViewById(R.id.sp_remind_new_discount);
		float thumb = thumb(remind);
		long t = SystemClock.uptimeMillis();
		// Press near the switch's left edge, move to its middle, then CANCEL, as when a scrolling
		// parent takes over the gesture.
		remind.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		remind.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, remind.getWidth() / 2, 2, 0));
		remind.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, remind.getWidth() / 2, 2, 0));
		// Zero tolerance: the thumb must be drawn at exactly the same x.
		assertEquals(thumb, thumb(remind), 0);

		center.findViewById(R.id.tv_user_logout).performClick();
		// Confirms the logout with the dialog's right button.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		assertTrue(toast("已退出登录"));
		assertEquals("未登录", text(center, R.id.tv_user_name));
		// Logging out resets both fields at once, with no waiting.
		assertEquals("登录查看积分", text(center, R.id.tv_integration_num));
		center.finish();
		exit(home);
		assertEquals("未登录", text(myAccount(AppHost.launch()), R.id.tv_user_name)); // no auto-login after logging out
	}

	@Test
	public void myPointsAndTheRulesForEarningThem() {
		Activity center = myAccount(home());
		logIn(open(center, R.id.tv_user_logout), "13800000003", "mypoints");
		// Only back() is used, since the login result is not needed here.
		AppHost.back(center);
		assertTrue(AppHost.waitFor(() -> text(center, R.id.tv_integration_num).equals("7分")));
		Activity points = open(center, R.id.rlayout_integration);
		assertEquals("13800000003", text(points, R.id.tv_nick_name_text));
		assertEquals("7", text(points, R.id.tv_integration_count));
		ViewGroup rules = (ViewGroup) points.findViewById(R.id.lv_integral_rule);
		// Waits for all five rules to load.
		assertTrue(AppHost.waitFor(() -> rules.getChildCount() == 5));
		assertEquals("上传商户图片", ((TextView) rules.getChildAt(0).findViewById(R.id.integral_rule_title_tv)).getText().toString());
		assertEquals("+2", ((TextView) rules.getChildAt(0).findViewById(R.id.integral_rule_score_tv)).getText().toString());
	}

	@Test
	public void registerRefusesShortOrTakenPhoneWrongCodeAndNoAgreement() {
		Activity register = open(open(myAccount(home()), R.id.tv_user_logout), R.id.tv_right_text);
		type(register, R.id.et_user_register_name, "1391234");
		register.findViewById(R.id.tv_get_verif_code).performClick();
		// A short number is refused locally; a registered one is refused by the server.
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_user_register_name, "13800000001");
		register.findViewById(R.id.tv_get_verif_code).performClick();
		assertTrue(toast("该手机号已注册"));

		type(register, R.id.et_user_register_name, "13912340000");
		register.findViewById(R.id.tv_get_verif_code).performClick();
		assertTrue(toast("验证码已发送，请注意查收"));
		// Putting a 1 in front of the code the server sent makes it wrong.
		type(register, R.id.et_user_verifi_code, "1" + Accounts.code("13912340000"));
		type(register, R.id.et_user_register_pwd, "secret12");
		type(register, R.id.et_user_register_sure_pwd, "secret12");
		register.findViewById(R.id.tv_right_bar).performClick();
		// With the agreement unticked the form is not sent.
		assertEquals("您是否同意团800用户协议", ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.cb_user_read_agree_protocol).performClick();
		register.findViewById(R.id.tv_right_bar).performClick();
		assertTrue(toast("验证码错误"));
		// A wrong code keeps the register screen open.
		assertFalse(register.isFinishing());
	}

	@Test
	public void withoutAutoLoginANewProcessHasNoSessionAndExitLogsOut() {
		Activity home = home();
		Activity center = myAccount(home);
		Activity login = open(center, R.id.tv_user_logout);
		// Tapping this row unticks auto-login.
		login.findViewById(R.id.llayout_auto_login).performClick();
		logIn(login, "13800000001", "hui800pass");

		CookieHandler.setDefault(new CookieManager());
		Activity again = AppHost.launch();
		Activity stale = myAccount(again);
		// With auto-login off the name still shows after a relaunch, but the server has no session
		// for it.
		assertEquals("13800000001", text(stale, R.id.tv_user_name));
		AppHost.settle(500);
		stale.findViewById(R.id.rlayout_integration).performClick();
		// So fetching points fails at once, and syncing fails after its request.
		assertEquals("获取积分失败", ShadowToast.getTextOfLatestToast());
		stale.findViewById(R.id.rlayout_user_sync_data).performClick();
		assertTrue(toast("同步数据失败,请检查网络!"));

		stale.finish();
		exit(again);
		// Exiting the app without auto-login leaves it logged out at the next launch.
		assertEquals("未登录", text(myAccount(AppHost.launch()), R.id.tv_user_name));
	}

	@Test
	public void pointsAreEarnedUpToTheDaysLimitOfTheirRule() {
		Activity center = myAccount(home());
		logIn(open(center, R.id.tv_user_logout), "13800000005", "earnpass");
		List<String> answers = new ArrayList<String>();
		IntegralUtil.pointIntegral(IntegralUtil.APP_DOWNLOAD, (status, body) -> answers.add(body));
		assertTrue(AppHost.waitFor(() -> answers.size() == 1));
		IntegralUtil.pointIntegral(IntegralUtil.APP_DOWNLOAD, (status, body) -> answers.add(body));
		assertTrue(AppHost.waitFor(() -> answers.size() == 2));
		// The first award answers status 0; the second answers 2 once the rule's daily limit is
		// used up.
		assertTrue(answers.get(0).contains("\"status\":0") && answers.get(1).contains("\"status\":2"));
		AppHost.back(center);
		// The center then shows 1分.
		assertTrue(AppHost.waitFor(() -> text(center, R.id.tv_integration_num).equals("1分")));
	}

	/** Back on the home, then 退出 in its exit dialog. */
	static void exit(Activity home) {
		AppHost.back(home);
		// Back on the home opens its exit dialog; the left button finishes the activity.
		home.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.leftButton).performClick();
		assertTrue(home.isFinishing());
	}

	/** Where a switch draws its thumb (the last bitmap it draws at a point). */
	static float thumb(SlipButton button) {
		List<Float> lefts = MarketJobsTest.drawn(button, bitmap -> true);
		// The last entry is taken as the thumb's position.
		return lefts.get(lefts.size() - 1);
	}

	static Activity home() {
		return SearchJobsTest.home("北京");
	}

	static Activity myAccount(Activity home) {
		return open(home, R.id.image_card_settings);
	}

	static Activity open(Activity from, int id) {
		from.findViewById(id).performClick();
		// Returns null when the click started no screen.
		return AppHost.next(from);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static boolean toast(String text) {
		// Compares only the latest toast, waiting up to 15 s.
		return AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in on the login screen, which then closes. */
	static void logIn(Activity login, String phone, String password) {
		type(login, R.id.et_username, phone);
		type(login, R.id.et_user_pwd, password);
		login.findViewById(R.id.tv_user_login).performClick();
		// Fails after 15 s if login never closes, e.g. when the password is refused.
		assertTrue(AppHost.waitFor(login::isFinishing));
	}

	/** Hands a closed screen's result to the screen that opened it, which comes back to the front. */
	static void returnTo(Activity opener, Activity closed) {
		// Delivers the closed screen's result code and data to the opener's onActivityResult, then
		// brings the opener back to the front.
		shadowOf(opener).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		AppHost.back(opener);
	}
}
