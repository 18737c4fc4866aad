package com.evridor.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.SdkConfig;

/**
 * Class to represent the LTK Context.
 * <p>
 * An LTK Context represents an application's entry point to LTK and must be created before any LTK functionality can be used.
 * </p>
 */
public class LTKContext implements LTKObject {
    /**
     * Location kit version.
     */
    public static final int LOCATION_KIT_VERSION = 1;
    
    /**
     * Map kit version.
     */
    public static final int MAP_KIT_VERSION = 1;
    
    /**
     * API_VERSION and BUILD_VERSION are joined into NBI_VERSION below.
     */
    public static final String API_VERSION = "4.1.23";
    public static final String BUILD_VERSION = "530";
    private static final String NBI_VERSION = API_VERSION + "." + BUILD_VERSION;
    
    private String credential;
    /**
     * This is null after destroy(). Methods that check it then return null or an empty string, or
     * do nothing; the others throw NullPointerException.
     */
    private NBIContextImpl nbiContext;
    /**
     * This is set to NON_METRIC at the start of initialize and changed afterwards only through
     * setMeasurement.
     */
    private Measurement measurement;
    
    public static enum Measurement{
        METRIC,
        NON_METRIC,
        NON_METRIC_YARDS;
    }
    
    /**
     * Listener to be notified when a measurement system is changed.
     */
    public interface OnDistanceUnitChangeListener {
        /**
         * Sent every time the measurement is changed, by setting {@link #setMeasurement(Measurement)}, and passed to all listeners when added with
         * {@link #addOnDistanceUnitChangeListener(OnDistanceUnitChangeListener)}.
         */
        void onDistanceUnitChange();
    }

    /**
     * Construct a LTKContext
     * @param context Application Context
     * @param credential Mediated credential
     * @param language 2-character ISO 639-1 language code. If not specified the default locale is used.
     * @throws IllegalArgumentException If credential is null or if the language and country are not supported.
     */
    public LTKContext(Context context, String credential, String language) throws IllegalArgumentException{
        // This passes a null country, and the next constructor passes a null carrier.
        this(context, credential, language, null);
    }

    /**
     * Construct a LTKContext
     * @param context Application Context
     * @param credential Mediated credential
     * @param language 2-character ISO 639-1 language code. If not specified the default locale is used.
     * @param country 2-character ISO 3166 country code.
     * @throws IllegalArgumentException If credential is null or if the language and country are not supported.
     */
    public LTKContext(Context context, String credential, String language, String country) throws IllegalArgumentException{
        this(context, credential, language, country, null);
    }

    /**
     * Construct a LTKContext
     * @param context Application Context
     * @param credential Mediated credential
     * @param language 2-character ISO 639-1 language code. If not specified the default locale is used.
     * @param country 2-character ISO 3166 country code.
     * @param carrier the carrier id of the service provider. May be null.
     * @throws IllegalArgumentException If credential is null or if the language and country are not supported.
     */
    public LTKContext(Context context, String credential, String language, String country, String carrier) throws IllegalArgumentException{
        // new String[0] selects the String[] locales overload, not the pushMessageGuid one, and
        // initialize treats the empty array as "use the resolved locale". A bare null as the sixth
        // argument does not compile, because both six-argument overloads match, so it must be
        // cast.
        this(context, credential, language, country, carrier, new String[0]);
    }

    /**
     * Construct a LTKContext
     * @param context Application Context
     * @param credential Mediated credential
     * @param language 2-character ISO 639-1 language code. If not specified the default locale is used.
     * @param country 2-character ISO 3166 country code.
     * @param carrier the carrier id of the service provider. May be null.
     * @param pushMessageGuid Used for Push Notification Service. May be null.
     * @throws IllegalArgumentException If credential is null or if the language and country are not supported.
     */
    public LTKContext(Context context, String credential, String language, String country, String carrier, String pushMessageGuid) 
        throws IllegalArgumentException{
        // Every public constructor uses the product name "default"; only the Builder can supply
        // another.
        initWithDefaultProduct(context, credential, language, country, carrier, null, pushMessageGuid, null, null, 0.0f);
    }

