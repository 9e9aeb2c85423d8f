/*
 * Models a brand parsed from JSON and passed between Android components as a Parcelable. The JSON
 * constructor fills counts, description, contact and recommendation text, and the parcel methods
 * write and read a fixed subset of fields in one shared order. totalShops and shopList are outside
 * that subset, so a Brand rebuilt from a parcel has totalShops 0 and shopList null.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Brand implements Parcelable {

    public long id;
    public String name;
    public String logo;
    public String describe;
    public int xinCount, tuanCount, huoCount, quanCount;
    public int discountCount, branches;
    public String telPhone;
    public int mallTotalDeals, totalShops;
    /**
     * category and commendReason start as empty strings, so they stay non-null when the JSON lacks
     * them.
     */
    public String category = "";
    public String commendReason = "";
    public int commendRank;

    public List<Shop> shopList;

    public Brand() {

    }

    public Brand(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Most keys use opt methods and fall back to 0 or an empty string, but "total_shops" and
     * "recommend_reasons" use get methods, so either missing throws JSONException.
     */
    public Brand(JSONObject json) throws JSONException {
        id = json.optLong("id");
        name = json.optString("name");
        logo = json.optString("logo_url");
        discountCount = json.optInt("total_deals");
        describe = json.optString("description");
        branches = json.optInt("total_malls");
        totalShops = json.getInt("total_shops");
        telPhone = json.optString("tel");
        mallTotalDeals = json.optInt("mall_total_deals");
        JSONArray recommendReasonJsons = json.getJSONArray("recommend_reasons");
        if (recommendReasonJsons != null && recommendReasonJsons.length() > 0) {
            // Only the first recommend reason is kept; later ones are ignored.
            JSONObject recommendReasonJson = recommendReasonJsons.getJSONObject(0);
            commendReason = recommendReasonJson.optString("content");
            commendRank = recommendReasonJson.optInt("rank");
        }
        // The counter object's string keys "0" to "3" feed quanCount, huoCount, tuanCount and
        // xinCount in that order; a missing key gives 0.
        JSONObject typeJson = json.optJSONObject("deal_types_counter");
        if (typeJson != null) {
            quanCount = typeJson.optInt("0");
            huoCount = typeJson.optInt("1");
            tuanCount = typeJson.optInt("2");
            xinCount = typeJson.optInt("3");
        }
        JSONArray categoryNameJsons = json.optJSONArray("category_names");
        if (categoryNameJsons != null && categoryNameJsons.length() > 0) {
            category = "";
            // Names are joined with single spaces, e.g. ["A","B","C"] becomes "A B C"; the
            // builder's initial capacity is only a size hint.
            StringBuilder sb = new StringBuilder(categoryNameJsons.length());
            for (int i = 0; i < categoryNameJsons.length(); i++) {
                if (i != 0) {
                    sb.append(' ');
                }
                sb.append(categoryNameJsons.optString(i));
            }
            category = sb.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in CREATOR exactly, since a Parcel stores
     * values by position; a new field has to go in at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(logo);
        parcel.writeInt(discountCount);
        parcel.writeString(describe);
        parcel.writeInt(quanCount);
        parcel.writeInt(huoCount);
        parcel.writeInt(tuanCount);
        parcel.writeInt(xinCount);
        parcel.writeInt(branches);
        parcel.writeString(telPhone);
        parcel.writeInt(mallTotalDeals);
        parcel.writeString(category);
        parcel.writeString(commendReason);
        parcel.writeInt(commendRank);
    }

    /**
     * Rebuilds a Brand from the no-arg constructor, reading each value back in the order
     * writeToParcel wrote it.
     */
    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {

        @Override
        public Brand createFromParcel(Parcel source) {
            Brand brand = new Brand();
            brand.id = source.readLong();
            brand.name = source.readString();
            brand.logo = source.readString();
            brand.discountCount = source.readInt();
            brand.describe = source.readString();
            brand.quanCount = source.readInt();
            brand.huoCount = source.readInt();
            brand.tuanCount = source.readInt();
            brand.xinCount = source.readInt();
            brand.branches = source.readInt();
            brand.telPhone = source.readString();
            brand.mallTotalDeals = source.readInt();
            brand.category = source.readString();
            brand.commendReason = source.readString();
            brand.commendRank = source.readInt();
            return brand;
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };
}
