// Stands in for the app's servers: the passport (sessions, users, phone confirmations, passwords),
// the follows sync and the points service (integral user, point, rule).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Stands in for the app's servers: accounts. They start from data.json's accounts and live in
 * memory: registration adds one, a password reset changes one, a sync changes what one follows,
 * earning points adds to its history. A phone gets a confirmation code (no SMS is sent: code(phone)
 * returns it and the server prints it). Login and registration open a session, kept by the
 * cookie SESSION, on which the sync, the points and logout rely. A score is the sum of the scores of
 * the rules behind an account's points.
 */
public final class Accounts {
	private static final String SESSION = "_passport_session";
	private static final String[] TYPES = { "Bank", "Shop", "Deal" };
	private static final Map<String, Account> BY_PHONE = new HashMap<String, Account>();
	private static final Map<String, String> CODES = new HashMap<String, String>();
	private static final Map<String, Account> SESSIONS = new HashMap<String, Account>();
	private static final Random RANDOM = new Random();

	private static final class Account {
		int id;
		String password;
		/** Per type (Bank, Shop, Deal) the ids followed, and per "type:id" the time of the last change. */
		final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
		final Map<String, Long> changed = new HashMap<String, Long>();
		/** Points earned: rule key and date. */
		final List<String[]> points = new ArrayList<String[]>();
	}

	static {
		for (JSONObject record : Data.list("accounts")) {
			Account account = new Account();
			account.id = record.optInt("id");
			account.password = record.optString("password");
			for (String type : TYPES) {
				JSONArray ids = record.optJSONObject("follows").optJSONArray(type);
				account.follows.put(type, new LinkedHashSet<String>());
				for (int i = 0; i < ids.length(); i++) {
					account.follows.get(type).add(ids.optString(i));
				}
			}
			JSONArray points = record.optJSONArray("points");
			for (int i = 0; i < points.length(); i++) {
				account.points.add(new String[] { points.optJSONObject(i).optString("key"), points.optJSONObject(i).optString("date") });
			}
			BY_PHONE.put(record.optString("phone_number"), account);
		}
	}

	private Accounts() {
	}

	static void routes() {
		StubServer.route("/m/sessions", Accounts::sessions);
		StubServer.route("/m/users", Accounts::register);
		StubServer.route("/m/phone_confirmations", Accounts::confirmation);
		StubServer.route("/m/passwords", Accounts::resetPassword);
		StubServer.route("/v1/android/users/mine/follows/sync.json", Accounts::sync);
		StubServer.route("/integral/user", Accounts::score);
		StubServer.route("/integral/point", Accounts::earn);
		StubServer.route("/integral/rule", Accounts::rules);
	}

	/** The confirmation code last sent to that phone and not used yet, or null. */
	public static synchronized String code(String phone) {
		return CODES.get(phone);
	}

	private static Response message(int status, String message) throws JSONException {
		return Response.json(status, new JSONObject().put("message", message).toString());
	}

	/** Opens a session for the account: its id and token, and the cookie that names it. */
	private static Response open(Account account) throws JSONException {
		String token = UUID.randomUUID().toString();
		SESSIONS.put(token, account);
		Response response = Response.json(new JSONObject().put("id", account.id).put("access_token", token));
		response.cookie = SESSION + "=" + token + "; Path=/; HttpOnly";
		return response;
	}

	/** The session's token named by the request's cookie, or "". */
	private static String token(Request request) {
		for (String cookie : request.cookies.split(";")) {
			if (cookie.trim().startsWith(SESSION + "=")) {
				return cookie.trim().substring(SESSION.length() + 1);
			}
		}
		return "";
	}