    /**
     * Construct a LTKContext
     * @param context Application Context
     * @param credential Mediated credential
     * @param language 2-character ISO 639-1 language code. If not specified the default locale is used.
     * @param country 2-character ISO 3166 country code.
     * @param carrier the carrier id of the service provider. May be null.
     * @param locales List of pre-loaded languages
     * @throws IllegalArgumentException If credential is null or if the language and country are not supported.
     */
    public LTKContext(Context context, String credential, String language, String country, 
            String carrier, String[] locales) throws IllegalArgumentException{
        initWithDefaultProduct(context, credential, language, country, carrier, locales, null, null, null, 0.0f);
    }

    /**
     * Construct a LTKContext
     * @param context Application Context
     * @param credential Mediated credential
     * @param language 2-character ISO 639-1 language code. If not specified the default locale is used.
     * @param country 2-character ISO 3166 country code.
     * @param carrier the carrier id of the service provider. May be null.
     * @param locales List of pre-loaded languages
     * @param ltkLooper The looper used by LTK. May be null.
     * @param deviceUniqueId Uniquely identifies the device the client application is running on.
     * @throws IllegalArgumentException If credential is null or if the language and country are not supported.
     */
    public LTKContext(Context context, String credential, String language, String country, String carrier, 
            String[] locales, LTKLooper ltkLooper, String deviceUniqueId)  throws IllegalArgumentException{
        initWithDefaultProduct(context, credential, language, country, carrier, locales, null, ltkLooper, deviceUniqueId, 0.0f);      
    }

    /**
     * Construct a LTKContext
     * @param context Application Context
     * @param credential Mediated credential
     * @param language 2-character ISO 639-1 language code. If not specified the default locale is used.
     * @param country 2-character ISO 3166 country code.
     * @param carrier the carrier id of the service provider. May be null.
     * @param locales List of pre-loaded languages
     * @param ltkLooper The looper used by LTK. May be null.
     * @param deviceUniqueId Uniquely identifies the device the client application is running on.
     * @param dpi overide the default dpi of the device.
     * @throws IllegalArgumentException If credential is null or if the language and country are not supported.
     */
    public LTKContext(Context context, String credential, String language, String country, String carrier, 
            String[] locales, LTKLooper ltkLooper, String deviceUniqueId, float dpi) throws IllegalArgumentException{
        initWithDefaultProduct(context, credential, language, country, carrier, locales, null, ltkLooper, deviceUniqueId, dpi);
    }
    
    /**
     * This is reached only from Builder.buildLTKContext. That is the only path that passes
     * locales, a push GUID and a product name together.
     */
    private LTKContext(Context context, String credential, String language, String country, String carrier, 
            String[] locales, String pushMessageGuid, LTKLooper ltkLooper, String deviceUniqueId, 
            float dpi, String productName) throws IllegalArgumentException {
        initialize(context, credential, language, country, carrier, locales, pushMessageGuid, ltkLooper, deviceUniqueId, dpi, productName);
    }

    
    private void initWithDefaultProduct(Context context, String credential, String language, String country, 
            String carrier, String[] locales, String pushMessageGuid, LTKLooper ltkLooper,
            String deviceUniqueId, float dpi){
        // This literal must stay equal to Builder.DEFAULT_PRODUCT_NAME so that both paths give the
        // same product name.
        initialize(context, credential, language, country, carrier, locales, pushMessageGuid, ltkLooper, deviceUniqueId, dpi, "default");
    }
    

