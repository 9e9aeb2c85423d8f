/*
 * Turns JSON response text into lists of model objects, with one of the PARSE_* codes choosing the
 * model class. parseAsJSONObject accepts either a bare object or an array, while parseAsJSONArray
 * reads an array stored under a key of a wrapping object. Both run each element through a switch
 * and return the list cast to the caller's T, so the caller must expect a List of the class that
 * matches the code. parserBrandData and parseUsedDeal each read one fixed response shape directly.
 * Parse errors are logged or printed, never thrown.
 */
package com.fenlezo.hui800.parser;

import android.text.TextUtils;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.models.ApkInfo;
import com.fenlezo.hui800.models.Bank;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.models.Comment;
import com.fenlezo.hui800.models.Deal;
import com.fenlezo.hui800.models.FindDiscount;
import com.fenlezo.hui800.models.Floor;
import com.fenlezo.hui800.models.Group;
import com.fenlezo.hui800.models.IntegrationRule;
import com.fenlezo.hui800.models.Promotion;
import com.fenlezo.hui800.models.RecomDishes;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.models.ShopImages;
import com.fenlezo.hui800.models.Ticket;
import com.fenlezo.hui800.models.UpLodePic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelParser {
	public static final String MODELS = "models";

	public static final String BRANDS = "brands";
	public static final String DEALS = "deals";
	public static final String SHOPS = "shops";
	public static final String COMMENTS = "comments";
	public static final String CATEGORIES = "categories";
	public static final String FLOORS = "floors";
	public static final String DISCOVERIES = "discoveries";
	public static final String FAVORITE_CASES = "favorite_cases";
	public static final String SHOP_COUNTERS = "shop_counters";
	public static final String SHOPIMGURLS = "image_urls";

	/**
	 * Codes for the function argument; each picks the model class built from one JSON element, and
	 * a code missing from a parser's switch adds no items.
	 */
	public static final int PARSE_INTEGRATION_RULE = 96;
	public static final int PARSE_UPLODE_IMG = 97;
	public static final int PARSE_SHOP_IMG = 98;
	public static final int PARSE_RECOM_DISHES = 99;
	public static final int PARSE_BRANDS = 100;
	public static final int PARSE_SHOPS = 101;
	public static final int PARSE_TICKETS = 102;
	public static final int PARSE_GROUP = 103;
	public static final int PARSE_CATEGORYS = 104;
	public static final int PARSE_FLOOR = 105;
	public static final int PARSE_COMMENT = 106;
	public static final int PARSE_BANKS = 107;
	public static final int PARSE_RECOMS = 108;
	public static final int PARSE_PROMOTIONS = 109;
	public static final int PARSE_DEALS = 110;
	public static final int PARSE_FIND_DISCOUNT = 111;

	/**
	 * Always returns a list, never null. Only PARSE_SHOPS, PARSE_RECOMS and PARSE_INTEGRATION_RULE
	 * produce items, so any other code gives an empty list. A null model or invalid JSON is logged
	 * and also gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parseAsJSONObject(String model, int function) {
		List<T> items = new ArrayList<T>();
		JSONArray jsonArray = null;
		try {
			// a single object is wrapped into an array
			if (!model.startsWith("[")) {
				// For example, {"id":1} becomes [{"id":1}], so one loop handles both shapes.
				StringBuffer sb = new StringBuffer();
				sb.append("[").append(model).append("]");
				model = sb.toString();
			}
			jsonArray = new JSONArray(model);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		if (jsonArray != null) {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				T item = null;
				JSONObject itemJson;
				// Errors are caught per element, so a bad element is logged and skipped while the
				// later ones are still parsed.
				try {
					itemJson = jsonArray.getJSONObject(i);
					if (itemJson != null) {
						switch (function) {

						case PARSE_SHOPS:
							// In this form each element wraps its shop under a "shop" key; an
							// element without that key throws and is skipped.
							JSONObject shopObject = itemJson
									.getJSONObject("shop");
							item = (T) new Shop(shopObject);
							break;
						case PARSE_RECOMS:
							item = (T) new ApkInfo(itemJson);
							break;
						case PARSE_INTEGRATION_RULE:
							item = (T) new IntegrationRule(itemJson);
							break;

						default:
							break;
						}
						if (item != null) {
							items.add(item);
						}
					}
				} catch (JSONException e) {
					LogUtil.e(e);
				}
			}

		}
		// Unchecked cast: T must be declared as a List of the matching model.
		return (T) items;

	}

	/**
	 * Returns null when model or arrayKey is empty, otherwise a list. A single try covers the
	 * whole loop, so a missing key or a failing element stops parsing and returns what was already
	 * added; a failure at index 3 keeps items 0 to 2.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parseAsJSONArray(String model, int function,
			String arrayKey) {
		List<T> items = null;
		if (!StringUtil.isEmpty(model) && !TextUtils.isEmpty(arrayKey)) {
			items = new ArrayList<T>();
			try {
				JSONObject currentObject = new JSONObject(model);
				JSONArray jsonArray = currentObject.getJSONArray(arrayKey);
				if (jsonArray != null) {
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						final JSONObject itemJson = jsonArray
								.getJSONObject(i);
						T item = null;
						if (itemJson != null) {
							switch (function) {
							case PARSE_FLOOR:
								item = (T) new Floor(itemJson);
								break;
							case PARSE_CATEGORYS:
								item = (T) new Category(itemJson);
								break;
							case PARSE_GROUP:
								item = (T) new Group(itemJson);
								break;
							case PARSE_BRANDS:
								item = (T) new Brand(itemJson);
								break;
							// Here the elements are shop objects themselves, with no "shop"
							// wrapper.
							case PARSE_SHOPS:
								item = (T) new Shop(itemJson);
								break;
							case PARSE_TICKETS:
								item = (T) new Ticket(itemJson);
								break;
							case PARSE_COMMENT:
								item = (T) new Comment(itemJson);
								break;
							case PARSE_BANKS:
								item = (T) new Bank(itemJson);
								break;
							case PARSE_RECOMS:
								item = (T) new ApkInfo(itemJson);
								break;
							case PARSE_PROMOTIONS:
								item = (T) new Promotion(itemJson);
								break;
							case PARSE_DEALS:
								item = (T) new Deal(itemJson);
								break;
							case PARSE_FIND_DISCOUNT:
								item = (T) new FindDiscount(itemJson);
								break;
							case PARSE_UPLODE_IMG:
								item = (T) new UpLodePic(itemJson);
								break;
							case PARSE_SHOP_IMG:
								item = (T) new ShopImages(itemJson);
								break;
							case PARSE_RECOM_DISHES:
								item = (T) new RecomDishes(itemJson);
								break;
							default:
								break;
							}
							if (item != null)
								items.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(e);
			}
		}
		return (T) items;

	}

	/**
	 * Every Shop gets the same Brand instance, which is empty when "brand" is absent. If "shops"
	 * is missing, the exception is only printed and the method returns an empty list.
	 */
	public static List<Shop> parserBrandData(String json) {
		List<Shop> shops = new ArrayList<Shop>();
		if (!StringUtil.isEmpty(json)) {
			try {
				JSONObject remote = new JSONObject(json);
				JSONObject branddata = remote.optJSONObject("brand");
				Brand brand;
				if (branddata != null) {
					brand = new Brand(branddata);
				} else {
					brand = new Brand();
				}
				JSONArray shopdata = remote.getJSONArray("shops");

				if (shopdata != null) {
					for (int i = 0; i < shopdata.length(); i++) {
						JSONObject shopobject = shopdata.getJSONObject(i);
						Shop shop = new Shop(shopobject);
						shop.brand = brand;
						shops.add(shop);
					}
					// keep the brand even when it has no shops
					if (shops.size() < 1) {
						Shop shop = new Shop();
						shop.brand = brand;
						shops.add(shop);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return shops;
	}

	/**
	 * "count" is put only when deal.amount_markers exists, and optInt gives 0 if "used" is absent;
	 * "code" comes from respond.code. Invalid JSON is logged and gives an empty map.
	 */
	public static Map<String, Integer> parseUsedDeal(String dealJson) {
		Map<String, Integer> resuleCount = new HashMap<String, Integer>();
		JSONObject remote;
		try {
			remote = new JSONObject(dealJson);
			JSONObject deal = remote.optJSONObject("deal");
			JSONObject markers = deal == null ? null : deal.optJSONObject("amount_markers");
			if (markers != null)
				resuleCount.put("count", markers.optInt("used"));
			resuleCount
					.put("code", remote.optJSONObject("respond").optInt("code"));
		} catch (JSONException e) {
			com.fenlezo.hui800.utils.LogUtil.e(e);
		}
		return resuleCount;
	}
}
