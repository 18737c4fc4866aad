/*
 * A map overlay layer that draws zoom-in, zoom-out and traffic buttons along the bottom right of
 * the viewport and turns touches on them into zoom and traffic-layer changes on the TileMapControl
 * it wraps. A gesture starts in onDown (or in onTapUp's down action), which records downEvent. The
 * later handlers act only while downEvent is set, and most clear it when done. updateButtonStates
 * derives each button's enabled or toggle state from the map's zoom limits and traffic visibility,
 * and most changes are followed by attachChild with the layer's own viewport.
 */
package evridor.sdk;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Rectangle;

public class ZoomLayer extends MapLayer2
{
    /**
     * The ids 1, 2 and 3 used as literals in this class match ZOOM_IN_BUTTON, ZOOM_OUT_BUTTON and
     * TRAFFIC_BUTTON, and 0 matches NO_BUTTON. MARGIN equals the 4-pixel inset used in draw.
     */
    private static final int ZOOM_OUT_BUTTON = 2;
    private static final int NO_BUTTON = 0;
    private static final int ZOOM_IN_BUTTON = 1;
    private static final int ZOOM_OUT_ZONE = 2;
    private static final int TRAFFIC_BUTTON = 3;
    private static final int MARGIN = 4;
    private static final int PADDING = 4;
    private static final String TAG = "ZoomLayer";
    /**
     * Copy of the down event that started a gesture. It is null when no gesture is pending, and
     * every later gesture handler checks it before acting.
     */
    protected MotionEvent downEvent;
    protected TileMapControl mapView3;
    /**
     * Wanted visibility. draw makes the buttons visible when the flag is true, and the setters
     * hide them at once when it is false.
     */
    protected boolean zoomButtonsVisible;
    protected boolean trafficButtonVisible;
    private StatefulImageButton zoomOutButton;
    private StatefulImageButton zoomInButton;
    private ToggleSprite trafficButton;
    
    protected ZoomLayer(final LTKContext ltkContext, final String s, final MapLayer2 mapLayer2, final MapViewport mapViewport) {
        super(ltkContext, s, mapLayer2, mapViewport);
        this.zoomButtonsVisible = true;
        this.trafficButtonVisible = true;
        // The parent layer must be a TileMapControl, or this cast throws.
        this.mapView3 = (TileMapControl)mapLayer2;
        final IconResourceCache layerGroup = this.getLayerGroup();
        this.zoomOutButton = new StatefulImageButton(layerGroup, 2, "zoomout.png", "zoomout_disabled.png", "zoomout_hot.png");
        this.zoomInButton = new StatefulImageButton(layerGroup, 1, "zoomin.png", "zoomin_disabled.png", "zoomin_hot.png");
        this.trafficButton = new ToggleSprite(layerGroup, 3, "traffic_show.png", "traffic_hide.png", "traffic_disabled.png", "traffic_hot.png");
        // Sets the buttons' states before the first draw. It needs mapView3, assigned above.
        this.updateButtonStates();
    }
    
    /**
     * True when the touch lies inside the bounds of button buttonId. An id of 0 or any unknown id
     * gives false. Unlike buttonAt, this ignores visibility.
     */
    private boolean hitsButton(final int buttonId, final TouchEvent2 touchEvent2) {
        final Rectangle rectangle = new Rectangle();
        final MotionEvent touchEvent3 = touchEvent2.getTouchEvent();
        if (buttonId == 1) {
            rectangle.set(this.zoomInButton.getLeft(), this.zoomInButton.getTop(), this.zoomInButton.getLeft() + this.zoomInButton.getWidth(), this.zoomInButton.getTop() + this.zoomInButton.getHeight());
            if (rectangle.isPointInRectangle((int)touchEvent3.getX(), (int)touchEvent3.getY())) {
                return true;
            }
        }
        else if (buttonId == 2) {
            rectangle.set(this.zoomOutButton.getLeft(), this.zoomOutButton.getTop(), this.zoomOutButton.getLeft() + this.zoomOutButton.getWidth(), this.zoomOutButton.getTop() + this.zoomOutButton.getHeight());
            if (rectangle.isPointInRectangle((int)touchEvent3.getX(), (int)touchEvent3.getY())) {
                return true;
            }
        }
        else if (buttonId == 3) {
            rectangle.set(this.trafficButton.getLeft(), this.trafficButton.getTop(), this.trafficButton.getLeft() + this.trafficButton.getWidth(), this.trafficButton.getTop() + this.trafficButton.getHeight());
            if (rectangle.isPointInRectangle((int)touchEvent3.getX(), (int)touchEvent3.getY())) {
                return true;
            }
        }
        return false;
    }
    
