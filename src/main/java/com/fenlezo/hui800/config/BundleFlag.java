/*
 * Holds shared constants only: string keys that other classes look up by exact value, and small
 * int codes, with no methods and no state. Every string value in the class is distinct, so no two
 * keys can overwrite each other in the same map. Several values match parameter names in
 * ParamBuilder ("shopid", "usage_type", "discount_type", "mall_id"). BRAND_ID here is "brandId",
 * not ParamBuilder's "brand_id", so the two sets of constants cannot be swapped freely.
 */
package com.fenlezo.hui800.config;

public class BundleFlag {
	public static final String USER = "user";
	public static final String SHOP = "shop";
	public static final String SHOP_LIST = "shop_list";
	public static final String SHOP_LIST_POSITION ="shop_list_position";
	public static final String DETAIL_LIST = "detail_list";
	public static final String DETAIL_LIST_POSITION = "detail_list_position";
	/**
	 * The value is camelCase, unlike most keys here. Lookups compare strings exactly, so
	 * "isFromAdvertise" and "isfromadvertise" would be two different keys.
	 */
	public static final String IS_FROM_ADVERTISE ="isFromAdvertise";
	public static final String SHOP_PICTURE_TYPE = "shop_picture_type";
	/**
	 * These three values sit right after SHOP_PICTURE_TYPE. SHOP_IMG_RECOM_DISH's "recomdishes"
	 * differs from RECOM_DISHES's "recom_dishes" only by the underscore, so using one constant in
	 * place of the other reads or writes a different entry.
	 */
	public static final String ShOP_IMG_FIND_DISCOUNT ="finddiscount";
	public static final String SHOP_IMG_RECOM_DISH ="recomdishes";
	public static final String SHOP_IMG_ALL="shopimages";
	public static final String RECOM_DISHES = "recom_dishes";
	public static final String USER_NAME = "user_name";
	public static final String USER_PWD = "user_pwd";
	public static final String USER_SCORE = "userscore";
	public static final String USER_ID = "user_id";
	public static final String USER_TOTAL_SCORE = "usertotalscore";
	public static final String IS_LOGIN = "is_login";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String WEBVIEW_URL = "webview_url";
	public static final String WEBVIEW_TITLE = "webview_title";
	public static final String DISCOUNT_TYPE="discount_type";
	public static final String ADVERTISE_RECEIVER = "advertise_receiver";
	public static final String SPLASH_GUIDE = "splash_guide";//启动页引导
	public static final String FROM_HUI800 = "from_hui800";
	/**
	 * Same value as ParamBuilder.SHOP_ID and ParamBuilder.MAIL_SHOPID, so the one string "shopid"
	 * serves both here and as a request parameter name.
	 */
	public static final String SHOP_ID = "shopid";
	public static final String PICTURE_TAG_MODE = "picture_tag_mode";//什么模式显示图片标签
	public static final String UPDATE_INITIAL ="update_initial";//主页是否更新品牌和分类
	public static final String CATEGORY_TOP="category_top";//主界面上的分类缓存
	public static final String CATEGORY_SEC="category_sec";
	public static final String BRAND="brand";//主界面上的品牌缓存
	public static final String BRAND_ID="brandId";//主界面上的品牌id
	public static final String MAP_CATEGORY_ARRAY ="map_category_array";
	public static final String MAP_TOP_CATEGORY ="map_top_category";
	public static final String MAP_SEC_CATEGORY ="map_sec_category";
	public static final String SHOP_IMG_TYPE ="shop_img_type";
	public static final String USAGE_TYPE="usage_type";
	public static final String BRAND_UPDATE_TIME="brand_update_time";//品牌更新时间
	public static final String UPDATE_INITIAL_TIME="update_initial_time";//分类更新时间
	public static final String USER_UPLODE_PIC ="uplodepic";
	public static final String NEAR_SHOPS_SIZE ="near_shops_size";
	public static final String SEARCH_KEYWORD ="search_keyword";
	public static final String PROMOTION_RECOM ="promotion_recom";
	public static final String BRAND_CATEGORY_MODE ="brand_category_mode";
	public static final String SAVE_INSTANCE_STATE_DEAL_SIZE ="save_instance_state_deal_size";
	public static final String ACCESS_TOKEN ="access_token";
	public static final String IS_AUTO_LOGIN ="is_auto_login";	
	public static final String MALL_ID ="mall_id";
	public static final String MALL_NAME ="mall_name";
	public static final String CURRENT_CITY_ID ="current_city_id";
	public static final String CURRENT_CITY_NAME ="current_city_name";
	public static final String USER_BIND_EMAIL ="user_bind_email";
	public static final String SHOP_IMG_LIST ="shop_img_list";
	public static final String SHOP_IMG_POSITON ="shop_img_position";
	public static final String IS_RECOMEND_FROM ="is_recomend_from";
	/**
	 * Unlike the short keys around it, this value is qualified with the app's package name in
	 * dotted form. That keeps it from matching a plain word used elsewhere.
	 */
	public static final String FLAG_SYNC_DATA_ACTION ="com.fenlezo.hui800.syncData";
	public static final String TITTLE ="tittle";
	public static final String ISMALL="ismall";
	public static final String ISACTION="isaction";
	public static final String ASSIST_SHOPLIST_INTATION ="assist_shoplist_intation";
	public static final String ASSIST_CREDIT_INTATION ="assist_credit_intation";
	public static final String IS_FIRST_LAUNCH ="is_first_launch";
	/** app更新异步请求 服务器返回数据中的versionCode */
	public static final String UPDATE_VERSIONCODE ="update_versioncode";
	// SharePrefences 存储 用户默认输入的邮箱地址
	public static final String SECONDARY_SEND_EMAIL ="secondary_send_email";
	public static final String GUIDE_ENABLE ="guide_enable";
	public static final String SEARCH_VOICE_KEYWORD ="search_voice_keyword";
	/**
	 * The int codes run from 1 to 9 with no value repeated, so code that receives one of them can
	 * tell each apart by value alone. A new code needs an unused value, such as 10, to keep that
	 * true.
	 */
	public static final int VOICE_REQUEST_CODE =1;//语音 req
	public static final int CENTER_TO_LOGIN =2;//登陆中心 req 登陆界面
	public static final int LOGIN_TO_REGISTER =3;//登陆界面 req 注册界面
	public static final int LOGIN_TO_FINDPWD =4;//登陆界面 req 找回密码 界面
	public static final int FINDPWD_TO_VERIFICATION =5;// 找回密码 req 找回密码验证界面
	public static final int SET_NETWORK =6;//设置网络 req
	public static final int CREDIT_HOME_LINK_CARD =7;// 信用卡首页 关联卡绑定信用卡 req
	public static final int UPLOAD_PIC_LOGIN =8;
	public static final int UPLOAD_PIC_OK =9;
	/**
	 * This is a String key like the ones above, not an int code, even though it follows the codes.
	 */
	public static final String UPLOAD_TYPE ="upload_type";
}
