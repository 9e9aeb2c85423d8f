/*
 * Ticket models a coupon-style deal parsed from JSON or restored from a Parcel. The JSON
 * constructor requires most keys and throws JSONException when one is missing, while
 * amount_markers is optional. The usage_types array is copied into useTypes and parcelled as a
 * length followed by the array, so both parcel methods must agree on that pairing.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ticket implements Parcelable {
	public String id;
	public String name;
	public String source;
	public String brandId;
	public String smallImg;
	public String bigImg;
	public String shopName;
	public int usedCount;
	public String endtime;
	public double cashPrice;
	public double discount;
	public String attention;
	public int usable;
	public int disable;
	/**
	 * Holds the useTypes length only while parcelling; it carries the size createFromParcel needs
	 * before it can allocate the array.
	 */
	private int typeSize;
	public int[] useTypes;
	public int isCollect;
	public String timeStamp;

	public Ticket() {

	}

	public Ticket(JSONObject jObj) throws JSONException {
		id = jObj.getString("id");
		name = jObj.getString("title");
		source = jObj.getString("source");
		brandId = jObj.getString("brand_id");
		JSONObject jsonObject = jObj.getJSONObject("image_urls");
		smallImg = jsonObject.getString("s");
		bigImg = jsonObject.getString("b");
		endtime = jObj.getString("end_time");
		cashPrice = jObj.getDouble("sale_price");
		discount = jObj.getDouble("discount");
		attention = jObj.getString("description");
		shopName = jObj.getString("prefix_title");
		JSONObject amountMarkers = jObj.optJSONObject("amount_markers");
		// When amount_markers or its used key is missing, usedCount stays 0.
		if (amountMarkers != null)
			usedCount = amountMarkers.optInt("used");
		JSONArray arr = jObj.getJSONArray("usage_types");
		int len = arr.length();
		useTypes = new int[len];
		for (int i = 0; i < len; i++) {
			useTypes[i] = arr.getInt(i);
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {
		@Override
		public Ticket createFromParcel(Parcel source) {
			Ticket ticket = new Ticket();
			ticket.id = source.readString();
			ticket.name = source.readString();
			ticket.source = source.readString();
			ticket.brandId = source.readString();
			ticket.smallImg = source.readString();
			ticket.bigImg = source.readString();
			ticket.shopName = source.readString();
			ticket.usedCount = source.readInt();
			ticket.endtime = source.readString();
			ticket.cashPrice = source.readDouble();
			ticket.discount = source.readDouble();
			ticket.attention = source.readString();
			ticket.typeSize = source.readInt();
			// The array is allocated with the stored size first because Parcel.readIntArray fills
			// an existing array and throws if its length differs from the length recorded by
			// writeIntArray.
			ticket.useTypes = new int[ticket.typeSize];
			source.readIntArray(ticket.useTypes);
			return ticket;
		}

		@Override
		public Ticket[] newArray(int size) {
			return new Ticket[size];
		}
	};

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(id);
		parcel.writeString(name);
		parcel.writeString(source);
		parcel.writeString(brandId);
		parcel.writeString(smallImg);
		parcel.writeString(bigImg);
		parcel.writeString(shopName);
		parcel.writeInt(usedCount);
		parcel.writeString(endtime);
		parcel.writeDouble(cashPrice);
		parcel.writeDouble(discount);
		parcel.writeString(attention);
		// useTypes must be non-null here; a Ticket made with the empty constructor and never given
		// types would fail at this line.
		typeSize = useTypes.length;
		parcel.writeInt(typeSize);
		parcel.writeIntArray(useTypes);
	}
}
