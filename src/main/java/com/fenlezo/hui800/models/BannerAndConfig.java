/*
 * Parses one JSON string into a config object, three arrays of Advertise and Promotion entries and
 * a recommend flag. All work happens in the constructor inside one try block, so a parse failure
 * is logged rather than thrown and leaves whatever fields were set so far.
 */
package com.fenlezo.hui800.models;

import com.fenlezo.android.framework.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAndConfig {
    
   public  JSONObject softObject;
   public  Advertise advertises[];
   public  Advertise centerbanners[];
   public  Promotion promotions[];
   public  boolean recommend;
    
    /**
     * "soft", the three arrays and "recommend" are all read with get methods before any array is
     * built, so if any is missing every array stays null. If an element fails mid-loop, e.g. the
     * second of three banners, advertises keeps length 3 with slots 1 and 2 null and the later
     * arrays are never built.
     */
    public BannerAndConfig(String bannerAndConfig){
        try{
            JSONObject json = new JSONObject(bannerAndConfig);
            softObject=json.getJSONObject("soft");
            JSONArray bannerArray = json.getJSONArray("banner");
            JSONArray promotionArray = json.getJSONArray("promotion");
            JSONArray centerbannerArray = json.getJSONArray("centerbanner");
            recommend = json.getBoolean("recommend");
            // An array is allocated only for a non-empty JSON array; an empty one leaves the field
            // null, not zero-length.
            if (bannerArray != null && bannerArray.length() > 0) {
                int len = bannerArray.length();
                advertises = new Advertise[len];
                for (int i = 0; i < len; i++) {
                    JSONObject bannerJson = bannerArray.getJSONObject(i);
                    Advertise advertise = new Advertise(bannerJson);
                    advertises[i] = advertise;
                }
            }
            if (promotionArray != null && promotionArray.length() > 0) {
                int len = promotionArray.length();
                promotions = new Promotion[len];
                for (int i = 0; i < len; i++) {
                    JSONObject promotionJson = promotionArray.getJSONObject(i);
                    Promotion promotion = new Promotion(promotionJson);
                    promotions[i] = promotion;
                }
            }
            if (centerbannerArray != null && centerbannerArray.length() > 0) {
                int len = centerbannerArray.length();
                centerbanners = new Advertise[len];
                for (int i = 0; i < len; i++) {
                    JSONObject bannerJson = centerbannerArray.getJSONObject(i);
                    Advertise advertise = new Advertise(bannerJson);
                    centerbanners[i] = advertise;
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
            LogUtil.e(e);
        }

    }

}
