/*
 * Builds a banner entry from one JSON object. Each key is read with getString or getInt, so a
 * missing key aborts construction with JSONException.
 */
package com.fenlezo.hui800.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertise {

    /**
     * Named values for comparing against action; the JSON constructor copies the raw int without
     * checking it against them.
     */
    public static final int SEARCH_ACTION = 0;
    public static final int WAP_ACTION = 1;
    public static final int TICKET_ACTION = 2;
    public String data;
    public String title;
    public int messageId;
    public String smallImgUrl;
    public String bigImgUrl;
    public int action;
    public String client;

    public Advertise() {

    }

    /**
     * messageId and client are never assigned here and keep their defaults.
     */
    public Advertise(JSONObject json) throws JSONException {
        action = json.getInt("action");
        data = json.getString("data");
        title = json.getString("title");
        smallImgUrl = json.getString("s_img");
        bigImgUrl = json.getString("l_img");
    }
}
