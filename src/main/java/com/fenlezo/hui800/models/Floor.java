/*
 * Represents one floor with its name, a brand total and a list of Brand objects parsed from the
 * "brands" array. A brand whose JSON fails with JSONException is skipped after printing its trace,
 * so the list can be shorter than the array.
 */
package com.fenlezo.hui800.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Floor implements Serializable {

    private int mTotalBrands;

    private String mFloorName;

    private List<Brand> mBrandList;

    public Floor() {

    }

    /**
     * mBrandList stays null when "brands" is missing and is empty for an empty array; callers of
     * getBrandList must handle both.
     */
    public Floor(JSONObject jsonObject) {
        mTotalBrands = jsonObject.optInt("total_brands");
        mFloorName = jsonObject.optString("floor_name");
        JSONArray jsonArray = jsonObject.optJSONArray("brands");
        if (jsonArray != null) {
            mBrandList = new ArrayList<Brand>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject brandJson = jsonArray.optJSONObject(i);
                try {
                    Brand brand = new Brand(brandJson);
                    mBrandList.add(brand);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * mTotalBrands comes from the JSON count, not from mBrandList's size, so the two can differ.
     */
    public int getTotalBrands() {
        return mTotalBrands;
    }

    public void setTotalBrands(int mTotalBrands) {
        this.mTotalBrands = mTotalBrands;
    }

    public String getFloorName() {
        return mFloorName;
    }

    public void setFloorName(String mFloorName) {
        this.mFloorName = mFloorName;
    }

    public List<Brand> getBrandList() {
        return mBrandList;
    }

    public void setBrandList(List<Brand> mBrandList) {
        this.mBrandList = mBrandList;
    }

}
