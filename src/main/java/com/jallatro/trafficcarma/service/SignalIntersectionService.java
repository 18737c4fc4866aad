package com.jallatro.trafficcarma.service;

import android.content.Context;
import android.location.Location;

import com.jallatro.comtechmap.adapters.LocationListenerAndroidAdapter;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.dsrc.SignalIntersection;
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import io.reactivex.Single;

/**
 * Observes a Signal Intersection list based on proximity to the user's current location.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SignalIntersectionService extends ApplicationService<IdentityList<Integer, SignalIntersection>>
{
	final private static String persistenceName = "SignalIntersections";
	private IdentityList<Integer, SignalIntersection> intersections;
	private boolean enabled;

	@Bean
	protected LocationService locationService;
	@Bean
	protected TrafficCarmaService trafficCarmaService;
	@RootContext
	protected Context context;

	private Location lastLocation;

	/**
	 * RADIUS is passed unchanged to getSignalIntersections. REFRESH_RADIUS of 4023.35 m is 2.5
	 * miles.
	 */
	private static final double RADIUS = 5.0; 	//Search radius
	private static final double REFRESH_RADIUS = 4023.35;	//Refresh distance in meters

	/**
	 * The service is disabled for build flavors not listed in dsrc_build_flavors. In that case
	 * forceGet only returns the cached list and no location listener is registered.
	 */
	protected void afterInject()
	{
		String[] flavors = context.getResources().getStringArray(R.array.dsrc_build_flavors);
		enabled = ((ITrafficCarmaApplication)context.getApplicationContext()).isApplicationFlavor(flavors);

		intersections = new IdentityList<Integer, SignalIntersection>();
		// The intersection list is held in memory only and is not persisted.
		cache.initialize(this, persistenceName, Cache.PersistenceType.NONE, intersections, -1, false);

		if(enabled)
			locationService.addOnLocationChangedListener(myLocationListener);
	}

	/**
	 * Get method to refresh intersections and display to the user as nearby.
	 *
	 * @return Any {@link Single} holding the current signal intersections.
	 */
	@Override
	public Single<IdentityList<Integer, SignalIntersection>> forceGet()
	{
		if(!enabled)
			return Single.just(getCurrent());
		else
			return locationService.getCurrentLocation()
					.flatMap(location -> trafficCarmaService.getSignalIntersections(location.getLatitude(), location.getLongitude(), RADIUS));
	}

	/**
	 * Allow the user to determine if the service is enabled or not (depends on build flavor).
	 *
	 * @return true if enabled, otherwise false.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	private LocationListenerAndroidAdapter myLocationListener = new LocationListenerAndroidAdapter(){
		@Override
		public void locationUpdate(Location location)
		{
			if(lastLocation == null) { lastLocation = location; return; }

			// Refreshes only after moving more than REFRESH_RADIUS meters away from lastLocation.
			if(lastLocation.distanceTo(location) > REFRESH_RADIUS)
			{
				lastLocation = location;
				refresh();
			}
		}
	};

}
