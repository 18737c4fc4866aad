/*
 * Loads the map tiles of one named layer and paints them on an Android Canvas. A visibility change
 * calls loadTiles, which walks the layer's tile states two at a time through requestTiles. Fetcher
 * results collect in pendingTiles, and draw or drawLayer drains them through drawCachedTiles into
 * drawTile, which decodes each image and paints it at every matching TileState. The fetcher, tile
 * index and bitmap options come from the parent chain. Layer settings live in the
 * MapViewportOptions view, and supportsRotation with supportsScale drive periodic refresh through
 * lastUpdateTime.
 */
package evridor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;

import com.evridor.common.LTKContext;
import com.evridor.common.data.BoundingBox;
import com.evridor.common.data.Rectangle;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.map.android.MapLayer;
import com.evridor.map.android.MapView;
import com.jalnetec.nb.NBException;

import java.util.List;
import java.util.Vector;

//--------------------------------------------------------------------------------------------------

public class TileLayer extends MapLayer2
{

   //--------------------------------------------------------------------------------------------------
   //--------------------------------------------------------------------------------------------------
   public interface TileListener
   {
      /**
       * Called from drawTile once per tile state, after its bitmap has been drawn.
       */
      public void onTileLoaded( TileState aTileState );
   }

   //--------------------------------------------------------------------------------------------------

   private final String TAG = "TileLayer";

   /**
    * Cleared by loadTiles and destroy; nothing in this class adds to it.
    */
   protected Vector<MarkerItem>
      pendingRequests = new Vector<MarkerItem>();

   /**
    * Filled by requestTiles with fetcher query results and emptied by drawCachedTiles after each
    * draw, so each batch is painted once.
    */
   protected Vector<KeyedBytes>
      pendingTiles = new Vector<KeyedBytes>();

   /**
    * When set, the minimum and maximum zoom of this overlay gate loading and refresh, and it is
    * attached to each tile request while a map layer is set.
    */
   private Overlay
      zoomLimits;

   /**
    * Null means no geographic filtering; otherwise requestTiles skips tiles outside this box.
    */
   private BoundingBox
      bounds;

   /**
    * Milliseconds, since supportsRotation adds it to currentTimeMillis values. Zero turns refresh
    * off, and it is also passed to tile requests as their index.
    */
   protected int
      refreshInterval;

   /**
    * Reset by supportsScale, so the next refresh is measured from the last one.
    */
   protected long
      lastUpdateTime = System.currentTimeMillis();

   private TileListener
      tileListener;

   private MapLayer
      mapLayer;

   private MapView.UserParameterCallbackListener
      userParameterCallback;

   private Object
      userData;

   //-------------------------------------------------------------------------------------------------

   public TileLayer(
      LTKContext     aContext,
      String         aName,
      TileLayer      aParent,
      MapViewportOptions      aLayerInfo )
   {
      // All state beyond the fields above is kept by the superclass.
      super( aContext, aName, aParent, aLayerInfo );
   }

   //-------------------------------------------------------------------------------------------------

   private void drawCachedTiles(
      Canvas      aGraphics,
      Rectangle   aViewport )
   {
      int
         ti,
         tl;

      KeyedBytes
         mti;

      byte []
         tileImage;

      // The size is read once, so the loop covers only the tiles present at entry.
      for ( ti=0, tl=pendingTiles.size(); ti < tl; ti++ )
      {
         mti=pendingTiles.elementAt(ti);

         tileImage=mti.getData();

         if ( ( tileImage != null ) && tileImage.length > 0 )
         {
            drawTile( aGraphics, aViewport, mti );
         }
         else
         {
            MarkerItem mmt=mti.getKey();
            // Tiles with no bytes are only logged, not drawn or refetched here.
            DebugLog2.logMessage("at TileLayer.draw, Drawing from cached tiles, TILE IS NULL"
               + "; map type:" + getMapType()
               + ", x:" + mmt.getX()
               + ", y:" + mmt.getY()
               + ", z:" + mmt.getZ()
               + ", pri:" + mmt.getScale(), 268435456L, (byte) 8 );
         }
      }
      // Clearing after drawing means a tile that fails to draw is not retried on the next frame.
      pendingTiles.removeAllElements();
   }

