/*
 * Keeps a user's favourite shops in a local SQLite table named "shop", one row per shop, with a
 * collect flag and an operation timestamp. addShop either inserts a full row or, if a row with
 * that id already exists, marks it collected again. cancelCollect clears the flag but keeps the
 * row, while delShop removes it. Any row with a non-null timestamp is returned by getOperateList,
 * and addShop with isSync true writes a null timestamp so that row is left out. Reads rebuild Shop
 * objects through parseCursorToShop. All methods go through the inherited db field on the one
 * instance from getInstance, and need the table that createTable makes.
 */
package com.fenlezo.hui800.beans;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteShopTable extends Bean {

    /**
     * Created on the first getInstance call and then shared by every caller, so all callers work
     * on the same db field.
     */
    private static FavoriteShopTable instance = null;

    private final static String TB_FAV_SHOP = "shop";
    private final static String INDEX_FAV_SHOP = "index_favorite_shop";
    /**
     * Each column name is used in the CREATE statement, in the INSERT column list and in cursor
     * lookups by name. Because createTable uses IF NOT EXISTS, renaming a constant does not alter
     * a table that already exists on a device.
     */
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String BRAND_ID = "brandId";
    private static final String ADDRESS = "address";
    private static final String TEL = "tel";
    private static final String CITY_ID = "cityId";
    private static final String DISTRICT_ID = "districtId";
    private static final String LNG = "lng";
    private static final String LAT = "lat";
    private static final String AVERAGEPRICE = "averagePrice";
    private static final String PRAISE = "praise";
    private static final String DISTANCE = "distance";
    private static final String DEALTITLE = "dealTitle";
    private static final String DEALTYPE = "dealType";
    private static final String TOTAL_DEALS = "totalDeals";
    private static final String TOTAL_BRANCHES = "totalBranches";
    private static final String TOTAL_COMMENTS = "totalComments";
    private static final String FAVORITECASE = "favoriteCase";
    private static final String TOPCATEGORYCODE = "topCategoryCode";
    private static final String SUBCATEGORYNAME = "subCategoryName";
    private static final String TOPRANKING_AREA = "topRankingArea";
    private static final String TOPRANKING_CATEGORY = "topRankingCategory";
    private static final String TOPRANKING_DIMNAME = "topRankingDimName";
    private static final String TOPRANKING_RANK = "topRankingRank";
    private static final String RANKINFO_AREA = "rankInfoArea";
    private static final String RANKINFO_CATEGORY = "rankInfoCategory";
    private static final String RANKINFO_OFFSET = "rankInfoOffset";
    private static final String RANKINFO_AREA1 = "rankInfoArea1";
    private static final String RANKINFO_CATEGORY1 = "rankInfoCategory1";
    private static final String RANKINFO_OFFSET1 = "rankInfoOffset1";
    private static final String COMMEN_USERNAME = "commenUserName";
    private static final String COMMEN_CREATETIME = "commenCreateTime";
    private static final String COMMEN_CONTENT = "commenContent";
    private static final String QUAN = "quan";
    private static final String HUO = "huo";
    private static final String TUAN = "tuan";
    private static final String XIN = "xin";
    /**
     * Stored as 1 by addShop and updateShop, and as 0 by cancelCollect. hasFavorited and
     * getShopList only see rows where it is 1.
     */
    private static final String IS_COLLECT = "is_collect";
    /**
     * The column is declared TEXT but is written with System.currentTimeMillis() or null. SQLite's
     * TEXT affinity stores the number as text, which is why getOperateList reads it with
     * getString.
     */
    private static final String TIMESTAMP = "timestamp";
    private static final String OPEN_TIME = "open_time";
    private static final String BUS_ROUTE = "bus_route";
    private static final String PARKING = "parking";
    private static final String IS_MALL = "is_mall";
    private static final String SMALL_IMG = "small_img";

    /**
     * The instance is built lazily on the first call and the same object is returned after that.
     */
    public static FavoriteShopTable getInstance() {
        if (instance == null) {
            instance = new FavoriteShopTable();
        }
        return instance;
    }

    @Override
    public void createTable() {
        // No primary key or unique constraint is declared on id, so keeping one row per shop
        // depends on addShop checking isStore before it inserts. DISTRICT_ID is INTEGER and LNG,
        // LAT and AVERAGEPRICE are REAL, which matches the getInt and getDouble calls in
        // parseCursorToShop.
        String sql = "CREATE TABLE IF NOT EXISTS " + TB_FAV_SHOP + " (" + ID + " TEXT, "
                + NAME + " TEXT, " + BRAND_ID + " TEXT, "
                + ADDRESS + " TEXT, " + TEL + " TEXT, " + CITY_ID + " TEXT, " + DISTRICT_ID
                + " INTEGER, " + LNG + " REAL, " + LAT + " REAL, " + AVERAGEPRICE + " REAL, "
                + PRAISE + " TEXT, " + DISTANCE + " TEXT, "
                + DEALTITLE + " TEXT, " + DEALTYPE + " INTEGER, " + TOTAL_DEALS + " INTEGER, "
                + TOTAL_BRANCHES + " INTEGER, " + TOTAL_COMMENTS + " INTEGER, "
                + FAVORITECASE + " TEXT, " + TOPCATEGORYCODE + " TEXT, "
                + SUBCATEGORYNAME + " TEXT, " + TOPRANKING_AREA + " TEXT, "
                + TOPRANKING_CATEGORY + " TEXT, "
                + TOPRANKING_DIMNAME + " TEXT, " + TOPRANKING_RANK + " INTEGER, "
                + RANKINFO_AREA + " TEXT, " + RANKINFO_CATEGORY + " TEXT, "
                + RANKINFO_OFFSET + " TEXT, "
                + RANKINFO_AREA1 + " TEXT, " + RANKINFO_CATEGORY1 + " TEXT, "
                + RANKINFO_OFFSET1 + " TEXT, "
                + COMMEN_USERNAME + " TEXT, " + COMMEN_CREATETIME + " TEXT, "
                + COMMEN_CONTENT + " TEXT, "
                + QUAN + " INTEGER, " + HUO + " INTEGER, " + TUAN + " INTEGER, "
                + XIN + " INTEGER, "
                + IS_COLLECT + " INTEGER, " + TIMESTAMP + " TEXT, "
                + OPEN_TIME + " TEXT, " + BUS_ROUTE + " TEXT, " + PARKING + " TEXT, "
                + IS_MALL + " INTEGER, " + SMALL_IMG + " TEXT" + ");";
        LogUtil.d("-------create favorite shop table sql---------- " + sql);
        db.execSql(sql);
        // The index on id is not unique. It serves the "id = ?" lookups in isStore, hasFavorited,
        // getShopById, delShop and the update statements.
        sql = "CREATE INDEX IF NOT EXISTS " + INDEX_FAV_SHOP + " ON " + TB_FAV_SHOP + "("
                + ID + ");";
        LogUtil.d("-------create favorite shop index sql---------- " + sql);
        db.execSql(sql);
    }

    /**
     * If any row with this id exists, even one with is_collect 0, only the flag and the timestamp
     * are refreshed and the stored shop details keep their old values. In that branch the
     * timestamp is always set to the current time, whatever isSync is. For example, addShop(shop
     * "42", true) on a cancelled row "42" sets is_collect 1 and a non-null timestamp, so the row
     * then shows up in getOperateList.
     */
    public void addShop(Shop shop, boolean isSync) {
        if (isStore(shop.id)) {
            updateShop(shop.id);
        } else {
            try {
                // There are 44 columns and 44 "?" placeholders, bound by position. Adding a column
                // means changing this list, the placeholders and the argument array together, in
                // the same order.
                String sql = "INSERT INTO " + TB_FAV_SHOP + " (" + ID + ", "
                        + NAME + ", " + BRAND_ID + ", "
                        + ADDRESS + ", " + TEL + ", " + CITY_ID + ", " + DISTRICT_ID + ", "
                        + LNG + ", " + LAT + ", " + AVERAGEPRICE + ", "
                        + PRAISE + ", " + DISTANCE + ", "
                        + DEALTITLE + ", " + DEALTYPE + ", " + TOTAL_DEALS + ", "
                        + TOTAL_BRANCHES + ", " + TOTAL_COMMENTS + ", "
                        + FAVORITECASE + ", " + TOPCATEGORYCODE + ", "
                        + SUBCATEGORYNAME + ", " + TOPRANKING_AREA + ", "
                        + TOPRANKING_CATEGORY + ", "
                        + TOPRANKING_DIMNAME + ", " + TOPRANKING_RANK + ", "
                        + RANKINFO_AREA + ", " + RANKINFO_CATEGORY + ", "
                        + RANKINFO_OFFSET + ", "
                        + RANKINFO_AREA1 + ", " + RANKINFO_CATEGORY1 + ", "
                        + RANKINFO_OFFSET1 + ", "
                        + COMMEN_USERNAME + ", " + COMMEN_CREATETIME + ", "
                        + COMMEN_CONTENT + ", "
                        + QUAN + ", " + HUO + ", " + TUAN + ", " + XIN + ", "
                        + IS_COLLECT + ", " + TIMESTAMP + ", "
                        + OPEN_TIME + ", " + BUS_ROUTE + ", " + PARKING + ", "
                        + IS_MALL + ", " + SMALL_IMG
                        + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?)";
                // The literal 1 is bound to is_collect. The timestamp gets null when isSync is
                // true, which keeps the new row out of getOperateList; otherwise it gets the
                // current time in milliseconds.
                db.getDb().execSQL(sql, new Object[]{shop.id, shop.name,
                        shop.brandId, shop.address, shop.tel,
                        shop.cityId, shop.districtId, shop.lng, shop.lat,
                        shop.averagePrice, shop.praise, shop.distance,
                        shop.dealTitle, shop.dealType, shop.totalDeals,
                        shop.totalBranches, shop.totalComments,
                        shop.favoriteCase, shop.topCategoryCode,
                        shop.subCategoryName, shop.topRankingArea,
                        shop.topRankingCategory, shop.topRankingDimName,
                        shop.topRankingRank, shop.rankInfoArea,
                        shop.rankInfoCategory, shop.rankInfoOffset,
                        shop.rankInfoArea1, shop.rankInfoCategory1,
                        shop.rankInfoOffset1, shop.commenUserName,
                        shop.commenCreateTime, shop.commenContent,
                        shop.quan, shop.huo, shop.tuan, shop.xin, 1,
                        isSync ? null : System.currentTimeMillis(),
                        shop.openTime, shop.busRoute, shop.parking, shop.ismall, shop.smallImg});
            } catch (SQLException e) {
                // The error is only logged, so the caller cannot tell that the insert failed.
                LogUtil.e(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts rows with this id whatever their collect flag, so addShop revives a cancelled row
     * instead of inserting a second one.
     */
    private boolean isStore(String shopId) {
        String sql = "SELECT COUNT(*) FROM " + TB_FAV_SHOP + " WHERE " + ID
                + " = ?";
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.getDb().rawQuery(sql, new String[]{shopId});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // If the query throws, count stays 0 and this returns false, so addShop then tries an
        // INSERT.
        return count > 0;
    }

    /**
     * Sets is_collect back to 1 and stamps the current time. It is reached only from addShop once
     * isStore has found the row.
     */
    private void updateShop(String shopId) {
        String sql = "UPDATE " + TB_FAV_SHOP + " SET " + IS_COLLECT
                + " = ?, " + TIMESTAMP + " = ? WHERE " + ID + " = ?";
        try {
            db.getDb().execSQL(
                    sql,
                    new Object[]{1, System.currentTimeMillis(),
                            shopId});
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Deletes only when hasFavorited is true. A row already cancelled to is_collect 0 is left in
     * place: after cancelCollect("42"), delShop("42") does nothing and getCount still includes
     * that row.
     */
    public void delShop(String shopId) {
        if (hasFavorited(shopId)) {
            String sql = "DELETE FROM " + TB_FAV_SHOP + " WHERE " + ID + " = ?";
            try {
                db.getDb().execSQL(sql, new Object[]{shopId});
            } catch (SQLException e) {
                LogUtil.e(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the row uncollected instead of deleting it and stamps the time. The row then drops out
     * of hasFavorited and getShopList but still appears in getOperateList, getShopIds and
     * getCount.
     */
    public void cancelCollect(String shopId) {
        if (hasFavorited(shopId)) {
            String sql = "UPDATE " + TB_FAV_SHOP + " SET " + IS_COLLECT
                    + " = ?, " + TIMESTAMP + " = ? WHERE " + ID + " = ?";
            try {
                db.getDb().execSQL(
                        sql,
                        new Object[]{0, System.currentTimeMillis(),
                                shopId});
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Returns partial Shop objects holding only id, isCollect and timeStamp, one for each row that
     * has a timestamp, whether collected or cancelled.
     */
    public List<Shop> getOperateList() {
        List<Shop> list = new ArrayList<Shop>();
        String sql = "select " + ID + ", " + IS_COLLECT + ", " + TIMESTAMP
                + " From " + TB_FAV_SHOP + " WHERE " + TIMESTAMP
                + " IS NOT NULL";
        // The query runs before the try, so an exception thrown by rawQuery itself reaches the
        // caller instead of being logged.
        Cursor cursor = db.getDb().rawQuery(sql, new String[]{});
        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    Shop bean = new Shop();
                    // Columns are found by name, so their order in the SELECT does not matter.
                    bean.id = cursor.getString(cursor
                            .getColumnIndex(ID));
                    bean.isCollect = cursor.getInt(cursor
                            .getColumnIndex(IS_COLLECT));
                    bean.timeStamp = cursor.getString(cursor
                            .getColumnIndex(TIMESTAMP));
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * A null or empty id returns false without querying. Otherwise this is true only when a row
     * has this id and is_collect = 1: for a row ("42", 0), hasFavorited("42") is false even though
     * isStore would find it.
     */
    public boolean hasFavorited(String shopId) {
        boolean hasCollect = false;
        if (!TextUtils.isEmpty(shopId)) {
            String sql = "SELECT " + ID + " FROM " + TB_FAV_SHOP
                    + " WHERE " + ID + " = ? AND " + IS_COLLECT + " = 1";
            String result = null;
            Cursor cursor = db.getDb().rawQuery(sql, new String[]{shopId});
            try {
                if (null != cursor) {
                    // The loop keeps the id from the last matching row. Only whether some row
                    // matched matters, since any match holds the non-empty id that was searched
                    // for.
                    while (cursor.moveToNext()) {
                        result = cursor.getString(0);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            hasCollect = !TextUtils.isEmpty(result);
        }
        return hasCollect;
    }

    /**
     * Returns the last row with this id whatever its collect flag, or null when there is none or
     * reading fails. timeStamp is not filled in, because parseCursorToShop does not read it.
     */
    public Shop getShopById(String shopId) {
        Shop shop = null;
        String sql = "SELECT * FROM " + TB_FAV_SHOP + " WHERE " + ID + " = ?";
        Cursor cursor = db.getDb().rawQuery(sql, new String[]{shopId});
        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    shop = parseCursorToShop(cursor);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shop;
    }

    /**
     * Lists the ids of every row, cancelled ones included. If the cursor is null, the immutable
     * Collections.emptyList() is returned, and adding to it throws UnsupportedOperationException.
     */
    public List<String> getShopIds() {
        List<String> ids = Collections.emptyList();
        String sql = "SELECT " + ID + " FROM " + TB_FAV_SHOP;
        Cursor cursor = db.getDb().rawQuery(sql, new String[]{});
        try {
            if (null != cursor) {
                // Swapped for a mutable list once a cursor exists, so an empty table still yields
                // a mutable, empty ArrayList.
                ids = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Only rows with is_collect = 1 are returned, fully rebuilt by parseCursorToShop. A cancelled
     * row exists in the table but is not listed here.
     */
    public List<Shop> getShopList() {
        List<Shop> list = Collections.emptyList();
        String sql = "SELECT * FROM " + TB_FAV_SHOP + " WHERE " + IS_COLLECT
                + " = 1";
        Cursor cursor = db.getDb().rawQuery(sql, new String[]{});
        try {
            if (null != cursor) {
                list = new ArrayList<Shop>();
                while (cursor.moveToNext()) {
                    list.add(parseCursorToShop(cursor));
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Counts every row, including cancelled ones. With three stored shops of which one is
     * cancelled, this returns 3 while getShopList returns 2.
     */
    public int getCount() {
        int count = 0;
        String sql = "SELECT COUNT(*) FROM " + TB_FAV_SHOP;
        Cursor cursor = db.getDb().rawQuery(sql, new String[]{});
        try {
            if (null != cursor) {
                // COUNT(*) yields exactly one row, so the loop runs once. If reading fails, count
                // stays 0.
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Removes every row, both collected and cancelled. The table and its index remain, so
     * createTable does not need to run again. The result is whatever db.execSql reports.
     */
    public boolean cleanTable() {
        String sql = "DELETE FROM " + TB_FAV_SHOP;
        return db.execSql(sql);
    }

    /**
     * Expects the cursor to already be on a row of a SELECT * over this table. Columns are looked
     * up by name, so the order in which createTable declares them does not matter here.
     */
    private Shop parseCursorToShop(Cursor cursor) {
        Shop shop = new Shop();
        shop.id = cursor.getString(cursor.getColumnIndex(ID));
        shop.name = cursor.getString(cursor.getColumnIndex(NAME));
        shop.brandId = cursor.getString(cursor.getColumnIndex(BRAND_ID));
        shop.address = cursor.getString(cursor.getColumnIndex(ADDRESS));
        shop.tel = cursor.getString(cursor.getColumnIndex(TEL));
        shop.cityId = cursor.getString(cursor.getColumnIndex(CITY_ID));
        // districtId is read as an int to match the INTEGER column it was written to. lng, lat and
        // averagePrice below use getDouble for their REAL columns.
        shop.districtId = cursor.getInt(cursor.getColumnIndex(DISTRICT_ID));
        shop.lng = cursor.getDouble(cursor.getColumnIndex(LNG));
        shop.lat = cursor.getDouble(cursor.getColumnIndex(LAT));
        shop.averagePrice = cursor.getDouble(cursor.getColumnIndex(AVERAGEPRICE));
        shop.praise = cursor.getString(cursor.getColumnIndex(PRAISE));
        shop.distance = cursor.getString(cursor.getColumnIndex(DISTANCE));
        shop.dealTitle = cursor.getString(cursor.getColumnIndex(DEALTITLE));
        shop.dealType = cursor.getInt(cursor.getColumnIndex(DEALTYPE));
        shop.totalDeals = cursor.getInt(cursor.getColumnIndex(TOTAL_DEALS));
        shop.totalBranches = cursor.getInt(cursor
                .getColumnIndex(TOTAL_BRANCHES));
        shop.totalComments = cursor.getInt(cursor
                .getColumnIndex(TOTAL_COMMENTS));
        shop.favoriteCase = cursor.getString(cursor.getColumnIndex(FAVORITECASE));
        shop.topCategoryCode = cursor.getString(cursor
                .getColumnIndex(TOPCATEGORYCODE));
        shop.subCategoryName = cursor.getString(cursor
                .getColumnIndex(SUBCATEGORYNAME));
        shop.topRankingArea = cursor.getString(cursor
                .getColumnIndex(TOPRANKING_AREA));
        shop.topRankingCategory = cursor.getString(cursor
                .getColumnIndex(TOPRANKING_CATEGORY));
        shop.topRankingDimName = cursor.getString(cursor
                .getColumnIndex(TOPRANKING_DIMNAME));
        shop.topRankingRank = cursor.getInt(cursor
                .getColumnIndex(TOPRANKING_RANK));
        shop.rankInfoArea = cursor.getString(cursor
                .getColumnIndex(RANKINFO_AREA));
        shop.rankInfoCategory = cursor.getString(cursor
                .getColumnIndex(RANKINFO_CATEGORY));
        shop.rankInfoOffset = cursor.getString(cursor
                .getColumnIndex(RANKINFO_OFFSET));
        shop.rankInfoArea1 = cursor.getString(cursor
                .getColumnIndex(RANKINFO_AREA1));
        shop.rankInfoCategory1 = cursor.getString(cursor
                .getColumnIndex(RANKINFO_CATEGORY1));
        shop.rankInfoOffset1 = cursor.getString(cursor
                .getColumnIndex(RANKINFO_OFFSET1));
        shop.commenUserName = cursor.getString(cursor
                .getColumnIndex(COMMEN_USERNAME));
        shop.commenCreateTime = cursor.getString(cursor
                .getColumnIndex(COMMEN_CREATETIME));
        shop.commenContent = cursor.getString(cursor
                .getColumnIndex(COMMEN_CONTENT));
        shop.quan = cursor.getInt(cursor.getColumnIndex(QUAN));
        shop.huo = cursor.getInt(cursor.getColumnIndex(HUO));
        shop.tuan = cursor.getInt(cursor.getColumnIndex(TUAN));
        shop.xin = cursor.getInt(cursor.getColumnIndex(XIN));
        // isCollect is copied but the timestamp is not, so Shop objects built here carry no
        // timeStamp. Only getOperateList sets that field.
        shop.isCollect = cursor.getInt(cursor.getColumnIndex(IS_COLLECT));
        shop.openTime = cursor.getString(cursor
                .getColumnIndex(OPEN_TIME));
        shop.busRoute = cursor.getString(cursor
                .getColumnIndex(BUS_ROUTE));
        shop.parking = cursor.getString(cursor
                .getColumnIndex(PARKING));
        // The is_mall column is read into the field named ismall, the same field addShop writes
        // from.
        shop.ismall = cursor.getInt(cursor.getColumnIndex(IS_MALL));
        shop.smallImg = cursor.getString(cursor.getColumnIndex(SMALL_IMG));
        return shop;
    }
}