    private void initialize(Context context, String credential, String language, String country, 
            String carrier, String[] locales, String pushMessageGuid, LTKLooper ltkLooper,
            String deviceUniqueId, float dpi, String productName){
        // Get the credential
        this.measurement = Measurement.NON_METRIC;
        // Only null is rejected; an empty credential passes this check.
        if (credential == null) {
            throw new IllegalArgumentException("Credential is null");
        }
        this.credential = credential;

        // Set the language and country
        String locale;
        // The default locale skips the isSupportedLocale check below; only an explicit language is
        // validated. A country is ignored when the language is null.
        if (language == null) {
            locale = LocaleUtil.buildDefaultLocale();
        } else {
            if(country != null){
                locale = LocaleUtil.buildLocale(language, country);
            } else{
                locale = LocaleUtil.buildLocale(language);
            }
            // check for unsupported locale
            if (!LocaleUtil.isSupportedLocale(locale)) {
                // This is thrown before NBIContextImpl is built, so a rejected locale creates no
                // internal context.
                throw new IllegalArgumentException("Unsupported language and country data");
            }
        }
        
        // Calculate the DPI if it has not specified
        if (dpi <= 0) {
            // Any dpi of zero or below, including the Builder's default 0, is replaced by the
            // display density. For example, a 480 dpi screen gives 480.0f. This needs a context
            // whose WINDOW_SERVICE is a WindowManager.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            dpi = metrics.densityDpi;
        }

        this.nbiContext = new NBIContextImpl(context, dpi, credential, carrier, pushMessageGuid, deviceUniqueId, locale, productName);
        this.nbiContext.setLocale(locale);
        // When locales is null or empty, it falls back to a one-element array holding the resolved
        // locale.
        if (locales == null || locales.length == 0)  {
            nbiContext.setAvailableLocales(new String[] { locale });
        }else {
            nbiContext.setAvailableLocales(locales);
        }
        // A null looper is simply not passed on.
        if (ltkLooper != null){
            nbiContext.setLooper(ltkLooper);
        }
    }

    /**
     * Add {@link OnDistanceUnitChangeListener} to be notified of measurement changes.
     * @param listener The callback to be notified of change.
     */
    public void addOnDistanceUnitChangeListener(OnDistanceUnitChangeListener listener) {
        // A null listener, or a call made after destroy(), is ignored without notice.
        if (listener != null && nbiContext != null){
            nbiContext.addOnDistanceUnitChangeListener(listener);
        }
    }

    /**
     * Remove all POI cache data immediately.
     */
    public void clearCache() {
        // This must not be called after destroy(). nbiContext is then null, and this throws
        // NullPointerException.
        nbiContext.clearCache();
    }

    /**
     * Destroys the data for this LTKContext instance and releases resources.
     */
    public void destroy() {
        // Once nbiContext is null, repeated calls do nothing.
        if(nbiContext != null){
            nbiContext.destroy();
            nbiContext = null;
        }
    }

    /**
     * Get the API key value.
     * @return API key value, or null if the context is destroyed.
     */
    public String getAPIKey() {
        if(nbiContext != null){
            return nbiContext.getAPIKey();
        }
        return null;
    }

    /**
     * Get available locales.
     * @return An array of available locales.
     * @see LTKContext.Builder#setLanguage(String)
     */
    public String[] getAvailableLocales() {
        // This throws NullPointerException after destroy().
        return nbiContext.getAvailableLocales();
    }

    /**
     * Get the carrier ID.
     * @return The carrier ID, or <code>null</code>.
     */
    public String getCarrier() {
        // This throws NullPointerException after destroy().
        return nbiContext.getCarrier();
    }

    /**
     * Get the client GUID.
     * @return The client GUID, or null if the context is destroyed.
     * @see #getNativeContext()
     */
    public byte[] getClientGuid() {
        if ( this.nbiContext != null){
            return this.nbiContext.getClientGuid();
        }
        return null;
    }
    
    /**
     * Gets the country code to be used.
     * @return Country code for current locale.
     */
    public String getCountryCode() {
        // This throws NullPointerException after destroy().
        return LocaleUtil.getCountryCode(nbiContext.getLocale());
    }
    
    /**
     * Gets the ISO 3 characters country code used.
     * @see java.util.Locale#getISO3Country()
     * @return the ISO 3 country representation of the currently used locale.
     */
    public String getISO3CountryCode() {
        // This throws NullPointerException after destroy().
        return LocaleUtil.getISO3CountryCode(nbiContext.getLocale());
    }

    /**
     * @return An internal object represented by this LTK object
     */
    @Override
    public Object getInternalObject() {
        // This returns null after destroy().
        return nbiContext;
    }
    
    /**
     * Gets the language code used.
     * @return Language code for current locale.
     */
    public String getLanguage() {
        // This throws NullPointerException after destroy().
        return LocaleUtil.getLanguageCode(nbiContext.getLocale());
    }

    /**
     * Gets the measurement system used, such as, metric or imperial. Defaults to non-metric.
     * @return The Measurement used.
     * @see #setMeasurement(Measurement)
     * @see #addOnDistanceUnitChangeListener(OnDistanceUnitChangeListener)
     */
    public Measurement getMeasurement() {
        return this.measurement;
    }
    
