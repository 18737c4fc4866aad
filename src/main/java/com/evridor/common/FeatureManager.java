package com.evridor.common;

import com.evridor.common.internal.FeatureListManager;

import java.util.List;

/**
 * Feature Manager class providing an interface for querying a specific feature is
 * supported on current platform or not.
 * 
 */
public class FeatureManager{
    /**
     * This is a process-wide singleton. It is created on the first getFeatureManager call and is
     * never reset here.
     */
    private static FeatureManager instance;
    /**
     * Every public method delegates to this handler, which is built once from the context given on
     * the first call.
     */
    private FeatureListManager featureHandler = null;
    /**
     * The feature codes defined for all the server-supported features.
     */
    public enum FeatureCode {
        /**
         * Movie feature code
         */
        FEATURE_CODE_MOVIE,

        /**
         * Event feature code
         */
        FEATURE_CODE_EVENT,

        /**
         * Weather feature code
         */
        FEATURE_CODE_WEATHER,

        /**
         * Sync feature code
         */
        FEATURE_CODE_SYNC,

        /**
         * Navigation feature code
         */
        FEATURE_CODE_NAVIGATION,

        /**
         * Navigation with Map feature code
         */
        FEATURE_CODE_NAVIGATION_MAP,

        /**
         * Share feature code
         */
        FEATURE_CODE_SHARE,

        /**
         * B3D feature code
         */
        FEATURE_CODE_B3D,

        /**
         * LM3D feature code
         */
        FEATURE_CODE_LM3D,

        /**
         * Pedestrian Map feature code
         */
        FEATURE_CODE_PEDESTRIAN_MAP,

        /**
         * Traffic alert feature code
         */
        FEATURE_CODE_TRAFFIC_ALERT,

        /**
         * Traffic feature code
         */
        FEATURE_CODE_TRAFFIC,

        /**
         * Sliding Map feature code
         */
        FEATURE_CODE_SLIDING_MAP,

        /**
         * Automated speech reco feature code
         */
        FEATURE_CODE_ASR,


        /**
         * Web sync feature code
         */
        FEATURE_CODE_WEB_SYNC,

        /**
         * MASTER CLEAR feature code
         */
        FEATURE_CODE_MASTER_CLEAR,

        /**
         * File Sync feature code
         */
        FEATURE_CODE_FILE_SYNC,

        /**
         * Follow me map feature code
         */
        FEATURE_CODE_FOLLOWME_MAP,

        /**
         * Carousel feature code
         */
        FEATURE_CODE_CAROUSEL,

        /**
         * Navigation With Traffic feature code
         */
        FEATURE_CODE_NAVIGATION_TRAFFIC,

        /**
         * Map Mode feature code
         */
        FEATURE_CODE_MAP_MODE,
        /**
         * Traffic Map Overlay feature code
         */
        FEATURE_CODE_TRAFFIC_OVERLAY,

        /**
         * Local Search feature code
         */
        FEATURE_CODE_LOCAL_SEARCH,
        /**
         * Custom POI feature code
         */
        FEATURE_CODE_CUSTOM_POI,

        /**
         * Static Direction feature code
         */
        FEATURE_CODE_STATIC_DIRECTION,

        /**
         * Enhanced Dashboard feature code
         */
        FEATURE_CODE_ENHANCED_DASHBOARD,

        /**
         * Traffic Probing feature code
         */
        FEATURE_CODE_TRAFFIC_PROBE,

        /**
         * Detour feature code
         */
        FEATURE_CODE_DETOUR,

        /**
         * SCCP feature code
         */
        FEATURE_CODE_SCCP,

        /**
         * SPDL feature code
         */
        FEATURE_CODE_SPDL,

        /**
         * Natural Guidance feature code
         */
        FEATURE_CODE_NATURAL_GUIDANCE,
        
        /**
         * Enhanced Natural Guidance feature code
         */
        FEATURE_CODE_ENHANCED_NATURAL_GUIDANCE,
        
        /**
         * Lane guidance feature code
         */
        FEATURE_CODE_LANE_GUIDANCE,

        /**
         * Hop stop feature code
         */
        FEATURE_CODE_HOP_STOP,

        /**
         * Ad capable feature code
         */
        FEATURE_CODE_AD_CAPABLE,

