package evridor.sdk;

import android.graphics.Canvas;

import com.evridor.common.LTKContext;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Rectangle;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.map.android.Pin;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.data.LatLon;
import com.jalnetec.nb.data.TrafficIncidentResult;
import com.jalnetec.nb.data.TrafficIncident2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Map layer that shows traffic incidents as pins. They are fetched per grid tile and redrawn
 * whenever any tile finishes loading.
 */
public class TrafficIncidentLayer extends MapLayer3
{

    private final TileGrid tileGrid;
    private boolean isAlive;
    public static final int PIN_STYLE_SMALL = 32;
    public static final int PIN_STYLE_MEDIUM = 33;
    public static final int PIN_STYLE_LARGE = 34;


    TrafficIncidentLayer(LTKContext ltkContext, String layerName, MapLayer2 parentLayer, MapViewport viewport)
    {
        super(ltkContext, layerName, parentLayer, viewport);
        trafficMode = true;
        isAlive = true;

        // The grid runs this after a tile stores new results, so the pins are rebuilt from all
        // tiles at once.
        tileGrid = new TileGrid(ltkContext, this, new Runnable()
        {

            @Override
            public void run() {
                showIncidents(tileGrid.getIncidents());
            }
        });
    }

    private void showIncidents(Collection c)
    {
       // The selected pin is captured before removeAllPins so that the incident it shows can be
       // recognised among the new pins.
       Pin pin = getSelectedPin();

       removeAllPins();

        for(Iterator iterator = c.iterator(); iterator.hasNext();){
            TrafficIncidentResult placeincident = (TrafficIncidentResult)iterator.next();
            TrafficIncident2 trafficincident = placeincident.getIncident();
            // Pin type 9 is kept for any severity other than -1, 0 and 1.
            int pinType = 9;
            int severity = trafficincident.getSeverity();
            // incidents without a severity are not shown
            if(severity == -1)
                continue;
            if(severity == 1)
            {
                pinType = 10;
            } else if(severity == 0)
            {
                pinType = 11;
            }
            // The road becomes the pin title, and the type label below becomes the subtitle.
            trafficincident.setName(trafficincident.getRoad());
            PlacePin placepin1 = new PlacePin(pinType, trafficincident);
            IconResourceCache iconresourcecache;
            String s1;
            // Every case reads from the same layer group and only the string key differs. Unknown
            // types fall back to the miscellaneous label.
            switch(trafficincident.getType())
            {
            case 1:
                iconresourcecache = getLayerGroup();
                s1 = "traffic_accident";
                break;

            case 2:
                iconresourcecache = getLayerGroup();
                s1 = "traffic_congestion";
                break;

            case 3:
                iconresourcecache = getLayerGroup();
                s1 = "traffic_disabled_vehicle";
                break;

            case 4:
                iconresourcecache = getLayerGroup();
                s1 = "traffic_road_hazard";
                break;

            case 5:
                iconresourcecache = getLayerGroup();
                s1 = "traffic_unscheduled_construction";
                break;

            case 6:
                iconresourcecache = getLayerGroup();
                s1 = "traffic_scheduled_construction";
                break;

            case 7:
                iconresourcecache = getLayerGroup();
                s1 = "traffic_planned_event";
                break;

            case 8:
                iconresourcecache = getLayerGroup();
                s1 = "traffic_mass_transit";
                break;

            case 9:
                iconresourcecache = getLayerGroup();
                s1 = "traffic_other_news";
                break;

            default:
                iconresourcecache = getLayerGroup();
                s1 = "traffic_miscellaneous_event";
                break;
            }
            s1 = iconresourcecache.getString(s1);
            placepin1.setSubTitle(s1);
            boolean flag = isSameIncident(pin, placepin1);
            // Clearing pin means at most one new pin is flagged as the same incident, even if
            // several share its location and description.
            if(flag)
                pin = null;
            findPinIndex(placepin1, flag, false, true);
        }

        attachChild(this, getViewport());
    }

