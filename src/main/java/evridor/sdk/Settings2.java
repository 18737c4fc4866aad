/*
 * Converts settings between a settings node tree and two output forms, a settings-change-event
 * element and an equivalent XML string. The parse method reads four named child nodes (general,
 * map, navigation and route settings) and stores each section object through its setter. The
 * toEvent and toXml methods then write those same four sections back out in the same fixed order:
 * general, map, navigation, route. Any section may be null, and both output methods simply leave a
 * null section out.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.TpsElement;

public class Settings2 {

    
    /**
     * Builds the settings from their child nodes.
     * 
     * @param settingsNode the settings node
     * @return the settings, or null if the node is null
     */
    public static Settings2 parse(TpsNode settingsNode) {
        
        // A null node gives a null result rather than an object with four empty sections, so
        // callers must check for null.
        if (null == settingsNode) {
            return null;
        }
        
        Settings2 settings = new Settings2();
        // Each child is looked up by its tag name and passed straight to that section's factory.
        // Whatever the factory returns is stored without a check, so a section can end up null.
        settings.setGeneralSettings(GeneralSettings.fromTps(AttrChild.getChild(settingsNode, "general-settings")));
        settings.setMapSettings(MapSettings.fromElement(AttrChild.getChild(settingsNode, "map-settings")));
        settings.setNavigationSettings(NavigationSettings.fromTps(AttrChild.getChild(settingsNode, "navigation-settings")));
        settings.setRouteSettings(RouteSettings.fromNode(AttrChild.getChild(settingsNode, "route-settings")));
        
        return settings;
    }
    
    /**
     * version of the settings object
     */
    private static final int REVISION_MINOR = 0;
    private static final int REVISION_MAJOR = 93;
    
    /**
     * general settings
     */
    private GeneralSettings generalSettings;
    
    /**
     * map settings
     */
    private MapSettings mapSettings;
    
    /**
     * navigation settings
     */
    private NavigationSettings navigationSettings;
    
    /**
     * route settings
     */
    private RouteSettings routeSettings;
    
    /**
     * Returns a settings-change-event element holding these settings
     * 
     * @return element representing all the settings 
     */
    public TpsElement toEvent(){
        
        // The element's children follow the section order used here. A Settings2 object with every
        // section null still gives an empty settings-change-event element.
        TpsElement event = new TpsElement("settings-change-event");
        
        if (null != generalSettings) {
            event.addChild(generalSettings.toTps());
        }
        if (null != mapSettings) {
            event.addChild(mapSettings.toTpsElement());
        }
        if (null != navigationSettings) {
            event.addChild(navigationSettings.toTps());
        }
        if (null != routeSettings) {
            event.addChild(routeSettings.toNode());
        }
        return event;
    }
    
    /**
     * @return the generalSettings
     */
    public GeneralSettings getGeneralSettings() {
        return generalSettings;
    }

    /**
     * @return the mapSettings
     */
    public MapSettings getMapSettings() {
        return mapSettings;
    }

    /**
     * @return the navigationSettings
     */
    public NavigationSettings getNavigationSettings() {
        return navigationSettings;
    }

    public RouteSettings getRouteSettings()
    {
        return routeSettings;
    }
    
    public Settings2() {
        super();
    }

    /**
     * @param mapSettings the mapSettings to set
     */
    public void setMapSettings(MapSettings mapSettings) {
        this.mapSettings = mapSettings;
    }

    /**
     * @param navigationSettings the navigationSettings to set
     */
    public void setNavigationSettings(NavigationSettings navigationSettings) {
        this.navigationSettings = navigationSettings;
    }

    /**
     * @param generalSettings the generalSettings to set
     */
    public void setGeneralSettings(GeneralSettings generalSettings) {
        this.generalSettings = generalSettings;
    }

    public void setRouteSettings(RouteSettings routeSettings)
    {
        this.routeSettings = routeSettings;
    }
    

    public String toXml() {
        StringBuffer settingsXml = new StringBuffer();
        
        // The root tag carries attribute="false", which the element built by toEvent does not set.
        // A consumer comparing the two forms should expect that difference.
        settingsXml.append("<settings-change-event attribute=\"false\">");

        if (null != generalSettings) {
            settingsXml.append(generalSettings.toXml());
        }
            
        if (null != mapSettings) {
            settingsXml.append(mapSettings.toXml());
        }
        
        if (null != navigationSettings) {
            settingsXml.append(navigationSettings.toXml());
        }
        // The route section is written with toXmlString, while the other three sections use toXml.
        // All four sections are skipped when null, so the output is never just a partial tag.
        if(routeSettings != null)
            settingsXml.append(routeSettings.toXmlString());
        settingsXml.append("</settings-change-event>");
        
        return settingsXml.toString();
    }
    
    
}
