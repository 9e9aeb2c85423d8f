/*
 * Copies eight required string keys of one JSON object into a Serializable record; a missing key
 * throws JSONException, so no half-filled instance is returned.
 */
package com.fenlezo.hui800.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String name;
    public String summary;
    public String description;
    public String vendor;
    public String downloadUrl;
    public String iconUrl;
    public String version;
    public String size;
    public ApkInfo(JSONObject json) throws JSONException {
        name = json.getString("name");
        summary = json.getString("summary");
        description = json.getString("description");
        vendor = json.getString("vendor");
        // The JSON keys differ from the field names here: "appurl" fills downloadUrl and "iconurl"
        // fills iconUrl.
        downloadUrl = json.getString("appurl");
        iconUrl = json.getString("iconurl");
        version = json.getString("version");
        size = json.getString("size");
    }
    public ApkInfo() {
    }

}
