/*
 * Turns a discount record from JSON into five strings and carries them through a Parcel. Parsing
 * uses opt methods throughout, so absent keys do not throw: description and time fall back to
 * empty strings, while the image URLs and nickname stay null when their source is missing.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindDiscount implements Parcelable {

    public String discountNickname, discountDescription, discountTime,
            discountSmallImg, discountBigImg;

    public FindDiscount() {

    }

    public FindDiscount(JSONObject json) throws JSONException {
        discountDescription = json.optString("description");
        discountTime = json.optString("created_at");
        // Only the first image object is used; its "s" and "b" URLs fill the small and big image
        // fields.
        JSONArray imgJsons = json.optJSONArray("image_urls");
        if (imgJsons != null && imgJsons.length() > 0) {
            JSONObject imgJSON = imgJsons.optJSONObject(0);
            discountSmallImg = imgJSON.optString("s");
            discountBigImg = imgJSON.optString("b");
        }
        // The nickname comes from the nested "user" object's "name" key.
        JSONObject userJSON = json.optJSONObject("user");
        if (userJSON != null) {
            discountNickname = userJSON.optString("name");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All five fields are strings written in declaration order; createFromParcel reads them back
     * in that same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(discountNickname);
        parcel.writeString(discountDescription);
        parcel.writeString(discountTime);
        parcel.writeString(discountSmallImg);
        parcel.writeString(discountBigImg);
    }

    public static final Parcelable.Creator<FindDiscount> CREATOR = new Parcelable.Creator<FindDiscount>() {

        @Override
        public FindDiscount createFromParcel(Parcel source) {
            FindDiscount discount = new FindDiscount();
            discount.discountNickname = source.readString();
            discount.discountDescription = source.readString();
            discount.discountTime = source.readString();
            discount.discountSmallImg = source.readString();
            discount.discountBigImg = source.readString();
            return discount;
        }

        @Override
        public FindDiscount[] newArray(int size) {
            return new FindDiscount[size];
        }
    };
}
