/*
 * Holds one party's data: start time, elapsed duration, per mille, average drinking time, beer and
 * shot counts, a finished flag and the list of drink events. It is Serializable so it can be
 * carried in an intent.
 */
package com.bradenia;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class Party implements Serializable {

	/*
	 * Class holds information about a Party, should be serializable to pass
	 * from activity to activity in intent.
	 */
	private static final long serialVersionUID = 1L;
	
	private long id;
	private Timestamp timestamp;
	private long duration;
	private double perMille;
	private long avgDrinkingTime;
	private int beersCount;
	private int shotsCount;
	private int finished;
	private List<GeoEvent> drinkingTimes = new ArrayList<GeoEvent>();
	
	/**
	 * Stamps the start time at creation, so a new Party counts from now. restoreState overwrites
	 * it with the saved start.
	 */
	public Party() {
		timestamp = new Timestamp(System.currentTimeMillis());
	}
	
	public long getId() {
		return id;
	}
	
	public Timestamp getTimestamp() {
		return timestamp;
	}
	
	public long getDuration() {
		return duration;
	}
	
	public double getPerMille() {
		return perMille;
	}

	public long getAvgDrinkingTime() {
		return avgDrinkingTime;
	}
	
	public int getBeersCount() {
		return beersCount;
	}
	
	public int getShotsCount() {
		return shotsCount;
	}
	
	public int isFinished() {
		return finished;
	}
	
	/**
	 * Returns the field itself, not a copy, so callers that add to it change this party.
	 */
	public List<GeoEvent> getDrinkingTimes() {
		return drinkingTimes;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public void setPerMille(double perMille) {
		this.perMille = perMille;
	}

	public void setAvgDrinkingTime(long avgDrinkingTime) {
		this.avgDrinkingTime = avgDrinkingTime;
	}

	public void setBeersCount(int beersCount) {
		this.beersCount = beersCount;
	}
	
	public void setShotsCount(int shotsCount) {
		this.shotsCount = shotsCount;
	}
	
	public void setDrinkingTimes(List<GeoEvent> drinkingTimes) {
		this.drinkingTimes = drinkingTimes;
	}
	
	/**
	 * The count and the event list change together. One beer adds 1 to beersCount and appends its
	 * event, and addShot does the same for shots.
	 */
	public void addBeer(GeoEvent beer) {
		beersCount++;
		drinkingTimes.add(beer);
	}
	
	public void addShot(GeoEvent shot) {
		shotsCount++;
		drinkingTimes.add(shot);
	}
	
	public void setFinished(int finished) {
		this.finished = finished;
	}
}
