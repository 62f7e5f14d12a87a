/*
 * Computes party statistics and draws them onto a map image. setPerMille goes through a party's
 * drinks, adding a fixed dose per beer or shot and subtracting a per-hour elimination over each
 * gap. setAvgDrinkingTime divides the time elapsed by the number of drinks. prepareMapWithStats
 * puts the map below a 150-pixel header band and writes the counts, the formattedDuration text and
 * the per-mille value underneath it. Every method is static and writes its result into the given
 * Party or into a new bitmap.
 */
package com.bradenia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.List;

public class AlcoUtilities {

	/**
	 * Every beer and every shot has these fixed sizes and strengths, so the dose per drink depends
	 * only on the person.
	 */
	private static final double SHOT_VOLUME = 30.0;
	private static final double BEER_VOLUME = 500.0;
	private static final double SHOT_PERCENTAGE = 0.40;
	private static final double BEER_PERCENTAGE = 0.05;
	private static final double ALCOHOL_DENSITY = 0.806;
	/**
	 * One hour, or 3,600,000 ms, used both to turn gaps into hours and to split durations.
	 */
	private static final int MILLIS_IN_HOUR = 1000 * 60 * 60;
	
    /**
	 * Calculate blood alcohol level (per mille) from the drinks of the party,
	 * reduced by the elimination over the time between drinks.
	 */
	public static void setPerMille(Party party, PersonParameters person) {
		
		int sex = person.getSex();
		double SEX_FACTOR;
		
		// Females get 0.6 and any other value gets 0.7. Both the dose and the elimination are
		// divided by this factor times the weight, so the weight must be positive.
		if (sex == PersonParameters.SEX_FEMALE) {
			SEX_FACTOR = 0.6;
		} else {
			SEX_FACTOR = 0.7;
		}
		
		double WEIGHT_FACTOR = person.getWeight();
		
		// This is the elimination per hour in per-mille units. For a 70 kg male it is 11 / 49 ≈
		// 0.224, and for a 60 kg female it is 9 / 36 = 0.25.
		double ELIMINATION_FACTOR;
		if (sex == PersonParameters.SEX_FEMALE) {
			ELIMINATION_FACTOR = 0.15;
			ELIMINATION_FACTOR *= 60.0;
			ELIMINATION_FACTOR /= (SEX_FACTOR * WEIGHT_FACTOR);
		} else {
			ELIMINATION_FACTOR = 11.0;
			ELIMINATION_FACTOR /= (SEX_FACTOR * WEIGHT_FACTOR);
		}
		
		// For a 70 kg male, one beer adds 20.15 / 49 ≈ 0.411 and one shot adds 9.672 / 49 ≈ 0.197.
		double SINGLE_BEER_TERM = (BEER_VOLUME * BEER_PERCENTAGE 
				* ALCOHOL_DENSITY) / (SEX_FACTOR * WEIGHT_FACTOR);
		double SINGLE_SHOT_TERM = (SHOT_VOLUME * SHOT_PERCENTAGE 
				* ALCOHOL_DENSITY) / (SEX_FACTOR * WEIGHT_FACTOR);
				
		long currentMillis = System.currentTimeMillis();
		
		// An empty drink list leaves the level at 0.0.
		double perMille = 0.0;
		
		List<GeoEvent> events = party.getDrinkingTimes();
		
		for (int i=0; i < events.size(); i++) {
			double currentTerm = 0.0;
			
			// Event type 1 is a beer, anything else counts as a shot
			if (events.get(i).getEventType() == 1) {
				currentTerm = SINGLE_BEER_TERM;
			} else {
				currentTerm = SINGLE_SHOT_TERM;
			}
			
			perMille += currentTerm;
			
			long millisNext;
			
			// Each drink's elimination runs until the next drink, and the last drink's runs until
			// now. So one beer an hour ago leaves a 70 kg male at 0.411 − 0.224 ≈ 0.187.
			if (i == events.size() - 1)
				millisNext = currentMillis;
			else
				millisNext = events.get(i+1).getTimestamp().getTime();
			
			// The list must be in ascending time order, because a negative gap would raise the
			// level instead of lowering it.
			double hoursBetween = (millisNext 
					- events.get(i).getTimestamp().getTime()) 
					/ (double) MILLIS_IN_HOUR;
			
			perMille -= hoursBetween * ELIMINATION_FACTOR;
			
			// Clamping after every step keeps a long gap from cancelling later drinks. For
			// example, a beer two hours ago gives 0.411 − 0.449, which is stored as 0 before the
			// next dose is added.
			perMille = Math.max(perMille, 0.0);
		}
		
		party.setPerMille(perMille);
	}
	
	public static void setAvgDrinkingTime(Party party) {
		long duration = System.currentTimeMillis() 
				- party.getTimestamp().getTime();
		
		int beveragesCount = party.getBeersCount() + party.getShotsCount();
		
		// The result is whole milliseconds: 90 minutes and 3 drinks give 30 minutes. With no
		// drinks, the stored value is left unchanged.
		if (beveragesCount > 0) {
			party.setAvgDrinkingTime(duration / beveragesCount);
		}
	}
	
