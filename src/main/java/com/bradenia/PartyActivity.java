/*
 * Runs a live party. Play creates a Party, stores it in the database, keeps its id and counts in
 * shared preferences, and starts the GPS service and a 500 ms timer that recomputes duration, per
 * mille and average drinking time. Beer and shot store a drink event and refresh the figures. Stop
 * marks the party finished, updates it, stops the service and opens ResultActivity. Because party
 * state lives in the preferences, a recreated activity rebuilds its Party from them and the stored
 * events. While the screen is in the background, an ongoing notification shows the current
 * figures.
 */
package com.bradenia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Timestamp;

public class PartyActivity extends Activity implements View.OnClickListener, GpsTrackerService.OnGpsStatusListener {
	
	// preferences for storing party state
	public static final String PREFS_PARTY = "com.bradenia.PREFS_PARTY"; 
	/**
	 * Keys inside the PREFS_PARTY file. MainActivity also reads PARTY_ON to reopen this screen
	 * after a restart.
	 */
	public static final String PREFS_PARTY_ON = "com.bradenia.PARTY_ON";
	public static final String PREFS_PARTY_ID = "com.bradenia.PARTY_ID";
	public static final String PREFS_PARTY_TIMESTAMP = "com.bradenia.PARTY_TIMESTAMP";
	public static final String PREFS_PARTY_BEERS_COUNT = "com.bradenia.PARTY_BEERS_COUNT";
	public static final String PREFS_PARTY_SHOTS_COUNT = "com.bradenia.PARTY_SHOTS_COUNT";
	
	// id of the only notification we use
	private static final int NOTIFY_ID = 1;
	
	// periodically updates duration, per mille and average drinking time
	Runnable timerRunnable;
	
	// Intent extra string
	public static final String INTENT_ID_EXTRA = "com.bradenia.ID_EXTRA";
	
	// Party object
	private Party party = null;
	// PersonParameters object
	private PersonParameters personParameters = null;
	
	// database handler
	DataSource dataSource;
	
	// ImageButtons references
	private ImageButton addShotButton;
	private ImageButton addBeerButton;
	private ImageButton startButton;
	private ImageButton stopButton;
	
	// TextViews references
	private TextView durationView;
	private TextView beersCountView;
	private TextView shotsCountView;
	private TextView perMilleView;
	private TextView avgDrinkingTimeView;
	private TextView gpsSignalView; 
	
	// notification manager
	NotificationManager notificationManager;

	// default time interval for waiting for GPS: 10 min
	private static long GPS_UPDATE_THRESHOLD = 120000 * 5;
	private static String TAG = "PartyActivity";
	
	// timing variables
	Handler timerHandler = new Handler();
	
	// indicate if application is in foreground (used for notifications)
	private boolean isForeground;
	
	//gps
	private GpsTrackerService gpsService;
	/**
	 * True from bindGpsService until unbindGpsService, so onDestroy unbinds only a connection that
	 * was made.
	 */
	private boolean gpsIsBound;
	/**
	 * Time of the last LOCATION status in ms. It starts at 0, so a FIXING status before any
	 * location always shows the searching text.
	 */
	private long lastGpsUpdate;
	
