package com.bradenia;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GpsTrackerService extends Service implements 
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener, GpsStatus.Listener {
	
	private static final String TAG = "GpsTrackerService";
	
	/**
	 * This is the minimum movement, in metres, before a new fix is stored as an event.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 6; // 6 meters
	private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000 * 60 * 4;
	// 4 minutes
	private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1000 * 60 * 2;
	// 2 minutes
	
	private long partyId;

    // Google API interfaces
    protected GoogleApiClient googleApiClient;
    protected Location currentLocation;
    protected LocationRequest locationRequest;
    
    // Database access
    private DataSource dataSource;
    
    // Location status enum
    public enum SimpleGpsStatus { INITIAL, FIXING, FIXED, NO_GPS, LOCATION };
    
    // Vars to handle listener for GPS status changes
	public interface OnGpsStatusListener {
		public void onGpsStatusChanged(SimpleGpsStatus gpsStatus);
	}
	private SimpleGpsStatus lastStatus = null;
	/**
	 * The no-op listener lets callbacks fire without null checks when nobody is listening.
	 */
	private static final OnGpsStatusListener DUMMY_LISTENER = 
			new OnGpsStatusListener() {
		public void onGpsStatusChanged(SimpleGpsStatus gpsStatus) { }
	};
	private OnGpsStatusListener gpsListener = DUMMY_LISTENER;

	// Vars for binder
	public class LocalBinder extends Binder {
		GpsTrackerService getService() {
			return GpsTrackerService.this;
		}
	}
	private LocalBinder binder = new LocalBinder();
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The client and the database are created on every start command, so each start releases
		// and replaces the previous instances.
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
		if (dataSource != null) {
			dataSource.close();
		}
		buildGoogleApiClient();
		googleApiClient.connect();
	    dataSource = new DataSource(getApplicationContext());
	    dataSource.open();
	    
	    SharedPreferences sp = getSharedPreferences(PartyActivity.PREFS_PARTY, 
	    		MODE_PRIVATE);
	    // partyId stays at its previous value, 0 initially, when no party is flagged as on. Events
	    // are then stored under that id.
	    if (sp.getBoolean(PartyActivity.PREFS_PARTY_ON, false)) {
	    	partyId = sp.getLong(PartyActivity.PREFS_PARTY_ID, 0);
	    }
		
	    // START_STICKY asks the system to restart the service after it is killed.
	    return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onDestroy() {
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
		if (dataSource != null) {
			dataSource.close();
		}
	}
	
	/**
     * Builds a GoogleApiClient. Uses the addApi() method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
    	Log.i(TAG, "Building GoogleApiClient");
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * Sets up the location request. 
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, this);
    }
    
    @Override
    public void onConnected(Bundle connectionHint) {
    	try {
	    	Log.i(TAG, "Connected to GoogleApiClient");
	    	
	        // Without a known location yet, use the last known one as the
	        // initial location and save it.
	    	if (currentLocation == null) {
		        currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
	
		        if (currentLocation != null) {
		        	dataSource.addGeoEvent(newLocationEvent());
		        	gpsStatusChanged(SimpleGpsStatus.LOCATION);
		        }
	    	}
    	} catch (Exception e) {
    		Log.e(TAG, "Error saving location", e);
    	}
    	
        // Updates are requested even if saving the initial location threw, because the exception
        // is caught above.
        startLocationUpdates();
    }
    
    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location location) {
    	try {
    		Log.i(TAG, "Got new location: " + location.getLatitude() + ", "
				+ location.getLongitude());
	    	if (location != null) {
	    		gpsStatusChanged(SimpleGpsStatus.LOCATION);
	    	}
			// The first fix is always stored. Later ones are stored only after moving more than 6
			// m from the last stored fix.
			if (currentLocation == null
					// Save a new location only if moved more than 6 meters
					|| currentLocation.distanceTo(location) 
						> MIN_DISTANCE_CHANGE_FOR_UPDATES) {
				currentLocation = location;
				dataSource.addGeoEvent(newLocationEvent());
			}
    	} catch (Exception e) {
    		Log.e(TAG, "Error saving location", e);
    	}
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost. We call connect() to
        // attempt to re-establish the connection.
        Log.i(TAG, "Connection suspended");
        // Reconnecting triggers onConnected again, which requests location updates anew.
        googleApiClient.connect();
    }

    /**
     * Callback that fires when the connection results in error; logs the
     * error code.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " +
                   result.getErrorCode());
    }
    
    /**
     * Creates and returns a new location event.
     */
    private GeoEvent newLocationEvent() {
    	GeoEvent locationEvent = new GeoEvent();
        // No event type is set, which marks this event as a location rather than a drink.
        locationEvent.setPartyId(partyId);
    	locationEvent.setLatitude(currentLocation.getLatitude());
    	locationEvent.setLongitude(currentLocation.getLongitude());
    	return locationEvent;
    }
    
    @Override
	public void onGpsStatusChanged(int event) {
		// These raw GPS events go straight to the listener and are not saved as lastStatus, so a
		// late listener will not receive them.
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			gpsListener.onGpsStatusChanged(SimpleGpsStatus.FIXED);
			break;
		case GpsStatus.GPS_EVENT_STARTED:
			gpsListener.onGpsStatusChanged(SimpleGpsStatus.FIXING);
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			gpsListener.onGpsStatusChanged(SimpleGpsStatus.NO_GPS);
			break;
		}
	}
    
    private void gpsStatusChanged(SimpleGpsStatus simpleStatus) {
		gpsListener.onGpsStatusChanged(simpleStatus);
		lastStatus = simpleStatus;
	}
	
	// Save reference to new listener, but also send last known status, in case
    // the listener has been renewed in some Activity and the last status 
    // change has passed.
	public void setOnGpsStatusListener(OnGpsStatusListener newGpsListener) {
		if (newGpsListener == null) {
			gpsListener = DUMMY_LISTENER;
		} else {
			gpsListener = newGpsListener;
			if (lastStatus != null) {
				gpsListener.onGpsStatusChanged(lastStatus);
			}
		}
	}
	
}
