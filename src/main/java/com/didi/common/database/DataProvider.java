/*
 * Exposes the six DBHelper tables through a content provider under one authority, and maps table
 * URIs and numeric row URIs to SQL through a static UriMatcher. Each call matches the URI and
 * picks the table. For row URIs it adds an _id condition taken from the second path segment, then
 * runs the query or write on the helper's database. Writes notify the content resolver, so cursors
 * from query, which register for their URI, can reload. applyBatch wraps the routed insert, update
 * and delete calls in one transaction.
 */
package com.didi.common.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

public class DataProvider extends ContentProvider {

	public static final String AUTHORITY = "com.diditaxi.psnger";

	/**
	 * Match codes returned by sUriMatcher. Each table has one code for the whole table and one for
	 * a single row, and all codes must be distinct.
	 */
	private static final int CONTACT_INVITE = 3;

	private static final int CONTACT_INVITE_ROW = 4;

	private static final int SUGGESTION = 5;

	private static final int SUGGESTION_ROW = 6;

	private static final int CITY = 7;

	private static final int CITY_ROW = 71;

	private static final int CITY_INDEX = 8;

	private static final int CITY_INDEX_ROW = 81;

	private static final int TAXI_HOT_CITY = 9;

	private static final int TAXI_HOT_CITY_ROW = 91;

	private static final int CAR_HOT_CITY = 10;

	private static final int CAR_HOT_CITY_ROW = 101;

	/**
	 * Created in onCreate, which the platform runs before any other provider call.
	 */
	private DBHelper mDBHelper;