	/** POST /m/sessions logs in (phone_number, password); with _method=DELETE it logs out. */
	private static synchronized Response sessions(Request request) throws JSONException {
		if ("DELETE".equals(request.get("_method"))) {
			SESSIONS.remove(token(request));
			Response response = message(200, "已退出登录");
			response.cookie = SESSION + "=; Max-Age=0; Path=/";
			return response;
		}
		Account account = BY_PHONE.get(request.get("phone_number"));
		if (account == null || !account.password.equals(request.get("password"))) {
			return message(401, "手机号或密码错误");
		}
		return open(account);
	}

	/** The first rule a new password breaks, or null. */
	private static String passwordFault(Request request) {
		if (request.get("password").length() < 6) {
			return "密码至少为6个字符";
		}
		return request.get("password").equals(request.get("password_confirmation")) ? null : "两次输入的密码不一致";
	}

	/** The fault of the request's confirmation code for that phone, or null. */
	private static String codeFault(String phone, Request request) {
		return request.get("phone_confirmation").equals(CODES.get(phone)) ? null : "验证码错误";
	}

	/** POST /m/users registers a phone with its code and a password (twice), then logs in. */
	private static synchronized Response register(Request request) throws JSONException {
		String phone = request.get("phone_number");
		String fault = BY_PHONE.containsKey(phone) ? "该手机号已注册" : codeFault(phone, request);
		if (fault == null) {
			fault = passwordFault(request);
		}
		if (fault == null && !"true".equals(request.get("agreement"))) {
			fault = "请同意用户协议";
		}
		if (fault != null) {
			return message(400, fault);
		}
		CODES.remove(phone);
		Account account = new Account();
		account.password = request.get("password");
		for (Account other : BY_PHONE.values()) {
			account.id = Math.max(account.id, other.id + 1);
		}
		for (String type : TYPES) {
			account.follows.put(type, new LinkedHashSet<String>());
		}
		BY_PHONE.put(phone, account);
		return "true".equals(request.get("auto_login")) ? open(account) : Response.json(new JSONObject().put("id", account.id));
	}