    // returns 1 for zoom in, 2 for zoom out, 3 for traffic, 0 for none
    private int buttonAt(final TouchEvent2 touchEvent2) {
        final Rect rect = new Rect();
        final Rect rect2 = new Rect();
        final MotionEvent touchEvent3 = touchEvent2.getTouchEvent();
        final int x = (int)touchEvent3.getX();
        final int y = (int)touchEvent3.getY();
        // A zero-size rect at the touch point. Android's Rect.intersect with it is true only when
        // the point lies strictly inside a button, so edges miss. For example, with left 100 and
        // width 40, x 101 to 139 hits and x 100 misses. intersect also shrinks rect, which is why
        // rect is set again before each test.
        rect2.set(x, y, x, y);
        rect.set(this.zoomInButton.getLeft(), this.zoomInButton.getTop(), this.zoomInButton.getLeft() + this.zoomInButton.getWidth(), this.zoomInButton.getTop() + this.zoomInButton.getHeight());
        // Hidden buttons never match. Zoom in is tested first, so it wins where bounds overlap.
        if (this.zoomInButton.isVisible() && rect.intersect(rect2)) {
            return 1;
        }
        rect.set(this.zoomOutButton.getLeft(), this.zoomOutButton.getTop(), this.zoomOutButton.getLeft() + this.zoomOutButton.getWidth(), this.zoomOutButton.getTop() + this.zoomOutButton.getHeight());
        if (this.zoomOutButton.isVisible() && rect.intersect(rect2)) {
            return 2;
        }
        rect.set(this.trafficButton.getLeft(), this.trafficButton.getTop(), this.trafficButton.getLeft() + this.trafficButton.getWidth(), this.trafficButton.getTop() + this.trafficButton.getHeight());
        if (this.trafficButton.isVisible() && rect.intersect(rect2)) {
            return 3;
        }
        return 0;
    }
    
    /**
     * In this layer, zooming in raises the level toward getMaxZoom() and zooming out lowers it
     * toward getMinZoom(). Each button is disabled when its limit is reached. Traffic state is 1
     * when the layer is shown, 4 when it is not, and 2 when the button is hidden.
     */
    private void updateButtonStates() {
        final int zoomLevel = this.mapView3.getZoomLevel();
        final int minZoom = this.mapView3.getMinZoom();
        final int maxZoom = this.mapView3.getMaxZoom();
        // While the zoom buttons are hidden, their enabled state is left alone; draw recomputes it
        // when they are shown.
        if (this.zoomButtonsVisible) {
            this.zoomInButton.setEnabled(zoomLevel != maxZoom);
            this.zoomOutButton.setEnabled(zoomLevel != minZoom);
        }
        if (this.trafficButtonVisible) {
            this.trafficButton.setState(this.mapView3.isTrafficLayerVisible() ? 1 : 4);
        }
        else {
            this.trafficButton.setState(2);
        }
    }
    
    /**
     * Hiding takes effect at once, also for taps; showing takes effect on the next draw.
     */
    public void setZoomButtonsVisible(final boolean zoomButtonsVisible) {
        this.zoomButtonsVisible = zoomButtonsVisible;
        if (!zoomButtonsVisible) {
            this.zoomInButton.setVisible(false);
            this.zoomOutButton.setVisible(false);
        }
    }
    
    /**
     * As with the zoom buttons, hiding takes effect at once and showing waits for draw. The flag
     * also makes updateButtonStates put the traffic button in state 2.
     */
    public void setTrafficButtonVisible(final boolean trafficButtonVisible) {
        this.trafficButtonVisible = trafficButtonVisible;
        if (!trafficButtonVisible) {
            this.trafficButton.setVisible(false);
        }
    }
    
