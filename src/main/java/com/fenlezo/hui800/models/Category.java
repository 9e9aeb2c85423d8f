package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {
    public int nodeId, parentNodeId, contentSize;
    public String code, name;
    public List<Category> childrenList;

    public Category() {
    }

    public Category(int parentNodeId, String code, String name) {
        this.parentNodeId = parentNodeId;
        this.code = code;
        this.name = name;
    }

    /**
     * code is required. Code "10000000" counts brands instead of shops, and children use this
     * parent's code for that choice, not their own.
     */
    public Category(JSONObject json) throws JSONException {
        nodeId = json.optInt("node_id", 0);
        parentNodeId = json.optInt("parent_node_id", 0);
        code = json.getString("code");
        name = json.optString("name");
        if ("10000000".equals(code)) {
            contentSize = json.optInt("total_brands");
        } else {
            contentSize = json.optInt("total_shops");
        }
        JSONArray jsonArray = json.optJSONArray("children");
        List<Category> cityList = new Vector<Category>();
        int creatLnum = 0;
        if (jsonArray != null) {
            creatLnum = jsonArray.length();
            // one extra pass appends an "all" entry standing for this category itself
            for (int i = 0; i <= creatLnum; i++) {
                JSONObject json1;
                Category ciytemp;
                // The "all" entry takes this category's nodeId, code and count, with parentNodeId
                // -1. name must have at least two characters for the substring.
                if (i == creatLnum) {
                    ciytemp = new Category();
                    ciytemp.nodeId = nodeId;
                    ciytemp.parentNodeId = -1;
                    ciytemp.name = "\u5168\u90e8" + name.substring(0, 2);
                    ciytemp.code = code;
                    ciytemp.contentSize = contentSize;
                } else {
                    json1 = jsonArray.getJSONObject(i);
                    if (json1 == null) continue;
                    ciytemp = new Category();
                    ciytemp.nodeId = json1.optInt("node_id", 0);
                    ciytemp.parentNodeId = json1.optInt("parent_node_id", 0);
                    ciytemp.name = json1.getString("name");
                    ciytemp.code = json1.optString("code");
                    if ("10000000".equals(code)) {
                        ciytemp.contentSize = json1.optInt("total_brands");
                    } else {
                        ciytemp.contentSize = json1.optInt("total_shops");
                    }
                }
                cityList.add(ciytemp);
            }
        }
        
        // A missing children key or an empty array leaves this category as its own only child. n
        // children give n + 1 entries.
        if (creatLnum == 0) {
            cityList.clear();
            cityList.add(this);
        }
        childrenList = cityList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(nodeId);
        parcel.writeInt(parentNodeId);
        parcel.writeInt(contentSize);
        parcel.writeString(code);
        parcel.writeString(name);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

        @Override
        public Category createFromParcel(Parcel source) {
            Category category = new Category();
            category.nodeId = source.readInt();
            category.parentNodeId = source.readInt();
            category.contentSize = source.readInt();
            category.code = source.readString();
            category.name = source.readString();
            return category;
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
