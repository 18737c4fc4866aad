/*
 * Factory that returns a new FrustumTileSelector as the SpatialIndexer on each call.
 */
package evridor.sdk;

public class TileSchemes {

	 public static SpatialIndexer create() {
		 return new FrustumTileSelector();
	 }	
}
