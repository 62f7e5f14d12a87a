/*
 * Exercises DataSource against Robolectric's SQLite database, which is opened before and closed
 * after each test. It covers adding, listing, updating and deleting parties and the per-party
 * event queries. The static helpers party and addEvent are shared with HistoryResultTest.
 */
package com.bradenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

	private DataSource source;

	@Before
	public void open() {
		source = new DataSource(RuntimeEnvironment.getApplication());
		source.open();
	}

	@After
	public void close() {
		source.close();
	}

	/**
	 * Stores a party with a start time parsed by Timestamp.valueOf and the given finished flag,
	 * and returns the id that addParty gives back.
	 */
	static long party(DataSource source, String start, int finished) {
		Party party = new Party();
		party.setTimestamp(Timestamp.valueOf(start));
		party.setFinished(finished);
		return source.addParty(party);
	}

	/**
	 * A drink has a type and null coordinates, and a location fix has a null type and both
	 * coordinates.
	 */
	static void addEvent(DataSource source, long partyId, String time, Integer type,
			Double latitude, Double longitude) {
		GeoEvent event = new GeoEvent();
		event.setPartyId(partyId);
		event.setTimestamp(Timestamp.valueOf(time));
		event.setEventType(type);
		event.setLatitude(latitude);
		event.setLongitude(longitude);
		source.addGeoEvent(event);
	}

	@Test
	public void finishedPartiesOnlyInEitherOrder() {
		// The two finished starts differ only in the fraction of a second (.5 against .45), so
		// ordering must use the sub-second part; the unfinished party started later is left out.
		long older = party(source, "2026-01-02 20:00:00.5", 1);
		party(source, "2026-01-03 20:00:00.0", 0);
		long newer = party(source, "2026-01-02 20:00:00.45", 1);
		List<Party> parties = source.getFinishedParties(false);
		assertEquals(2, parties.size());
		// With false the newest comes first, and with true the oldest.
		assertEquals(newer, parties.get(0).getId());
		assertEquals(older, parties.get(1).getId());
		assertEquals(older, source.getFinishedParties(true).get(0).getId());

		Party party = source.getParty(newer);
		party.setPerMille(0.5);
		party.setBeersCount(3);
		source.updateParty(party);
		// Counts and per mille survive an update followed by a fresh read.
		assertEquals(3, source.getParty(newer).getBeersCount());
		assertEquals(0.5, source.getParty(newer).getPerMille(), 1e-6);
		source.deleteParty(newer);
		// After deleting the newer party only the older one is listed.
		assertEquals(1, source.getFinishedParties(true).size());
	}

	@Test
	public void drinksAndLocationsOfAParty() {
		long id = party(source, "2026-01-02 20:00:00.0", 0);
		assertNull(source.getInitialPartyLocation(id));
		addEvent(source, id, "2026-01-02 20:00:01.0", 1, null, null);
		// A drink has no position, so it does not give a starting location.
		assertNull(source.getInitialPartyLocation(id));
		addEvent(source, id, "2026-01-02 20:00:03.0", null, 3.0, 4.0);
		// The fixes are inserted out of time order, so the initial location must come from the
		// earliest time, (1, 2), not from the first row.
		addEvent(source, id, "2026-01-02 20:00:02.0", null, 1.0, 2.0);
		// An earlier fix of another party must be ignored.
		addEvent(source, id + 1, "2026-01-02 20:00:00.0", null, 9.0, 9.0);

		assertEquals(new LatLng(1, 2), source.getInitialPartyLocation(id));
		List<GeoEvent> events = source.getGeoEvents(id);
		// getGeoEvents returns drinks and fixes of this party only, ordered by time.
		assertEquals(3, events.size());
		assertEquals(Integer.valueOf(1), events.get(0).getEventType());
		assertNull(events.get(0).getLatitude());
		assertNull(events.get(1).getEventType());
		assertEquals(1.0, events.get(1).getLatitude(), 0);
		assertEquals(4.0, events.get(2).getLongitude(), 0);
		// getDrinkingTimes keeps only the drink events.
		List<GeoEvent> drinks = source.getDrinkingTimes(id);
		assertEquals(1, drinks.size());
		assertEquals(Timestamp.valueOf("2026-01-02 20:00:01.0"), drinks.get(0).getTimestamp());
	}
}
