/*
 * Checks AlcoUtilities' per mille, average drinking interval, duration text and share picture
 * under Robolectric, with native graphics so Bitmap pixels are real. Each drink is a GeoEvent
 * stamped relative to the current clock and added to a fresh Party, and the figure is read back
 * from that Party after AlcoUtilities has set it.
 */
package com.bradenia;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.sql.Timestamp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlcoUtilitiesTest {

	/**
	 * One hour in milliseconds, used both for drink ages and for durations.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	/**
	 * Builds a drink of the given type stamped millisAgo before now, replacing the time the
	 * GeoEvent constructor set.
	 */
	static GeoEvent drink(int type, long millisAgo) {
		GeoEvent event = new GeoEvent();
		event.setEventType(type);
		event.setTimestamp(new Timestamp(System.currentTimeMillis() - millisAgo));
		return event;
	}

	/**
	 * Adds the drinks to the party's drinking times in the given order, lets setPerMille compute
	 * and returns the result; with no drinks the result is 0.
	 */
	private static double perMille(PersonParameters person, GeoEvent... drinks) {
		Party party = new Party();
		for (GeoEvent drink : drinks) {
			party.getDrinkingTimes().add(drink);
		}
		AlcoUtilities.setPerMille(party, person);
		return party.getPerMille();
	}

	@Test
	public void perMilleBySexAndDrink() {
		PersonParameters female = new PersonParameters(75, PersonParameters.SEX_FEMALE);
		PersonParameters male = new PersonParameters(75, PersonParameters.SEX_MALE);
		// 20.15 g of alcohol in a beer, 9.672 g in a shot, over 0.6 or 0.7 times the weight
		assertEquals(20.15 / 45, perMille(female, drink(1, 0)), 1e-4);
		// For a 75 kg male the divisor is 0.7 * 75 = 52.5, so one beer gives 20.15 / 52.5, about
		// 0.384.
		assertEquals(20.15 / 52.5, perMille(male, drink(1, 0)), 1e-4);
		assertEquals(9.672 / 45, perMille(female, drink(2, 0)), 1e-4);
		// an hour takes 9 / 45 off for a female, 11 / 52.5 for a male
		assertEquals(20.15 / 45 - 9.0 / 45, perMille(female, drink(1, HOUR)), 1e-4);
		assertEquals((20.15 - 11) / 52.5, perMille(male, drink(1, HOUR)), 1e-4);
		assertEquals(0.0, perMille(female), 0);
	}

	@Test
	public void perMilleNeverGoesBelowZeroBetweenDrinks() {
		PersonParameters female = new PersonParameters(75, PersonParameters.SEX_FEMALE);
		// a beer long ago is gone and does not eat into the later shot
		assertEquals(9.672 / 45, perMille(female, drink(1, 10 * HOUR), drink(2, 0)), 1e-4);
	}

	@Test
	public void avgDrinkingTimeStaysWithoutDrinks() {
		Party party = new Party();
		party.setTimestamp(new Timestamp(System.currentTimeMillis() - HOUR));
		// With no beers and no shots counted, the average must stay at the value set before the
		// call.
		party.setAvgDrinkingTime(7);
		AlcoUtilities.setAvgDrinkingTime(party);
		assertEquals(7, party.getAvgDrinkingTime());
		party.setBeersCount(1);
		party.setShotsCount(1);
		AlcoUtilities.setAvgDrinkingTime(party);
		// One beer and one shot over an hour: 3,600,000 / 2 = 1,800,000 ms, with a second of
		// tolerance for the clock moving between setup and call.
		assertEquals(HOUR / 2, party.getAvgDrinkingTime(), 1000);
	}

	@Test
	public void formattedDuration() {
		// 999 ms truncates to zero seconds, 3,725,000 ms is 1 h 2 min 5 s, and hours go past 24
		// without wrapping.
		assertEquals("0:00:00", AlcoUtilities.formattedDuration(999));
		assertEquals("1:02:05", AlcoUtilities.formattedDuration(3725000));
		assertEquals("25:00:00", AlcoUtilities.formattedDuration(25 * HOUR));
	}

	@Test
	public void mapWithStatsHasBannerMapAndStatsBelow() {
		Party party = new Party();
		Bitmap map = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		map.eraseColor(0xFF00FF00);
		Bitmap picture = AlcoUtilities.prepareMapWithStats(map, party, RuntimeEnvironment.getApplication());
		assertEquals(400, picture.getWidth());
		// The top rows are the banner colour, and the map starts below them.
		assertEquals(0xFF7A1F1F, picture.getPixel(200, 10));
		assertEquals(0xFF00FF00, picture.getPixel(200, 300));
		// The picture is taller than banner plus map (150 + 300), so the stats lie under the map.
		assertEquals(true, picture.getHeight() > 450);
		// a map narrower than the stats text is widened, keeping its aspect
		party.setDuration(100000 * HOUR);
		picture = AlcoUtilities.prepareMapWithStats(map, party, RuntimeEnvironment.getApplication());
		assertEquals(true, picture.getWidth() > 400);
		// The widened map keeps its 4:3 aspect, so its last row is 150 + 300 * width / 400 - 1 and
		// its last column is the picture's right edge.
		assertEquals(0xFF00FF00, picture.getPixel(picture.getWidth() - 1, 150 + 300 * picture.getWidth() / 400 - 1));
	}
}
