/*
 * Exposes the IM SQLite database through content URIs, one path per table, which getTable resolves
 * to a table name. Every call opens the database through the single IMDBHelper created in
 * onCreate. query, insert, update and the plain delete each work on one table with the caller's
 * selection. The transaction path is accepted only by delete, which removes matching rows from
 * chat records, users and sessions in one database transaction. applyBatch wraps a whole batch in
 * one transaction, so a failing operation rolls back the entire batch.
 */
package com.didi.im.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * IM数据库的ContentProvider. 每个路径对应 IMDBHelper 里的一张表; transaction 路径只能删除,
 * 按条件删除一个会话的聊天记录、成员和会话. applyBatch 在一个事务里执行.
 */
public class IMContentProvider extends ContentProvider {

    private static final int USERS = 1;
    private static final int CHAT_RECORD = 2;
    private static final int SESSION = 3;
    private static final int SESSION_ORDER = 4;
    private static final int COMMON_SENTENCE = 5;
    private static final int TRANSACTION = 6;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(IMDBHelper.AUTHORITY, IMDBHelper.TABLE_USERS, USERS);
        sMatcher.addURI(IMDBHelper.AUTHORITY, IMDBHelper.TABLE_CHAT_RECORD, CHAT_RECORD);
        sMatcher.addURI(IMDBHelper.AUTHORITY, IMDBHelper.TABLE_SESSION, SESSION);
        sMatcher.addURI(IMDBHelper.AUTHORITY, IMDBHelper.TABLE_SESSION_ORDER, SESSION_ORDER);
        sMatcher.addURI(IMDBHelper.AUTHORITY, IMDBHelper.TABLE_COMMON_SENTENCE, COMMON_SENTENCE);
        sMatcher.addURI(IMDBHelper.AUTHORITY, IMDBHelper.PATH_TRANSACTION, TRANSACTION);
    }

    private IMDBHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new IMDBHelper(getContext());
        return true;
    }

    /**
     * The transaction path is not a table, so query, insert and update on it throw here, as they
     * do for any unknown URI.
     */
    private static String getTable(Uri uri) {
        switch (sMatcher.match(uri)) {
        case USERS:
            return IMDBHelper.TABLE_USERS;
        case CHAT_RECORD:
            return IMDBHelper.TABLE_CHAT_RECORD;
        case SESSION:
            return IMDBHelper.TABLE_SESSION;
        case SESSION_ORDER:
            return IMDBHelper.TABLE_SESSION_ORDER;
        case COMMON_SENTENCE:
            return IMDBHelper.TABLE_COMMON_SENTENCE;
        default:
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Builds a directory MIME type from the last path segment, e.g.
        // vnd.android.cursor.dir/vnd.com.diditaxi.psnger.im.users.
        return "vnd.android.cursor.dir/vnd." + IMDBHelper.AUTHORITY + "." + uri.getLastPathSegment();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long id = db.insert(getTable(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, and the caller then gets null instead of a
        // row URI.
        if (id < 0) {
            return null;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The same selection runs against three tables, so it may use only columns all three
        // share, such as sid.
        if (sMatcher.match(uri) == TRANSACTION) {
            int count = 0;
            db.beginTransaction();
            try {
                count += db.delete(IMDBHelper.TABLE_CHAT_RECORD, selection, selectionArgs);
                count += db.delete(IMDBHelper.TABLE_USERS, selection, selectionArgs);
                count += db.delete(IMDBHelper.TABLE_SESSION, selection, selectionArgs);
                // The transaction is marked successful only after all three deletes. If any delete
                // throws, endTransaction rolls back the others.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }
        return db.delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // SQLiteDatabase.update rejects empty values, so an empty update is answered here with 0
        // rows.
        if (values == null || values.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return db.update(getTable(uri), values, selection, selectionArgs);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The base class calls this provider's insert, update and delete for each operation.
            // SQLiteOpenHelper returns the same database object each time, so those calls run
            // inside this transaction.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            // If setTransactionSuccessful was not reached, for example because an operation threw,
            // every change in the batch is rolled back here.
            db.endTransaction();
        }
    }
}
