/*
 * Stores and reads instant-messaging data through a content provider: session users, chat records,
 * sessions, session-to-order links and a list of common sentences. Single-row reads and writes run
 * synchronously on the caller's thread via the application's ContentResolver. Batch writes start
 * their own thread, build a list of ContentProviderOperation objects, apply them with one
 * applyBatch call, and report back through DBCallbackListener on the UI thread. Private helpers
 * turn cursor rows into model objects and model objects into ContentValues; the update builders
 * put only fields that hold a set value, so a partly filled object changes only those columns. The
 * one joined chat query opens the SQLite database directly instead of going through the provider.
 */
package com.didi.im.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.didi.beatles.model.order.BtsSessionOrder;
import com.didi.common.base.BaseApplication;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.im.model.IMChatRecord;
import com.didi.im.model.IMCommons;
import com.didi.im.model.IMDTOChatRecordAndUser;
import com.didi.im.model.IMSession;
import com.didi.im.model.IMUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Has no fields and only static methods; each call fetches the resolver from the application
 * context, so methods share no state beyond the provider's tables.
 */
public class IMDBDataHelper {

    /**
     * Results from the batch methods arrive here, always posted to the UI thread by
     * successedCallback and failedCallback. successed gets the applyBatch results, plus the
     * inserted record list only for bulk chat inserts; the other batch methods pass null. failed
     * can receive a null exception when a method gives up without one, as the bulk chat insert and
     * the common-sentence replace both do.
     */
    public static interface DBCallbackListener {
        /** 成功时回调 */
        public void successed(ContentProviderResult[] result, ArrayList<IMDTOChatRecordAndUser> listDtoChatRecord);

        /** 失败时回调 */
        public void failed(final Exception e);
    }

    // ============IM_USER表操作============//
    public static int insertUser(final IMUser user, final DBCallbackListener callback) {
        // Returns the new row id parsed from the last path segment of the URI that insert returns,
        // so a URI ending in 17 yields 17. It stays -1 when the provider returns null or a URI
        // with an empty last segment; a non-numeric segment makes Integer.parseInt throw
        // NumberFormatException to the caller.
        int result = -1;
        Uri uri = BaseApplication.getAppContext().getContentResolver()
                .insert(IMDBHelper.UsersColumns.CONTENT_URI, getUserContentValues(user));
        if (uri != null && !TextUtil.isEmpty(uri.getLastPathSegment())) {
            result = Integer.parseInt(uri.getLastPathSegment());
        }
        return result;
    }

    /**
     * Returns the number of rows changed, or -1 for a null user. Only fields that
     * getUpdateUserContentValues accepts are written, so empty name or avatar leave the stored
     * values as they are.
     */
    public static int updateIMUser(IMUser user) {
        if (user == null) {
            return -1;
        }

        // The sid plus uid pair is the default match; it is replaced below when the object carries
        // a row id.
        String where = "sid" + "=? and " + "uid" + "=?";
        String[] whereArgs = selectionArgs(user.getSID(), user.getUID());
        // A positive row id wins over sid and uid: a user with ID 5 updates row _id=5 even if its
        // sid and uid differ from that row, while ID 0 falls back to the pair.
        if (user.getID() > 0) {
            where = "_id" + "=" + user.getID();
            // The _id clause has no placeholders, so the argument array is dropped to match it.
            whereArgs = null;
        }
        int result = BaseApplication.getAppContext().getContentResolver()
                .update(IMDBHelper.UsersColumns.CONTENT_URI, getUpdateUserContentValues(user), where, whereArgs);
        return result;
    }

    /**
     * Rows are matched by the sid and uid passed in, not by the user object's own ids, so the
     * values built from the object can move the matched row to a different sid or uid.
     */
    public static int updateIMUserByID(IMUser user, String sId, String uId) {
        if (user == null) {
            return -1;
        }

        String where = "sid" + "=? and " + "uid" + "=?";
        int result = BaseApplication.getAppContext().getContentResolver()
                .update(IMDBHelper.UsersColumns.CONTENT_URI, getUpdateUserContentValues(user), where,
                        selectionArgs(sId, uId));
        return result;
    }

