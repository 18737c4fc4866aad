/*
 * Mutable holder for a region's country, name, enabled flag, minimum, maximum and default zoom,
 * and a Vector of WantedContent entries.
 */
package evridor.sdk;

import java.util.Vector;

public class RegionInfo
{

    private String country;
    private String name;
    /**
     * The zoom setters store values exactly as given; nothing keeps minZoom, defaultZoom and
     * maxZoom in order.
     */
    private int minZoom;
    private int maxZoom;
    private int defaultZoom;
    /**
     * False until setEnabled is called.
     */
    private boolean enabled;
    /**
     * Starts as an empty Vector; setEntries replaces it, and getEntries returns the same object,
     * so a caller's edits show up here.
     */
    private Vector entries;

    public RegionInfo()
    {
        entries = new Vector();
    }

    public void setEntries(Vector entries)
    {
        this.entries = entries;
    }

    public void addEntry(WantedContent entry)
    {
        entries.addElement(entry);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setMinZoom(int minZoom)
    {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(int maxZoom)
    {
        this.maxZoom = maxZoom;
    }

    public void setDefaultZoom(int defaultZoom)
    {
        this.defaultZoom = defaultZoom;
    }

    public String getCountry()
    {
        return country;
    }

    public String getName()
    {
        return name;
    }

    public int getMinZoom()
    {
        return minZoom;
    }

    public int getMaxZoom()
    {
        return maxZoom;
    }

    public int getDefaultZoom()
    {
        return defaultZoom;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public Vector getEntries()
    {
        return entries;
    }
}
