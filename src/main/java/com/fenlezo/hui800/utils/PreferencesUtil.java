/*
 * Reads and writes app settings in the default SharedPreferences of the application object: a
 * guide-shown flag, the current city id and name, a shop count, and free string keys. Each write
 * commits at once with commit(), which blocks until written; its success flag is ignored. Missing
 * keys read as false, empty string or 0.
 */
package com.fenlezo.hui800.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlezo.hui800.Hui800Application;

public class PreferencesUtil {
    public static final boolean hasGuideEnable() {
        return getSharedPreferences().getBoolean("guide_enable", false);
    }

    public static final void saveGuideEnable() {
        getSharedPreferences().edit().putBoolean("guide_enable", true).commit();
    }

    public static final String getCurrentCityId() {
        return getSharedPreferences().getString("current_city_id", "");
    }

    public static final void saveCurrentCityId(final String currentCityId) {
        getSharedPreferences().edit().putString("current_city_id", currentCityId).commit();
    }

    public static final int getPreNearShopsSize() {
        return getSharedPreferences().getInt("near_shops_size", 0);
    }

    public static final void savePreNearShopsSize(final int nearShopsSize) {
        getSharedPreferences().edit().putInt("near_shops_size", nearShopsSize).commit();
    }

    public static final String getCurrentCityName() {
        return getSharedPreferences().getString("current_city_name", "");
    }

    public static final void saveCurrentCityName(final String currentCityName) {
        getSharedPreferences().edit().putString("current_city_name", currentCityName).commit();
    }

    /**
     * Removes every key in the default preferences, including string keys written through
     * saveValue such as the mail addresses ShareUtil stores.
     */
    public static final void clearData() {
        getSharedPreferences().edit().clear().commit();
    }

    public static final void saveValue(String key, String value) {
        getSharedPreferences().edit().putString(key, value).commit();
    }

    public static final String getValue(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public static final void removeValue(String key) {
        getSharedPreferences().edit().remove(key).commit();
    }

    /**
     * Looked up on every call, so Hui800Application.getInstance() must be set before any method
     * here runs.
     */
    private static final SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(Hui800Application.getInstance());
    }
}
