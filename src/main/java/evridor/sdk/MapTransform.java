package evridor.sdk;

import com.evridor.common.data.Rectangle;

public class MapTransform
{
    public static final double EARTH_RADIUS = 6.378137E06;
    public static final double MAX_LATITUDE_RADIANS = 1.5533430342749537;
    public static final double TWO_PI = 6.283185307179586;

    protected double centerLat;
    protected double centerLon;
    protected int zoomLevel;
    protected int tileSize;
    protected Rectangle viewport;
    protected TileMapControl mapState;
    protected int centerPixel[];
    protected int unusedScale;
    protected int unusedCoord;
    private static final String TAG = "MapTransform";


    public MapTransform(TileMapControl mapState)
    {
        centerPixel = new int[2];
        loadState(mapState);
    }
    
    
    private void loadState(TileMapControl mapState) {
    		this.mapState = mapState;
    		this.zoomLevel = mapState.getZoomLevel();
    		this.tileSize = mapState.getTileSize();
    		this.centerLat = mapState.getLatitude2();
    		this.centerLon = mapState.getLongitude2();
    		this.viewport = mapState.getViewport();
    		latLonToPixel(centerLat, centerLon, centerPixel);
    }
   

    // Clamps the y coordinate to [0, pixelExtent].
    private void clampY(int[] pixelpoint, int pixelExtent)
    {
        int y;
        int clampVal;

        y = pixelpoint[1];
        if (y < 0)
            clampVal = 0;
        else if (y < pixelExtent)
            clampVal = y;
        else
            clampVal = pixelExtent;

        pixelpoint[1] = clampVal;
    }

    private static final double METERS_PER_DEGREE = 111319.49079327358;

    public static double metersToDegrees(double meters)
    {
        return (meters / METERS_PER_DEGREE);
    }

    /**
     *  Calculates screen coordinates of the given lat/lon. See
     *  latLonToPixel() and pixelToScreen(). Results are rounded.
     *  
     *  @param lat Latitude
     *  @param lon Longitude
     *  @param pScreenCoords 2-element array that this method fills with a screen coordinate value.
     */
    public void latLonToScreen(double lat, double lon, int pScreenCoords[])
    {
    	latLonToPixel(lat, lon, pScreenCoords);
    	pixelToScreen(pScreenCoords[0], pScreenCoords[1], pScreenCoords);
    }

    /**
     *  Float variant of computeFitZoom(); skewFactor is added to both spans
     *  before the zoom level is derived.
     */
    public void computeFitZoomF(int boundingRectWidth, int boundingRectHeight,
                                  double swLat, double swLon, double neLat, double neLon, float pixelsPerTile,
                                  float skewFactor, double centerLatOut[], double centerLonOut[], int zoomLevelOut[])
    {
        int zoomLevel = 0;

        int overlayWidth = viewport.getWidth() - boundingRectWidth;
        int overlayHeight = viewport.getHeight() - boundingRectHeight;

        double panPoint1[] = new double[1];
        double panPoint2[] = new double[2];
        double swRadLat = Math.sin(Math.toRadians(swLat));
        double neRadLat = Math.sin(Math.toRadians(neLat));

        int minZoomLevel = mapState.getMinZoom();
        int maxZoomLevel = mapState.getMaxZoom();
        int tileSize = mapState.getTileSize();

        float dLonSpan = (float)360 * (float)overlayWidth / (float)(tileSize * Math.abs(swLon - neLon));
        double dMid = (1 + swRadLat) * (float)(1 - neRadLat) / ((float)(1 - swRadLat) * (float)(1 + neRadLat));
        float dLatSpan = 4 * (float)Math.PI * (float)overlayHeight / ((float)tileSize * (float)Math.abs(BinaryCodec.log(dMid)));
        zoomLevel = Math.min(BinaryCodec.bitLength((int)(dLonSpan + skewFactor)), BinaryCodec.bitLength((int)(dLatSpan + skewFactor))) - 1;

        if (zoomLevel >= minZoomLevel)
            zoomLevel = zoomLevel <= maxZoomLevel ? zoomLevel : maxZoomLevel;
        else
            zoomLevel = minZoomLevel;
        zoomLevelOut[0] = zoomLevel;

        GeoUtils.toMercator(swLat, swLon, panPoint1, panPoint2);
        double dMercX1 = panPoint1[0];
        double dMercY1 = panPoint2[0];
        GeoUtils.toMercator(neLat, neLon, panPoint1, panPoint2);
        double dMercX2 = panPoint1[0];
        double dMercY2 = panPoint2[0];

        double dAvgMercCoorX = (dMercX1 + dMercX2) / 2;
        double dAvgMercCoorY = (dMercY1 + dMercY2) / 2;
        GeoUtils.toLatLon(dAvgMercCoorX, dAvgMercCoorY, panPoint1, panPoint2);

        double dLat = panPoint1[0];
        double dLon = panPoint2[0];

        if (centerLatOut != null)
            centerLatOut[0] = dLat;

        if (centerLonOut != null)
            centerLonOut[0] = dLon;

        
    }
   

