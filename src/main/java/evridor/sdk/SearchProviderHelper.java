/*
 * Returns the session's config store when setting 42 is enabled, else a new
 * CellWifiLocationProvider; returns null when enabled without a session.
 */
package evridor.sdk;

public class SearchProviderHelper 
{
	public static FixRequest getProvider()
	{
		FixRequest provider = null;

		boolean nativeEnabled = InternalManager.getInstance().getSettings()
				.isEnabled(42);
		
		if (nativeEnabled) 
		{
			PlatformServices platformServices = InternalManager.getInstance().getSession();
			if (platformServices != null) 
			{
				provider = platformServices.getConfigStore();
			}
		} else 
		{
			provider = new CellWifiLocationProvider();
		}
		return provider;
	}
}
