/*
 * Keeps an ordered set of map layers that draw pins, and routes drawing, pin queries and touch
 * gestures through them. The constructor loads the pin and bubble images from the icon cache and
 * creates three built-in layers: traffic incidents, the location marker and the default pin layer.
 * Each layer is registered in `layers` and also added as an offscreen layer on the parent
 * TileMapControl. Custom pin and POI layers can be added and removed later, each linked to a
 * POILayer handle that findPinLayer matches back to its layer by identity. Gestures go to
 * touchable layers in descending order until one reports the event handled, while pin lookups
 * mostly walk the layers in ascending order and skip the traffic and location layers.
 * mTwoFingerActive is set by onRotate and onTapUp and blocks onTouchMove and onSingleTapConfirmed.
 */
package evridor.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evridor.common.LTKContext;
import com.evridor.common.data.BoundingBox;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Rectangle;
import com.evridor.location.Location;
import com.evridor.map.android.MapView;
import com.evridor.map.android.POILayer;
import com.evridor.map.android.Pin;
import com.evridor.map.android.PinImage;

import java.util.Vector;

/**
 * Expects its parent to be a TileMapControl, because many methods cast getParent() to that type
 * without checking.
 */
public class MapPinLayerManager extends LayerManager2
{
    /**
     * The BUBBLE_ constants are indexes into mBubbleImages and follow the order of
     * mBubbleImageNames, so BUBBLE_ARROW (4) selects the image loaded from "map_bubble_arrow.png"
     * and BUBBLE_LEFT (0) the one from "bubble_left.png".
     */
    public static final int BUBBLE_ARROW = 4;

    public static final int BUBBLE_LEFT = 0;

    public static final int BUBBLE_POINT = 3;

    public static final int BUBBLE_RIGHT = 2;

    public static final int BUBBLE_STRIP = 1;

    /**
     * Upper bound checked by getBubbleImage, and equal to the five entries of mBubbleImageNames.
     */
    private static final int BUBBLE_COUNT = 5;

    /**
     * A file's position in this list is its pin id for getPinImage (0 to 11). setStandardPinImage
     * uses pin types 1 to 7, which map to indexes 0 to 6, from "start_flag.png" through
     * "pin_yellow.png".
     */
    private String mPinImageNames[] =
    {
            "start_flag.png", 
            "destination_flag.png", 
            "pin_red.png", 
            "pin_blue.png", 
            "pin_green.png", 
            "pin_premium.png", 
            "pin_yellow.png", 
            "pin_drag.png",
            "traffic_minor.png", 
            "traffic_major.png", 
            "traffic_severe.png", 
            "empty_pin.png"
    };

    private String mBubbleImageNames[] =
    {
            "bubble_left.png", 
            "bubble_strip.png",
            "bubble_right.png",
            "bubble_point.png",
            "map_bubble_arrow.png"
    };

    /**
     * Static and rebuilt by every constructor call, so all instances share the bubble images
     * loaded most recently, and the array stays null until the first instance is built.
     */
    private static PinImage mBubbleImages[];

    /**
     * Per-instance pin images, indexed like mPinImageNames; setStandardPinImage can replace
     * entries 0 to 6.
     */
    private PinImage mPinImages[];

    /**
     * Default pin layer, linked to mDefaultPOILayer. Dragging, dropping and draw suppression act
     * only on this layer.
     */
    private MapLayer3 mPinLayer;

    /**
     * Traffic incident layer. Most pin lookups skip it, but drawing, selection clearing and
     * handleTap still include it.
     */
    private MapLayer3 mTrafficIncidentsLayer;

    /**
     * Location marker layer. It holds the current position, accuracy radius, heading and
     * bubble-selected state that the location methods update.
     */
    private CompassPin mLocationLayer;
    /**
     * Running counters for building layer ids: custom POI layers start at 10000, custom pin layers
     * at 13000 and POI tile layers at 5100. They only ever increase, so an id is not reused after
     * its layer is removed.
     */
    private int mCustomPoiLayerCount = 0;
    private int mCustomPinLayerCount = 0;
    private int mPoiTileLayerCount = 0;
    /**
     * Set while a rotate or multi-pointer touch is in progress; see onTapUp for how it is cleared.
     */
    private boolean mTwoFingerActive = false;
    /**
     * POILayer handle of mPinLayer, returned by getDefaultPOILayer.
     */
    private POILayer mDefaultPOILayer;
    /**
     * A handle that is never linked to any layer, so findPinLayer never matches it. The
     * POILayer-keyed methods treat it as meaning every pin layer at once.
     */
    private POILayer mStandAloneLayer;

