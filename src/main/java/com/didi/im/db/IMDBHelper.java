/*
 * Creates the local IM database. Its tables hold session members, chat records, sessions,
 * session-to-order links and common sentences, and an index covers chat records by sid and mid.
 * Table names double as content URI paths. Each nested interface holds the URI that
 * IMContentProvider answers for one path, built from AUTHORITY. The chat record, users, session
 * and session order tables all carry a sid column that ties rows to a session.
 */
package com.didi.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * IM数据库: 会话、会话成员、聊天记录、常用语, 以及顺风车会话与订单的对应关系.
 * 表通过 IMContentProvider 以 content://com.diditaxi.psnger.im/表名 访问.
 */
public class IMDBHelper extends SQLiteOpenHelper {

    /**
     * IMContentProvider matches URIs against this authority, and every CONTENT_URI here is built
     * from it.
     */
    public static final String AUTHORITY = "com.diditaxi.psnger.im";

    public static final String DB_NAME = "im.db";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade when it opens an older database
     * file.
     */
    public static final int DB_VERSION = 1;

    public static final String TABLE_USERS = "users";
    public static final String TABLE_CHAT_RECORD = "chat_record";
    public static final String TABLE_SESSION = "session";
    public static final String TABLE_SESSION_ORDER = "session_order";
    public static final String TABLE_COMMON_SENTENCE = "common_sentence";

    /** 不是表: 按sid删除一个会话的全部数据(记录、成员、会话), 在一个事务里完成 */
    public static final String PATH_TRANSACTION = "transaction";

    /** 会话成员 */
    public interface UsersColumns {
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_USERS);
    }

    /** 聊天记录 */
    public interface ChatRecordColumns {
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CHAT_RECORD);
    }

    /** 会话 */
    public interface SessionColumns {
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_SESSION);
    }

    /** 顺风车会话与订单 */
    public interface SessionOrderColumns {
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_SESSION_ORDER);
    }

    /** 常用语 */
    public interface CommonSentenceColumns {
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_COMMON_SENTENCE);
    }

    /** 按会话删除全部数据 */
    public interface TransactionColumns {
        /**
         * This URI accepts only deletes, and its selection is applied to chat records, users and
         * sessions.
         */
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_TRANSACTION);
    }

    public IMDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table has an autoincrement _id key. IF NOT EXISTS lets onUpgrade run this method
        // again without failing on tables that already exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sid TEXT,"
                + "uid TEXT,"
                + "role INTEGER,"
                + "uname TEXT,"
                + "avatar_url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_RECORD + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sid TEXT,"
                + "uid TEXT,"
                + "mid INTEGER,"
                + "oid TEXT,"
                + "type INTEGER,"
                + "status INTEGER,"
                + "content TEXT,"
                + "original_pic TEXT,"
                + "voice_time INTEGER,"
                + "voice_status INTEGER,"
                + "create_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SESSION + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sid TEXT,"
                + "mid INTEGER,"
                + "unread_cnt INTEGER,"
                + "type INTEGER,"
                + "draft TEXT,"
                + "summary TEXT,"
                + "room_name TEXT,"
                + "create_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SESSION_ORDER + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "sid TEXT,"
                + "oid TEXT,"
                + "title TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMON_SENTENCE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "content TEXT)");
        // Serves lookups and ordering of one session's records by mid.
        db.execSQL("CREATE INDEX IF NOT EXISTS chat_record_sid_mid ON " + TABLE_CHAT_RECORD + " (sid, mid)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running creation adds only missing tables and the index. Existing tables keep their
        // old columns and data.
        onCreate(db);
    }
}
