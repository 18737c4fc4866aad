/*
 * A map pin with the fixed ID -1001 that draws either the "gps.png" bitmap or the "arrow.png"
 * bitmap rotated by a set angle, anchored at the image centre. The first drawPin sets ready, and
 * containsPoint and setSelectedInternal do nothing useful until then. Selecting the pin starts a
 * reverse geocode whose callbacks update its place and title. Deselecting either cancels at once
 * or schedules hideRunnable on the Handler after three seconds.
 */
package evridor.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;

import com.evridor.common.LTKException;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Place;
import com.evridor.common.data.Rectangle;
import com.evridor.search.reversegeocode.ReverseGeocodeInformation;
import com.evridor.search.reversegeocode.ReverseGeocodeListener;
import com.evridor.search.reversegeocode.ReverseGeocodeRequest;
import com.evridor.location.Location;
import com.evridor.map.android.Pin;
import com.evridor.map.android.PinImage;

public class GpsLocationPin extends PinMarker
{
    /**
     * Stays false until the first drawPin, so hit tests fail and selection changes are ignored
     * before the pin has been drawn.
     */
    private boolean ready = false;
    private Bitmap gpsBitmap;
    private Bitmap arrowBitmap;
    private MapLayer2 mapState;
    private float rotation;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so hideRunnable
     * later runs on that thread.
     */
    private Handler handler = new Handler();
    private static final int REFRESH_DELAY_MS = 3000;
    /**
     * The delayed half of a deselect: it cancels any pending geocode and then deselects with
     * immediate set to true.
     */
    private Runnable hideRunnable = new Runnable() {
            public void run() {
                cancelGeocodeRequest();
                setSelectedInternal(false, true);
            }
        };

    public GpsLocationPin(MapLayer2 ms) {
        super(new Pin(12, new Place(new Location())));
        setID(-1001);
        mapState = ms;
        // load bitmaps from the resource cache
        IconResourceCache cache = mapState.getLayerGroup();
        gpsBitmap = cache.getBitmap("gps.png");
        arrowBitmap = cache.getBitmap("arrow.png");
        // The tip sits at the image centre, so a 32 by 32 bitmap is anchored at (16, 16).
        com.evridor.map.android.PinImage image = new com.evridor.map.android.PinImage(gpsBitmap.getWidth()/2, gpsBitmap.getHeight()/2, gpsBitmap);
        pin.setPinImage(image);
        // Starts in dot mode, which is type 4.
        setArrowMode(false);
    }

    @Override
    public void drawPin(Canvas canvas, Rectangle viewport, MapLayer2 mapState, boolean isCache) {
        Bitmap target = gpsBitmap;
        // type 5 is arrow mode: draw the arrow rotated to the heading
        if (type == 5) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            // A new rotated bitmap is made on every arrow-mode draw. Rotation can enlarge it: a 20
            // by 20 arrow turned 45 degrees needs a box about 28 pixels wide. For that reason the
            // tip is recomputed from the target's size below.
            target = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix,
                true);
        }
        pin.getPinImage().setImage(target);
        pin.getPinImage().setTipX(target.getWidth() / 2);
        pin.getPinImage().setTipY(target.getHeight() / 2);
        super.drawPin(canvas, viewport, mapState, isCache);
        // Set only after a successful draw, which enables hit testing and selection.
        ready = true;
    }

    public void setRotation(float r) {
        rotation = r;
    }

    @Override
    public void requestAddress(final MapLayer2 mapState)
    {
        // A placeholder title is shown until one of the geocode callbacks replaces it.
        setAddressUnavailable(mapState);
        pin.setTitle(mapState.getLayerGroup().getString("pin_getting_address"));

        ReverseGeocodeListener listener = new ReverseGeocodeListener() {
                public void onReverseGeocode(ReverseGeocodeInformation info,
                                             ReverseGeocodeRequest request) {
                    MapLocation mapLoc = info.getMapLocation();
                    String name = mapLoc.getAreaName();
                    // Coordinates are copied from the pin onto the geocoded location, so the pin
                    // keeps its own position and takes only the area name.
                    MapLocation loc = pin.getPlace().getLocation();
                    mapLoc.setLatitude(loc.getLatitude());
                    mapLoc.setLongitude(loc.getLongitude());
                    Place place = new Place(name, mapLoc);
                    // The title is cleared before setPlace, so an empty title afterwards falls
                    // back to the "current_location" string.
                    pin.setTitle("");
                    pin.setPlace(place);
                    if (pin.getTitle().length() == 0) {
                        pin.setTitle(mapState.getLayerGroup().getString("current_location"));
                    }
                    pin.setValidPlaceInfo(true);
                    mapState.attachChild(mapState, null);
                }
                // Success, time-out and error each end with the same attachChild call; start,
                // progress, complete and cancel do nothing.
                public void onRequestStart(LTKRequest request) {}
                public void onRequestProgress(int percent,
                                              LTKRequest request) {}
                public void onRequestComplete(LTKRequest request) {}
                public void onRequestCancelled(LTKRequest request) {}
                // Time-out and error both reset the address to unavailable.
                public void onRequestTimeOut(LTKRequest request) {
                    setAddressUnavailable(mapState);
                    mapState.attachChild(mapState, null);
                }
                public void onRequestError(LTKException error,
                                           LTKRequest request) {
                    setAddressUnavailable(mapState);
                    mapState.attachChild(mapState, null);
                }
            };
        startReverseGeocode(mapState.getLtkContext(), listener);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isArrowMode() {
        return type == 5;
    }

    /**
     * Hit test on the image box whose top-left corner is the screen position minus the tip. At
     * screen (100, 200) with tip (16, 16), a 32 by 32 image starts at (84, 184).
     */
    public boolean containsPoint( int x, int y ) {
        if (!ready) return false;
        computeScreenPosition(mapState, screenPos);
        PinImage image = pin.getPinImage();
        int offsetX = screenPos[0] - image.getTipX();
        int offsetY = screenPos[1] - image.getTipY();
        Rectangle rect = new Rectangle(offsetX, offsetY,
                                       image.getImage().getWidth(),
                                       image.getImage().getHeight());
        return rect.isPointInRectangle(x, y);
    }

    public boolean containsTouch(int x, int y) {
        Rectangle bubble = new Rectangle();
        computeBubbleRect(mapState, bubble);
        // Only the top three quarters of the bubble count as a touch. Integer math turns a height
        // of 80 into 60.
        bubble.setHeight(bubble.getHeight() * 3 / 4);
        return bubble.isPointInRectangle(x, y);
    }

    /**
     * Selecting cancels any pending hide and requests the address. Deselecting with immediate set
     * cancels the hide and the geocode. Without immediate, the pin stays selected until
     * hideRunnable fires after REFRESH_DELAY_MS.
     */
    public void setSelectedInternal(boolean state, boolean immediate) {
        if (ready) {
            if (immediate) super.setSelected(state);
            if (state) {
                // Dropping a pending hide keeps a reselect within three seconds from being undone.
                handler.removeCallbacks(hideRunnable);
                requestAddress(mapState);
            } else {
                if (immediate) {
                    handler.removeCallbacks(hideRunnable);
                    cancelGeocodeRequest();
                } else {
                    handler.postDelayed(hideRunnable, REFRESH_DELAY_MS);
                }
            }            
            mapState.attachChild(mapState, null);
        }
    }

    public void setReady(boolean v) {
        ready = v;
    }

    public void setArrowMode(boolean v) {
        // Type 5 is the value that drawPin and isArrowMode test for.
        type = v ? 5 : 4;
    }
}
