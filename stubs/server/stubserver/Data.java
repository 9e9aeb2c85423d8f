// Stands in for the app's servers: the data they answer from, and the records built from it.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's servers: stubs/server/data.json (on the test class path as
 * stubserver/data.json) and the JSON records the app's parsers read, computed from it. Deals name
 * their shops in shop_ids; a shop names its sub-category in category_code.
 */
final class Data {
	static final JSONObject ROOT = load();
	static final List<JSONObject> SHOPS = list("shops");
	static final List<JSONObject> CATEGORIES = list("categories");
	private static final Map<String, List<JSONObject>> DEALS_BY_SHOP = new HashMap<String, List<JSONObject>>();

	static {
		for (JSONObject deal : list("deals")) {
			JSONArray shops = deal.optJSONArray("shop_ids");
			for (int i = 0; i < shops.length(); i++) {
				DEALS_BY_SHOP.computeIfAbsent(shops.optString(i), k -> new ArrayList<JSONObject>()).add(deal);
			}
		}
	}

	private Data() {
	}

	private static JSONObject load() {
		try (InputStream in = Data.class.getResourceAsStream("data.json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("can't read stubs/server/data.json", e);
		}
	}

	static List<JSONObject> list(String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = ROOT.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	/** Adds a record to that list (what users post, kept in memory), making the list when missing. */
	static synchronized void add(String key, JSONObject record) throws JSONException {
		if (!ROOT.has(key)) {
			ROOT.put(key, new JSONArray());
		}
		ROOT.getJSONArray(key).put(record);
	}

	/** The record of that list whose field has that value (compared as text), or null. */
	static JSONObject find(String key, String field, Object value) {
		for (JSONObject record : list(key)) {
			if (record.optString(field).equals(String.valueOf(value))) {
				return record;
			}
		}
		return null;
	}

	static List<JSONObject> dealsOf(JSONObject shop) {
		List<JSONObject> deals = DEALS_BY_SHOP.get(shop.optString("id"));
		return deals == null ? new ArrayList<JSONObject>() : deals;
	}

	static JSONObject category(String code) {
		return find("categories", "code", code);
	}

	/** True when the sub-category code is the category code or one of its children. */
	static boolean within(String subCode, String code) {
		JSONObject sub = category(subCode);
		return subCode.equals(code) || sub != null && code.equals(parent(sub).optString("code"));
	}

	/** The top-level category above a category, or the category itself when it is top-level. */
	static JSONObject parent(JSONObject category) {
		JSONObject parent = find("categories", "node_id", category.optInt("parent_node_id"));
		return parent == null ? category : parent;
	}

	static JSONObject district(int id) {
		for (JSONObject city : list("cities")) {
			JSONArray districts = city.optJSONArray("districts");
			for (int i = 0; i < districts.length(); i++) {
				if (districts.optJSONObject(i).optInt("id") == id) {
					return districts.optJSONObject(i);
				}
			}
		}
		return new JSONObject();
	}

	/** Great-circle distance in metres (haversine). */
	static double metres(double lat, double lng, JSONObject shop) {
		double dLat = Math.toRadians(shop.optDouble("lat") - lat);
		double dLng = Math.toRadians(shop.optDouble("lng") - lng);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(shop.optDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/**
	 * A shop as models/Shop reads it. deals are the ones to show (the first is the shop's headline
	 * deal); the counts cover all its deals. distance (metres) is given when lat/lng are numbers.
	 */
	static JSONObject shop(JSONObject shop, double lat, double lng, List<JSONObject> deals) throws JSONException {
		JSONObject out = new JSONObject(shop.toString());
		JSONObject category = category(shop.getString("category_code"));
		JSONObject counter = new JSONObject();
		Set<Integer> banks = new LinkedHashSet<Integer>();
		for (JSONObject deal : dealsOf(shop)) {
			String type = deal.getString("deal_type_mobile");
			counter.put(type, counter.optInt(type) + 1);
			JSONArray ids = deal.optJSONArray("bank_ids");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				banks.add(ids.getInt(i));
			}
		}
		int branches = 0, comments = 0, rank = 1;
		for (JSONObject other : SHOPS) {
			if (other != shop && other.optString("brand_id").equals(shop.optString("brand_id"))
					&& other.optString("city_id").equals(shop.optString("city_id"))) {
				branches++;
			}
			if (other.optInt("district_id") == shop.optInt("district_id")
					&& other.optString("category_code").equals(shop.optString("category_code"))
					&& other.optDouble("praise") > shop.optDouble("praise")) {
				rank++;
			}
		}
		for (JSONObject comment : list("comments")) {
			if (comment.optString("shop_id").equals(shop.getString("id"))) {
				comments++;
			}
		}
		out.put("top_category_code", parent(category).getString("code"));
		out.put("categories", new JSONArray().put(new JSONObject().put("code", category.getString("code")).put("name", category.getString("name"))));
		out.put("lat_mapbar", shop.getDouble("lat")).put("lng_mapbar", shop.getDouble("lng"));
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			out.put("distance", Math.round(metres(lat, lng, shop)));
		}
		out.put("deals", new JSONArray(deals));
		out.put("total_deals", dealsOf(shop).size());
		out.put("deal_types_counter", counter);
		out.put("bank_ids", new JSONArray(banks));
		out.put("total_branches", branches);
		out.put("total_comments", comments);
		out.put("top_ranking", new JSONObject().put("area_name", district(shop.getInt("district_id")).optString("name"))
				.put("category_name", category.getString("name")).put("dim_name", "口碑").put("rank", rank));
		if (!out.has("rank_infos")) {
			out.put("rank_infos", new JSONArray());
		}
		Shops.extras(out);
		return out;
	}

	/** A brand as models/Brand reads it, with counts over the given shops of it. */
	static JSONObject brand(JSONObject brand, List<JSONObject> shops) throws JSONException {
		JSONObject out = new JSONObject(brand.toString());
		JSONObject counter = new JSONObject();
		Set<String> deals = new LinkedHashSet<String>(), mallDeals = new LinkedHashSet<String>();
		Set<String> malls = new LinkedHashSet<String>(), categories = new LinkedHashSet<String>();
		for (JSONObject shop : shops) {
			categories.add(category(shop.getString("category_code")).getString("name"));
			if (shop.has("mall_id")) {
				malls.add(shop.getString("mall_id"));
			}
			for (JSONObject deal : dealsOf(shop)) {
				if (deals.add(deal.getString("id"))) {
					String type = deal.getString("deal_type_mobile");
					counter.put(type, counter.optInt(type) + 1);
				}
				if (shop.has("mall_id")) {
					mallDeals.add(deal.getString("id"));
				}
			}
		}
		return out.put("total_shops", shops.size()).put("total_deals", deals.size()).put("total_malls", malls.size())
				.put("mall_total_deals", mallDeals.size()).put("deal_types_counter", counter)
				.put("category_names", new JSONArray(categories));
	}
}
