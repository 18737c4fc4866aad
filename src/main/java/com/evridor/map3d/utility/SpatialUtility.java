/*
 * Converts between geographic coordinates in degrees and square Mercator tiles with 2^zoom tiles
 * per axis. To get a tile, it projects a coordinate to a MercatorPoint, where x is longitude in
 * radians and y is the projected latitude, both within about -π to π, then scales that square into
 * tile counts. To get a tile's bounds, it computes the tile's projected corners and unprojects
 * them back to degrees. The class keeps no mutable state.
 */
package com.evridor.map3d.utility;

import com.evridor.common.data.Coordinates;
import com.evridor.map3d.model.LatLngBound;

public class SpatialUtility {
	
	private static class MercatorPoint {
	    /**
	     * Constructor, default x, y to (0,0)
	     */
	    public MercatorPoint() {
	        projectedX = 0.0;
	        projectedY = 0.0;
	    }

	    /**
	     * Constructor, x corresponds to the longitude in radians, y corresponds
	     * to the Mercator-projected latitude
	     *
	     * @param loRad Longitude in radian
	     * @param laRad Projected latitude
	     */
	    public MercatorPoint(double loRad, double laRad) {
	        projectedX = loRad;
	        projectedY = laRad;
	    }

	    /**
	     * x value of mercator point
	     */
	    public double projectedX;
	    /**
	     * y value of mercator point
	     */
	    public double projectedY;
	}
	
	/**
	 * Latitude whose projected y is exactly π, so clamping to it keeps the projected map square.
	 */
	private static final double MAX_LATITUDE_RADIANS = Math.atan(Math.sinh(Math.PI));
	private static final double TWO_PI = 2.0 * Math.PI;
	private static final double MAX_LONGITUDE_RADIAN = Math.PI;
	private static final double MIN_LONGITUDE_RADIAN = -Math.PI;
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 22;
	
	/**
	 * Column x counts eastward from longitude -π and row y counts southward from the top edge;
	 * each public method here accepts or returns only 0 to 2^zoom - 1.
	 */
	public static class TileIndex {
	    public int x;
	    public int y;

	    public TileIndex() {
	        this.x = 0;
	        this.y = 0;
	    }

	    public TileIndex(int x, int y) {
	        this.x = x;
	        this.y = y;
	    }
	}
	
	private static MercatorPoint toMercatorPoint(Coordinates pos) {
        MercatorPoint mp = new MercatorPoint();		
        // Longitude is wrapped, so 190° becomes -170°, while latitude is clamped because the
        // projection diverges at the poles.
        double lo = normalizeLongitude(Math.toRadians(pos.getLongitude()));
        double la = clampLatitude(Math.toRadians(pos.getLatitude()));
        mp.projectedX = lo;
        // Mercator y = ln(tan φ + sec φ); at φ = 0 this is ln(1) = 0, and at the latitude clamp it
        // reaches ±π.
        mp.projectedY = Math.log(Math.tan(la) + 1/Math.cos(la));		
        return mp;
    }
	
	
	private static TileIndex toTileIndex(MercatorPoint mp, int zoom) {
        // Half the tile count: x/π + 1 maps -π to π onto 0 to 2, so multiplying by base gives
        // 2^zoom columns. For (0°, 0°) at zoom 1, tx = ty = 1, which is tile (1, 1).
        int base = 1 << (zoom - 1);
        double tx = (mp.projectedX / Math.PI + 1.0) * base;
        double ty = (1.0 - mp.projectedY / Math.PI) * base;
        // The int cast truncates to the tile's column and row; the southern clamp gives ty =
        // 2·base, so Math.min pulls it into the last row.
        return new TileIndex((int) tx, Math.min((int) ty, (base << 1) - 1));
    }
	
	private static Coordinates toCoordinates(MercatorPoint mp) {
        Coordinates coord = new Coordinates();		
        double lo = clampLongitude(mp.projectedX);
        // Projected y lies within ±π, the same range as longitude, so the longitude clamp bounds
        // it before atan(sinh) inverts the projection.
        double la = clampLongitude(mp.projectedY);
        coord.setLongitude(Math.toDegrees(lo));
        coord.setLatitude(Math.toDegrees(Math.atan(Math.sinh(la))));		 	
        return coord;

    }
    
