/*
 * UpLodePic models one uploaded picture with description, upload time and large and small image
 * URLs. It is read from a flat JSON object where every key is optional, or restored from a Parcel.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLodePic implements Parcelable {
	public String description;// 描述
	public String sImg;
	public String bImg;
	public String nickName;
	public String upLodeTime;

	public UpLodePic() {

	}

	// 根据晒单jsobject 获取上传图片列表
	public UpLodePic(JSONObject jObj) throws JSONException {
		description = jObj.optString("description");
		upLodeTime = jObj.optString("created_at");
		bImg = jObj.optString("b");
		sImg = jObj.optString("s");
	}

	@Override
	public int describeContents() {

		return 0;
	}

	public static final Parcelable.Creator<UpLodePic> CREATOR = new Parcelable.Creator<UpLodePic>() {
		@Override
		public UpLodePic createFromParcel(Parcel source) {
			// Fields are read as description, time, large URL, small URL, the same order
			// writeToParcel uses; a mismatch would swap values between fields.
			UpLodePic pic = new UpLodePic();
			pic.description = source.readString();
			pic.upLodeTime = source.readString();
			pic.bImg = source.readString();
			pic.sImg = source.readString();
			return pic;
		}

		@Override
		public UpLodePic[] newArray(int size) {
			return new UpLodePic[size];
		}
	};

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(description);
		parcel.writeString(upLodeTime);
		parcel.writeString(bImg);
		parcel.writeString(sImg);
	}
}
