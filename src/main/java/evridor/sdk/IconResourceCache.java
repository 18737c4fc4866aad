/*
 * Loads map icons and localized strings from a resource pack asset and serves them by key. The
 * constructor opens the pack through the Android context taken from the LTK context. On the first
 * construction only, it fills a bitmap table shared by all instances, and each time it loads a
 * per-instance string table for the context's locale. getBitmap reads the shared table and, on a
 * miss, loads a single image from the pack and caches it when found; getString only reads the
 * table filled at construction.
 */
package evridor.sdk;

import android.graphics.Bitmap;

import com.evridor.common.LTKContext;
import com.evridor.common.internal.NBIContextImpl;

import java.util.Hashtable;

/**
 * IconResourceCache stores bitmaps and string resources loaded from the
 * resource pack.
 */
public class IconResourceCache {
    /**
     * Static, so one table is shared by every instance; it stays null until the first constructor
     * call creates and fills it, and later instances reuse it, including images added by
     * getBitmap.
     */
    private static Hashtable<String, Bitmap> bitmapCache;
    
    /** {@value} */
    public static final String START_FLAG_ICON        = "start_flag.png";

    /** {@value} */
    public static final String DESTINATION_FLAG_ICON  = "destination_flag.png";

    /** {@value} */
    public static final String TRAFFIC_MINOR_ICON     = "traffic_minor.png";

    /** {@value} */
    public static final String TRAFFIC_MAJOR_ICON     = "traffic_major.png";

    /** {@value} */
    public static final String TRAFFIC_SEVERE_ICON    = "traffic_severe.png";

    /** {@value} */
    public static final String PIN_BLUE_ICON          = "pin_blue.png";

    /** {@value} */
    public static final String PIN_RED_ICON           = "pin_red.png";

    /** {@value} */
    public static final String PIN_GREEN_ICON         = "pin_green.png";

    /** {@value} */
    public static final String PIN_PREMIUM_ICON       = "pin_premium.png";

    /** {@value} */
    public static final String PIN_YELLOW_ICON        = "pin_yellow.png";

    /** {@value} */
    public static final String EMPTY_PIN_ICON         = "empty_pin.png";

    /** {@value} */
    public static final String PIN_DRAG_ICON          = "pin_drag.png";

    /** {@value} */
    public static final String BUBBLE_POINT_ICON      = "bubble_point.png";

    /** {@value} */
    public static final String BUBBLE_LEFT_ICON       = "bubble_left.png";

    /** {@value} */
    public static final String BUBBLE_RIGHT_ICON      = "bubble_right.png";

    /** {@value} */
    public static final String BUBBLE_STRIP_ICON      = "bubble_strip.png";

    /** {@value} */
    public static final String MAP_BUBBLE_ARROW_ICON  = "map_bubble_arrow.png";

    /** {@value} */
    public static final String ZOOM_IN_ICON           = "zoomin.png";

    /** {@value} */
    public static final String ZOOM_IN_DISABLED_ICON  = "zoomin_disabled.png";

    /** {@value} */
    public static final String ZOOM_IN_HOT_ICON       = "zoomin_hot.png";

    /** {@value} */
    public static final String ZOOM_OUT_ICON          = "zoomout.png";

    /** {@value} */
    public static final String ZOOM_OUT_DISABLED_ICON = "zoomout_disabled.png";

    /** {@value} */
    public static final String ZOOM_OUT_HOT_ICON      = "zoomout_hot.png";

    /** {@value} */
    public static final String TRAFFIC_SHOW_ICON      = "traffic_show.png";
    
    /** {@value} */
    public static final String TRAFFIC_HIDE_ICON      = "traffic_hide.png";
    
    /** {@value} */
    public static final String TRAFFIC_HOT_ICON       = "traffic_hot.png";
    
    /** {@value} */
    public static final String TRAFFIC_HIDE_HOT_ICON  = "traffic_hide_hot.png";

    /** {@value} */
    public static final String TRAFFIC_DISABLED_ICON  = "traffic_disabled.png";

    /** {@value} */
    public static final String GPS_ICON               = "gps.png";

    /** {@value} */
    public static final String ARROW_ICON             = "arrow.png";

    /** {@value} */
    public static final String TILE_PLACEHOLDER_IMAGE = "tilePlaceholder.png";
    
    /** {@value} */
    public static final String RESOURCE_PACK_FILE = "respak.zip";

        
    private static final String STRINGS_BASE_NAME = "strings";
    private static final String XML_EXTENSION = ".xml";


    private AssetResourceLoader resourcePack;
    /**
     * Per-instance table for this context's locale, filled once in the constructor.
     */
    private Hashtable<String, String> strings;
     
    
   
    /**
     * Create an IconResourceCache object with the specified LTKContext.
     * 
     * @param ctx the LTK context 
     */
    public IconResourceCache(LTKContext ctx) {
        // The context's internal object must be an NBIContextImpl, or this cast throws
        // ClassCastException.
        NBIContextImpl ctxImpl = (NBIContextImpl)ctx.getInternalObject();
        
        resourcePack = new AssetResourceLoader(ctxImpl.getAndroidContext(), RESOURCE_PACK_FILE);
        
        // Only the first construction bulk-loads bitmaps; later constructors skip this because the
        // table is already non-null.
        if (bitmapCache == null) {
            bitmapCache = new Hashtable<String, Bitmap>();
            loadAllBitmaps();
        }

        strings = new Hashtable<String, String>();
        String localeString = ctxImpl.getLocale();
        
        // The whole name is lowercased after it is built, so a locale "en-US" yields
        // "strings-en-us.xml".
        resourcePack.loadStringTable((STRINGS_BASE_NAME + '-' + localeString + XML_EXTENSION).toLowerCase(), strings);
        
    }

        
    private void loadAllBitmaps() {
        resourcePack.loadBitmaps(bitmapCache);
    }
   
    
    /**
     * Get bitmap resource of the specified key.
     * 
     * @param key resource key
     * @return the android.graphics.Bitmap object 
     */    
    public Bitmap getBitmap(String key) {
        // Lowercased before both lookup and insertion, so "Pin_Blue.png" and "pin_blue.png" reach
        // the same entry; a null key throws NullPointerException here.
        key = key.toLowerCase();
        Bitmap retval = bitmapCache.get(key);

        if (retval == null) {
            retval = resourcePack.loadImage(key);
            
            // Hashtable rejects null values, and because failed loads are not stored, a missing
            // image is looked up in the pack again on every call.
            if (retval != null) {
                bitmapCache.put(key, retval);
            }
        }
        
        return retval;
    }

    
    /**
     * Gets string resource of the specific key. 
     * 
     * @param key resource key
     * @return the string
     */
    public String getString(String key) { 
        // Unlike getBitmap, the key is used as given, so lookups are case-sensitive; an absent key
        // returns null.
        return strings.get(key);
    }
}
