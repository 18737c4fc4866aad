/*
 * Resolves URL and path with $x and $y both set to "0", so every resolved URL and path points at
 * the origin tile. Callers must pass null as the coordinate table. The constructors forward to
 * TileSource, and the string-argument one supplies an empty attribution.
 */
package com.jalnetec.nb.tile.unifiedmap.config;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import evridor.sdk.CacheConfig;
import evridor.sdk.PlaceRecord2;

public class FixedOriginTileSource extends TileSource {

	private static final String TOD_KEY = "$tod";
	
	public FixedOriginTileSource(DataInputStream in, String theRootPath) throws IOException {
		super(in, theRootPath);
	}
	
	public FixedOriginTileSource(String theUrlTemplate, String thePathTemplate, int theTileWidth, String theType, int theTileHeight, 
			 int theScale, String theRootPath, int theMinZoom, int theMaxZoom, Hashtable theExtras) {
		super(theUrlTemplate, thePathTemplate, "", theTileWidth, theType, theTileHeight, theScale, theRootPath, theMinZoom, theMaxZoom, theExtras);
	}
	
	protected FixedOriginTileSource(PlaceRecord2 placeRecord, CacheConfig config){
		super(placeRecord, config);
	}
	
	/**
	 * Builds a new table on each call, keyed by the base class's X_KEY and Y_KEY, so substitute
	 * never works on a map the caller holds.
	 */
	private Hashtable zeroCoordinates() {
		final Hashtable hash = new Hashtable();
		hash.put(X_KEY, "0");
		hash.put(Y_KEY, "0");
		return hash;
	}

	@Override
	public String resolveUrl(Hashtable h) {
		// Only null is accepted and any supplied table throws, because the coordinates come from
		// zeroCoordinates instead.
		if (h != null) throw new IllegalArgumentException();
		return super.substitute(getUrlTemplate(), zeroCoordinates());
	}
	
	@Override
	public String resolvePath(Hashtable h) {
		if (h != null) throw new IllegalArgumentException();
		return super.substitute(getPathTemplate(), zeroCoordinates());
	}
	
}
