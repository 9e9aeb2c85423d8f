/*
 * Promotion is a data model filled either from a JSON object sent by the server or from an Android
 * Parcel. The JSON constructor tolerates missing keys by taking the org.json defaults.
 * writeToParcel and CREATOR.createFromParcel must write and read the same fields in the same
 * order, so a promotion survives being passed between components.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion implements Parcelable {

	public String id;
	public int action;
	public String bankid;
	public String data;
	public String tittle;
	public String description;
	public String attention;
	public String bigImg;
	public String startTime;
	public String endTime;
	public int dealtype;
	public int usedCount;
	public String telephone;
	

	public Promotion() {

	}

	/**
	 * Most fields use opt getters, so a missing key yields an empty string or 0 instead of an
	 * exception. JSONException comes only from the image and bank lookups below, for example when
	 * image_urls is present without a "b" entry.
	 */
	public Promotion(JSONObject jObj) throws JSONException {
		id = jObj.optString("id");
		action = jObj.optInt("action");
		dealtype = jObj.optInt("deal_type_mobile");
		data = jObj.optString("data");
		startTime = jObj.optString("starttime");
		endTime = jObj.optString("endtime");
		telephone = jObj.optString("telephone");
		JSONObject amountMarkers = jObj.optJSONObject("amount_markers");
		if (amountMarkers != null) {
			usedCount = amountMarkers.optInt("used");
		}
		// Fallback for payloads that use the underscored key names. Both times are replaced
		// together, so when endtime is absent, startTime comes from start_time even if starttime
		// was present.
		if (TextUtils.isEmpty(endTime)) {
			endTime = jObj.optString("end_time");
			startTime = jObj.optString("start_time");
		}
		tittle = jObj.optString("title");
		description = jObj.optString("description");
		attention = jObj.optString("attention");
		JSONObject jsonObject = jObj.optJSONObject("image_urls");
		if (null != jsonObject) {
			bigImg = jsonObject.getString("b");
		}
		// Only the first bank id is kept; an empty or missing array leaves bankid null.
		JSONArray jsonArray = jObj.optJSONArray("bank_ids");
		if (jsonArray != null && jsonArray.length() > 0) {
			bankid = jsonArray.getString(0);
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {

		@Override
		public Promotion createFromParcel(Parcel source) {
			Promotion promotion = new Promotion();
			promotion.id = source.readString();
			promotion.tittle = source.readString();
			promotion.description = source.readString();
			promotion.startTime = source.readString();
			promotion.endTime = source.readString();
			promotion.attention = source.readString();
			promotion.bigImg = source.readString();
			promotion.bankid = source.readString();
			promotion.usedCount = source.readInt();
			promotion.dealtype = source.readInt();
			promotion.action = source.readInt();
			promotion.data = source.readString();
			promotion.telephone = source.readString();
			return promotion;
		}

		@Override
		public Promotion[] newArray(int size) {
			return new Promotion[size];
		}
	};

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(tittle);
		parcel.writeString(description);
		parcel.writeString(startTime);
		parcel.writeString(endTime);
		parcel.writeString(attention);
		parcel.writeString(bigImg);
		parcel.writeString(bankid);
		parcel.writeInt(usedCount);
		parcel.writeInt(dealtype);
		parcel.writeInt(action);
		parcel.writeString(data);
		parcel.writeString(telephone);
	}
}
