/*
 * Fills the database through DataSource and then drives HistoryActivity and ResultActivity.
 * History is checked for its rows, for opening a result and for delete with confirmation. Result
 * is checked for its figures, map markers, route line, camera, Up navigation and Facebook sharing.
 * Each test uses a database opened before and closed after it.
 */
package com.bradenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.FacebookDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryResultTest {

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
	 * Stores a finished party whose figures have known display forms: 3,725,000 ms shows as
	 * 1:02:05 and 0.456 as 0.46.
	 */
	private long finishedParty(String start) {
		Party party = new Party();
		party.setTimestamp(Timestamp.valueOf(start));
		party.setDuration(3725000);
		party.setPerMille(0.456);
		party.setBeersCount(3);
		party.setShotsCount(2);
		party.setFinished(1);
		return source.addParty(party);
	}

	/**
	 * Reads the text of a TextView found by id under the given view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void historyListsOpensAndDeletes() {
		long older = finishedParty("2026-03-01 21:00:00.0");
		finishedParty("2026-03-08 21:00:00.0");
		// An unfinished party is also stored and must not be listed.
		DataSourceTest.party(source, "2026-03-09 21:00:00.0", 0);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = history.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the newest party, and its date shows only the day part.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2026-03-08", text(row, R.id.date));
		assertEquals("1:02:05", text(row, R.id.durationValue));
		assertEquals("0.46", text(row, R.id.promileValue));
		assertEquals("3", text(row, R.id.beerValue));
		assertEquals("2", text(row, R.id.shotValue));

		// Item 1 is the older party, and opening it passes that party's id to ResultActivity.
		shadowOf(list).performItemClick(1);
		Intent result = shadowOf(history).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(older, result.getLongExtra(PartyActivity.INTENT_ID_EXTRA, 0));

		// Delete first asks for confirmation, and the negative button leaves both the list and the
		// database unchanged.
		row.findViewById(R.id.historyDelete).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the dialog dismissal run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, source.getFinishedParties(true).size());
		row.findViewById(R.id.historyDelete).performClick();
		ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Confirming removes the newer party from the adapter and from the database.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(older, ((Party) list.getAdapter().getItem(0)).getId());
		assertEquals(1, source.getFinishedParties(true).size());
		assertEquals(older, source.getFinishedParties(true).get(0).getId());
	}

	/**
	 * Builds ResultActivity for a party id; fromStop tells it whether it was opened by stopping a
	 * party, which changes what Up does.
	 */
	private static ResultActivity result(long id, boolean fromStop) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
				.putExtra(PartyActivity.INTENT_ID_EXTRA, id)
				.putExtra(ResultActivity.INTENT_FROM_PARTY_STOP_EXTRA, fromStop);
		return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
	}

	/**
	 * Reads the value right after getMapAsync, so the callback must already have run by the time
	 * the call returns.
	 */
	private static GoogleMap mapOf(ResultActivity activity) {
		final List<GoogleMap> maps = new ArrayList<GoogleMap>();
		((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap map) {
						maps.add(map);
					}
				});
		return maps.get(0);
	}

	private void event(long id, String time, Integer type, Double latitude, Double longitude) {
		DataSourceTest.addEvent(source, id, time, type, latitude, longitude);
	}

	@Test
	public void resultShowsFiguresAndRoute() {
		// Drinks and fixes alternate, starting with a beer that comes before any fix.
		long id = finishedParty("2026-03-08 21:00:00.0");
		event(id, "2026-03-08 21:00:01.0", 1, null, null);
		event(id, "2026-03-08 21:00:02.0", null, 50.0, 14.0);
		event(id, "2026-03-08 21:00:03.0", 1, null, null);
		event(id, "2026-03-08 21:00:04.0", null, 50.2, 14.4);
		event(id, "2026-03-08 21:00:05.0", 2, null, null);
		event(id, "2026-03-08 21:00:06.0", null, 51.0, 15.0);
		ResultActivity activity = result(id, false);
		assertEquals("2026-03-08", text(activity.getWindow().getDecorView(), R.id.date));
		assertEquals("0.46", text(activity.getWindow().getDecorView(), R.id.textPromileVal));
		assertEquals("2", text(activity.getWindow().getDecorView(), R.id.textShotVal));

		GoogleMap map = mapOf(activity);
		List<MarkerOptions> markers = map.getMarkers();
		// Four markers: the start fix plus one for each of the three drinks.
		assertEquals(4, markers.size());
		LatLng start = new LatLng(50.0, 14.0);
		assertEquals(start, markers.get(0).getPosition());
		// drinks stand at the last known position, the start for the one before any fix
		assertEquals(start, markers.get(1).getPosition());
		assertEquals(R.drawable.beer, markers.get(1).getIcon().getResourceId());
		assertEquals(start, markers.get(2).getPosition());
		assertEquals(new LatLng(50.2, 14.4), markers.get(3).getPosition());
		assertEquals(R.drawable.shot, markers.get(3).getIcon().getResourceId());
		// One line joins all three fixes and ends at (51, 15).
		assertEquals(1, map.getPolylines().size());
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		assertEquals(new LatLng(51.0, 15.0), map.getPolylines().get(0).getPoints().get(2));
		LatLng centre = map.getCameraPosition().target;
		// The target is the midpoint of (50, 14) and (50.2, 14.4), not the centre of the whole
		// route, which would be (50.5, 14.5).
		assertEquals(50.1, centre.latitude, 1e-9);
		assertEquals(14.2, centre.longitude, 1e-9);

		// Up from the history goes back
		shadowOf(activity).clickMenuItem(android.R.id.home);
		// Opened from the history, Up just finishes and starts nothing.
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void resultWithoutLocationDrawsNothingAndUpAfterStopStartsAfresh() {
		long id = finishedParty("2026-03-08 21:00:00.0");
		event(id, "2026-03-08 21:00:01.0", 1, null, null);
		ResultActivity activity = result(id, true);
		GoogleMap map = mapOf(activity);
		// With only a drink and no fix, the map gets no markers, no line and no camera move.
		assertEquals(0, map.getMarkers().size());
		assertEquals(0, map.getPolylines().size());
		assertNull(map.getCameraPosition());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// After a stop, Up starts the start screen with exactly new-task and clear-task, so the
		// party screens are not left behind it.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareNeedsTheFacebookApp() {
		long id = finishedParty("2026-03-08 21:00:00.0");
		ResultActivity activity = result(id, true);
		// Without the Facebook package installed, sharing shows a toast and starts nothing.
		activity.findViewById(R.id.fbBtn).performClick();
		assertEquals("You need to update Facebook application in order to share!",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// the host's part: the Facebook app is installed
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = FacebookDialog.FACEBOOK_PACKAGE;
		// Registering a package with FACEBOOK_PACKAGE as its name is enough for the share intent
		// to be sent.
		shadowOf(activity.getPackageManager()).installPackage(facebook);
		activity.findViewById(R.id.fbBtn).performClick();
		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FacebookDialog.FACEBOOK_PACKAGE, share.getPackage());
		ArrayList<Bitmap> photos = share.getParcelableArrayListExtra(FacebookDialog.EXTRA_PHOTOS);
		assertEquals(1, photos.size());
		View mapView = activity.getFragmentManager().findFragmentById(R.id.map).getView();
		// One picture is shared; it is as wide as the map view and at least 150 pixels taller than
		// it.
		assertEquals(mapView.getWidth(), photos.get(0).getWidth());
		assertTrue(mapView.getWidth() > 0);
		assertTrue(photos.get(0).getHeight() >= mapView.getHeight() + 150);

		// A RESULT_OK answer is logged as success under the ResultActivity tag.
		shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent());
		assertEquals("FACEBOOK - Success!", ShadowLog.getLogsForTag("ResultActivity").get(0).msg);
	}
}
