/*
 * A process-wide singleton that tracks the base map overlay and derives zoom limits and tile size
 * from it. init binds the context only once. It creates TileSourcePrefs, loads the saved
 * "base_map" overlay and registers a listener. That listener calls fini on context destroy and
 * saves the marker cache when the linger timer starts. setBaseMap persists an overlay only when it
 * differs from the current one, then reloads it from prefs. Without a base map, the zoom range
 * falls back to 1..19 and the tile size to a screen-based default.
 */
package evridor.sdk;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.evridor.common.internal.ContextListener;
import com.evridor.common.internal.NBIContextImpl;

public class MapManager {

   private NBIContextImpl context;

   private static MapManager instance;

   private TileSourcePrefs pref;

   private Overlay baseMap;

   public static synchronized MapManager getInstance() {

      if (instance == null) {

         instance = new MapManager();
      }
      return instance;
   }

   /**
    * Shifts a zoom level down for tiles smaller than 256. For 64-pixel tiles it subtracts 2, so
    * zoom 10 becomes 8. For 128-pixel tiles it subtracts 1, and any other size is left unchanged.
    * adjustUp reverses this.
    */
   public int adjustDown(int zoom) {

      int size = getTileSize();
      if (size == 64)
         return zoom - 2;
      else if (size == 128) return zoom - 1;

      return zoom;
   }

   public int adjustUp(int zoom) {

      int size = getTileSize();
      if (size == 64)
         return zoom + 2;
      else if (size == 128) return zoom + 1;

      return zoom;
   }

   private Overlay loadMap(String type) {

      return pref.loadTileSource(type);
   }

   private int getScreenSize(NBIContextImpl context) {

      Context ctxt = context.getAndroidContext();
      WindowManager wm = (WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      
      return Math.max(display.getWidth(), display.getHeight());
   }

   private int getDefaultTileSize(NBIContextImpl context) {

      int scSize = getScreenSize(context);

      // The longer screen side decides. A 480x800 display gives 800, so 256-pixel tiles are used.
      // A 320x480 display gives 480, so 128-pixel tiles are used.
      if (scSize < 640)
         return 128; // small device
      else
         return 256;
   }
   
   public boolean isSameMap(Overlay map1, Overlay map2) {
      
      if((map1.getMinZoom() == map2.getMinZoom())
            && (map1.getMaxZoom() == map2.getMaxZoom())
            && (map1.getTileSize() == map2.getTileSize())
            && (map1.getType().equalsIgnoreCase(map2.getType()))) {
         
         return true;
      }
      
      return false;
   }

   public void setBaseMap(Overlay map) {

      boolean updated = true;
      
      // isSameMap dereferences the incoming map, so it must not be null. Saving needs the pref
      // created by init.
      if(baseMap != null && isSameMap(map, baseMap)) {
         
         updated = false;
      }   
    
      if(updated) {
         
         pref.saveTileSource("base_map", map);

         // The overlay is reloaded from prefs, so baseMap holds the stored copy rather than the
         // caller's object.
         baseMap = loadMap("base_map");
      }
   }

   public int getMaxZoom() {

      if (baseMap != null) return baseMap.getMaxZoom();

      return 19;
   }

   public int getMinZoom() {

      if (baseMap != null) return baseMap.getMinZoom();

      return 1;
   }

   public int getTileSize() {

      if (baseMap != null) return baseMap.getTileSize();

      // Before init, or after fini, there is no context to measure the screen with, so 256 is
      // used.
      if (context != null) return getDefaultTileSize(context);

      return 256;
   }

   public boolean hasContext() {

      return context != null;
   }

   public boolean hasBaseMap() {

      return baseMap != null;
   }

   public Overlay getBaseMap() {

      return baseMap;
   }

   public int getAdjustedMinZoom() {

      return adjustDown(getMinZoom());
   }

   public int getAdjustedMaxZoom() {

      return adjustDown(getMaxZoom());
   }

   public void fini() {

      baseMap = null;
      pref = null;
      context = null;
   }

   public void init(NBIContextImpl context) {

      if (this.context == null) {

         this.context = context;
         pref = new TileSourcePrefs(context);

         baseMap = loadMap("base_map");

         context.addContextListener(new ContextListener() {

            @Override
            public void onCancelLingerTimer() {}

            @Override
            public void onClearCache() {}

            @Override
            public void onContextDestroy() {

               fini();
            }

            @Override
            public void onLowMemory() {}

            @Override
            public void onStartLingerTimer() {

               MarkerItem.saveCache();
            }
         });
      }
   }
}
