/*
 * Parses a deal from JSON and passes it between Android components as a Parcelable. Every scalar
 * key is required, so a missing one throws JSONException, and only the large image URL and the
 * first bank id are kept.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deal implements Parcelable {
    public String id;
    public String tittle;
    public String bigImg;
    public String endtime;

    public String description;
    public String bankid;
    public String starttime;
    public String attention;
    public int dealtype;

    public Deal() {

    }

    /**
     * "image_urls" must be an object with a "b" entry; its small image is not read. bankid stays
     * null when "bank_ids" is missing or empty.
     */
    public Deal(JSONObject json) throws JSONException {
        id = json.getString("id");
        tittle = json.getString("title");
        endtime = json.getString("end_time");
        starttime = json.getString("start_time");
        dealtype = json.getInt("deal_type_mobile");
        description = json.getString("description");
        attention = json.getString("attention");
        JSONObject jsonImg = json.getJSONObject("image_urls");
        bigImg = jsonImg.getString("b");
        JSONArray bankIds = json.optJSONArray("bank_ids");
        if (bankIds != null && bankIds.length() > 0) {
            bankid = bankIds.getString(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written in the order id, bankid, title, description, start, end, attention, image, type,
     * which differs from the field declaration order; createFromParcel reads in this same order,
     * so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(bankid);
        parcel.writeString(tittle);
        parcel.writeString(description);
        parcel.writeString(starttime);
        parcel.writeString(endtime);
        parcel.writeString(attention);
        parcel.writeString(bigImg);
        parcel.writeInt(dealtype);
    }

    /**
     * Recreates a Deal field by field from a Parcel produced by writeToParcel, starting from the
     * no-arg constructor.
     */
    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {

        @Override
        public Deal createFromParcel(Parcel source) {
            Deal deal = new Deal();
            deal.id = source.readString();
            deal.bankid = source.readString();
            deal.tittle = source.readString();
            deal.description = source.readString();
            deal.starttime = source.readString();
            deal.endtime = source.readString();
            deal.attention = source.readString();
            deal.bigImg = source.readString();
            deal.dealtype = source.readInt();
            return deal;
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };
}