    /**
     * Two pins show the same incident when their coordinates are exactly equal and their
     * descriptions match. A null pin gives false. Both places must wrap TrafficIncident2.
     */
    private static boolean isSameIncident(Pin pin, Pin pin1)
    {
        if(pin != null && pin1 != null)
        {
            MapLocation maplocation = pin.getPlace().getLocation();
            MapLocation maplocation1 = pin1.getPlace().getLocation();
            if(maplocation.getLatitude() == maplocation1.getLatitude() && maplocation.getLongitude() == maplocation1.getLongitude())
            {
                TrafficIncident2 trafficincident = (TrafficIncident2)pin.getPlace().getInternalObject();
                TrafficIncident2 trafficincident1 = (TrafficIncident2)pin1.getPlace().getInternalObject();
                return trafficincident.getDescription().equals(trafficincident1.getDescription());
            }
        }
        return false;
    }

    /**
     * Drawing, tile drawing and touch handling all depend on input being enabled.
     */
    private boolean canDraw()
    {
        return isInputEnabled();
    }

    private boolean shouldDraw()
    {
        return isVisible() && canDraw();
    }

    @Override
    public void draw(Canvas canvas, Rectangle rectangle, boolean flag)
    {
        if(!isVisible())
            return;
        if(!canDraw())
            return;
        // Nothing is drawn while the layer options report an animation.
        if(getLayerOptions().isAnimating())
        {
            return;
        } else
        {
            super.draw(canvas, rectangle, flag);
            return;
        }
    }

    @Override
    public void drawPins(Canvas canvas, Rectangle rectangle, boolean flag)
    {
        if(!isActive())
        {
            return;
        } else
        {
            super.drawPins(canvas, rectangle, flag);
            return;
        }
    }

    @Override
    public boolean isTouchable()
    {
        return super.isTouchable() && canDraw();
    }

    @Override
    public boolean supportsScale()
    {
        return shouldDraw();
    }

    @Override
    public void destroy()
    {
        isAlive = false;
        tileGrid.cancel();
        super.destroy();
    }

    @Override
    protected boolean isActive()
    {
        return canDraw();
    }

    /**
     * Tile responses check this and drop their results when it is false.
     */
    boolean isAlive2(){
    	return isAlive;
    }


    @Override
    protected void onVisibilityChanged(boolean flag)
    {
        // Converts the visible corners to lat/lon, widens the grid if needed, and requests any
        // stale tiles.
        if(shouldDraw())
        {
        	double adouble[] = new double[2];
            MapTransform maptransform = getViewState();
            MapBufferView mapbufferview = getLayerInfo();
            // The top-left pixel and the bottom-right pixel (width - 1, height - 1) give the two
            // corners of the visible area.
            maptransform.overlayToLatLon(0, 0, adouble);
            LatLon geopoint = new LatLon(adouble[0], adouble[1]);
            maptransform.overlayToLatLon(mapbufferview.getMapBounds().getWidth() - 1, mapbufferview.getMapBounds().getHeight() - 1, adouble);
            LatLon geopoint1 = new LatLon(adouble[0], adouble[1]);
            tileGrid.setBounds(geopoint, geopoint1);
            tileGrid.loadAll();
        }
    }

    /**
     * Splits the world into square tiles tileDegrees on a side. Columns count from longitude -180
     * and rows from latitude -90. Tiles are kept in a table keyed by column and row.
     */
    private static class TileGrid
    {

        private final double tileDegrees;
        private final Runnable refreshTask = new RefreshTask();
        private final Hashtable tiles = new Hashtable();
        private final LTKContext context;
        private int minColumn;
        private int maxColumn;
        private int minRow;
        private int maxRow;
        private static double BASE_SIZE_MILES = 100D;
        private static double tileSizeMeters;
        private static double tileDiagonalMeters;
        private TrafficIncidentLayer owner;
        private final Runnable onUpdate;

        private int toColumn(LatLon geopoint)
        {
            // Example: with tileDegrees 2.0, longitude -73.9 gives floor(106.1 / 2) = 53.
            return (int)Math.floor((geopoint.getLongitude() + 180D) / tileDegrees);
        }

        private int toRow(LatLon geopoint)
        {
            return (int)Math.floor((geopoint.getLatitude() + 90D) / tileDegrees);
        }