	/**
	 * A URI that matches no pattern below yields -1, and no switch case handles that code.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(-1);
	static {
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_CONTACT_INVITE,
				CONTACT_INVITE);
		// The # pattern matches only a numeric segment, so contact_invite/7 gives
		// CONTACT_INVITE_ROW, while a non-numeric tail matches nothing.
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_CONTACT_INVITE + "/#",
				CONTACT_INVITE_ROW);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_SUGGESTION, SUGGESTION);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_SUGGESTION + "/#",
				SUGGESTION_ROW);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_CITY, CITY);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_CITY + "/#", CITY_ROW);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_CITY_INDEX, CITY_INDEX);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_CITY_INDEX + "/#",
				CITY_INDEX_ROW);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_TAXI_HOT_CITY,
				TAXI_HOT_CITY);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_TAXI_HOT_CITY + "/#",
				TAXI_HOT_CITY_ROW);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_CAR_HOT_CITY,
				CAR_HOT_CITY);
		sUriMatcher.addURI(AUTHORITY, DBHelper.TABLE_CAR_HOT_CITY + "/#",
				CAR_HOT_CITY_ROW);
	}

	/**
	 * Runs the whole batch in one transaction. If any operation throws, the transaction ends
	 * unmarked, every write rolls back and the exception goes on to the caller. super.applyBatch
	 * routes each operation to this provider's insert, update and delete, which use the same
	 * writable database.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		mDBHelper.getWritableDatabase().beginTransaction();

		ContentProviderResult[] results = null;
		try {
			results = super.applyBatch(operations);
			mDBHelper.getWritableDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			mDBHelper.getWritableDatabase().endTransaction();
		}

		return results;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		synchronized (mDBHelper) {

		}

		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// Row deletes work only on contact_invite and suggestion. Row URIs of the other four
		// tables, like unmatched URIs, reach no case and leave count at 0.
		switch (sUriMatcher.match(uri)) {
		case CONTACT_INVITE: {
			count = db.delete(DBHelper.TABLE_CONTACT_INVITE, selection,
					selectionArgs);
			break;
		}
		case CONTACT_INVITE_ROW: {
			// Segment 0 is the table name and segment 1 the numeric id. So for contact_invite/12
			// with selection phone=?, the delete runs where _id = 12 AND phone=?, and
			// selectionArgs bind to the caller's placeholders as before.
			String rowId = uri.getPathSegments().get(1);
			String rowQuery = "_id = " + rowId;
			if (selection != null) {
				rowQuery += " AND " + selection;
			}
			count = db.delete(DBHelper.TABLE_CONTACT_INVITE, rowQuery,
					selectionArgs);
			break;
		}
		case SUGGESTION: {
			count = db.delete(DBHelper.TABLE_SUGGESTION, selection, selectionArgs);
			break;
		}
		case SUGGESTION_ROW: {
			String rowId = uri.getPathSegments().get(1);
			String rowQuery = "_id = " + rowId;
			if (selection != null) {
				rowQuery += " AND " + selection;
			}
			count = db.delete(DBHelper.TABLE_SUGGESTION, rowQuery,
					selectionArgs);
			break;
		}
		case CITY: {
			count = db.delete(DBHelper.TABLE_CITY, selection, selectionArgs);
			break;
		}
		case CITY_INDEX: {
			count = db.delete(DBHelper.TABLE_CITY_INDEX, selection,
					selectionArgs);
			break;
		}
		case TAXI_HOT_CITY: {
			count = db.delete(DBHelper.TABLE_TAXI_HOT_CITY, selection,
					selectionArgs);
			break;
		}
		case CAR_HOT_CITY: {
			count = db.delete(DBHelper.TABLE_CAR_HOT_CITY, selection,
					selectionArgs);
			break;
		}

		}

		// Notifies even when nothing was deleted or the URI matched no table, so observers may
		// reload when nothing changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		synchronized (mDBHelper) {

		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues cv) {
		Uri u = null;
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		long row = -1;
		// A row URI inserts into the same table as its table URI: the id in the URI is ignored and
		// SQLite picks the new _id.
		switch (sUriMatcher.match(uri)) {
		case CONTACT_INVITE:
		case CONTACT_INVITE_ROW: {
			row = db.insert(DBHelper.TABLE_CONTACT_INVITE, null, cv);
			break;
		}
		case SUGGESTION:
		case SUGGESTION_ROW: {
			row = db.insert(DBHelper.TABLE_SUGGESTION, null, cv);
			break;
		}
		case CITY:
		case CITY_ROW: {
			row = db.insert(DBHelper.TABLE_CITY, null, cv);
			break;
		}
		case CITY_INDEX:
		case CITY_INDEX_ROW: {
			row = db.insert(DBHelper.TABLE_CITY_INDEX, null, cv);
			break;
		}
		case TAXI_HOT_CITY:
		case TAXI_HOT_CITY_ROW: {
			row = db.insert(DBHelper.TABLE_TAXI_HOT_CITY, null, cv);
			break;
		}
		case CAR_HOT_CITY:
		case CAR_HOT_CITY_ROW: {
			row = db.insert(DBHelper.TABLE_CAR_HOT_CITY, null, cv);
			break;
		}
		}

		// SQLiteDatabase.insert returns -1 on failure, and autoincrement ids start at 1, so only a
		// real insert builds a result URI and sends a notification. Inserting into suggestion as
		// row 13 returns suggestion/13; otherwise null is returned.
		if (row > 0) {
			u = ContentUris.withAppendedId(uri, row);
			getContext().getContentResolver().notifyChange(u, null);
		}
		return u;
	}

	public boolean onCreate() {
		// Builds its own helper rather than calling DBHelper.getInstance, so this object need not
		// be the one getInstance returns, though both open didi.db.
		mDBHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri)) {
		case CONTACT_INVITE:
			qb.setTables(DBHelper.TABLE_CONTACT_INVITE);
			break;
		case CONTACT_INVITE_ROW:
			qb.setTables(DBHelper.TABLE_CONTACT_INVITE);
			// SQLiteQueryBuilder ANDs this clause with the caller's selection, so a row URI
			// narrows the result to that one _id.
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		case SUGGESTION:
			qb.setTables(DBHelper.TABLE_SUGGESTION);
			break;
		case SUGGESTION_ROW:
			qb.setTables(DBHelper.TABLE_SUGGESTION);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		case CITY:
			qb.setTables(DBHelper.TABLE_CITY);
			break;
		case CITY_ROW:
			qb.setTables(DBHelper.TABLE_CITY);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		case CITY_INDEX:
			qb.setTables(DBHelper.TABLE_CITY_INDEX);
			break;
		case CITY_INDEX_ROW:
			qb.setTables(DBHelper.TABLE_CITY_INDEX);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		case TAXI_HOT_CITY:
			qb.setTables(DBHelper.TABLE_TAXI_HOT_CITY);
			break;
		case TAXI_HOT_CITY_ROW:
			qb.setTables(DBHelper.TABLE_TAXI_HOT_CITY);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		case CAR_HOT_CITY:
			qb.setTables(DBHelper.TABLE_CAR_HOT_CITY);
			break;
		case CAR_HOT_CITY_ROW:
			qb.setTables(DBHelper.TABLE_CAR_HOT_CITY);
			qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			break;
		}

		// getReadableDatabase normally returns the same database object that the writes use.
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		cursor = qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);
		// The cursor observes this URI and its descendants, so the row URI that insert notifies
		// also reaches a cursor opened on the table URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		// Holds the helper's monitor across the write and the notification. Only contact_invite
		// and suggestion are handled, so other URIs update nothing but still send a notification.
		synchronized (mDBHelper) {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			switch (sUriMatcher.match(uri)) {
			case CONTACT_INVITE:
				count = db.update(DBHelper.TABLE_CONTACT_INVITE, values,
						selection, selectionArgs);
				break;
			case CONTACT_INVITE_ROW: {
				String rowId = uri.getPathSegments().get(1);
				// Builds the same row condition as delete: _id equal to the id, joined with AND to
				// any caller selection.
				String rowQuery = "_id = " + rowId;
				if (selection != null) {
					rowQuery += " AND " + selection;
				}
				count = db.update(DBHelper.TABLE_CONTACT_INVITE, values,
						rowQuery, selectionArgs);
				break;
			}
			case SUGGESTION:
				count = db.update(DBHelper.TABLE_SUGGESTION, values, selection, selectionArgs);
				break;
			case SUGGESTION_ROW: {
				String rowId = uri.getPathSegments().get(1);
				String rowQuery = "_id = " + rowId;
				if (selection != null) {
					rowQuery += " AND " + selection;
				}
				count = db.update(DBHelper.TABLE_SUGGESTION, values, rowQuery,
						selectionArgs);
				break;
			}

			}

			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
