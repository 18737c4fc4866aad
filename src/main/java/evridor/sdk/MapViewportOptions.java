/*
 * Adds display options to a MapViewport: label, description and icon URL strings, plus compact,
 * expanded, zoom-button and traffic-button flags, all null or false by default. copy builds a new
 * instance and copyInto fills it, first with the superclass state through copyTo and then with
 * these fields. A subclass can call copyInto to reuse the same chain.
 */
package evridor.sdk;

public class MapViewportOptions extends MapViewport
{

    private String label;
    private String description;
    private String iconUrl;
    private boolean compact;
    private boolean expanded;
    private boolean zoomButtons;
    private boolean trafficButton;
    

    public void setCompact(boolean compact)
    {
        this.compact = compact;
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    protected void copyInto(MapViewportOptions o)
    {
        super.copyTo(o);
        // Strings are shared by reference, which is harmless because String is immutable. Each
        // field declared here is copied, so a new field must be added here as well or copies will
        // lose it.
        o.label = label;
        o.description = description;
        o.iconUrl = iconUrl;
        o.zoomButtons = zoomButtons;
        o.trafficButton = trafficButton;
        o.compact = compact;
        o.expanded = expanded;
        
    }

    @Override
    public Object copy()
    {
        MapViewportOptions o = new MapViewportOptions();
        copyInto(o);
        return o;
    }

    public String getLabel()
    {
        return label;
    }

    public String getDescription()
    {
        return description;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public boolean isCompact()
    {
        return compact;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public boolean getTrafficButton()
    {
        return trafficButton;
    }

    public boolean getZoomButtons()
    {
        return zoomButtons;
    }

    public void setTrafficButton(boolean trafficButton)
    {
        this.trafficButton = trafficButton;
    }

    public void setZoomButtons(boolean zoomButtonsFlag)
    {
        zoomButtons = zoomButtonsFlag;
    }
}
