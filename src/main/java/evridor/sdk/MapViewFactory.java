/*
 * Static factory methods that each build one map layer type, hand it a copy of the viewport
 * options, set its level and usually its visibility, and return it ready to attach. The int
 * constants form the single level scale these methods use, and some are derived from others, so
 * changing a base value moves its dependents too. createBaseMap, createTrafficLayer,
 * createRouteLayer and createAutoPinLayer also set theme, map type, style name, enabled and
 * caching flags. Every method calls options.copy(), so a null options argument raises
 * NullPointerException.
 */
package evridor.sdk;

import com.evridor.common.LTKContext;

/**
 * The MapViewFactory is a helper class used to create map layers.
 */
public class MapViewFactory  {

    // layer levels
    public static final int BASE_MAP_TYPE = 1;
    public static final int MIN_ZOOM_LEVEL = 5;
    public static final int TRAFFIC_TYPE = 1000;
    public static final int ROUTE_TYPE = 1500;
    public static final int PIN_TYPE = 2000;
    public static final int PLACE_TYPE = 3000;
    /**
     * Derived as 3000 + 2000 = 5000; REALTIME_ALT_TYPE below adds 100 for 5100.
     */
    public static final int REALTIME_TYPE = MapViewFactory.PLACE_TYPE + 2000;
    public static final int REALTIME_ALT_TYPE = MapViewFactory.REALTIME_TYPE + 100;
    public static final int HIDDEN_MAP_TYPE = 10000;
    /**
     * Same value as HIDDEN_MAP_TYPE (10000), so layers given either constant end up on the same
     * level; createIconLayer uses this one.
     */
    public static final int OVERLAY_TYPE = MapViewFactory.HIDDEN_MAP_TYPE;
    public static final int ICON_TYPE = 12000;
    /**
     * Derived as 12000 + 500 = 12500; HIDDEN_ALT_TYPE is 12000 + 800 = 12800, so both fall between
     * ICON_TYPE and DEFAULT_TYPE.
     */
    public static final int OVERLAY_ALT_TYPE = MapViewFactory.ICON_TYPE + 500;
    public static final int HIDDEN_ALT_TYPE = MapViewFactory.ICON_TYPE + 800;
    public static final int DEFAULT_TYPE = 13000;
    public static final int POI_TYPE = 19900;
    public static final int ZOOM_CONTROL_TYPE = 20000;

    /**
     * Always places the view at HIDDEN_ALT_TYPE (12800); use createMapViewWithZoom to pick a
     * different level.
     */
    public static MapLayer3 createMapView(LTKContext context, String id, MapLayer2 parent, MapViewportOptions options) {
        // The layer receives the result of options.copy(), cast back to MapViewportOptions, rather
        // than the caller's object; every factory method here follows this pattern.
        MapLayer3 mv = new MapLayer3(context, id, parent, (MapViewportOptions) options.copy());
        mv.setLevel(MapViewFactory.HIDDEN_ALT_TYPE);
        mv.setVisible(true);
        return mv;
    }
    
    public static MapLayer3 createMapViewWithZoom(LTKContext context, String id, MapLayer2 parent, MapViewportOptions options
            , int zoom) {
        MapLayer3 mv = new MapLayer3(context, id, parent, (MapViewportOptions) options.copy());
        // The zoom argument goes straight to setLevel with no range check, so it shares the scale
        // of the type constants; for example, zoom 1500 lands on the same level as ROUTE_TYPE.
        mv.setLevel(zoom);
        mv.setVisible(true);
        return mv;
    }

    //TileLayer layers
    public static TileLayer createBaseMap(LTKContext context, String id, TileLayer parent, MapViewportOptions options) {
        TileLayer bmv = new TileLayer(context, id, parent, (MapViewportOptions) options.copy());
        bmv.setLevel(MapViewFactory.BASE_MAP_TYPE);
        bmv.setVisible(true);
        bmv.setTheme("png");
        bmv.setMapType("192");
        bmv.setStyleName("base_map");
        bmv.setEnabled(true);
        bmv.setCachingEnabled(true);
        return bmv;
    }
        
    /**
     * Unlike createBaseMap, this sets only level, visibility and caching, with no theme, map type,
     * style name or enabled flag.
     */
    public static TileLayer createBaseMapWithZoom(LTKContext context, String id, TileLayer parent, MapViewportOptions options
            , int zoom) {
        TileLayer baseMapView = new TileLayer(context, id, parent, (MapViewportOptions) options.copy());
        baseMapView.setLevel(zoom);
        baseMapView.setVisible(true);
        baseMapView.setCachingEnabled(true);
        return baseMapView;
    }
        
