package evridor.sdk;

public class PreferenceStoreImpl implements KeyValueStore2 {
	
	public static final int unsetLevel = Integer.MIN_VALUE;
	
	public static final int defaultLevel = 103;
	
	/**
	 * Static initializers run top to bottom, so the keys get 1, 2, 3 … 41 in declaration order.
	 * Inserting or moving a line renumbers every key after it, and a value kept under an old
	 * number then belongs to a different key.
	 */
	private static int keyCounter = 1;
	
	/**
	 * Each new Integer is a distinct object, so keys must be compared with equals, not ==.
	 */
	public static final Integer settingKey1 = new Integer(keyCounter++);
	public static final Integer settingKey2 = new Integer(keyCounter++);
	public static final Integer settingKey3 = new Integer(keyCounter++);
	public static final Integer settingKey4 = new Integer(keyCounter++);
	public static final Integer settingKey5 = new Integer(keyCounter++);
	public static final Integer settingKey6 = new Integer(keyCounter++);
	public static final Integer settingKey7 = new Integer(keyCounter++);
	public static final Integer settingKey8 = new Integer(keyCounter++);
	public static final Integer settingKey9 = new Integer(keyCounter++);
	public static final Integer WANT_TUNNEL_MANEUVERS = new Integer(keyCounter++);
	public static final Integer WANT_BRIDGE_MANEUVERS = new Integer(keyCounter++);
	public static final Integer settingKey12 = new Integer(keyCounter++);
	public static final Integer settingKey13 = new Integer(keyCounter++);
	public static final Integer settingKey14 = new Integer(keyCounter++);
	public static final Integer settingKey15 = new Integer(keyCounter++);
	public static final Integer settingKey16 = new Integer(keyCounter++);
	public static final Integer DISABLE_NAVIGATION = new Integer(keyCounter++);
	public static final Integer settingKey18 = new Integer(keyCounter++);
	public static final Integer settingKey19 = new Integer(keyCounter++);
	public static final Integer WANT_CITY_MODELS = new Integer(keyCounter++);
	public static final Integer WANT_JUNCTION_MODELS = new Integer(keyCounter++);
	public static final Integer WANT_REALISTIC_ROAD_SIGNS = new Integer(keyCounter++);
	public static final Integer WANT_SPEED_REGIONS = new Integer(keyCounter++);
	public static final Integer WANT_LANE_GUIDANCE = new Integer(keyCounter++);
	public static final Integer settingKey25 = new Integer(keyCounter++);
	public static final Integer settingKey26 = new Integer(keyCounter++);
	public static final Integer settingKey27 = new Integer(keyCounter++);
	public static final Integer WANT_ALTERNATE_ROUTES = new Integer(keyCounter++);
	public static final Integer WANT_LABEL_POINTS = new Integer(keyCounter++);
	public static final Integer settingKey30 = new Integer(keyCounter++);
	public static final Integer WANT_COMPLETE_ROUTE = new Integer(keyCounter++);
	public static final Integer WANT_EXTENDED_PRONUN_DATA = new Integer(keyCounter++);
	public static final Integer settingKey33 = new Integer(keyCounter++);
	public static final Integer WANT_ROUTE_SUMMARY = new Integer(keyCounter++);
	public static final Integer WANT_SUPPORTED_COUNTRY_CHECK = new Integer(keyCounter++);
	public static final Integer settingKey36 = new Integer(keyCounter++);
	public static final Integer settingKey37 = new Integer(keyCounter++);
	public static final Integer START_TO_NAVIGATE = new Integer(keyCounter++);
	public static final Integer settingKey39 = new Integer(keyCounter++);
	public static final Integer settingKey40 = new Integer(keyCounter++);
	/**
	 * This one is autoboxed, so it is the cached Integer.valueOf(41) instance rather than a fresh
	 * object; its value still follows the counter.
	 */
	public static final Integer WANT_PATH_DESCRIPTOR = keyCounter++;
	
	private static final Boolean TRUE = Boolean.TRUE;
	private static final Boolean FALSE = Boolean.FALSE;
	/**
	 * Every key-value call below delegates unchanged to this map.
	 */
	private PreferenceMap preferences = new PreferenceMap();
	private int minimumLevel = defaultLevel;
	
	/**
	 * While rerouting is enabled, a stored level below 103 is raised and written back, not just
	 * returned. Example: after setMinimumLevel(50), a read with rerouting on returns 103. The
	 * field then stays 103 even after rerouting is turned off, until it is set again.
	 */
	public int getMinimumLevel() {
		if (NavigationConfig.getInstance().isReroutingEnabled() && minimumLevel < defaultLevel)
			minimumLevel = defaultLevel;
		return minimumLevel;
	}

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