    /**
     *  Calculates the zoom level at which the given coordinate rect fits into
     *  the viewport minus the given bounding region, and the center coordinate
     *  of the rect.
     *  
     *  @param boundingRectWidth The width in pixels of the bounding region.
     *  @param boundingRectHeight The height in pixels of the bounding region.
     *  @param swLat: The southwest latitude of the rect.
     *  @param swLon: The southwest longitude of the rect.
     *  @param neLatLon: the northeast latitude of the rect.
     *  @param neLon: the northeast longitude of the rect.
     *  @param centerLatOut: Receives the center latitude in element 0, if not null.
     *  @param centerLonOut: Receives the center longitude in element 0, if not null.
     *  @param zoomLevelOut Receives the zoom level in element 0.
     */
    public void computeFitZoom(int boundingRectWidth, int boundingRectHeight, double swLat, double swLon,
                              double neLatLon, double neLon, float pixelsPerTile,
                              double centerLatOut[], double centerLonOut[], int zoomLevelOut[])
    {
        int zoomLevel = 0;

        int overlayWidth = viewport.getWidth() - boundingRectWidth;
        int overlayHeight = viewport.getHeight() - boundingRectHeight;

        double panPoint1[] = new double[1];
        double panPoint2[] = new double[2];
        double swRadLat = Math.sin(Math.toRadians(swLat));
        double neRadLat = Math.sin(Math.toRadians(neLatLon));

        int minZoomLevel = mapState.getMinZoom();
        int maxZoomLevel = mapState.getMaxZoom();

        int dLonSpan = (int)(360 * overlayWidth / (tileSize * Math.abs(swLon - neLon)));

        double dMid = (1 + swRadLat) * (1 - neRadLat) / ((1 - swRadLat) * (1 + neRadLat));
        int dLatSpan = (int)( 4 * Math.PI * overlayHeight / (tileSize * Math.abs(BinaryCodec.log(dMid))));

       zoomLevel = Math.min(BinaryCodec.bitLength(dLonSpan), BinaryCodec.bitLength(dLatSpan)) - 1;
      
       if (zoomLevel >= minZoomLevel)
           zoomLevel = zoomLevel <= maxZoomLevel ? zoomLevel : maxZoomLevel;
       else
           zoomLevel = minZoomLevel;
       zoomLevelOut[0] = zoomLevel;

        GeoUtils.toMercator(swLat, swLon, panPoint1, panPoint2);
        double dMercX1 = panPoint1[0];
        double dMercY1 = panPoint2[0];
        GeoUtils.toMercator(neLatLon, neLon, panPoint1, panPoint2);
        double dMercX2 = panPoint1[0];
        double dMercY2 = panPoint2[0];
        
        

        double dAvgMercCoorX = (dMercX1 + dMercX2) / 2;
        double dAvgMercCoorY = (dMercY1 + dMercY2) / 2;
        GeoUtils.toLatLon(dAvgMercCoorX, dAvgMercCoorY, panPoint1, panPoint2);

        double dLat = panPoint1[0];
        double dLon = panPoint2[0];
        
        
        
        if (centerLatOut != null)
        {
            centerLatOut[0] = dLat;
        }
        if (centerLonOut != null)
        {
            centerLonOut[0] = dLon;
        }
        
        
        
        
    }


