/*
 * Collects the settings needed to start an enhanced data manager: a context, a connection handler,
 * country and language, cache paths and formats for several content types, feature flags, zoom and
 * thread settings, and screen metrics. Callers fill it through setters and then call validate(),
 * which throws IllegalArgumentException for the first missing required value or bad screen metric.
 * Formats, content flags and screen metrics start with defaults, so only the context, handler,
 * country, language, the six cache paths and, when required, the GUID must be set.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.data.Location;

/**
 * This is Parameters structure needed by DM to bring on Enhanced Data Manager.
 *
 */
public class EnhancedDataManagerParameters {
	

	/**
	 * Required by validate, as are connectionHandler, country, language and every path field
	 * below.
	 */
	private NBContext             nbContext;
	private String                sarPath;
	private String                speedLimitSignPath;
	private String                specialRegionSignPath;
	private String                motorwayJunctionCachePath;
	private String                ecmCachePath;
	private String                texturePath;

	/**
	 * Zoom, thread, timeout and retry values default to 0 and are not checked by validate, so an
	 * unset value passes through as 0.
	 */
	private int                   minZoom;
	private int                   maxZoom;
	private int                   threadCount;
	private int                   connectionTimeout;
	private int                   retryCount;
	private int                   downloadThreads;
	private com.jalnetec.pal.network.HttpClient  connectionHandler;
	/**
	 * Defaults to false, unlike the five content flags below, which default to true.
	 */
	private boolean               downloadEnabled;

	/**
	 * location is optional: validate never checks it, and toString prints it through its own
	 * toString.
	 */
	private Location              location;
	private String                country;
	private String 				  language;

	/**
	 * The default resolution equals the default width times height: 780 * 585 = 456300. The
	 * setters change each value on its own, so setting width or height does not update the
	 * resolution.
	 */
	private int 				  screenWidth                = 780;
	private int 				  screenHeight               = 585;
	private int 				  screenResolution           = 456300;

	/**
	 * None of the format setters or validate checks these values, so any string, null included, is
	 * stored as given.
	 */
	private String                realisticSignFormat        = "PNG";
	private String                speedLimitSignFormat       = "PNG";
	private String                textureFormat              = "PNG";
	private String                ecmFormat                  = "BIN";
	private String                sarFormat                  = "BIN";
	private String                packageFormat              = "zip";
	private String                nbgmVersion                = "1";

	/**
	 * These flags don't relax validate: each cache path is required even when its content flag is
	 * false.
	 */
	private boolean               ecmEnabled                 = true;
	private boolean               mjoEnabled                 = true;
	private boolean               sarEnabled                 = true;
	private boolean               textureEnabled             = true;
	private boolean               speedLimitSignEnabled      = true;
	/**
	 * guid is required by validate only when guidRequired is true; both default to false and null.
	 */
	private boolean               guidRequired;
	private String                guid;

	/**
	 * validate only checks the stored handler for null.
	 */
	public void setConnectionHandler(com.jalnetec.pal.network.HttpClient  connectionHandler) {
		this.connectionHandler = connectionHandler;
	}

	public void setSarEnabled(boolean sarEnabled) {
		this.sarEnabled = sarEnabled;
	}

	public void setTextureEnabled(boolean textureEnabled) {
		this.textureEnabled = textureEnabled;
	}

	public void setSpeedLimitSignEnabled(boolean speedLimitSignEnabled) {
		this.speedLimitSignEnabled = speedLimitSignEnabled;
	}

	public void setGuidRequired(boolean guidRequired) {
		this.guidRequired = guidRequired;
	}

	public void setDownloadEnabled(boolean downloadEnabled) {
		this.downloadEnabled = downloadEnabled;
	}

	public void setEcmEnabled(boolean ecmEnabled) {
		this.ecmEnabled = ecmEnabled;
	}

	public void setMjoEnabled(boolean mjoEnabled) {
		this.mjoEnabled = mjoEnabled;
	}

	/**
	 * Any of the six path setters accepts null, but validate then fails on that path.
	 */
	public void setSarPath(String sarPath) {
		this.sarPath = sarPath;
	}

	public void setSpeedLimitSignPath(String speedLimitSignPath) {
		this.speedLimitSignPath = speedLimitSignPath;
	}

	public void setSpecialRegionSignPath(String specialRegionSignPath) {
		this.specialRegionSignPath = specialRegionSignPath;
	}

