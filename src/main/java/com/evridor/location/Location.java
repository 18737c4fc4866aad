package com.evridor.location;

/**
 * A location fix handed to a LocationListener; the fields are those of the common map location.
 */
public class Location extends com.evridor.common.data.Location {
	public Location() {
	}

	public Location(com.evridor.common.data.Location location) {
		super(location);
	}

	public Location(android.location.Location location) {
		super(location);
	}
}
