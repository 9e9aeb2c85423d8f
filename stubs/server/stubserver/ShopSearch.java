// Stands in for the app's servers: GET /v1/android/shops/search.json.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Stands in for the app's servers: the shop search behind the home count, search, nearby, map,
 * group-deal, credit-card, mall and brand lists. Each parameter narrows the shops; absent, "" or -1
 * means no restriction: city_id, keywords, top_category_code, second_category_code, district_id,
 * bizone_id, brand_id, shop_type=mall, except_shop_ids, distance (km from latitude/longitude),
 * has_deals=1, discount_type (0 coupons, 1 promotions, 2 group deals, 3 credit-card offers) and
 * bank_ids (comma list). order_by is distance_asc (when located) or field_asc/field_desc on a
 * number field of the shops; page and perpage page the result. counters_discount_types and
 * counters_categories add shop_counters, each counted without its own filter; brand_id adds brand.
 */
final class ShopSearch {
	private final Request request;
	private final String keywords;
	private final int discountType;
	private final boolean hasDeals;
	private final Set<String> banks;
	private final double lat, lng;

	private ShopSearch(Request request) {
		this.request = request;
		keywords = request.get("keywords").toLowerCase();
		discountType = request.getInt("discount_type", -1);
		hasDeals = "1".equals(request.get("has_deals"));
		banks = ids("bank_ids");
		lat = request.getDouble("latitude");
		lng = request.getDouble("longitude");
	}

	static Response answer(Request request) throws JSONException {
		ShopSearch search = new ShopSearch(request);
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<JSONObject> anyCategory = new ArrayList<JSONObject>(), anyDeal = new ArrayList<JSONObject>();
		for (JSONObject shop : Data.SHOPS) {
			if (search.place(shop)) {
				boolean category = search.category(shop), deals = search.deals(shop);
				if (category && deals) {
					found.add(shop);
				}
				if (deals) {
					anyCategory.add(shop);
				}
				if (category) {
					anyDeal.add(shop);
				}
			}
		}
		found.sort(search.order());
		int page = Math.max(1, request.getInt("page", 1)), perpage = Math.max(0, request.getInt("perpage", 10));
		int from = Math.min(found.size(), (page - 1) * perpage), to = Math.min(found.size(), from + perpage);
		JSONArray shops = new JSONArray();
		for (JSONObject shop : found.subList(from, to)) {
			shops.put(Data.shop(shop, search.lat, search.lng, search.dealsOf(shop)));
		}
		Set<String> deals = new HashSet<String>();
		for (JSONObject shop : found) {
			for (JSONObject deal : search.dealsOf(shop)) {
				deals.add(deal.getString("id"));
			}
		}
		JSONObject out = new JSONObject().put("shops", shops).put("total_shops", found.size()).put("total_deals", deals.size())
				.put("page", page).put("perpage", perpage).put("has_next_page", to < found.size());
		JSONObject counters = new JSONObject();
		if ("true".equals(request.get("counters_discount_types"))) {
			search.countDiscountTypes(anyDeal, counters);
		}
		if ("true".equals(request.get("counters_categories"))) {
			counters.put("by_categories", countCategories(anyCategory));
		}
		if (counters.length() > 0) {
			out.put("shop_counters", counters);
		}
		JSONObject brand = Data.find("brands", "id", request.get("brand_id"));
		if (brand != null) {
			List<JSONObject> branches = new ArrayList<JSONObject>();
			for (JSONObject shop : Data.SHOPS) {
				if (shop.optString("brand_id").equals(request.get("brand_id")) && search.matches("city_id", shop)) {
					branches.add(shop);
				}
			}
			out.put("brand", Data.brand(brand, branches));
		}
		return Response.json(out);
	}

	private Set<String> ids(String name) {
		Set<String> ids = new HashSet<String>(Arrays.asList(request.get(name).split(",")));
		ids.remove("");
		return ids;
	}

	private boolean located() {
		return !Double.isNaN(lat) && !Double.isNaN(lng);
	}

	/** True when the parameter is absent, "" or -1, or equals the shop's field of that name. */
	private boolean matches(String name, JSONObject shop) {
		String wanted = request.get(name);
		return wanted.isEmpty() || "-1".equals(wanted) || wanted.equals(shop.optString(name));
	}