        /**
         * Makes sure a tile exists for every column and row in the current range, and cancels and
         * drops every tile outside it. Tiles that stay keep their results.
         */
        private void update()
        {
            ArrayList arraylist = new ArrayList();
            // d and d1 are the west and east edges of column i; d2 and d3 are the south and north
            // edges of row j.
            double d = -180D + (double)minColumn * tileDegrees;
            for(int i = minColumn; i <= maxColumn;)
            {
                double d1 = d + tileDegrees;
                double d2 = -90D + (double)minRow * tileDegrees;
                for(int j = minRow; j <= maxRow;)
                {
                    double d3 = d2 + tileDegrees;
                    TileKey tilekey = new TileKey(i, j);
                    arraylist.add(tilekey);
                    if(!tiles.containsKey(tilekey))
                    {
                        // LatLon takes latitude first, so these are the south-west and
                        // north-east corners.
                        LatLon geopoint = new LatLon(d2, d);
                        LatLon geopoint1 = new LatLon(d3, d1);
                        IncidentTile incidenttile = new IncidentTile(context, owner, geopoint, geopoint1, refreshTask);
                        tiles.put(tilekey, incidenttile);
                    }
                    j++;
                    d2 = d3;
                }

                i++;
                d = d1;
            }

            // drop and cancel the tiles that left the visible range
            HashSet hashset = new HashSet(tiles.keySet());
            hashset.removeAll(arraylist);
            TileKey tilekey1;
            for(Iterator iterator = hashset.iterator(); iterator.hasNext(); ((IncidentTile)tiles.remove(tilekey1)).cancel())
                tilekey1 = (TileKey)iterator.next();

        }

        /**
         * The grid is only rebuilt when the new range reaches outside the stored one. Shrinking
         * the view keeps the larger range and its tiles.
         */
        public void setBounds(LatLon geopoint, LatLon geopoint1)
        {
            int i = toColumn(geopoint);
            int j = toRow(geopoint);
            int k = toColumn(geopoint1);
            int l = toRow(geopoint1);
            // Min and max are taken because the screen's top corner has the greater latitude, so
            // the corners arrive in mixed order.
            int i1 = Math.min(i, k);
            int j1 = Math.max(i, k);
            int k1 = Math.min(j, l);
            int l1 = Math.max(j, l);
            // The initial range has max below min, and valid longitudes never give a negative
            // column, so the first call always rebuilds.
            if(i1 < minColumn || j1 > maxColumn || k1 < minRow || l1 > maxRow)
            {
                minColumn = i1;
                maxColumn = j1;
                minRow = k1;
                maxRow = l1;
                update();
            }
        }

        public void cancel()
        {
            IncidentTile incidenttile;
            for(Iterator iterator = tiles.values().iterator(); iterator.hasNext(); incidenttile.cancel())
                incidenttile = (IncidentTile)iterator.next();

        }

        /**
         * Walks the tiles until one returns false, meaning it has a request running or just
         * started one. At most one search is started per call. The remaining tiles are reached by
         * later calls, which RefreshTask makes after each response.
         */
        public void loadAll()
        {
            Enumeration enumeration = tiles.elements();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                IncidentTile incidenttile = (IncidentTile)enumeration.nextElement();
                if(!incidenttile.load())
                    return;
            } while(true);
        }

        /**
         * Returns a new list holding every tile's incidents in table order.
         */
        public List getIncidents()
        {
            ArrayList arraylist = new ArrayList();
            IncidentTile incidenttile;
            for(Iterator iterator = tiles.values().iterator(); iterator.hasNext(); arraylist.addAll(incidenttile.getIncidents()))
                incidenttile = (IncidentTile)iterator.next();

            return arraylist;
        }


        public TileGrid(LTKContext ltkContext, TrafficIncidentLayer layer, Runnable onUpdateTask)
        {
            minColumn = 0;
            maxColumn = -1;
            minRow = 0;
            maxRow = -1;
            context = ltkContext;
            owner = layer;
            onUpdate = onUpdateTask;
            // tile size in degrees, chosen so that a whole number of tiles spans 180 degrees
            int i = 180;
            // Rounding the count up keeps tiles no wider than the converted diagonal. Example: if
            // the diagonal converts to 2.05 degrees, 180 / 2.05 = 87.8 rounds to 88 tiles of about
            // 2.045 degrees.
            i = (int)Math.ceil((double)i / MapTransform.metersToDegrees(tileDiagonalMeters));
            tileDegrees = 180D / (double)i;
        }

        static
        {
            // 100 miles is 160,934.4 m. The diagonal value is twice that divided by the square
            // root of 2, about 227,596 m.
            tileSizeMeters = BASE_SIZE_MILES * 1609.344D;
            tileDiagonalMeters = (tileSizeMeters * 2D) / Math.sqrt(2D);
        }


