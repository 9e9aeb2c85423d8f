/*
 * Keeps string settings in a two-column preferences table with the key as primary key. getInstance
 * reuses one object while the database stays the same. Reads go through a parameterized query, and
 * writes replace any existing value.
 */
package com.fenlezo.android.framework.store.beans;

import android.database.Cursor;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.store.Database;

/**
 * Key-value settings of the framework, kept in the app's database.
 */
public class Preferences extends Bean {

	private static Preferences sInstance;

	public static synchronized Preferences getInstance() {
		// Made again when Application.onCreate has opened another database.
		if (sInstance == null || sInstance.db != Database.getInstance()) {
			sInstance = new Preferences();
		}
		return sInstance;
	}

	@Override
	public void createTable() {
		db.execSql("CREATE TABLE IF NOT EXISTS preferences (key TEXT PRIMARY KEY, value TEXT);");
	}

	/** The value, or "" when the key is missing. */
	public String get(String key) {
		return getDefault(key, "");
	}

	public String getDefault(String key, String def) {
		Cursor cursor = db.getDb().rawQuery("SELECT value FROM preferences WHERE key = ?", new String[] { key });
		try {
			// A stored NULL comes back as null, not as def.
			return cursor.moveToFirst() ? cursor.getString(0) : def;
		} finally {
			cursor.close();
		}
	}

	public void save(String key, String value) {
		// INSERT OR REPLACE overwrites the row of an existing key, so saving the same key twice
		// leaves one row.
		db.getDb().execSQL("INSERT OR REPLACE INTO preferences (key, value) VALUES (?, ?)", new Object[] { key, value });
	}
}
