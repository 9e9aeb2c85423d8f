/*
 * RecomDishes models one recommended dish, built from a dish JSON object or rebuilt from a Parcel.
 * Only the first entry of image_urls supplies the large and small image URLs and the image time;
 * without that entry those fields stay null.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomDishes implements Parcelable {

	public String id;
	public String name;
	public String bImgUrl;
	public String sImgUrl;
	public String shopId;
	public String description;
	public String imgTime;

	public RecomDishes() {

	}

	// 根据商户详情jsobject 获取推荐菜品
	public RecomDishes(JSONObject jObj) throws JSONException {
		id = jObj.optString("id");
		name = jObj.optString("name");
		JSONArray imageArray = jObj.optJSONArray("image_urls");
		// getJSONObject throws if the first entry is not an object, and that surfaces as the
		// constructor's JSONException.
		if (null != imageArray && imageArray.length() > 0) {
			JSONObject image = imageArray.getJSONObject(0);
			if (image != null) {
				bImgUrl = image.optString("b");
				sImgUrl = image.optString("s");
				imgTime = image.optString("created_at");
			}
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<RecomDishes> CREATOR = new Parcelable.Creator<RecomDishes>() {
		@Override
		public RecomDishes createFromParcel(Parcel source) {
			// Reads id, name, large image, small image, shop id and image time in exactly the
			// order writeToParcel writes them, so any change must be mirrored there.
			RecomDishes rd = new RecomDishes();
			rd.id = source.readString();
			rd.name = source.readString();
			rd.bImgUrl = source.readString();
			rd.sImgUrl = source.readString();
			rd.shopId = source.readString();
			rd.imgTime = source.readString();
			return rd;
		}

		@Override
		public RecomDishes[] newArray(int size) {
			return new RecomDishes[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(bImgUrl);
		dest.writeString(sImgUrl);
		dest.writeString(shopId);
		dest.writeString(imgTime);
	}

}
