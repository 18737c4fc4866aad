package evridor.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Rectangle;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.map.android.Pin;

import java.util.List;

/**
 * Pin layer for the device location: one pin with an optional halo circle whose radius is in
 * meters, turned by the orientation sensor or by a fixed heading.
 */
public class CompassPin extends PinLayerBase {

    /**
     * Outline radius in meters; 0 means no outline.
     */
    private int                radius           = 250;

    private boolean            circleVisible    = true;

    /**
     * The pin is drawn unselected only when the map's zoom index is at most this value or the
     * radius is at most RADIUS_THRESHOLD.
     */
    private static final int   ZOOM_THRESHOLD   = 10;

    private static final int   RADIUS_THRESHOLD = 500;

    public static final double HEADING_UNSET    = -1;

    /**
     * While this stays HEADING_UNSET, the rotation comes from the orientation sensor.
     */
    private double             heading          = HEADING_UNSET;

    private SensorEventListener sensorListener;

    private SensorManager      sensorManager    = null;

    private GpsLocationPin     pinState;

    protected CompassPin(LTKContext context, String layerName,
                         MapLayer2 parentUI, MapViewport viewport) {
        super(context, layerName, parentUI, viewport);
        pinState = new GpsLocationPin(this);

        pinState.setLatitude(getParent().getLatitude2());
        pinState.setLongitude(getParent().getLongitude2());

        // The listener turns the pin from sensor events. It is registered only while the layer is
        // visible and in arrow mode.
        sensorListener = new SensorEventListener() {
            // 250 ms
            private static final long MIN_UPDATE_INTERVAL = 250;

            // 4 degrees
            private static final float HEADING_THRESHOLD = 4.0f;

            private long               lastUpdateTime    = 0;

            private float              lastHeading       = 0.0f;

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                // Events are throttled: at most one handled event per 250 ms, measured from the
                // end of the last handled one.
                if (SystemClock.elapsedRealtime() > lastUpdateTime
                                + MIN_UPDATE_INTERVAL) {
                    if (heading == HEADING_UNSET) {
                        // The first sensor value is used as the heading before it is corrected for
                        // screen rotation.
                        float angleToTurn = event.values[0];
                        LTKContext context = getLtkContext();
                        if (context != null) {
                            int orientation = (
                                            (WindowManager) ((NBIContextImpl) context
                                            .getInternalObject()).getAndroidContext()
                                            .getSystemService(Context.WINDOW_SERVICE))
                                            .getDefaultDisplay().getOrientation();

                            // Compensate the sensor heading for the screen rotation.
                            if (orientation == Surface.ROTATION_90) {
                                angleToTurn += 90.0f;
                            } else if (orientation == Surface.ROTATION_180) {
                                angleToTurn += 180.0f;
                            } else if (orientation == Surface.ROTATION_270) {
                                angleToTurn += 270.f;
                            }
                            // Brings the rotated heading back into range, e.g. 300 + 90 = 390
                            // becomes 30. Exactly 360 is kept as 360.
                            if (angleToTurn > 360) {
                                angleToTurn -= 360;

                            }
                            // Changes of 4 degrees or less are dropped, e.g. from 10 to 13. The
                            // listener still notifies and restarts the throttle clock.
                            if (Math.abs(angleToTurn - lastHeading) > HEADING_THRESHOLD) {
                                pinState.setRotation(angleToTurn);
                                lastHeading = angleToTurn;
                            }
                        }
                    } else {
                        // A fixed heading only reaches the pin here, so it is applied on the next
                        // handled sensor event.
                        pinState.setRotation((float) heading);
                    }
                    attachChild(CompassPin.this, null);
                    lastUpdateTime = SystemClock.elapsedRealtime();
                }
            }
        };
    }

    /**
     * The SensorManager is fetched lazily and kept until destroy. If no orientation sensor exists,
     * enabling does nothing, and nothing is unregistered either.
     */
    private void registerSensor(boolean enable) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) ((NBIContextImpl) getLtkContext()
                            .getInternalObject()).getAndroidContext().getSystemService(
                                            Context.SENSOR_SERVICE);
        }
        List<Sensor> orientationSensors = sensorManager
                        .getSensorList(Sensor.TYPE_ORIENTATION);
        if (enable && orientationSensors.size() > 0) {
            sensorManager.registerListener(sensorListener, orientationSensors
                            .get(0), SensorManager.SENSOR_DELAY_NORMAL);
        } else if (!enable) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Gets the bounding coordinates of this pin in a set of latitude/longitude.
     * 
     * @param outline
     *            The outline of a circle. If it is greater than 0, the outline
     *            will be set. Otherwise, it will not be set.
     * 
     * @return An array of coordinates. [0]: Represents the latitude/longitude
     *         at North-west of the circle. [1]: Represents the latitude/
     *         longitude at South-east of the circle.
     */
    public Coordinates[] getBoundingCoordinates(int outline) {
        // Both corners start at the pin position. They stay there when outline is 0 or less.
        Coordinates[] bounds = { new Coordinates(pinState.getLatitude(),
                        pinState.getLongitude()),
                        new Coordinates(pinState.getLatitude(),
                                        pinState.getLongitude()) };

        if (outline > 0) {
            // outline is in meters. For example, 6371 m gives about 0.001 radians.
            double radianDistance = outline / 6.371302E06;
            double radianOrgLat = pinState.getLatitude() * Math.PI / 180.0;
            double radianOrgLng = pinState.getLongitude() * Math.PI / 180.0;

            // Compute the NW bounding point.

            double radianLat = radianOrgLat + Math.acos(Math.cos(radianDistance));
            // The NW corner has a greater latitude and a smaller longitude than the pin; SE below
            // mirrors it.
            double radianLng = radianOrgLng
                            - Math.acos((Math.cos(radianDistance) - Math
                                            .sin(radianOrgLat)
                                            * Math.sin(radianOrgLat))
                                            / (Math.cos(radianOrgLat) * Math
                                                            .cos(radianOrgLat)));
            bounds[0].setLatitude(radianLat * 180 / Math.PI);
            bounds[0].setLongitude(radianLng * 180 / Math.PI);

            // Compute the SE bounding coordinates
            radianLat = radianOrgLat - Math.acos(Math.cos(radianDistance));
            radianLng = radianOrgLng
                            + Math.acos((Math.cos(radianDistance) - Math
                                            .sin(radianOrgLat)
                                            * Math.sin(radianOrgLat))
                                            / (Math.cos(radianOrgLat) * Math
                                                            .cos(radianOrgLat)));
            bounds[1].setLatitude(radianLat * 180 / Math.PI);
            bounds[1].setLongitude(radianLng * 180 / Math.PI);
        }
        return bounds;
    }

    /**
     * Sets the outline radius, in meters, of the compass pin. There is no
     * outline if the radius is 0.
     * 
     * @param radius
     *            the outline radius of the pin.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Sets the outline radius and the geographic coordinates of this compass
     * pin.
     *
     * @param coordinates
     *            The geographic coordinates of this pin. This is the center of
     *            the circle that bounds the pin.
     * @param radius
     *            The outline radius, in meters, of the compass pin. There is no
     *            outline if the radius is 0. Otherwise, the radius of the
     *            circle that bounds the pin location.
     * @return 0 if everything is fine
     */
    public int setPosition(Coordinates coordinates, int radius) {
        // Place info and selection are cleared only when the position really changes. The radius
        // is always replaced, and 0 is always returned.
        if (coordinates.getLatitude() != pinState.getLatitude()
                        || coordinates.getLongitude() != pinState.getLongitude()) {
            pinState.setLatitude(coordinates.getLatitude());
            pinState.setLongitude(coordinates.getLongitude());
            pinState.getPin().setValidPlaceInfo(false);
            pinState.setSelectedInternal(false, false);
        }
        this.radius = radius;
        return 0;
    }

    /**
     * Draws the compass pin and the halo circle on the canvas.
     *
     * @param canvas
     *            the graphics canvas
     * @param region
     *            the region to draw
     * @param alternate
     *            whether this layer is on top or behind another
     *
     */
    @Override
    public void draw(Canvas canvas, Rectangle region, boolean alternate) {
        if (!isVisible()) {
            return;
        }

        // The view state must be a MapLayer5 here, or this cast throws.
        MapLayer5 mm = (MapLayer5) getViewState();
        int[] p = new int[2];
        if (alternate) {
            mm.draw(pinState.getLatitude(), pinState.getLongitude(), p, new int[2]);
        } else {
            mm.latLonToScreen(pinState.getLatitude(), pinState.getLongitude(), p);
        }

        if (isCircleVisible()) {
            mm.updateZoom(pinState.getLatitude(), pinState.getLongitude(),
                            radius, p);
            int r = mm.getZoomLevel2();
            MapLayer5 child = mm.getChild();
            AnimationController options = getLayerOptions();
            if (options != null && options.hasFlagStart() && child != null) {
                // While a start animation runs with a child view, the zoom is blended by the final
                // scale. For example, child 10, this 14 and scale 0.5 give 12.
                r = child.getZoomLevel2() + (int) ((mm.getZoomLevel2() - child.getZoomLevel2()) * options.getFinalScale());
            } else {
                if (isFocusable()) {
                    r = ScaleUtils.scaleLength(getMarker(), r);
                }
            }
            pinState.updateScreenPosition(this);
            pinState.drawHalo(this, canvas, r);
        }

        int constraint = ((MapPinLayerManager) getParent())
                        .getMapView2().getDisplayZoom(getZoomLevel());
        // A selected pin is drawn in drawPins instead. An unselected pin is hidden when both
        // limits are exceeded, e.g. zoom index 12 with radius 800.
        if (!pinState.isSelected() && (constraint <= ZOOM_THRESHOLD
                        || radius <= RADIUS_THRESHOLD)) {
            pinState.drawPin(canvas, region, this, false);
        } else {
            // A pin that is not ready cannot be selected through setPinVisible until it is drawn
            // again.
            pinState.setReady(false);
        }
    }

    /**
     * Draws the GPS location pin on the screen when it is selected.
     */
    @Override
    public void drawPins(Canvas canvas, Rectangle region, boolean alternate) {
        if (!isVisible()) {
            return;
        }
        if (pinState.isSelected()) {
            pinState.drawPin(canvas, region, this, false);
        }

    }

    @Override
    public boolean setPinVisible(int pinId, boolean visible) {
        boolean result = false;
        if (pinState.isReady() && !pinState.isSelected()
                        && pinState.getID() == pinId) {
            ((MapPinLayerManager) getParent()).deselectAll();
            pinState.setSelectedInternal(true, true);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onTapUp(TouchEvent2 touchEvent) {
        return false;
    }

    @Override
    public int pinIndexAt(int screenX, int screenY) {
        if (pinState.containsPoint(screenX, screenY)) {
            if (getParent().getLayerRoot().onPinTouched(pinState.getID(), false)) {
                return -1;
            }
            return pinState.getID();
        }
        return -1;
    }

    @Override
    public boolean isTouchable() {
        return isVisible();
    }

    @Override
    public void destroy() {
        if (sensorListener != null && sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        sensorManager = null;
        sensorListener = null;
        super.destroy();
    }

    @Override
    protected boolean isPinInRange(int screenX, int screenY) {
        if (pinState.isSelected()) {
            return pinState.containsTouch(screenX, screenY);
        }
        return false;
    }

    /**
     * Queries whether the circle of the pin is visible.
     *
     * @return Whether the circle of the pin is displayed.
     */
    public boolean isCircleVisible() {
        return circleVisible;
    }

    /**
     * Returns the radius, in meters, of the compass pin.
     *
     * @return the radius of the pin.
     */
    public int getRadius() {
        return radius;
    }

    /**
     * Returns the geographic coordinates of the compass pin.
     *
     * @return the geographic coordinates of the pin.
     */
    public Coordinates getCoordinates() {
        return new Coordinates(pinState.getLatitude(),
                        pinState.getLongitude());
    }

    /**
     * Checks if this compass pin is in the current map user view area.
     *
     * @return <code>true</code> if this pin is in the current user view area;
     *         <code>false</code> otherwise.
     */
    public boolean isInsideArea() {
        MapTransform mapTransform = getViewState();
        if (mapTransform != null)
            return (mapTransform.isLatLonVisible(pinState.getLatitude(),
                            pinState.getLongitude()));
        return false;
    }

    // PinLayer members
    @Override
    protected void clearSelection() {
        if (pinState.isSelected()) {
            pinState.setSelectedInternal(false, true);
        }
    }

    @Override
    protected Pin getSelectedPin() {
        if (pinState.isSelected()) {
            return pinState.getPin();
        }
        return null;
    }

    @Override
    protected int getSelectedPinIndex() {
        if (pinState.isSelected()) {
            return pinState.getID();
        }
        return -1;
    }

    @Override
    public void onPinsChanged(int dx, int dy) {
        if (isPinInRange(dx, dy)) {
            getParent().getLayerRoot().onPinTouched(pinState.getID(), true);
        }
    }

    @Override
    public Pin getPin(int id) {
        return pinState.getID() == id ? pinState.getPin() : null;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        int screenX = (int) event.getX();
        int screenY = (int) event.getY();
        return (pinState.containsPoint(screenX, screenY) || isPinInRange(
                        screenX, screenY));
    }

    /**
     * Sets the heading of the compass pin. If it is HEADING_UNSET (-1), the
     * heading is taken from the orientation sensor; otherwise the given
     * heading is used.
     *
     * @param heading
     *            pointing heading, or HEADING_UNSET.
     */
    public void setHeading(double heading) {
        this.heading = heading;
    }

    /**
     * Makes the layer visible or invisible and registers or unregisters the
     * orientation sensor accordingly.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The sensor is kept registered only while the layer is both visible and in arrow mode.
        registerSensor(pinState.isArrowMode() && visible);
    }

    public int updateVisibility(boolean visible) {
        this.setVisible(visible);
        return 0;
    }

    /**
     * The argument controls arrow mode. After destroy the listener is null, so arrow mode is
     * forced off.
     */
    public void setSelected(boolean arrowMode) {
        if (sensorListener == null) {
            arrowMode = false;
        }
        pinState.setArrowMode(arrowMode);
        registerSensor(arrowMode && isVisible());
    }

    public void setCircleVisible(boolean visible) {
        circleVisible = visible;
    }



}
