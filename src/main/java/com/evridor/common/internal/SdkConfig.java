/*
 * Holds build-wide constants and a few switches that other SDK classes read directly. Most fields
 * are final compile-time constants, which Java inlines into the classes that use them, so changing
 * one means recompiling those classes too. The non-final booleans, such as traceEnabled, can be
 * changed at run time; the geocode wrappers and listeners check traceEnabled before each of their
 * trace calls. Numeric settings such as retries, offset, page size, timeout and radius are kept as
 * strings.
 */
package com.evridor.common.internal;

/**
 * Carrier and SDK specific settings.
 */
public final class SdkConfig 
{
    /**
     * SDK specific
     */
    public static final boolean DEBUG = false;
    
    public static final String DEVICE = "RIM.BB9500";
    
    public static final String PRODUCT = "default";
    
    public static final boolean SUPPORTS_HTTPS = true;
    
    public static final boolean SUPPORTS_GZIP = true;
    
    public static final boolean USE_TEST_SERVER = false;
    
    public static final String DEFAULT_SCHEME_NAME = "atlasbook-standard";
    
    public static final String INTEREST_CATEGORY = "interest";
    
    public static final String SINGLE_SEARCH_SCHEME = "tcs-single-search-2";
    
    /** 
     * Placeholder text within a search scheme.
     */
    public static final String SEARCH_SCHEME_PLACEHOLDER = "@SEARCH_SCHEME_LOCATION_SEARCH@";

    public static final String CARRIER_NAME = "Carrier";
    
    public static final String CARRIER_VARIANT = "Carrier_wwe";
    
    public static final String NAVBUILDER_HOST = "nav.service.example";

    public static final String CCNBI_HOST = "cc.service.example";
    
    /**
     * Stored as text, so callers must parse it; for example, Integer.parseInt gives 5.
     */
    public static final String MAX_RETRIES = "5";
    
    public static final String CHARSET_NAME = "UTF-8";
    
    public static final String DEFAULT_OFFSET = "0";
    
    /**
     * Also text; it pairs with DEFAULT_OFFSET, so the default first request starts at offset 0 and
     * asks for up to 256 items.
     */
    public static final String DEFAULT_PAGE_SIZE = "256";
    
    /**
     * Text under a name ending in MS; the value 1000 read that way is one second.
     */
    public static final String DEFAULT_TIMEOUT_MS = "1000";
    
    public static final String DEFAULT_RADIUS = "150";
        
    public static final boolean ENABLE_CACHING = true;
    
    public static final boolean ENABLE_PROXY = false;

    /**
     * Not final, so unlike its neighbours it can change at run time and is not inlined into
     * callers.
     */
    public static boolean ALLOW_RETRY = true;
        
    public static final boolean ENABLE_DEBUG_DUMP = false;
    
    public static final boolean ENABLE_SECURE_CONNECTION = true;
    
    public static final boolean ENABLE_LEGACY_MODE = false;
    
    public static final boolean ENABLE_OFFLINE_MODE = false;
    
    public static final boolean ENABLE_METRICS = false;
    
    public static final boolean ENABLE_BETA_FEATURES = false;
    
    public static final String VERSION = "4.1.23.530";
    
    public static final String PLATFORM = "Android";
    
    public static final boolean ENABLE_ANALYTICS = true;
    
    public static final String DEMO_APP_NAME = "lkdemo";
    
    public static final String IMAGE_SET = "images-USA";

    public static final boolean ENABLE_HTTP_CACHE = false;
    
    public static final boolean ENABLE_COMPRESSION = false;
    
    public static boolean useAlternateRouting = false;
    
    public static final boolean ENABLE_THROTTLING = false;
    
    public static boolean useCustomTimeout = false;
    
    public static boolean useLocalCache = false;
    
    /**
     * When true, each traced geocode call writes an enter entry and an exit entry; when false,
     * those calls skip logging entirely.
     */
    public static boolean traceEnabled = false;

    public static final boolean ENABLE_PREFETCH = false;
    
    public static final boolean ENABLE_RETRY_BACKOFF = false;
        
    public static final boolean ENABLE_SIGNED_REQUESTS = false;
    
    /**
     * Like the other non-final flags here, it is a plain static field shared by the whole process.
     */
    public static boolean useDefaultServer = true;

    public static final int DEFAULT_THREAD_COUNT = 4;

    public static final boolean ENABLE_REVERSE_GEOCODE = true;

    public static final boolean ENABLE_MAP_MATCHING = true;

    public static final boolean ENABLE_ROUTE_SEARCH = true;

	public static final String MOBILE_STUDIO_HOST = "mobile.host.example";
	
	/**
	 * Written in hex, but its value is simply zero.
	 */
	public static final int DEFAULT_FLAG = 0x00;
}