	//gps status handler
	private ServiceConnection gpsConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to the service's LocalBinder to get the service object.
			// Registering this activity then routes status changes to onGpsStatusChanged.
			gpsService = ((GpsTrackerService.LocalBinder)service).getService();
			gpsService.setOnGpsStatusListener(PartyActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			gpsService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get access to database
		dataSource = new DataSource(getApplicationContext());
		dataSource.open();
		
		// set person parameters
		setPersonParameters();
		
		// setPersonParameters must run first because restoreState computes per mille from
		// personParameters. initLayout must follow restoreState because the button states depend
		// on whether a party was restored.
		restoreState();
		initLayout();

		// get access to notification manager
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Reschedules itself every 500 ms through timerHandler. Duration is measured from the
		// start timestamp, so a party started 90 s ago shows 90000 ms however many ticks have run.
		timerRunnable = new Runnable() {
			@Override
			public void run() {
				long millis = System.currentTimeMillis() -
						party.getTimestamp().getTime();
				party.setDuration(millis);
				AlcoUtilities.setPerMille(party, personParameters);
				AlcoUtilities.setAvgDrinkingTime(party);
				setTextViews();
				timerHandler.postDelayed(this, 500);
			}
		};
		
		//check if GPS is enabled, if not display message
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Sets the initial status before the service reports anything. A disabled provider shows
		// the turn-on text and a toast, and an enabled one shows OK.
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGPSEnabled) {
			onGpsStatusChanged(GpsTrackerService.SimpleGpsStatus.NO_GPS);
		}
		else{
			onGpsStatusChanged(GpsTrackerService.SimpleGpsStatus.INITIAL);
		}
	}	

	@Override
	public void onGpsStatusChanged(final GpsTrackerService.SimpleGpsStatus status) {
		// Reached from the service as well as onCreate, so the notification is refreshed on each
		// status change. addNotification does nothing while the screen is in front.
		addNotification();
		
		// The switch updates views, so it is posted to the UI thread whichever thread delivered
		// the status.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				switch (status) {
					case INITIAL:
						gpsSignalView.setText("OK");
						break;
						
				
					case FIXED:
						gpsSignalView.setText("OK");
						break;
						
					case LOCATION:
						//remember time of the last location update
						lastGpsUpdate = System.currentTimeMillis();
						gpsSignalView.setText("OK");
						break;
						
					// Keeps showing OK if a location arrived within GPS_UPDATE_THRESHOLD, which is
					// 120000 × 5 = 600000 ms, ten minutes. A last fix 11 minutes ago shows the
					// searching text instead.
					case FIXING:
						//if time between last GPS update is larger than threshold, display gps not found
						if(System.currentTimeMillis() - lastGpsUpdate > GPS_UPDATE_THRESHOLD) {
							gpsSignalView.setText("Searching GPS ...");
							break;
						}
						else{
							//last location is still recent enough
							gpsSignalView.setText("OK");
							break;
						}
						
					case NO_GPS:
						gpsSignalView.setText("Turn on Your GPS");
						
						//toast for GPS disabled
						Toast noGpsToast = Toast.makeText(getApplicationContext(),
								"For better performance, please enable GPS!",
								Toast.LENGTH_LONG);
						noGpsToast.show();
						break;
				}
			}	
		});
		
		
	}
	
	@Override
	protected void onDestroy() {
		
		// State is written before unbinding, so a party in progress survives destruction and
		// restoreState can rebuild it.
		saveState();
		unbindGpsService();
		
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	
		// if in middle of party start timer
		if (party != null) {
			// The timer runs only while the screen is visible and a party exists; onStop removes
			// its callbacks.
			startTimer();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// stop timer
		stopTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened here and closed in onPause, so the button clicks that write drink events always
		// find it open.
		dataSource.open();
		setTextViews();
		// Being in front cancels the notification below and stops addNotification from posting a
		// new one.
		isForeground = true;
		// cancel notification when activity in foreground
		notificationManager.cancel(NOTIFY_ID);
	}

	@Override
	protected void onPause() {
		super.onPause();
		dataSource.close();
		// Cleared before addNotification so the notification is posted when the screen is left.
		isForeground = false;
		// add notification when pausing activity, if party is in progress
		addNotification();
	}


	void saveState() {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_PARTY, MODE_PRIVATE);
		// save current party state in shared prefs if active
		if (party != null) {
			// Only the id, start time and counts are saved. Duration, per mille and the average
			// are recomputed on restore from these and the stored events. commit writes
			// synchronously, so the values are on disk before the activity goes.
			sharedPrefs.edit()
				.putBoolean(PREFS_PARTY_ON, true)
				.putLong(PREFS_PARTY_ID, party.getId())
				.putLong(PREFS_PARTY_TIMESTAMP, party.getTimestamp().getTime())
				.putInt(PREFS_PARTY_BEERS_COUNT, party.getBeersCount())
				.putInt(PREFS_PARTY_SHOTS_COUNT, party.getShotsCount())
				.commit();
		}
		// save information about no party
		else {
			// Writing false is enough, since restoreState and MainActivity check PARTY_ON before
			// reading any other key.
			sharedPrefs.edit()
				.putBoolean(PREFS_PARTY_ON, false)
				.commit();
		}
	}
	
	// restore party parameters from shared preferences
	void restoreState() {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_PARTY, MODE_PRIVATE);
		// A missing flag reads as false, so a first run leaves party null and the screen waits for
		// play.
		if (sharedPrefs.getBoolean(PREFS_PARTY_ON, false)) {
			
			party = new Party();
			
			party.setId(sharedPrefs.getLong(PREFS_PARTY_ID, 0));
			party.setTimestamp(new Timestamp(sharedPrefs.getLong(PREFS_PARTY_TIMESTAMP, 0)));
			party.setBeersCount(sharedPrefs.getInt(PREFS_PARTY_BEERS_COUNT, 0));
			party.setShotsCount(sharedPrefs.getInt(PREFS_PARTY_SHOTS_COUNT, 0));
			// Preferences keep only the counts, so the drink events are loaded from the database
			// by party id. The average and per mille computed below need that list.
			party.setDrinkingTimes(dataSource.getDrinkingTimes(party.getId()));
			AlcoUtilities.setAvgDrinkingTime(party);
			
			AlcoUtilities.setPerMille(party, personParameters);
			
			long millis = System.currentTimeMillis() -
					party.getTimestamp().getTime();
			party.setDuration(millis);
			
			// A restored party binds the GPS service again, passing its id the same way a new
			// party does.
			bindGpsService();
		}
	}
	
	private void bindGpsService() {
		//bind to the GPS service
		Intent gpsIntent = new Intent(this, GpsTrackerService.class);
		//pass party to GPS
		gpsIntent.putExtra(INTENT_ID_EXTRA, party.getId());
		// Starting as well as binding keeps the service running after unbinding, until stopParty
		// calls stopService. The party id travels only on the start intent.
		startService(gpsIntent);
		bindService(new Intent(this, GpsTrackerService.class), gpsConnection, Context.BIND_AUTO_CREATE);
		gpsIsBound = true;
	}
	
	private void unbindGpsService() {
		// Guarded by the flag so unbinding happens once. The listener is cleared first so no
		// further status reaches this activity.
		if(gpsIsBound) {
			if (gpsService != null) {
				gpsService.setOnGpsStatusListener(null);
			}
			unbindService(gpsConnection);
			gpsIsBound = false;
		}
	}
	
	// party methods
	// create new Party class to keep all party's data
	private void startParty() {
		
		// create objects
		party = new Party();
		
		// update timers
		setTextViews();
		
		// change availability of buttons
		setButtonAvailability(true);
		
		// add party to db and get back party's id
		party.setId(dataSource.addParty(party));
		
		// save application and party state
		saveState();
		
		// The id from addParty must already be set here, since the service and later drink events
		// are keyed by it.
		bindGpsService();

		// start timer
		startTimer();
	}
	
	// set data for completed party and pass to ResultActivity
	private void stopParty() {
		
		// disable properly buttons
		setButtonAvailability(false);
		
		// Marking the party finished before updateParty is what lets it appear in HistoryActivity,
		// which loads finished parties.
		party.setFinished(1);
	
		// update party to db
		dataSource.updateParty(party);
		
		// destroy the GPS service
		Intent gpsIntent = new Intent(this, GpsTrackerService.class);
		stopService(gpsIntent);
		
		// stop timer
		stopTimer();
		
		unbindGpsService();
				
		// open result Activity
		Intent goToResult = new Intent(this, ResultActivity.class);
		// pass party id in intent
		goToResult.putExtra(INTENT_ID_EXTRA, party.getId());
		// Flags the result screen as reached by stopping a party, while HistoryActivity sends only
		// the id. The party is cleared only after its id is in the intent, and saveState then
		// records that no party is running.
		goToResult.putExtra(ResultActivity.INTENT_FROM_PARTY_STOP_EXTRA, true);
		// open ResultActivity
		startActivity(goToResult);
		
		//set party to NULL
		party = null;
		
		// set preference party off
		saveState();
	}
	
	// start timer for duration updates
	private void startTimer() {
		// run timer update immediately, it reschedules itself
		timerHandler.post(timerRunnable);
	}
	
	
	
	private void stopTimer() {
		// Removing the pending tick ends the self-rescheduling loop; with nothing queued it does
		// nothing.
		timerHandler.removeCallbacks(timerRunnable);
	}
	
	private void addBeer() {
		GeoEvent newBeer = new GeoEvent();
		newBeer.setPartyId(party.getId());
		// Beers are stored with event type 1 and shots with 2. The database write comes before the
		// in-memory update.
		newBeer.setEventType(1);
		
		//add beer to DB
		dataSource.addGeoEvent(newBeer);

		//update party info
		party.addBeer(newBeer);
		// The average and per mille are recomputed at once rather than on the next tick, and
		// saveState keeps the stored counts in step.
		AlcoUtilities.setAvgDrinkingTime(party);
		AlcoUtilities.setPerMille(party, personParameters);
				
		// update TextViews
		setTextViews();
		
		// update party state
		saveState();
	}
	
	private void addShot() {
		GeoEvent newShot = new GeoEvent();
		newShot.setPartyId(party.getId());
		// Same path as addBeer, with the shot event type.
		newShot.setEventType(2);
		
		//add shot to DB
		dataSource.addGeoEvent(newShot);

		//update party info
		party.addShot(newShot);
		AlcoUtilities.setAvgDrinkingTime(party);
		AlcoUtilities.setPerMille(party, personParameters);
		
		// update TextViews
		setTextViews();
		
		// update party state
		saveState();
	}

	// initLayout initializes all needed components
	private void initLayout() {
		
		// set layout
		setContentView(R.layout.activity_party);
		
		// search and set references to buttons
		addShotButton = (ImageButton) findViewById(R.id.shotBtn);
		addBeerButton = (ImageButton) findViewById(R.id.beerBtn);
		startButton = (ImageButton) findViewById(R.id.playBtn);
		stopButton = (ImageButton) findViewById(R.id.stopBtn);
		
		// set listeners to activity
		addShotButton.setOnClickListener(this);
		addBeerButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		// With a restored party, drink and stop start enabled and play disabled; otherwise only
		// play is enabled.
		stopButton.setOnClickListener(this);
		
		// disable buttons at start if haven't started party before
		setButtonAvailability(party != null);
		
		// search and set references to components
		durationView = (TextView) findViewById(R.id.textDurationVal);
		perMilleView = (TextView) findViewById(R.id.textPromileVal);
		avgDrinkingTimeView = (TextView) findViewById(R.id.textAvgVal);
		beersCountView = (TextView) findViewById(R.id.textBeerVal);
		shotsCountView = (TextView) findViewById(R.id.textShotVal);
		gpsSignalView = (TextView) findViewById(R.id.gpsSignal);
	}
	
	// Set text of text views
	private void setTextViews() {
		// Nothing is written until a party exists, so before play the layout's own texts stay in
		// place.
		if(party != null) {
			perMilleView.setText(String.format("%.2f", party.getPerMille()));
			avgDrinkingTimeView.setText(AlcoUtilities.formattedDuration(
					party.getAvgDrinkingTime()));
			beersCountView.setText(String.valueOf(party.getBeersCount()));
			shotsCountView.setText(String.valueOf(party.getShotsCount()));
			durationView.setText(AlcoUtilities.formattedDuration(
					party.getDuration()));
		}
	}
	
	/**
	 * One flag drives all four buttons. True enables shot, beer and stop and disables play, so a
	 * second party cannot start while one runs.
	 */
	private void setButtonAvailability(boolean status) {
		addShotButton.setEnabled(status);
		addBeerButton.setEnabled(status);
		startButton.setEnabled(!status);
		stopButton.setEnabled(status);
	}

	@Override
	// Handle buttons
	public void onClick(View v) {

		switch (v.getId()) {
			
			case R.id.shotBtn:
				addShot();
				break;
		
			case R.id.beerBtn:
				addBeer();
				break;
			
			case R.id.playBtn:
				startParty();
				break;
				
			case R.id.stopBtn:
				stopParty();
				break;
		}
	}
	
	// get parameters of person
	private void setPersonParameters() {
		
		// open shared preferences with these parameters
		SharedPreferences sharedPrefs = 
				getSharedPreferences(PersonParameters.PREFS_PERSON, MODE_PRIVATE);

		// Weight is stored as an int and held as a float, so pounds convert without truncation:
		// 165 lb becomes about 74.84 kg. With nothing stored, the defaults give 75 kg.
		float weight = sharedPrefs.getInt(PersonParameters.KEY_WEIGHT_VALUE, 
										PersonParameters.DEFAULT_WEIGHT_VALUE);
		int weightUnit = sharedPrefs.getInt(PersonParameters.KEY_WEIGHT_UNIT, 
										PersonParameters.DEFAULT_WEIGHT_UNIT);
		if (weightUnit == PersonParameters.WEIGHT_UNIT_LBS)
			weight *= PersonParameters.LBS_TO_KG;		
		int sex = sharedPrefs.getInt(PersonParameters.KEY_SEX, 
										PersonParameters.DEFAULT_SEX);
		
		// create PersonParameters instance
		personParameters = new PersonParameters(weight, sex);
		
		// The hint appears unless both weight and sex have been saved, even though the defaults
		// are already in use.
		if (!(sharedPrefs.contains(PersonParameters.KEY_WEIGHT_VALUE) && 
				sharedPrefs.contains(PersonParameters.KEY_SEX))) {
			Toast noDefaultsToast = Toast.makeText(getApplicationContext(),
					"For better performance of application, please set your "
					+ "parameters in Drinking Settings",
					Toast.LENGTH_LONG);
			noDefaultsToast.show();
		}
	}
	
	public void addNotification() {
		// add notification only when party is in progress and when app in background
		if (party != null && !isForeground) {

			// get intent of current party activity 
			Intent intent = new Intent(this, PartyActivity.class);
			// set flags to return to current activity on pause
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// get pending intent from normal intent
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			// set style for big notification
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.setBigContentTitle("Your party is going on...");
			inboxStyle.addLine("Promile in blood: " + String.format("%.2f", 
											party.getPerMille()))
						.addLine("Beers: " + party.getBeersCount())
						.addLine("Shots: " + party.getShotsCount())
						.addLine("Avg drinking time: " + 
								AlcoUtilities.formattedDuration(
										party.getAvgDrinkingTime()));
			
			// create notification
			Notification notification = new NotificationCompat.Builder(this)
					.setContentIntent(pIntent).setContentTitle("Your party is going on...")
					.setStyle(inboxStyle).setSmallIcon(R.drawable.ic_launcher)
					.setOngoing(true).setOnlyAlertOnce(true).build();
			
			// The same id each time replaces the earlier notification, and onResume cancels it by
			// that id. It is ongoing and alerts only once, so updates from onPause and status
			// changes refresh it silently. Tapping it reopens this activity.
			notificationManager.notify(NOTIFY_ID, notification);
		}

	}
}