    /**
     * Created hidden, disabled and uncached at level 1000; nothing in this method turns it on.
     */
    public static TileLayer createTrafficLayer(LTKContext context, String id, TileLayer parent, MapViewportOptions options) {
        TileLayer tmv = new TileLayer(context, id, parent, (MapViewportOptions) options.copy());
        tmv.setLevel(MapViewFactory.TRAFFIC_TYPE);
        tmv.setVisible(false);
        tmv.setTheme("png");
        tmv.setMapType("192");
        tmv.setStyleName("traffic");
        tmv.setEnabled(false);
        tmv.setCachingEnabled(false);
        return tmv;
    }
    
    public static PoiTileLayer createAutoPinLayer(LTKContext context, String id, TileLayer parent, MapViewportOptions options
            , int level) {
        PoiTileLayer alv = new PoiTileLayer(context, id, parent, (MapViewportOptions) options.copy());
        alv.setLevel(level);
        alv.setVisible(true);
        alv.setTheme("png");
        alv.setMapType("192");
        alv.setStyleName("auto_pin");
        // The auto-pin layer starts visible and cached but not enabled, at whatever level the
        // caller passes.
        alv.setEnabled(false);
        alv.setCachingEnabled(true);
        return alv;
    }
        
    /**
     * Returns a TrafficIncidentLayer at ICON_TYPE (12000), initially hidden.
     */
    public static TrafficIncidentLayer createHiddenMapView(LTKContext context, String id, MapLayer2 parent
            , MapViewportOptions options) {
        TrafficIncidentLayer incidentLayer = new TrafficIncidentLayer(context, id, parent, (MapViewportOptions) options.copy());
        incidentLayer.setLevel(MapViewFactory.ICON_TYPE);
        incidentLayer.setVisible(false);
        return incidentLayer;
    }

    /**
     * CompassPin sits at OVERLAY_ALT_TYPE (12500) and starts visible.
     */
    public static CompassPin createMapOverlay(LTKContext context, String id, MapLayer2 parent, MapViewportOptions options) {
        CompassPin overlay = new CompassPin(context, id, parent, (MapViewportOptions) options.copy());
        overlay.setLevel(MapViewFactory.OVERLAY_ALT_TYPE);
        overlay.setVisible(true);
        return overlay;
    }
        
    /**
     * POI_TYPE (19900) sits just below ZOOM_CONTROL_TYPE (20000), the highest constant here.
     */
    public static MemoryOverlay createPoiLayer(LTKContext context, String id, TileLayer parent, MapViewportOptions options) {
        MemoryOverlay pl = new MemoryOverlay(context, id, parent, (MapViewportOptions) options.copy());
        pl.setLevel(MapViewFactory.POI_TYPE);
        pl.setVisible(true);
        return pl;
    }

    public static InteractiveLayer createRealtimeLayer(LTKContext context, String id, TileLayer parent, MapViewportOptions options) {
        InteractiveLayer rtl = new InteractiveLayer(context, id, parent, (MapViewportOptions) options.copy());
        // Only the level (5000) is set; visibility stays at whatever InteractiveLayer starts with.
        rtl.setLevel(MapViewFactory.REALTIME_TYPE);
        return rtl;
    }
        
    public static ZoomLayer createZoomControlLayer(LTKContext context, String id, TileLayer parent, MapViewportOptions options) {
        ZoomLayer zcl = new ZoomLayer(context, id, parent, (MapViewportOptions) options.copy());
        zcl.setLevel(MapViewFactory.ZOOM_CONTROL_TYPE);
        // The button flags are read from the caller's options, not from the copy given to the
        // layer.
        zcl.setZoomButtonsVisible(options.getZoomButtons());
        zcl.setTrafficButtonVisible(options.getTrafficButton());
        // The zoom control starts hidden, even when its button flags are on.
        zcl.setVisible(false);
        return zcl;
    }

    public static RouteLayer createRouteLayer(LTKContext context, String id, TileLayer parent, MapViewportOptions options) {
        RouteLayer rvc = new RouteLayer(context, id, parent, (MapViewportOptions) options.copy());
        rvc.setLevel(MapViewFactory.ROUTE_TYPE);
        // Like the traffic layer, the route layer starts hidden, disabled and uncached, here at
        // level 1500.
        rvc.setVisible(false);
        rvc.setTheme("png");
        rvc.setMapType("192");
        rvc.setStyleName("route");
        rvc.setEnabled(false);
        rvc.setCachingEnabled(false);
        return rvc;
    }
        
    public static MapPinLayerManager createIconLayer(LTKContext context, String id, TileLayer parent, MapViewportOptions options) {
        MapPinLayerManager icl = new MapPinLayerManager(context, id, parent, (MapViewportOptions) options.copy());
        // Uses OVERLAY_TYPE (10000), not ICON_TYPE; ICON_TYPE (12000) is the level
        // createHiddenMapView assigns.
        icl.setLevel(MapViewFactory.OVERLAY_TYPE);
        icl.setVisible(true);
        return icl;
    }
    
}