    /**
     * 批量插入User,采用事务处理方式
     */
    public static void insertUser(final ArrayList<IMUser> list, final DBCallbackListener callback) {

        // Returns at once; the inserts run on a new thread and the caller learns the outcome only
        // through the callback, which may be null to ignore it. An empty list still goes to
        // applyBatch as an empty batch and reports success.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Operations are added in list order, so element i of the result array belongs to
                // list.get(i).
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                LogUtil.d("---IMDBDataHelper insertUser user size:" + list.size());
                for (IMUser user : list) {
                    LogUtil.d("---IMDBDataHelper insertUser user:" + user.toString());
                    ContentProviderOperation op = ContentProviderOperation.newInsert(IMDBHelper.UsersColumns.CONTENT_URI)
                            .withValues(getUserContentValues(user)).build();
                    operations.add(op);
                }
                try {
                    // All inserts go to the provider in a single applyBatch call under the
                    // provider authority string; any exception it throws, such as a remote or
                    // operation failure, is caught below and sent to failedCallback.
                    ContentProviderResult[] result = BaseApplication.getAppContext().getContentResolver()
                            .applyBatch("com.diditaxi.psnger.im", operations);
                    LogUtil.d("---IMDBDataHelper insertUser user ContentProviderResult[] length:" + result.length);
                    successedCallback(callback, result, null);
                } catch (Exception e) {
                    failedCallback(callback, e);
                }
            }
        }).start();

    }

    /**
     * Removes the user rows matching both session id and user id and returns how many rows the
     * provider deleted.
     */
    public static int deleteIMUserByID(String sId, String uId) {
        String where = "sid" + "=? and " + "uid" + "=?";
        int result = BaseApplication.getAppContext().getContentResolver().delete(IMDBHelper.UsersColumns.CONTENT_URI, where,
                selectionArgs(sId, uId));
        return result;
    }

    // 使用人员的id
    public static int deleteIMUserByID(int id) {
        // The integer id is concatenated directly because an int can only render as digits; no
        // selection arguments are needed.
        String where = "_id" + "=" + id;
        int result = BaseApplication.getAppContext().getContentResolver().delete(IMDBHelper.UsersColumns.CONTENT_URI, where, null);
        return result;
    }

    /**
     * Removes every user row of the given session, returning the count deleted.
     */
    public static int deleteIMUserBySID(String sId) {
        String where = "sid" + "=?";
        int result = BaseApplication.getAppContext().getContentResolver().delete(IMDBHelper.UsersColumns.CONTENT_URI, where,
                selectionArgs(sId));
        return result;
    }

    /**
     * Updates the row whose _id equals the given id, writing only the fields the update builder
     * accepts; -1 for a null user, otherwise the number of rows changed.
     */
    public static int udateIMUserByID(IMUser user, int id) {
        if (user == null) {
            return -1;
        }

        int result = BaseApplication.getAppContext().getContentResolver()
                .update(IMDBHelper.UsersColumns.CONTENT_URI, getUpdateUserContentValues(user), "_id" + "=" + id, null);
        return result;
    }

    /** 根据ID查询一条用户数据 */
    public static IMUser queryOneImUserByID(String sId, String uId) {
        // Returns the first row matching sid and uid, or null when none match; with several
        // matches only the first is used, in the provider's default order since no sort order is
        // passed.
        String where = "sid" + "=? and " + "uid" + "=?";
        Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                .query(IMDBHelper.UsersColumns.CONTENT_URI, null, where, selectionArgs(sId, uId), null);

        IMUser user = null;
        LogUtil.d("---IMDBDataHelper queryOneImUserByID cursor count:" + cursor.getCount());
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                user = getUser4Cursor(cursor);
            }
            cursor.close();
        }
        return user;
    }

    /**
     * Finds users of the session with role 0 and returns the name of the first one, or null when
     * the session has no such row.
     */
    public static String queryDriverNickName(String sId) {
        String where = "sid" + "=? and " + "role" + "=" + 0;
        Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                .query(IMDBHelper.UsersColumns.CONTENT_URI, null, where, selectionArgs(sId), null);

        String strName = null;
        LogUtil.d("---IMDBDataHelper queryOneImUserByID cursor count:" + cursor.getCount());
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                IMUser iUser = getUser4Cursor(cursor);
                strName = iUser.getName();
            }
            cursor.close();
        }
        return strName;
    }

    /**
     * Uses the same role-0 filter as queryDriverNickName but returns the first matching row's uid
     * instead of its name.
     */
    public static String queryDriverUID(String sId) {
        String where = "sid" + "=? and " + "role" + "=" + 0;
        Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                .query(IMDBHelper.UsersColumns.CONTENT_URI, null, where, selectionArgs(sId), null);

        String strUID = null;
        LogUtil.d("---IMDBDataHelper queryOneImUserByID cursor count:" + cursor.getCount());
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                IMUser iUser = getUser4Cursor(cursor);
                strUID = iUser.getUID();
            }
            cursor.close();
        }
        return strUID;
    }

    /**
     * Always returns a list, empty when the cursor is null or holds no rows. The count check
     * guarantees a first row exists, so the do/while reads that row before moveToNext and visits
     * each row once.
     */
    public static ArrayList<IMUser> queryListImUserBySID(String sID) {
        String where = "sid" + "=?";
        Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                .query(IMDBHelper.UsersColumns.CONTENT_URI, null, where, selectionArgs(sID), null);

        ArrayList<IMUser> result = new ArrayList<IMUser>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                LogUtil.d("---IMDBDataHelper queryListImUserBySID cursor count:" + cursor.getCount());
                do {
                    LogUtil.d("---IMDBDataHelper queryListImUserBySID -----");
                    IMUser user = getUser4Cursor(cursor);
                    result.add(user);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    // ============IM_CHAT_RECORD表操作============//
    public static int insertOneChatRecord(IMChatRecord chatRecord, DBCallbackListener callback) {
        // Uses the same last-path-segment parsing as the single user insert: a URI ending in 42
        // returns 42, and a null or empty segment leaves -1.
        int result = -1;
        Uri uri = BaseApplication.getAppContext().getContentResolver()
                .insert(IMDBHelper.ChatRecordColumns.CONTENT_URI, getChatRecordContentValues(chatRecord));
        if (uri != null && !TextUtil.isEmpty(uri.getLastPathSegment())) {
            result = Integer.parseInt(uri.getLastPathSegment());
        }
        TraceDebugLog.debugLog("--insertChatRecord  ID:" + result);
        return result;
    }

    /**
     * 插入大批量消息，是否需要将语音标示更改
     * 
     * @param listDTOChatRecord
     * @param sid
     * @param callback
     */
    public static void insertBulkChatRecord(final ArrayList<IMDTOChatRecordAndUser> listDTOChatRecord,
            final String sid, final DBCallbackListener callback) {

        // This method reports only through the callback, so a null listener is rejected
        // immediately on the caller's thread, before any work starts.
        if (callback == null) {
            throw new NullPointerException("Error : DBCallbackListener is empty");
        }

        // The worker runs four steps in order: carry over voice flags from stored records, clear a
        // stored block that overlaps the incoming MIDs, batch-insert the records under the given
        // sid, then move the session's MID to the last record. The range bounds come from the
        // first and last elements, so the list is expected in ascending MID order: first 10 and
        // last 20 give BETWEEN 10 AND 20, while a reversed list gives BETWEEN 20 AND 10, which
        // matches no row.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                LogUtil.d("---IMDBDataHelper insertChatRecord list size:" + listDTOChatRecord.size());

                if (listDTOChatRecord != null && listDTOChatRecord.size() > 0) {
                    // 更改语音状态
                    ArrayList<IMChatRecord> arrVoiceRecord = queryListChatRecordForVoice(sid, listDTOChatRecord.get(0)
                            .getChatRecord().MID,
                            listDTOChatRecord.get(listDTOChatRecord.size() - 1).getChatRecord().MID);
                    // Stored records in the range with type 2 and status 2 are matched to incoming
                    // ones by MID; each match gets voiceStatus 1 before insert, so that value is
                    // kept when the stored block is replaced.
                    for (IMChatRecord recordVoice : arrVoiceRecord) {
                        for (IMDTOChatRecordAndUser chatAndUser : listDTOChatRecord) {
                            if (chatAndUser.getChatRecord().MID == recordVoice.MID) {
                                // MID is an int, so == compares values; the nested loops cost
                                // stored-count times incoming-count comparisons.
                                chatAndUser.getChatRecord().voiceStatus = 1;
                            }
                        }
                    }

                    // 先找到第一条消息
                    IMChatRecord redordTempFirst = queryOneChatRecordMidById(sid, listDTOChatRecord.get(0)
                            .getChatRecord().MID);
                    // queryOneChatRecordMidById matches the exact sid and MID, so a found row's
                    // MID equals the first incoming MID and the >= test below passes whenever a
                    // row is found. With no stored row the block is treated as new and goes
                    // straight to insertion.
                    if (redordTempFirst != null) {
                        LogUtil.d("---IMDBDataHelper insertChatRecord dbmid:" + redordTempFirst.MID
                                + " servicMid:"
                                + listDTOChatRecord.get(0).getChatRecord().MID
                                + " serviceLastMid:"
                                + listDTOChatRecord.get(listDTOChatRecord.size() - 1).getChatRecord().MID
                                + " toString:" + redordTempFirst.toString());
                        // Only status-2 rows in the range are deleted. If the found row has
                        // another status, nothing is deleted, the count is 0, and the whole batch
                        // is abandoned with failed(null), so no record from the list is inserted.
                        if (redordTempFirst.MID >= listDTOChatRecord.get(0).getChatRecord().MID) {
                            // 库中已有这一块消息，则需要先将这一块数据删除
                            int delecnt = deleteChatRecordForBlock(sid, listDTOChatRecord.get(0).getChatRecord().MID,
                                    listDTOChatRecord.get(listDTOChatRecord.size() - 1).getChatRecord().MID);
                            LogUtil.d("---IMDBDataHelper insertChatRecord delecnt:" + delecnt);
                            if (delecnt < 1) {
                                failedCallback(callback, null);
                                return;
                            }
                        }
                    }

                }
                // Every record's SID is overwritten with the sid argument, so inserted rows and
                // the session update that follows all use it. With an empty list this loop adds
                // nothing and an empty batch is applied.
                for (IMDTOChatRecordAndUser dtoRecord : listDTOChatRecord) {
                    dtoRecord.getChatRecord().SID = sid;
                    LogUtil.d("---IMDBDataHelper insertChatRecord record:" + dtoRecord.toString());
                    ContentProviderOperation op = ContentProviderOperation
                            .newInsert(IMDBHelper.ChatRecordColumns.CONTENT_URI)
                            .withValues(getChatRecordContentValues(dtoRecord.getChatRecord())).build();
                    operations.add(op);
                }
                try {
                    ContentProviderResult[] result = BaseApplication.getAppContext().getContentResolver()
                            .applyBatch("com.diditaxi.psnger.im", operations);
                    LogUtil.d("---IMDBDataHelper insertChatRecord  ContentProviderResult[] length:" + result.length);

                    // Success is posted to the UI thread before the session MID update runs on
                    // this worker thread, so the listener may run before or after that update.
                    successedCallback(callback, result, listDTOChatRecord);

                    // An empty list has no last record, so the session update is skipped.
                    if (listDTOChatRecord.size() > 0) {
                        // The session's MID becomes the last record's MID, with SID taken from the
                        // same record, which the loop above set to sid. For a list ending at MID
                        // 120 the session row gets mid 120.
                        updateImSessionMIDBySID(listDTOChatRecord.get(listDTOChatRecord.size() - 1).getChatRecord().SID,
                                listDTOChatRecord.get(listDTOChatRecord.size() - 1).getChatRecord().MID);
                    }

                } catch (Exception e) {
                    // An exception from the session update also lands here, after successed has
                    // already been posted.
                    failedCallback(callback, e);
                }
            }
        }).start();
    }

    /**
     * 根据SID删除MID在minMid与maxMid之间的已接收消息
     * 
     * @param sid
     * @param minMid
     * @param maxMid
     * @return 删除的条数
     */
    public static int deleteChatRecordForBlock(String sid, int minMid, int maxMid) {

        // BETWEEN includes both ends: minMid 100 and maxMid 120 delete status-2 rows with MID 100
        // through 120 in that session. The MIDs are concatenated as integers and only sid is
        // bound. The count returned is what the bulk insert checks before replacing a block.
        String where = "sid" + "=?" + " AND "
                + "status" + "="
                + 2 + " AND "
                + "mid" + " BETWEEN " + minMid + " AND " + maxMid;
        LogUtil.d("---IMDBDataHelper deleteChatRecordBySId where:" + where);
        int count = BaseApplication.getAppContext().getContentResolver()
                .delete(IMDBHelper.ChatRecordColumns.CONTENT_URI, where, selectionArgs(sid));
        return count;
    }

    /**
     * 根据_id删除记录
     * 
     * @param id
     * @return
     */
    public static int deleteChatRecordById(int id) {
        // Removes one chat record by its row id and returns the number deleted, 0 when no row has
        // that id.
        String where = "_id" + "=" + id;
        int count = BaseApplication.getAppContext().getContentResolver()
                .delete(IMDBHelper.ChatRecordColumns.CONTENT_URI, where, null);
        return count;
    }

    /**
     * Removes every chat record of the session and returns the number deleted.
     */
    public static int deleteChatRecordBySId(String sid) {
        String where = "sid" + "=?";
        int count = BaseApplication.getAppContext().getContentResolver()
                .delete(IMDBHelper.ChatRecordColumns.CONTENT_URI, where, selectionArgs(sid));
        return count;
    }

    public static void deleteChatRecord4Transaction(final String[] arrSid) {
        // Builds one delete per sid against the transaction-columns URI and applies them in one
        // batch on a new thread. It returns before the deletes run, takes no callback, and any
        // exception from the batch is dropped.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                for (String sid : arrSid) {
                    ContentProviderOperation op = ContentProviderOperation
                            .newDelete(IMDBHelper.TransactionColumns.CONTENT_URI)
                            .withSelection("sid" + "=?", selectionArgs(sid)).build();
                    operations.add(op);
                }

                try {
                    BaseApplication.getAppContext().getContentResolver()
                            .applyBatch("com.diditaxi.psnger.im", operations);
                } catch (Exception e) {
                    // 删除失败时忽略
                }
            }
        }).start();
    }

    /**
     * Matches the row by the record's own ID and writes only the fields the chat-record update
     * builder accepts; -1 for a null record.
     */
    public static int updateChatRecord(IMChatRecord chatRecord) {
        if (chatRecord == null) {
            return -1;
        }
        LogUtil.d("---IMDBDataHelper updateChatRecord :" + chatRecord.toString());
        String where = "_id" + "=" + chatRecord.ID;
        int result = BaseApplication.getAppContext().getContentResolver()
                .update(IMDBHelper.ChatRecordColumns.CONTENT_URI, getUpdateChatRecordContentValues(chatRecord), where,
                        null);
        LogUtil.d("---IMDBDataHelper updateChatRecord :" + result);
        return result;
    }

    /**
     * Matches by MID alone, with no sid condition, so every stored record carrying that MID is
     * updated, whichever session it belongs to. The builder writes MID back as well when it is
     * positive.
     */
    public static int btsUpdateChatRecord(IMChatRecord chatRecord) {
        if (chatRecord == null) {
            return -1;
        }
        LogUtil.d("---IMDBDataHelper updateChatRecord :" + chatRecord.toString());
        String where = "mid" + "=" + chatRecord.MID;
        int result = BaseApplication.getAppContext().getContentResolver()
                .update(IMDBHelper.ChatRecordColumns.CONTENT_URI, getUpdateChatRecordContentValues(chatRecord), where,
                        null);
        LogUtil.d("---IMDBDataHelper updateChatRecord :" + result);
        return result;
    }

    /**
     * Matches on the id argument instead of the record's ID field, so values from one object can
     * be written onto any row.
     */
    public static int updateChatRecordById(IMChatRecord chatRecord, int id) {
        if (chatRecord == null) {
            return -1;
        }
        LogUtil.d("---IMDBDataHelper updateChatRecordById :" + chatRecord.toString() + " id:" + id);
        String where = "_id" + "=" + id;
        int result = BaseApplication.getAppContext().getContentResolver()
                .update(IMDBHelper.ChatRecordColumns.CONTENT_URI, getUpdateChatRecordContentValues(chatRecord), where,
                        null);
        return result;
    }

    /**
     * Opens a new IMDBHelper and readable database on each call and closes it before returning,
     * bypassing the provider to run a joined query. The result is one page of a session's records
     * at or below myMid, newest first: myMid 50 and count 20 give up to 20 records with MID 50 and
     * below in descending order.
     */
    public static ArrayList<IMDTOChatRecordAndUser> queryListChatRecordAndUserBySID(String sId, int myMid, int count) {

        SQLiteDatabase db = new IMDBHelper(BaseApplication.getAppContext()).getReadableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // The alias keeps the column named _id, which both getChatRecord4Cursor and getUser4Cursor
        // read. The user object built from a joined row therefore carries the chat record's _id,
        // sid and uid, not the users table's own row id.
        sql.append("chat_record._id AS _id");
        sql.append(",");
        sql.append("chat_record.uid");
        sql.append(",");
        sql.append("chat_record.oid");
        sql.append(",");
        sql.append("chat_record.mid");
        sql.append(",");
        sql.append("chat_record.sid");
        sql.append(",");
        sql.append("chat_record.type");
        sql.append(",");
        sql.append("chat_record.status");
        sql.append(",");
        sql.append("chat_record.voice_status");
        sql.append(",");
        sql.append("chat_record.content");
        sql.append(",");
        sql.append("chat_record.original_pic");
        sql.append(",");
        sql.append("chat_record.voice_time");
        sql.append(",");
        sql.append("chat_record.create_time");
        sql.append(",");
        sql.append("users.role");
        sql.append(",");
        sql.append("users.uname");
        sql.append(",");
        sql.append("users.avatar_url");
        sql.append(" FROM ");
        sql.append("chat_record");
        // LEFT JOIN keeps records whose sender has no row in users; for those, role, uname and
        // avatar_url come back null.
        sql.append(" LEFT JOIN " + "users" + " ON ");
        sql.append("chat_record" + "." + "sid");
        sql.append("=");
        sql.append("users" + "." + "sid");
        sql.append(" and ");
        sql.append("chat_record" + "." + "uid");
        sql.append("=");
        sql.append("users" + "." + "uid");
        sql.append(" ");
        sql.append(" where ");
        sql.append("chat_record" + "." + "sid");
        sql.append("=");
        // sid 作为参数绑定，避免拼接进 SQL
        sql.append(sId == null ? "NULL" : "?");
        sql.append(" and ");
        sql.append("chat_record");
        sql.append(".");
        sql.append("mid");
        sql.append(" <= ");
        // myMid and later count are appended as ints, so only sid needs binding.
        sql.append(myMid);

        // Rows sharing sender, content and create time collapse into one, so a message stored
        // twice with the same three values is returned once; SQLite supplies the other columns
        // from one row of the group.
        sql.append("  GROUP BY ");
        sql.append("chat_record");
        sql.append(".");
        sql.append("uid");
        sql.append(" , ");
        sql.append("chat_record");
        sql.append(".");
        sql.append("content");
        sql.append(" , ");
        sql.append("chat_record");
        sql.append(".");
        sql.append("create_time");

        sql.append(" ORDER BY ");
        sql.append("chat_record");
        sql.append(".");
        sql.append("mid");
        sql.append(" desc");

        sql.append(" LIMIT ");
        sql.append(count);

        // The argument array is passed only when the ? placeholder was emitted, keeping the
        // argument count equal to the placeholder count.
        Cursor cursor = db.rawQuery(sql.toString(), sId == null ? null : new String[] { sId });

        LogUtil.d("---IMDBDataHelper queryListChatRecordAndUserBySID sql :" + sql.toString());
        ArrayList<IMDTOChatRecordAndUser> result = new ArrayList<IMDTOChatRecordAndUser>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                LogUtil.d("---IMDBDataHelper queryListChatRecordAndUserBySID cursor count:" + cursor.getCount());
                do {
                    IMDTOChatRecordAndUser tempDTO = new IMDTOChatRecordAndUser();
                    // User and record are both parsed from the same joined row.
                    IMUser tempUser = getUser4Cursor(cursor);
                    IMChatRecord tempRecord = getChatRecord4Cursor(cursor);

                    tempDTO.setUser(tempUser);
                    tempDTO.setChatRecord(tempRecord);
                    result.add(tempDTO);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return result;
    }

    /**
     * Returns records of the session with type 2 and status 2 whose MID lies in the inclusive
     * range, or an empty list; the bulk insert uses it to find records whose voice flag must be
     * carried over.
     */
    public static ArrayList<IMChatRecord> queryListChatRecordForVoice(String sId, int minmid, int maxmid) {
        String where = "sid" + "=?" + " AND "
                + "type" + "="
                + 2 + " AND "
                + "status" + "="
                + 2 + " AND "
                + "mid" + " BETWEEN " + minmid + " AND " + maxmid;
        Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                .query(IMDBHelper.ChatRecordColumns.CONTENT_URI, null, where, selectionArgs(sId), null);

        ArrayList<IMChatRecord> result = new ArrayList<IMChatRecord>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                LogUtil.d("---IMDBDataHelper queryListChatRecordForVoice cursor count:" + cursor.getCount());

                do {
                    IMChatRecord temp = getChatRecord4Cursor(cursor);
                    LogUtil.d("---IMDBDataHelper queryListChatRecordForVoice ----record:-" + temp.toString());
                    result.add(temp);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    public static IMChatRecord queryOneChatRecordById(int id) {
        // Returns the record with this row id, or null when the cursor is null or empty.
        String where = "_id" + "=" + id;
        Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                .query(IMDBHelper.ChatRecordColumns.CONTENT_URI, null, where, null, null);

        IMChatRecord result = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                result = getChatRecord4Cursor(cursor);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Matches sid (bound) and exact MID (concatenated) and returns the first such record or null;
     * the bulk insert uses it to test whether a block's first message is already stored.
     */
    public static IMChatRecord queryOneChatRecordMidById(String sid, int mid) {
        String where = "sid" + "=? and "
                + "mid" + "=" + mid;
        Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                .query(IMDBHelper.ChatRecordColumns.CONTENT_URI, null, where, selectionArgs(sid), null);

        IMChatRecord result = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                result = getChatRecord4Cursor(cursor);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * The projection is an aggregate expression, so the value is read by column index 0; the
     * result stays 0 when the cursor is null or empty.
     */
    public static int getChatRecordMaxId() {
        Cursor cursor = BaseApplication.getAppContext()
                .getContentResolver()
                .query(IMDBHelper.ChatRecordColumns.CONTENT_URI, new String[] { " max(_ID) " },
                        null, null, null);
        int nMaxID = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                nMaxID = cursor.getInt(0);
            }
            cursor.close();
        }
        return nMaxID;
    }

    /**
     * The AS mid alias gives the aggregate a column name that getColumnIndex can find; SQLite
     * column names ignore case, so MID and mid refer to the same column. The result stays 0 when
     * the cursor is null or holds no row.
     */
    public static int getMaxMidBySID(String sId) {
        String where = "sid" + "=?";
        Cursor cursor = BaseApplication.getAppContext()
                .getContentResolver()
                .query(IMDBHelper.ChatRecordColumns.CONTENT_URI,
                        new String[] { " max(MID) AS mid " },
                        where,
                        selectionArgs(sId), null);
        int nMaxMid = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                nMaxMid = cursor.getInt(cursor.getColumnIndex("mid"));
            }
            TraceDebugLog.debugLog("getMaxMidBySID:" + where + " maxid:" + nMaxMid + " sid:" + sId);
            LogUtil.e("getMaxMidBySID3:" + where + " maxid:" + nMaxMid + " sid:" + sId);
            cursor.close();
        }
        return nMaxMid;
    }

    /**
     * Unlike getMaxMidBySID, the aggregate has no alias, so its value is read by index 0; 0 is
     * returned when there is no row.
     */
    public static int getMinMid(String sId) {
        String where = "sid" + "=?";
        Cursor cursor = BaseApplication.getAppContext()
                .getContentResolver()
                .query(IMDBHelper.ChatRecordColumns.CONTENT_URI, new String[] { " min(MID) " },
                        where,
                        selectionArgs(sId), null);
        int nMinMid = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                nMinMid = cursor.getInt(0);
            }
            cursor.close();
        }
        return nMinMid;
    }

    // ============IM_SESSION表操作============//
    public static int insertSession(IMSession session, DBCallbackListener callback) {
        // Writes every session field through getSessionContentValues and returns the new row id
        // from the URI, or -1 as in the other inserts.
        int result = -1;
        Uri uri = BaseApplication.getAppContext().getContentResolver()
                .insert(IMDBHelper.SessionColumns.CONTENT_URI, getSessionContentValues(session));
        if (uri != null && !TextUtil.isEmpty(uri.getLastPathSegment())) {
            result = Integer.parseInt(uri.getLastPathSegment());
        }
        return result;
    }

    /** 根据SID查询一条数据 */
    public static IMSession queryOneImSessionBySID(String sId) {
        // Returns the first session row with this sid or null; the map-based unread updater relies
        // on null to skip sessions not stored locally.
        String where = "sid" + "=?";
        Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                .query(IMDBHelper.SessionColumns.CONTENT_URI, null, where, selectionArgs(sId), null);

        IMSession session = null;
        TraceDebugLog.debugLog("IMDB queryOneImSessionBySID cursor:" + cursor);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                session = getIMSession4Cursor(cursor);
            }
            cursor.close();
        }
        return session;
    }

    /**
     * 插入会话与订单的对应关系，返回插入的行id，失败返回-1
     */
    public static int insertDriverAndPassengerSession(String sId, String orderId, String strTitle) {
        // The order id is stored in the oid column and the title in title, matching what
        // getSessionOrder4Cursor reads back.
        BtsSessionOrder order = new BtsSessionOrder();
        order.setSID(sId);
        order.setOrderId(orderId);
        order.setTitle(strTitle);
        int result = -1;
        Uri uri = BaseApplication.getAppContext().getContentResolver()
                .insert(IMDBHelper.SessionOrderColumns.CONTENT_URI, getSessionOrderContentValues(order));
        if (uri != null && !TextUtil.isEmpty(uri.getLastPathSegment())) {
            result = Integer.parseInt(uri.getLastPathSegment());
        }
        return result;
    }

    /**
     * Returns the first session-order link for the sid, or null when none exists.
     */
    public static BtsSessionOrder querySessionOrderBySID(String sId) {
        String where = "sid" + "=?";
        Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                .query(IMDBHelper.SessionOrderColumns.CONTENT_URI, null, where, selectionArgs(sId), null);

        BtsSessionOrder session = null;
        TraceDebugLog.debugLog("IMDB queryOneImSessionBySID cursor:" + cursor);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                session = getSessionOrder4Cursor(cursor);
            }
            cursor.close();
        }
        return session;
    }

    /**
     * Applies the same precedence as updateIMUser: a positive row id selects by _id with no
     * arguments, otherwise the session's sid is bound. Returns rows changed, or -1 for a null
     * session.
     */
    public static int updateImSession(IMSession session) {
        if (session == null) {
            return -1;
        }

        String where = "sid" + "=?";
        String[] whereArgs = selectionArgs(session.getSID());
        if (session.getID() > 0) {
            where = "_id" + "=" + session.getID();
            whereArgs = null;
        }
        int result = BaseApplication.getAppContext().getContentResolver()
                .update(IMDBHelper.SessionColumns.CONTENT_URI, getUpdateSessionContentValues(session), where,
                        whereArgs);
        return result;
    }

    /**
     * Selects by the given row id and ignores the session object's own ID and SID for matching.
     */
    public static int updateImSessionById(IMSession session, int id) {
        if (session == null) {
            return -1;
        }

        String where = "_id" + "=" + id;
        int result = BaseApplication.getAppContext().getContentResolver()
                .update(IMDBHelper.SessionColumns.CONTENT_URI, getUpdateSessionContentValues(session), where, null);
        return result;
    }

    /**
     * The count written is absolute, not added to the stored value. The builder skips unread
     * counts below 0, so passing -1 writes no unread_cnt.
     */
    public static int updateImSessionUnReadCntBySID(String sId, int unreadCnt) {
        if (sId == null) {
            return -1;
        }

        String where = "sid" + "=?";
        // A fresh IMSession carries only the unread count; which of its other default values also
        // pass the builder's checks depends on IMSession's defaults.
        IMSession session = new IMSession();
        session.setUnreadCnt(unreadCnt);
        ContentValues values = getUpdateSessionContentValues(session);
        values.remove("draft");
        int result = BaseApplication.getAppContext().getContentResolver()
                .update(IMDBHelper.SessionColumns.CONTENT_URI, values, where,
                        selectionArgs(sId));
        return result;
    }

    /**
     * The builder writes mid only when it is above 0, so mid 0 leaves the stored MID unchanged.
     * The bulk chat insert calls this after a successful batch.
     */
    public static int updateImSessionMIDBySID(String sId, int mid) {
        if (sId == null) {
            return -1;
        }

        String where = "sid" + "=?";
        IMSession session = new IMSession();
        session.setMID(mid);
        ContentValues values = getUpdateSessionContentValues(session);
        values.remove("draft");
        int result = BaseApplication.getAppContext().getContentResolver()
                .update(IMDBHelper.SessionColumns.CONTENT_URI, values, where,
                        selectionArgs(sId));
        LogUtil.d("IMDBDataHelper updateImSessionMIDBySID :" + sId + " mid:" + mid + " cnt:" + result);
        return result;
    }

    /**
     * Matches by the sid argument and writes the session's accepted fields, draft included.
     */
    public static int updateImSessionBySId(IMSession session, String sId) {
        if (session == null) {
            return -1;
        }

        String where = "sid" + "=?";
        int result = BaseApplication.getAppContext().getContentResolver()
                .update(IMDBHelper.SessionColumns.CONTENT_URI, getUpdateSessionContentValues(session), where,
                        selectionArgs(sId));
        return result;
    }

    /**
     * Removes one session row by row id and returns the count deleted.
     */
    public static int deleteImSessionById(int id) {
        String where = "_id" + "=" + id;
        int count = BaseApplication.getAppContext().getContentResolver().delete(IMDBHelper.SessionColumns.CONTENT_URI, where, null);
        return count;
    }

    /**
     * Removes the session row or rows with this sid and returns the count deleted.
     */
    public static int deleteImSessionBySId(String sid) {
        String where = "sid" + "=?";
        int count = BaseApplication.getAppContext().getContentResolver().delete(IMDBHelper.SessionColumns.CONTENT_URI, where,
                selectionArgs(sid));
        return count;
    }

    /**
     * Each map entry adds its value to the stored unread count of that session; sessions not found
     * locally are skipped. Returns the total rows updated, or 0 for a null or empty map.
     */
    public static int updateImSessionUnReadCntBySID(Map<Long, Integer> sidCount) {
        if (sidCount == null || sidCount.size() == 0) {
            return 0;
        }

        int count = 0;
        Iterator it = sidCount.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Map keys are Long session ids turned into decimal strings, so 42L becomes "42" for
            // the sid lookup.
            String key = ((Long) entry.getKey()).toString();
            IMSession session = queryOneImSessionBySID(key);
            if (session != null) {
                int value = (Integer) entry.getValue();
                // A stored count of 3 plus a map value of 2 writes 5. The read and the write are
                // separate provider calls.
                value += session.getUnreadCnt();
                count += updateImSessionUnReadCntBySID(key, value);
            }
        }
        return count;
    }

    // ============COMMON_SENTENCE操作============//

    /**
     * 用传入的常用语替换库中已有的常用语
     * 
     * @param commons
     * @param callback
     */
    public static void insertCommonSentence(final IMCommons commons,
            final DBCallbackListener callback) {

        // Replaces the whole common-sentence list on a new thread. The delete of all existing rows
        // runs as its own synchronous call before the insert batch, not inside it, so a batch that
        // throws leaves the table without sentences.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                // A null commons object reports failed with a null exception.
                if (commons == null) {
                    failedCallback(callback, null);
                    return;
                }

                // An empty or null sentence list returns without deleting anything and without
                // calling either callback method, so the stored sentences stay as they were.
                if (commons.getArrList() == null || commons.getArrList().size() <= 0) {
                    return;
                }

                LogUtil.d("---IMDBDataHelper insertCommonSentence  size:" + commons.getArrList().size());
                deleteCommonSentence();

                for (String strText : commons.getArrList()) {
                    LogUtil.d("---IMDBDataHelper insertCommonSentence common:" + strText);
                    ContentProviderOperation op = ContentProviderOperation
                            .newInsert(IMDBHelper.CommonSentenceColumns.CONTENT_URI)
                            .withValues(getCommonSentenceContentValues(strText)).build();
                    operations.add(op);
                }

                try {
                    ContentProviderResult[] result = BaseApplication.getAppContext().getContentResolver()
                            .applyBatch("com.diditaxi.psnger.im", operations);
                    LogUtil.d("---IMDBDataHelper insertUser user ContentProviderResult[] length:" + result.length);
                    successedCallback(callback, result, null);
                } catch (Exception e) {
                    failedCallback(callback, e);
                }
            }
        }).start();

    }

    /**
     * A null selection deletes every row of the common-sentence table; the count deleted is
     * returned.
     */
    public static int deleteCommonSentence() {
        TraceDebugLog.debugLog("IMDB deleteCommonSentence");
        int count = BaseApplication.getAppContext().getContentResolver()
                .delete(IMDBHelper.CommonSentenceColumns.CONTENT_URI, null, null);
        return count;
    }

    /**
     * Returns every stored sentence in the provider's default order; null or empty content is
     * turned into "" by getCommonSentence4Cursor.
     */
    public static ArrayList<String> queryListCommonSentence() {
        Cursor cursor = BaseApplication.getAppContext().getContentResolver()
                .query(IMDBHelper.CommonSentenceColumns.CONTENT_URI, null, null, null, null);

        ArrayList<String> result = new ArrayList<String>();
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            LogUtil.d("---IMDBDataHelper queryListCommonSentence cursor count:" + cursor.getCount());
            do {
                LogUtil.d("---IMDBDataHelper queryListCommonSentence -----");
                String strCommon = getCommonSentence4Cursor(cursor);
                result.add(strCommon);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    private static void checkValid(String valueType) {
    }

    /**
     * Each value is turned into text with String.valueOf, so selectionArgs("a", 5) gives {"a",
     * "5"}. A single null String argument arrives as one null element and becomes the text "null",
     * so it matches only rows whose stored value is that text.
     */
    private static String[] selectionArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Reads columns by name, so the cursor must include _id, sid, uid, role, uname and avatar_url;
     * provider queries here pass a null projection, and the joined query selects each one.
     */
    private static IMUser getUser4Cursor(Cursor cursor) {
        IMUser user = new IMUser();
        user.setID(cursor.getInt(cursor.getColumnIndex("_id")));
        user.setSID(cursor.getString(cursor.getColumnIndex("sid")));
        user.setUID(cursor.getString(cursor.getColumnIndex("uid")));
        user.setRole(cursor.getInt(cursor.getColumnIndex("role")));
        user.setName(cursor.getString(cursor.getColumnIndex("uname")));
        user.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatar_url")));
        return user;
    }

    /**
     * Maps one sessions row to an IMSession; create_time is read as a long while the other numeric
     * columns are read as ints.
     */
    private static IMSession getIMSession4Cursor(Cursor cursor) {
        IMSession session = new IMSession();
        session.setID(cursor.getInt(cursor.getColumnIndex("_id")));
        session.setSID(cursor.getString(cursor.getColumnIndex("sid")));
        session.setMID(cursor.getInt(cursor.getColumnIndex("mid")));
        session.setType(cursor.getInt(cursor.getColumnIndex("type")));
        session.setUnreadCnt(cursor.getInt(cursor.getColumnIndex("unread_cnt")));
        session.setDraft(cursor.getString(cursor.getColumnIndex("draft")));
        session.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
        session.setRoomName(cursor.getString(cursor.getColumnIndex("room_name")));
        session.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        return session;
    }

    /**
     * Maps the oid column to the order id, mirroring getSessionOrderContentValues.
     */
    private static BtsSessionOrder getSessionOrder4Cursor(Cursor cursor) {
        BtsSessionOrder session = new BtsSessionOrder();
        session.setID(cursor.getInt(cursor.getColumnIndex("_id")));
        session.setSID(cursor.getString(cursor.getColumnIndex("sid")));
        session.setOrderId(cursor.getString(cursor.getColumnIndex("oid")));
        session.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        return session;
    }

    // ============组装ContentValues============//
    private static ContentValues getUserContentValues(IMUser user) {
        // Builds values for inserts, putting every field including nulls; unlike
        // getUpdateUserContentValues it applies no checks.
        ContentValues values = new ContentValues();
        values.put("sid", user.getSID());
        values.put("uid", user.getUID());
        values.put("role", user.getRole());
        values.put("uname", user.getName());
        values.put("avatar_url", user.getAvatarUrl());
        return values;
    }

    /**
     * Builds values for updates, putting only fields that hold a value: non-empty strings and a
     * role of 0 or above, so role -1 leaves the stored role unchanged. The same builder serves all
     * three user updaters.
     */
    private static ContentValues getUpdateUserContentValues(IMUser user) {
        ContentValues values = new ContentValues();
        if (!TextUtil.isEmpty(user.getSID())) {
            values.put("sid", user.getSID());
        } else {
            checkValid("sid");
        }
        if (!TextUtil.isEmpty(user.getUID())) {
            values.put("uid", user.getUID());
        } else {
            checkValid("uid");
        }
        if (user.getRole() > -1) {
            values.put("role", user.getRole());
        }
        if (!TextUtil.isEmpty(user.getName())) {
            values.put("uname", user.getName());
        }
        if (!TextUtil.isEmpty(user.getAvatarUrl())) {
            values.put("avatar_url", user.getAvatarUrl());
        }
        return values;
    }

    /**
     * Fills public fields and setters from one chat_record row; _id is read under that name, which
     * is why the joined query aliases it.
     */
    private static IMChatRecord getChatRecord4Cursor(Cursor cursor) {
        IMChatRecord chatRecord = new IMChatRecord();
        chatRecord.ID = cursor.getInt(cursor.getColumnIndex("_id"));
        chatRecord.OID = cursor.getString(cursor.getColumnIndex("oid"));
        chatRecord.MID = cursor.getInt(cursor.getColumnIndex("mid"));
        chatRecord.SID = cursor.getString(cursor.getColumnIndex("sid"));
        chatRecord.UID = cursor.getString(cursor.getColumnIndex("uid"));
        chatRecord.setType(cursor.getInt(cursor.getColumnIndex("type")));
        chatRecord.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        chatRecord.content = cursor.getString(cursor.getColumnIndex("content"));
        chatRecord.setOriginalPic(cursor.getString(cursor.getColumnIndex("original_pic")));
        chatRecord.voiceTime = cursor.getInt(cursor.getColumnIndex("voice_time"));
        chatRecord.voiceStatus = cursor.getInt(cursor.getColumnIndex("voice_status"));
        chatRecord.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        return chatRecord;
    }

    /**
     * Builds insert values with every field, including nulls and zeros, so an inserted row mirrors
     * the object exactly.
     */
    private static ContentValues getChatRecordContentValues(IMChatRecord chatRecord) {
        ContentValues values = new ContentValues();
        values.put("sid", chatRecord.SID);
        values.put("uid", chatRecord.UID);
        values.put("mid", chatRecord.MID);
        values.put("oid", chatRecord.OID);
        values.put("type", chatRecord.getType());
        values.put("status", chatRecord.getStatus());
        values.put("content", chatRecord.content);
        values.put("original_pic", chatRecord.getOriginalPic());
        values.put("voice_time", chatRecord.voiceTime);
        values.put("voice_status", chatRecord.voiceStatus);
        values.put("create_time", chatRecord.createTime);
        return values;
    }

    /**
     * Thresholds differ by field: MID and createTime must be above 0, while type, status,
     * voiceTime and voiceStatus must be 0 or above. A record with type 0 writes type, but one with
     * MID 0 leaves the stored MID unchanged.
     */
    private static ContentValues getUpdateChatRecordContentValues(IMChatRecord chatRecord) {
        ContentValues values = new ContentValues();
        if (!TextUtil.isEmpty(chatRecord.SID)) {
            values.put("sid", chatRecord.SID);
        }
        if (!TextUtil.isEmpty(chatRecord.UID)) {
            values.put("uid", chatRecord.UID);
        }
        if (chatRecord.MID > 0) {
            values.put("mid", chatRecord.MID);
        }
        if (!TextUtil.isEmpty(chatRecord.OID)) {
            values.put("oid", chatRecord.OID);
        }
        if (chatRecord.getType() > -1) {
            values.put("type", chatRecord.getType());
        }
        if (chatRecord.getStatus() > -1) {
            values.put("status", chatRecord.getStatus());
        }
        if (!TextUtil.isEmpty(chatRecord.content)) {
            values.put("content", chatRecord.content);
        }
        if (!TextUtil.isEmpty(chatRecord.getOriginalPic())) {
            values.put("original_pic", chatRecord.getOriginalPic());
        }
        if (chatRecord.voiceTime > -1) {
            values.put("voice_time", chatRecord.voiceTime);
        }
        if (chatRecord.voiceStatus > -1) {
            values.put("voice_status", chatRecord.voiceStatus);
        }
        if (chatRecord.createTime > 0) {
            values.put("create_time", chatRecord.createTime);
        }
        return values;
    }

    /**
     * Turns a null or empty content value into "" so the sentence list never holds null.
     */
    private static String getCommonSentence4Cursor(Cursor cursor) {
        String strCommon = cursor.getString(cursor.getColumnIndex("content"));
        if (TextUtil.isEmpty(strCommon)) {
            strCommon = "";
        }
        return strCommon;
    }

    /**
     * Builds a single-column row holding just the sentence text.
     */
    private static ContentValues getCommonSentenceContentValues(String strText) {
        ContentValues values = new ContentValues();
        values.put("content", strText);
        return values;
    }

    /**
     * Puts every session field for inserts, with no checks on missing values.
     */
    private static ContentValues getSessionContentValues(IMSession session) {
        ContentValues values = new ContentValues();
        values.put("sid", session.getSID());
        values.put("mid", session.getMID());
        values.put("unread_cnt", session.getUnreadCnt());
        values.put("type", session.getType());
        values.put("draft", session.getDraft());
        values.put("summary", session.getSummary());
        values.put("room_name", session.getRoomName());
        values.put("create_time", session.getCreateTime());
        return values;
    }

    /**
     * Maps the order object onto the sid, oid and title columns of the session-order table.
     */
    private static ContentValues getSessionOrderContentValues(BtsSessionOrder order) {
        ContentValues values = new ContentValues();
        values.put("sid", order.getSID());
        values.put("oid", order.getOrderId());
        values.put("title", order.getTitle());
        return values;
    }

    /**
     * Strings are written only when non-empty; unread count and type only when 0 or above;
     * createTime and MID only when above 0. Unread count 0 is therefore written, while MID 0 is
     * not.
     */
    private static ContentValues getUpdateSessionContentValues(IMSession session) {
        ContentValues values = new ContentValues();
        if (!TextUtil.isEmpty(session.getSID())) {
            values.put("sid", session.getSID());
        } else {
            checkValid("sid");
        }
        if (session.getUnreadCnt() > -1) {
            values.put("unread_cnt", session.getUnreadCnt());
        }
        if (session.getType() > -1) {
            values.put("type", session.getType());
        }
        // draft is written even when null or empty, unlike the other fields. Every session update
        // through this builder therefore overwrites draft with the object's value, except the
        // unread-count and MID updaters, which drop draft from the values before updating.
        values.put("draft", session.getDraft());
        if (session.getCreateTime() > 0) {
            values.put("create_time", session.getCreateTime());
        }
        if (session.getMID() > 0) {
            values.put("mid", session.getMID());
        }
        if (!TextUtil.isEmpty(session.getSummary())) {
            values.put("summary", session.getSummary());
        }
        if (!TextUtil.isEmpty(session.getRoomName())) {
            values.put("room_name", session.getRoomName());
        }
        return values;
    }

    /**
     * Posts to the UI thread so listeners can touch views. A null callback is skipped. The result
     * array and record list are handed over as the same objects the worker used.
     */
    private static void successedCallback(final DBCallbackListener callback, final ContentProviderResult[] result,
            final ArrayList<IMDTOChatRecordAndUser> listDtoChatRecord) {
        if (callback != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.successed(result, listDtoChatRecord);
                }
            });
        }

    }

    /**
     * Posts failed to the UI thread with the given exception, which may be null; a null callback
     * is skipped.
     */
    private static void failedCallback(final DBCallbackListener callback, final Exception e) {
        if (callback != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.failed(e);
                }
            });
        }
    }
}