    /**
     * Get the native context.
     * @return The native context handle.
     * @see #getClientGuid()
     */
    public long getNativeContext() {
        // This throws NullPointerException after destroy().
        return nbiContext.getNativeContext();
    }

    /**
     * Get the LTK version number.
     * @return API Version number.
     */
    public String getNbiVersion(){
        // The value is static, so this still works after destroy().
        return NBI_VERSION;
    }
    
    /**
     * Gets the service application install link.
     * @return The link, or an empty string if the context is destroyed.
     */
    public String getServiceApplicationInstallLink() {
        if(nbiContext != null){
            return nbiContext.getServiceApplicationInstallLink();
        }
        return new String("");
    }
    
    /**
     * Gets whether the service application is available.
     * @return Always <code>false</code>.
     */
    public boolean isServiceApplicationAvailable() {
        // This is a constant and does not consult nbiContext.
        return false;
    }

    /**
     * Launches an URL from the application.
     * @param launchUrl The URL to launch.
     * @param isPayment Whether this launch is part of payment transaction.
     * @param activity The current activity.
     * @return <code>true</code> if the launch succeeded, <code>false</code> otherwise.
     */
    public boolean launchURL(String launchUrl, boolean isPayment, Activity activity) {        
        // This throws NullPointerException after destroy().
        return nbiContext.launchURL(launchUrl, isPayment, activity);
    }

    /**
     * Remove {@link OnDistanceUnitChangeListener} from being notified when a measurement is changed.
     * @param listener The callback to remove from notifications.
     * @see #addOnDistanceUnitChangeListener(OnDistanceUnitChangeListener)
     */
    public void removeOnDistanceUnitChangeListener(OnDistanceUnitChangeListener listener) {
        if (listener != null && nbiContext != null){
            nbiContext.removeOnDistanceUnitChangeListener(listener);
        }
    }

    /**
     * Set the listener to get notified of context specific errors.
     * @param listener An LTKContextListener.
     */
    public void setContextErrorListener(LTKContextListener listener) {
        if(nbiContext != null) {
            nbiContext.setContextErrorListener(listener);
        }
    }
    
    /**
     * Set up the measurement system used, such as, metric or imperial.
     * @param measurement The measurement system to use.
     * @see #getMeasurement()
     * @see #addOnDistanceUnitChangeListener(OnDistanceUnitChangeListener)
     */
    public void setMeasurement(Measurement measurement) {
        // The field is updated before the notification, so listeners that read getMeasurement see
        // the new value. Listeners fire even when the value is unchanged. After destroy() the
        // value is still stored, but no one is notified.
        this.measurement = measurement;
        if(nbiContext != null) {
            nbiContext.onDistanceUnitChange();
        }
    }

    /**
     * Sets the LTKNetworkListener to receive LTK network-specific callbacks.
     * @param networkEventListener A LTKNetworkListener.
     */
    public void setNetworkListener(LTKNetworkListener networkEventListener) {
        if(nbiContext != null){
            nbiContext.setNetworkListener(networkEventListener);
        }
    }    
    
    /**
     * Enables or disables traffic probes.
     * @param isDefaultServer
     */
    public void setTrafficProbes(boolean isDefaultServer){
    	// This writes a static SdkConfig field, so it applies to every context in the process and
    	// works even after destroy().
    	SdkConfig.useDefaultServer = isDefaultServer;
    }
    
    /**
     * Enables or disables wifi probes.
     * @param allowRetry
     */
    public void setWifiProbes(boolean allowRetry){
		// This is also a static SdkConfig field, so it is process-wide and not tied to this
		// context.
		SdkConfig.ALLOW_RETRY = allowRetry;	
    }
      
    /**
     * Allow the client to switch to a different credential without destroying the context.
     * @param newCredential New credential to use.
     */
    public void switchCredential(String newCredential) {
        if(nbiContext != null){
            // This does nothing after destroy().
            nbiContext.switchCredential(newCredential);        
        }
    }
    