   //-------------------------------------------------------------------------------------------------

   private void drawOverlay(
      Canvas   aGraphics,
      TileState aTileState )
   {
      // A route tile gets a translucent fill over its square; alpha 127 of 255 makes it about half
      // see-through.
      if ( isRouteLayer() && aTileState.hasRouteLayer() )
      {
         Paint paint=new Paint();
         paint.setColor( Color.rgb( 0xB5, 0xC3, 0xA4 ) );
         paint.setAntiAlias(true);
         paint.setStyle( Paint.Style.FILL );
         paint.setAlpha( 127 );

         aGraphics.drawRect(
            aTileState.getOffsetX(),
            aTileState.getOffsetY(),
            aTileState.getOffsetX()+aTileState.getTileSize(),
            aTileState.getOffsetY()+aTileState.getTileSize(),
            paint );
      }
      else if ( isMapLayer() )
      {
         // The TextView exists only to supply a TextPaint built from the Android context held
         // inside the LTK context.
         Context         context=((NBIContextImpl) getLtkContext().getInternalObject()).getAndroidContext();
         TextView        view=new TextView( context );
         TextPaint       paint=view.getPaint();

         paint.setTypeface( Typeface.SANS_SERIF );
         paint.setTextSize(12);
         paint.setAntiAlias(true);
         paint.setFakeBoldText(true);

         // The text is enlarged from 12 to 18 when the tile state reports that it cannot take this
         // layer.
         if ( !aTileState.canAddLayer( this ) )
         {
            paint.setTextSize(18);
         }
         // The text is placed at the tile's bottom-left, because Canvas treats the y argument as
         // the text baseline.
         aGraphics.drawText( aTileState.describe(), aTileState.getOffsetX(), aTileState.getOffsetY() + aTileState.getTileSize(), paint );
      }
   }

   //-------------------------------------------------------------------------------------------------

   private void requestTiles(
      Vector<TileState>   aTileStates,
      int                 aOffset,
      int                 aCount,
      boolean             aAsync )
      throws NBException
   {
      KeyValueStore fetcher = getFetcher();

      // The window runs from aOffset for aCount entries and is cut off at the vector's end. With 5
      // states and offset 4 only index 4 is handled.
      for ( int ti=aOffset; ( ti < (aOffset+aCount) ) && ( ti < aTileStates.size() ); ti++ )
      {
         ItemList2  items=new ItemList2();
         TileState ts = aTileStates.elementAt(ti);

         if ( bounds != null )
         {
            boolean isValid=true;

            // skip tiles that do not overlap the bounds
            double [] latitudeVBuf=new double[]{0,0,0,0};
            double [] longitudeVBuf=new double[]{0,0,0,0};

            // The corner arrays are filled in place; entries 0 and 2 are used below as opposite
            // corners of the tile.
            GeoMath.tileCorners( ts.getTileX(), ts.getTileY(), ts.getTileZ(), latitudeVBuf, longitudeVBuf);

            // The test keeps a tile only when the box and the tile overlap on both longitude and
            // latitude. The comparisons are strict, so a tile touching the box only along an edge
            // is skipped.
            if ( !( ( bounds.getPoint1().getLongitude() < longitudeVBuf[2] ) &&
                    ( bounds.getPoint2().getLongitude() > longitudeVBuf[0] ) &&
                    ( bounds.getPoint1().getLatitude() > latitudeVBuf[2] ) &&
                    ( bounds.getPoint2().getLatitude() < latitudeVBuf[0] ) ) )
            {
               isValid=false;
            }

            if ( !isValid )
            {
               continue;
            }
         }

         // A null tile description skips this state without a request.
         MarkerItem mapTileInformation=createMapTile(ts);

         if ( mapTileInformation == null )
         {
            continue;
         }

         // The locale comes from the internal context, so every request carries the current
         // language setting.
         mapTileInformation.setLocale( ( ( NBIContextImpl) getLtkContext().getInternalObject() ).getLocale() );

         if ( mapLayer != null )
         {
            mapTileInformation.setOverlay( zoomLimits );
            mapTileInformation.setIndex( refreshInterval );

            // The user-parameter string is resolved at the layer root with the tile's x, y, z,
            // cache key and key length, and is attached to the request as its extra data.
            String renderRequestDecorator=getParent().getLayerRoot().resolveUserParameter( userParameterCallback, mapLayer,
                                                                                             mapTileInformation.getX(), mapTileInformation.getY(), mapTileInformation.getZ(),
                                                                                             mapTileInformation.getCacheKey(), mapTileInformation.getCacheKey().length(), userData );

            mapTileInformation.setExtra(renderRequestDecorator);

         }

         // The cast assumes the parent is a TileMapControl.
         if ( ( ( TileMapControl) getParent() ).isForce256() )
         {
            mapTileInformation.forceSize256();
         }

         // Only async mode issues a query here. With aAsync false the item is built but no request
         // is sent by this method.
         if ( aAsync )
         {
            items.addItem(mapTileInformation);
            pendingTiles.addAll(fetcher.query(items));
         }
      }
   }

