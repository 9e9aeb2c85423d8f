/*
 * Parses an area and its bizones from JSON into a flat subArea list that always ends with an entry
 * standing for the whole area. Both non-default constructors leave subArea non-empty: with no
 * bizones it holds just the area itself.
 */
package com.fenlezo.hui800.models;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;
    public String name;
    public String code;
    public List<Area> subArea;

    public Area() {
    }

    /**
     * subArea holds only this object, matching the JSON case with no bizones.
     */
    public Area(int cityid, String name, String code) {
        this.id = cityid;
        this.name = name;
        this.code = code;
        subArea = new Vector<Area>();
        subArea.add(this);
    }

    public Area(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
        code = json.getString("code");
        // getJSONArray makes "bizones" required; a missing key throws JSONException.
        JSONArray bizoneJsons = json.getJSONArray("bizones");
        subArea = new Vector<Area>();
        int bizoneCount = bizoneJsons.length();
        // one extra pass appends an "all" entry standing for the whole area
        for (int i = 0; i <= bizoneCount; i++) {
            JSONObject bizoneJson;
            Area subAreaItem;
            // Example: three bizones give four entries, the last carrying this area's id, the
            // fixed escaped name and code "quanbu".
            if (i == bizoneCount) {
                subAreaItem = new Area();
                subAreaItem.id = id;
                subAreaItem.name = "\u5168\u90e8";
                subAreaItem.code = "quanbu";
            } else {
                bizoneJson = bizoneJsons.getJSONObject(i);
                if(bizoneJson==null)continue;
                subAreaItem = new Area();
                subAreaItem.id = bizoneJson.getInt("id");
                subAreaItem.name = bizoneJson.getString("name");
                subAreaItem.code = bizoneJson.getString("code");
            }
            subArea.add(subAreaItem);
        }
        // With zero bizones the loop still adds one extra entry, so the list is cleared and
        // replaced by this area.
        if (bizoneJsons.length()==0){
            subArea.clear();
            subArea.add(this);  
        }
    }

}
