/*
 * Tracks a per-deal count in a small SQLite table and answers whether a deal has a row and what
 * its count is. Nothing keeps dealId unique: save always inserts, while updateDealCount changes
 * only rows that already exist. Errors in the writes and in checkDealUsed are logged rather than
 * thrown.
 */
package com.fenlezo.hui800.beans;

import android.database.Cursor;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.hui800.utils.LogUtil;

public class DealUsedTable extends Bean {

    private final String TB_DEAL      = "deal";
    private final String DEAL_ID      = "dealId";
    private final String DEAL_COUNT   = "dealCount";
    private static DealUsedTable instance;

    public static DealUsedTable getInstance() {
        if (instance == null) {
            instance = new DealUsedTable();
        }
        return instance;
    }

    @Override
    public void createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TB_DEAL + " (" + DEAL_ID + " TEXT," + DEAL_COUNT + " INTEGER);";
        db.execSql(sql);
    }

    /**
     * Calling this twice for one dealId leaves two rows; a failure is logged and the call returns
     * normally.
     */
    public void save(String dealId, int count) {
        String sql = "INSERT INTO " + TB_DEAL + " (" + DEAL_ID + "," + DEAL_COUNT
                + ") VALUES (?,?)";
        try {

            db.getDb().execSQL(sql, new Object[] { dealId, count });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Updates every row with this dealId; if there is none, nothing is written and no row is
     * created.
     */
    public void updateDealCount(String dealId, int count) {
        String sql = "UPDATE " + TB_DEAL + " SET " + DEAL_COUNT + " = ?  WHERE " + DEAL_ID + " = ?";
        try {
            db.getDb().execSQL(sql, new Object[] { count, dealId });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public int getDealCount(String dealId) {
        String sql = "SELECT * FROM " + TB_DEAL + " WHERE " + DEAL_ID + " = ?";
        Cursor cursor = db.getDb().rawQuery(sql, new String[] { dealId });
        int count = 0;
        if (cursor != null) {
            try {
                // Loops over all matching rows, so with duplicates the last row read supplies the
                // count; with no row, the result stays 0.
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(DEAL_COUNT));
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }finally{
                cursor.close();
            }
        }
        return count;
    }

    // 查询数据库中的特定的团购信息
    public boolean checkDealUsed(String dealId) {
        
        String querySq = "SELECT COUNT(*) FROM " + TB_DEAL + " WHERE " + DEAL_ID + " = ? ";
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.getDb().rawQuery(querySq, new String[] { dealId });
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        // True when at least one row has this dealId; a query failure leaves count at 0 and so
        // reports false.
        return count <= 0 ? false : true;
    }

}
