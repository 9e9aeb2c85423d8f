/*
 * Builds addresses and parameters for requests to a remote HTTP API. Static constants give
 * endpoint addresses and parameter names, and static helpers splice an id into an endpoint path.
 * Each instance collects name/value pairs in the order they are added. A caller appends pairs
 * (using remove or clear to edit them), then passes getParamList() to parseGetUrl, which joins
 * them onto an address as a query string. The instance's list is its only state, and ArrayList is
 * not synchronized, so a builder should be used by one thread at a time.
 */
package com.fenlezo.hui800.config;

import com.fenlezo.hui800.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParamBuilder {
	public static final int DEFAULT_PAGE_SIZE = 10;
	public static final int DEFAULT_DISTANCE_SIZE =5;
	public static final int GRID_PAGE_SIZE = 18;
	public static final int MAX_PAGE_SIZE = 100;
	public static final int MAX_PAGE =20;
	public static final String PLATFORM = "platform";
	public static final String PRODUCT = "product";
	public static final String MALL = "mall";
	public static final String SHOP_ID = "shopid";
	public static final String DOMAIN = "domain";
	public static final String SHOP_TYPE = "shop_type";
	public static final String LAT = "latitude";
	public static final String LNG = "longitude";	
	public static final String ORDER_BY = "order_by";
	public static final String ORDER_DISTANCE_ASC ="distance_asc";
	public static final String ORDER_PRAISE_DESC ="praise_desc";
	public static final String DISTANCE = "distance";
	public static final String COUNTERS_KEYWORD ="keywords";
	public static final String COUNTERS_CATEGORIES ="counters_categories";
	public static final String COUNTERS_DISCOUNT_TYPES ="counters_discount_types";
	public static final String SHOP_USED_FLAG ="flag";
	public static final String SHOP_USED_TYPE ="uutype";
	public static final String SHOP_USED_STR ="uustr";
	
	/**
	 * BASE_URL has no trailing slash, so every path built from it starts with "/". For example,
	 * getShopDetailUrl("42") yields BASE_URL + "/shops/42/detail.json".
	 */
	public static final String BASE_URL = "http://m.api.coupon-app.example/v1/android";
	
	public static final String BRAND_LIST_MAIN = BASE_URL + "/brands.json";
	/**
	 * These two addresses, like FEEDBACK_URL and MOVIE_DOWNLOAD_URL, are full literals and do not
	 * change when BASE_URL does.
	 */
	public static final String CHECKCONFIG_URL = "http://m.api.group-deals.example/api/checkconfig";
	public static final String RECOMLIST_URL = "http://m.api.group-deals.example/media/recommend/coupon-app/android.json";
	public static final String SHOPLIST_URL = BASE_URL + "/shops/search.json";
	public static final String DEAL_USED_URL = BASE_URL + "/deals";
	public static final String SHOP_FEEDBACK_URL = BASE_URL + "/shop/feedback.json";
	public static final String UPLOADE_PICTURE_URL = BASE_URL + "/users/mine/images.json";
	public static final String SEND_MAIL= BASE_URL+"/sendmail.json";

	
	/**
	 * The brackets are part of the name. parseGetUrl encodes only values, so a name like this goes
	 * into a query string unencoded.
	 */
	public static final String SHOP_UPLOAD_IMAGES = "images[]";
	public static final String SHOP_UPLOAD_LABEL = "label";
	public static final String SHOP_UPLOAD_DESCRIPTION = "description";
	public static final String UPLOAD_FOLLOWS = "follows";
	
	/**
	 * Gives exactly the same string as getMallDealsUrl: the argument goes into the /malls/ segment
	 * despite its name. As in all the helpers below, the id is concatenated without encoding, and
	 * a null id becomes the text "null" in the path.
	 */
	public static String getCurrentMarketCoupon(String shopid) {
		return BASE_URL + "/malls/" + shopid + "/deals.json";
	}
	public static String getCouponFromShopUrl(String shopid) {
		return BASE_URL + "/shops/" + shopid + "/deals.json";
	}
	/**
	 * Gives the same path as getCommentListUrl. The two differ only in name, so both point at one
	 * endpoint.
	 */
	public static String getPostCommentUrl( String shopid) {
		return BASE_URL + "/shops/" + shopid + "/comments.json";
	}
	public static String getCouponShopListUrl(String couponid) {
		return  BASE_URL + "/deals/" + couponid + "/shops.json";
	}

	public static String getBrandDealListUrl(String brandId) {
		return BASE_URL + "/brands/" + brandId + "/deals.json";
	}
	
	public static String getCommentListUrl( String shopid) {
		return BASE_URL + "/shops/" + shopid + "/comments.json";
	}
	
	public static String getShopDetailUrl(String id) {
		return BASE_URL + "/shops/" + id + "/detail.json";
	}
	public static String getMallDealsUrl(String id) {
		return BASE_URL + "/malls/" + id + "/deals.json";
	}
	public static String getDealUsedUrl(String dealId) {
		return BASE_URL + "/deals/" + dealId +"/amount_markers.json";
	}
	/**
	 * The argument fills the /shops/{id} segment. For example, "7" yields BASE_URL +
	 * "/shops/7/discoveries.json".
	 */
	public static String getFindDiscountUrl(String dealId) {
		return BASE_URL + "/shops/" + dealId +"/discoveries.json";
	}
	public static String getShopImagesUrl(String shopId) {
		return BASE_URL + "/shops/" + shopId +"/images.json";
	}
	public static String getRecomDishesUrl(String shopId) {
		return BASE_URL + "/shops/" + shopId +"/images/favorite_cases.json";
	}
	
	public static String getBrandsFromShopUrl(String shopId){
		return BASE_URL + "/malls/" + shopId + "/brands/floors.json";
	}
	
	public static String getBrandDiscountListUrl(String categoryId){
		return BASE_URL + "/categories/" + categoryId + "/brands.json";
	}

	public static final String KEYWORDS ="keywords";
	public static final String BRAND_FILTER_WORD ="brand_filter_word";
	public static final String BANK_IDS ="bank_ids";
	public static final String CITY_ID ="city_id";
	public static final String BRANDS_SIZE ="brands_perpage";
	public static final String HAS_DEALS ="has_deals";
	public static final String HAS_DEALS_TRUE ="1";
	public static final String HAS_DEALS_ALL ="-1";
	public static final String REFILL_IF_EMPTY ="refill_if_empty";
	public static final String BRAND_SUB_CATEGORY ="10000000";
	public static final String FOOD_SUB_CATEGORY ="20000000";
	public static final String BIZONE_ID ="bizone_id";
	public static final String SECOND_CATEGORY_CODE ="second_category_code";
	public static final String TOP_CATEGORY_CODE ="top_category_code";
	public static final String DISTRICT_ID ="district_id";
	public static final String MALL_ID ="mall_id";
	public static final String EXCEPT_SHOP_IDS ="except_shop_ids";
	public static final String PICTURE_TAG_ID ="tag_id";
	public static final String COUPON_ID ="coupon_id";
	public static final String BRAND_ID ="brand_id";
	/**
	 * Unlike BASE_URL, this ends with "/", so the passport paths below join it with no leading
	 * slash, giving ".../m/sessions" and so on.
	 */
	public static final String PASSPORT_BASE_URL ="https://passport.group-deals.example/m/";
	public static final String PASSPORT_LOGIN_URL =PASSPORT_BASE_URL + "sessions";
	public static final String PASSPORT_REGISTER_URL =PASSPORT_BASE_URL + "users";
	public static final String PASSPORT_RESET_PASSWORD =PASSPORT_BASE_URL + "passwords";
	public static final String PASSPORT_GET_VERIFY_CODE =PASSPORT_BASE_URL + "phone_confirmations";
	public static final String VERIFY_CODE_CORRECT_URL ="https://passport.group-deals.example/users/password.json";
	public static final String SYNC_DATA_URL = BASE_URL +"/users/mine/follows/sync.json";
	public static final String SYNC_TYPE ="type";
	public static final int SYNC_BRAND_DATA_TAG =0;
	public static final int SYNC_SHOP_DATA_TAG =1;
	public static final int SYNC_BANK_DATA_TAG =5;
	public static final String FEEDBACK_URL ="http://m.api.group-deals.example/user/feedback";
	
	/*ParamBuilder默认的参数名*/
	public static final String PAGE_INDEX = "page";
	public static final String PAGE_SIZE = "perpage";
	
	public static final String STAGE_FLAG="stage_flag";
	public static final String USAGE_TYPE="usage_type";
	
	
	// 注册等参数名字
	public static final String USER_PHONE = "phone_number";
	public static final String USER_PHONE_VERIFY_CODE = "phone_confirmation";
	public static final String USER_PWD = "password";
	public static final String USER_CONFIRM_PWD = "password_confirmation";
	public static final String EMAIL = "email";
	public static final String AUTO_LOGIN = "auto_login";
	public static final String RESET_PWD_TOKEN = "reset_password_token";
	public static final String AGREEMENT ="agreement";
	public static final String USER_REGISTERED ="registered";
	public static final String DISCOUNT_TYPE="discount_type";
	
	public static final String MOVIE_DOWNLOAD_URL ="http://d.group-deals.example/dl/MovieApp.apk";
	
	/**
	 * Keeps insertion order and allows duplicate names. That order is the order the pairs appear
	 * in a query string built by parseGetUrl.
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	/* 增添参数 */
	public void append(String param, String value) {
		// Adds a new pair even if the name is already present. To replace a value, call
		// remove(param) first; otherwise both pairs are sent.
		params.add(new BasicNameValuePair(param, value));
	}
	
	public void append(String param, long value) {
		params.add(new BasicNameValuePair(param, String.valueOf(value)));
	}
	
	public void append(String param, int value) {
		params.add(new BasicNameValuePair(param, String.valueOf(value)));
	}
	
	public void append(String param, double value) {
		// String.valueOf(double) uses Java's Double.toString form: 116.4 becomes "116.4", but
		// 10000000.0 becomes "1.0E7". Large or very small numbers therefore reach the server in
		// exponent notation.
		params.add(new BasicNameValuePair(param, String.valueOf(value)));
	}
	
	public void append(String param, boolean value) {
		// Produces the text "true" or "false", not "1" or "0".
		params.add(new BasicNameValuePair(param, String.valueOf(value)));
	}
	
	/* 按参数名删除参数 */
	public void remove(String param) {
		// The loop walks from the end so that removing index i only shifts elements already
		// checked. Walking forward over [page, page, perpage] and removing index 0 would move the
		// second "page" into slot 0 and skip it. Every pair with a matching name is removed. A
		// null param removes nothing.
		for (int i = params.size() - 1; i >= 0; i--) {
			if (param != null && param.equals(params.get(i).getName())) {
				params.remove(i);
			}
		}
	}
	
	public List<NameValuePair> getParamList() {
		// Returns the builder's own list, not a copy. Changes made through it change the builder,
		// and a later clear() empties a list the caller still holds.
		return this.params;
	}
	
	/*清除Params*/
	public void clear() {
		// Empties the list so the same builder can be filled again for another request.
		params.clear();
	}
	
	/* 获取最终的url */
	public static String parseGetUrl(String resouce, List<NameValuePair> params) {
		// With no parameters, the resource comes back exactly as given, with no "?" added.
		if (params == null || params.size() == 0)
			return resouce;
		NameValuePair param;
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(resouce);
		int cntParams = params.size();
		for (int i = 0; i < cntParams; i++) {
			param = params.get(i);
			// The first pair always starts with "?". This assumes resouce has no query part of its
			// own; otherwise the result would contain two "?".
			if (i == 0) {
				sBuffer.append("?");
			} else {
				sBuffer.append("&");
			}
			// Only the value goes through StringUtil.urlEncode; the name is added as is. For
			// example, pairs (page,"1") and (perpage,"10") on SHOPLIST_URL give SHOPLIST_URL +
			// "?page=" + the encoded "1" + "&perpage=" + the encoded "10".
			sBuffer.append(param.getName()).append("=").append(StringUtil.urlEncode(param.getValue()));
		}
		return sBuffer.toString();
	}


	public static final String MAIL_DEALID="dealid";
	public static final String MAIL_SHOPID="shopid";
	public static final String MAIL_TICKETID="ticketid";
	public static final String MAIL_TCONTENT="content";
	public static final String MAIL_TCONTENT_MMS="content_mms";
	public static final String TRACKID ="trackid";


}
