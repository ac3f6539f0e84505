package com.eltator.gamesdk.sql.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltator.gamesdk.sql.dao.Order;

/**
 * Local order store (SQLite). An order is saved when it is placed (state pay-unconfirmed) and
 * deleted once its result is settled. Rows in state report-failed are orders whose pay report
 * still has to be sent.
 */
public class OrderDbUtils {

    private static final String DB_NAME = "eltator_order.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "tw_order";
    private static final String COL_ORDER_ID = "order_id";
    private static final String COL_PAY_PARAMS = "pay_params";
    private static final String COL_STATE = "state";
    private static final String COL_CREATE_TIME = "create_time";
    private static final int STATE_PAY_FAIL = 0;
    private static final int STATE_REPORT_FAIL = 1;

    private static volatile OrderDbUtils instance;
    private OrderDbHelper helper;

    public static OrderDbUtils getDefault() {
        if (instance == null) {
            synchronized (OrderDbUtils.class) {
                if (instance == null) {
                    instance = new OrderDbUtils();
                }
            }
        }
        return instance;
    }

    private synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new OrderDbHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    /**
     * Saves (or replaces) the order as not yet confirmed paid.
     */
    public void saveOrderInfo(Context context, Order order) {
        save(context, order, STATE_PAY_FAIL);
    }

    /**
     * Saves (or replaces) a paid order whose pay report did not reach the server.
     */
    public void saveReportFailOrderInfo(Context context, Order order) {
        save(context, order, STATE_REPORT_FAIL);
    }

    private void save(Context context, Order order, int state) {
        if (context == null || order == null || order.getOrderId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_ORDER_ID, order.getOrderId());
        values.put(COL_PAY_PARAMS, order.getPayParams());
        values.put(COL_STATE, state);
        values.put(COL_CREATE_TIME, System.currentTimeMillis());
        db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The oldest order whose pay result is not confirmed, or null. */
    public Order queryFirstOrderInfoByPayFail(Context context) {
        return queryFirst(context, STATE_PAY_FAIL);
    }

    /** The oldest paid order whose pay report failed, or null. */
    public Order queryFirstOrderInfoByReportFail(Context context) {
        return queryFirst(context, STATE_REPORT_FAIL);
    }

    public void delOrderInfo(Context context, String orderId) {
        if (context == null || orderId == null) {
            return;
        }
        db(context).delete(TABLE, COL_ORDER_ID + " = ?", new String[]{orderId});
    }

    private Order queryFirst(Context context, int state) {
        if (context == null) {
            return null;
        }
        Cursor cursor = db(context).query(TABLE, new String[]{COL_ORDER_ID, COL_PAY_PARAMS},
                COL_STATE + " = ?", new String[]{String.valueOf(state)}, null, null,
                COL_CREATE_TIME + " ASC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Order order = new Order();
            order.setOrderId(cursor.getString(0));
            order.setPayParams(cursor.getString(1));
            return order;
        } finally {
            cursor.close();
        }
    }

    private static class OrderDbHelper extends SQLiteOpenHelper {

        OrderDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COL_ORDER_ID + " TEXT PRIMARY KEY, "
                    + COL_PAY_PARAMS + " TEXT, "
                    + COL_STATE + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_CREATE_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
