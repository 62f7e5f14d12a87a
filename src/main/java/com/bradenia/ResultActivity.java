/*
 * Shows a finished party's statistics and its route on a map, and lets the user share a map
 * snapshot through a Facebook photo dialog. onCreate loads the party, its geo events and its start
 * point from DataSource, then fills the text views and requests the map asynchronously. onMapReady
 * draws the route and drink markers and stores the map for the share button. That button snapshots
 * the stored map when there is one and then calls publishStory. Lifecycle callbacks are forwarded
 * to UiLifecycleHelper so that share dialog calls can be tracked and their results received.
 */
package com.bradenia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends FragmentActivity implements OnMapReadyCallback {
    private static String TAG = "ResultActivity";

    /**
     * Intent extra key; when true, the Up button restarts MainActivity in a fresh task instead of
     * going back.
     */
    public static String INTENT_FROM_PARTY_STOP_EXTRA = "FromPartyStop";

    private TextView dateView;
    private TextView beersCountView;
    private TextView shotsCountView;
    private TextView durationView;
    private TextView perMilleView;
    private TextView avgDrinkingTimeView;
    private ImageButton facebookButton;

    private Party party;
    private boolean fromPartyStop;
    private LatLng initialLocation;
    private List<GeoEvent> geoEvents;

    /**
     * Stays null until onMapReady runs; the share button checks it to decide whether a snapshot
     * can be taken first.
     */
    private GoogleMap map = null;
    /**
     * Set only by the snapshot callback and read by publishStory; if the map was never ready it
     * stays null and the share dialog is built with no photos.
     */
    private Bitmap mapImage = null;

    private UiLifecycleHelper facebookUiHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();

        // A missing id extra falls back to 0. The data source is open only for these three reads
        // and is closed before any UI work.
        long id = getIntent().getLongExtra(PartyActivity.INTENT_ID_EXTRA, 0);
        fromPartyStop = getIntent().getBooleanExtra(INTENT_FROM_PARTY_STOP_EXTRA, false);
        DataSource source = new DataSource(getApplicationContext());
        source.open();
        party = source.getParty(id);
        geoEvents = source.getGeoEvents(id);
        initialLocation = source.getInitialPartyLocation(id);
        source.close();

        // Needs party, so it must come after the data source reads.
        setTextViews();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        
        // The callback is empty, so session state changes are ignored; the helper is only used to
        // track share dialog calls.
        Session.StatusCallback callback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
			}
		};
		
		facebookUiHelper = new UiLifecycleHelper(this, callback);
		facebookUiHelper.onCreate(savedInstanceState);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		facebookUiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookUiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		facebookUiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		facebookUiHelper.onDestroy();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
            case android.R.id.home:
                if (fromPartyStop) {
                	// NEW_TASK together with CLEAR_TASK replaces the whole back stack with
                	// MainActivity, so pressing back afterwards cannot return to the stopped
                	// party's screens.
                	Intent intent = new Intent(this, MainActivity.class);
        		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		    startActivity(intent);
        		    finish();
        		    retVal = true;
        		    break;
                } else {
                    onBackPressed();
                    retVal = true;
                    break;
                }
            default:
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    private void initLayout() {
        setContentView(R.layout.result_screen);

        facebookButton = (ImageButton) findViewById(R.id.fbBtn);
        facebookButton.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View view) {
				if (map != null) {
					// The snapshot arrives asynchronously, so publishStory is called inside the
					// callback to make sure mapImage is already set.
					map.snapshot(new GoogleMap.SnapshotReadyCallback() {	
						@Override
						public void onSnapshotReady(Bitmap bitmap) {
							mapImage = bitmap;
							publishStory();
						}
					});
				} else {
					publishStory();
				}				
			}
		});
        dateView = (TextView) findViewById(R.id.date);
        durationView = (TextView) findViewById(R.id.textDurationVal);
        perMilleView = (TextView) findViewById(R.id.textPromileVal);
        avgDrinkingTimeView = (TextView) findViewById(R.id.textAvgVal);
        beersCountView = (TextView) findViewById(R.id.textBeerVal);
        shotsCountView = (TextView) findViewById(R.id.textShotVal);
    }

    private void setTextViews() {
        // java.sql.Date's toString prints only the date as yyyy-mm-dd, dropping the time of day.
        Date date = new Date(party.getTimestamp().getTime());

        dateView.setText(date.toString());
        durationView.setText(AlcoUtilities.formattedDuration(party.getDuration()));
        // Two decimals, e.g. 0.456 shows as "0.46"; the default locale decides the decimal
        // separator.
        perMilleView.setText(String.format("%.2f", party.getPerMille()));
        avgDrinkingTimeView.setText(AlcoUtilities.formattedDuration(party.getAvgDrinkingTime()));
        beersCountView.setText(String.valueOf(party.getBeersCount()));
        shotsCountView.setText(String.valueOf(party.getShotsCount()));
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Without a start location nothing is drawn, but the map is still stored below so sharing
        // can snapshot it.
        if (initialLocation != null) {
        	List<LatLng> route = new ArrayList<LatLng>();
        	LatLngBounds.Builder builder = new LatLngBounds.Builder();
        	LatLng currentLocation = initialLocation;
        	
        	// first item is the starting location
            builder.include(initialLocation);   
            map.addMarker(new MarkerOptions().position(initialLocation));
            
            // Untyped events are position fixes that extend the route and move currentLocation.
            // Typed events are drinks and are placed at the last known position, so a drink logged
            // before any fix sits on the start point.
            for (GeoEvent geoEvent : geoEvents) {
            	if (geoEvent.getEventType() == null) {
            		LatLng newLocation = new LatLng(geoEvent.getLatitude(), geoEvent.getLongitude());
            		route.add(newLocation);
            		currentLocation = newLocation;
            	} else {
            		MarkerOptions marker = new MarkerOptions().position(currentLocation)
            				.anchor(0.5f, 0.5f)
            				.rotation(20);

	                // Type 1 gets the beer icon and type 2 the shot icon; any other type keeps the
	                // default marker icon.
	                switch (geoEvent.getEventType()) {
		                case 1: {
		                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.beer));
		                    break;
		                }
		                case 2: {
		                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.shot));
		                    break;
		                }
	                }
	                
	                map.addMarker(marker);
	                // The bounds include only the start point and the drink positions, not every
	                // route point.
	                builder.include(currentLocation);
            	}
            }
        
            PolylineOptions routeOptions = new PolylineOptions().addAll(route)
            		.color(Color.BLUE)
            		.width(5)
            		.visible(true)
            		.geodesic(true);
            map.addPolyline(routeOptions);
            map.setMyLocationEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(true);

            LatLngBounds bounds = builder.build();
            // Only the centre of the bounds is used and the zoom is fixed at 16, however far apart
            // the points are.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 16));
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        this.map = map;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes share dialog results through the helper; both outcomes are only logged.
		facebookUiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e(TAG, String.format("FACEBOOK Error: %s", error.toString()));
			}
			
			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i(TAG, "FACEBOOK - Success!");
			}
		});
	}

	private void publishStory() {
		// Photo sharing needs a Facebook app that supports it; otherwise a toast asks the user to
		// update.
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.PHOTOS)) {
			List<Bitmap> images = new ArrayList<Bitmap>();
			if (mapImage != null) {
				// The snapshot is combined with the party by AlcoUtilities.prepareMapWithStats
				// before being shared.
				images.add(AlcoUtilities.prepareMapWithStats(mapImage, party, this));
			}
			FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder(this).addPhotos(images).build();
			facebookUiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			Toast.makeText(getApplicationContext(), "You need to update Facebook application in order to share!", Toast.LENGTH_LONG).show();		
		}
	}
	
}