    @Override
    public void draw(final Canvas canvas, final Rectangle rectangle, final boolean b) {
        // An invisible layer draws nothing and leaves button positions as they were.
        if (!this.isVisible()) {
            return;
        }
        final int zoomLevel = this.mapView3.getZoomLevel();
        final int minZoom = this.mapView3.getMinZoom();
        final int maxZoom = this.mapView3.getMaxZoom();
        final Rectangle viewport = this.getViewport();
        DebugLog.log("ZoomLayer.draw(rectangle)", viewport.toString());
        final int width = viewport.getWidth();
        final int height = viewport.getHeight();
        // Bottom edge of every button, 4 pixels above the viewport's bottom.
        final int buttonBottom = height - 4;
        // buttons are laid out right to left along the bottom edge
        int left = width - 4;
        if (this.zoomButtonsVisible) {
            // For example, with width 320 and 40-pixel buttons: zoom in goes at 276, traffic at
            // 276 - 40 - 2 = 234, and zoom out at 234 - 40 - 2 = 192. When traffic is hidden, zoom
            // out sits 2 pixels left of zoom in.
            left -= this.zoomInButton.getWidth();
            this.zoomInButton.translate(left, buttonBottom - this.zoomInButton.getHeight());
            // Enabled state is recomputed on every draw from the zoom limits, the same rule
            // updateButtonStates uses.
            if (zoomLevel == maxZoom) {
                this.zoomInButton.setEnabled(false);
            }
            else if (!this.zoomInButton.isEnabled()) {
                this.zoomInButton.setEnabled(true);
            }
            this.zoomInButton.setVisible(true);
            this.zoomInButton.draw(canvas);
        }
        if (this.trafficButtonVisible) {
            left = left - this.trafficButton.getWidth() - 2;
            this.trafficButton.translate(left, height - 4 - this.trafficButton.getHeight());
            this.trafficButton.setVisible(true);
            this.trafficButton.draw(canvas);
        }
        if (this.zoomButtonsVisible) {
            // Computed from left after the traffic step, so the zoom-out position depends on
            // whether traffic is shown.
            final int zoomOutLeft = left - this.zoomOutButton.getWidth() - 2;
            this.zoomOutButton.translate(zoomOutLeft, buttonBottom - this.zoomOutButton.getHeight());
            if (zoomLevel == minZoom) {
                this.zoomOutButton.setEnabled(false);
            }
            else if (!this.zoomOutButton.isEnabled()) {
                this.zoomOutButton.setEnabled(true);
            }
            this.zoomOutButton.setVisible(true);
            this.zoomOutButton.draw(canvas);
        }
    }
    
    @Override
    public boolean onTapUp(final TouchEvent2 touchEvent2) {
        if (!this.isVisible()) {
            return false;
        }
        final MotionEvent touchEvent3 = touchEvent2.getTouchEvent();
        // Dispatches on the raw action: 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE. Any
        // other action is not consumed.
        switch (touchEvent3.getAction()) {
            default: {
                return false;
            }
            case 2: {
                if (this.downEvent != null) {
                    if (DebugConfig.DEBUG) {
                        DebugLog.log("ZoomLayer", "onTouchEvent(ACTION_MOVE) - x: " + Integer.toString((int)touchEvent3.getX()) + " y: " + Integer.toString((int)touchEvent3.getY()));
                    }
                    // Consumed while the move stays on a visible button. Off every button,
                    // buttonAt gives 0 and hitsButton gives false, so states are refreshed and
                    // downEvent is kept.
                    if (this.hitsButton(this.buttonAt(touchEvent2), touchEvent2)) {
                        return true;
                    }
                    this.updateButtonStates();
                    this.attachChild(this, this.getViewport());
                    return false;
                }
                return false;
            }
            case 1: {
                if (this.downEvent != null) {
                    if (DebugConfig.DEBUG) {
                        DebugLog.log("ZoomLayer", "onTouchEvent(ACTION_UP) - x: " + Integer.toString((int)touchEvent3.getX()) + " y: " + Integer.toString((int)touchEvent3.getY()));
                    }
                    this.updateButtonStates();
                    // Release ends the gesture. The up event is consumed, but no zoom or toggle
                    // happens here.
                    this.downEvent = null;
                    this.attachChild(this, this.getViewport());
                    return true;
                }
                return false;
            }
            case 0: {
                if (DebugConfig.DEBUG) {
                    DebugLog.log("ZoomLayer", "onTouchEvent(ACTION_DOWN) - x: " + Integer.toString((int)touchEvent3.getX()) + " y: " + Integer.toString((int)touchEvent3.getY()));
                }
                // MotionEvent.obtain copies the event, so the stored copy stays usable after the
                // caller's event is reused. Unlike onDown, this keeps downEvent even when no
                // button is under the touch.
                this.downEvent = MotionEvent.obtain(touchEvent3);
                final int buttonAt = this.buttonAt(touchEvent2);
                if (buttonAt == 1 || buttonAt == 2 || buttonAt == 3) {
                    return true;
                }
                return false;
            }
        }
    }
    