    /**
     * Images must be loaded before the layers are created, and the three built-in layers are
     * registered in the order traffic, location, pin. That order is the one the ascending and
     * descending walks below start from.
     */
    protected MapPinLayerManager(LTKContext ltkContext, String name,
            TileLayer tileLayer, MapViewportOptions mapView)
    {
        super(ltkContext, name, tileLayer, mapView);

        // The layer group also serves as the icon cache that supplies every bitmap loaded below.
        IconResourceCache iconResourceCache = getLayerGroup();

        mPinImages = new PinImage[mPinImageNames.length];
        for(int i = 0; i < mPinImageNames.length; i++)
        {
            Bitmap bitmap = iconResourceCache.getBitmap(mPinImageNames[i]);
            mPinImages[i] = new PinImage();
            mPinImages[i].setImage(bitmap);

            // Flag images are anchored 4 px from their left edge; every other pin is anchored at
            // its horizontal centre, so a 24 px wide pin gets tipX 12.
            if(mPinImageNames[i].equals("start_flag.png") || mPinImageNames[i].equals("destination_flag.png"))
                mPinImages[i].setTipX(4);
            else
                mPinImages[i].setTipX(bitmap.getWidth()/2);

            // Traffic icons are anchored two thirds of the way down (a 30 px tall icon gets tipY
            // 20); other pins are anchored at their bottom edge.
            if(mPinImageNames[i].equals("traffic_minor.png") || mPinImageNames[i].equals("traffic_major.png") 
                    || mPinImageNames[i].equals("traffic_severe.png"))
                mPinImages[i].setTipY(2*bitmap.getHeight()/3);
            else    
                mPinImages[i].setTipY(bitmap.getHeight());
        }
            
        // Bubble pieces are anchored at their top-left corner (0, 0), so they are placed by their
        // corner rather than by a tip point.
        mBubbleImages = new PinImage[mBubbleImageNames.length];
        for(int i = 0; i < mBubbleImageNames.length; i++)
        {
            final Bitmap bitmap = iconResourceCache.getBitmap(mBubbleImageNames[i]);
            mBubbleImages[i] = new PinImage();
            mBubbleImages[i].setImage(bitmap);
            mBubbleImages[i].setTipX(0);
            mBubbleImages[i].setTipY(0);
        }
        // A new registry replaces any `layers` set up by the superclass, so it holds only the
        // layers this class adds.
        layers = new MarkerRegistry();
        // Each built-in layer is registered in two places: in `layers`, for the pin logic here,
        // and as an offscreen layer on the parent control.
        TrafficIncidentLayer trafficIncidentsLayer = MapViewFactory.createHiddenMapView(ltkContext, "NBI_TRAFFIC_INCIDENT_LAYER", this, mapView);
        layers.addMarker(trafficIncidentsLayer);
        ((TileMapControl) getParent()).addOffscreenLayer(trafficIncidentsLayer);
        mTrafficIncidentsLayer = trafficIncidentsLayer;
        CompassPin locationLayer = MapViewFactory.createMapOverlay(ltkContext, "LOCATION_LAYER_NAME", this, mapView);
        layers.addMarker(locationLayer);
        ((TileMapControl) getParent()).addOffscreenLayer(locationLayer);
        mLocationLayer = locationLayer;
        MapLayer3 pinLayer = MapViewFactory.createMapView(ltkContext, "NBI_PIN_LAYER", this, mapView);
        layers.addMarker(pinLayer);
        ((TileMapControl) getParent()).addOffscreenLayer(pinLayer);
        mPinLayer = pinLayer;
        // Linking mDefaultPOILayer to mPinLayer is what lets findPinLayer(getDefaultPOILayer())
        // resolve to the default pin layer.
        mDefaultPOILayer = new POILayer();
        mPinLayer.setPOILayer(mDefaultPOILayer);
        mStandAloneLayer = new POILayer();
    }

    // Returns the touchable layer following the given one, wrapping around to the first touchable layer.
    private PinLayerBase nextPinLayer(PinLayerBase pinLayerBase)
    {
        // Touchable layers are cast to PinLayerBase. If the given layer is not touchable or is not
        // found, the first touchable layer is returned, and null is returned when none is
        // touchable. Example: with touchable layers A, B and C, passing C finds nothing after it
        // and wraps to A.
        Vector children = layers.getAscending();
        PinLayerBase next = null, first = null;
        boolean passedCurrent = false;
        for(int i = 0; i < children.size(); i++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(!layer.isTouchable())
                continue;
            if(first == null)
                first = (PinLayerBase) layer;
            if(passedCurrent)
            {
                next = (PinLayerBase) layer;
                break;
            }
            if(layer == pinLayerBase)
                passedCurrent = true;
        }

        if(next == null)
            next = first;
        return next;
    }

    /**
     * Moves the location marker to the given coordinates, then takes at most one viewport action:
     * fit the accuracy area, recentre, or mark the view non-interactive when the position changed.
     * It returns true in every case.
     */
    private boolean moveLocation(Coordinates coordinates, int accuracy, boolean moveCenter,        
            boolean zoomToBubbleRange, boolean animated, boolean force)
    {
        boolean result = true;
        // The old position is read before setPosition, because the final branch compares against
        // it to decide whether anything moved.
        Coordinates oldCoords = mapGetLocation();
        mLocationLayer.setPosition(coordinates, accuracy);
        MapTransform mapTransform = getViewState();
        // One-element array used as an output parameter by computeFitZoom.
        int fitZoomLevel[] = new int[1];
        int viewportZoom = getZoomLevel();
        // When zoomToBubbleRange is set it takes priority over moveCenter, and a negative accuracy
        // then leaves the viewport untouched instead of falling back to recentring.
        if (zoomToBubbleRange)
        {
            if (accuracy >= 0)
            {
                // The two corners of the box covering the accuracy radius around the new position,
                // used as the area the zoom must fit.
                Coordinates coordinatesArray[] = mLocationLayer.getBoundingCoordinates(accuracy);
                double longitudes[] = new double[1];
                double latitudes[] = new double[1];
                latitudes[0] = coordinates.getLatitude();
                longitudes[0] = coordinates.getLongitude();
                mapTransform.computeFitZoom(0, 0, coordinatesArray[0]
                        .getLatitude(), coordinatesArray[0].getLongitude(),
                        coordinatesArray[1].getLatitude(), coordinatesArray[1]
                                .getLongitude(), 0, latitudes, longitudes,
                        fitZoomLevel);
                // Zoom cap: the parent's internal zoom for level 15.
                int maxZoom = ((TileMapControl) getParent()).getInternalZoom(15); 
                // When the view is already at or past the cap and fitting would not zoom out, only
                // the centre moves and the zoom stays. Otherwise the fitted zoom, clamped to the
                // cap, is applied. Example with cap 15: view 16, fit 17 recentres at 16; view 12,
                // fit 17 moves to 15; view 16, fit 13 moves to 13.
                if(viewportZoom >= maxZoom
                        && fitZoomLevel[0] >= viewportZoom)
                    ((TileMapControl) getParent()).moveCenterInternal(
                            coordinates.getLatitude(),
                            coordinates.getLongitude(), animated, force, false);
                else
                {
                    if(fitZoomLevel[0] > maxZoom)
                        fitZoomLevel[0] = maxZoom;
                    ((TileMapControl) getParent()).moveTo(
                            coordinates.getLatitude(),
                            coordinates.getLongitude(), fitZoomLevel[0],
                            animated, force);
                }
            }
        }
        else if(moveCenter)
            moveCenterTo(coordinates.getLatitude(), coordinates.getLongitude(),
                    animated, force);
        else if(!coordinates.equal(oldCoords))
            setInteractive(false);

        return result;
    }

