/*
 * Declares the callbacks a map view uses to reach the app. They cover pin events keyed by integer
 * id, custom-layer parameter resolution, canvas drawing, traffic incidents, POI extraction, tile
 * bounds and gesture toggles that each take an animated flag.
 */
package evridor.sdk;

import android.graphics.Canvas;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Rectangle;
import com.evridor.map3d.model.TrafficIncident;
import com.evridor.map.android.CustomLayer;
import com.evridor.map.android.MapView;
import com.evridor.map.android.POILayer;

/**
 * Listener used for communications between the Map and the App
 */
public interface MapEventListener2 {
    public void onPinDropped(int pinId);

    public void onPinSelected(int pinId);

    /**
     * Gets a callback listener together with layer, screen position, zoom level, group, tag and
     * context, and also returns a String.
     */
    public String resolveUserParameter(MapView.UserParameterCallbackListener callback,
            CustomLayer layer, int x, int y, int zoomlevel, String group, int tag, Object context);

    public void animateTo(double mapOrientation, double rotation, double angle,
            boolean animated, boolean allowInertia);

    public void onSizeChanged(int width, int height);

    public void draw(Canvas canvas);

    public void drawLayer(Canvas canvas, int x, int y, int layerObjects);

    public void showTrafficIncident(TrafficIncident incident);

    /**
     * The POI data arrives as a raw byte array together with the layer and a callback listener.
     */
    public void onPoiExtracted(MapView.POIExtractionCallbackListener callBack, POILayer poiLayer, byte poiData[]);

    public Rectangle getTileRect(int row, int col, int zoomLevel);

    public void setScrollEnabled(boolean enabled, boolean animated);

    public void setZoomEnabled(boolean b, boolean animated);

    public void setRotateEnabled(boolean b, boolean animated);

    public void setTiltEnabled(boolean b, boolean animated);

    /**
     * These four pin callbacks return boolean, unlike onPinDropped and onPinSelected, which return
     * nothing.
     */
    public boolean onPinDragEnd(final int pinID, final Coordinates coordinates);

    public boolean onPinDragRequest(final int pinID);

    public boolean onPinDropEvent(final int cursorx, final int cursory);

    public boolean onPinTouched(final int pinId, final boolean dragEnabled);

}
