/*
 * Builds Android implementations of the platform services from one application Context and hands
 * them out through the PlatformServices getters. The constructor creates or fetches its
 * collaborators and keeps them in fields. Most getters return those fields, while some fetch again
 * through getInstance or build a new object on each call. destroy() shuts down the held
 * collaborators and clears fields, after which the getters backed by cleared fields return null.
 */
package evridor.sdk;

import android.content.Context;

import com.jalnetec.pal.android.ndk.PalDisplay;
import com.jalnetec.pal.media.AudioRecorder;
import com.jalnetec.pal.store.FileStore;
import com.jalnetec.pal.store.StoreProvider;
import com.jalnetec.pal.store.TileStore;

import java.io.InputStream;

/**
 * Android implementation of the platform services.
 * 
 */
public class AndroidPlatform implements PlatformServices {

	/**
	 * Field names do not match the getters that expose them: storage is returned by
	 * getLocationProvider, cache by getTileStore, fileSystem by getDisplayInfo, networkCache by
	 * getLogger and resourceManager by getNotifier.
	 */
	com.jalnetec.pal.network.HttpClient connectionHandler;
	StatusListener storage;
	MathFunctions cache;
	DatabaseStoreProvider dataStore;
	TileCache2 locationStore;
	CellInfoSource mapCache;
	MapLayer4 networkCache;
	LocationProvider tileCache;
	com.jalnetec.pal.network.NetworkProvider networkService;
	TimeRules fileSystem;
	WifiScanner locationProvider;
	FileStore2 dataStoreManager;
	Scorer resourceManager;
	Toggle config;
	Context appContext;

	/**
	 * Creates a new AndroidPlatform object.
	 * @param ctx Application Context
	 */
	public AndroidPlatform(Context ctx) {
		// Passing null for config makes the two-argument constructor substitute a new Toggle.
		this(ctx, null);
	}

	/**
	 * Creates a new AndroidPlatform object.
	 * @param ctx Application context
	 * @param config The configuration
	 */
	public AndroidPlatform(Context ctx, Toggle config) {
		if (ctx == null)
			throw new IllegalArgumentException();
		if (config == null)
			config = new Toggle();

		// Every collaborator built below receives this application context rather than ctx itself,
		// so none of them is handed a shorter-lived context such as an Activity.
		appContext = ctx.getApplicationContext();
		this.config = config;
		connectionHandler = new ApnNetworkProvider(appContext);
		dataStore = DatabaseStoreProvider.getInstance(appContext);
		locationProvider = new WifiScannerImpl(appContext);
		cache = new StandardMathFunctions();
		storage = new ConsoleLogger();
		// The config given to the GPS and network location providers is the same object stored in
		// this.config and reused later by getAudioProvider.
		tileCache = GpsLocationProvider.getInstance(appContext, config);
		networkCache = NetworkLocationProvider2.getInstance(appContext, config);
		mapCache = CellInfoProvider.getInstance(appContext);
		networkService = NetworkMonitor.getInstance(appContext);
		locationStore = new TileCache2(appContext);
		fileSystem = new LocationProvider2(appContext);
		dataStoreManager = FileStore2.getInstance(appContext);
		resourceManager = AndroidMediaHelper.getInstance(appContext);
		PalDisplay.init(appContext);

	}

	
	@Override
	public FixRequest getConfigStore() {
		return null;
	}

	@Override
	public StoreProvider getSettingsStore() {
		return dataStore;
	}

	@Override
	public FileStore getFileStore() {
		return dataStoreManager;
	}

	@Override
	public MathFunctions getTileStore() {
		return cache;
	}

	@Override
	public StatusListener getLocationProvider() {
		return storage;
	}

	@Override
	public CellInfoSource getSensorProvider() {
		// Fetches through CellInfoProvider.getInstance on each call rather than returning the
		// mapCache field, which the constructor filled from the same call.
		return CellInfoProvider.getInstance(appContext);
	}

	@Override
	public LocationProvider getAudioProvider() {
		return GpsLocationProvider.getInstance(appContext, config);
	}

	@Override
	public FixRequest getClockProvider() {
		// This getter, getMediaPlayer() and getEncoder() build a new object on each call, so
		// successive calls never return the same instance.
		return new CellWifiLocationProvider();
	}

	@Override
	public LocationStore getDeviceInfo() {
		// Looks up the store by the fixed name "LocCache" on every call; nothing in this class
		// keeps the result.
		return SqliteTileStore.getInstance(appContext, "LocCache");
	}

	@Override
	public com.jalnetec.pal.network.NetworkProvider getNetworkInfo() {
		return networkService;
	}

	@Override
	public TimeRules getDisplayInfo() {
		return fileSystem;
	}

	@Override
	public AudioRecorder getMediaPlayer() {
		return new AsrAudioRecorder();
	}

	@Override
	public CryptoCodec getEncoder() {
		return new AesBase64Codec();
	}

	@Override
	public Scorer getNotifier() {
		return resourceManager;
	}

	@Override
	public MapLayer4 getLogger() {
		return networkCache;
	}

	@Override
	public InputStream wrapStream(InputStream inputStream, boolean b) throws java.io.IOException {
		// In jzlib this flag is nowrap: true reads raw deflate data without the zlib header, false
		// expects zlib-wrapped data.
		return new com.jcraft.jzlib.ZInputStream(inputStream, b);
	}

	@Override
	public com.jalnetec.pal.network.HttpClient getNetworkService() {
		return connectionHandler;
	}

	@Override
	public TileStore getPersistentStore() {
		return locationStore;
	}

	@Override
	public ServiceStatus createConnection(RequestListener3 requestListener3) {
		return null;
	}

	@Override
	public WifiScanner createRequest(LocationOptions request) {
		// Every call returns the single scanner built in the constructor and hands it the new
		// request through setListener; the null check only matters once destroy has cleared the
		// field.
		if (locationProvider != null)
			locationProvider.setListener(request);
		return locationProvider;
	}

	@Override
	public void destroy() {
		// Needs the constructor's objects still in place: the cast below requires the
		// WifiScannerImpl created there, and because the fields are nulled afterwards, this method
		// can run only once per instance.
		connectionHandler.destroy();
		mapCache.destroy();
		tileCache.destroy();
		networkService.destroy();
		dataStore.destroy();
		dataStoreManager.destroy();
		((WifiScannerImpl) locationProvider).destroy();

		connectionHandler = null;
		dataStore = null;
		locationProvider = null;
		cache = null;
		locationStore = null;
		mapCache = null;
		tileCache = null;
		networkService = null;
		resourceManager = null;
	}

	@Override
	public void setOffline(boolean b) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the application context
	 * 
	 * @return The application context
	 */
	public Context getApplicationContext() {
		return appContext;
	}

	@Override
	public boolean isRoaming() {
		throw new UnsupportedOperationException();
	}
}
