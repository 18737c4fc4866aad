/*
 * Starts continuous tracking through WifiLocator for the given listener, with the timeout taken
 * from the base class's accurate SGPS fix timeout.
 */
package evridor.sdk;

import com.jalnetec.nb.location.LocationConfig2;
import com.jalnetec.nb.location.LocationObserver;

/**
 * Location request that starts repeated tracking through the location provider manager.
 * 
 */
public class SystemLocationProvider extends BaseLocationRequest
{

	public SystemLocationProvider( LocationObserver listener )
	{
		super( listener );

		timeoutMillis = super.getAccurateSgpsFixTimeout();

	}

	/**
	 * Returns true only when WifiLocator.getInstance returns non-null without throwing.
	 */
	private boolean isGpsAvailable()
	{
		boolean res = true;

		try
		{
			WifiLocator lpm = WifiLocator.getInstance( (LocationConfig2) null );
			if( lpm == null )
				res = false;

		}
		catch( Exception e2 )
		{
			res = false;
		}

		return res;
	}

    /**
     * Starts the location provider.
     */
	@Override
	public boolean start()
	{
		// repeating is set before any check, so it stays true even when start returns false.
		repeating = true;

		// Can't do much without gps
		if( !isGpsAvailable() )
			return false;

		boolean gpsStart = false;

		WifiLocator lpm = WifiLocator.getInstance((LocationConfig2) null);
		if (lpm == null || !lpm.startTracking(listener))
			gpsStart = false;
		else
			gpsStart = true;

		// Error 9031 reaches the listener only when tracking fails to start. An unavailable
		// locator returns false without notifying anyone.
		if (!gpsStart) {
			if (listener != null)
				listener.onLocationError(9031);
			return false;
		}

		return true;
	}
}
