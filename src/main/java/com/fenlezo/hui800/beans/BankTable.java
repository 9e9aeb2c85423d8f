/*
 * SQLite store for the bank list, kept as a lazily created singleton. init fills the bank table
 * once from a GB2312 JSON asset; other methods then mark banks bound or unbound and read them
 * back. Per-bank bind and unBind stamp the timestamp column with the current time, while import
 * and the bulk saveBanks leave it NULL, so getOperateBanks returns the changes made one at a time
 * since the last bulk update. init or createTable must run before the cursor-based methods, since
 * they set dataBase.
 */
package com.fenlezo.hui800.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.hui800.models.Bank;
import com.fenlezo.hui800.utils.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankTable extends Bean {
	private static final String TB_BANK = "bank";
	private static final String ID = "id";
	/**
	 * Stored as INTEGER 1 for bound and 0 for unbound; imported banks start at 0.
	 */
	private static final String IS_BIND = "is_bind";
	private static final String NAME = "name";
	private static final String SERVICE_TEL = "service_tel";
	private static final String TEL = "tel";
	/**
	 * Holds the millisecond time of a single bind or unBind, or NULL after import and after
	 * saveBanks.
	 */
	private static final String TIMESTAMP = "timestamp";

	/**
	 * Assigned in init and createTable; null until one of them has run.
	 */
	private SQLiteDatabase dataBase;
	private static BankTable instance;

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static BankTable getInstance() {
		if (instance == null) {
			instance = new BankTable();
		}
		return instance;
	}

	public void init() {// 初始化数据,将打包在assets中的文件加载到数据库中
		dataBase = db.getDb();

		String updateTime = Preferences.getInstance()
				.get("update_bank");
		// The import runs only while update_bank is empty; saveBank stores the current time there
		// after a successful insert, so later calls skip it.
		if (updateTime.length() == 0) {
			try {
				InputStream is = Application.getInstance().getAssets()
						.open("data/banks.txt");
				// The whole asset is read into one buffer and decoded as GB2312; any failure is
				// only logged and leaves the table as it was.
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String content = new String(buffer, "GB2312");
				saveBank(content);
			} catch (Exception e) {
				LogUtil.d("access file bank.txt get wrong");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void createTable() {
		dataBase = db.getDb();
		// IF NOT EXISTS lets this run on every open without dropping stored binds.
		String sql = "CREATE TABLE IF NOT EXISTS bank (id INTEGER, is_bind INTEGER, name TEXT, service_tel TEXT, tel TEXT , timestamp TEXT );";
		dataBase.execSQL(sql);

	}

	/**
	 * A JSON error stops parsing at the failing entry, but the banks read before it are still
	 * written.
	 */
	private void saveBank(String content) {
		ArrayList<Bank> bankList = new ArrayList<Bank>();
		try {
			JSONObject obj = new JSONObject(content);
			JSONArray bankArray = obj.getJSONArray("banks");
			int len = bankArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject bankJson = bankArray.getJSONObject(i);
				Bank bank = new Bank();
				bank.id = bankJson.getString("id");
				bank.isBind = 0;
				bank.name = bankJson.getString("name");
				bank.serviceTel = bankJson.getString("service_tel");
				bank.tel = bankJson.getString("tel");
				bankList.add(bank);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// All existing rows, bound ones included, are deleted before the new list is inserted, so
		// an import resets every bind to 0.
		cleanTable();
		dataBase.beginTransaction();
		try {
			String sql = "INSERT INTO bank(id, is_bind, name, service_tel, tel) VALUES (?, ?, ?, ?, ?)";
			for (Bank bank : bankList) {
				dataBase.execSQL(sql, new String[] { bank.id,
						String.valueOf(bank.isBind), bank.name,
						bank.serviceTel, bank.tel });
			}
			// update_bank is saved only after every insert succeeded; if one throws,
			// endTransaction rolls the inserts back and the next init tries the import again.
			dataBase.setTransactionSuccessful();
			Preferences.getInstance().save("update_bank",
					System.currentTimeMillis() + "");
		} finally {
			dataBase.endTransaction();
		}
	}

	/**
	 * Treats the list as the complete set of bound banks: ids 3 and 7 build "(3,7)", those rows
	 * get is_bind 1, every other row 0, and all timestamps become NULL; a null or empty list
	 * changes nothing.
	 */
	public void saveBanks(List<Bank> bankList) {
		if (null != bankList && bankList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			for (int i = 0; i < bankList.size(); i++) {
				Bank bank = bankList.get(i);
				if (i != 0) {
					sb.append(",");
				}
				sb.append(bank.id);
			}
			sb.append(")");
			bindByIds(sb.toString());
			unBindByIds(sb.toString());
		}
	}

	private void bindByIds(String ids) {
		// Concatenating null yields the SQL keyword NULL, which clears the timestamp.
		String sql = "UPDATE bank SET " + IS_BIND + " = 1 , " + TIMESTAMP
				+ " = " + null + " WHERE " + ID + " IN " + ids;
		dataBase.execSQL(sql);
	}

	private void unBindByIds(String ids) {
		StringBuilder upDateSql = new StringBuilder();
		upDateSql.append("UPDATE bank SET " + IS_BIND + " = 0 , " + TIMESTAMP
				+ " = " + null + " WHERE " + ID + " NOT IN " + ids);
		dataBase.execSQL(upDateSql.toString());
	}

	/**
	 * An already bound bank is left alone, so its timestamp keeps the time of the earlier change.
	 */
	public void bind(String id) {
		if (!isBinded(id)) {
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE bank SET " + IS_BIND + " = 1 , " + TIMESTAMP
					+ " = " + System.currentTimeMillis() + " WHERE " + ID
					+ " = ?");
			dataBase.execSQL(sql.toString(), new String[] { id });
		}
	}

	/**
	 * Mirror of bind: only a bound bank changes, and its timestamp records the time of unbinding.
	 */
	public void unBind(String id) {
		if (isBinded(id)) {
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE bank SET " + IS_BIND + " = 0 , " + TIMESTAMP
					+ " = " + System.currentTimeMillis() + " WHERE " + ID
					+ " = ?");
			dataBase.execSQL(sql.toString(), new String[] { id });
		}
	}

	public boolean isBinded(String id) {// 查看是否已经绑定
		StringBuilder s = new StringBuilder();
		s.append("SELECT * FROM bank WHERE id = ?");
		int bindFlag = 0;
		Cursor cursor = dataBase.rawQuery(s.toString(), new String[] { id });
		try {
			if (cursor != null) {
				// If several rows share the id, the last one read decides; no row or a query error
				// gives false.
				while (cursor.moveToNext()) {
					bindFlag = cursor.getInt(cursor.getColumnIndex(IS_BIND));
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bindFlag == 1 ? true : false;
	}

	public int getBindBankCount() {
		int counter = 0;
		String sql = "SELECT COUNT(*) FROM bank WHERE is_bind = 1";
		Cursor cursor = dataBase.rawQuery(sql, new String[] {});
		try {
			if (cursor != null) {
				// COUNT(*) always returns one row, so moveToFirst is expected to succeed; errors
				// are logged and 0 is returned.
				cursor.moveToFirst();
				counter = cursor.getInt(0);
			}

		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return counter;
	}

	/**
	 * Returns banks with a non-null timestamp, those changed by bind or unBind since the last
	 * import or saveBanks; only id, is_bind and timestamp are filled, and an error silently ends
	 * the loop with the rows read so far.
	 */
	public List<Bank> getOperateBanks() {
		List<Bank> list = new ArrayList<Bank>();
		StringBuilder s = new StringBuilder();
		s.append("SELECT id,is_bind,timestamp FROM bank WHERE timestamp IS NOT NULL ");
		Cursor cursor = dataBase.rawQuery(s.toString(), new String[] {});
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Bank bank = new Bank();
					bank.id = cursor.getString(cursor.getColumnIndex(ID));
					bank.isBind = cursor.getInt(cursor.getColumnIndex(IS_BIND));
					bank.timestamp = cursor.getString(cursor
							.getColumnIndex(TIMESTAMP));
					list.add(bank);
				}
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public Bank getBankById(String id) {
		String sql = "SELECT * FROM bank WHERE id =?";
		// Values are read by position, assuming the id, is_bind, name, service_tel, tel order of
		// the CREATE TABLE; the result is null when no row matches.
		Object[][] rows = db.query(sql, new String[] { id });
		Bank bank = null;
		if (rows != null && rows.length > 0 && rows[0].length > 0) {
			bank = new Bank();
			bank.id = rows[0][0].toString();
			bank.isBind = Integer.valueOf(rows[0][1].toString());
			bank.name = rows[0][2].toString();
			bank.serviceTel = rows[0][3].toString();
			bank.tel = rows[0][4].toString();
		}
		return bank;

	}

	public String getBindBankIds() {// 得到已经绑定的银行的id
		StringBuilder allBankId = new StringBuilder();
		String sql = "SELECT id FROM bank WHERE is_bind = 1";
		Cursor cursor = dataBase.rawQuery(sql, new String[] {});
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Each id gets a leading comma and the first comma is removed afterwards: ids
					// 3 and 7 give ",3,7" and then "3,7"; with no bound bank the result is empty.
					allBankId.append(",").append(cursor.getString(0));
				}
				if (allBankId.length() > 0) {
					allBankId.deleteCharAt(0);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			cursor.close();
		}
		return allBankId.toString();
	}

	public List<String> getBindBankIdList() {// 得到已经绑定的银行的id
		String sql = "SELECT id FROM bank WHERE is_bind = 1";
		// Returned as is when the cursor is null; that list is immutable, so callers must not add
		// to it.
		List<String> idList = Collections.emptyList();
		Cursor cursor = dataBase.rawQuery(sql, new String[] {});
		try {
			if (cursor != null) {
				idList = new ArrayList<String>();
				while (cursor.moveToNext()) {
					idList.add(cursor.getString(0));
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			cursor.close();
		}
		return idList;
	}

	public List<Bank> getAllBank() {// 得到数据库中所有银行
		List<Bank> bankList = new ArrayList<Bank>();
		// Bound banks come first, followed by unbound ones in query order; both halves fill every
		// column except timestamp.
		bankList.addAll(getBindBanks());
		String sql = "SELECT * FROM bank where is_bind = 0";
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery(sql, new String[] {});
			if (null != cursor) {
				while (cursor.moveToNext()) {
					Bank bank = new Bank();
					bank.id = cursor.getString(cursor.getColumnIndex(ID));
					bank.isBind = cursor.getInt(cursor.getColumnIndex(IS_BIND));
					bank.name = cursor.getString(cursor.getColumnIndex(NAME));
					bank.serviceTel = cursor.getString(cursor
							.getColumnIndex(SERVICE_TEL));
					bank.tel = cursor.getString(cursor.getColumnIndex(TEL));
					bankList.add(bank);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bankList;
	}

	/**
	 * Same row mapping as the unbound half of getAllBank, restricted to is_bind 1.
	 */
	private List<Bank> getBindBanks() {
		List<Bank> bankList = new ArrayList<Bank>();
		String sql = "SELECT * FROM bank WHERE " + IS_BIND + " = 1";
		Cursor cursor = null;
		try {
			cursor = db.getDb().rawQuery(sql, new String[] {});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Bank bank = new Bank();
					bank.id = cursor.getString(cursor.getColumnIndex(ID));
					bank.isBind = cursor.getInt(cursor.getColumnIndex(IS_BIND));
					bank.name = cursor.getString(cursor.getColumnIndex(NAME));
					bank.serviceTel = cursor.getString(cursor
							.getColumnIndex(SERVICE_TEL));
					bank.tel = cursor.getString(cursor.getColumnIndex(TEL));
					bankList.add(bank);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bankList;
	}

	/**
	 * Removes every row, bound or not; saveBank calls it before re-importing.
	 */
	public boolean cleanTable() {
		String sql = "DELETE FROM bank";
		return db.execSql(sql);
	}

	public int getCount() {
		String sql = "SELECT COUNT(*) FROM bank";
		Cursor cursor = db.getDb().rawQuery(sql, new String[] {});
		int count = 0;
		// With no row the count stays 0.
		if (cursor != null && cursor.moveToNext()) {
			try {
				count = cursor.getInt(0);
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				cursor.close();
			}
		}
		return count;
	}
}