   //---------------------------------------------------------------------------------------------

   private void handleTile(
      TileState      aTileState,
      KeyedBytes     aKeyedBytes )
   {
      // The log tag shows whether bytes were supplied.
      DebugLog.logRoute("TileLayer."+ (( aKeyedBytes != null ) ? "hasBitmap" : "notHasBitMap"), this, aTileState );

      // Storing the bytes on the tile state under this layer lets drawTile later read them back
      // through getLayer when the tile's type differs from this layer's map type.
      aTileState.addLayer( this, aKeyedBytes );
   }

   //---------------------------------------------------------------------------------------------

   private void drawPlaceholder(
      Canvas      aGraphics,
      Rectangle   aViewport )
   {
   }

   //---------------------------------------------------------------------------------------------

   protected void loadTiles(
      boolean     aAsync  )
      throws NBException
   {
      if ( zoomLimits != null )
      {
         // The display zoom comes from the parent map control. Out-of-range levels return before
         // the pending vectors are cleared, so the old batches are kept.
         int currentLevel=((TileMapControl) getParent()).getDisplayZoom(getZoomLevel());
         int minLevel = zoomLimits.getMinZoom();
         int maxLevel = zoomLimits.getMaxZoom();

         if ( currentLevel < minLevel || currentLevel > maxLevel )
         {
            return;
         }
      }

      Vector<TileState> tileStates=getLayerInfo().queryItems(this);

      // Both queues are emptied before new requests, so results from a previous load are dropped.
      pendingRequests.removeAllElements();

      pendingTiles.removeAllElements();

      // With 5 tile states, requestTiles is called at offsets 0, 2 and 4.
      for ( int ti = 0, tl = tileStates.size(); ti < tl; ti+=2 )
      {
         requestTiles( tileStates, ti, 2, aAsync );
      }
   }

   //-------------------------------------------------------------------------------------------------

   public void setCachingEnabled(
      boolean  aCachingEnabled )
   {
     ( (MapViewportOptions) getMapView() ).setCompact( aCachingEnabled );
   }

   //-------------------------------------------------------------------------------------------------

   public void setPreloadEnabled(
      boolean  aPreloadEnabled )
   {
      ( (MapViewportOptions) getMapView() ).setExpanded( aPreloadEnabled );
   }

   //-------------------------------------------------------------------------------------------------

   public void setStyleName(
      String  aStyleName )
   {
      ( (MapViewportOptions) getMapView() ).setLabel( aStyleName );
   }

   //-------------------------------------------------------------------------------------------------

   public void setTheme(
      String  aTheme )
   {
      ( (MapViewportOptions) getMapView() ).setDescription( aTheme );
   }

   //-------------------------------------------------------------------------------------------------

   public void setMapType(
      String   aMapType )
   {
      ( (MapViewportOptions) getMapView() ).setIconUrl( aMapType );
   }

   //-------------------------------------------------------------------------------------------------

   public void setRefreshInterval(
      int refreshIntervalIn )
   {
      // Takes effect on the next supportsRotation check and on the next tile requests.
      refreshInterval = refreshIntervalIn;
   }

