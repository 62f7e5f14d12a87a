/*
 * Runs PartyActivity against a running GpsTrackerService, which setUp starts and registers so the
 * activity's bindService receives its binder. The tests cover playing, drinking and stopping a
 * party, per mille for a person stored in pounds, returning through the launcher and recreating
 * the screen, the background notification, and the GPS status line. The tests check state through
 * the PREFS_PARTY preferences, the database and the screen's text views.
 */
package com.bradenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartyTest {

	/**
	 * Application, service and party preferences are set up fresh by setUp.
	 */
	private Application app;
	private GpsTrackerService service;
	private SharedPreferences partyPrefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		partyPrefs = app.getSharedPreferences(PartyActivity.PREFS_PARTY, 0);
		// the host's part: binding hands over the running service's binder
		service = Robolectric.buildService(GpsTrackerService.class).create().startCommand(0, 1).get();
		// bindService for this component receives the binder from service.onBind(null).
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, GpsTrackerService.class), service.onBind(null));
	}

	private static String text(PartyActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the tasks posted to the main looper, such as the service connection after play.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sleeps on the real clock, because the screen measures time from the system clock rather than
	 * the looper; an interrupt fails the test.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The drink and stop buttons are enabled exactly while a party runs, and the play button only
	 * while none does.
	 */
	private static void assertButtons(PartyActivity activity, boolean partyOn) {
		assertEquals(partyOn, activity.findViewById(R.id.beerBtn).isEnabled());
		assertEquals(partyOn, activity.findViewById(R.id.shotBtn).isEnabled());
		assertEquals(partyOn, activity.findViewById(R.id.stopBtn).isEnabled());
		assertEquals(!partyOn, activity.findViewById(R.id.playBtn).isEnabled());
	}

	/**
	 * Starts from a screen with no party, presses play and idles so the binding completes; the
	 * controller is returned for lifecycle steps.
	 */
	private ActivityController<PartyActivity> playParty() {
		ActivityController<PartyActivity> controller = Robolectric.buildActivity(PartyActivity.class).setup();
		assertButtons(controller.get(), false);
		controller.get().findViewById(R.id.playBtn).performClick();
		idle();
		return controller;
	}

	@Test
	public void playDrinksAndStop() {
		PartyActivity party = playParty().get();
		assertButtons(party, true);
		assertTrue(partyPrefs.getBoolean(PartyActivity.PREFS_PARTY_ON, false));
		// Play stores the new party id in the preferences and starts the service.
		long id = partyPrefs.getLong(PartyActivity.PREFS_PARTY_ID, 0);
		assertEquals(new ComponentName(app, GpsTrackerService.class),
				shadowOf(app).getNextStartedService().getComponent());

		party.findViewById(R.id.beerBtn).performClick();
		// a 75 kg female, the defaults, after one beer
		assertEquals("0.45", text(party, R.id.textPromileVal));
		assertEquals("1", text(party, R.id.textBeerVal));
		party.findViewById(R.id.shotBtn).performClick();
		party.findViewById(R.id.shotBtn).performClick();
		assertEquals("2", text(party, R.id.textShotVal));
		// One beer and two shots: (20.15 + 2 * 9.672) / 45 = 39.494 / 45, about 0.878, shown as
		// 0.88.
		assertEquals("0.88", text(party, R.id.textPromileVal));
		// the app reads the real clock: the 500 ms timer shows the time gone by
		sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse("0:00:00".equals(text(party, R.id.textDurationVal)));

		// Stop disables the drink buttons, clears the running flag, stops the service and opens
		// the result for this party marked as coming from a stop.
		party.findViewById(R.id.stopBtn).performClick();
		assertButtons(party, false);
		assertFalse(partyPrefs.getBoolean(PartyActivity.PREFS_PARTY_ON, true));
		assertEquals(new ComponentName(app, GpsTrackerService.class),
				shadowOf(app).getNextStoppedService().getComponent());
		Intent result = shadowOf(party).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(id, result.getLongExtra(PartyActivity.INTENT_ID_EXTRA, 0));
		assertTrue(result.getBooleanExtra(ResultActivity.INTENT_FROM_PARTY_STOP_EXTRA, false));

		DataSource source = new DataSource(app);
		source.open();
		Party stored = source.getParty(id);
		assertEquals(1, stored.isFinished());
		assertEquals(2, stored.getShotsCount());
		// The stored party is finished, and its duration covers at least the one second slept.
		assertTrue(stored.getDuration() >= 1000);
		List<Integer> types = new ArrayList<Integer>();
		for (GeoEvent drink : source.getDrinkingTimes(id)) {
			types.add(drink.getEventType());
		}
		// Sorted because the order of the drinks is not checked: one beer and two shots.
		Collections.sort(types);
		assertEquals(Arrays.asList(1, 2, 2), types);
		source.close();
	}

	@Test
	public void perMilleUsesTheStoredPersonInKilograms() {
		// A male of 100 lbs is 45.36 kg, so the per mille must use the converted weight.
		app.getSharedPreferences(PersonParameters.PREFS_PERSON, 0).edit()
				.putInt(PersonParameters.KEY_SEX, PersonParameters.SEX_MALE)
				.putInt(PersonParameters.KEY_WEIGHT_UNIT, PersonParameters.WEIGHT_UNIT_LBS)
				.putInt(PersonParameters.KEY_WEIGHT_VALUE, 100).commit();
		PartyActivity party = playParty().get();
		party.findViewById(R.id.beerBtn).performClick();
		// 20.15 g over 0.7 * 45.36 kg
		assertEquals("0.63", text(party, R.id.textPromileVal));
	}

	@Test
	public void launcherReturnsToRunningPartyAndRecreationKeepsIt() {
		ActivityController<PartyActivity> controller = playParty();
		controller.get().findViewById(R.id.beerBtn).performClick();
		long id = partyPrefs.getLong(PartyActivity.PREFS_PARTY_ID, 0);
		// The first screen is torn down fully, while the preferences still mark the party as
		// running.
		controller.pause().stop().destroy();
		// as if the party had started half an hour ago
		partyPrefs.edit().putLong(PartyActivity.PREFS_PARTY_TIMESTAMP,
				System.currentTimeMillis() - 30 * 60 * 1000).commit();

		// Launching with EXTRA_INITIAL while a party runs leads the start screen to open
		// PartyActivity.
		MainActivity main = AppTest.launch();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PartyActivity.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(PartyActivity.class, next).setup();
		idle();
		PartyActivity party = controller.get();
		assertButtons(party, true);
		assertEquals("1", text(party, R.id.textBeerVal));
		// per mille comes from the drink stored in the database
		assertEquals("0.45", text(party, R.id.textPromileVal));
		// Duration runs from the stored start half an hour ago, and with one drink the average
		// equals it; the prefix allows a few seconds to pass during the test.
		assertTrue(text(party, R.id.textDurationVal).startsWith("0:30:0"));
		assertTrue(text(party, R.id.textAvgVal).startsWith("0:30:0"));

		// Recreation keeps the running state, and the new shot goes to the same party, which then
		// has two stored drinks.
		party = controller.recreate().get();
		idle();
		assertButtons(party, true);
		assertTrue(text(party, R.id.textDurationVal).startsWith("0:30:0"));
		party.findViewById(R.id.shotBtn).performClick();
		assertEquals("1", text(party, R.id.textBeerVal));
		assertEquals("1", text(party, R.id.textShotVal));
		assertEquals(id, partyPrefs.getLong(PartyActivity.PREFS_PARTY_ID, 0));
		DataSource source = new DataSource(app);
		source.open();
		assertEquals(2, source.getDrinkingTimes(id).size());
		source.close();
	}

	@Test
	public void notificationWhileInBackground() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityController<PartyActivity> controller = Robolectric.buildActivity(PartyActivity.class).setup();
		// Pausing before any party has started posts no notification.
		controller.pause();
		assertEquals(0, shadowOf(manager).size());
		controller.resume();
		controller.get().findViewById(R.id.playBtn).performClick();
		idle();
		controller.get().findViewById(R.id.beerBtn).performClick();
		// Pausing while a party runs posts ongoing notification 1, whose lines give per mille,
		// beers and shots.
		controller.pause();
		Notification notification = shadowOf(manager).getNotification(1);
		assertNotNull(notification);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
		assertEquals("Promile in blood: 0.45", lines[0].toString());
		assertEquals("Beers: 1", lines[1].toString());
		assertEquals("Shots: 0", lines[2].toString());
		controller.resume();
		// Resuming removes the notification.
		assertNull(shadowOf(manager).getNotification(1));
	}

	@Test
	public void gpsStatusLine() {
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With GPS enabled, a screen without a party already shows OK.
		assertEquals("OK", text(Robolectric.buildActivity(PartyActivity.class).setup().get(), R.id.gpsSignal));
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		PartyActivity party = playParty().get();
		// With GPS disabled, starting the party shows the warning in the status line and a toast.
		assertEquals("Turn on Your GPS", text(party, R.id.gpsSignal));
		assertEquals("For better performance, please enable GPS!", ShadowToast.getTextOfLatestToast());
		// no location yet: searching
		service.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
		// The service's callback is called directly; idling lets the screen apply the new status.
		idle();
		assertEquals("Searching GPS ...", text(party, R.id.gpsSignal));
		service.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
		idle();
		assertEquals("OK", text(party, R.id.gpsSignal));
		service.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
		idle();
		assertEquals("Turn on Your GPS", text(party, R.id.gpsSignal));
		// A received location sets OK even after the stopped event.
		service.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
		idle();
		assertEquals("OK", text(party, R.id.gpsSignal));
		// a location within the last ten minutes keeps it OK while fixing
		service.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
		idle();
		assertEquals("OK", text(party, R.id.gpsSignal));

		// with GPS still off, a screen that binds later shows the last status
		party = Robolectric.buildActivity(PartyActivity.class).setup().get();
		idle();
		assertEquals("OK", text(party, R.id.gpsSignal));
	}
}
