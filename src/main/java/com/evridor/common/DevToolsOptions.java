package com.evridor.common;

import evridor.sdk.DebugConfig;

/**
 * The class to enable or disable developers setting and tools supported by this sdk.<br>
 */
public class DevToolsOptions {
    /**
     * Created on the first getDevToolsOptions call. The constructor is private, so that method is
     * the only way to get an instance.
     */
    private static DevToolsOptions devToolsOptions;
    private boolean completeRouteEnabled;
    private boolean phoneticsEnabled;

    private DevToolsOptions(){
        super();
        // These defaults hold until a setter runs: complete route is on and phonetics is off.
        this.completeRouteEnabled = true;
        this.phoneticsEnabled = false;
    }
    /**
     * get the DevToolsOptions instance.<br>
     *
     * @return the DevToolsOptions instance.
     */
    public static DevToolsOptions getDevToolsOptions(){
        // Locking on the class makes concurrent first calls create only one instance.
        synchronized (DevToolsOptions.class) {
            if(devToolsOptions == null){
                devToolsOptions = new DevToolsOptions();
            }
        }
        return devToolsOptions;
    }
    
    /**
     * Get if the complete route is enabled.
     * 
     * @return boolean After complete route.
     */
    public boolean isCompleteRouteEnabled(){
        return this.completeRouteEnabled;
    }
    
    /**
     * Get if the phonetics is enabled.
     * 
     * @return boolean After phonetics.
     */
    public boolean isPhoneticsEnabled(){
        return this.phoneticsEnabled;
    }
    
    /**
     * Set if the phonetics is enabled.
     * 
     * @param isEnabled true to enable phonetics.
     */
    public void setPhoneticsEnabled(boolean isEnabled){
        this.phoneticsEnabled = isEnabled;
    }
    
    /**
     * The isEnabled is true if QA logging is enabled; otherwise false.<br>
     *
     * @param isEnabled true to enable QA logging.
     */
    public void setQALoggingVerbose(boolean isEnabled){
        // This writes a static DebugConfig flag, so it affects the whole process rather than this
        // object, and no getter here reads it back.
        DebugConfig.errorEnabled = isEnabled;		
    }
    
    /**
     * Sets whether a complete route is wanted.<br>
     *
     * @param completeRouteEnabled true to set want complete route.
     */
    public void setWantCompleteRoute(boolean completeRouteEnabled){
        this.completeRouteEnabled = completeRouteEnabled;		
    }
}
