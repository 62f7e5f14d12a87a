/*
 * The launcher entry. It starts MainActivity with EXTRA_INITIAL set, so that a party left running
 * is reopened, and finishes; it has no layout of its own.
 */
package com.bradenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.EXTRA_INITIAL, true);
		startActivity(intent);
		finish();
	}
}