    /**
     * The class to build a LTKContext object. This allows for setting of ancillary properties for LTKContext creation.
     * <p>
     * Minimum required for creation:
     * <ol>
     *	<li>App Context</li>
     *	<li>Mediate Credential</li>
     *	<li>Language</li>
     * </ol>
     * </p>
     */
    public static class Builder{
        /**
         * This must match the "default" literal in initWithDefaultProduct.
         */
        private static final String DEFAULT_PRODUCT_NAME = "default";
        private Context appContext;
        private String credential;
        private String language;
        private String country;
        private String carrier;
        private float dpi;
        private String pushMessageGuid;
        private String deviceUniqueId;
        private String[] locales;
        private LTKLooper ltkLooper;
        private String productName;

        /**
         * Builder Constructor.
         * @param appContext Application Context.
         * @param credential Credential {@link String}.
         * @param language Language {@link String}.
         */
        public Builder(Context appContext, String credential, String language) {
            super();
            // An empty locales array and a dpi of 0 make initialize use only the resolved locale
            // and measure the display.
            this.locales = new String[0];
            this.dpi = 0;
            this.productName = DEFAULT_PRODUCT_NAME;
            this.appContext = appContext;
            this.credential = credential;
            this.language = language;
        }

        /**
         * Build the LTK Context.
         * @return Built LTK Context
         * @throws IllegalArgumentException If supplied values fail to build a valid LTK Context.
         * @see LTKContext#LTKContext(Context, String, String, String)
         */
        public LTKContext buildLTKContext() throws IllegalArgumentException {
            // Validation happens here rather than in the setters. Each call builds a new context
            // with its own internal context, and a country set without a language is dropped.
            return new LTKContext(appContext, credential, language, country, carrier, locales, pushMessageGuid, ltkLooper,
                    deviceUniqueId, dpi, productName);
        }

        /**
         * Gets the product name the credential was issued for.
         * @return Product name the credential was issued for.
         * @see #setProductName(String)
         */
        @SuppressWarnings("unused")
        public String getProductName() {
            return productName;
        }

        /**
         * Set the Application Context. Optional.
         * @param appContext Application Context.
         */
        public void setAppContext(Context appContext) {
            this.appContext = appContext;
        }

        /**
         * Sets the carrier ID. Optional.
         * @param carrier The service providers carrier ID.
         * @see LTKContext#getCarrier()
         */
        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        /**
         * Set the Country. Optional.
         * @param country 2-character alpha ISO 3166 country code.
         */
        public void setCountry(String country) {
            this.country = country;
        }

        /**
         * Sets a device unique identifier. Optional.
         * @param deviceUniqueId Uniquely identifies the device the client application is running on.
         */
        public void setDeviceUniqueId(String deviceUniqueId) {
            this.deviceUniqueId = deviceUniqueId;
        }

        /**
         * Set the override DPI. Optional.
         * @param dpi Forced DPI value.
         */
        public void setDpi(float dpi) {
            // A value of zero or below makes initialize read the display density instead.
            this.dpi = dpi;
        }

        /**
         * Set the Language. Required.
         * @param language 2-character alpha ISO 639 language code.
         */
        public void setLanguage(String language) {
            this.language = language;
        }

        /**
         * Set a list of pre-loaded locales.
         * @param locales Array of locale Strings.
         * @see LTKContext#LTKContext(Context, String, String, String, String, String[])
         */
        public void setLocales(String[] locales) {
            // null is accepted; initialize treats it like an empty array.
            this.locales = locales;
        }

        /**
         * Set the LTK looper. Optional.
         * @param looper LTK looper.
         * @see LTKContext#LTKContext(Context, String, String, String, String, String[], LTKLooper, String)
         */
        public void setLtkLooper(LTKLooper looper) {
            this.ltkLooper = looper;
        }

        /**
         * Set the Mediate credential. Required.
         * @param mediateCredential Mediated Credential.
         */
        public void setMediateCredential(String mediateCredential) {
            this.credential = mediateCredential;
        }

        /**
         * Set the product name the credential was issued for.
         * @param productName Product name the credential was issued for.
         */
        @SuppressWarnings("unused")
        public void setProductName(String productName) {
            this.productName = productName;
        }

        /**
         * Set the Push Notification GUID to associate with this LTKContext. Optional.
         * @param pushMessageGuid For getting Push Notification.
         */
        public void setPushMessageGuid(String pushMessageGuid) {
            this.pushMessageGuid = pushMessageGuid;
        }
    }
}
