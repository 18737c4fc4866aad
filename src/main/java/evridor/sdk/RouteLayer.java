/*
 * Tile layer that draws a route and limits tile fetches to the pixel area the route covers.
 * setRoutes stores the bounding boxes of the start and end maneuver lists and a stroke color, then
 * updateViewport turns the start box into the visibleArea pixel rectangle. That rectangle is
 * recomputed only when the zoom level changes. loadTiles walks the tile states returned for this
 * layer: tiles outside visibleArea get an empty marker, and tiles inside it are queued on
 * pendingTiles when fetching. clear resets all of this state so the next setRoutes starts fresh.
 */
package evridor.sdk;

import android.graphics.Canvas;

import com.evridor.common.LTKContext;
import com.evridor.common.data.BoundingBox;
import com.evridor.common.data.ManeuverList;
import com.evridor.common.data.Rectangle;
import com.evridor.common.internal.NBIContextImpl;
import com.jalnetec.nb.NBException;

import java.util.Iterator;
import java.util.Vector;

public class RouteLayer extends TileLayer {
	
    /**
	 * tags string
	 */
	private static final String TAG = "RouteLayer";
	
	/**
	 * Appended to a caller-supplied color in setRoutes, so "FF0000" becomes "FF000019".
	 */
	private static final String SUFFIX_COLOR_CODE = "19";
	
	/**
	 * 0x80,0x00,0x80,0x19
	 */
	private static final String DEFAULT_START_COLOR = "80008019";
	
	/**
	 * 0x00,0x00,0xff,0x19
	 */
	private static final String DEFAULT_END_COLOR = "0000FF19";
	
	/**
	 * stroke color for the route line: a color code followed by "19"
	 */
	private String routeColor;
	byte[] startIconData;
	BoundingBox startBox;
	byte[] endIconData;
	BoundingBox endBox;
	
	/**
	 * the visible area on canvas that displays routes.
	 */
	private final Rectangle visibleArea = new Rectangle();
	
	/**
	 * Zoom level that visibleArea was last computed for, where 0 means not yet computed; clear
	 * relies on this to force a recompute.
	 */
	int lastZoomLevel = 0;

	protected RouteLayer(LTKContext ltkContext, String name, TileLayer parentLayer, MapViewportOptions info) {
		super(ltkContext, name, parentLayer, info);
	}
	
	private void sendItemMarker(TileState tileState, MarkerItem item){
		
		// The empty payload still adds an entry for this layer on the tile state, with nothing to
		// fetch.
		KeyedBytes keyedBytes = new KeyedBytes(item, new byte[0]);

		tileState.addLayer(this, keyedBytes);
	}
	
	private void addItem(TileState tileState, boolean fetch) throws NBException {
		
	    KeyValueStore fetcher = getFetcher();
		ItemList2 itemList = new ItemList2();
		// Cheap after the first tile of a pass, because it returns at once while the zoom level is
		// unchanged.
		updateViewport();
		
		MarkerItem mapTile = createMapTile(tileState);		
		
		boolean visible = isItemVisible(tileState);
		if (!visible) {
			sendItemMarker(tileState, mapTile);
			return;			
		}
		// The context's internal object must be an NBIContextImpl, or this cast throws
		// ClassCastException.
		mapTile.setLocale(((NBIContextImpl)getLtkContext().getInternalObject()).getLocale());
		
		// When fetch is false, a visible tile is neither marked nor queried.
		if (fetch == true) {
			itemList.addItem(mapTile);
			pendingTiles.addAll(fetcher.query(itemList));
		}
	}

	private boolean isItemVisible(TileState iter) {		
		// Grid position times tile size gives the tile's pixel origin, so tile (3, 2) at size 256
		// spans x 768–1023 and y 512–767.
		int x = iter.getTileX() * iter.getTileSize();
		int y = iter.getTileY() * iter.getTileSize();
		int w = iter.getTileSize();
		int h = iter.getTileSize();

		return visibleArea.intersects(x, y, w, h);
	}
	
