/*
 * Event with the fixed type GPS_EVENT that carries either a LocationFix or an error code and
 * message, with gpsEvent holding one of the three sub-kinds below; EventProcessor keeps only the
 * most recent pending one.
 */
package com.evridor.connector.dispatch;

import evridor.sdk.LocationFix;

public class GpsEvent extends Event {
	public static final int POSITION_EVENT = 1;
	public static final int ERROR_EVENT = 2;
	public static final int SECURITY_EVENT = 3;
	int gpsEvent;
	int errorCode;
	LocationFix position;
	String message;
	boolean lpsCredentialResetting;

	/**
	 * The eventType argument becomes the sub-kind in gpsEvent; the base type stays GPS_EVENT.
	 */
	public GpsEvent(int errorCode, String message, int eventType, boolean lpsCredentialResetting) {
		super(GPS_EVENT);
		this.gpsEvent = eventType;
		this.message = message;
		this.errorCode = errorCode;
		this.lpsCredentialResetting = lpsCredentialResetting;
	}

	public GpsEvent(String message, int eventType, boolean lpsCredentialResetting) {
		this(0, message, eventType, lpsCredentialResetting);
	}

	/**
	 * Fixes the sub-kind to POSITION_EVENT; errorCode stays 0 and message stays null.
	 */
	public GpsEvent(LocationFix position, boolean lpsCredentialResetting) {
		super(GPS_EVENT);
		gpsEvent = POSITION_EVENT;
		this.position = position;
		this.lpsCredentialResetting = lpsCredentialResetting;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getGpsEvent() {
		return gpsEvent;
	}

	public String getMessage() {
		return message;
	}

	public LocationFix getPosition() {
		return position;
	}
	public boolean isLpsCredentialResetting() {
		return lpsCredentialResetting;
	}

}
