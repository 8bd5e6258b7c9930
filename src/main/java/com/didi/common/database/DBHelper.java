/*
 * Defines the app's SQLite schema of six tables, for contact invites, location suggestions,
 * cities, a city index and the taxi and car hot-city lists, and opens it through SQLiteOpenHelper.
 * The table and column names are public constants shared with the content provider and the query
 * code, so SQL text and ContentValues keys agree. onCreate builds every table, and onUpgrade drops
 * every table and builds them again, so any version change discards all stored rows. getInstance
 * hands out one shared helper, but the public constructor still lets callers make their own.
 */
package com.didi.common.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DB helper
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DBNAME = "didi.db";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes and
	 * recreates all six tables.
	 */
	private static final int VERSION = 24;

	public static final String ID_STRING = "_id";

	public static final String CONTACT_NAME_STRING = "name";

	public static final String CONTACT_PHONE_STRING = "phone";

	public static final String TABLE_CONTACT_INVITE = "contact_invite";

	public static final String TABLE_SUGGESTION = "suggestion";

	public static final String TABLE_CITY = "city";

	public static final String TABLE_CITY_INDEX = "city_index";

	public static final String TABLE_TAXI_HOT_CITY = "taxi_hot_city";

	public static final String TABLE_CAR_HOT_CITY = "car_hot_city";

	public static final String INVITE_STRING = "invite";

	public static final String LOC_NAME = "loc_name";

	public static final String LOC_ADDR = "loc_addr";

	public static final String LOC_CITY = "loc_city";

	public static final String LOC_LNG = "loc_lng";

	public static final String LOC_LAT = "loc_lat";

	public static final String LOC_TYPE = "loc_type";

	public static final String LOC_DISTRICT = "loc_district";

	public static final String CARPOOL_TRIP_TYPE = "carpool_trip_type";

	public static final String CARPOOL_TRIP_IS_OPEN = "carpool_trip_isopen";

	public static final String TAXI_TIP_TITLE = "taxi_tip_title";

	public static final String CAR_TIP_TITLE = "car_tip_title";

	public static final String TAXI_TIP_PRICE = "taxi_tip_price";

	public static final String CAR_TIP_PRICE = "car_tip_price";

	public static final String TEXT_CALL_TIP = "text_call_tip";

	public static final String WAIT_TIME = "wait_time";

	public static final String CITY_LAT = "city_lat";

	public static final String CITY_LNG = "city_lng";

	public static final String CITY_ID = "city_id";

	public static final String GROUP_NAME = "group_name";

	public static final String CITY_NAME = "city_name";

	public static final String TAGS = "tags";

	public static final String CALL_TYPE = "call_type";

	public static final String LIMITS = "limits";

	public static final String OPEN_TAXI = "open_taxi";

	public static final String OPEN_CAR = "open_Car";

	public static final String CLOSE_INPUT = "close_Input";
	
	public static final String CLOSE_REMARK = "close_remark";
	
	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static DBHelper mInstance = null;

	/**
	 * Runs one statement and only prints a SQLException, so dropAllTables keeps going when one
	 * drop fails instead of aborting the upgrade.
	 */
	public static void XJExecSql(SQLiteDatabase db, String sql){  
       try {  
           db.execSQL(sql);  
       } catch (SQLException e) {  
           e.printStackTrace();  
       }  
    } 	
	// contact_invite table
	public static final String CREATE_CONTACT_INVITE_TABLE = "create table if not exists "
			+ TABLE_CONTACT_INVITE
			+ "(_id integer primary key autoincrement,"
			+ CONTACT_NAME_STRING + " text," + CONTACT_PHONE_STRING
			+ " text not null," + INVITE_STRING + " integer default 0);";

	// suggestion table
	public static final String CREATE_SUGGESTION_TABLE = "create table if not exists "
			+ TABLE_SUGGESTION
			+ "(_id integer primary key autoincrement,"
			+ LOC_NAME
			+ " text not null,"
			+ LOC_ADDR
			+ " text,"
			+ LOC_DISTRICT
			+ " text,"
			+ LOC_CITY
			+ " text  null,"
			+ LOC_LNG
			+ " text default '0',"
			+ LOC_LAT
			+ " text default '0'," + LOC_TYPE + " int default 0);";

	// car_hot_city table
	public static final String CREATE_TABLE_CAR_HOT_CITY = "create table if not exists "
			+ TABLE_CAR_HOT_CITY
			+ "(_id integer primary key autoincrement,"
			+ CITY_ID
			+ " int default 0,"
			+ GROUP_NAME
			+ " text,"
			+ CITY_NAME
			+ " text,"
			+ TAGS
			+ " text);";

	// taxi_hot_city table
	public static final String CREATE_TABLE_TAXI_HOT_CITY = "create table if not exists "
			+ TABLE_TAXI_HOT_CITY
			+ "(_id integer primary key autoincrement,"
			+ CITY_ID
			+ " int default 0,"
			+ GROUP_NAME
			+ " text,"
			+ CITY_NAME
			+ " text,"
			+ TAGS
			+ " text);";

	// city_index
	public static final String CREATE_TABLE_CITY_INDEX = "create table if not exists "
			+ TABLE_CITY_INDEX
			+ "(_id integer primary key autoincrement,"
			+ CITY_ID
			+ " int default 0,"
			+ GROUP_NAME
			+ " text,"
			+ CITY_NAME
			+ " text,"
			+ TAGS
			+ " text,"
			+ OPEN_TAXI
			+ "  int default 0,"
			+ OPEN_CAR + "  int default 0);";

	// city table
	public static final String CREATE_TABLE_CITY = "create table if not exists "
			+ TABLE_CITY
			+ "(_id integer primary key autoincrement,"
			+ CITY_ID
			+ " int default 0,"
			+ GROUP_NAME
			+ " text,"
			+ CITY_NAME
			+ " text,"
			+ TAXI_TIP_TITLE
			+ " text,"
			+ TAXI_TIP_PRICE
			+ " text,"
			+ WAIT_TIME
			+ " text,"
			+ CAR_TIP_TITLE
			+ " text,"
			+ CAR_TIP_PRICE
			+ " text,"
			+ CALL_TYPE
			+ " int,"
			+ TEXT_CALL_TIP
			+ " text,"
			+ CITY_LNG
			+ " text,"
			+ CITY_LAT + " text," + LIMITS + " int," + OPEN_TAXI
			+ "  int default 1,"
			+ OPEN_CAR
			+ "  int default 0,"
			+ CLOSE_INPUT
			+ " int default 0,"
			+ CARPOOL_TRIP_IS_OPEN
			+ " int default 0,"
			+ CARPOOL_TRIP_TYPE
			+ " int default 1,"
			+ CLOSE_REMARK
			+ " int default 0);";

	/**
	 * Takes the class lock around the null check so that two threads calling at once cannot each
	 * build a helper; the Context from the first call is the one kept.
	 */
	public static DBHelper getInstance(Context context) {
		synchronized (DBHelper.class) {
			if (mInstance == null) {
				mInstance = new DBHelper(context);
			}
			return mInstance;
		}
	}

	/**
	 * constructor
	 */
	public DBHelper(Context c) {
		// A null CursorFactory gives SQLite's default cursors; the name picks the file, and the
		// version decides whether onCreate or onUpgrade runs.
		super(c, DBNAME, null, VERSION);
	}

	/**
	 * Uses execSQL directly, so a failing statement throws out of onCreate or onUpgrade. Every
	 * statement says if not exists, so running it over existing tables leaves them unchanged.
	 */
	private void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_CONTACT_INVITE_TABLE);
		db.execSQL(CREATE_SUGGESTION_TABLE);
		db.execSQL(CREATE_TABLE_CAR_HOT_CITY);
		db.execSQL(CREATE_TABLE_TAXI_HOT_CITY);
		db.execSQL(CREATE_TABLE_CITY_INDEX);
		db.execSQL(CREATE_TABLE_CITY);
	}

	/**
	 * Drops the six tables one by one, and IF EXISTS skips any table that the file lacks.
	 */
	private void dropAllTables(SQLiteDatabase db) {
		XJExecSql(db,getDeleteSql(TABLE_CONTACT_INVITE));
		XJExecSql(db,getDeleteSql(TABLE_SUGGESTION));
		XJExecSql(db,getDeleteSql(TABLE_CAR_HOT_CITY));
		XJExecSql(db,getDeleteSql(TABLE_TAXI_HOT_CITY));
		XJExecSql(db,getDeleteSql(TABLE_CITY_INDEX));
		XJExecSql(db,getDeleteSql(TABLE_CITY));
	}

	private String getDeleteSql(String table_name) {
		return "DROP TABLE IF EXISTS " + table_name;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file has no version yet.
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are ignored. Every upgrade, from any version, drops all tables
		// and recreates the current schema, losing invites, suggestions and city data.
		dropAllTables(db);
		createTable(db);
	}

}
