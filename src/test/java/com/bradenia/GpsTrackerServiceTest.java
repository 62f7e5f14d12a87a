/*
 * Runs GpsTrackerService against Robolectric's location manager and checks that it stores location
 * fixes under the party id found in the party preferences. Fixes too close to the last stored one
 * are dropped. A second start command must release the first client and database, and destroying
 * the service must remove its GPS request.
 */
package com.bradenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackerServiceTest {

	/**
	 * Builds a GPS fix stamped with the current elapsed realtime.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	@Test
	public void storesTheRouteOfTheRunningParty() {
		Application app = RuntimeEnvironment.getApplication();
		// Marks party 7 as running; the stored route is later read under that id.
		app.getSharedPreferences(PartyActivity.PREFS_PARTY, 0).edit()
				.putBoolean(PartyActivity.PREFS_PARTY_ON, true)
				.putLong(PartyActivity.PREFS_PARTY_ID, 7).commit();
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// This last known fix becomes the first stored point of the route.
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(50, 14));
		ServiceController<GpsTrackerService> controller =
				Robolectric.buildService(GpsTrackerService.class).create().startCommand(0, 1);
		// Idling the main looper runs the callbacks the start command queued.
		shadowOf(Looper.getMainLooper()).idle();
		// A second start command releases the client and the database of the first one.
		GoogleApiClient firstClient = controller.get().googleApiClient;
		// Reads the private dataSource field of the first start by reflection.
		DataSource firstSource = ReflectionHelpers.getField(controller.get(), "dataSource");
		controller.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(firstClient.getLocationListeners().isEmpty());
		assertFalse(ReflectionHelpers.<SQLiteDatabase>getField(firstSource, "database").isOpen());

		gps.simulateLocation(fix(50.00003, 14)); // about 3 m away: not stored
		// Five minutes of looper time pass between the simulated fixes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		gps.simulateLocation(fix(50.0001, 14)); // 11 m away
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		gps.simulateLocation(fix(50.00015, 14)); // 5.6 m from the last stored one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		// After two start commands only one GPS request is still registered.
		assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		controller.destroy();
		assertEquals(0, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());

		DataSource source = new DataSource(app);
		source.open();
		List<GeoEvent> route = source.getGeoEvents(7);
		source.close();
		// Two points are stored: the last known fix and the one 11 m away. The 50.00015 fix is
		// about 17 m from the first point but only 5.6 m from the last stored one, and it is
		// dropped, so distance is measured from the last stored fix.
		assertEquals(2, route.size());
		// Location fixes are stored without an event type.
		assertNull(route.get(0).getEventType());
		assertEquals(50.0, route.get(0).getLatitude(), 1e-9);
		assertEquals(14.0, route.get(0).getLongitude(), 1e-9);
		assertEquals(50.0001, route.get(1).getLatitude(), 1e-9);
	}
}
