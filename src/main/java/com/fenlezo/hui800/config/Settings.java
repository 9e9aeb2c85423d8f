/*
 * Holds process-wide mutable state in public static fields, which any class can read or overwrite
 * without synchronization. saveCity persists the chosen city through PreferencesUtil, then updates
 * the in-memory cityId and cityName.
 */
package com.fenlezo.hui800.config;

import com.fenlezo.hui800.models.Advertise;
import com.fenlezo.hui800.models.City;
import com.fenlezo.hui800.models.Promotion;
import com.fenlezo.hui800.utils.PreferencesUtil;

import org.json.JSONObject;

public class Settings {
	public static boolean uploadDisable = false;
	public static Advertise[] sBanners;
	public static Advertise[] sAdvertises;
	public static Promotion[] sPromotions;
	public static boolean sRecommend;
	public static String cityId = "110000"; // 北京
	public static String cityName = "北京";//北京
	public static String currentArea = "朝阳"; 
	public static JSONObject sUpdateJsonObj;
	public static void saveCity(City city) {
    	//保存选择的城市
		PreferencesUtil.saveCurrentCityId(city.id);
		PreferencesUtil.saveCurrentCityName(city.name);
		cityId = city.id;
    	cityName = city.name;
    }
	
}