   //-------------------------------------------------------------------------------------------------

   public void drawTile(
      Canvas      aGraphics,
      Rectangle   aViewport,
      KeyedBytes  aKeyedBytes )
   {
      // Hidden layers neither draw nor record tile data.
      if ( !isVisible() )
      {
         return;
      }

      Bitmap          tileImage=null;
      byte      []    tileData=null;
      MarkerItem         mapTileInformation=aKeyedBytes.getKey();

      if ( mapTileInformation == null )
      {
         DebugLog.logWarning("at TileLayer::drawTile got empty mapTileInformation.getMapTile()");
         return;
      }

      DebugLog.logLabel("TileLayer.drawTile", aKeyedBytes );

      // The index comes from an ancestor, and a layer with no parent gets null and draws nothing.
      TileList TileIndex=getTileIndex();

      if ( TileIndex == null )
      {
         return;
      }

      // Tiles are matched on x, y, z and size, and one key can map to several tile states.
      List<TileState> lst = TileIndex.getTilesByKey(TileState.keyOf( mapTileInformation.getX(), mapTileInformation.getY(), mapTileInformation.getZ(), mapTileInformation.getSize() ));

      if ( lst == null )
      {
         return;
      }

      for ( TileState ts : lst )
      {
         if ( ts == null )
         {
            DebugLog.logSampleValue("TileLayer.noNeedToFetchTile", mapTileInformation);
            continue;
         }

         KeyValueStore td = getFetcher();

         // Only tiles of this layer's own type update state. For other types, the bytes stored
         // earlier by handleTile are drawn instead.
         if ( mapTileInformation.getType().equalsIgnoreCase(getMapType()) )
         {
            tileData=aKeyedBytes.getData();

            // A missing image, or an empty one on the map layer, triggers an async refetch. Empty
            // data on the traffic or route layer is stored as is.
            if ( ( tileData == null ) || ( ( tileData.length == 0 ) && isMapLayer() ) )
            {
               fetchSingleTile( ts, true );
            }
            else if ( ( tileData.length != 0 ) || ( ( tileData.length == 0 ) && ( isTrafficLayer() || isRouteLayer() ) ) )
            {
               handleTile( ts, aKeyedBytes );
            }
         }
         else
         {
            KeyedBytes compareTile=ts.getLayer( this );

            if ( compareTile != null )
            {
               tileData=compareTile.getData();
            }
         }

         if ( ( tileData != null ) && ( tileData.length != 0 ) )
         {
            try
            {
               tileImage=BitmapFactory.decodeByteArray( tileData, 0, tileData.length, getBitmapOptions() );
            }
            catch ( OutOfMemoryError ome )
            {
               // On an out-of-memory error the fetcher's cache is cleared and a null entry is
               // stored for this layer, so the tile is not drawn in this pass.
               td.clear(false);
               System.gc();
               tileImage=null;
               handleTile( ts, null);
            }

            if ( tileImage!= null )
            {
               // The bitmap is drawn at the tile's own offset and recycled at once, since it is
               // decoded again on each draw.
               aGraphics.drawBitmap( tileImage, ts.getOffsetX(), ts.getOffsetY(), null );

               tileImage.recycle();

               if ( tileListener != null )
               {
                  tileListener.onTileLoaded(ts);
               }
            }
         }
      }
   }

   //-------------------------------------------------------------------------------------------------

   @Override
   public void draw(
      Canvas      aGraphics,
      Rectangle   aViewport,
      boolean     aFast )
   {
      if ( !isVisible() )
      {
         return;
      }

      TileMapControl mapItem = ( ( TileMapControl ) getParent() );

      // Nothing is drawn while the parent map is animating; drawLayer leaves out this check.
      if ( mapItem.isAnimating() )
      {
         return;
      }

      if ( isDrawEnabled() )
      {
         drawPlaceholder( aGraphics, aViewport );
         drawCachedTiles( aGraphics, aViewport );
      }
   }
   //-------------------------------------------------------------------------------------------------

   public void setBounds(
      BoundingBox bounds )
   {
      this.bounds = bounds;
   }

   //-------------------------------------------------------------------------------------------------

