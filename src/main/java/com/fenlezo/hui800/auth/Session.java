/*
 * Static account helper that posts login, logout, registration, verification-code and
 * password-change forms to the passport service, reporting each outcome through one of the
 * callback interfaces declared at the end. Login state lives only in preferences: saveUserInfo
 * writes name, password, user id, access token and the is_login flag, and getLoginUser rebuilds a
 * User from those keys on every call, so isLogin reflects the latest write. login and register
 * rely on that order, saving first and then re-reading through isLogin to choose success or
 * failure. One static LoginObserver is shared for code that reacts to logins.
 */
package com.fenlezo.hui800.auth;

import android.text.TextUtils;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.User;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
	/**
	 * Created once when the class loads, so every caller of getLoginObserver registers executors
	 * on the same list.
	 */
	private static LoginObserver mLoginObserver = new LoginSuccessObserver();

	public static LoginObserver getLoginObserver() {
		return mLoginObserver;
	}

	/**
	 * Resolves a string resource through the application instance, so static code can build
	 * messages without a Context.
	 */
	public static String getString(int id) {
		return Hui800Application.getInstance().getString(id);
	}

	public static User getLoginUser() {
		String userId = PreferencesUtil.getValue("user_id", "");
		String userName = PreferencesUtil.getValue("user_name", "");
		String password = PreferencesUtil.getValue("user_pwd", "");
		String isLogin = PreferencesUtil.getValue("is_login", "0");
		String accessToken = PreferencesUtil.getValue("access_token", "");
		User user = null;

		// A User is returned only when name, password, id and token are all non-empty and is_login
		// is exactly "1"; a stored token with is_login "0" still gives null.
		if (!StringUtil.isEmpty(userName) && !StringUtil.isEmpty(password)
				&& isLogin.equals("1") && !TextUtils.isEmpty(userId)
				&& !StringUtil.isEmpty(accessToken)) {
			user = new User();
			user.userId = userId;
			user.userName = userName;
			user.password = password;
			user.accessToken = accessToken;
		}
		return user;
	}

	public static boolean isLogin() {
		return getLoginUser() != null;
	}

	/**
	 * The callback may be null, as autoLogin passes it; every branch checks it before use.
	 */
	public static void login(final String username, final String password,
			final ILoginCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone_number", username);
		params.put("password", password);
		params.put("domain", "deals.example");
		ServiceManager.getNetworkService().post(
				"https://passport.groupbuy.example/m/sessions", params,
				new NetworkService.ICallback() {

					@Override
					public void onResponse(int status, String result) {
						System.out
								.println("login ----> status = " + status);
						// Only 200 counts as accepted; the body is stored first so that isLogin
						// below can confirm it held an id and an access token.
						if (status == 200) {
							saveUserInfo(username, password, result);
							if (callback != null) {
								// A 200 whose body lacks a usable id or token leaves is_login at
								// "0", so this branch reports failure although the server answered
								// 200.
								if (isLogin()) {
									callback.loginSuccess(
											getString(R.string.user_login_ok),
											getLoginUser());
								} else {
									callback.loginFail("登陆失败");
								}
							}
						} else if (400 <= status && status < 500) {
							// For 4xx the server's message field, extracted by parserResult, is
							// passed on.
							if (callback != null) {
								callback.loginFail(parserResult(result));
							}
							// Failed responses clear only the flag, which is enough to make
							// isLogin false; the stored name, password and token remain.
							PreferencesUtil.saveValue("is_login", "0");
						} else {
							if (callback != null) {
								callback.loginFail(getString(R.string.label_net_error));
							}
							PreferencesUtil.saveValue("is_login", "0");
						}
					}
				});
	}

	/**
	 * callBack is used without a null check, so callers must supply one; only status 200 is
	 * success, and the stored login values are left untouched.
	 */
	public static void loginOut(final ILoginOutCallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("_method", "DELETE");
		params.put("domain", "deals.example");
		ServiceManager.getNetworkService().post(
				"https://passport.groupbuy.example/m/sessions", params,
				new NetworkService.ICallback() {

					@Override
					public void onResponse(int status, String result) {
						System.out.println("login out ----> status = " + status
								+ ",result : " + result);
						if (status == 200) {
							callBack.loginOutSuccess(getString(R.string.user_loginout_ok));
						} else {
							callBack.loginOutFail(getString(R.string.user_loginout_fail));
						}
					}
				});
	}

	/**
	 * The callback must be non-null; auto_login is sent as true, and a 200 body is stored exactly
	 * like a login response.
	 */
	public static void register(final String userName, final String userPwd,
			String confirPWd, String verifyCode, final IRegisterCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone_number", userName);
		params.put("phone_confirmation", verifyCode);
		params.put("password", userPwd);
		params.put("password_confirmation", confirPWd);
		params.put("agreement", "true");
		params.put("domain", "deals.example");
		params.put("auto_login", "true");
		ServiceManager.getNetworkService().post(
				"https://passport.groupbuy.example/m/users", params,
				new NetworkService.ICallback() {

					@Override
					public void onResponse(int status, String result) {
						System.out.println("register --->  status = " + status);
						if (status == 200) {
							saveUserInfo(userName, userPwd, result);
							if (isLogin()) {
								callback.registerSuccess("恭喜您,注册成功.",
										getLoginUser());
							} else {
								callback.registerFail("注册失败");
							}
						} else if (status == 400) {
							// A 400 body is parsed here directly; if it is not JSON, a fixed error
							// text is sent instead of the server message.
							try {
								JSONObject obj = new JSONObject(result);
								callback.registerFail(obj.optString("message"));
							} catch (JSONException e) {
								e.printStackTrace();
								callback.registerFail("服务器返回数据错误!");
							}
						} else {
							callback.registerFail(getString(R.string.label_net_error));
						}
					}
				});
	}

	/**
	 * Success here is status 201, not 200; only a 400 carries a server message, and other statuses
	 * get the generic network text.
	 */
	public static void verifyCode(String phoneNum, String isRegistered,
			final IGetVerifyCode callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone_number", phoneNum);
		params.put("registered", isRegistered);
		ServiceManager.getNetworkService().post(
				"https://passport.groupbuy.example/m/phone_confirmations", params,
				new NetworkService.ICallback() {

					@Override
					public void onResponse(int status, String result) {
						LogUtil.d("get verify code  ----> status = " + status
								+ ",result : " + result);
						if (status == 201) {
							callBack.sendSuccess();
						} else if (status == 400) {
							String msg = parserResult(result);
							callBack.sendFail(msg);
						} else {
							callBack.sendFail(getString(R.string.network_error_requset));
						}
					}
				});
	}

	public static void modifyPassword(String phone, String verifyCode,
			String pwd, String confirm_pwd, final IModifyPassword callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone_number", phone);
		params.put("phone_confirmation", verifyCode);
		params.put("password", pwd);
		params.put("password_confirmation", confirm_pwd);
		ServiceManager.getNetworkService().post(
				"https://passport.groupbuy.example/m/passwords", params,
				new NetworkService.ICallback() {

					@Override
					public void onResponse(int status, String result) {
						LogUtil.d("status = " + status + ",result : " + result);
						// The body is parsed before the status is checked, so both outcomes carry
						// the server message or, for an empty or non-JSON body, parserResult's
						// default.
						String msg = parserResult(result);
						if (status == 201) {
							callBack.modifySuccess(msg);
						} else {
							callBack.modifyFail(msg);
						}
					}
				});
	}

	public static void autoLogin() { // 自动登陆
		boolean isAutoLogin = PreferencesUtil.getValue("is_auto_login", "0")
				.equals("1");
		// Runs only when is_auto_login is exactly "1"; the stored credentials are resent with no
		// callback, so the outcome shows only in the preferences that login writes.
		if (isAutoLogin) {
			String username = PreferencesUtil.getValue("user_name", "");
			String password = PreferencesUtil.getValue("user_pwd", "");
			login(username, password, null);
		}
	}

	/**
	 * Name and password are written even when result is empty or invalid, so they remain after a
	 * failed login.
	 */
	public static void saveUserInfo(String username, String password,
			String result) {
		PreferencesUtil.saveValue("user_name", username);
		PreferencesUtil.saveValue("user_pwd", password);
		if (!StringUtil.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				// getInt needs a numeric id; if the id is written but access_token is missing,
				// user_id stays saved while the catch sets is_login to "0", and getLoginUser then
				// returns null.
				PreferencesUtil.saveValue("user_id", "" + obj.getInt("id"));
				PreferencesUtil.saveValue("access_token",
						obj.getString("access_token"));
				PreferencesUtil.saveValue("is_login", "1");
			} catch (JSONException e) {
				PreferencesUtil.saveValue("is_login", "0");
				e.printStackTrace();
			}
		} else {
			PreferencesUtil.saveValue("is_login", "0");
		}
	}

	/**
	 * Returns the message field of a JSON body; the fixed default is kept for an empty result or
	 * one that fails to parse, while valid JSON without message yields optString's fallback.
	 */
	public static String parserResult(String result) {
		String msg = "请求失败";
		if (!StringUtil.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				msg = obj.optString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * Each request reports every response through exactly one of its two methods.
	 */
	public interface ILoginCallback {
		public void loginSuccess(String msg, User user);

		public void loginFail(String msg);
	}

	public static interface IRegisterCallback {
		public void registerSuccess(String msg, User user);

		public void registerFail(String msg);
	}

	public static interface IGetVerifyCode {
		public void sendSuccess();

		public void sendFail(String msg);
	}

	public static interface IModifyPassword {
		public void modifySuccess(String msg);

		public void modifyFail(String msg);
	}

	public static interface ILoginOutCallBack {
		public void loginOutSuccess(String msg);

		public void loginOutFail(String msg);
	}

}
