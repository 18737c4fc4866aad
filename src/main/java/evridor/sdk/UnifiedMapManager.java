/*
 * Map data manager that keeps a configuration manager for properties, URL and session id, and at
 * most one layer loader for tile loading and entry creation. setCallback builds a loader from
 * render parameters, onDataReceived and getEntries forward to it, and clearData destroys it.
 * Lifecycle events either reset configuration and the tile store or tear everything down through
 * destroy. After destroy the configuration manager is null, so the configuration methods must not
 * be called again.
 */
package evridor.sdk;

import com.jalnetec.nb.tile.unifiedmap.config.ConfigManager;

import java.util.Hashtable;

public class UnifiedMapManager extends TileCallback implements com.jalnetec.nb.MapDataManager {

    protected DataLoader layerManager;
    protected CacheConfig context;
    protected ConfigManager configManager;
    
    protected static final String logPrefix = "[UMDM] ";
    
    /**
     * Leaves context and configManager null; a subclass using it must set them before any
     * configuration or setCallback call.
     */
    protected UnifiedMapManager(){
        
    }
    
    protected UnifiedMapManager(CacheConfig context){
        this.context = context;
        this.configManager = new com.jalnetec.nb.tile.unifiedmap.config.ConfigManagerImpl(context);
        // Registers this instance as a listener on the NavContext singleton.
        NavContext.getInstance().addListener(this);
    }
    
    /**
     * The three log helpers share one prefix so every message from this class can be told apart.
     */
    private void logInfo(Object msg) {
        Logger2.logObjectBit43Level1(logPrefix + msg);
    }
    
    private void logWarning(Object msg) {
        Logger2.logObjectBit43Level4(logPrefix + msg);
    }
        
    private void logTrace(Object msg) {
        Logger2.logObjectBit43Level8(logPrefix + msg);
    }
        
    @Override
    public Hashtable getProperties() {
        return configManager.getProperties();
    }

    @Override
    public String getUrl() {
        return configManager.getUrl();
    }

    @Override
    public String getSessionId() {
        return configManager.getSessionId();
    }
    
    @Override
    public void clearData() {
        // A second call finds no loader and only logs a warning.
        if (layerManager == null) {
            logWarning("LayerManager is null when call endLayerInformation");
            return;
        }
        
        layerManager.destroy();
        layerManager = null;
    }
    
    @Override
    public void onConfigReady(ConfigManager.ConfigListener listener){
        configManager.startSync(listener);
    }

    @Override
    public void setCallback(MapRenderParams renderProperties) {
                
        if(layerManager != null){
            logWarning("LayerManager is not null when call prepareLayerInformation");
            // clearData sets layerManager to null, so the check below always builds a fresh loader
            // and never reuses the old one.
            clearData();
        }
        
        TileRequestConfig tileRequestParams = new TileRequestConfig();
        // The renderer is passed as the session and style names as fallback URLs; the network
        // comes from the context given at construction.
        tileRequestParams.setSession(renderProperties.getRenderer());
        tileRequestParams.setConfigManager(configManager);
        tileRequestParams.setNetwork(context.getNetwork());        
        tileRequestParams.setZoomLevel(renderProperties.getZoomLevel());
        tileRequestParams.setBaseUrls(renderProperties.getTileUrls());
        tileRequestParams.setFallbackUrls(renderProperties.getStyleNames());
        
        if(layerManager == null) {
            layerManager = new LayerManager(tileRequestParams);
        }        
    }

    @Override
    public void onDataReceived(com.jalnetec.nb.data.MapProjection[] areas, byte renderCancelParam) {
        if(layerManager != null) {
            // Without a loader the areas are dropped and only logged.
            layerManager.load(areas, renderCancelParam);
        } else {
            logInfo("LayerManager is null when prefetchActiveTiles.");
        }
    }

    @Override
    public TileDescriptor[] getEntries(int[][] data) {
        if(layerManager != null) {
            return layerManager.createItems(data);
        }
        
        // Callers get null rather than an empty array when no loader exists.
        return null;
    }
    
    @Override
    public void onLifecycleEvent(short lifeCyclePhase) {
        logTrace("onLifeCycleEvent begin");
        // Phase 2 keeps the loader but resets configuration and the tile store; phase 1 tears down
        // both; any other phase only logs.
        if (lifeCyclePhase == 2) {
            // reset the config manager and clear the stored data
            if (configManager != null) {
                configManager.reset();
            }
            context.getTileStore().reset();
        }
        else if (lifeCyclePhase == 1) {
            destroy();
        }

        logTrace("onLifeCycleEvent end");
    }

    
    @Override
    public void destroy() {
        if(configManager != null){
            // Dropped before clearData, so the configuration is gone even when no loader exists.
            configManager = null;
        }
        clearData();
    }
    
    @Override
    public void startSync() {
        // Passes no listener, unlike onConfigReady.
        configManager.startSync(null);
    }

}
