/*
 * Parses a category node and its direct children from JSON into childrenList, appending an entry
 * that stands for the whole category, and parcels a category without its children. Whether a count
 * comes from "total_brands" or "total_shops" depends on this node's code. After JSON parsing
 * childrenList holds at least one entry, and the children themselves get no childrenList.
 */
package com.fenlezo.hui800.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlezo.hui800.Hui800Application;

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

    /**
     * nodeId and contentSize stay 0 and childrenList null for a category built this way.
     */
    public Category(int parentNodeId, String code, String name) {
        this.parentNodeId = parentNodeId;
        this.code = code;
        this.name = name;
    }

    /**
     * "code" is the only required key at this level; missing node ids default to 0 and a missing
     * name to an empty string.
     */
    public Category(JSONObject json) throws JSONException {
        nodeId = json.optInt("node_id", 0);
        parentNodeId = json.optInt("parent_node_id", 0);
        code = json.getString("code");
        name = json.optString("name");
        // Only the exact code "10000000" switches the count to "total_brands", and children use
        // this parent's code for the same choice.
        if ("10000000".equals(code)) {
            contentSize = json.optInt("total_brands");
        } else {
            contentSize = json.optInt("total_shops");
        }
        JSONArray jsonArray = json.optJSONArray("children");
        List<Category> children = new Vector<Category>();
        int childCount = 0;
        if (jsonArray != null) {
            childCount = jsonArray.length();
            // one extra pass appends an "all" entry standing for this category itself
            for (int i = 0; i <= childCount; i++) {
                JSONObject childJson;
                Category child;
                // The appended entry copies this node's id, code and count, sets parentNodeId to
                // Hui800Application.ISPARENT and builds its name from a fixed escaped prefix plus
                // the first two characters of name, so name needs at least two characters or
                // substring throws. Example: two children yield three entries.
                if (i == childCount) {
                    child = new Category();
                    child.nodeId = nodeId;
                    child.parentNodeId = Hui800Application.ISPARENT;
                    child.name = "\u5168\u90e8" + name.substring(0, 2);
                    child.code = code;
                    child.contentSize = contentSize;
                } else {
                    childJson = jsonArray.getJSONObject(i);
                    if (childJson == null) continue;
                    child = new Category();
                    child.nodeId = childJson.optInt("node_id", 0);
                    child.parentNodeId = childJson.optInt("parent_node_id", 0);
                    child.name = childJson.getString("name");
                    child.code = childJson.optString("code");
                    if ("10000000".equals(code)) {
                        child.contentSize = childJson.optInt("total_brands");
                    } else {
                        child.contentSize = childJson.optInt("total_shops");
                    }
                }
                children.add(child);
            }
        }
        
        // childCount is 0 both when "children" is missing and when it is an empty array; in the
        // second case the loop already added one entry, which is cleared so the list holds only
        // this category.
        if (childCount == 0) {
            children.clear();
            children.add(this);
        }
        childrenList = children;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * childrenList is not written, so a Category from createFromParcel has a null childrenList;
     * the three ints then two strings must stay in the order CREATOR reads them.
     */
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
