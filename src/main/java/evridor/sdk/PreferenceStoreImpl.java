/*
 * Preference store that forwards keyed int, string and boolean values to one PreferenceMap and
 * keeps a minimum level alongside them. Keys are Integer constants numbered from 1 by a static
 * counter. getMinimumLevel lifts the level to defaultLevel whenever NavigationConfig reports that
 * rerouting is enabled.
 */
package evridor.sdk;

public class PreferenceStoreImpl implements KeyValueStore2 {
	
	public static final int unsetLevel = Integer.MIN_VALUE;
	
	public static final int defaultLevel = 103;
	
	/**
	 * Static fields initialize in textual order, so each key below takes the next value.
	 * PRONUN_FILES_SUPPORTED is 1, WANT_PRONUN_FILES is 2 and WANT_PATH_DESCRIPTOR is 41, leaving
	 * the counter at 42. Inserting or reordering a line renumbers every key after it.
	 */
	private static int keyCounter = 1;
	
	public static final Integer PRONUN_FILES_SUPPORTED = new Integer(keyCounter++);
	public static final Integer WANT_PRONUN_FILES = new Integer(keyCounter++);
	public static final Integer WANT_FIRST_MAJOR_ROAD = new Integer(keyCounter++);
	public static final Integer WANT_ORIGIN_LOCATION = new Integer(keyCounter++);
	public static final Integer WANT_DESTINATION_LOCATION = new Integer(keyCounter++);
	public static final Integer WANT_ROUTE_POLYLINE = new Integer(keyCounter++);
	public static final Integer WANT_CROSS_STREETS = new Integer(keyCounter++);
	public static final Integer WANT_ROUTE_MAP = new Integer(keyCounter++);
	public static final Integer WANT_FERRY_MANEUVERS = new Integer(keyCounter++);
	public static final Integer WANT_TUNNEL_MANEUVERS = new Integer(keyCounter++);
	public static final Integer WANT_BRIDGE_MANEUVERS = new Integer(keyCounter++);
	public static final Integer WANT_UNPAVED_INFO = new Integer(keyCounter++);
	public static final Integer WANT_COUNTRY_INFO = new Integer(keyCounter++);
	public static final Integer WANT_ENTER_COUNTRY_MANEUVERS = new Integer(keyCounter++);
	public static final Integer WANT_ENTER_ROUNDABOUT_MANEUVERS = new Integer(keyCounter++);
	public static final Integer WANT_ROUTE_EXTENTS = new Integer(keyCounter++);
	public static final Integer DISABLE_NAVIGATION = new Integer(keyCounter++);
	public static final Integer settingKey18 = new Integer(keyCounter++);
	public static final Integer DISABLE_TRAFFIC_NOTIFICATION = new Integer(keyCounter++);
	public static final Integer WANT_CITY_MODELS = new Integer(keyCounter++);
	public static final Integer WANT_JUNCTION_MODELS = new Integer(keyCounter++);
	public static final Integer WANT_REALISTIC_ROAD_SIGNS = new Integer(keyCounter++);
	public static final Integer WANT_SPEED_REGIONS = new Integer(keyCounter++);
	public static final Integer WANT_LANE_GUIDANCE = new Integer(keyCounter++);
	public static final Integer WANT_NATURAL_GUIDANCE = new Integer(keyCounter++);
	public static final Integer WANT_ENHANCED_NATURAL_GUIDANCE = new Integer(keyCounter++);
	public static final Integer WANT_EXIT_NUMBERS = new Integer(keyCounter++);
	public static final Integer WANT_ALTERNATE_ROUTES = new Integer(keyCounter++);
	public static final Integer WANT_LABEL_POINTS = new Integer(keyCounter++);
	public static final Integer ROUTE_POLYLINE_WINDOW = new Integer(keyCounter++);
	public static final Integer WANT_COMPLETE_ROUTE = new Integer(keyCounter++);
	public static final Integer WANT_EXTENDED_PRONUN_DATA = new Integer(keyCounter++);
	public static final Integer WANT_MAX_TURN_DISTANCE_FOR_STREET_COUNT = new Integer(keyCounter++);
	public static final Integer WANT_ROUTE_SUMMARY = new Integer(keyCounter++);
	public static final Integer WANT_SUPPORTED_COUNTRY_CHECK = new Integer(keyCounter++);
	public static final Integer WANT_FIRST_MANEUVER_CROSS_STREETS = new Integer(keyCounter++);
	public static final Integer WANT_TRAFFIC = new Integer(keyCounter++);
	public static final Integer START_TO_NAVIGATE = new Integer(keyCounter++);
	public static final Integer WANT_TOWARD_ROADINFO = new Integer(keyCounter++);
	public static final Integer WANT_SPECIAL_REGIONS = new Integer(keyCounter++);
	/**
	 * Autoboxed through Integer.valueOf instead of new Integer, but the value still comes from the
	 * same counter.
	 */
	public static final Integer WANT_PATH_DESCRIPTOR = keyCounter++;
	
	private static final Boolean TRUE = Boolean.TRUE;
	private static final Boolean FALSE = Boolean.FALSE;
	private PreferenceMap preferences = new PreferenceMap();
	/**
	 * Starts at defaultLevel (103). setMinimumLevel can lower it, but getMinimumLevel raises it
	 * back while rerouting is on.
	 */
	private int minimumLevel = defaultLevel;
	
	public int getMinimumLevel() {
		// The raise is written back to the field, not just returned. After setMinimumLevel(50)
		// with rerouting on, this returns 103, and the field stays 103 even if rerouting is later
		// turned off. Values of 103 or more pass through unchanged.
		if (NavigationConfig.getInstance().isReroutingEnabled() && minimumLevel < defaultLevel)
			minimumLevel = defaultLevel;
		return minimumLevel;
	}

	/**
	 * Each accessor delegates to the shared PreferenceMap. This class adds no defaults or checks
	 * of its own.
	 */
	@Override
	public void setInt(Integer key, int value) {
		preferences.setInt(key, value);
	}
	
	@Override
	public void setString(Integer key, String value) {
		preferences.setString(key, value);
	}

	@Override
	public void setBoolean(Integer key, boolean value) {
		preferences.setBoolean(key, value);
	}

	@Override
	public boolean contains(Integer key) {
		return preferences.contains(key);
	}

	@Override
	public int getInt(Integer key) {
		return preferences.getInt(key);
	}
	
	@Override
	public String getString(Integer key) {
		return preferences.getString(key);
	}

	public void setMinimumLevel(int minimumLevel) {
		this.minimumLevel = minimumLevel;
	} 
}
