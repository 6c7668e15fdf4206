/*
 * Stores orders in a local SQLite database so that an order id can be looked up with its product
 * id and ext. One process-wide helper, bound to the application context, creates the table on
 * first open. insert appends a row, and queryParam returns every row for an order id in the order
 * the rows were added.
 */
package com.mirotro.sdk.android.MirotroPayV2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单数据库：订单号、商品 id、ext
 */
public class MirotroPaySQLTools extends SQLiteOpenHelper {
    private static final String DB_NAME = "mirotro_pay.db";
    private static final String TABLE = "mirotro_order";
    /**
     * Single shared helper, created on the first getInstance call.
     */
    private static MirotroPaySQLTools mInstance;

    private MirotroPaySQLTools(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising this version alone leaves the table
        // unchanged.
        super(context, DB_NAME, null, 1);
    }

    /**
     * Synchronized so that two threads cannot create two helpers. The application context is kept
     * instead of the caller's, so an Activity passed here is not held by the singleton.
     */
    public static synchronized MirotroPaySQLTools getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MirotroPaySQLTools(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id gives rows their insertion order, which queryParam sorts by. No
        // column is unique, so the same order id may be stored more than once.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " mirotroOrderId TEXT, mirotroProductId TEXT, ext TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getReadDBLink() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getWriteDBLink() {
        return getWritableDatabase();
    }

    public long insert(MirotroPaySQLParam param) {
        ContentValues values = new ContentValues();
        values.put("mirotroOrderId", param.mirotroOrderId);
        values.put("mirotroProductId", param.mirotroProductId);
        values.put("ext", param.ext);
        // Returns the new row id, or -1 if SQLite rejected the row.
        return getWriteDBLink().insert(TABLE, null, values);
    }

    public List<MirotroPaySQLParam> queryParam(String orderId) {
        List<MirotroPaySQLParam> list = new ArrayList<>();
        // Selects rows whose mirotroOrderId equals orderId, binding it as an argument rather than
        // concatenating it. Rows are ordered by id, so duplicates come back oldest first.
        // try-with-resources closes the cursor.
        try (Cursor cursor = getReadDBLink().query(TABLE, new String[]{"mirotroOrderId", "mirotroProductId", "ext"},
                "mirotroOrderId = ?", new String[]{orderId}, null, null, "id")) {
            while (cursor.moveToNext()) {
                MirotroPaySQLParam param = new MirotroPaySQLParam();
                // Indexes follow the projection above: 0 is the order id, 1 the product id, 2 ext.
                param.mirotroOrderId = cursor.getString(0);
                param.mirotroProductId = cursor.getString(1);
                param.ext = cursor.getString(2);
                list.add(param);
            }
        }
        // Empty when no row matches.
        return list;
    }
}
