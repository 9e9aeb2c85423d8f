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

	@SuppressWarnings("unchecked")
	public static <T> T parseAsJSONObject(String model, int function) {
		List<T> mAllData = new ArrayList<T>();
		JSONArray mJSONArray = null;
		try {
			// a single object is wrapped into an array
			if (!model.startsWith("[")) {
				StringBuffer sb = new StringBuffer();
				sb.append("[").append(model).append("]");
				model = sb.toString();
			}
			mJSONArray = new JSONArray(model);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		if (mJSONArray != null) {
			int length = mJSONArray.length();
			for (int i = 0; i < length; i++) {
				T temp = null;
				JSONObject mJSONObject;
				try {
					mJSONObject = mJSONArray.getJSONObject(i);
					if (mJSONObject != null) {
						switch (function) {

						case PARSE_SHOPS:
							JSONObject shopObject = mJSONObject
									.getJSONObject("shop");
							temp = (T) new Shop(shopObject);
							break;
						case PARSE_RECOMS:
							temp = (T) new ApkInfo(mJSONObject);
							break;
						case PARSE_INTEGRATION_RULE:
							temp = (T) new IntegrationRule(mJSONObject);
							break;

						default:
							break;
						}
						if (temp != null) {
							mAllData.add(temp);
						}
					}
				} catch (JSONException e) {
					LogUtil.e(e);
				}
			}

		}
		return (T) mAllData;

	}

	@SuppressWarnings("unchecked")
	public static <T> T parseAsJSONArray(String model, int function,
			String Mokey) {
		List<T> mAllData = null;
		if (!StringUtil.isEmpty(model) && !TextUtils.isEmpty(Mokey)) {
			mAllData = new ArrayList<T>();
			try {
				JSONObject currentObject = new JSONObject(model);
				JSONArray mJSONArray = currentObject.getJSONArray(Mokey);
				if (mJSONArray != null) {
					int length = mJSONArray.length();
					for (int i = 0; i < length; i++) {
						final JSONObject mJSONObject = mJSONArray
								.getJSONObject(i);
						T temp = null;
						if (mJSONObject != null) {
							switch (function) {
							case PARSE_FLOOR:
								temp = (T) new Floor(mJSONObject);
								break;
							case PARSE_CATEGORYS:
								temp = (T) new Category(mJSONObject);
								break;
							case PARSE_GROUP:
								temp = (T) new Group(mJSONObject);
								break;
							case PARSE_BRANDS:
								temp = (T) new Brand(mJSONObject);
								break;
							case PARSE_SHOPS:
								temp = (T) new Shop(mJSONObject);
								break;
							case PARSE_TICKETS:
								temp = (T) new Ticket(mJSONObject);
								break;
							case PARSE_COMMENT:
								temp = (T) new Comment(mJSONObject);
								break;
							case PARSE_BANKS:
								temp = (T) new Bank(mJSONObject);
								break;
							case PARSE_RECOMS:
								temp = (T) new ApkInfo(mJSONObject);
								break;
							case PARSE_PROMOTIONS:
								temp = (T) new Promotion(mJSONObject);
								break;
							case PARSE_DEALS:
								temp = (T) new Deal(mJSONObject);
								break;
							case PARSE_FIND_DISCOUNT:
								temp = (T) new FindDiscount(mJSONObject);
								break;
							case PARSE_UPLODE_IMG:
								temp = (T) new UpLodePic(mJSONObject);
								break;
							case PARSE_SHOP_IMG:
								temp = (T) new ShopImages(mJSONObject);
								break;
							case PARSE_RECOM_DISHES:
								temp = (T) new RecomDishes(mJSONObject);
								break;
							default:
								break;
							}
							if (temp != null)
								mAllData.add(temp);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(e);
			}
		}
		return (T) mAllData;

	}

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

	public static Map<String, Integer> parseUsedDeal(String DealJson) {
		Map<String, Integer> resuleCount = new HashMap<String, Integer>();
		JSONObject remote;
		try {
			remote = new JSONObject(DealJson);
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
