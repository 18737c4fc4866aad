package com.evridor.location;

/**
 * Thrown by LocationProvider when a request cannot be taken; the code tells why.
 */
public class LocationException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public LocationException(int errorCode) {
		super("location error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