	public void setMotorwayJunctionCachePath(String motorwayJunctionCachePath) {
		this.motorwayJunctionCachePath = motorwayJunctionCachePath;
	}

	public void setEcmCachePath(String ecmCachePath) {
		this.ecmCachePath = ecmCachePath;
	}

	public void setTexturePath(String texturePath) {
		this.texturePath = texturePath;
	}

	public void setNbgmVersion(String nbgmVersion) {
		this.nbgmVersion = nbgmVersion;
	}

	public void setTextureFormat(String textureFormat) {
		this.textureFormat = textureFormat;
	}

	public void setRealisticSignFormat(String realisticSignFormat) {
		this.realisticSignFormat = realisticSignFormat;
	}

	public void setSpeedLimitSignFormat(String speedLimitSignFormat) {
		this.speedLimitSignFormat = speedLimitSignFormat;
	}

	public void setEcmFormat(String ecmFormat) {
		this.ecmFormat = ecmFormat;
	}

	public void setSarFormat(String sarFormat) {
		this.sarFormat = sarFormat;
	}

	public void setPackageFormat(String packageFormat) {
		this.packageFormat = packageFormat;
	}

	/**
	 * A guid set while guidRequired is false is stored but not checked by validate.
	 */
	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * No ordering between minZoom and maxZoom is enforced here or in validate.
	 */
	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}

	/**
	 * Stored as given, zero or negative included; getThreadCount is the only reader in this class.
	 */
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * @param screenWidth the screenWidth to set
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	/**
	 * @param screenHeight the screenHeight to set
	 */
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * @param screenResolution the screenResolution to set
	 */
	public void setScreenResolution(int screenResolution) {
		this.screenResolution = screenResolution;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	public void setNbContext(NBContext nbContext) {
		this.nbContext = nbContext;
	}

	/**
	 * Null until setCountry is called, and validate fails while it stays null.
	 */
	public String getCountry() {
		return country;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so the message names only the
	 * first problem: context, handler, country, language, the six paths, the GUID, then height,
	 * width and resolution. Empty strings pass, since only null is rejected.
	 */
	public void validate()	{
		if (this.getNbContext() == null)
			throw new IllegalArgumentException("NBContext is null"); // check the context

		if (this.getConnectionHandler() == null)
			throw new IllegalArgumentException("IConnectionHandler is null"); // check the connection handler

		if (this.getCountry() == null)
			throw new IllegalArgumentException("Country is null");  // check the country

		if (this.getLanguage() == null)
			throw new IllegalArgumentException("Language is null");  // check the language

		if (this.getEcmCachePath() == null)
			throw new IllegalArgumentException("Enhanced City Model tile cache path is null");

		if (this.getMotorwayJunctionCachePath() == null)
			throw new IllegalArgumentException("Motorway Junction cache path is null");

		if (this.getSarPath() == null)
			throw new IllegalArgumentException("Realistic Sign cache path is null");

		if (this.getTexturePath() == null)
			throw new IllegalArgumentException("Texture cache path is null");

		if (this.getSpeedLimitSignPath() == null)
			throw new IllegalArgumentException("Speed Limit Sign cache path is null");

		if (this.getSpecialRegionSignPath() == null)
			throw new IllegalArgumentException("Special Region Sign cache path is null");

		if (this.isGuidRequired() && this.getGuid() == null)
			throw new IllegalArgumentException("GUID is null");

        // Check for the screen Height, Screen Width and Screen Resolution
        if(screenHeight <= 0)
           throw new IllegalArgumentException("Screen Height is invalid");

        if(screenWidth <= 0)
           throw new IllegalArgumentException("Screen Width is invalid");

        // Zero and negative values fail; the defaults 780, 585 and 456300 pass, so these checks
        // only fire after a setter stored 0 or less.
        if(screenResolution <= 0)
           throw new IllegalArgumentException("Screen Resolution is invalid");
	}

	/**
	 * @return the connectionHandler
	 */
	public com.jalnetec.pal.network.HttpClient  getConnectionHandler() {
		return connectionHandler;
	}

	/**
	 * @return the nbContext
	 */
	public NBContext getNbContext() {
		return nbContext;
	}

	/**
	 * @return the sarPath
	 */
	public String getSarPath() {
		return sarPath;
	}

	/**
	 * @return the speedLimitSignPath
	 */
	public String getSpeedLimitSignPath() {
		return speedLimitSignPath;
	}

	/**
	 * @return the specialRegionSignPath
	 */
	public String getSpecialRegionSignPath() {
		return specialRegionSignPath;
	}

	/**
	 * @return the motorwayJunctionCachePath
	 */
	public String getMotorwayJunctionCachePath() {
		return motorwayJunctionCachePath;
	}

	/**
	 * @return the ecmCachePath
	 */
	public String getEcmCachePath() {
		return ecmCachePath;
	}

	/**
	 * @return the texturePath
	 */
	public String getTexturePath() {
		return texturePath;
	}

	/**
	 * @return the minZoom
	 */
	public int getMinZoom() {
		return minZoom;
	}

	/**
	 * @return the maxZoom
	 */
	public int getMaxZoom() {
		return maxZoom;
	}

	/**
	 * @return the threadCount
	 */
	public int getThreadCount() {
		return threadCount;
	}


	/**
	 * @return the retryCount
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * @return the connectionTimeout
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * @return the textureFormat
	 */
	public String getTextureFormat() {
		return textureFormat;
	}

	/**
	 * @return the realisticSignFormat
	 */
	public String getRealisticSignFormat() {
		return realisticSignFormat;
	}

	/**
	 * @return the speedLimitSignFormat
	 */
	public String getSpeedLimitSignFormat() {
		return speedLimitSignFormat;
	}

	/**
	 * @return the ecmFormat
	 */
	public String getEcmFormat() {
		return ecmFormat;
	}

	/**
	 * @return the sarFormat
	 */
	public String getSarFormat() {
		return sarFormat;
	}

	/**
	 * @return the packageFormat
	 */
	public String getPackageFormat() {
		// "zip" by default; the other formats default to "PNG" or "BIN".
		return packageFormat;
	}

	/**
	 * @return the nbgmVersion
	 */
	public String getNbgmVersion() {
		// Returns "1" unless setNbgmVersion was called.
		return nbgmVersion;
	}

	/**
	 * @return the ecmEnabled
	 */
	public boolean isEcmEnabled() {
		return ecmEnabled;
	}

	/**
	 * @return the mjoEnabled
	 */
	public boolean isMjoEnabled() {
		return mjoEnabled;
	}

	/**
	 * @return the sarEnabled
	 */
	public boolean isSarEnabled() {
		return sarEnabled;
	}

	/**
	 * @return the textureEnabled
	 */
	public boolean isTextureEnabled() {
		return textureEnabled;
	}

	/**
	 * @return the speedLimitSignEnabled
	 */
	public boolean isSpeedLimitSignEnabled() {
		return speedLimitSignEnabled;
	}

	/**
	 * @return the screenWidth
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * @return the screenHeight
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * @return the screenResolution
	 */
	public int getScreenResolution() {
		// Not derived from width and height; returns whatever was stored last, 456300 by default.
		return screenResolution;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		this.language = language;
		
	}

	/**
	 * @return the guid
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * @return the location
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * @return the guidRequired
	 */
	public boolean isGuidRequired() {
		return guidRequired;
	}

	/**
	 * @return the downloadEnabled
	 */
	public boolean isDownloadEnabled() {
		// false unless set; validate does not depend on it.
		return downloadEnabled;
	}

	/**
	 * Builds a one-line summary of the cache paths except the special region sign path, plus the
	 * NBGM version, downloadThreads, location and screen metrics; null fields print as "null".
	 * Context, handler, country, language, GUID, formats and flags are left out.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("EnhancedDataManagerParameters: ");
		sb.append("ECM Path=");
		sb.append(ecmCachePath);
		sb.append(" MJO Path=");
		sb.append(motorwayJunctionCachePath);
		sb.append(" Texture Path=");
		sb.append(texturePath);
		sb.append(" SAR Path=");
		sb.append(sarPath);
		sb.append(" SPEED LIMIT SIGN Path=");
		sb.append(speedLimitSignPath);
		sb.append(" NBGM Version=");
		sb.append(nbgmVersion);
		sb.append(" Download Threads=");
		sb.append(downloadThreads);
		sb.append(" location=");
		sb.append(location);
		sb.append(" Screen Height=");
		sb.append(screenHeight);
		sb.append(" Screen Width=");
		sb.append(screenWidth);
		sb.append(" Screen Resolution=");
		sb.append(screenResolution);
		return sb.toString();
	}
}
