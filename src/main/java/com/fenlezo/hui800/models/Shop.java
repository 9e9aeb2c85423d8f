/*
 * Shop models a merchant together with its first deal, ranking, first comment, first category and
 * first discovery, flattened into public fields. The JSON constructor treats many keys as required
 * and throws JSONException when one is missing, while optional keys leave defaults. writeToParcel
 * and CREATOR.createFromParcel define a fixed positional layout of the same fields, so both must
 * change together or every later field is read from the wrong slot.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop implements Parcelable {
	public String id;
	public String name;
	public String brandId;
	public String address;
	public String tel;
	public String shopDescription;
	public String busRoute;
	public String parking;
	public String cityId;
	public int districtId;
	public double lat;
	public double lng;
	public double latMapbar;
	public double lngMapbar;
	public double averagePrice;
	public String openTime;
	public String praise;
	public String distance; // 距离
	// deal
	public String dealTitle;
	public String dealStartTime;
	public String dealEndTime;
	public String source;
	public double originPrice;
	public double salePrice;
	public String bigImg;
	public String smallImg;
	public int dealType;

	public Brand brand;

	public String dealDescribe;
	public int dealCityId;
	public String dealNotice;
	public int dealSiteId;
	public String dealWapUrl;
	public int dealBrandId;
	public double dealDiscount;
	public int dealBoughtNum;
	public String dealId;
	public int[] bankIds;
	public int bankId;
	public boolean mobilePay;
	public String wapUrl;
	public String webUrl;

	// 推荐理由
	public String recommendReasons;

	public int totalDeals;
	public int totalBranches;
	public int totalComments;
	public String favoriteCase;

	public int isCollect;
	public String timeStamp;
	public String subCategoryCode;
	public String subCategoryName;
	public String topCategoryCode;

	// top rank
	public String topRankingArea;
	public String topRankingCategory;
	public String topRankingDimName;
	public int topRankingRank;
	// rank info
	public String rankInfoArea = "";
	public String rankInfoCategory = "";
	public String rankInfoOffset;

	public String rankInfoArea1 = "";
	public String rankInfoCategory1 = "";
	public String rankInfoOffset1;

	public int quan;
	public int huo;
	public int tuan;
	public int xin;

	public String commenCreateTime;
	public String commenContent;
	public String commenUserName = "";

	// 口碑
	public String discountNickname;
	public String discountDescription;
	public String discountTime;
	public String discountSmallImg;

	// shop type
	public int ismall;	
	
	public Shop() {

	}

	/**
	 * Required keys read with get* abort construction with JSONException when absent, for example
	 * id, name, address, district_id, deals, top_ranking and rank_infos. Keys read with opt* fall
	 * back to an empty string, 0 or false.
	 */
	public Shop(JSONObject jObj) throws JSONException {
		id = jObj.getString("id");
		name = jObj.getString("name");
		brandId = jObj.getString("brand_id");
		address = jObj.getString("address");
		shopDescription = jObj.getString("description");
		busRoute = jObj.getString("bus_route");
		parking = jObj.getString("parking");
		cityId = jObj.getString("city_id");
		// district_id must be an integer or a numeric string, otherwise getInt throws.
		districtId = jObj.getInt("district_id");
		// tel and, further down, distance are optional and become empty strings when missing; the
		// neighbouring fields are required.
		tel = jObj.optString("tel");
		// Numeric values are read as strings and then parsed, so both "12.5" and 12.5 work. An
		// empty or non-numeric string throws NumberFormatException, which is not a JSONException.
		averagePrice = Double.valueOf(jObj.getString("average_price"));
		lng = Double.valueOf(jObj.getString("lng"));
		lat = Double.valueOf(jObj.getString("lat"));
		lngMapbar = Double.valueOf(jObj.getString("lng_mapbar"));
		latMapbar = Double.valueOf(jObj.getString("lat_mapbar"));
		openTime = jObj.getString("open_attention");
		praise = jObj.getString("praise");
		distance = jObj.optString("distance");
		totalDeals = jObj.getInt("total_deals");
		totalBranches = jObj.getInt("total_branches");
		totalComments = jObj.getInt("total_comments");
		favoriteCase = jObj.getString("favorite_case");
		topCategoryCode = jObj.getString("top_category_code"); 
		ismall = jObj.getInt("is_mall");
		
		// Only the content of the first recommend reason is kept. A missing array or a non-object
		// first entry leaves recommendReasons null, while a first reason without content throws
		// JSONException.
		JSONArray recommendReasonsJSONArray = jObj.optJSONArray("recommend_reasons");
		if (recommendReasonsJSONArray != null && recommendReasonsJSONArray.optJSONObject(0) != null) {
			recommendReasons = recommendReasonsJSONArray.optJSONObject(0).getString("content");
		}

		// The deals array itself is required but may be empty; then the first deal is null and
		// every deal field keeps its default.
		JSONArray dealArray = jObj.getJSONArray("deals");
		JSONObject dealsJSONObject = dealArray.optJSONObject(0);
		// Inside a present deal, title, both times, source, both prices, deal_type_mobile and
		// image_urls with both s and b are required; the rest are optional.
		if (dealsJSONObject != null) {
			dealTitle = dealsJSONObject.getString("title");
			dealStartTime = dealsJSONObject.getString("start_time");
			dealEndTime = dealsJSONObject.getString("end_time");
			source = dealsJSONObject.getString("source");
			originPrice = dealsJSONObject.getDouble("origin_price");
			salePrice = dealsJSONObject.getDouble("sale_price");
			dealType = dealsJSONObject.getInt("deal_type_mobile");

			dealDescribe = dealsJSONObject.optString("description");
			dealCityId = dealsJSONObject.optInt("city_id");
			dealNotice = dealsJSONObject.optString("attention");
			dealSiteId = dealsJSONObject.optInt("site_id");
			dealWapUrl = dealsJSONObject.optString("source_url");
			dealBrandId = dealsJSONObject.optInt("brand_id");
			// The explicit 0 default makes a missing discount 0 rather than NaN, which optDouble
			// would otherwise return.
			dealDiscount = dealsJSONObject.optDouble("discount", 0);
			dealBoughtNum = dealsJSONObject.optInt("sold_count");
			dealId = dealsJSONObject.optString("id");
			JSONArray bankArray = dealsJSONObject.optJSONArray("bank_ids");
			// Only the deal's first bank id is stored. It stays 0 when the array is empty or missing.
			if (bankArray != null)
				bankId = bankArray.optInt(0);

			// mobile_pay is optional and defaults to false; wap_url and web_url default to empty
			// strings.
			mobilePay = dealsJSONObject.optBoolean("mobile_pay");
			wapUrl = dealsJSONObject.optString("wap_url");
			webUrl = dealsJSONObject.optString("web_url");

			JSONObject imgObj = dealsJSONObject.getJSONObject("image_urls");
			// 获取缩略图和大图的地址
			smallImg = imgObj.getString("s");
			bigImg = imgObj.getString("b");
		}

		// top_ranking is required; its inner fields are optional, and rank defaults to 0.
		JSONObject topRankingObj = jObj.getJSONObject("top_ranking");
		if (topRankingObj != null) {
			topRankingArea = topRankingObj.optString("area_name");
			topRankingCategory = topRankingObj.optString("category_name");
			topRankingDimName = topRankingObj.optString("dim_name");
			topRankingRank = topRankingObj.optInt("rank");
		}
		// At most the first two rank_infos entries are used. The second is read only when the
		// first exists, and an absent entry leaves its area and category fields at their
		// empty-string initializers and its offset null.
		JSONObject rankObj1 = jObj.getJSONArray("rank_infos").optJSONObject(0);
		JSONObject rankObj2 = jObj.getJSONArray("rank_infos").optJSONObject(1);

		if (rankObj1 != null) {
			rankInfoArea = rankObj1.getString("area_name");
			rankInfoCategory = rankObj1.getString("category_name");
			rankInfoOffset = rankObj1.getString("offset");

			if (rankObj2 != null) {
				rankInfoArea1 = rankObj2.getString("area_name");
				rankInfoCategory1 = rankObj2.getString("category_name");
				rankInfoOffset1 = rankObj2.getString("offset");
			}
		}
		// 获取团货券类型
		JSONObject jsonObjectDealType = jObj.optJSONObject("deal_types_counter");
		// Counts per deal type are keyed by the strings "0" to "3". A missing key or a missing
		// counter object leaves the count at 0.
		if (jsonObjectDealType != null) {
			quan = jsonObjectDealType.optInt("0");
			huo = jsonObjectDealType.optInt("1");
			tuan = jsonObjectDealType.optInt("2");
			xin = jsonObjectDealType.optInt("3");
		}

		// 获取第一条评论，包含评论时间，用户名，和评论内容
		JSONArray commenJSONArray = jObj.optJSONArray("comments");
		// Only the first comment is read; with no comments, commenUserName stays the empty string
		// and the time and content stay null.
		if (null != commenJSONArray && commenJSONArray.length() > 0) {
			JSONObject commenJSONObject = commenJSONArray.optJSONObject(0);
			commenUserName = commenJSONObject.optString("user_name");
			commenCreateTime = commenJSONObject.optString("create_time");
			commenContent = commenJSONObject.optString("content");
		}

		JSONArray catJsonArray = jObj.optJSONArray("categories");
		if (catJsonArray != null && catJsonArray.length() > 0) {
			JSONObject catJsonObject = catJsonArray.optJSONObject(0);
			subCategoryCode = catJsonObject.optString("code");
			subCategoryName = catJsonObject.optString("name");
		}
		// Unlike bankId, which holds only the first deal's first bank, bankIds copies every
		// shop-level bank id, and getInt throws when an entry is not a number. A missing array
		// leaves bankIds null; an empty one gives a zero-length array.
		JSONArray jsonArray = jObj.optJSONArray("bank_ids");
		if (jsonArray != null) {
			bankIds = new int[jsonArray.length()];
			for (int i = 0; i < bankIds.length; i++) {
				bankIds[i] = jsonArray.getInt(i);
			}
		}
		JSONArray disJsonArray = jObj.optJSONArray("discoveries");
		// From the first discovery only the description, time, first small image and user name are
		// taken; each missing part leaves its field null.
		if (disJsonArray != null && disJsonArray.length() > 0) {
			JSONObject discoveryObject = disJsonArray.optJSONObject(0);
			discountDescription = discoveryObject.optString("description");
			discountTime = discoveryObject.optString("created_at");

			// Here image_urls is an array, not an object as in the deal; only the small URL of its
			// first entry is kept.
			JSONArray imageUrlsArray = discoveryObject.optJSONArray("image_urls");
			if (null != imageUrlsArray && imageUrlsArray.length() > 0) {
				JSONObject imageUrls = imageUrlsArray.optJSONObject(0);
				discountSmallImg = imageUrls.optString("s");
			}
			JSONObject userObject = discoveryObject.optJSONObject("user");
			if (userObject != null)
				discountNickname = userObject.optString("name");
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Shop> CREATOR = new Creator<Shop>() {

		@Override
		public Shop createFromParcel(Parcel source) {
			// Reads in exactly the order writeToParcel writes and with the same types; a readInt
			// where writeDouble was used, for example, would misalign every following field.
			Shop shop = new Shop();

			shop.id = source.readString();
			shop.name = source.readString();
			shop.brandId = source.readString();
			shop.address = source.readString();
			shop.tel = source.readString();
			shop.shopDescription = source.readString();
			shop.busRoute = source.readString();
			shop.parking = source.readString();
			shop.cityId = source.readString();
			shop.districtId = source.readInt();
			shop.lat = source.readDouble();
			shop.lng = source.readDouble();
			shop.latMapbar = source.readDouble();
			shop.lngMapbar = source.readDouble();
			shop.averagePrice = source.readDouble();
			shop.openTime = source.readString();
			shop.praise = source.readString();
			shop.distance = source.readString();
			shop.dealTitle = source.readString();
			shop.dealStartTime = source.readString();
			shop.dealEndTime = source.readString();
			shop.source = source.readString();
			shop.originPrice = source.readDouble();
			shop.salePrice = source.readDouble();
			shop.bigImg = source.readString();
			shop.smallImg = source.readString();
			shop.dealType = source.readInt();
			shop.dealDescribe = source.readString();
			shop.dealCityId = source.readInt();
			shop.dealNotice = source.readString();
			shop.dealSiteId = source.readInt();
			shop.dealWapUrl = source.readString();
			shop.dealBrandId = source.readInt();
			shop.dealDiscount = source.readDouble();
			shop.dealBoughtNum = source.readInt();
			shop.dealId = source.readString();
			shop.bankId = source.readInt();
			shop.recommendReasons = source.readString();
			// mobilePay travels as an int, written as 1 for true and 0 for false; any other value
			// reads back as false.
			shop.mobilePay = source.readInt() == 1 ? true : false;
			shop.wapUrl = source.readString();
			shop.webUrl = source.readString();
			shop.totalDeals = source.readInt();
			shop.totalBranches = source.readInt();
			shop.totalComments = source.readInt();
			shop.favoriteCase = source.readString();
			shop.subCategoryCode = source.readString();
			shop.subCategoryName = source.readString();
			shop.topCategoryCode = source.readString();
			// top-ranking
			shop.topRankingArea = source.readString();
			shop.topRankingCategory = source.readString();
			shop.topRankingDimName = source.readString();
			shop.topRankingRank = source.readInt();
			// rank-info
			shop.rankInfoArea = source.readString();
			shop.rankInfoCategory = source.readString();
			shop.rankInfoOffset = source.readString();

			shop.rankInfoArea1 = source.readString();
			shop.rankInfoCategory1 = source.readString();
			shop.rankInfoOffset1 = source.readString();

			shop.commenContent = source.readString();
			shop.commenUserName = source.readString();
			shop.commenCreateTime = source.readString();

			shop.quan = source.readInt();
			shop.huo = source.readInt();
			shop.tuan = source.readInt();
			shop.xin = source.readInt();
			shop.ismall = source.readInt();

			shop.discountNickname = source.readString();
			shop.discountDescription = source.readString();
			shop.discountTime = source.readString();
			shop.discountSmallImg = source.readString();

			return shop;
		}

		@Override
		public Shop[] newArray(int size) {
			return new Shop[size];
		}
	};

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(name);
		parcel.writeString(brandId);
		parcel.writeString(address);
		parcel.writeString(tel);
		parcel.writeString(shopDescription);
		parcel.writeString(busRoute);
		parcel.writeString(parking);
		parcel.writeString(cityId);
		parcel.writeInt(districtId);
		parcel.writeDouble(lat);
		parcel.writeDouble(lng);
		parcel.writeDouble(latMapbar);
		parcel.writeDouble(lngMapbar);
		parcel.writeDouble(averagePrice);
		parcel.writeString(openTime);
		parcel.writeString(praise);
		parcel.writeString(distance);

		parcel.writeString(dealTitle);
		parcel.writeString(dealStartTime);
		parcel.writeString(dealEndTime);
		parcel.writeString(source);
		parcel.writeDouble(originPrice);
		parcel.writeDouble(salePrice);
		parcel.writeString(bigImg);
		parcel.writeString(smallImg);

		parcel.writeInt(dealType);

		parcel.writeString(dealDescribe);
		parcel.writeInt(dealCityId);
		parcel.writeString(dealNotice);
		parcel.writeInt(dealSiteId);
		parcel.writeString(dealWapUrl);
		parcel.writeInt(dealBrandId);
		parcel.writeDouble(dealDiscount);
		parcel.writeInt(dealBoughtNum);
		parcel.writeString(dealId);
		parcel.writeInt(bankId);

		parcel.writeString(recommendReasons);
		parcel.writeInt(mobilePay ? 1 : 0); // 1 是true
		parcel.writeString(wapUrl);
		parcel.writeString(webUrl);
		parcel.writeInt(totalDeals);
		parcel.writeInt(totalBranches);
		parcel.writeInt(totalComments);
		parcel.writeString(favoriteCase);
		parcel.writeString(subCategoryCode);
		parcel.writeString(subCategoryName);

		parcel.writeString(topCategoryCode);

		// top ranking
		parcel.writeString(topRankingArea);
		parcel.writeString(topRankingCategory);
		parcel.writeString(topRankingDimName);
		parcel.writeInt(topRankingRank);
		// rank info
		parcel.writeString(rankInfoArea);
		parcel.writeString(rankInfoCategory);
		parcel.writeString(rankInfoOffset);

		parcel.writeString(rankInfoArea1);
		parcel.writeString(rankInfoCategory1);
		parcel.writeString(rankInfoOffset1);

		// The comment fields are stored as content, then user name, then time. This differs from
		// the JSON reading order, but it must stay identical between the two parcel methods.
		parcel.writeString(commenContent);
		parcel.writeString(commenUserName);
		parcel.writeString(commenCreateTime);

		parcel.writeInt(quan);
		parcel.writeInt(huo);
		parcel.writeInt(tuan);
		parcel.writeInt(xin);
				
		parcel.writeInt(ismall);

		parcel.writeString(discountNickname);
		parcel.writeString(discountDescription);
		parcel.writeString(discountTime);
		parcel.writeString(discountSmallImg);

	}
}
