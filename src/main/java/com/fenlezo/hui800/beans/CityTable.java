/*
 * Maintains a city table in SQLite that is filled from a bundled asset and then queried by id, by
 * name or in full. init caches the database handle and preferences; when the "update_city"
 * preference is empty, it reads the GB2312 JSON asset and passes it to saveCity. saveCity parses
 * the "cities" array, empties the table, inserts the cities in one transaction and stores the
 * timestamp that stops later imports. The lookups go through the inherited db helper.
 */
package com.fenlezo.hui800.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.models.City;
import com.fenlezo.hui800.utils.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取城市
 */
public class CityTable extends Bean {
    /**
     * One week in milliseconds: 1000*60*60*24*7 = 604,800,000, which fits in an int before
     * widening to long.
     */
    private static final long WEEK = 1000 * 60 * 60 * 24 * 7;
    /**
     * Set only by init; saveCity uses it directly, so it is null until init has run.
     */
    private SQLiteDatabase dataBase;
    private static CityTable instance;

    private static final String TB_CITY = "city";

    private static final String ID = "cityId";
    private static final String NAME = "name";
    private static final String IS_BJ = "isBJ";
    private static final String IS_SGS = "isSGS";
    private static final String PINYIN = "pinyin";
    
    private Preferences mPrefs;
    public static CityTable getInstance() {
	if (instance == null) {
	    instance = new CityTable();
	}
	return instance;
    }

    public void init() {
    	dataBase = db.getDb();
	mPrefs = Preferences.getInstance();
	// 检测城市列表是否应该更新
	String last_update_time = mPrefs.get("update_city");
	// An empty value means no import has completed yet; once saveCity stores a timestamp, this
	// branch no longer rereads the asset.
	if (last_update_time.length() == 0) {
	    try {
		InputStream in = Application.getInstance().getAssets()
			.open("data/cities.txt");
		int length = in.available();
		byte[] buffer = new byte[length];
		in.read(buffer);
		in.close();
		String content = new String(buffer,"GB2312");
		saveCity(content);
	    } catch (Exception e) {
		LogUtil.d("access file cities.txt get wrong");
		e.printStackTrace();
	    }
	}
    }

    public void createTable() {
	String sql = "CREATE TABLE IF NOT EXISTS "
		+ TB_CITY
		+ " (" + ID + " INTEGER, " + NAME + " TEXT, " + IS_BJ
		+ " TEXT, " + IS_SGS + " TEXT, " + PINYIN + " TEXT);";
	db.execSql(sql);
    }

    public boolean cleanTable() {
	String sql = "DELETE FROM " + TB_CITY;
	// Returns whatever the db helper's execSql reports for the delete.
	return db.execSql(sql);
    }

    private void saveCity(String content) {
	ArrayList<City> list = new ArrayList<City>();
	try {
	    JSONObject obj = new JSONObject(content);
	    JSONArray cityArray = obj.getJSONArray("cities");
	    int length = cityArray.length();
	    for (int i = 0; i < length; i++) {
		JSONObject cityJson = cityArray.getJSONObject(i);
		City city = new City();
		city.id = cityJson.getString("id");
		city.name = cityJson.getString("name");
		// The JSON "code" field is what fills pinyin.
		city.pinyin = cityJson.getString("code");
		// Flags are set by exact id strings: one id sets isBJ to 1, three others set isSGS to 1,
		// and every other city keeps whatever City initializes them to.
		if(city.id.equals("110000"))
		    city.isBJ = 1;
		else if(city.id.equals("310000") || city.id.equals("440100") || city.id.equals("440300"))
		    city.isSGS = 1;
		list.add(city);
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	// The delete runs outside the transaction below, so it stays committed even if the inserts
	// roll back.
	cleanTable();
	dataBase.beginTransaction();
	try {
	    String sql = "INSERT INTO " + TB_CITY + "(" + ID + ", " + NAME
		    + ", " + IS_BJ + ", " + IS_SGS + ", " + PINYIN
		    + ") VALUES (?, ?, ?, ?, ?)";
	    for (City city : list) {
		// Every value is bound as a string, including the id and both flags, which the getters
		// convert back with Integer.valueOf.
		dataBase.execSQL(sql, new String[] { String.valueOf(city.id),
			city.name, String.valueOf(city.isBJ),
			String.valueOf(city.isSGS),
			city.pinyin });
	    }
	    dataBase.setTransactionSuccessful();
	    // The timestamp is stored only after every insert has succeeded.
	    mPrefs.save("update_city", "" + System.currentTimeMillis());
	} finally {
	    dataBase.endTransaction();
	}
    }

    /**
     * 根据城市的ID获取城市的信息
     */
    public City getCityById(String id) {

	String sql = StringUtil.simpleFormat("SELECT * FROM %s WHERE cityId = ?;", "city");
	// Rows come back as Object arrays; the length checks cover a missing match, and only the first
	// row is used.
	Object[][] rows = db.query(sql, new String[] { id });
	City city = null;
	if (rows.length > 0 && rows[0].length > 0) {

	    Object[] row = rows[0];
	    city = new City();
	    city.id = row[0].toString();
	    city.name = row[1].toString();
	    // The flags are stored as text and parsed back here, so a non-numeric value throws
	    // NumberFormatException.
	    city.isBJ = Integer.valueOf(row[2].toString());
	    city.isSGS = Integer.valueOf(row[3].toString());
	    city.pinyin = row[4].toString();
	}
	return city;
    }
    /**
     * 根据城市的名字模糊查询城市
     */
    public City getCityByName(String name) {
	String sql = "SELECT * FROM " + TB_CITY + " WHERE " + NAME + " LIKE ?";
	// Wrapping the name in % makes this a substring match; for example, "an" matches any city
	// whose name contains it, and the first row returned is used.
	Object[][] rows = db.query(sql, new String[] { "%" + name + "%" });
	City city = null;
	if (rows.length > 0 && rows[0].length > 0) {

	    Object[] row = rows[0];
	    city = new City();
	    city.id = row[0].toString();
	    city.name = row[1].toString();
	    city.isBJ = Integer.valueOf(row[2].toString());
	    city.isSGS = Integer.valueOf(row[3].toString());
	    city.pinyin = row[4].toString();
	}
	return city;
    }
    
    public List<City> getCityList(){
        String sql = "SELECT * FROM " + TB_CITY;
        Cursor cursor = db.getDb().rawQuery(sql, new String[] {});
        List<City> cityList = new ArrayList<City>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    City c = new City();
                    // Columns are looked up by name here rather than by position.
                    c.id = cursor.getString(cursor.getColumnIndex(ID));
                    c.name = cursor.getString(cursor.getColumnIndex(NAME));
                    c.isBJ = Integer.valueOf(cursor.getString(cursor.getColumnIndex(IS_BJ)));
                    c.isSGS = Integer.valueOf(cursor.getString(cursor.getColumnIndex(IS_SGS)));
                    c.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
                    cityList.add(c);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }finally{
                cursor.close();
            }
        }
        return cityList;
    }
}
