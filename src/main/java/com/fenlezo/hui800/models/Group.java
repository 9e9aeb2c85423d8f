/*
 * Parses an offer with prices, sales count, source and links from JSON and passes it between
 * Android components as a Parcelable. The JSON constructor reads every key with get methods, so
 * any missing or mistyped key throws JSONException. The parcel methods write and read all fourteen
 * fields in one shared order.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Group implements Parcelable {

    public String id;
    // 团购的名字
    public String name;
    public String smallImg;
    public String bigImg;
    public String endtime;
    public double originalPrice;
    public double cashPrice;
    public double discount;
    //是否手机支付
    public int mobilePay;
    // 购买数量
    public int buyerNum;
    public String source;
    public String wapUrl;
    public String webUrl;
    public String attention;

    public Group() {

    }

    public Group(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("title");
        // "image_urls" must be an object holding both an "s" and a "b" URL.
        JSONObject jsonImg = json.getJSONObject("image_urls");
        smallImg = jsonImg.getString("s");
        bigImg = jsonImg.getString("b");
        endtime = json.getString("end_time");
        originalPrice = json.getDouble("origin_price");
        cashPrice = json.getDouble("sale_price");
        buyerNum = json.getInt("sold_count");
        source = json.getString("source");
        wapUrl = json.getString("wap_url");
        webUrl = json.getString("web_url");
        // "mobile_pay" is read as a boolean and stored as 1 for true and 0 for false, which lets
        // it travel through writeInt in the parcel.
        mobilePay = (json.getBoolean("mobile_pay"))?1:0;
        attention =json.getString("attention");
        discount=json.getDouble("discount");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Doubles go through writeDouble and the flag through writeInt; the sequence must match
     * createFromParcel exactly, since the Parcel holds no field names.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(smallImg);
        parcel.writeString(bigImg);
        parcel.writeString(endtime);
        parcel.writeDouble(originalPrice);
        parcel.writeDouble(cashPrice);
        parcel.writeDouble(discount);
        parcel.writeInt(mobilePay);
        parcel.writeInt(buyerNum);
        parcel.writeString(source);
        parcel.writeString(wapUrl);
        parcel.writeString(webUrl);
        parcel.writeString(attention);
    }

    /**
     * Rebuilds a Group from the no-arg constructor by reading each value back in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {

        @Override
        public Group createFromParcel(Parcel source) {
            Group group = new Group();
            group.id = source.readString();
            group.name = source.readString();
            group.smallImg = source.readString();
            group.bigImg = source.readString();
            group.endtime = source.readString();
            group.originalPrice = source.readDouble();
            group.cashPrice = source.readDouble();
            group.discount = source.readDouble();
            group.mobilePay = source.readInt();
            group.buyerNum = source.readInt();
            group.source = source.readString();
            group.wapUrl = source.readString();
            group.webUrl = source.readString();
            group.attention = source.readString();
            return group;
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
