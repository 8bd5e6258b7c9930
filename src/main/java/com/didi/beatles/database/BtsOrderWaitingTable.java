/*
 * Stores the orders the user is waiting on, each with a create time, a timeout and a status, in
 * one SQLite table reached through the shared database manager. Callers insert, update or delete
 * rows by order id. insertOrUpdateItem deletes on status 0. hasWaitingItem reports whether any row
 * with status 1 is still within its time, and prunes every row that is not. SQL errors inside each
 * method's try block are logged and swallowed rather than thrown.
 */
package com.didi.beatles.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.didi.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BtsOrderWaitingTable  {

    public static final String TABLE_NAME = "waiting_record";

    /**
     * Column names shared by the create statement, the where clauses and the cursor lookups by
     * name.
     */
    public static class TABLE_COLUMN {
        public static final String COL_BASE_ID = "_id";
        public static final String COL_ORDER_ID = "order_id";
        public static final String COL_CREATE_TIME = "create_time";
        public static final String COL_TIMEOUT = "time_out";
        public static final String COL_STATUS = "status";
    }

    /**
     * In-memory row without the _id key; create time plus timeout is compared with
     * System.currentTimeMillis, so both are in milliseconds.
     */
    public static class TABLE_MODEL {
        public String mOrderId;
        public long mCreateTime;
        public long mTimeOut;
        public int mStatus;
    }

    public static final String[] COLUMNS = new String[] {
            TABLE_COLUMN.COL_BASE_ID,
            TABLE_COLUMN.COL_ORDER_ID,
            TABLE_COLUMN.COL_CREATE_TIME,
            TABLE_COLUMN.COL_TIMEOUT,
            TABLE_COLUMN.COL_STATUS,
    };

    /**
     * Run from the helper's onCreate; the UNIQUE order_id keeps at most one row per order, so
     * updates and deletes by order id touch at most one row.
     */
    public static void createDB(SQLiteDatabase db) {
        try {

            StringBuilder cs = new StringBuilder();
            cs.append("CREATE").append(" ").append("TABLE")
                    .append(" ").append(TABLE_NAME).append("(")
                    .append(TABLE_COLUMN.COL_BASE_ID).append(" ").append("INTEGER")
                    .append(" ").append("PRIMARY KEY")
                    .append(" AUTOINCREMENT,")
                    .append(TABLE_COLUMN.COL_ORDER_ID).append(" ").append("VARCHAR")
                    .append(" UNIQUE,")
                    .append(TABLE_COLUMN.COL_CREATE_TIME).append(" ").append("INTEGER")
                    .append(",")
                    .append(TABLE_COLUMN.COL_TIMEOUT).append(" ").append("INTEGER")
                    .append(",")
                    .append(TABLE_COLUMN.COL_STATUS).append(" ").append("INTEGER")
                    .append(")");
            db.execSQL(cs.toString());

        } catch (Exception e) {
            LogUtil.e("create waiting table error:" + e);
        }
    }


    /**
     * Reconciles one order with the table. Status 0 deletes its row, and any other status updates
     * only the status column of an existing row. If neither touched a row and the status is 1, the
     * full row is inserted; other statuses with no row are dropped. Example: a new order with
     * status 1 updates 0 rows, so it is inserted; status 2 for an unknown order updates 0 rows and
     * returns.
     */
    public static void insertOrUpdateItem(Context context, TABLE_MODEL model) {
        // The database is fetched before the try, so failures opening it reach the caller.
        SQLiteDatabase db = BtsDBManager.getInstance(context).getDatabse();
        try {

            int deleteNum = 0;

            ContentValues cv = new ContentValues();
            cv.put(TABLE_COLUMN.COL_STATUS, model.mStatus);
            String[] whereArgs = new String[] {
              model.mOrderId
            };
            String where = TABLE_COLUMN.COL_ORDER_ID + "=?";

            // if status == 0, delete matched item
            if(model.mStatus == 0){
                deleteNum = db.delete(TABLE_NAME, where , whereArgs);

            }else {

                // step:  if order key exist ,  update status
                deleteNum = db.update(TABLE_NAME, cv, where, whereArgs);
            }

            // Holds the count from either delete or update; above zero the row already existed and
            // nothing more is needed.
            if(deleteNum > 0) {
                return;
            }


            // if status == 1 , and model can't exitst , insert this model
            // OR status  = 0, and model can't exist, no need to insert.
            if(model.mStatus != 1){
                return;
            }
            ContentValues insertcv = modelToContentValue(model);
            db.insert(TABLE_NAME, null, insertcv);

        } catch (Exception e) {
            LogUtil.e("waiting table insert item error:" + e);
        }
    }



    private static ContentValues modelToContentValue(TABLE_MODEL model){
        ContentValues values = new ContentValues();
        values.put(TABLE_COLUMN.COL_ORDER_ID, model.mOrderId);
        values.put(TABLE_COLUMN.COL_CREATE_TIME, model.mCreateTime);
        values.put(TABLE_COLUMN.COL_TIMEOUT, model.mTimeOut);
        values.put(TABLE_COLUMN.COL_STATUS, model.mStatus);
        return values;
    }

    /**
     * Columns are looked up by name, so the query must include them; COLUMNS does.
     */
    private static TABLE_MODEL cursorToModel(Cursor cursor){
        TABLE_MODEL model = new TABLE_MODEL();
        model.mOrderId = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN.COL_ORDER_ID));
        model.mCreateTime = cursor.getLong(cursor.getColumnIndex(TABLE_COLUMN.COL_CREATE_TIME));
        model.mTimeOut = cursor.getLong(cursor.getColumnIndex(TABLE_COLUMN.COL_TIMEOUT));
        model.mStatus = cursor.getInt(cursor.getColumnIndex(TABLE_COLUMN.COL_STATUS));
        return model;
    }


    public static void deleteItem(Context context, String orderId) {
        SQLiteDatabase db = BtsDBManager.getInstance(context).getDatabse();
        try {
            String[] whereArgs = {
                orderId
            };
            String where = TABLE_COLUMN.COL_ORDER_ID + "=?";
            db.delete(TABLE_NAME, where, whereArgs);
        } catch (Exception e) {
            LogUtil.e("delete item error:" + e);
        }

    }




    public static void updateItemStatus(Context context, String orderId, int status) {
        SQLiteDatabase db = BtsDBManager.getInstance(context).getDatabse();
        try {

            ContentValues cv = new ContentValues();
            cv.put(TABLE_COLUMN.COL_STATUS, status);
            String[] whereArgs = new String[] {
                    orderId
            };
            String where = TABLE_COLUMN.COL_ORDER_ID + "=?";

            db.update(TABLE_NAME, cv, where, whereArgs);

        } catch (Exception e) {
            LogUtil.e("update item status error:" + e);
        }

    }



    /**
     * Reads every row and treats as waiting any row with status 1 whose create time plus timeout
     * is still after now; every other row is queued for deletion. Example: create time 1000 and
     * timeout 500 is waiting at now 1400, but that row is deleted at now 1600.
     */
    public  static boolean hasWaitingItem(Context context){

        SQLiteDatabase db = BtsDBManager.getInstance(context).getDatabse();

        Cursor cursor = null;
        List<TABLE_MODEL> list = new ArrayList<TABLE_MODEL>();
        boolean hasWaitingItem = false;

        try{
            cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
            // A null cursor ends the loop at once, leaving the result false.
            while(cursor != null && cursor.moveToNext()){
                TABLE_MODEL model = cursorToModel(cursor);
                // status is waiting and time not up: there is a waiting item
                if(model.mStatus == 1 &&  model.mCreateTime + model.mTimeOut > System.currentTimeMillis() ){
                    hasWaitingItem = true;
                }else{
                   list.add(model);
                }
            }
        }catch (Exception e){
            LogUtil.e("waiting table has waiting item error:" + e);
        }finally {
            BtsDBManager.closeCursor(cursor);
        }

        // delete all records that are no longer waiting.
        try{
            // Runs even if the scan failed partway, deleting only rows collected before the error.
            int l = list.size();
            for (int i = 0 ; i < l; i ++){
                String[] whereArgs = {list.get(i).mOrderId};
                String where = TABLE_COLUMN.COL_ORDER_ID + "=?";
                db.delete(TABLE_NAME, where, whereArgs);
            }

        }catch (Exception e){
            LogUtil.e("delete item error:" + e);
        }

        // True if at least one waiting row was found, even when later deletions failed.
        return hasWaitingItem;
    }


    public static void deleteAllItem(Context context) {
        SQLiteDatabase db = BtsDBManager.getInstance(context).getDatabse();
        try {
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            LogUtil.e("delete all item error:" + e);
        }
    }


}
