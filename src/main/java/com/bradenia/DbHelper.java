/*
 * Defines the two-table schema for parties and geo events, and creates it when the database file
 * is first opened. On any version change, upward or downward, both tables are dropped and rebuilt,
 * so all stored data is lost.
 */
package com.bradenia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DbHelper";
	
	public static final String TABLE_PARTIES = "parties";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TIMESTAMP = "timestamp";
	public static final String COLUMN_DURATION = "duration";
	public static final String COLUMN_PER_MILLE = "per_mille";
	public static final String COLUMN_AVG_DRINKING_TIME = "avg_drinking_time";
	public static final String COLUMN_BEERS_COUNT = "beers_count";
	public static final String COLUMN_SHOTS_COUNT = "shots_count";
	public static final String COLUMN_FINISHED = "finished";
	
	public static final String TABLE_GEO_EVENTS = "geo_events";
	public static final String COLUMN_PARTY_ID = "party_id";
	public static final String COLUMN_EVENT_TYPE = "event_type";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	
	private static final String DATABASE_NAME = "bradenia.db";
	/**
	 * Changing this number triggers onUpgrade or onDowngrade, which empties both tables.
	 */
	private static final int DATABASE_VERSION = 2;
	
	// Database creation statements
	private static final String CREATE_TABLE_PARTIES = "CREATE TABLE "
			+ TABLE_PARTIES + " (" + COLUMN_ID + " INTEGER PRIMARY KEY "
			+ "AUTOINCREMENT, " + COLUMN_TIMESTAMP + " TIMESTAMP NOT NULL, " 
			+ COLUMN_DURATION + " INTEGER NOT NULL, " + COLUMN_PER_MILLE
			+ " FLOAT NOT NULL, " + COLUMN_AVG_DRINKING_TIME
			+ " INTEGER NOT NULL, " + COLUMN_BEERS_COUNT + " INTEGER NOT NULL, "
			+ COLUMN_SHOTS_COUNT + " INTEGER NOT NULL, " + COLUMN_FINISHED
			+ " BOOLEAN NOT NULL);";
	/**
	 * Event type and coordinates can be null, so a row may be a drink without a location or a
	 * location without a type. party_id has no foreign-key constraint, so deleting a party leaves
	 * its events in place.
	 */
	private static final String CREATE_TABLE_GEO_EVENTS = "CREATE TABLE "
			+ TABLE_GEO_EVENTS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY "
			+ "AUTOINCREMENT, " + COLUMN_PARTY_ID + " INTEGER NOT NULL, "
			+ COLUMN_TIMESTAMP + " TIMESTAMP NOT NULL, " + COLUMN_EVENT_TYPE
			+ " INTEGER, " + COLUMN_LATITUDE + " FLOAT, " + COLUMN_LONGITUDE
			+ " FLOAT);";	
	
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Creates parties first, then geo events; neither statement uses IF NOT EXISTS, so this
		// runs only on a fresh file.
		database.execSQL(CREATE_TABLE_PARTIES);
		database.execSQL(CREATE_TABLE_GEO_EVENTS);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion);
		// Drops the tables instead of migrating them, then rebuilds them through onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARTIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEO_EVENTS);
		onCreate(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Reuses the upgrade path, so a downgrade also ends with empty, freshly created tables.
		onUpgrade(db, oldVersion, newVersion);
	}

}
