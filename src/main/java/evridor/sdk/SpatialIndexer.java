/*
 * Declares lookups that take map-state bounds: a nearest edge, a projection for a stop, and int
 * matrices built from a projection or waypoints.
 */
package evridor.sdk;

import com.jalnetec.nb.data.MapProjection;

public interface SpatialIndexer {


	public GeometryBounds findNearestEdge(CameraGeometry geometry,
			MapState bounds);


    public MapProjection resolveNodeId(CameraGeometry stop, MapState bounds);


    public int[][] buildCostMatrix(MapProjection spatialIndex, MapState boundingBox);

    public int[][] buildRouteMatrix(CameraGeometry waypoints, MapState bounds);
}
