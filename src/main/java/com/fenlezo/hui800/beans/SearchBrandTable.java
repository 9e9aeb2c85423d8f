/*
 * Holds a searchable table of brands (id, name, pinyin) that is filled from a bundled JSON asset.
 * init loads data/searchBrand.txt only while the "update_search_brand" preference is empty.
 * saveSearchBrank parses the brands, clears the table and inserts them in one transaction, then
 * records the load time so later init calls skip the reload. The query methods match names or
 * pinyin with SQL LIKE patterns. createTable or init must run first, because they set the dataBase
 * field that saveSearchBrank writes through.
 */
package com.fenlezo.hui800.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.hui800.models.SearchBrand;
import com.fenlezo.hui800.utils.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBrandTable extends Bean {
	
	private static SearchBrandTable instance;
	private static final String TB_SEARCH_BRAND = "searchBrand";
	private static final String ID = "brandId";
	private static final String NAME = "brandName";
	private static final String PINYIN = "pinyin";
	/**
	 * Set by createTable and by init; saveSearchBrank uses it for its transaction.
	 */
	private SQLiteDatabase dataBase;
	
	public static SearchBrandTable getInstance() {
        if (instance == null) {
            instance = new SearchBrandTable();
        }
        return instance;
    }
	
	@Override
	public void createTable() {
		
		dataBase = db.getDb();
		String sql = "CREATE TABLE IF NOT EXISTS " + TB_SEARCH_BRAND
        		+ " (" + ID
                + " TEXT, " + NAME + " TEXT, " + PINYIN
                + " TEXT );";

        dataBase.execSQL(sql);	
	}
	
	public boolean cleanTable() {
        String sql = "DELETE FROM " + TB_SEARCH_BRAND;
        return db.execSql(sql);
    }
	
	//从本地assert资源文件存放读出
	public void init() {
		dataBase = db.getDb();
		String updateTime = Preferences.getInstance().get("update_search_brand");
		// An empty preference means no successful load has been recorded yet.
		if(updateTime.length() == 0){
			try {
				InputStream is = Application.getInstance().getAssets().open("data/searchBrand.txt");
	 			// The size from available() is taken as the whole file, and it is read with a
	 			// single read call.
	 			int size = is.available();
	 			byte[] buffer = new byte[size];
	 			is.read(buffer);
	 			is.close();
	 			String content = new String(buffer, "UTF-8");
	 			saveSearchBrank(content);
			} catch (Exception e) {
				LogUtil.d("access file searchBrand.txt get wrong");
				e.printStackTrace();
			}
		}
	}
	
	private void saveSearchBrank(String content) {
		ArrayList<SearchBrand> brandList = new ArrayList<SearchBrand>();
		SearchBrand searchBrand = null;
		try {
			// Expects an object whose "brands" array holds objects with string fields id, name and
			// pinyin. A missing field throws JSONException.
			JSONObject jsonObject = new JSONObject(content);
			JSONArray jsonBrands = jsonObject.getJSONArray("brands");

			int len = jsonBrands.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = jsonBrands.getJSONObject(i);
				searchBrand = new SearchBrand();
				searchBrand.id = obj.getString("id");
				searchBrand.name = obj.getString("name");
				searchBrand.pinyin = obj.getString("pinyin");
				brandList.add(searchBrand);
			}

		} catch (JSONException e) {
			// After a parse error the brands collected before it are still written below.
			e.printStackTrace();
		}
		
		// Clearing first means a reload replaces the table instead of appending duplicates.
		cleanTable();
		
		dataBase.beginTransaction();
		try {
            String sql = "INSERT INTO " + TB_SEARCH_BRAND + "(" + ID + ", "
                    + NAME + ", " + PINYIN + ")" + " VALUES (?, ?, ?)";
            for (SearchBrand brand : brandList) {
            	dataBase.execSQL(sql, new String[]{brand.id, brand.name, brand.pinyin});
            }
            
            dataBase.setTransactionSuccessful();
            // Runs only if every insert succeeded. If one throws, the preference stays empty and
            // the next init tries again.
            Preferences.getInstance().save("update_search_brand", System.currentTimeMillis() + "");
        } finally {
        	dataBase.endTransaction();
        }
		
	}
	
	public List<SearchBrand> getBrandListByName(String name) {
		String sql = "SELECT * FROM " + TB_SEARCH_BRAND + " WHERE "
				+ NAME + " LIKE ?";
		List<SearchBrand> brands = new ArrayList<SearchBrand>();
		
		// A prefix match, so "ab" finds "abc" but not "cab". SQLite LIKE ignores case for ASCII
		// letters.
		Cursor cursor = db.getDb().rawQuery(sql, new String[] {name + "%"});
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					SearchBrand brand = new SearchBrand();
					brand.id = cursor.getString(cursor.getColumnIndex(ID));
					brand.name = cursor.getString(cursor.getColumnIndex(NAME));
					brand.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
					brands.add(brand);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				cursor.close();
			}
		}
		return brands;
	}
	
	//根据品牌name返回品牌list
	public List<String> getBrandNameListByName(String name) {
		String sql = "SELECT * FROM " + TB_SEARCH_BRAND + " WHERE "
				+ NAME + " LIKE ?";
		List<String> brandName = new ArrayList<String>();
		
		// A substring match, unlike the prefix match in getBrandListByName, so "ab" also finds
		// "cab".
		Cursor cursor = db.getDb().rawQuery(sql, new String[] {"%" + name + "%"});
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					SearchBrand brand = new SearchBrand();
					brand.id = cursor.getString(cursor.getColumnIndex(ID));
					brand.name = cursor.getString(cursor.getColumnIndex(NAME));
					brand.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
					brandName.add(brand.name);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				cursor.close();
			}
		}
		return brandName;
	}
	
	//搜索拼音,返回品牌名称列表
	public List<String> getBrandNameListByPinYin(String pinYin) {
		String sql = "SELECT * FROM " + TB_SEARCH_BRAND + " WHERE "
				+ PINYIN + " LIKE ?";
		List<String> brandName = new ArrayList<String>();
		
		// A prefix match on the pinyin column that returns the matching brand names.
		Cursor cursor = db.getDb().rawQuery(sql, new String[] {pinYin + "%"});
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					SearchBrand brand = new SearchBrand();
					brand.id = cursor.getString(cursor.getColumnIndex(ID));
					brand.name = cursor.getString(cursor.getColumnIndex(NAME));
					brand.pinyin = cursor.getString(cursor.getColumnIndex(PINYIN));
					brandName.add(brand.name);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				cursor.close();
			}
		}
		return brandName;
	}
	
	

}
