/*
 * Holds one event of a party: a drink (event type 1 for a beer, 2 for a shot, no position) or a
 * location fix (no event type, latitude and longitude set). It is Serializable like Party, which
 * carries a list of them.
 */
package com.bradenia;

import java.io.Serializable;
import java.sql.Timestamp;

public class GeoEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private long id;
	private long partyId;
	private Timestamp timestamp;
	private Integer eventType;
	private Double latitude;
	private Double longitude;
	
	/**
	 * Stamps the event time at creation, as Party does; cursorToGeoEvent overwrites it with the
	 * stored time.
	 */
	public GeoEvent() {
		timestamp = new Timestamp(System.currentTimeMillis());
	}
	
	public long getId() {
		return id;
	}
	
	public long getPartyId() {
		return partyId;
	}
	
	public Timestamp getTimestamp() {
		return timestamp;
	}
	
	public Integer getEventType() {
		return eventType;
	}
	
	public Double getLatitude() {
		return latitude;
	}
	
	public Double getLongitude() {
		return longitude;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setPartyId(long partyId) {
		this.partyId = partyId;
	}
	
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setEventType(Integer eventType) {
		this.eventType = eventType;
	}
	
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
