package com.evridor.location;

/**
 * Receives the fixes, errors and state changes of a LocationProvider.
 */
public interface LocationListener {
	void locationUpdated(Location location);

	void onLocationError(int errorCode);

	/** @param newState one of the LocationProvider STATE_ values */
	void providerStateChanged(int newState);
}