	/** The filters on where the shop is and what it is, apart from category and deals. */
	private boolean place(JSONObject shop) {
		double km = request.getDouble("distance");
		JSONObject brand = Data.find("brands", "id", shop.optString("brand_id"));
		JSONObject category = Data.category(shop.optString("category_code"));
		String text = shop.optString("name") + shop.optString("address") + (brand == null ? "" : brand.optString("name"))
				+ category.optString("name") + Data.parent(category).optString("name");
		return matches("city_id", shop) && matches("district_id", shop) && matches("bizone_id", shop) && matches("brand_id", shop)
				&& text.toLowerCase().contains(keywords)
				&& (!"mall".equals(request.get("shop_type")) || shop.optInt("is_mall") == 1)
				&& !ids("except_shop_ids").contains(shop.optString("id"))
				&& (Double.isNaN(km) || !located() || Data.metres(lat, lng, shop) <= km * 1000);
	}

	private boolean category(JSONObject shop) {
		String code = shop.optString("category_code");
		String top = request.get("top_category_code"), second = request.get("second_category_code");
		return (top.isEmpty() || Data.within(code, top)) && (second.isEmpty() || Data.within(code, second));
	}

	private boolean deals(JSONObject shop) {
		return !hasDeals && discountType < 0 && banks.isEmpty() || !dealsOf(shop).isEmpty();
	}

	/** The shop's deals of the asked discount type that take one of the asked banks' cards. */
	private List<JSONObject> dealsOf(JSONObject shop) {
		List<JSONObject> deals = new ArrayList<JSONObject>();
		for (JSONObject deal : Data.dealsOf(shop)) {
			if ((discountType < 0 || deal.optInt("deal_type_mobile") == discountType) && takesBank(deal)) {
				deals.add(deal);
			}
		}
		return deals;
	}

	private boolean takesBank(JSONObject deal) {
		JSONArray ids = deal.optJSONArray("bank_ids");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (banks.contains(ids.optString(i))) {
				return true;
			}
		}
		return banks.isEmpty();
	}

	private Comparator<JSONObject> order() {
		Matcher m = Pattern.compile("(\\w+)_(asc|desc)").matcher(request.get("order_by"));
		if (!m.matches() || "distance".equals(m.group(1)) && !located()) {
			return (a, b) -> 0;
		}
		String field = m.group(1);
		Comparator<JSONObject> ascending = Comparator.comparingDouble(
				shop -> "distance".equals(field) ? Data.metres(lat, lng, shop) : shop.optDouble(field, 0));
		return "desc".equals(m.group(2)) ? ascending.reversed() : ascending;
	}

	/** by_has_deals and by_discount_types: how many of the shops have deals, and of each type. */
	private void countDiscountTypes(List<JSONObject> shops, JSONObject counters) throws JSONException {
		JSONObject byType = new JSONObject().put("0", 0).put("1", 0).put("2", 0).put("3", 0);
		int withDeals = 0;
		for (JSONObject shop : shops) {
			Set<String> types = new LinkedHashSet<String>();
			for (JSONObject deal : Data.dealsOf(shop)) {
				if (takesBank(deal)) {
					types.add(deal.getString("deal_type_mobile"));
				}
			}
			for (String type : types) {
				byType.put(type, byType.getInt(type) + 1);
			}
			withDeals += types.isEmpty() ? 0 : 1;
		}
		counters.put("by_has_deals", withDeals).put("by_discount_types", byType);
	}

	/** by_categories: the category tree, each with the number of the shops (or of their brands) in it. */
	private static JSONArray countCategories(List<JSONObject> shops) throws JSONException {
		JSONArray tree = new JSONArray();
		for (JSONObject top : Data.CATEGORIES) {
			if (top.getInt("parent_node_id") == -1) {
				JSONArray children = new JSONArray();
				for (JSONObject child : Data.CATEGORIES) {
					if (child.getInt("parent_node_id") == top.getInt("node_id")) {
						children.put(count(child, shops));
					}
				}
				tree.put(count(top, shops).put("children", children));
			}
		}
		return tree;
	}

	private static JSONObject count(JSONObject category, List<JSONObject> shops) throws JSONException {
		String code = category.getString("code");
		boolean brands = Data.within(code, "10000000");
		Set<String> seen = new HashSet<String>();
		for (JSONObject shop : shops) {
			JSONObject brand = Data.find("brands", "id", shop.optString("brand_id"));
			if (brands && brand != null && Data.within(brand.getString("category_code"), code)) {
				seen.add(brand.getString("id"));
			} else if (!brands && Data.within(shop.getString("category_code"), code)) {
				seen.add(shop.getString("id"));
			}
		}
		return new JSONObject(category.toString()).put(brands ? "total_brands" : "total_shops", seen.size());
	}
}