	private void updateViewport()
	{
		// A current zoom level of 0 also returns here, which leaves visibleArea as it is.
		if (lastZoomLevel == getZoomLevel()) 
		{
			return;
		}

		MapTransform transform = this.getViewState();
		if (transform == null) 
		{
			// lastZoomLevel is left unchanged here, so the next call tries again once a transform
			// exists.
			return;
		}

		lastZoomLevel = getZoomLevel();
		this.visibleArea.set(0, 0, 0, 0);

		Rectangle startVisibleBox = new Rectangle();
		Rectangle endVisibleBox = new Rectangle();

		// For start box
		int[] realPoint1 = new int[2];
		int[] realPoint2 = new int[2];
		int nX = 0, nY = 0, nWidth = 0, nHeight = 0;

		if (startBox != null)
		{
			double lat1, lat2, lon1, lon2;

			// Orders the corners so that lat1 and lon1 are the minimum and lat2 and lon2 the
			// maximum, whichever order the box stores them in.
			if (startBox.getPoint1().getLatitude() < startBox.getPoint2().getLatitude())
			{
				lat1 = startBox.getPoint1().getLatitude();
				lat2 = startBox.getPoint2().getLatitude();
			} 
			else 
			{
				lat1 = startBox.getPoint2().getLatitude();
				lat2 = startBox.getPoint1().getLatitude();
			}

			if (startBox.getPoint1().getLongitude() < startBox.getPoint2().getLongitude())
			{
				lon1 = startBox.getPoint1().getLongitude();
				lon2 = startBox.getPoint2().getLongitude();
			} 
			else 
			{
				lon1 = startBox.getPoint2().getLongitude();
				lon2 = startBox.getPoint1().getLongitude();
			}

			// realPoint1 gets the pixel of the maximum corner and realPoint2 that of the minimum;
			// the comparisons below work whichever way the transform orients each axis.
			transform.latLonToPixel(lat2, lon2, realPoint1);
			transform.latLonToPixel(lat1, lon1, realPoint2);

			// Inclusive pixel span, so x values 100 and 140 give width 41 and left 100; y is
			// handled the same way.
			nWidth = (realPoint2[0] < realPoint1[0] ? (realPoint1[0]
					- realPoint2[0] + 1) : realPoint2[0] - realPoint1[0] + 1);
			nX     = realPoint2[0] < realPoint1[0] ? realPoint2[0] : realPoint1[0];

			nHeight = (realPoint2[1] < realPoint1[1] ? realPoint1[1]
					- realPoint2[1] + 1 : realPoint2[1] - realPoint1[1] + 1);
			nY      =  realPoint2[1] < realPoint1[1] ? realPoint2[1]: realPoint1[1];

			startVisibleBox.setLeft(nX);
			startVisibleBox.setTop(nY);
			startVisibleBox.setWidth(nWidth);
			startVisibleBox.setHeight(nHeight);
		}

		// for end box
		if (endBox != null)
		{
			// Same normalisation and pixel conversion as the start box, reusing the point arrays.
			double lat1, lat2, lon1, lon2;

			if (endBox.getPoint1().getLatitude() < endBox.getPoint2().getLatitude())
			{
				lat1 = endBox.getPoint1().getLatitude();
				lat2 = endBox.getPoint2().getLatitude();
			} 
			else 
			{
				lat1 = endBox.getPoint2().getLatitude();
				lat2 = endBox.getPoint1().getLatitude();
			}

			if (endBox.getPoint1().getLongitude() < endBox.getPoint2().getLongitude())
			{
				lon1 = endBox.getPoint1().getLongitude();
				lon2 = endBox.getPoint2().getLongitude();
			} else 
			{
				lon1 = endBox.getPoint2().getLongitude();
				lon2 = endBox.getPoint1().getLongitude();
			}

			transform.latLonToPixel(lat2, lon2, realPoint1);
			transform.latLonToPixel(lat1, lon1, realPoint2);

			nWidth = (realPoint2[0] < realPoint1[0] ? (realPoint1[0]
					- realPoint2[0] + 1) : realPoint2[0] - realPoint1[0] + 1);
			nX     = realPoint2[0] < realPoint1[0] ? realPoint2[0] : realPoint1[0];

			nHeight = (realPoint2[1] < realPoint1[1] ? realPoint1[1]
					- realPoint2[1] + 1 : realPoint2[1] - realPoint1[1] + 1);
			nY      = realPoint2[1] < realPoint1[1] ? realPoint2[1]: realPoint1[1];

			endVisibleBox.setLeft(nX);
			endVisibleBox.setTop(nY);
			endVisibleBox.setWidth(nWidth);
			endVisibleBox.setHeight(nHeight);
		}

		// Only the start box's rectangle becomes visibleArea; with no start box it takes the
		// untouched new Rectangle.
		this.visibleArea.set(startVisibleBox);
	}
		
	@Override
	protected void loadTiles(boolean fetch) throws NBException {
        Vector<TileState> tileStateList = getLayerInfo().queryItems(this);        
        // The pending lists are emptied first so that only this pass's queries stay queued.
        pendingRequests.removeAllElements();
        pendingTiles.removeAllElements();        
        
        Iterator<TileState> itsPos = tileStateList.iterator();
        while (itsPos.hasNext()) {
            TileState tileState = itsPos.next();
            addItem(tileState, fetch);
        }
    }
	
	@Override
	public void draw(Canvas canvas, Rectangle targetArea, boolean force) {
        if (!this.isVisible())
        {
            return;
        }

        super.draw(canvas, targetArea, force);
    }
	public void setRoutes(ManeuverList startList, ManeuverList endList, String strColorStart, String strColorEnd) {
				
		// Clearing first resets lastZoomLevel to 0, so the updateViewport call at the end
		// recomputes visibleArea for the new boxes.
		clear();		

		if (startList != null) {
			startBox = startList.routeBoundingBox();
		
			/**
			 * set routes color.
			 */
			if (strColorStart == null) {
				routeColor = DEFAULT_START_COLOR;
			}
			else {
				routeColor = ((strColorStart + SUFFIX_COLOR_CODE));					
			}			
		}
		
		if (endList != null) {	
			endBox = endList.routeBoundingBox();			
							
			if (strColorEnd == null) {
				// Overwrites the start color, so when both lists are given the end color is the
				// one kept.
				routeColor = DEFAULT_END_COLOR;
			}
			else {
				routeColor = (strColorEnd + SUFFIX_COLOR_CODE);
			}
		}
		
		updateViewport();
	}
	
	public void clear() {

		startIconData = null;
		startBox = null;
		endIconData = null;
		endBox = null;		
		// An empty string rather than null, so createMapTile always passes a non-null route code.
		routeColor = "";

		pendingRequests.removeAllElements();
		pendingTiles.removeAllElements();

		visibleArea.set(0, 0, 0, 0);
		lastZoomLevel = 0;
	}
	@Override
	protected MarkerItem createMapTile(TileState tileState) {

		// Every tile carries the start icon data and the current routeColor.
		MarkerItem mapTile = new MarkerItem(
				tileState.getTileX(), 
				tileState.getTileY(), 
				tileState.getTileZ(), 
				getMapType(),
				tileState.getPriority(),									
	            tileState.getTileSize(),
	            getRegion(),
	            getLanguage(),
	            startIconData, false);	 
		
		mapTile.setRouteCode1(routeColor);
				
		return mapTile;
	}
}
