/*
 * Map layer that shows traffic incidents as pins, fetched per square tile of the visible map. When
 * the layer is visible and drawable, the viewport corners become a latitude/longitude range, and
 * TileGrid keeps one IncidentTile per grid cell in that range, each searching its own bounds.
 * Tiles load one at a time: loadAll stops at the first tile that starts or is still waiting on a
 * request, and each finished search runs RefreshTask, which rebuilds all pins and calls loadAll
 * again. destroy marks the layer dead so that late results are ignored.
 */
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

public class TrafficIncidentLayer extends MapLayer3
{

    /**
     * Owns the tiles and their requests; created in the constructor with a callback that rebuilds
     * the pins.
     */
    private final TileGrid tileGrid;
    /**
     * Cleared by destroy; tile listeners check it before storing results.
     */
    private boolean isAlive;
    public static final int PIN_STYLE_SMALL = 32;
    public static final int PIN_STYLE_MEDIUM = 33;
    public static final int PIN_STYLE_LARGE = 34;


    TrafficIncidentLayer(LTKContext ltkContext, String layerName, MapLayer2 parentLayer, MapViewport viewport)
    {
        super(ltkContext, layerName, parentLayer, viewport);
        trafficMode = true;
        isAlive = true;

        // The callback runs only after a tile finishes loading, by which time tileGrid has been
        // assigned.
        tileGrid = new TileGrid(ltkContext, this, new Runnable()
        {

            @Override
            public void run() {
                showIncidents(tileGrid.getIncidents());
            }
        });
    }

    /**
     * Rebuilds every pin from the given results, tracking which new pin, if any, matches the pin
     * that was selected before.
     */
    private void showIncidents(Collection results)
    {
       // Read before removeAllPins so that the old selection can be matched against the new pins.
       Pin pin = getSelectedPin();

       removeAllPins();

        for(Iterator iterator = results.iterator(); iterator.hasNext();){
            TrafficIncidentResult result = (TrafficIncidentResult)iterator.next();
            TrafficIncident2 incident = result.getIncident();
            int pinType = 9;
            int severity = incident.getSeverity();
            // incidents without a severity are not shown
            if(severity == -1)
                continue;
            // Severity picks the pin type: 1 gives 10, 0 gives 11, and any other value keeps 9.
            if(severity == 1)
            {
                pinType = 10;
            } else if(severity == 0)
            {
                pinType = 11;
            }
            incident.setName(incident.getRoad());
            PlacePin incidentPin = new PlacePin(pinType, incident);
            IconResourceCache resources;
            String subTitle;
            // The incident type picks a string resource key for the subtitle; types outside 1 to 9
            // fall through to the miscellaneous key.
            switch(incident.getType())
            {
            case 1:
                resources = getLayerGroup();
                subTitle = "traffic_accident";
                break;

            case 2:
                resources = getLayerGroup();
                subTitle = "traffic_congestion";
                break;

            case 3:
                resources = getLayerGroup();
                subTitle = "traffic_disabled_vehicle";
                break;

            case 4:
                resources = getLayerGroup();
                subTitle = "traffic_road_hazard";
                break;

            case 5:
                resources = getLayerGroup();
                subTitle = "traffic_unscheduled_construction";
                break;

            case 6:
                resources = getLayerGroup();
                subTitle = "traffic_scheduled_construction";
                break;

            case 7:
                resources = getLayerGroup();
                subTitle = "traffic_planned_event";
                break;

            case 8:
                resources = getLayerGroup();
                subTitle = "traffic_mass_transit";
                break;

            case 9:
                resources = getLayerGroup();
                subTitle = "traffic_other_news";
                break;

            default:
                resources = getLayerGroup();
                subTitle = "traffic_miscellaneous_event";
                break;
            }
            // The key is resolved to display text through the layer group's resources.
            subTitle = resources.getString(subTitle);
            incidentPin.setSubTitle(subTitle);
            boolean sameIncident = isSameIncident(pin, incidentPin);
            // Clearing the old pin after its first match means that at most one new pin is flagged
            // as the same incident.
            if(sameIncident)
                pin = null;
            findPinIndex(incidentPin, sameIncident, false, true);
        }

        attachChild(this, getViewport());
    }

