/*
 * Reads a bank promotion from JSON: title, times and description go to renamed fields, two image
 * URLs come from the nested "image_urls" object and id from the first "bank_ids" element.
 */
package com.fenlezo.hui800.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bank {

    public String id;
    public String name;
    public String tel;
    public String endTime;
    public String serviceTel;
    public String timestamp;
    public String smallImg;
    public String bigImg;
    public String startTime;
    public String attention;
    public int isBind;
    public int disable;
    public int usable;

    public Bank() {

    }

    /**
     * tel, serviceTel, timestamp, isBind, disable and usable are not set here; id stays null when
     * "bank_ids" is absent or empty, since optJSONArray gives null for a missing key.
     */
    public Bank(JSONObject json) throws JSONException {
        name = json.getString("title");
        endTime = json.getString("end_time");
        startTime = json.getString("start_time");
        attention = json.getString("description");
        JSONObject jsonImg = json.getJSONObject("image_urls");
        smallImg = jsonImg.getString("s");
        bigImg = jsonImg.getString("b");
        JSONArray bankIds = json.optJSONArray("bank_ids");
        if (bankIds != null && bankIds.length() > 0) {
            id = bankIds.getString(0);
        }
    }
}
