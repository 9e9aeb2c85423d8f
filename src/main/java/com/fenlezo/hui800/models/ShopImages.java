/*
 * ShopImages models one user-posted shop image with its description, time, large and small URLs
 * and poster nickname, built from a flat JSON object or rebuilt from a Parcel. Every JSON key is
 * optional, so a missing key gives an empty string, and a missing user object leaves imgNickName
 * null.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopImages implements Parcelable {

	public String imgDescription;// 描述
	public String sImgUrl;
	public String bImgUrl;
	public String imgNickName;
	public String imgTime;

	@Override
	public int describeContents() {
		return 0;
	}

	public ShopImages() {

	}

	// 根据图片详情jsobject 获取图片列表
	public ShopImages(JSONObject jObj) throws JSONException {
		imgDescription = jObj.optString("description");
		imgTime = jObj.optString("created_at");
		bImgUrl = jObj.optString("b");
		sImgUrl = jObj.optString("s");
		JSONObject userJson = jObj.optJSONObject("user");
		if (userJson != null)
			imgNickName = userJson.optString("name");
	}

	public static final Parcelable.Creator<ShopImages> CREATOR = new Parcelable.Creator<ShopImages>() {
		@Override
		public ShopImages createFromParcel(Parcel source) {
			// Reads description, small URL, large URL, nickname and time in that order, matching
			// writeToParcel one for one.
			ShopImages image = new ShopImages();
			image.imgDescription = source.readString();
			image.sImgUrl = source.readString();
			image.bImgUrl = source.readString();
			image.imgNickName = source.readString();
			image.imgTime = source.readString();

			return image;
		}

		@Override
		public ShopImages[] newArray(int size) {
			return new ShopImages[size];
		}
	};

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(imgDescription);
		parcel.writeString(sImgUrl);
		parcel.writeString(bImgUrl);
		parcel.writeString(imgNickName);
		parcel.writeString(imgTime);
	}
}