    /**
     * Static accessor for the shared bubble images; ids outside 0 to 4 give null.
     */
    public static PinImage getBubbleImage(int bubbleId)
    {
        if(bubbleId >= 0 && bubbleId < BUBBLE_COUNT)
            return mBubbleImages[bubbleId];
        else
            return null;
    }

    /**
     * Finds the first layer in ascending order, other than traffic, whose getPin(i) is non-null.
     * This is how a global pin index is mapped back to the layer that owns it.
     */
    private PinLayerBase findLayerWithPin(int i)
    {
        Vector children = layers.getAscending();
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if(layer != mTrafficIncidentsLayer)
            {
                PinLayerBase baseLayer = (PinLayerBase) layer;
                if(baseLayer.getPin(i) != null)
                    return baseLayer;
            }
        }
        return null;
    }

    /**
     * Returns the first layer, in ascending order and including traffic and location, that has a
     * selected pin. It returns null when nothing is selected.
     */
    private PinLayerBase findActiveLayer()
    {
        Vector children = layers.getAscending();
        for(int i = 0; i < children.size(); i++)
        {
            PinLayerBase baseLayer = (PinLayerBase) children.elementAt(i);
            if(baseLayer.getSelectedPin() != null)
                return baseLayer;
        }
        return null;
    }

    public void setPinLayerVisible(boolean visible)
    {
        setChildVisible(mPinLayer, visible);
    }

    public void setTrafficIncidentsVisible(boolean visible)
    {
        setChildVisible(mTrafficIncidentsLayer, visible);
    }

    /**
     * Shows or hides every layer except traffic and location, including the default pin layer. It
     * returns true in every case.
     */
    public boolean setOtherLayersVisible(boolean bVisible)
    {
        Vector vLayers = layers.getAscending();
        for (int i = 0; i < vLayers.size(); i++)
        {
            MapLayer2 layer = (MapLayer2) vLayers.elementAt(i);
            if ((layer != mTrafficIncidentsLayer) && (layer != mLocationLayer))
            {
                setChildVisible(layer, bVisible);
            }
        }
        return true;
    }

    /**
     * Changes the location marker's radius and then calls setInteractive(false), as the other
     * location updates here do.
     */
    public void setLocationPinType(int pinRadius)
    {
        mLocationLayer.setRadius(pinRadius);
        setInteractive(false);
    }

    /**
     * Returns -1 without adding anything for the standalone handle or an unknown POILayer.
     * Otherwise the index comes from the layer's findPinIndex.
     */
    public int addPin(POILayer poiLayer, Pin pin, boolean select,
            boolean select2, boolean isNewPin)
    {
        if(poiLayer == mStandAloneLayer)
            return -1;
        MapLayer3 pinLayer = findPinLayer(poiLayer);
        if(pinLayer == null)
            return -1;
        int index = pinLayer.findPinIndex(pin, select, select2, true);
        // The pin is tagged with its POILayer after the lookup, whatever index was returned.
        pin.setPOILayer(poiLayer);
        return index;
    }

    /**
     * True as soon as any touchable layer other than traffic and location reports a pin in range
     * of (x, y). Layers are checked in ascending order.
     */
    public boolean hitTestLayers(int x, int y, boolean checkEdgesOnly)
    {
        Vector vec = layers.getAscending();
        for (int i = 0; i < vec.size(); i++)
        {
            MapLayer2 layer = (MapLayer2) vec.elementAt(i);
            if (layer != mTrafficIncidentsLayer && layer != mLocationLayer && layer.isTouchable())
            {
                if (((MapLayer3) layer).isPinInRange(x, y))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Offers the update to each non-traffic layer in ascending order and stops at the first whose
     * handlePinTap accepts it.
     */
    public boolean updatePin(int pinIndex, Pin pin, boolean showBubble, boolean animate)
    {
        Vector children = layers.getAscending();
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if(layer != mTrafficIncidentsLayer
                    && ((PinLayerBase) layer).handlePinTap(pinIndex, pin, showBubble, animate))
                return true;
        }

        return false;
    }

    public boolean showBoundingBox(Coordinates coord1,
            Coordinates coord2, Rectangle rect, boolean showSavedImage,
            int maxZoom, boolean animate)
    {
        return ((TileMapControl) getParent()).showBoundingBox(coord1, coord2, rect, showSavedImage, maxZoom, animate);
    }

    /**
     * Sets the bubble state and heading on the location marker, then delegates the move to
     * moveLocation with the location's coordinates and accuracy.
     */
    public boolean setLocation(Location location, boolean showBubble,
            boolean showMapLocation, boolean bAnimated, boolean zoomToBubbleRange, boolean moveCenter)
    {
        mLocationLayer.setSelected(showBubble);
        double heading = -1;
        // The heading is used only when bit value 8 of getValid() is set; otherwise -1 is passed
        // to the marker.
        if((location.getValid() & 8) != 0)
            heading = location.getHeading();
        mLocationLayer.setHeading(heading);
        return moveLocation(new Coordinates(location.getLatitude(), location
                .getLongitude()), location.getAccuracy(), showMapLocation,
                bAnimated, zoomToBubbleRange, moveCenter);
    }

    /**
     * Fails for the standalone handle or any unlinked POILayer, because findPinLayer returns null
     * for them. It also fails when the layer's name is not registered in `layers`.
     */
    public boolean removePOILayer(POILayer poiLayer)
    {

        MapLayer3 pinLayer = findPinLayer(poiLayer);
        if(pinLayer == null)
            return false;
        if(layers.getMarker(pinLayer.getName()) == null)
        {
            return false;
        }
        else
        {
            // Teardown mirrors addPOILayer: the pins are cleared, the layer is dropped from the
            // registry and the offscreen list, and its POI tile layer, if it has one, is removed
            // from the parent both as a layer and as an offscreen layer.
            pinLayer.removeAllPins();
            layers.removeMarker(pinLayer);
            ((TileMapControl) getParent()).removeOffscreenLayer(pinLayer);
            PoiTileLayer tileLayer = pinLayer.getTileRenderer();
            if(tileLayer != null)
            {
                ((TileMapControl) getParent()).removeLayer(tileLayer);
                ((TileMapControl) getParent()).removeOffscreenLayer(tileLayer);
            }
            setFlags(false, false);
            return true;
        }
    }

    /**
     * The standalone handle fits the view to the pins of every eligible layer. Any other handle
     * fits only its own layer, and an unknown handle returns false.
     */
    public boolean zoomToLayer(POILayer poiLayer, Rectangle rectangle,
            boolean allPins)
    {
        if(poiLayer == mStandAloneLayer)
            return zoomToPins(rectangle);
        MapLayer3 pinLayer = findPinLayer(poiLayer);
        if(pinLayer == null)
            return false;
        else
            return pinLayer.showPinsInBounds(rectangle, allPins);
    }

    /**
     * Asks each non-traffic layer in ascending order to select the pin, and stops at the first
     * that accepts.
     */
    public boolean selectPin(Pin pin,
            boolean forceRedrawIfHighlighted)
    {
        Vector children = layers.getAscending();
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if(layer != mTrafficIncidentsLayer
                    && ((PinLayerBase) layer).canSelectPin(pin,
                            forceRedrawIfHighlighted))
                return true;
        }

        return false;
    }

    /**
     * Gesture dispatch, shared by every gesture handler below: layers are visited in descending
     * registry order, non-touchable layers are skipped, and the first layer to return true ends
     * the walk. The result is false only if no layer handled the event.
     */
    @Override
    public boolean onScale(TouchEvent event)
    {
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
                break;
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onScale(event);
            i++;
        }while(true);
        return handled;
    }

    @Override
    public boolean onRotate(TypedEvent typedEvent)
    {
        // The two-finger flag is set before dispatch; only onTapUp can clear it.
        mTwoFingerActive = true;
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
                break;
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onRotate(typedEvent);
            i++;
        } while(true);
        return handled;
    }

    /**
     * Same descending dispatch as onScale, applied to long presses.
     */
    @Override
    public boolean onLongPress2(KeyEventWrapper keyEvent)
    {
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
                break;
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onLongPress2(keyEvent);
            i++;
        } while(true);
        return handled;
    }

    /**
     * Same descending dispatch as onScale, applied to double-tap events.
     */
    @Override
    public boolean onDoubleTapEvent(KeyEventMessage keyEventMessage)
    {
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
                break;
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onDoubleTapEvent(keyEventMessage);
            i++;
        } while(true);
        return handled;
    }

    /**
     * The bound 12 matches the length of mPinImageNames; other ids give null.
     */
    public PinImage getPinImage(int pinId)
    {
        if(pinId >= 0 && pinId < 12)
            return mPinImages[pinId];
        else
            return null;
    }

    /**
     * Creates a layer for type 5 or 4, names it with its id, registers it in `layers` and as an
     * offscreen layer on the parent, and links it to a new POILayer that is returned. For example,
     * the first custom pin layer gets id 13000 and the name "NBI_CUSTOM_PIN_LAYER13000", and the
     * second gets 13001. Any other type returns null and creates nothing.
     */
    public POILayer addPOILayer(int poiLayerType)
    {
        int id;
        MapLayer3 mapLayer = null;
        // 5: custom pin layer, 4: custom POI layer
        if(poiLayerType == 5)
        {
            id = mCustomPinLayerCount++ + 13000;
            mapLayer = MapViewFactory.createMapViewWithZoom(getLtkContext(),
                "NBI_CUSTOM_PIN_LAYER" + id, this,
                (MapViewportOptions)getMapView(), id);
        }
        else
        if(poiLayerType == 4)
        {
            id = mCustomPoiLayerCount++ + 10000;
            mapLayer = MapViewFactory.createMapViewWithZoom(getLtkContext(),
                "NBI_CUSTOM_POI_LAYER" + id, this,
                (MapViewportOptions)getMapView(), id);
        } else
        {
            return null;
        }

        layers.addMarker(mapLayer);
        ((TileMapControl) getParent()).addOffscreenLayer(mapLayer);
        POILayer poiLayer = new POILayer();
        mapLayer.setPOILayer(poiLayer);
        return poiLayer;
    }

    /**
     * Builds a custom layer through addPOILayer(layerType), which only creates a layer for types 4
     * and 5, then gives it an overlay, bounds, callbacks and a POI tile layer that feeds it.
     */
    public POILayer addPOILayer(String layerName, BoundingBox boundingBox, int minZoom, int
            maxZoom, int layerType, int refreshInterval, MapView.POIExtractionCallbackListener
            poiExtractionCallback, MapView.UserParameterCallbackListener userParameterCallback,
                                Object userData)
    {
        POILayer poiLayer = addPOILayer(layerType);
        MapLayer3 mapLayer3 = findPinLayer(poiLayer);
        // The sentinels -1 for minZoom and -2 for maxZoom are replaced with the map manager's
        // global zoom limits.
        if(minZoom == -1)
            minZoom = MapManager.getInstance().getMinZoom();
        if(maxZoom == -2)
            maxZoom = MapManager.getInstance().getMaxZoom();
        mapLayer3.setOverlay(new Overlay("auto_pin", layerName, "", "", "", true,
                minZoom, maxZoom, 0, "", "", 256));
        mapLayer3.setBounds(boundingBox);
        mapLayer3.setUserData(userData);
        mapLayer3.setPoiCallback(poiExtractionCallback);
        mapLayer3.setUserParameterCallback(userParameterCallback);
        // The tile layer gets its own counter, offset by 5100, so the first one is named
        // "POI_TILE_LAYER5100" with request id 5100.
        int requestId = mPoiTileLayerCount++;
        String layerName2 = (new StringBuilder()).append(
                "POI_TILE_LAYER").append(
                requestId + 5100).toString();
        PoiTileLayer poiTileLayer = MapViewFactory.createAutoPinLayer(getLtkContext(),
                layerName2, (TileMapControl) getParent(), 
                (MapViewportOptions) getMapView(),
                requestId + 5100);
        ((TileMapControl) getParent()).addLayer(poiTileLayer);
        ((TileMapControl) getParent()).addOffscreenLayer(poiTileLayer);
        poiTileLayer.setPOILayer(poiLayer);
        // Recording the tile layer as the layer's renderer is what lets removePOILayer find it and
        // remove it from the parent again.
        mapLayer3.setTileRenderer(poiTileLayer);
        // The refresh interval has a floor of 15 and is multiplied by 1000 before it is passed on;
        // for example, 10 becomes 15 and is passed as 15000.
        if (refreshInterval < 15) {
            refreshInterval = 15;
        }
        poiTileLayer.setRefreshInterval((refreshInterval * 1000));
        setChildVisible(mapLayer3, true);
        return poiLayer;
    }

    /**
     * Finds the previous pin across layers in descending order, skipping traffic, location and
     * non-touchable layers, with no wrap-around. An index of -1 starts from the first eligible
     * layer's last pin. If the pin's owning layer cannot be found, -1 is returned.
     */
    public int findPrevPin(int i)
    {
        Object sourceLayer = null;
        boolean passedSource = false;
        if(i == -1)
        {
            sourceLayer = null;
            passedSource = true;
        }
        else
        {
            sourceLayer = findLayerWithPin(i);
            if(sourceLayer == null)
                return -1;
            passedSource = false;
        }
        Vector children = layers.getDescending();
        for(int k = 0; k < children.size(); k++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(k);
            if(layer != mTrafficIncidentsLayer && layer != mLocationLayer
                    && layer.isTouchable())
            {
                // This check comes before the source-layer check. On the source layer's own pass
                // passedSource is still false, so the source layer is searched from i and never
                // restarted from -1.
                if(passedSource)
                {
                    int pinIndex = ((PinLayerBase) layer).getPrevPin(-1);
                    if(pinIndex != -1)
                        return pinIndex;
                }
                // When the source layer has no earlier pin, the search moves on to the following
                // layers, each searched from its start. For example, with layers C, B, A and i in
                // B: if B.getPrevPin(i) is -1, the result is A.getPrevPin(-1).
                if(layer == sourceLayer)
                {
                    int pinIndex = ((PinLayerBase) layer).getPrevPin(i);
                    if(pinIndex != -1)
                        return pinIndex;
                    passedSource = true;
                }
            }
        }

        return -1;
    }

    /**
     * The mirror of findPrevPin: it walks the layers in ascending order with getNextPin, so it
     * returns the next pin in the same layer or the first pin of a later eligible layer, and -1
     * after the last one.
     */
    public int findNextPin(int i)
    {
        Object sourceLayer = null;
        boolean passedSource = false;
        if(i == -1)
        {
            sourceLayer = null;
            passedSource = true;
        }
        else
        {
            sourceLayer = findLayerWithPin(i);
            if(sourceLayer == null)
                return -1;
            passedSource = false;
        }
        // If the owning layer is the location layer or is not touchable, it is never matched in
        // this loop and the result is -1.
        Vector children = layers.getAscending();
        for(int k = 0; k < children.size(); k++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(k);
            if(layer != mTrafficIncidentsLayer && layer != mLocationLayer
                    && layer.isTouchable())
            {
                if(passedSource)
                {
                    int pinIndex = ((PinLayerBase) layer).getNextPin(-1);
                    if(pinIndex != -1)
                        return pinIndex;
                }
                if(layer == sourceLayer)
                {
                    int pinIndex = ((PinLayerBase) layer).getNextPin(i);
                    if(pinIndex != -1)
                        return pinIndex;
                    passedSource = true;
                }
            }
        }

        return -1;
    }

    /**
     * Matches by identity against every layer except the location layer, so the traffic layer can
     * also be returned. A null handle returns null.
     */
    public MapLayer3 findPinLayer(POILayer poiLayer)
    {
        if(poiLayer == null)
            return null;
        Vector children = layers.getAscending();
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if(layer != mLocationLayer)
            {
                MapLayer3 pinLayer = (MapLayer3) layer;
                if(pinLayer.getPOILayer() == poiLayer)
                    return pinLayer;
            }
        }

        return null;
    }

    /**
     * Draws every layer, including traffic and location, in ascending order, so later layers paint
     * over earlier ones on the canvas.
     */
    public void drawLayers(Canvas canvas, Rectangle visibleRegion, boolean showPopup)
    {
        Vector vec = layers.getAscending();
        for(int i = 0; i < vec.size(); i++)
        {
            MapLayer2 mapLayer = (MapLayer2) vec.elementAt(i);
            ((PinLayerBase) mapLayer).drawPins(canvas, visibleRegion, showPopup);
        }
    }

    /**
     * Offers the pin id to each non-traffic layer in ascending order and stops at the first whose
     * setPinVisible accepts it.
     */
    public boolean selectPinAt(int pinId, boolean visible)
    {
        Vector children = layers.getAscending();
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if(layer != mTrafficIncidentsLayer
                    && ((PinLayerBase) layer).setPinVisible(pinId, visible))
                return true;
        }

        return false;
    }

    /**
     * Stops at the first layer, other than traffic and location, whose focusPin accepts the id.
     */
    public boolean zoomToPin(int id, int zoom, boolean animate)
    {
        Vector children = layers.getAscending();
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if(layer != mTrafficIncidentsLayer && layer != mLocationLayer
                    && ((MapLayer3) layer).focusPin(id, zoom, animate))
                return true;
        }

        return false;
    }

    /**
     * Unlike setLocation, this always clears the location marker's bubble selection before moving
     * it.
     */
    public boolean setLocationFixed(Coordinates coordinates, int radius,
            boolean showBubble, boolean animateCenter, boolean scrollScreen,
            boolean zoomToBubbleRange)
    {
        mLocationLayer.setSelected(false);
        return moveLocation(coordinates, radius, showBubble, animateCenter,
                scrollScreen, zoomToBubbleRange);
    }

    @Override
    public boolean onTapUp(TouchEvent2 event)
    {
        // An action code of 0 clears the two-finger handled. Otherwise the handled stays set once set,
        // or becomes set when more than one pointer is down. onTouchMove and onSingleTapConfirmed
        // ignore input while it is set.
        mTwoFingerActive = event.getTouchEvent().getAction() != 0
                && (mTwoFingerActive || event.getTouchEvent()
                        .getPointerCount() > 1);
        // Same descending dispatch as onScale; the two-finger flag above is updated before any
        // layer sees the event.
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
                break;
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onTapUp(event);
            i++;
        } while(true);
        return handled;
    }

    /**
     * Same descending dispatch as onScale, applied to double-tap-up.
     */
    @Override
    public boolean onDoubleTapUp(KeyEventMessage event)
    {
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
                break;
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onDoubleTapUp(event);
            i++;
        } while(true);
        return handled;
    }

    /**
     * Dragging, dropping and the pin being dragged apply only to the default pin layer.
     */
    public void cancelPinDrag()
    {
        mPinLayer.cancelPinDrag();
    }

    public TileMapControl getMapView2()
    {
        return (TileMapControl) getParent();
    }

    /**
     * Pass this handle to the POILayer-keyed methods to act on all pin layers together.
     */
    public POILayer getStandaloneLayer()
    {
        return mStandAloneLayer;
    }

    /**
     * Drops a pin on the default pin layer at screen point (x, y) and returns that layer's result.
     */
    public int dropPin(int x, int y)
    {
        return mPinLayer.dropPinAt(x, y, true);
    }

    /**
     * Same descending dispatch as onScale, applied to long-press motion events.
     */
    @Override
    public boolean onLongPressEvent(MotionEvent event)
    {
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
                break;
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onLongPressEvent(event);
            i++;
        } while(true);
        return handled;
    }

    /**
     * Clears the selection on every registered layer, including traffic and location.
     */
    public void deselectAll()
    {
        Vector children = layers.getAscending();
        for(int j = 0; j < children.size(); j++)
        {
            PinLayerBase layer = (PinLayerBase) children.elementAt(j);
            layer.clearSelection();
        }

    }

    /**
     * Uses findActiveLayer, which includes traffic and location. getSelectedPinIndex below only
     * looks at touchable non-traffic layers, so the two can disagree.
     */
    public Pin getSelectedPin()
    {
        PinLayerBase pinLayer = findActiveLayer();
        if(pinLayer == null)
            return null;
        else
            return pinLayer.getSelectedPin();
    }

    /**
     * Returns the first selected index found among touchable non-traffic layers in ascending
     * order, or -1 when none is found.
     */
    public int getSelectedPinIndex()
    {
        Vector children = layers.getAscending();
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if(layer != mTrafficIncidentsLayer && layer.isTouchable())
            {
                int i = ((PinLayerBase) layer).getSelectedPinIndex();
                if(i != -1)
                    return i;
            }
        }

        return -1;
    }

    @Override
    public boolean onTouchMove(MotionEvent event)
    {
        // Moves are ignored while a rotate or multi-pointer touch is active.
        if(mTwoFingerActive)
            return false;
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
                break;
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onTouchMove(event);
            i++;
        } while(true);
        return handled;
    }

    /**
     * Fits the view to the pins of every touchable layer other than traffic and location. It
     * returns false without moving the map when no layer reports any pins.
     */
    public boolean zoomToPins(Rectangle rectangle)
    {
        // The two corners start at opposite extremes and are passed to each eligible layer's
        // computeBounds to accumulate into.
        Coordinates point1 = new Coordinates(180, 180);
        Coordinates point2 = new Coordinates(-180, -180);
        Vector children = layers.getAscending();
        boolean found = false;
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            // `|=` does not short-circuit, so every eligible layer's computeBounds still runs
            // after one has already reported pins.
            if(layer != mTrafficIncidentsLayer && layer != mLocationLayer
                    && layer.isTouchable())
                found |= ((MapLayer3) layer).computeBounds(point1,
                        point2, rectangle == null);
        }

        if(!found)
        {
            return false;
        }
        else
        {
            // Drawing on the default pin layer is suppressed before the animated move. The zoom
            // cap is 19 when a target rectangle is given and 15 otherwise.
            mPinLayer.suppressDraw();
            showBoundingBox(point1, point2, rectangle, false,
                    rectangle != null ? 19 : 15, true);
            return true;
        }
    }

    /**
     * Removes the pins of every layer except traffic, including the location layer.
     */
    public void clearAllPinLayers()
    {
        Vector children = layers.getAscending();
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if(layer != mTrafficIncidentsLayer)
                ((PinLayerBase) layer).removeAllPins();
        }

    }

    public int getOverlayCount()
    {
        return ((TileMapControl) getParent()).getSecondaryTileSource().size();
    }

    /**
     * Only layers with an overlay, which the second addPOILayer sets, are cleared. These layers
     * use clearPins rather than removeAllPins, after their selection is cleared.
     */
    public void refreshPinLayers()
    {
        Vector vec = layers.getAscending();
        for(int i = 0; i < vec.size(); i++)
        {
            MapLayer2 mapLayer = (MapLayer2) vec.elementAt(i);
            if(mapLayer != mTrafficIncidentsLayer && mapLayer != mLocationLayer)
            {
                MapLayer3 pinLayer = (MapLayer3) mapLayer;
                if(pinLayer.getOverlay() != null)
                {
                    pinLayer.clearSelection();
                    pinLayer.clearPins();
                }
            }
        }
    }

    /**
     * Sums getPinCount over every layer except traffic and location.
     */
    public int getTotalPinCount()
    {
        Vector children = layers.getAscending();
        int i = 0;
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if(layer != mTrafficIncidentsLayer && layer != mLocationLayer)
                i += ((PinLayerBase) layer).getPinCount();
        }

        return i;
    }

    public POILayer getDefaultPOILayer()
    {
        return mDefaultPOILayer;
    }

    /**
     * The standalone handle steps across all layers through findNextPin. Any other handle stays
     * within its own layer, and an unknown one gives -1.
     */
    public int getNextPin(POILayer poiLayer, int i)
    {
        if(poiLayer == mStandAloneLayer)
            return findNextPin(i);
        MapLayer3 pinLayer = findPinLayer(poiLayer);
        if(pinLayer == null)
            return -1;
        else
            return pinLayer.getNextPin(i);
    }

    /**
     * Looks up the owning layer with findLayerWithPin, so traffic pins are never returned.
     */
    public Pin getPin(int i)
    {
        PinLayerBase pinLayerBase = findLayerWithPin(i);
        if(pinLayerBase == null)
            return null;
        else
            return pinLayerBase.getPin(i);
    }

    /**
     * The standalone handle counts the pins in all layers; an unknown handle counts 0.
     */
    public int getPinCount(POILayer poiLayer)
    {
        if(poiLayer == mStandAloneLayer)
            return getTotalPinCount();
        MapLayer3 pinLayer = findPinLayer(poiLayer);
        if(pinLayer == null)
            return 0;
        else
            return pinLayer.getPinCount();
    }

    /**
     * The mirror of getNextPin, using findPrevPin and getPrevPin.
     */
    public int getPrevPin(POILayer poiLayer, int i)
    {
        if(poiLayer == mStandAloneLayer)
            return findPrevPin(i);
        MapLayer3 pinLayer = findPinLayer(poiLayer);
        if(pinLayer == null)
            return -1;
        else
            return pinLayer.getPrevPin(i);
    }

    public boolean isTrafficIncidentsLayerVisible()
    {
        return isChildVisible(mTrafficIncidentsLayer);
    }

    public Coordinates mapGetLocation()
    {
        return mLocationLayer.getCoordinates();
    }

    /**
     * The location marker's visibility and the interactive flag change only when the requested
     * state differs. It returns true in every case.
     */
    public boolean mapShowLocation(boolean bShowLocation)
    {
        if(mLocationLayer.isVisible() != bShowLocation)
        {
            mLocationLayer.setVisible(bShowLocation);
            setInteractive(false);
        }
        return true;
    }

    /**
     * Same descending dispatch as onScale, applied to double taps.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
                break;
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onDoubleTap(event);
            i++;
        } while(true);
        return handled;
    }

    /**
     * Same descending dispatch as onScale, applied to touch-down.
     */
    @Override
    public boolean onDown(MotionEvent event)
    {
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
                break;
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onDown(event);
            i++;
        } while(true);
        return handled;
    }

    /**
     * Same descending dispatch as onScale; the result is returned from inside the loop.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY)
    {
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
            {
                return handled;
            }
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onFling(e1, e2, velocityX, velocityY);
            i++;
        }while(true);
    }

    /**
     * Tap resolution in stages: a pin in range on any touchable layer, then a plain hit test when
     * nothing is selected, then a search that starts from the active layer and cycles through the
     * touchable layers. Nothing is handled while two fingers are active.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event)
    {
        if(mTwoFingerActive)
            return false;
        int x = (int)event.getX();
        int y = (int)event.getY();
        Vector children = layers.getDescending();
        // If any touchable layer has a pin in range of the tap, every touchable layer gets
        // onPinsChanged(x, y) and the tap is consumed without the selection search below.
        boolean pinInRange = false;
        int i = 0;
        do
        {
            if(i >= children.size() || pinInRange)
                break;
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable()
                    && ((PinLayerBase) layer).isPinInRange(x, y))
                pinInRange = true;
            i++;
        } while(true);
        if(pinInRange)
        {
            for(int k = 0; k < children.size(); k++)
            {
                MapLayer2 child = (MapLayer2) children.elementAt(k);
                if(child.isTouchable())
                    ((PinLayerBase) child).onPinsChanged(x, y);
            }

            return true;
        }
        // With no selected pin anywhere, the tap falls through to handleTap's ascending hit test.
        PinLayerBase activeLayer = findActiveLayer();
        if(activeLayer == null)
            return handleTap(x, y);
        PinLayerBase searchLayer = activeLayer;
        // The first probe passes the current selection index to pinIndexAt3. The following probes
        // use pinIndexAt on the next layers, and the active layer itself is probed once more
        // before the loop stops.
        int pinIndex = activeLayer.pinIndexAt3(activeLayer.getSelectedPinIndex(), x, y);
        // Cycle through the touchable layers until a pin is hit or the active layer is reached again.
        while(pinIndex == -1) 
        {
            searchLayer = nextPinLayer(searchLayer);
            pinIndex = searchLayer.pinIndexAt(x, y);
            if(searchLayer == activeLayer)
                break;
        }
        // When no layer has a pin under the tap, every selection is cleared and the tap is
        // reported as not handled.
        if(pinIndex == -1)
        {
            deselectAll();
            return false;
        }
        boolean consumed = false;
        // The layer root is notified only when getPin finds the index in a non-traffic layer. If
        // nobody consumes the touch, the layer that was hit shows the pin itself.
        if(getPin(pinIndex) != null)
            consumed = getParent().getLayerRoot().onPinTouched(pinIndex, false);
        if(!consumed)
            searchLayer.setPinVisible(pinIndex, true);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        Vector children = layers.getDescending();
        boolean handled = false;
        int i = 0;
        do
        {
            if(i >= children.size() || handled)
            {
                return handled;
            }
            MapLayer2 layer = (MapLayer2) children.elementAt(i);
            if(layer.isTouchable())
                handled = layer.onSingleTapUp(event);
            i++;
        } while(true);
    }

    /**
     * Hit-tests touchable layers in ascending order, so on overlap the lowest layer wins. It
     * returns true on any hit, whether or not the listener consumed the touch.
     */
    public boolean handleTap(int x, int y)
    {
        Vector children = layers.getAscending();
        for (int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if (layer.isTouchable())
            {
                PinLayerBase pinlayer = (PinLayerBase) layer;
                int pinIndex = pinlayer.pinIndexAt(x, y);
                if (pinIndex != -1)
                {
                    boolean taped = false;
                    // Traffic incident pins are shown without notifying the pin touch listener.
                    if (layer != mTrafficIncidentsLayer)
                    {
                        taped = getParent().getLayerRoot().onPinTouched(pinIndex, false);
                    }
                    if (!taped)
                    {
                        pinlayer.setPinVisible(pinIndex, true);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The standalone handle clears every layer except traffic. An unknown handle does nothing.
     */
    public void removeAllPins(POILayer layer)
    {
        if(layer == mStandAloneLayer)
        {
            clearAllPinLayers();
        }
        else
        {
            MapLayer3 pinLayer = findPinLayer(layer);
            if(pinLayer == null)
                return;
            pinLayer.removeAllPins();
        }
    }

    public void removePin(int i)
    {
        Vector children = layers.getAscending();
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if(layer != mTrafficIncidentsLayer
                    && ((PinLayerBase) layer).isPinHighlighted(i))
                return;
        }

    }

    public void setPinDuringDrag(Pin pin)
    {
        mPinLayer.setPinDuringDrag(pin);
    }

    /**
     * Stops at the first layer, other than traffic and location, whose setPinImage accepts the
     * index.
     */
    public boolean setPinImage(int pinIndex, PinImage image)
    {
        Vector children = layers.getAscending();
        for(int j = 0; j < children.size(); j++)
        {
            MapLayer2 layer = (MapLayer2) children.elementAt(j);
            if(layer != mTrafficIncidentsLayer && layer != mLocationLayer
                    && ((MapLayer3) layer).setPinImage(pinIndex, image))
                return true;
        }

        return false;
    }

    /**
     * Only pin types 1 to 7 can be replaced, which excludes the drag, traffic and empty images.
     * Example: pinType 3 replaces index 2, the image loaded from "pin_red.png".
     */
    public boolean setStandardPinImage(int pinType, PinImage image)
    {
        if(pinType < 1
                || pinType > 7)
        {
            return false;
        }
        else
        {
            mPinImages[pinType - 1] = image;
            // After the manager's own table is updated, the new image is pushed to every layer
            // except traffic and location, whether or not they are touchable.
            Vector children = layers.getAscending();
            for(int j = 0; j < children.size(); j++)
            {
                MapLayer2 layer = (MapLayer2) children.elementAt(j);
                if(layer != mTrafficIncidentsLayer
                        && layer != mLocationLayer)
                    ((MapLayer3) layer).setStandardPinImage(pinType, image);
            }

            return true;
        }
    }
}