   public void setMapLayer(
      MapLayer aMapLayer )
   {
      mapLayer = aMapLayer;
   }

   protected void onRequestError2(
      NBException           aException,
      KeyValueStore      aResults )
   {
      ;
   }

   public void setUserParameterCallback( MapView.UserParameterCallbackListener aUserParameterCallback )
   {
      userParameterCallback = aUserParameterCallback;
   }

   public void setTileListener(
      TileListener aTileListener )
   {
      tileListener = aTileListener;
   }

   @Override
   public boolean onFling2(
      Event aEvent )
   {
      // Returning false leaves the fling to other handlers.
      return false;
   }

   @Override
   protected void onAttach()
   {
      ;
   }

   //---------------------------------------------------------------------------------------------

   protected KeyedBytes fetchSingleTile(
      TileState   aTileState,
      boolean     aAsync )
   {
      // In async mode the query result is not captured, so the method returns null and the tile
      // arrives through the fetcher.
      DebugLog.logRoute("TileLayer.fetchSingleTile." + ((aAsync ) ? "async" : "sync"), this, aTileState );

      KeyedBytes ret=null;
      ItemList2   il=new ItemList2();

      il.addItem( createMapTile(aTileState) );

      try
      {
         if ( aAsync )
         {
            getFetcher().query( il );
         }
         else
         {
             // Sync mode assumes the fetcher is a MapTileHandlerDecorator.
             ret = ((MapTileHandlerDecorator)getFetcher()).fetchTileSync(il);
         }
      }
      catch ( NBException nbe )
      {
         // A failed fetch is logged and gives null.
         DebugLog2.logException(nbe);
      }

      return ret;
   }

   protected void notifyParentTile(
      TileLayer aMapLayer,
      KeyedBytes aMapTile )
   {
      // Each call goes one level up, so without an override the chain ends at a layer with no
      // parent.
      TileLayer parent = ( TileLayer ) getParent();

      if ( parent != null )
      {
         parent.notifyParentTile( aMapLayer, aMapTile );
      }
   }

   //-------------------------------------------------------------------------------------------------

   @Override
   public void destroy()
   {
      if ( pendingRequests != null )
      {
         pendingRequests.removeAllElements();
         pendingRequests = null;
      }
      if ( pendingTiles != null )
      {
         pendingTiles.removeAllElements();
         pendingTiles = null;
      }
      tileListener = null;
      pendingTiles = null;
      zoomLimits = null;
      bounds = null;
      userParameterCallback = null;
      userData=null;
      // The superclass is destroyed last, after this layer's own references are released.
      super.destroy();
   }

   //-------------------------------------------------------------------------------------------------

   public void setZoomLimits(
      Overlay aOverlay )
   {
      zoomLimits = aOverlay;
   }

   //-------------------------------------------------------------------------------------------------

   public void drawLayer(
      Canvas      aGraphics,
      Rectangle   aViewport,
      boolean     aFast )
   {
      if ( !isVisible() )
      {
         return;
      }

      if ( isDrawEnabled() )
      {
         drawPlaceholder( aGraphics, aViewport );
         drawCachedTiles( aGraphics, aViewport );
      }
   }

   //-------------------------------------------------------------------------------------------------

   @Override
   public boolean supportsRotation()
   {
      // A zero interval means no refresh.
      if ( refreshInterval == 0 )
      {
         return false;
      }
      if ( !isVisible() )
      {
         return false;
      }

      // A traffic layer refreshes only while input is enabled. Every other layer needs zoom
      // limits, and the current level must lie inside them.
      if ( isTrafficLayer() && !isInputEnabled() )
      {
         return false;
      }
      else if ( !isTrafficLayer() )
      {
         if ( zoomLimits == null )
         {
            return false;
         }
         else
         {
            int currentLevel=( ( TileMapControl ) getParent() ).getDisplayZoom(getZoomLevel());
            int minLevel = zoomLimits.getMinZoom();
            int maxLevel = zoomLimits.getMaxZoom();

            if ( currentLevel < minLevel || currentLevel > maxLevel )
            {
               return false;
            }
         }

      }

      // refresh is due 10 seconds before the interval elapses
      if ( ( lastUpdateTime + refreshInterval - 10000L ) < System.currentTimeMillis() )
      {
         return true;
      }

      return false;

   }

