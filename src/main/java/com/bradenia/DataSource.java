/*
 * Stores parties and their geo events in two SQLite tables through DbHelper, and maps the rows
 * back to Party and GeoEvent objects. open must be called before any other method, since every
 * query uses the database it sets, and close releases it. Timestamps are saved as
 * Timestamp.toString text and parsed back with Timestamp.valueOf. Geo events with an event type
 * are drinks, those without one are location fixes, and getInitialPartyLocation returns the
 * earliest fix.
 */
package com.bradenia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class DataSource {

	private SQLiteDatabase database;
	private DbHelper dbHelper;
	private String TAG = "DataSource";

	/**
	 * cursorToParty reads columns by position, so this order must match its indexes 0 to 7.
	 */
	private String[] partiesColumns = { DbHelper.COLUMN_ID,
			DbHelper.COLUMN_TIMESTAMP, DbHelper.COLUMN_DURATION,
			DbHelper.COLUMN_PER_MILLE, DbHelper.COLUMN_AVG_DRINKING_TIME,
			DbHelper.COLUMN_BEERS_COUNT, DbHelper.COLUMN_SHOTS_COUNT,
			DbHelper.COLUMN_FINISHED };
	
	/**
	 * cursorToGeoEvent depends on this order: id, party, time, type, latitude, longitude.
	 */
	private String[] geoEventsColumns = { DbHelper.COLUMN_ID,
			DbHelper.COLUMN_PARTY_ID, DbHelper.COLUMN_TIMESTAMP, 
			DbHelper.COLUMN_EVENT_TYPE, DbHelper.COLUMN_LATITUDE,
			DbHelper.COLUMN_LONGITUDE };

	public DataSource(Context context) {
		dbHelper = new DbHelper(context);
	}

	public void open() throws SQLException {
		Log.d(TAG, "Opening database");
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		Log.d(TAG, "Closing database");
		dbHelper.close();
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert. The id is not written back into
	 * the party.
	 */
	public long addParty(Party party) {
		ContentValues values = new ContentValues();
		values.put(DbHelper.COLUMN_TIMESTAMP, party.getTimestamp().toString());
		values.put(DbHelper.COLUMN_DURATION, party.getDuration());
		values.put(DbHelper.COLUMN_PER_MILLE, party.getPerMille());
		values.put(DbHelper.COLUMN_AVG_DRINKING_TIME, party.getAvgDrinkingTime());
		values.put(DbHelper.COLUMN_BEERS_COUNT, party.getBeersCount());
		values.put(DbHelper.COLUMN_SHOTS_COUNT, party.getShotsCount());
		values.put(DbHelper.COLUMN_FINISHED, party.isFinished());
		long result = database.insert(DbHelper.TABLE_PARTIES, null, values);
		Log.d(TAG, "Adding party " + result);
		return result;
	}

	public void updateParty(Party party) {
		ContentValues values = new ContentValues();
		values.put(DbHelper.COLUMN_TIMESTAMP, party.getTimestamp().toString());
		values.put(DbHelper.COLUMN_DURATION, party.getDuration());
		values.put(DbHelper.COLUMN_PER_MILLE, party.getPerMille());
		values.put(DbHelper.COLUMN_AVG_DRINKING_TIME, party.getAvgDrinkingTime());
		values.put(DbHelper.COLUMN_BEERS_COUNT, party.getBeersCount());
		values.put(DbHelper.COLUMN_SHOTS_COUNT, party.getShotsCount());
		values.put(DbHelper.COLUMN_FINISHED, party.isFinished());
		// Matches the row by the party's id, so a party with no stored row updates nothing.
		database.update(DbHelper.TABLE_PARTIES, values, DbHelper.COLUMN_ID
				+ " = " + party.getId(), null);
	}
	
	public long addGeoEvent(GeoEvent geoEvent) {
		Log.d(TAG, "Adding GeoEvent to DB");
		ContentValues values = new ContentValues();
		values.put(DbHelper.COLUMN_PARTY_ID, geoEvent.getPartyId());
		values.put(DbHelper.COLUMN_TIMESTAMP, geoEvent.getTimestamp().toString());
		values.put(DbHelper.COLUMN_EVENT_TYPE, geoEvent.getEventType());
		values.put(DbHelper.COLUMN_LATITUDE, geoEvent.getLatitude());
		values.put(DbHelper.COLUMN_LONGITUDE, geoEvent.getLongitude());
		return database.insert(DbHelper.TABLE_GEO_EVENTS, null, values);
	}

	/**
	 * Expects the id to exist, because the first row is read without checking whether the cursor
	 * is empty.
	 */
	Party getParty(long id) {
		Cursor cursor = database.query(DbHelper.TABLE_PARTIES, partiesColumns,
				DbHelper.COLUMN_ID + " = " + id, null, null, null, null);
		cursor.moveToFirst();
		Party party = cursorToParty(cursor);
		cursor.close();
		return party;
	}

	void deleteParty(long id) {
		database.delete(DbHelper.TABLE_PARTIES, DbHelper.COLUMN_ID + " = "
				+ id, null);
	}

	/**
	 * Orders by the stored timestamp text, which in this format sorts in time order. Setting
	 * reverse returns the newest party first.
	 */
	List<Party> getFinishedParties(boolean reverse) {
		String orderBy = "";
		if (reverse) {
			orderBy = " DESC";
		}
		List<Party> parties = new ArrayList<Party>();
		// Selects only rows whose finished column equals 1.
		Cursor cursor = database.query(DbHelper.TABLE_PARTIES, partiesColumns,
				DbHelper.COLUMN_FINISHED + " = 1", null, null, null,
				DbHelper.COLUMN_TIMESTAMP+orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Party party = cursorToParty(cursor);
			parties.add(party);
			cursor.moveToNext();
		}
		cursor.close();
		return parties;
	}
	
	List<GeoEvent> getGeoEvents(long partyId) {
		List<GeoEvent> result = new ArrayList<GeoEvent>();
		// Events come back in ascending time order, and a party with no events yields an empty
		// list.
		Cursor cursor = database.query(DbHelper.TABLE_GEO_EVENTS, 
				geoEventsColumns, DbHelper.COLUMN_PARTY_ID + " = "
				+ partyId, null, null, null,
				DbHelper.COLUMN_TIMESTAMP);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			GeoEvent geoEvent = cursorToGeoEvent(cursor);
			result.add(geoEvent);
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Keeps only rows whose event type column was not null, that is, the drinks, still in time
	 * order.
	 */
	List<GeoEvent> getDrinkingTimes(long partyId) {
		List<GeoEvent> result = new ArrayList<GeoEvent>();
		List<GeoEvent> geoEvents = getGeoEvents(partyId);
		
		for (GeoEvent geoEvent : geoEvents) {
			if (geoEvent.getEventType() != null) {
				result.add(geoEvent);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the coordinates of the earliest event without a type, or null if the party has none.
	 */
	LatLng getInitialPartyLocation(long partyId) {
		LatLng result = null;
		Cursor cursor = database.query(DbHelper.TABLE_GEO_EVENTS, 
				new String[] {DbHelper.COLUMN_LATITUDE, 
						DbHelper.COLUMN_LONGITUDE}, 
						DbHelper.COLUMN_PARTY_ID + " = "
				+ partyId + " AND " + DbHelper.COLUMN_EVENT_TYPE
				+ " IS NULL", null, 
				null, null, DbHelper.COLUMN_TIMESTAMP);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			result = new LatLng(cursor.getDouble(0), cursor.getDouble(1));
		}
		cursor.close();
		return result;
	}

	private Party cursorToParty(Cursor cursor) {
		Party party = new Party();
		party.setId(cursor.getLong(0));
		party.setTimestamp(Timestamp.valueOf(cursor.getString(1)));
		party.setDuration(cursor.getLong(2));
		party.setPerMille(cursor.getDouble(3));
		party.setAvgDrinkingTime(cursor.getLong(4));
		party.setBeersCount(cursor.getInt(5));
		party.setShotsCount(cursor.getInt(6));
		// The finished flag is read back as an int.
		party.setFinished(cursor.getInt(7));
		return party;
	}
	
	private GeoEvent cursorToGeoEvent(Cursor cursor) {
		GeoEvent geoEvent = new GeoEvent();
		geoEvent.setId(cursor.getLong(0));
		geoEvent.setPartyId(cursor.getLong(1));
		geoEvent.setTimestamp(Timestamp.valueOf(cursor.getString(2)));
		// A null type column leaves the event type unset, which is what getDrinkingTimes filters
		// on.
		if (!cursor.isNull(3)) {
			geoEvent.setEventType(cursor.getInt(3));
		}
		// Coordinates are set only when both columns are present.
		if (!cursor.isNull(4) && !cursor.isNull(5)) {
			geoEvent.setLatitude(cursor.getDouble(4));
			geoEvent.setLongitude(cursor.getDouble(5));
		}
		return geoEvent;
	}

}