	/**
	 * POST /m/phone_confirmations sends a code to an 11-digit phone: registered=false for a phone
	 * not yet registered, true for one that is. 201 when sent.
	 */
	private static synchronized Response confirmation(Request request) throws JSONException {
		String phone = request.get("phone_number");
		if (!phone.matches("1\\d{10}")) {
			return message(400, "手机号码格式不正确");
		}
		boolean registered = BY_PHONE.containsKey(phone);
		if (registered != "true".equals(request.get("registered"))) {
			return message(400, registered ? "该手机号已注册" : "该手机号未注册");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(phone, code);
		System.out.println("[stand-in server] confirmation code for " + phone + ": " + code);
		return message(201, "验证码已发送");
	}

	/** POST /m/passwords sets a registered phone's new password with its code. 201 when done. */
	private static synchronized Response resetPassword(Request request) throws JSONException {
		String phone = request.get("phone_number");
		Account account = BY_PHONE.get(phone);
		String fault = account == null ? "该手机号未注册" : codeFault(phone, request);
		if (fault == null) {
			fault = passwordFault(request);
		}
		if (fault != null) {
			return message(400, fault);
		}
		CODES.remove(phone);
		account.password = request.get("password");
		return message(201, "密码已修改，请用新密码登录");
	}

	/**
	 * POST follows/sync.json: applies the device's changes (follows = {"Bank"|"Shop"|"Deal": {id:
	 * {"t": seconds, "s": 1 follow / -1 unfollow}}}; a change older than the last one kept for that
	 * item is dropped), then answers with all the account follows: banks [{id}], shops as the shop
	 * search gives them, deals grouped by deal_type_mobile.
	 */
	private static synchronized Response sync(Request request) throws JSONException {
		Account account = SESSIONS.get(token(request));
		if (account == null) {
			return message(401, "请先登录");
		}
		JSONObject changes = new JSONObject(request.get("follows").isEmpty() ? "{}" : request.get("follows"));
		for (String type : TYPES) {
			JSONObject items = changes.optJSONObject(type);
			for (Iterator<String> ids = items == null ? new ArrayList<String>().iterator() : items.keys(); ids.hasNext();) {
				String id = ids.next();
				long time = items.getJSONObject(id).getLong("t");
				if (time >= account.changed.getOrDefault(type + ":" + id, 0L)) {
					account.changed.put(type + ":" + id, time);
					if (items.getJSONObject(id).getInt("s") == 1) {
						account.follows.get(type).add(id);
					} else {
						account.follows.get(type).remove(id);
					}
				}
			}
		}
		JSONArray banks = new JSONArray();
		for (String id : account.follows.get("Bank")) {
			banks.put(new JSONObject().put("id", id));
		}
		JSONArray shops = new JSONArray();
		for (String id : account.follows.get("Shop")) {
			JSONObject shop = Data.find("shops", "id", id);
			if (shop != null) {
				shops.put(Data.shop(shop, Double.NaN, Double.NaN, Data.dealsOf(shop)));
			}
		}
		JSONObject deals = new JSONObject();
		for (String id : account.follows.get("Deal")) {
			JSONObject deal = Data.find("deals", "id", id);
			if (deal != null) {
				String type = deal.getString("deal_type_mobile");
				deals.put(type, (deals.has(type) ? deals.getJSONArray(type) : new JSONArray()).put(deal));
			}
		}
		return Response.json(new JSONObject().put("banks", banks).put("shops", shops).put("deals", deals));
	}

	/** The phone number of the session's account, or null when no one is logged in. */
	static synchronized String phone(Request request) {
		Account account = SESSIONS.get(token(request));
		for (Map.Entry<String, Account> entry : BY_PHONE.entrySet()) {
			if (account != null && entry.getValue() == account) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** The session's account when it is the user_id asked about, or null. */
	private static Account user(Request request) {
		Account account = SESSIONS.get(token(request));
		return account != null && String.valueOf(account.id).equals(request.get("user_id")) ? account : null;
	}

	private static JSONObject rule(String key) {
		return Data.find("integral_rules", "key", key);
	}

	private static int total(Account account) {
		int score = 0;
		for (String[] point : account.points) {
			score += rule(point[0]) == null ? 0 : rule(point[0]).optInt("score");
		}
		return score;
	}

	/** GET /integral/user?user_id: the score of the session's user. */
	private static synchronized Response score(Request request) throws JSONException {
		Account account = user(request);
		if (account == null) {
			return message(401, "请先登录");
		}
		return Response.json(new JSONObject().put("user_id", account.id).put("score", total(account)));
	}

	/**
	 * GET /integral/point?point_key&user_id: earns the rule's score for the session's user, at most
	 * max_per_day times a day. status 0 when earned, 1 for no such rule, 2 past the day's limit.
	 */
	private static synchronized Response earn(Request request) throws JSONException {
		Account account = user(request);
		if (account == null) {
			return message(401, "请先登录");
		}
		String key = request.get("point_key");
		String today = LocalDate.now().toString();
		JSONObject rule = rule(key);
		int earnedToday = 0;
		for (String[] point : account.points) {
			earnedToday += point[0].equals(key) && point[1].equals(today) ? 1 : 0;
		}
		int status = rule == null ? 1 : earnedToday >= rule.getInt("max_per_day") ? 2 : 0;
		if (status == 0) {
			account.points.add(new String[] { key, today });
		}
		return Response.json(new JSONObject().put("status", status).put("score", total(account)));
	}

	/** GET /integral/rule?product: the product's rules for earning points. */
	private static Response rules(Request request) throws JSONException {
		JSONArray rules = new JSONArray();
		for (JSONObject rule : Data.list("integral_rules")) {
			if (rule.getString("product").equals(request.get("product"))) {
				rules.put(new JSONObject().put("title", rule.getString("title")).put("description", rule.getString("description"))
						.put("score", rule.getInt("score")));
			}
		}
		return Response.json(rules);
	}
}
