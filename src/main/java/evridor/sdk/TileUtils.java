package evridor.sdk;

import com.jalnetec.nb.data.MapProjection;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Helper methods for determining which tiles a map view covers and for converting tile indexes between zoom levels.
 */
public class TileUtils {

  /**
   * Describes the contents of the view identified by the mapView passed in.
   * @param maps the map projections.
   * @param indexer the indexer that computes the tiles of a projection.
   * @param mapView the related MapViewState2.
   * @return an array of tiles to be displayed.
   */
  public static PrefetchTile[] collectTiles(final MapProjection[] maps, final SpatialIndexer indexer, final MapViewState2 mapView) {
	  // A null projection array is rejected; an empty one yields an empty result.
	  if(maps == null)
		  throw new IllegalArgumentException();
	  // Acts as a set keyed by PrefetchTile equality, so a tile covered by several projections
	  // appears once, in first-seen order.
	  Hashtable table = new Hashtable();
	  Vector results = new Vector();
	  for(int i = 0; i < maps.length; i++) {
		  final MapProjection projection = maps[i];
		  Boolean requestTile = ((Boolean)projection.getAttributes().get("PARA_KEY_UMAP_3D_DOWNLOAD"));
		  // When the attribute is absent, the projection's tiles are downloaded.
		  final boolean shouldDownload = requestTile != null ? requestTile.booleanValue() : true;

		  final int costs[][] = indexer.buildCostMatrix(projection, mapView);
		  for (int j = 0; j < costs.length; j++) {
			  PrefetchTile index = new PrefetchTile(costs[j][0], costs[j][1], mapView.getZoomLevel());
			  index.selected = shouldDownload;
			  // A shared tile is selected if any projection covering it wants it.
			  if(table.containsKey(index)) {
				  PrefetchTile existing = (PrefetchTile)table.get(index);
				  existing.selected |= index.selected;
			  }else {
				  table.put(index, index);
				  results.addElement(index);
			  }
		  }
	  }
	  PrefetchTile retIndexes[] = new PrefetchTile[results.size()];

	  for(int i = 0; i < results.size(); i++) {
		  retIndexes[i] = (PrefetchTile)results.elementAt(i);
	  }
	  return retIndexes;
  }
  /**
   * Moves each tile to toZoom and drops duplicates, keeping first-seen order. The selected flag is
   * not carried over.
   */
  public static PrefetchTile[] rescaleTiles(final PrefetchTile tileIndexArray[], final int fromZoom, final int toZoom) {
	  Object dummy = new Object();
	  Hashtable table = new Hashtable();
	  Vector rescaled = new Vector();
	  for(int i = 0; i < tileIndexArray.length; i++) {
		  PrefetchTile converted = toTileIndex(tileIndexArray[i].level, tileIndexArray[i].column, fromZoom, toZoom);
		  if(!table.containsKey(converted)) {
			  table.put(converted, dummy);
			  rescaled.addElement(converted);
		  }
	  }
	  PrefetchTile results[] = new PrefetchTile[rescaled.size()];
	  for(int i = 0; i < rescaled.size(); i++) {
		  results[i] = (PrefetchTile)rescaled.elementAt(i);
	  }
	  return results;
  }
  
  /**
   * fromZoom must be at least toZoom, and the difference must stay below 31 for the shift to give
   * a power of two.
   */
  public static PrefetchTile toTileIndex(final int lvl, final int col, final int fromZoom, final int toZoom) {
	  //target level is lower than source layer
	  final int converted = 1 << (fromZoom - toZoom);
	  // For example, from zoom 12 to 10 the divisor is 4, so (13, 7) becomes (3, 1). Division
	  // truncates toward zero for negative indexes.
	  return new PrefetchTile(lvl / converted, col / converted, toZoom);
  }
}