   //-------------------------------------------------------------------------------------------------

   @Override
   public boolean supportsScale()
   {
      // Restarts the refresh timer before asking the buffer view (getLayerInfo) for a refresh. It always returns true.
      lastUpdateTime = System.currentTimeMillis();
      getLayerInfo().removeItem(this);
      return true;
   }

   public void applyZoomLimits(
      Overlay aOverlay )
   {
   }

   //---------------------------------------------------------------------------------------------

   protected MarkerItem createMapTile(
      TileState   aTileState )
   {
      // Region and language are read from the MapViewportOptions icon URL and description fields.
      return new MarkerItem( aTileState.getTileX(), aTileState.getTileY(), aTileState.getTileZ(), getMapType(),
                          aTileState.getPriority(), aTileState.getTileSize(),
                          getRegion(), getLanguage(), false );
   }

   //---------------------------------------------------------------------------------------------
   // accessors

   public MapLayer getMapLayer()
   {
      return mapLayer;
   }

   public String getMapType()
   {
      // The map type is stored as the MapViewportOptions label, the same field setStyleName writes.
      return ( ( MapViewportOptions ) getMapView() ).getLabel();
   }

   public boolean isTrafficLayer()
   {
      // Layer kind is decided only by exact name comparison, so a renamed layer loses its traffic
      // handling.
      return ( getName().equals( "NBI_TRAFFIC_LAYER" ) );
   }

   public boolean isRouteLayer()
   {
      return ( getName().equals( "NBI_ROUTE_LAYER" ) );
   }

   /**
    * Like getFetcher and the bitmap getters below, the value comes from the nearest ancestor that
    * overrides the method.
    */
   public TileList getTileIndex()
   {
      TileLayer parent = ( TileLayer ) getParent();
      return ( parent != null ) ? parent.getTileIndex() : null;
   }

   public Overlay getZoomLimits()
   {
      return zoomLimits;
   }

   public boolean isMapLayer()
   {
      return getName().equals( "NBI_MAP_LAYER" );
   }

   /**
    * The language is kept in the description field, the same field setTheme writes.
    */
   public String getLanguage()
   {
      return ( ( MapViewportOptions ) getMapView() ).getDescription();
   }

   /**
    * The region is kept in the icon URL field, the same field setMapType writes.
    */
   public String getRegion()
   {
      return ( ( MapViewportOptions ) getMapView() ).getIconUrl();
   }

   /**
    * Drawing follows the compact flag, the flag setCachingEnabled writes.
    */
   public boolean isDrawEnabled()
   {
      return ( ( MapViewportOptions ) getMapView() ).isCompact();
   }

   /**
    * Caching follows the expanded flag, the flag setPreloadEnabled writes.
    */
   public boolean isCacheEnabled()
   {
      return ( ( MapViewportOptions ) getMapView() ).isExpanded();
   }

   //-------------------------------------------------------------------------------------------------

   public KeyValueStore getFetcher()
   {
      TileLayer parent = ( TileLayer ) getParent();
      return ( parent != null ) ? parent.getFetcher() : null;
   }

   protected BitmapFactory.Options getBitmapOptions()
   {
      TileLayer parent = ( TileLayer ) getParent();
      return ( parent != null ) ? parent.getBitmapOptions() : null;
   }

   protected Bitmap.Config getBitmapConfig()
   {
      TileLayer parent = ( TileLayer ) getParent();
      return ( parent != null ) ? parent.getBitmapConfig() : null;
   }

   @Override
   protected void onVisibilityChanged(
      boolean aByUser )
   {
      try
      {
         if ( !isVisible() )
         {
            return;
         }

         // The visibility-change flag is passed on as the async mode for loading.
         loadTiles( aByUser );
      }
      catch ( NBException nbe )
      {
         DebugLog2.logException(nbe);
      }
   }


   //-------------------------------------------------------------------------------------------------

   public void setUserData(Object data)
   {
      this.userData=data;
   }

}

//==================================================================================================