    /**
     * Public way to recompute button states from the map's current zoom and traffic visibility; it
     * does not call attachChild.
     */
    public void refreshButtons() {
        this.updateButtonStates();
    }
    
    @Override
    public boolean onLongPressEvent(final MotionEvent touchEvent) {
        if (DebugConfig.DEBUG && this.downEvent != null) {
            DebugLog.log("ZoomLayer", "onShowPress() - mDownEvent: " + this.downEvent.toString());
        }
        // Sets state 3 on the button under the touch, zoom buttons only when enabled, and keeps
        // downEvent so a later handler can still act. With no button under the touch, nothing
        // changes but the event is still consumed.
        if (this.downEvent != null) {
            final int buttonAt = this.buttonAt(new TouchEvent2(touchEvent));
            if (buttonAt == 1 && this.zoomInButton.isEnabled()) {
                this.zoomInButton.setState(3);
            }
            else if (buttonAt == 2 && this.zoomOutButton.isEnabled()) {
                this.zoomOutButton.setState(3);
            }
            else if (buttonAt == 3) {
                this.trafficButton.setState(3);
            }
            this.attachChild(this, this.getViewport());
            return true;
        }
        return false;
    }
    
    @Override
    public boolean onTouchMove(final MotionEvent motionEvent) {
        if (this.downEvent != null) {
            final int buttonAt = this.buttonAt(new TouchEvent2(motionEvent));
            final int zoomLevel = this.mapView3.getZoomLevel();
            final int minZoom = this.mapView3.getMinZoom();
            final int maxZoom = this.mapView3.getMaxZoom();
            if (buttonAt == 1) {
                // Zooms in by one level, but only while below getMaxZoom().
                if (zoomLevel < maxZoom) {
                    this.mapView3.zoomAt(zoomLevel + 1, true, true);
                }
            }
            else if (buttonAt == 2) {
                // Zooms out by one level, but only while above getMinZoom().
                if (zoomLevel > minZoom) {
                    this.mapView3.zoomAt(zoomLevel - 1, true, true);
                }
            }
            else if (buttonAt == 3) {
                // Flips traffic and incidents, each from its own current state. For example, with
                // traffic off and incidents on, this gives traffic on and incidents off;
                // onSingleTapConfirmed would give both on.
                final TileMapControl mapView3 = this.mapView3;
                mapView3.setTrafficLayerVisible(!mapView3.isTrafficLayerVisible(), true);
                final TileMapControl mapView4 = this.mapView3;
                mapView4.applyTrafficIncidentsVisible(!mapView4.isTrafficIncidentsLayerVisible(), true);
            }
            this.updateButtonStates();
            this.attachChild(this, this.getViewport());
            // Clearing downEvent makes the gesture act once, even if a tap handler runs after
            // this.
            this.downEvent = null;
            return true;
        }
        return false;
    }
    
