/*
 * Builds a comment from JSON: id is optional and becomes an empty string when missing, while user
 * name, time and content are required and throw JSONException if absent. shopId is never set here.
 */
package com.fenlezo.hui800.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    public String id;
    public String content;
    public String postUser;
    public String postTime;
    public String shopId;

    public Comment(JSONObject json) throws JSONException {
        id = json.optString("id");
        postUser = json.getString("user_name");
        postTime = json.getString("create_time");
        content = json.getString("content");
    }
}