    /**
     * Two pins count as the same incident when both exist, their latitudes and longitudes are
     * exactly equal, and their incidents have equal descriptions; when locations match, each pin's
     * place object is cast to TrafficIncident2.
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
     * Drawing, touch and scaling all depend on input being enabled for the layer.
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
    public void draw(Canvas canvas, Rectangle rectangle, boolean showPopUp)
    {
        if(!isVisible())
            return;
        if(!canDraw())
            return;
        // Nothing is drawn while the layer options report an animation in progress.
        if(getLayerOptions().isAnimating())
        {
            return;
        } else
        {
            super.draw(canvas, rectangle, showPopUp);
            return;
        }
    }

    @Override
    public void drawPins(Canvas canvas, Rectangle rectangle, boolean showPopup)
    {
        if(!isActive())
        {
            return;
        } else
        {
            super.drawPins(canvas, rectangle, showPopup);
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
        // Clearing the flag first makes any search that still completes leave its tile untouched;
        // after that, every tile's request is cancelled.
        isAlive = false;
        tileGrid.cancel();
        super.destroy();
    }

    @Override
    protected boolean isActive()
    {
        return canDraw();
    }

    boolean isAlive2(){
    	return isAlive;
    }


    /**
     * The visible argument is not read; shouldDraw decides whether to refresh.
     */
    @Override
    protected void onVisibilityChanged(boolean visible)
    {
        if(shouldDraw())
        {
        	double latLon[] = new double[2];
            MapTransform transform = getViewState();
            MapBufferView buffer = getLayerInfo();
            // Overlay pixel 0,0 and the last pixel of the map bounds become the two corners;
            // setBounds sorts them, so their order does not matter.
            transform.overlayToLatLon(0, 0, latLon);
            LatLon topLeft = new LatLon(latLon[0], latLon[1]);
            transform.overlayToLatLon(buffer.getMapBounds().getWidth() - 1, buffer.getMapBounds().getHeight() - 1, latLon);
            LatLon bottomRight = new LatLon(latLon[0], latLon[1]);
            tileGrid.setBounds(topLeft, bottomRight);
            // Starts or continues the one-at-a-time tile loading for the current range.
            tileGrid.loadAll();
        }
    }

    /**
     * Divides the globe into square cells of tileDegrees, indexed from -180 longitude and -90
     * latitude, and keeps one IncidentTile per cell inside the current inclusive column and row
     * range.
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

        private int toColumn(LatLon point)
        {
            // Example with tileDegrees 2: longitude -73.9 gives floor(106.1 / 2) = column 53, and
            // latitude 40.7 gives floor(130.7 / 2) = row 65.
            return (int)Math.floor((point.getLongitude() + 180D) / tileDegrees);
        }

        private int toRow(LatLon point)
        {
            return (int)Math.floor((point.getLatitude() + 90D) / tileDegrees);
        }

        /**
         * Walks every cell in the range, creating a tile only for cells that have none so that
         * existing tiles keep their loaded incidents, then removes and cancels the tiles outside
         * the range.
         */
        private void update()
        {
            ArrayList keys = new ArrayList();
            // west and east are the edges of column i; south and north are the edges of row j.
            double west = -180D + (double)minColumn * tileDegrees;
            for(int i = minColumn; i <= maxColumn;)
            {
                double east = west + tileDegrees;
                double south = -90D + (double)minRow * tileDegrees;
                for(int j = minRow; j <= maxRow;)
                {
                    double north = south + tileDegrees;
                    TileKey key = new TileKey(i, j);
                    keys.add(key);
                    if(!tiles.containsKey(key))
                    {
                        // LatLon takes latitude first, so these are the south-west and
                        // north-east corners.
                        LatLon southWest = new LatLon(south, west);
                        LatLon northEast = new LatLon(north, east);
                        IncidentTile tile = new IncidentTile(context, owner, southWest, northEast, refreshTask);
                        tiles.put(key, tile);
                    }
                    j++;
                    south = north;
                }

                i++;
                west = east;
            }

            // drop and cancel the tiles that left the visible range
            HashSet staleKeys = new HashSet(tiles.keySet());
            staleKeys.removeAll(keys);
            TileKey staleKey;
            // The loop update removes each stale tile from the table and cancels its request.
            for(Iterator iterator = staleKeys.iterator(); iterator.hasNext(); ((IncidentTile)tiles.remove(staleKey)).cancel())
                staleKey = (TileKey)iterator.next();

        }

        public void setBounds(LatLon corner1, LatLon corner2)
        {
            int column1 = toColumn(corner1);
            int row1 = toRow(corner1);
            int column2 = toColumn(corner2);
            int row2 = toRow(corner2);
            int newMinColumn = Math.min(column1, column2);
            int newMaxColumn = Math.max(column1, column2);
            int newMinRow = Math.min(row1, row2);
            int newMaxRow = Math.max(row1, row2);
            // The range is replaced only when the view reaches past it on some side; a view that
            // fits inside the current range changes nothing and keeps all tiles.
            if(newMinColumn < minColumn || newMaxColumn > maxColumn || newMinRow < minRow || newMaxRow > maxRow)
            {
                minColumn = newMinColumn;
                maxColumn = newMaxColumn;
                minRow = newMinRow;
                maxRow = newMaxRow;
                update();
            }
        }

