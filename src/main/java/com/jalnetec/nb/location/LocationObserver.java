package com.jalnetec.nb.location;

import evridor.sdk.PositionFix;

/**
 * A LocationObserver object is used to receive position fix updates from
 * a LocationProvider.
 */
public interface LocationObserver
{
	/**
	 * Invoked when a position fix becomes available
	 * @param aFix The PositionFix object containing the position fix
	 */
	public void onLocationChanged(PositionFix aFix);

	/**
	 * Invoked when the LocationObserver encounters an error from the
	 * LocationProvider.
	 * @param error The error code
	 */
    public void onLocationError(int error);

    /**
     * Invoked when the state of the LocationProvider has changed.
     * @param newState The new state of the LocationProvider.  Refer to
     *                 LocationProvider for a list of valid states.
     */
    public void providerStateChanged(int newState);

    /**
     * Invoked when a status update has been received.
     * @param status The status value
     */
	public void onStatusUpdate(int status);	
}
