package evridor.sdk;

/**
 * Callers get instances through create, which always returns the implementation tellanex.EnhancedDataManager.
 * It is the navigation's data store (NavController.setGuidanceListener takes it as a LocationDataStore).
 */
public abstract class EnhancedDataManager extends LocationDataStore {

	public static final int MODE_NONE = 0;

	public static final int MODE_ONE = 1;

	public static final int MODE_TWO = 2;

	public static final int MODE_THREE = 3;

	/**
	 * Create a new instance of Enhanced Data Manager.
	 *
	 * @param parameters setting for the Enhanced Data Manager, validated before use
	 * @return a Enhanced Data Manager instance
	 * @throws IllegalArgumentException If the given parameters is null
	 */
	public static EnhancedDataManager create(EnhancedDataManagerParameters parameters) {
		// A null argument is rejected before validate is called on it.
		if (parameters == null) {
			throw new IllegalArgumentException("Enhanced Data Manager parameters is null");
		}
		// Validation runs before construction, so parameters that fail it never reach the
		// implementation.
		parameters.validate();
		return new tellanex.EnhancedDataManager(parameters);
	}

	public abstract void addDataItem(CityInfo location);
	
	public abstract void addDataItems(CityInfo[] locations);

	public abstract void applyRequest(com.jalnetec.nb.data.Location request);

	public abstract void addListener(CouponResultListener listener);
	
	public abstract void addFilter(ConnectionStatus filter);

	public abstract void addCallback(LocationEventListener callback);
		
	public abstract void startLoading();
	
	public abstract void stopLoading();

	public abstract void clearCache();
	
	public abstract void flush();

	public abstract void pause();

	public abstract void resume();

	public abstract boolean isReady();

	public abstract void refresh();
	
	public abstract void destroy();

	public abstract void reset2();
	
	public abstract boolean isClosed();
	
	public abstract boolean isRunning();
	
	public abstract boolean isEnabled();
	
	public abstract int getCount();

	public abstract RequestStats getStatus();
	
	public abstract CityInfo[] getItems();
	
	public abstract String getName();
}