        /**
         * Given to every tile. After a tile stores results, the pins are rebuilt first, and then
         * loadAll moves on to the next stale tile.
         */
        private class RefreshTask
	        implements Runnable
	    {

	        @Override
	        public void run() {
	            if(onUpdate != null)
	                onUpdate.run();
	            loadAll();
	        }

	    }

        /**
         * Hash key for tiles. Equality and hash use only the column and the row.
         */
        private static class TileKey
        {

            private int column;
            private int row;

            @Override
            public boolean equals(Object obj)
            {
                if(this == obj)
                    return true;
                if(obj == null)
                    return false;
                if(getClass() != obj.getClass())
                    return false;
                TileKey tilekey = (TileKey)obj;
                if(column != tilekey.column)
                    return false;
                return row == tilekey.row;
            }

            @Override
            public int hashCode()
            {
                // Example: column 3 and row 5 give 31 * (31 * 1 + 3) + 5 = 1059.
                byte prime = 31;
                int result = 1;
                result = prime * result + column;
                result = prime * result + row;
                return result;
            }

            public TileKey(int tileColumn, int tileRow)
            {
                column = tileColumn;
                row = tileRow;
            }
        }

    }


    /**
     * Holds the incidents for one tile and the single search request that refreshes them.
     */
    private static class IncidentTile
    {

        private final List incidents = new ArrayList();
        private long lastLoadTime;
        private final TrafficSearch request;
        private final TrafficIncidentSearch query;
        private final Runnable onLoaded;
        private TrafficIncidentLayer owner;

        public void cancel(){
          request.cancelRequest();
        }

        public List getIncidents(){
            return incidents;
        }

        /**
         * Returns true only when the results are still fresh. False means a request is running or
         * was just started, and this stops loadAll.
         */
        public boolean load(){
            if(request.isRequestInProgress())
                return false;
            long l = System.currentTimeMillis();
            // results are reused for five minutes
            if(l - lastLoadTime <= 0x493e0L)
            {
                return true;
            } else
            {
                query.setSearchStyle((byte)1, null);
                request.startSearch(query);
                return false;
            }
        }

        public IncidentTile(LTKContext ltkContext, TrafficIncidentLayer layer, LatLon corner1, LatLon corner2, Runnable onLoadedTask)
        {
            lastLoadTime = 0L;
            NBIContextImpl internalContext = (NBIContextImpl)ltkContext.getInternalObject();
            request = SearchRequestFactory.create(new PlaceStatusListener(new TileListener()), internalContext.getNbContext());

            owner = layer;
            // The search is centred on the tile's midpoint and limited to its two corners, with at
            // most 75 results.
            LatLon center = new LatLon((corner1.getLatitude() + corner2.getLatitude()) / 2D, (corner1.getLongitude() + corner2.getLongitude()) / 2D);
            query = new TrafficIncidentSearch(center);
            query.setSortBy("d");
            query.setMaxResults(75);
            query.setStartEnd(corner1, corner2);
            onLoaded = onLoadedTask;
        }

        private class TileListener
            implements TrafficSearchListener
        {

            @Override
            public void onTrafficSearch(SearchResultList2 searchresultlist, TrafficSearch trafficsearch)
            {
                try
                {
                    // A response for a layer that reports not alive leaves the load time and
                    // results untouched.
                    if(!owner.isAlive2())
                        return;
                    // The time is set only here, so a tile whose request errors, times out or is
                    // cancelled stays stale and is searched again on the next load.
                    lastLoadTime = System.currentTimeMillis();
                    incidents.clear();
                    int j = searchresultlist.getResultCount();
                    for(int k = 0; k < j; k++){
                        TrafficIncidentResult placeincident = searchresultlist.getResult(k);
                        incidents.add(placeincident);
                    }

                    onLoaded.run();
                }
                catch(Exception exception) { }
            }

            @Override
            public void onRequestCancelled(NBRequest request)
            {
            }

            @Override
            public void onRequestComplete(NBRequest request)
            {
            }

            @Override
            public void onRequestError(NBException nbexception, NBRequest request)
            {
            }

            @Override
            public void onRequestProgress(int i, NBRequest request)
            {
            }

            @Override
            public void onRequestStart(NBRequest request)
            {
            }

            @Override
            public void onRequestTimedOut(NBRequest request)
            {
            }

        }


    }


}