    /**
     *  Calculates location of screen coordinates on map in latlon.
     *  Result is LatLon of screen coordinate location.
     *  
     *  @param x Horizontal coordinate location of screen pixrel.
     *  @param y Vertical coordinate location of screen pixel
     *  @param latlon  array of two elements holding latitude and longitude of screen coordinate.
     */
    public void screenToLatLon(int x, int y, double[] latlon)
    {
    		int pixelPoint[] = {0,0};
    		screenToMap(x, y, pixelPoint);
    		pixelToLatLon(pixelPoint[0], pixelPoint[1], latlon);
        
    }

    public void screenToMap(int x, int y, int[] pixelPoint)
    {
        
        pixelPoint[0] = x + (centerPixel[0] - viewport.getLeft() - viewport.getWidth()/2);
        pixelPoint[1] = y + (centerPixel[1] - viewport.getTop() - viewport.getHeight()/2);
        
    }

    void toOverlayOffset(MapBufferView mapBufferView, int mapX, int mapY,
                         int overlayResults[])
    {
        overlayResults[0] = mapX - centerPixel[0] + mapBufferView.getCenterX();
        overlayResults[1] = mapY - centerPixel[1] + mapBufferView.getCenterY();
    }

    
   

    /**
     *  Returns the true if the given lat/lon lies within the current viewport.
     *  
     *  @param lat Latitude of location in question
     *  @param lon Longitude of location in question
     *  @return Viewability status of location.
     */
    public boolean isLatLonVisible(double lat, double lon)
    {
        int temp[] = new int[2];
        latLonToScreen(lat, lon, temp);
        return containsPoint(temp[0], temp[1]);
    }

   

    /**
     *  Returns the pixel distance between two lat/lon points.
     *  
     *  @param lat1 Latitude of first location
     *  @param lon1 Longitude of first location
     *  @param lat2 Latitude of second location
     *  @param lon2 Longitude of second location
     *  @return Distance between two scren location values.
     */
    public double pixelDistance(double lat1, double lon1, double lat2, double lon2)
    {
        int temp1[] = new int[2];
        int temp2[] = new int[2];
        latLonToPixel(lat1, lon1,temp1);
        latLonToPixel(lat2, lon2,temp2);
        int i = temp2[0] - temp1[0];
        int j = temp2[1] - temp1[1];
        return Math.sqrt(i * i + j * j);
    }

    /**
     *  Returns the number of world pixels equivalent to an earth distance.
     *  The conversion depends on the latitude, which this method allows
     *  you to specify.
     *  
     *  @param  earthDistance  Distance horizontal difference on map.
     *  @param  distanceLatitude  Latitude of horizontal distance measure
     *  @return  Pixel value in equivalent earthDistance value.
     */
    public int metersToPixels(double earthDistance, double distanceLatitude)
    {

        double worldSize = worldSize(zoomLevel, tileSize);

        return (int) (earthDistance / (Math.cos(Math.toRadians(distanceLatitude)) * EARTH_RADIUS)
                / TWO_PI * worldSize);

    }

    public void latLonToPixel(double lat, double lon, int pixelPoint[])
    {

        int worldSize = worldSize(zoomLevel, tileSize);

        double latRad = Math.toRadians(lat);
        double sinLat = Math.sin(latRad);
        final double x = (lon + 180) / 360;
        final double y = 0.5 - BinaryCodec.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);

        pixelPoint[0] = (int)(x * worldSize + 0.5);
        pixelPoint[1] = (int)(y * worldSize + 0.5);

