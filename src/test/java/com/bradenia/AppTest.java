/*
 * Drives the launcher, the start screen, the about screen and the settings screen through
 * Robolectric. It checks which activity each button or menu item starts, and what the settings
 * screen writes to the person preferences. Started intents are popped from the shadow's queue, so
 * each check consumes one intent and a later check sees only what followed.
 */
package com.bradenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Runs LaunchActivity, checks that it finished and passed EXTRA_INITIAL as true, then builds
	 * MainActivity from that very intent so it sees the launcher's extras; PartyTest reuses this
	 * path.
	 */
	static MainActivity launch() {
		Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertTrue(launcher.isFinishing());
		assertTrue(intent.getBooleanExtra(MainActivity.EXTRA_INITIAL, false));
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Pops the next started intent and resolves its target class; null when nothing was started or
	 * the intent names no component.
	 */
	private static Class<?> opened(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent() == null ? null
				: classOf(next.getComponent().getClassName());
	}

	/**
	 * A class that cannot be found fails the test instead of being skipped.
	 */
	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void startScreenButtonsAndMenuOpenTheirScreens() {
		MainActivity main = launch();
		// The tracker must already be set once setup has run.
		assertNotNull(main.tracker);
		// no party running: the start screen stays
		assertEquals(null, opened(main));
		// Each click is followed by one opened call, which empties the queue before the next
		// button.
		main.findViewById(R.id.partyStart).performClick();
		assertEquals(PartyActivity.class, opened(main));
		main.findViewById(R.id.legendaryHistory).performClick();
		assertEquals(HistoryActivity.class, opened(main));
		main.findViewById(R.id.drinkingSettings).performClick();
		assertEquals(SettingsActivity.class, opened(main));
		main.findViewById(R.id.about).performClick();
		assertEquals(AboutActivity.class, opened(main));
		// The settings menu item opens the same screen as the settings button.
		shadowOf(main).clickMenuItem(R.id.settings);
		assertEquals(SettingsActivity.class, opened(main));
	}

	@Test
	public void aboutScreenShowsItsTextAndUpLeadsToTheStart() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String text = ((TextView) about.findViewById(R.id.aboutText)).getText().toString();
		// Only a phrase of the about text is checked, so the wording can change around it.
		assertTrue(text.contains("per mille"));
		// Up goes back to the start screen
		assertTrue(about.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home)));
		assertEquals(MainActivity.class.getName(),
				about.getParentActivityIntent().getComponent().getClassName());
	}

	@Test
	public void drinkingSettingsStoreEachChange() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(PersonParameters.PREFS_PERSON, Context.MODE_PRIVATE);
		TextView unit = (TextView) settings.findViewById(R.id.pound);
		EditText weight = (EditText) settings.findViewById(R.id.poundsVal);
		// Opening the screen stores female at once (-1 would mean the key is absent), while kg is
		// shown and no weight value is stored yet.
		assertEquals(PersonParameters.SEX_FEMALE, prefs.getInt(PersonParameters.KEY_SEX, -1));
		assertEquals("kg", unit.getText().toString());
		assertEquals("", weight.getText().toString());
		assertFalse(prefs.contains(PersonParameters.KEY_WEIGHT_VALUE));

		settings.findViewById(R.id.toggleSex).performClick();
		assertEquals(PersonParameters.SEX_MALE, prefs.getInt(PersonParameters.KEY_SEX, -1));
		// Switching to male shows the toggle_left background.
		assertEquals(R.drawable.toggle_left,
				shadowOf(settings.findViewById(R.id.toggleSex).getBackground()).getCreatedFromResId());
		settings.findViewById(R.id.toggleWeight).performClick();
		// The weight toggle stores lbs and relabels the unit at once.
		assertEquals(PersonParameters.WEIGHT_UNIT_LBS, prefs.getInt(PersonParameters.KEY_WEIGHT_UNIT, -1));
		assertEquals("lbs", unit.getText().toString());
		weight.setText("92");
		// Each text change is written to the preferences straight away, with no separate save
		// step.
		assertEquals(92, prefs.getInt(PersonParameters.KEY_WEIGHT_VALUE, 0));
		weight.setText("");
		// Clearing the field stores 75, not an empty value.
		assertEquals(75, prefs.getInt(PersonParameters.KEY_WEIGHT_VALUE, 0));

		// a new screen shows what is stored
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// A new screen reads back the stored 75 and lbs, and toggling sex from male returns to
		// female.
		assertEquals("75", ((EditText) settings.findViewById(R.id.poundsVal)).getText().toString());
		assertEquals("lbs", ((TextView) settings.findViewById(R.id.pound)).getText().toString());
		settings.findViewById(R.id.toggleSex).performClick();
		assertEquals(PersonParameters.SEX_FEMALE, prefs.getInt(PersonParameters.KEY_SEX, -1));
	}
}