    private static double clampLatitude(double laRad) {
        double deviation = laRad;
        if (deviation < -MAX_LATITUDE_RADIANS) {
            deviation = -MAX_LATITUDE_RADIANS;
        } else if (deviation > MAX_LATITUDE_RADIANS) {
            deviation = MAX_LATITUDE_RADIANS;
        }
        return deviation;
    }
    
    private static double clampLongitude(double loRad) {
        double deviation = loRad;
        if (deviation < -MAX_LONGITUDE_RADIAN) {
            deviation = -MAX_LONGITUDE_RADIAN;
        } else if (deviation > MAX_LONGITUDE_RADIAN) {
            deviation = MAX_LONGITUDE_RADIAN;
        }
        return deviation;
    }
    
    private static double normalizeLongitude(double loRad) {
        double deviation = loRad;
        // The two loops leave the result within -π inclusive to π exclusive, so π itself becomes
        // -π.
        while (deviation < MIN_LONGITUDE_RADIAN) {
            deviation += TWO_PI;
        }
        while (deviation >= MAX_LONGITUDE_RADIAN) {
            deviation -= TWO_PI;
        }
        return deviation;
    }

    public static LatLngBound getTileBoundaryFrom(TileIndex index, int zoom) {
    	if (index == null) {
            throw new IllegalArgumentException("Index is null!");
        }
    	if (zoom < MIN_ZOOM || zoom > MAX_ZOOM) {
            throw new IllegalArgumentException("Zoom is out of range!");
        }        
        // Tiles per axis at this zoom; each tile spans 2π/base projected units.
        int base = 1 << zoom;
        if ((index.x < 0) || (index.x > (base - 1))) {
            throw new IllegalArgumentException("Index x is out of range!");
        }
        if ((index.y < 0) || (index.y > (base - 1))) {
            throw new IllegalArgumentException("Index y is out of range!");
        }
        
        double size = TWO_PI/base;
        double x = MIN_LONGITUDE_RADIAN + (size * index.x);
        // The right edge is one tile east of the left edge, capped at π.
        x = (x + size) > MAX_LONGITUDE_RADIAN ? MAX_LONGITUDE_RADIAN : x + size;
        final double mlr = -MIN_LONGITUDE_RADIAN;
        // The top edge is measured down from π; the bottom edge is one tile lower and is floored
        // at -π.
        double y = mlr - (size * index.y);
        y = (y - size) < MIN_LONGITUDE_RADIAN ? MIN_LONGITUDE_RADIAN : y - size;
        // At zoom 1, index (1, 0) has size π, a projected top-left of (0, π) and a bottom-right of
        // (π, 0). This gives longitudes 0° to 180° and latitudes from the clamp limit down to 0°.
        MercatorPoint mp = new MercatorPoint(MIN_LONGITUDE_RADIAN + (size * index.x), mlr - (size * index.y));
        LatLngBound bound = new LatLngBound();   
        Coordinates coord = toCoordinates(mp);                
        bound.topLeftLatitude = coord.getLatitude();
        bound.topLeftLongitude = coord.getLongitude(); 
        coord = toCoordinates(new MercatorPoint(x, y)); 
        bound.bottomRightLatitude = coord.getLatitude();
        bound.bottomRightLongitude = coord.getLongitude();        
        return bound;
    }
    
    public static TileIndex getTileIndexFrom(Coordinates pos, int zoom) {
    	if (pos == null) {
            throw new IllegalArgumentException("Pos is null!");
        }
    	// This check matters because toTileIndex shifts by zoom - 1 without validating zoom.
    	if (zoom < MIN_ZOOM || zoom > MAX_ZOOM) {
            throw new IllegalArgumentException("Zoom is out of range!");
        }
        return toTileIndex(toMercatorPoint(pos), zoom);
    }

}