        // This could only happen if the input latRad is near the poles. In that case
        // the y value will be right on the edge, rounding error could cause it to
        // be rounded up to worldSize.
        clampY(pixelPoint, worldSize);
    }

    public void pixelToLatLon(int x, int y, double[] latlon)
    {
        // the world spans 4E07 mercator meters
        double metersPerPixel = 4E07 / worldSize(zoomLevel,tileSize);

        // convert to mercator meters
        double dMercX = x * metersPerPixel - 2E07;
        double dMercY = 2E07 - y * metersPerPixel;
        
        latlon[0] = Math.PI / 2 - BinaryCodec.atan(BinaryCodec.exp(-dMercY / 6.3661977236758135E06)) * 2.0;
        latlon[0] = GeoUtils.clampMercatorLat(latlon[0]);
        latlon[0] = Math.toDegrees(latlon[0]);
        latlon[1] = dMercX / 6.3661977236758135E06;
        latlon[1] = GeoUtils.normalizeRadians(latlon[1]);
        latlon[1] = Math.toDegrees(latlon[1]);
    	
    }

    public void pixelToScreen(int mapX, int mapY, int screenPoints[])
    {
 
        screenPoints[0] = mapX - centerPixel[0] +
                viewport.getLeft() + viewport.getWidth()/2;

        if (isViewportLargerThanWorld() ) { 
        		
        	if (screenPoints[0] < 0) {
        		screenPoints[0] += worldSize(zoomLevel,tileSize);
        	} else if (screenPoints[0] > viewport.getWidth()) {
        		screenPoints[0] -= worldSize(zoomLevel,tileSize);
        	}
        	screenPoints[1] = mapY - centerPixel[1] +
            viewport.getTop() + viewport.getHeight()/2;	
        	
        } else if (canWrapHorizontally()) {
        	if (screenPoints[0] < 0) {
        		screenPoints[0] += worldSize(zoomLevel,tileSize);
        	} else if (screenPoints[0] > viewport.getWidth()) {
        		screenPoints[0] -= worldSize(zoomLevel,tileSize);
        	}
        	screenPoints[1] = mapY - centerPixel[1] +
            viewport.getTop() + viewport.getHeight()/2;	
        } else {
        	// not wrapping horizontally, viewport not larger than world
        	screenPoints[1] = mapY - centerPixel[1] +
        								viewport.getTop() + viewport.getHeight()/2;
        	
        }
    }

    public boolean overlapsViewport(int left, int top, int right, int bottom)
    {
    	
        if ( !viewport.intersects(left, top, right, bottom))
        {
            return viewport.contains( left, top, right, bottom);
        } else
        {
            return true;
        }
    }

    void latLonToOverlay(double lat, double lon, int[] overlayPoint)
    {
        latLonToPixel(lat, lon, overlayPoint);

        MapBufferView overlay = mapState.getLayerInfo();
        toOverlayOffset( overlay, overlayPoint[0], overlayPoint[1], overlayPoint );
    }

    void overlayToLatLon(int overlayX, int overlayY, double []latLon)
    {
    	MapBufferView overlay = mapState.getLayerInfo();
    	screenToLatLon( -overlay.getViewLeft() + overlayX,
    			-overlay.getViewTop() + overlayY, latLon );

    }

    /**
     *  Returns the latitude of the center of the screen.
     *  
     *  @return  Center latitude.
     */
    public double getCenterLat()
    {
        return centerLat;
    }

    /**
     * Returns the longitude of the center of the screen.
     * 
     * @return Center longitude.
     */
    public double getCenterLon()
    {
        return centerLon;
    }

    /**
     * Returns true if the viewport is higher or wider than the world
     * at the current zoom level.
     *
     * @return  True if the viewport is larger than the world.
     */
    public boolean isViewportLargerThanWorld()
    {
        final int worldSize = worldSize( zoomLevel, tileSize );
        return mapState.getViewport().getHeight() > worldSize ||
                mapState.getViewport().getWidth() > worldSize;
    }

    /**
     * Returns the horizontal coordinate of the center of the screen (in pixels).
     *
     * @return  horizontal center of screen
     */
    public int getCenterX()
    {
        return centerPixel[0];
    }

    /**
     * Returns the vertical coordinate of the center of the screen (in pixels).
     * 
     * @return  vertical center of screen
     */
    public int getCenterY()
    {
        return centerPixel[1];
    }

    public boolean canWrapHorizontally()
    {
    		int numberOfMapWidthsDisplayed = mapState.getViewport().getWidth() /
    		tileSize * 2;
    		int numberUntiled = 1 << zoomLevel;
    		return numberUntiled <= numberOfMapWidthsDisplayed;
    }
    
    /**
     *  returns the map zoom level
     *  
     *  @return  map zoom level 
     */
    public int getZoomLevel()
    {
        return zoomLevel;
    }

    /**
     *  Returns the size, in pixels, of the world at the given zoom level.
     *  
     *  @param zoomLevel Map zoom level
     *  @param tileSize tile size
     *  @return World size in pixels
     */
    public int worldSize(int zoomLevel, int tileSize)
    {
    	return tileSize << zoomLevel;
    
    }

    /**
     *  Returns true if the screen coordinate (x, y) lies within the bounds of
     *  the viewport.
     *  
     *  @param x horizontal coordinate
     *  @param y vertical coordinate
     *  @return True if coordinate lies within viewport
     */
    public boolean containsPoint(int x, int y)
    {
        return viewport.isPointInRectangle(x, y);
    }

    /**
     * Moves the map center by the given pixel amounts and scrolls both buffer views.
     *
     * @param horAmount  horizontal amount in pixels
     * @param verAmount  vertical amount in pixels
     */
    public void moveCenter(int horAmount, int verAmount) {
    		double[] latLon =  new double[2];
    		int[] newCenterPixel = this.centerPixel;
        int oldY = newCenterPixel[1];
        
        newCenterPixel[0] += horAmount;
        newCenterPixel[1] += verAmount;
        clampY(newCenterPixel, worldSize( zoomLevel, tileSize ));
        
        pixelToLatLon( this.centerPixel[0], this.centerPixel[1], latLon );
        
        centerLat = latLon[0];
        centerLon = latLon[1];
        
        int deltaY = this.centerPixel[1] - oldY;
        
        this.mapState.getLayerInfo().scrollBy(horAmount, deltaY);
        this.mapState.getSecondaryBuffer().scrollBy(horAmount, deltaY);
        
        DebugLog.logMarker(TAG + ".moveCenter", this);
    }
    
    /**
     * Focuses the center of the map to the given location
     * 
     * @param lat  latitude on map
     * @param lon  longitude on map
     */
    
    public void setCenter(double lat, double lon) {
    	
    	// Convert lat/lon to a map location.
        int[] newCenterPixel = new int[2]; 
        latLonToPixel( lat, lon, newCenterPixel );

        // Scroll to new map location
        int[] scroll = new int[2];
        MapBufferView mapView = this.mapState.getLayerInfo();
        toOverlayOffset(mapView, newCenterPixel[0], newCenterPixel[1], scroll);
        mapView.scrollTo(scroll[0], scroll[1]);
        
	    mapView = this.mapState.getSecondaryBuffer();
	    toOverlayOffset(mapView, newCenterPixel[0], newCenterPixel[1], scroll);
	    mapView.scrollTo(scroll[0], scroll[1]);
	    
        // Record new map location
        int[] tempPoint = {newCenterPixel[0], newCenterPixel[1]};
        clampY(tempPoint, worldSize( zoomLevel, tileSize ));
        centerPixel = tempPoint;

        // Has it changed from supplied value?
        if ((tempPoint[1] != newCenterPixel[1]) ||
                (tempPoint[0] != newCenterPixel[0]))
        {
            // y-clamping happened
            // Do reverse calculation to confirm lat/lon
            double precisePoint[] = new double[2];
            pixelToLatLon(centerPixel[0], centerPixel[1], precisePoint);
            centerLat = precisePoint[0];
            centerLon = precisePoint[1];
            
        } else {
        		centerLat = lat;
            centerLon = lon;	
        }
        
     }
    
    public void recalculate(TileMapControl mapState) {
    		
    		DebugLog.logMarker(TAG + ".recalc", this);
    		loadState(mapState);
        // Reset the views.
        this.mapState.getLayerInfo().updateView(centerPixel);
        this.mapState.getSecondaryBuffer().updateView(centerPixel);
    }

}