        public void cancel()
        {
            IncidentTile tile;
            for(Iterator iterator = tiles.values().iterator(); iterator.hasNext(); tile.cancel())
                tile = (IncidentTile)iterator.next();

        }

        /**
         * Loads tiles in table order until one returns false, meaning it is already requesting or
         * has just started; each finished search calls loadAll again through RefreshTask, so each
         * call starts at most one request.
         */
        public void loadAll()
        {
            Enumeration elements = tiles.elements();
            do
            {
                if(!elements.hasMoreElements())
                    break;
                IncidentTile tile = (IncidentTile)elements.nextElement();
                if(!tile.load())
                    return;
            } while(true);
        }

        public List getIncidents()
        {
            ArrayList incidents = new ArrayList();
            IncidentTile tile;
            for(Iterator iterator = tiles.values().iterator(); iterator.hasNext(); incidents.addAll(tile.getIncidents()))
                tile = (IncidentTile)iterator.next();

            return incidents;
        }


        public TileGrid(LTKContext ltkContext, TrafficIncidentLayer layer, Runnable onUpdateTask)
        {
            // Max below min marks an empty range, so the first setBounds always counts as growth,
            // since any column is above -1.
            minColumn = 0;
            maxColumn = -1;
            minRow = 0;
            maxRow = -1;
            context = ltkContext;
            owner = layer;
            onUpdate = onUpdateTask;
            // tile size in degrees, chosen so that a whole number of tiles spans 180 degrees
            int tileCount = 180;
            // Rounding up keeps tileDegrees no larger than the tile diagonal in degrees while
            // dividing 180 evenly. Example: if metersToDegrees returned 2.1, tileCount =
            // ceil(85.71) = 86 and tileDegrees = 180 / 86, about 2.093.
            tileCount = (int)Math.ceil((double)tileCount / MapTransform.metersToDegrees(tileDiagonalMeters));
            tileDegrees = 180D / (double)tileCount;
        }

        static
        {
            // 100 miles at 1609.344 meters per mile is 160934.4 m; multiplying by 2 / sqrt(2),
            // which equals sqrt(2), gives a diagonal of about 227595.6 m.
            tileSizeMeters = BASE_SIZE_MILES * 1609.344D;
            tileDiagonalMeters = (tileSizeMeters * 2D) / Math.sqrt(2D);
        }


        /**
         * Runs after each tile stores new results: it first rebuilds the pins through onUpdate,
         * then starts the next tile that needs loading.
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

        private static class TileKey
        {

            private int column;
            private int row;

            /**
             * Equality and hash use only column and row, so a new key for the same cell finds the
             * existing tile in the table.
             */
            @Override
            public boolean equals(Object obj)
            {
                if(this == obj)
                    return true;
                if(obj == null)
                    return false;
                if(getClass() != obj.getClass())
                    return false;
                TileKey other = (TileKey)obj;
                if(column != other.column)
                    return false;
                return row == other.row;
            }

            @Override
            public int hashCode()
            {
                byte prime = 31;
                int result = 1;
                result = prime * result + column;
                result = prime * result + row;
                // Example: column 53, row 65 gives 31 * (31 + 53) + 65 = 2669.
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
     * Incident search for one grid cell, plus its latest results; the list is replaced in full
     * each time a search returns.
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
         * Returns true only when the results are fresh enough to skip a search; false means a
         * request is running or has just been started, which tells loadAll to stop.
         */
        public boolean load(){
            if(request.isRequestInProgress())
                return false;
            long now = System.currentTimeMillis();
            // results are reused for five minutes
            if(now - lastLoadTime <= 0x493e0L)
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
            // The query is centred on the midpoint of the corners, bounded by them, and returns up
            // to 75 results.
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
            public void onTrafficSearch(SearchResultList2 resultList, TrafficSearch search)
            {
                try
                {
                    // Results that arrive after destroy are dropped without touching the tile.
                    if(!owner.isAlive2())
                        return;
                    lastLoadTime = System.currentTimeMillis();
                    incidents.clear();
                    int resultCount = resultList.getResultCount();
                    for(int k = 0; k < resultCount; k++){
                        TrafficIncidentResult result = resultList.getResult(k);
                        incidents.add(result);
                    }

                    // Runs RefreshTask, which redraws the pins and moves on to the next tile; any
                    // exception raised while copying or refreshing is caught below and goes no
                    // further.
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

            /**
             * Errors, cancels and timeouts leave the old incidents and load time unchanged and do
             * not run onLoaded, so further tiles wait until loadAll is called again.
             */
            @Override
            public void onRequestError(NBException nbexception, NBRequest request)
            {
            }

            @Override
            public void onRequestProgress(int percent, NBRequest request)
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