    @Override
    public boolean onDoubleTap(final MotionEvent motionEvent) {
        if (this.downEvent != null) {
            final int buttonAt = this.buttonAt(new TouchEvent2(motionEvent));
            // A touch off every button ends the gesture without consuming it.
            if (buttonAt == 0) {
                this.downEvent = null;
                return false;
            }
            final int zoomLevel = this.mapView3.getZoomLevel();
            final int minZoom = this.mapView3.getMinZoom();
            final int maxZoom = this.mapView3.getMaxZoom();
            int targetZoom = -1;
            boolean canZoom = false;
            // zoom by two levels, or by one if the limit is closer
            if (buttonAt == 1) {
                // For example, at zoom 17 with max 18: 19 is over the limit, so 18 is taken. At
                // zoom 18 neither candidate fits, and canZoom stays false.
                for (int i = 2; i > 0; --i) {
                    final int candidate = zoomLevel + i;
                    if (candidate <= maxZoom) {
                        canZoom = true;
                        targetZoom = candidate;
                        break;
                    }
                }
            }
            else if (buttonAt == 2) {
                for (int j = 2; j > 0; --j) {
                    final int candidate = zoomLevel - j;
                    if (candidate >= minZoom) {
                        canZoom = true;
                        targetZoom = candidate;
                        break;
                    }
                }
            }
            // With no room to zoom, or on the traffic button, nothing changes, but the tap is
            // still consumed and the gesture ends.
            if (canZoom) {
                this.mapView3.zoomAt(targetZoom, true, true);
                this.updateButtonStates();
                this.attachChild(this, this.getViewport());
            }
            this.downEvent = null;
            return true;
        }
        return false;
    }
    
    @Override
    public boolean onDown(final MotionEvent downEvent) {
        if (!this.isVisible()) {
            return false;
        }
        // Any touch not on a visible button clears downEvent, so the later handlers ignore the
        // rest of that gesture.
        switch (this.buttonAt(new TouchEvent2(downEvent))) {
            default: {
                this.downEvent = null;
                return false;
            }
            case 0: {
                this.downEvent = null;
                return false;
            }
            case 1:
            case 2:
            case 3: {
                this.downEvent = MotionEvent.obtain(downEvent);
                return true;
            }
        }
    }
    
    @Override
    public boolean onSingleTapConfirmed(final MotionEvent motionEvent) {
        if (DebugConfig.DEBUG) {
            DebugLog.log("ZoomLayer", "onSingleTapConfirmed()");
        }
        if (!this.isVisible()) {
            return false;
        }
        if (this.downEvent != null) {
            final int buttonAt = this.buttonAt(new TouchEvent2(motionEvent));
            final int zoomLevel = this.mapView3.getZoomLevel();
            final int minZoom = this.mapView3.getMinZoom();
            final int maxZoom = this.mapView3.getMaxZoom();
            // True whenever a button is under the touch, even at a zoom limit where nothing
            // changes, so the tap is consumed.
            boolean b = false;
            if (buttonAt == 1) {
                if (zoomLevel < maxZoom) {
                    this.mapView3.zoomAt(zoomLevel + 1, true, true);
                }
                b = true;
            }
            else if (buttonAt == 2) {
                if (zoomLevel > minZoom) {
                    this.mapView3.zoomAt(zoomLevel - 1, true, true);
                }
                b = true;
            }
            else if (buttonAt == 3) {
                final TileMapControl mapView3 = this.mapView3;
                mapView3.setTrafficLayerVisible(!mapView3.isTrafficLayerVisible(), true);
                final TileMapControl mapView4 = this.mapView3;
                // Incidents are set to match the traffic layer's new visibility rather than
                // flipped on their own.
                mapView4.applyTrafficIncidentsVisible(mapView4.isTrafficLayerVisible(), true);
                b = true;
            }
            // States are refreshed but attachChild is not called here, unlike the other action
            // handlers.
            this.updateButtonStates();
            this.downEvent = null;
            return b;
        }
        return false;
    }
    
    @Override
    public boolean onSingleTapUp(final MotionEvent motionEvent) {
        // Refreshes states without acting and keeps downEvent, so onSingleTapConfirmed can still
        // perform the button's action.
        if (this.downEvent != null) {
            this.updateButtonStates();
            this.attachChild(this, this.getViewport());
            return true;
        }
        return false;
    }
}
