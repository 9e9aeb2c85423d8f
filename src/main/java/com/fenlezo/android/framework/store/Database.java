/*
 * Wraps the single SQLiteDatabase that open creates in the app's private storage. Beans reach it
 * through getInstance. execSql reports failure as false, and query copies a cursor into a String
 * grid and closes the cursor before returning.
 */
package com.fenlezo.android.framework.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.android.framework.util.LogUtil;

/**
 * The app's one SQLite database, shared by every Bean.
 */
public class Database {

	private static Database sInstance;

	private final SQLiteDatabase mDb;

	/** Opens (creating when needed) the database of this app. Called by Application.onCreate. */
	public static void open(Context context) {
		// Each call opens the database anew and replaces the instance, and that is how Preferences
		// notices a changed database.
		sInstance = new Database(context.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null));
	}

	public static Database getInstance() {
		return sInstance;
	}

	private Database(SQLiteDatabase db) {
		mDb = db;
	}

	public SQLiteDatabase getDb() {
		return mDb;
	}

	/** Runs one statement; false when it failed. */
	public boolean execSql(String sql) {
		try {
			mDb.execSQL(sql);
			return true;
		} catch (SQLException e) {
			LogUtil.e(e);
			return false;
		}
	}

	/**
	 * Rows by columns, in the order the query selects them; an empty array when there is no row.
	 * Every cell is a String, "" for NULL.
	 */
	public Object[][] query(String sql, String[] args) {
		Cursor cursor = mDb.rawQuery(sql, args);
		try {
			// getCount sizes the rows up front, so the loop fills exactly that many.
			Object[][] rows = new Object[cursor.getCount()][cursor.getColumnCount()];
			for (int r = 0; cursor.moveToNext(); r++) {
				for (int c = 0; c < rows[r].length; c++) {
					String value = cursor.getString(c);
					// For example, SELECT key, value on a row whose value is NULL gives
					// {"device_id", ""}.
					rows[r][c] = value == null ? "" : value;
				}
			}
			return rows;
		} finally {
			cursor.close();
		}
	}
}
