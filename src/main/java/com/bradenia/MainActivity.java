/*
 * Shows the start screen, whose four buttons open the party, history, settings and about screens,
 * plus an options menu with a settings entry. When the launch intent carries EXTRA_INITIAL as
 * true, onCreate reads the party preferences written by PartyActivity. If a party was left
 * running, it opens PartyActivity straight away so the user is taken back to it.
 */
package com.bradenia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MainActivity extends Activity implements View.OnClickListener {
	
	// strings containing name of intent extra used on app start
	public static final String EXTRA_INITIAL = "initialStart";
	
	// Button references
	Button partyStartButton;
	Button historyButton;
	Button settingsButton;
	Button aboutButton;
	
	// GA tracker
	Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		// Must follow setContentView, since findViewById finds the buttons only in the inflated
		// layout. The listener calls below need these fields to be non-null.
		initLayout();
		
		// initialize listeners for buttons
		partyStartButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		
		// initialize Google Analytics tracking
		tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);

		// restore party state on first application start
		if (getIntent().getBooleanExtra(EXTRA_INITIAL, false)) {
			// get party state from shared prefs
			SharedPreferences sharedPrefs =
					getSharedPreferences(PartyActivity.PREFS_PARTY, MODE_PRIVATE);
			// if user was in middle of party try to restore state of party
			if (sharedPrefs.getBoolean(PartyActivity.PREFS_PARTY_ON, false)) {
				// start PartyActivity
				Intent intent = new Intent(MainActivity.this, PartyActivity.class);
				// PartyActivity rebuilds the party from the same preferences in its own onCreate,
				// so no extras are passed.
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		switch(item.getItemId()) {
		
		// The action bar's home item acts like the back key and consumes the event.
		case android.R.id.home:
            onBackPressed();
            res = true;
            break;
		
		case R.id.settings:
			Intent settings = new Intent(MainActivity.this, SettingsActivity.class);
			startActivity(settings);
			res = true;
			break;
			
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		
		return res;
	}

	// initLayout initializes all needed components
	private void initLayout() {
		partyStartButton = (Button) findViewById(R.id.partyStart);
		historyButton = (Button) findViewById(R.id.legendaryHistory);
		settingsButton = (Button) findViewById(R.id.drinkingSettings);
		aboutButton = (Button) findViewById(R.id.about);
	}

	@Override
	// Handle buttons
	public void onClick(View v) {

		// Each button id maps to one destination activity, and ids not listed are ignored.
		switch (v.getId()) {

		case R.id.partyStart:
			Intent party = new Intent(MainActivity.this, PartyActivity.class);
			startActivity(party);
			break;
			
		case R.id.legendaryHistory:
			Intent history = new Intent(MainActivity.this, HistoryActivity.class);
			startActivity(history);
			break;
			
		case R.id.drinkingSettings:
			Intent settings = new Intent(MainActivity.this, SettingsActivity.class);
			startActivity(settings);
			break;
			
		case R.id.about:
			Intent aboutIntent = new Intent(MainActivity.this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		}
	}
}
