/*
 * Location observer whose four callbacks all do nothing, so every location, error, status and
 * provider event is discarded.
 */
package evridor.sdk;

public class NoOpLocationListener implements com.jalnetec.nb.location.LocationObserver {

	@Override
	public void onLocationChanged(PositionFix fix) {}

	@Override
	public void onLocationError(int errorCode) {}

	@Override
	public void onStatusUpdate(int newStatus) {}

	@Override
	public void providerStateChanged(int state) {}

}