        /**
         * Road Side Assist feature code
         */
        FEATURE_CODE_ROAD_SIDE_ASSIST,

        /**
         * 411 Place Message feature code
         */
        FEATURE_CODE_411_PLACE_MESSAGE,

        /**
         * Ad Search feature code
         */
        FEATURE_CODE_SEARCH_AD,

        /**
         * App to app feature code
         */
        FEATURE_CODE_APP2APP,

        /**
         * Web to app feature code
         */
        FEATURE_CODE_WEB2APP,
        
        /**
         * Has global feature code
         */
        FEATURE_CODE_HAS_GLOBAL,

        /**
         * Global capable feature code
         */
        FEATURE_CODE_GLOBAL_CAPABLE,

        /**
         * Global map feature code
         */
        FEATURE_CODE_GLOBAL_MAP,

        /**
         * Global POI feature code
         */
        FEATURE_CODE_GLOBAL_POI,

        /**
         * Global content feature code
         */
        FEATURE_CODE_GLOBAL_CONTENT,

        /**
         * Cancellable feature code
         */
        FEATURE_CODE_CANCELLABLE,

        /**
        * Entertainment display feature code
        */
        FEATURE_CODE_ENT_DISPLAY,

        /**
         * Lyft display feature code
         */
        FEATURE_CODE_LYFT_DISPLAY,

        /**
        * Entertainment transaction feature code
        */
        FEATURE_CODE_ENT_TRANSACT,

        /**
         * Lyft transaction feature code
         */
        FEATURE_CODE_LYFT_TRANSACT
	}
    
    /**
     * The constructor is private, so instances come only from getFeatureManager. The handler is
     * bound to the context passed here.
     */
    private FeatureManager(LTKContext context){
        featureHandler = new FeatureListManager(context);
    }

    /**
     * Get the FeatureManager instance.
     * 
     * @param context The LTKContext parameter.
     * @return The FeatureManager instance.
     */
	public static FeatureManager getFeatureManager(LTKContext context) {
		// The lock makes concurrent first calls build a single instance. The context is used only
		// on that first call; later calls return the existing instance whatever context they pass.
		synchronized (FeatureManager.class) {
            if(instance == null){
                instance = new FeatureManager(context);
            }
        }
        return instance;
	}

	/**
	 * Inserts a FeatureStatusListener into the list of objects that will be
	 * notified when Feature Status callback is received from Server.
	 * 
	 * @param featureStatusListener A FeatureStatusListener.
	 */
	public void addFeatureStatusListener(
			FeatureStatusListener featureStatusListener) {
		// Handling of duplicates and null listeners is left to FeatureListManager.
		featureHandler.addFeatureStatusListener(featureStatusListener);
	}

	/**
	 * Query the local feature list for a desired feature code.
	 * 
	 * @param featureCode One of the FeatureCode values.
	 * @return true if the feature is supported; false otherwise.
	 */
	public boolean isSupported(FeatureCode featureCode) {
		// The handler gives the answer; this class keeps no feature state of its own.
		return featureHandler.isSupported(featureCode);
	}

	/**
	 * Deletes a FeatureStatusListener from the list of objects that will be
	 * notified when Feature Status callback is received from Server.
	 * 
	 * @param featureStatusListener A FeatureStatusListener.
	 */
	public void removeFeatureStatusListener(
			FeatureStatusListener featureStatusListener) {
		featureHandler.removeFeatureStatusListener(featureStatusListener);
	}

	/**
	 * Sets the default feature list.
	 * 
	 * @param defaultFeatureList The default list of feature code.
	 */
	public void setDefaultFeatureList(List<FeatureCode> defaultFeatureList) {
		// The list is handed on as given. Because it may not be copied, avoid changing it after
		// this call.
		featureHandler.setDefaultFeatureList(defaultFeatureList);
	}

	/**
	 * Sets the SubscriptionProvider used to find out what features are provided
	 * by this client's subscription.
	 * 
	 * @param sub A {@link SubscriptionProvider}.
	 */
	public void setSubscriptionProvider(SubscriptionProvider sub) {
	    // Every caller reaches the one handler built from the first context, so this applies to
	    // all of them.
	    featureHandler.setSubscriptionProvider(sub);
	}
}
