// Stands in for the app's servers: coupon brands, a brand's or a shop's deals, the shops of a deal,
// the "used" markers of deals and the mail that sends a coupon, deal or shop (sendmail.json).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Stands in for the app's servers: the coupon and group-deal paths. Lists page with page and
 * perpage and say has_next_page. city_id ("" or -1: any) keeps what a shop of the city offers;
 * usage_type show keeps coupons shown on the phone (usage type 1), print those printed (0).
 * <ul>
 * <li>GET /v1/android/brands.json: the brands with coupons (deal type 0) of that usage in the city;
 * stage_flag is taken as given.
 * <li>GET /v1/android/brands/{id}/deals.json, /v1/android/shops/{id}/deals.json: the brand's or the
 * shop's deals, narrowed by discount_type, city_id and usage_type.
 * <li>GET /v1/android/deals/{id}/shops.json: the shops where the deal applies.
 * <li>POST /v1/android/deals/{id}/amount_markers.json, flag=used: marks the deal used once per
 * device (uutype=client, uustr) or per logged-in user (uutype=user_id); a second mark answers 406
 * with code 8. The marks live in memory and add to the deal's amount_markers.used.
 * <li>GET /v1/android/sendmail.json?email&amp;ticketid|dealid|shopid&amp;content: status 200 for an
 * address that can take mail and a deal or shop that exists, else 400.
 * </ul>
 */
final class Coupons {
	private static final Map<String, Set<String>> MARKS = new HashMap<String, Set<String>>();

	private interface Convert {
		JSONObject apply(JSONObject record) throws JSONException;
	}

	private Coupons() {
	}

	static void routes() {
		StubServer.route("/v1/android/brands.json", Coupons::brands);
		StubServer.route("/v1/android/(brands|shops)/(\\w+)/deals.json", Coupons::deals);
		StubServer.route("/v1/android/deals/(\\w+)/shops.json", Coupons::shops);
		StubServer.route("/v1/android/deals/(\\w+)/amount_markers.json", Coupons::mark);
		StubServer.route("/v1/android/sendmail.json", Coupons::sendmail);
	}

	private static Response brands(Request request) throws JSONException {
		String city = request.get("city_id");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject brand : Data.list("brands")) {
			for (JSONObject deal : Data.list("deals")) {
				if (deal.optString("brand_id").equals(brand.optString("id")) && deal.optInt("deal_type_mobile") == 0
						&& inCity(deal, city) && usable(deal, request.get("usage_type"))) {
					found.add(brand);
					break;
				}
			}
		}
		return page(request, "brands", found, brand -> {
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (JSONObject shop : Data.SHOPS) {
				if (shop.optString("brand_id").equals(brand.optString("id")) && (city.isEmpty() || city.equals(shop.optString("city_id")))) {
					shops.add(shop);
				}
			}
			return Data.brand(brand, shops);
		});
	}

	private static Response deals(Request request) throws JSONException {
		String kind = request.match.group(1), id = request.match.group(2);
		JSONObject owner = Data.find(kind, "id", id);
		if (owner == null) {
			return Response.json(404, new JSONObject().put("error", "no such " + kind + " " + id).toString());
		}
		int type = request.getInt("discount_type", -1);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject deal : "brands".equals(kind) ? Data.list("deals") : Data.dealsOf(owner)) {
			if (deal.optString("brand_id").equals(id) || "shops".equals(kind)) {
				if ((type < 0 || deal.optInt("deal_type_mobile") == type) && inCity(deal, request.get("city_id"))
						&& usable(deal, request.get("usage_type"))) {
					found.add(deal);
				}
			}
		}
		return page(request, "deals", found, Coupons::deal);
	}

	private static Response shops(Request request) throws JSONException {
		JSONObject deal = Data.find("deals", "id", request.match.group(1));
		if (deal == null) {
			return Response.json(404, new JSONObject().put("error", "no such deal").toString());
		}
		JSONArray shops = new JSONArray();
		for (int i = 0; i < deal.getJSONArray("shop_ids").length(); i++) {
			JSONObject shop = Data.find("shops", "id", deal.getJSONArray("shop_ids").getString(i));
			shops.put(Data.shop(shop, Double.NaN, Double.NaN, Data.dealsOf(shop)));
		}
		return Response.json(new JSONObject().put("shops", shops).put("total_shops", shops.length()));
	}

	private static synchronized Response mark(Request request) throws JSONException {
		JSONObject deal = Data.find("deals", "id", request.match.group(1));
		String user = "user_id".equals(request.get("uutype")) ? Accounts.phone(request) : null;
		String who = user != null ? "user:" + user : "client".equals(request.get("uutype")) && !request.get("uustr").isEmpty() ? "client:" + request.get("uustr") : null;
		if (deal == null || who == null || !"used".equals(request.get("flag"))) {
			return Response.json(400, new JSONObject().put("respond", new JSONObject().put("code", 1)).toString());
		}
		boolean fresh = MARKS.computeIfAbsent(deal.getString("id"), k -> new HashSet<String>()).add(who);
		JSONObject out = new JSONObject().put("deal", deal(deal)).put("respond", new JSONObject().put("code", fresh ? 0 : 8));
		return Response.json(fresh ? 200 : 406, out.toString());
	}

	private static Response sendmail(Request request) throws JSONException {
		boolean known = Data.find("deals", "id", request.get("ticketid")) != null || Data.find("deals", "id", request.get("dealid")) != null
				|| Data.find("shops", "id", request.get("shopid")) != null;
		if (!known || request.get("content").isEmpty() || !request.get("email").matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
			return Response.json(400, new JSONObject().put("status", 400).put("message", "refused").toString());
		}
		return Response.json(new JSONObject().put("status", 200).put("message", "sent"));
	}

	/** A deal as the app reads it: its used count includes the marks. */
	static synchronized JSONObject deal(JSONObject deal) throws JSONException {
		Set<String> marks = MARKS.get(deal.getString("id"));
		JSONObject out = new JSONObject(deal.toString());
		int used = deal.getJSONObject("amount_markers").getInt("used") + (marks == null ? 0 : marks.size());
		return out.put("amount_markers", new JSONObject().put("used", used));
	}

	private static boolean inCity(JSONObject deal, String city) {
		JSONArray shops = deal.optJSONArray("shop_ids");
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shop = Data.find("shops", "id", shops.optString(i));
			if (city.isEmpty() || "-1".equals(city) || shop != null && city.equals(shop.optString("city_id"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean usable(JSONObject deal, String usage) {
		String wanted = "show".equals(usage) ? "1" : "print".equals(usage) ? "0" : null;
		JSONArray types = deal.optJSONArray("usage_types");
		for (int i = 0; wanted != null && types != null && i < types.length(); i++) {
			if (wanted.equals(types.optString(i))) {
				return true;
			}
		}
		return wanted == null;
	}

	private static Response page(Request request, String key, List<JSONObject> found, Convert convert) throws JSONException {
		int page = Math.max(1, request.getInt("page", 1)), perpage = Math.max(1, request.getInt("perpage", 10));
		int from = Math.min(found.size(), (page - 1) * perpage), to = Math.min(found.size(), from + perpage);
		JSONArray items = new JSONArray();
		for (JSONObject record : found.subList(from, to)) {
			items.put(convert.apply(record));
		}
		return Response.json(new JSONObject().put(key, items).put("total_" + key, found.size()).put("page", page)
				.put("perpage", perpage).put("has_next_page", to < found.size()));
	}
}
