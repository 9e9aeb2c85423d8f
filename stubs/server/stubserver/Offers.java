// Stands in for the app's servers: a mall's deals, a mall's brands by floor, and brand lists by category.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Stands in for the app's servers:
 * GET /malls/{id}/deals.json (deals of the mall and of the shops in it; brand_id, discount_type narrow),
 * GET /malls/{id}/brands/floors.json (the brands of the shops in the mall, grouped by floor_name;
 * brands_perpage, order_by=floor_name_asc|desc),
 * GET /categories/{code}/brands.json (brands of that category with shops in city_id; has_deals=1,
 * keywords narrow; counters_categories=code adds that category's brand counts per sub-category).
 * Lists are paged by page and perpage; a deal's used count includes the marks Coupons keeps.
 */
final class Offers {
	private Offers() {
	}

	static void routes() {
		StubServer.route("/v1/android/malls/(\\w+)/deals.json", Offers::mallDeals);
		StubServer.route("/v1/android/malls/(\\w+)/brands/floors.json", Offers::floors);
		StubServer.route("/v1/android/categories/(\\w+)/brands.json", Offers::categoryBrands);
	}

	private static Response mallDeals(Request request) throws JSONException {
		String mall = request.match.group(1), brand = request.get("brand_id");
		Map<String, JSONObject> deals = new LinkedHashMap<String, JSONObject>();
		for (JSONObject shop : Data.SHOPS) {
			if ((mall.equals(shop.optString("id")) || mall.equals(shop.optString("mall_id")))
					&& (brand.isEmpty() || brand.equals(shop.optString("brand_id")))) {
				for (JSONObject deal : Data.dealsOf(shop)) {
					deals.put(deal.getString("id"), deal);
				}
			}
		}
		int type = request.getInt("discount_type", -1);
		JSONArray out = new JSONArray();
		for (JSONObject deal : deals.values()) {
			if (type < 0 || deal.getInt("deal_type_mobile") == type) {
				out.put(Coupons.deal(deal));
			}
		}
		return Response.json(page(request, out, "deals").put("total_deals", out.length()));
	}

	private static Response floors(Request request) throws JSONException {
		String mall = request.match.group(1);
		Map<String, Map<String, List<JSONObject>>> floors = new LinkedHashMap<String, Map<String, List<JSONObject>>>();
		for (JSONObject shop : Data.SHOPS) {
			if (mall.equals(shop.optString("mall_id"))) {
				floors.computeIfAbsent(shop.getString("floor_name"), k -> new LinkedHashMap<String, List<JSONObject>>())
						.computeIfAbsent(shop.getString("brand_id"), k -> new ArrayList<JSONObject>()).add(shop);
			}
		}
		List<String> names = new ArrayList<String>(floors.keySet());
		names.sort("floor_name_desc".equals(request.get("order_by")) ? Comparator.reverseOrder() : Comparator.naturalOrder());
		int most = request.getInt("brands_perpage", Integer.MAX_VALUE);
		JSONArray out = new JSONArray();
		for (String name : names) {
			JSONArray brands = new JSONArray();
			for (Map.Entry<String, List<JSONObject>> inMall : floors.get(name).entrySet()) {
				if (brands.length() < most) {
					JSONObject brand = Data.find("brands", "id", inMall.getKey());
					Set<String> deals = new HashSet<String>();
					for (JSONObject shop : inMall.getValue()) {
						for (JSONObject deal : Data.dealsOf(shop)) {
							deals.add(deal.getString("id"));
						}
					}
					brands.put(Data.brand(brand, branches(brand, inMall.getValue().get(0).getString("city_id"), false))
							.put("mall_total_deals", deals.size()));
				}
			}
			out.put(new JSONObject().put("floor_name", name).put("total_brands", floors.get(name).size()).put("brands", brands));
		}
		return Response.json(page(request, out, "floors"));
	}

	private static Response categoryBrands(Request request) throws JSONException {
		String code = request.match.group(1), counted = request.get("counters_categories");
		JSONArray out = new JSONArray();
		List<JSONObject> anyCategory = new ArrayList<JSONObject>();
		String keywords = request.get("keywords").toLowerCase();
		for (JSONObject brand : Data.list("brands")) {
			List<JSONObject> shops = branches(brand, request.get("city_id"), "1".equals(request.get("has_deals")));
			if (!shops.isEmpty() && (brand.getString("name").toLowerCase().contains(keywords) || brand.optString("pinyin").contains(keywords))) {
				anyCategory.add(brand);
				if (Data.within(brand.getString("category_code"), code)) {
					out.put(Data.brand(brand, shops));
				}
			}
		}
		JSONObject answer = page(request, out, "brands").put("total_brands", out.length());
		JSONObject top = Data.category(counted);
		if (top != null) {
			JSONArray children = new JSONArray();
			for (JSONObject child : Data.CATEGORIES) {
				if (child.getInt("parent_node_id") == top.getInt("node_id")) {
					children.put(count(child, anyCategory));
				}
			}
			answer.put("counters_categories", new JSONArray().put(count(top, anyCategory).put("children", children)));
		}
		return Response.json(answer);
	}

	private static JSONObject count(JSONObject category, List<JSONObject> brands) throws JSONException {
		int n = 0;
		for (JSONObject brand : brands) {
			n += Data.within(brand.getString("category_code"), category.getString("code")) ? 1 : 0;
		}
		return new JSONObject(category.toString()).put("total_brands", n);
	}

	/** The brand's shops in the city ("" or -1: any), only those with deals when withDeals. */
	private static List<JSONObject> branches(JSONObject brand, String city, boolean withDeals) {
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject shop : Data.SHOPS) {
			if (shop.optString("brand_id").equals(brand.optString("id"))
					&& (city.isEmpty() || "-1".equals(city) || city.equals(shop.optString("city_id")))
					&& (!withDeals || !Data.dealsOf(shop).isEmpty())) {
				shops.add(shop);
			}
		}
		return shops;
	}

	/** That page of the items under key, with page, perpage and has_next_page. */
	private static JSONObject page(Request request, JSONArray items, String key) throws JSONException {
		int page = Math.max(1, request.getInt("page", 1)), perpage = Math.max(1, request.getInt("perpage", 10));
		int from = Math.min(items.length(), (page - 1) * perpage), to = Math.min(items.length(), from + perpage);
		JSONArray out = new JSONArray();
		for (int i = from; i < to; i++) {
			out.put(items.get(i));
		}
		return new JSONObject().put(key, out).put("page", page).put("perpage", perpage).put("has_next_page", to < items.length());
	}
}
