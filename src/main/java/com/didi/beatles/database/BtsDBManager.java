/*
 * Provides one shared, lazily opened writable SQLite database for the waiting-order table.
 * getInstance keeps a single manager holding the application context. getDatabse opens or reopens
 * the database through the helper on each call, and the helper creates the table when the database
 * file is first made.
 */
package com.didi.beatles.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BtsDBManager {
    private static final String DB_NAME = "bts_db.db";
    private static final int VERSION_CODE = 309004;

    private final Context mContext;

    private DBOpenHelper mHelper;

    private SQLiteDatabase mDB;

    private static BtsDBManager sInstance = null;

    private BtsDBManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The whole check runs under the class lock, so concurrent first calls still build one
     * manager; context arguments after the first are ignored.
     */
    static BtsDBManager getInstance(final Context context) {
        synchronized (BtsDBManager.class) {
            if (sInstance == null) {
                sInstance = new BtsDBManager(context);
            }
            return sInstance;
        }
    }

    private void tryOpenDB() {
        synchronized (this) {

            if (mHelper == null) {
                mHelper = new DBOpenHelper(mContext);
            }

            if (mDB == null) {
                mDB = mHelper.getWritableDatabase();
            }

            // A handle closed elsewhere is replaced with a fresh one rather than handed back
            // closed.
            if (!mDB.isOpen()) {
                mDB = null;
                mDB = mHelper.getWritableDatabase();
            }

        }

    }

    SQLiteDatabase getDatabse() {
        tryOpenDB();
        return mDB;
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context) {
            super(context, DB_NAME, null, VERSION_CODE);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            BtsOrderWaitingTable.createDB(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Closing errors are swallowed so cleanup in finally blocks cannot throw.
     */
    static void closeCursor(Cursor cur) {
        try {
            if (null != cur && !cur.isClosed()) {
                cur.close();
            }
        } catch (Exception e) {
        }
    }

}