	/**
	 * Formats milliseconds as H:MM:SS, with unpadded hours that do not wrap at 24; for example,
	 * 3,725,000 gives 1:02:05. Leftover milliseconds are dropped.
	 */
	public static String formattedDuration(long duration) {
		long durationMillis = duration;
		long hours = durationMillis / MILLIS_IN_HOUR;
		durationMillis = durationMillis % MILLIS_IN_HOUR;
		long minutes = durationMillis / (1000 * 60);
		durationMillis = durationMillis % (1000 * 60);
		long seconds = durationMillis / 1000;
		return String.format("%d:%02d:%02d", hours, minutes, seconds);
	}
	
	public static Bitmap prepareMapWithStats(Bitmap map, Party party, Context context) {
		
		Paint paintDefault = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint paintDefaultBold = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The text size is one twentieth of the original width and is not recomputed if the map is
		// scaled below.
		paintDefault.setTextSize(map.getWidth() / 20);
		paintDefaultBold.setTextSize(map.getWidth() / 20);
		paintDefaultBold.setTypeface(Typeface.create(Typeface.DEFAULT,
				Typeface.BOLD));
		
		String beers = "Beers: ";
		String beersValue = String.valueOf(party.getBeersCount());
		String shots = "Shots: ";
		String shotsValue =  String.valueOf(party.getShotsCount());
		String duration = "Duration: ";
		String durationValue = AlcoUtilities.formattedDuration(
				party.getDuration());
		String perMille = "Promile: ";
		String perMilleValue = String.format("%.2f", party.getPerMille());
		
		Rect bounds = new Rect();
		// Half the height of the beers label becomes the padding that spaces the text rows.
		paintDefault.getTextBounds(beers, 0, beers.length(), 
				bounds);
		int beersWidth = (int) paintDefault.measureText(beers);
		int beersValueWidth = (int) paintDefaultBold.measureText(
				beersValue);
		int shotsWidth = (int) paintDefault.measureText(shots);
		int shotsValueWidth = 
				(int) paintDefaultBold.measureText(shotsValue);
		int durationWidth = (int) paintDefault.measureText(duration);
		int durationValueWidth = (int) paintDefaultBold.measureText(
				durationValue);
		int perMilleWidth = 
				(int) paintDefault.measureText(perMille);
		int perMilleValueWidth = (int) paintDefaultBold.measureText(
				perMilleValue);
				
		int mapWidth = map.getWidth();
		int mapHeight = map.getHeight();
		// Labels start at x = 0 and x = width / 2, so the image needs twice the widest
		// label-plus-value pair.
		int messageWidth = 2 * Math.max(Math.max(beersWidth 
				+ beersValueWidth, shotsWidth + shotsValueWidth),
				Math.max(durationWidth + durationValueWidth, 
						perMilleWidth + perMilleValueWidth));
		
		// Upscales while keeping the aspect ratio: a 400×300 map with a 500-pixel message becomes
		// 500×375.
		if(messageWidth > mapWidth) {
			int newHeight = mapHeight * messageWidth / mapWidth;
			map = Bitmap.createScaledBitmap(map, 
					messageWidth, newHeight, false);
		}
		
		mapWidth = map.getWidth();
		mapHeight = map.getHeight();
		int padding = bounds.height() / 2;
		
		// getConfig can return null, in which case ARGB_8888 is used.
		Bitmap.Config config = map.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		
		// From the top, the layout is a 150-pixel band, then the map, then text baselines 3 and 6
		// paddings below the map, with 3 more paddings after the second baseline.
		Bitmap mapWithStats = Bitmap.createBitmap(mapWidth, 
				mapHeight + 9 * padding + 150, config);
		Canvas canvas = new Canvas(mapWithStats);
		canvas.drawColor(0xFFFFFFFF);
		canvas.drawBitmap(map, 0, 150, paintDefault);
		canvas.drawText(beers, 0, 
				mapHeight + 3 * padding + 150, paintDefault);
		canvas.drawText(beersValue, beersWidth, 
				mapHeight + 3 * padding + 150, paintDefaultBold);
		canvas.drawText(shots, mapWidth / 2,
				mapHeight + 3 * padding + 150, paintDefault);
		canvas.drawText(shotsValue, mapWidth / 2 + shotsWidth,
				mapHeight + 3 * padding + 150, paintDefaultBold);
		canvas.drawText(duration, 0,
				mapHeight + 6 * padding + 150, paintDefault);
		canvas.drawText(durationValue, durationWidth,
				mapHeight + 6 * padding + 150, paintDefaultBold);
		canvas.drawText(perMille, mapWidth / 2,
				mapHeight + 6 * padding + 150, paintDefault);
		canvas.drawText(perMilleValue, mapWidth / 2 + perMilleWidth,
				mapHeight + 6 * padding + 150, paintDefaultBold);
		
		// The header drawable is drawn last and fills the top band over the white background.
		Drawable actionBarBackground = context.getResources().getDrawable(
				R.drawable.action_bar_bg);
		actionBarBackground.setBounds(new Rect(0, 0, mapWidth, 150));
		actionBarBackground.draw(canvas);
		
		return mapWithStats;
	}
	
}
