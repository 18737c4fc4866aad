package com.jalnetec.nb.data;

/**
 * TrafficFlags defines the flags to represent a traffic operation.
 * 
 *
 */
public class TrafficFlags {
    /**
     * A new instance is disabled, with mode and level both 0.
     */
    private boolean enabled = false;
    private int mode = 0;
    private int level = 0;

    /**
     * Constructor for TrafficFlags. 
     * 
     */
    public TrafficFlags() {

    }

    /**
     * Set on or off traffic information based in this flag.
     * 
     * @param enabled as <i>true</i> to turn on traffic information.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Set the preference mode.
     * 
     * @param mode the preference mode.
     */
    public void setMode(int mode) {
        // No range check. Any int is stored and returned as given by getMode.
        this.mode = mode;
    }

    /**
     * Set the traffic severity level.
     *  
     * @param level the severity level.
     */
    public void setLevel(int level) {
        // No range check. Any int is stored and returned as given by getLevel.
        this.level = level;
    }

    /**
     * Check if traffic information is enabled.
     * 
     * @return <code>true</code> if enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Get the preference mode of traffic information.
     * 
     * @return the mode.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Get the traffic event level currently preferred.
     * 
     * @return the level.
     */
    public int getLevel() {
        return level;
    }

}
