/*
 * Keeps a local SQLite table of tickets the user has favorited, along with when each favorite was
 * last changed on this device. addFavorTicket inserts a new row or re-marks an existing one.
 * cancleTicket clears the collected flag but keeps the row, and getTicketList returns only rows
 * that are still flagged. Local writes store a millisecond timestamp, while inserts with isSync
 * true store none, so getOperateList returns just the rows changed on the device. createTable must
 * run before any other call so that the table exists.
 */
package com.fenlezo.hui800.beans;

import android.database.Cursor;
import android.database.SQLException;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.hui800.models.Ticket;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteTicketTable extends Bean {
    /**
     * Created lazily on the first getInstance call and then shared by every caller.
     */
    private static FavoriteTicketTable instance;
    private static final String TB_FAV_TICKET = "ticket";
    private static final String INDEX_FAV_TICKET = "index_favorite_ticket";

    private static final String ID = "id";
    private static final String IS_COLLECTED = "isCollected"; // 是否被收藏
    private static final String SOURCE = "source";
    private static final String NAME = "name";
    private static final String SMALL_IMG = "smallImg";
    private static final String BIG_IMG = "bigImg";
    private static final String CASH_PRICE = "cashPrice";
    private static final String DISCOUNT = "discount"; // 折扣
    private static final String ATTENTION = "attention";
    private static final String ENDTIME = "endtime";
    private static final String FAVO_SHAOP_NAME = "favoShopName";
    private static final String TICKET_USED_COUNT = "ticketUsedCount";
    private static final String USETYPE = "usetype";
    /**
     * Holds the millisecond time of the last local add or cancel; it is null for rows inserted
     * from a sync.
     */
    private static final String TIMETAMP = "timetamp";

    public static FavoriteTicketTable getInstance() {
        if (instance == null) {
            instance = new FavoriteTicketTable();
        }
        return instance;
    }

    @Override
    public void createTable() {
        // The id column has no unique constraint, so a second row for the same ticket is avoided
        // only by the isStore check in addFavorTicket.
        String createSQl = "CREATE TABLE IF NOT EXISTS ticket(" + ID + " TEXT," + FAVO_SHAOP_NAME + " TEXT, "
                + IS_COLLECTED + " INTEGER, " + NAME + " TEXT, " + SOURCE + " TEXT, " + CASH_PRICE + " REAL, "
                + DISCOUNT + " REAL, " + BIG_IMG + " TEXT, " + SMALL_IMG + " TEXT, " + ATTENTION + " TEXT, " + ENDTIME
                + " TEXT,"+ TIMETAMP + " TEXT," + TICKET_USED_COUNT + " INTEGER," + USETYPE + " TEXT); ";
        LogUtil.d("-------create favorite ticket table sql---------- " + createSQl);
        db.execSql(createSQl);

        // The index serves the id lookups in isStore and hasFavorite and the id-keyed UPDATE
        // statements.
        String indexSQl = "CREATE INDEX IF NOT EXISTS " + INDEX_FAV_TICKET + " ON " + TB_FAV_TICKET + "(" + ID + ");";
        LogUtil.d("-------create favorite ticket index sql---------- " + indexSQl);
        db.execSql(indexSQl);
    }

    public void addFavorTicket(Ticket ticket, boolean isSync) {
        // With two use types the stored string is always the literal "1-0", not built from the
        // array. Otherwise only the first element is written, so useTypes {3} becomes "3".
        if (ticket.useTypes.length == 2) {
            String usetype = "1-0";
            // Any existing row, including a cancelled one, is updated rather than inserted. This
            // sets it collected again and replaces its usetype, while its name, prices and other
            // columns keep their old values.
            if (isStore(ticket.id)) {
                updateTicket(ticket.id, usetype);
            } else {
                insertTicket(ticket, usetype, isSync);
            }
        } else {
            String usetype = String.valueOf(ticket.useTypes[0]);
            if (isStore(ticket.id)) {
                updateTicket(ticket.id, usetype);
            } else {
                insertTicket(ticket, usetype, isSync);
            }
        }
    }

    /**
     * Inserts the row already marked as collected (1). An SQLException is logged and swallowed, so
     * the caller cannot tell whether the insert happened.
     */
    private void insertTicket(Ticket ticket, String usetype, boolean isSync) {
        try {
            String sql = "INSERT INTO ticket (" + ID + " , " + FAVO_SHAOP_NAME + " , " + IS_COLLECTED + " , " + NAME + " , " + SOURCE
                    + " , " + CASH_PRICE + " , " + DISCOUNT + " , " + BIG_IMG + " , " + SMALL_IMG + " , " + ATTENTION + " , " + ENDTIME
                    + " , " + TIMETAMP + " , " + TICKET_USED_COUNT + " , " + USETYPE + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // synced entries carry no local operation time
            db.getDb().execSQL(sql,new Object[] {ticket.id, ticket.shopName, 1, ticket.name, ticket.source, 
                    ticket.cashPrice, ticket.discount, ticket.bigImg, ticket.smallImg, ticket.attention, 
                    ticket.endtime, isSync ? null : Long.valueOf(System.currentTimeMillis()), ticket.usedCount, usetype});
        } catch (SQLException e) {
            LogUtil.e(e);
            e.printStackTrace();
        }
    }

    /**
     * Keeps the row with isCollected set to 0 and stamps the time. The ticket drops out of
     * getTicketList but appears in getOperateList as a local removal.
     */
    public void cancleTicket(Ticket ticket) {
        String sql = "UPDATE ticket SET " + IS_COLLECTED + " = ?, " + TIMETAMP + " =?  WHERE " + ID + " = ?";
        try {
            db.getDb().execSQL(sql, new Object[] { 0, System.currentTimeMillis(), ticket.id });
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Counts rows with this id whatever their collected flag, so a cancelled ticket still returns
     * true. A query failure leaves totals at 0 and gives false.
     */
    public boolean isStore(String id) {
        boolean isStoreItem = false;
        String sql = "SELECT COUNT(*) FROM ticket WHERE " + ID + " = ?";
        int totals = 0;
        Cursor cursor = null;
        try {
            cursor = db.getDb().rawQuery(sql, new String[]{id});
            if (cursor.moveToFirst()) {
                totals = cursor.getInt(0);
            }

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (totals > 0) {
            isStoreItem = true;
        } else {
            isStoreItem =  false;
        }
        return isStoreItem;
    }

    /**
     * Unlike isStore, this counts only rows still flagged as collected, so a cancelled ticket
     * returns false.
     */
    public boolean hasFavorite(String id) {
        boolean hasFav = false;
        String sql = "SELECT COUNT(*) FROM ticket WHERE " + ID + " = ? AND "
                + IS_COLLECTED + " = 1";
        int totals = 0;
        Cursor cursor = null;
        try {
            cursor = db.getDb().rawQuery(sql, new String[]{id});
            if (cursor.moveToFirst()) {
                totals = cursor.getInt(0);
            }

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (totals > 0) {
            hasFav = true;
        } else {
            hasFav = false;
        }
        return hasFav;
    }

    /**
     * Re-collects the row and refreshes its timestamp, which also marks it as a local change for
     * getOperateList.
     */
    private void updateTicket(String id, String usetype) {
        String sql = "UPDATE ticket SET " + IS_COLLECTED + " = ?, " + TIMETAMP + " = ?, " + USETYPE + " = ?"
                + "  WHERE " + ID + " = ?";
        try {
            db.getDb().execSQL(sql, new Object[] {1, System.currentTimeMillis(), usetype, id});
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public List<Ticket> getTicketList() {
        // This immutable empty list is returned only if rawQuery gives no cursor. Otherwise a
        // fresh ArrayList is returned, which may be partial if parsing throws midway.
        List<Ticket> ticketList = Collections.emptyList();
        String sql = "SELECT * FROM ticket WHERE " + IS_COLLECTED + " = 1";
        Cursor cursor = db.getDb().rawQuery(sql, new String[]{});
        if (cursor != null) {
            try {
                ticketList = new ArrayList<Ticket>();
                while (cursor.moveToNext()) {
                    ticketList.add(parseCursorToTicket(cursor));
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                cursor.close();
            }
        }
        return ticketList;
    }

    /**
     * Rebuilds a Ticket from the current cursor row. The collected flag and timestamp are not read
     * here.
     */
    private Ticket parseCursorToTicket(Cursor cursor) {
        Ticket ticket = new Ticket();
        ticket.id = cursor.getString(cursor.getColumnIndex(ID));
        ticket.name = cursor.getString(cursor.getColumnIndex(NAME));
        ticket.source = cursor.getString(cursor.getColumnIndex(SOURCE));
        ticket.cashPrice = cursor.getDouble(cursor.getColumnIndex(CASH_PRICE));
        ticket.discount = cursor.getDouble(cursor.getColumnIndex(DISCOUNT));
        ticket.bigImg = cursor.getString(cursor.getColumnIndex(BIG_IMG));
        ticket.smallImg = cursor.getString(cursor.getColumnIndex(SMALL_IMG));
        ticket.attention = cursor.getString(cursor.getColumnIndex(ATTENTION));
        ticket.endtime = cursor.getString(cursor.getColumnIndex(ENDTIME));
        ticket.shopName = cursor.getString(cursor.getColumnIndex(FAVO_SHAOP_NAME));
        ticket.usedCount = cursor.getInt(cursor.getColumnIndex(TICKET_USED_COUNT));
        String usetype = cursor.getString(cursor.getColumnIndex(USETYPE));
        
        // Reverses the encoding from addFavorTicket. A one-character value such as "3" gives {3},
        // and anything longer is split on "-", so "1-0" gives {1, 0}.
        if (usetype.length() == 1) {
            ticket.useTypes =  new int[1];
            ticket.useTypes[0] = Integer.valueOf(usetype);
        } else {
            ticket.useTypes =  new int[2];
            ticket.useTypes[0] = Integer.valueOf(usetype.split("-")[0]);
            ticket.useTypes[1] = Integer.valueOf(usetype.split("-")[1]);
        }
        
        return ticket;  
    }

    /**
     * Returns only the rows that have a timestamp, meaning those added or cancelled locally. Each
     * Ticket carries just id, collected flag and timestamp; the timestamp is read back as a string
     * from the TEXT column.
     */
    public List<Ticket> getOperateList() {
        List<Ticket> opList = new ArrayList<Ticket>();
        String sql = "select " + ID + ", " + IS_COLLECTED + ", " + TIMETAMP + " From "
        + TB_FAV_TICKET + " WHERE " + TIMETAMP + " IS NOT NULL";
        Cursor cursor = db.getDb().rawQuery(sql, new String[]{});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Ticket ticket = new Ticket();
                    ticket.id = cursor.getString(cursor.getColumnIndex(ID));
                    ticket.isCollect = cursor.getInt(cursor.getColumnIndex(IS_COLLECTED));
                    ticket.timeStamp = cursor.getString(cursor.getColumnIndex(TIMETAMP));
                    opList.add(ticket);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                cursor.close();
            }
        }
        return opList;
    }

    /**
     * Removes every row, both collected and cancelled, and returns whatever db.execSql reports.
     */
    public boolean cleanTable() {
        String sql = "DELETE FROM " + TB_FAV_TICKET;
        return db.execSql(sql);
    }

}
