/*
 * Selects the map tiles at one zoom level that a four-corner region overlaps. The corners come
 * either from a supplied MapProjection through loadCorners, or from a ground trapezoid that
 * setupCameraWithOffset and then computeQuad build from camera and map state. computeTileBounds
 * then takes the tile range the corners span. collectTiles keeps each tile in that range that the
 * region still covers after clipPolygon cuts it to the tile's rectangle. findNearestEdge instead
 * derives a sight length, a distance, a center and a target. All methods share the instance's
 * corner, clip and projection fields, so each call overwrites what the previous one left there.
 */
package evridor.sdk;

import com.jalnetec.nb.data.MapProjection;
import java.lang.reflect.Array;
import java.util.Vector;

public class FrustumTileSelector implements SpatialIndexer {
  /**
   * Length of the six clip buffers; every vertex a clip pass appends goes to index outCount, so a
   * pass must produce fewer than this many.
   */
  private static final int CAPACITY = 500;
  /**
   * Bits combined into the flags argument of clipAgainstPlane: one axis bit picks the coordinate,
   * and CLIP_GREATER keeps points at or above the value. isInside and addIntersection never test
   * CLIP_UPPER, so a flag without CLIP_GREATER keeps points at or below the value; for example 9
   * is X with GREATER and 18 is Y with UPPER.
   */
  private static final int CLIP_X = 1;
  private static final int CLIP_Y = 2;
  private static final int CLIP_Z = 4;
  private static final int CLIP_GREATER = 8;
  private static final int CLIP_UPPER = 16;
  /**
   * Number of vertices held in clipX/clipY/clipZ; outCount counts those the running pass has
   * written to the out buffers.
   */
  private int vertexCount;
  private int outCount;
  /**
   * Set from MapState at the start of buildCostMatrix and buildRouteMatrix, before any tile lookup
   * reads it.
   */
  int zoomLevel = 15;
  /**
   * Inclusive tile index range, written by computeTileBounds and walked by collectTiles.
   */
  int maxTileX = 0;
  int minTileX = 0;
  int maxTileY = 0;
  int minTileY = 0;
  /**
   * Input polygon of the current clip pass.
   */
  private double[] clipX = new double[CAPACITY];

  private double[] clipY = new double[CAPACITY];

  private double[] clipZ = new double[CAPACITY];
  /**
   * Output polygon of the current pass, copied back into the clip buffers before the next pass.
   */
  private double[] outX = new double[CAPACITY];

  private double[] outY = new double[CAPACITY];

  private double[] outZ = new double[CAPACITY];
  /**
   * The four region corners, in getPoint order or in the near+, far+, far-, near- order
   * computeQuad writes; computeTileBounds, clipPolygon and toGeometry read them.
   */
  double[] cornerLon = new double[4];

  double[] cornerLat = new double[4];
  /**
   * Corners of computeQuad after GeoMath.toLatLon, read only by toQuadString.
   */
  double[] quadX = new double[4];

  double[] quadY = new double[4];
  /**
   * One-element outputs of computeCenter: the eye point and the point offsetX/offsetY ahead of it,
   * read by findNearestEdge.
   */
  double[] centerX = new double[1];

  double[] centerY = new double[1];
  double[] targetX = new double[1];

  double[] targetY = new double[1];
  /**
   * Camera-derived terms written by setupCamera or setupCameraWithOffset and read by computeQuad
   * and computeCenter.
   */
  private ProjectionState projection = new ProjectionState();

  /**
   * Copies the current corners into fresh arrays, so later calls that rewrite cornerLon/cornerLat
   * leave these arrays unchanged; type 1 is the value buildCostMatrix tests before clipping.
   */
  private MapProjection toGeometry() {
    double[] lons = new double[4];
    double[] lats = new double[4];

    for (int i = 0; i < 4; i++) {
      lons[i] = this.cornerLon[i];
      lats[i] = this.cornerLat[i];
    }
    return new MapProjection(lons, lats, 1);
  }

  /**
   * Finds the inclusive bounding range of tile indices over the four corners: corner 0 seeds min
   * and max, then each later corner widens them. Corners in tiles (10,5), (12,5), (11,6) and
   * (10,6) give x 10..12 and y 5..6.
   */
  private void computeTileBounds() {
    int[] tileX = new int[1];
    int[] tileY = new int[1];

    for (int j = 0; j < 4; j++) {
      GeoMath.latLonToTileAt(this.cornerLon[j], this.cornerLat[j], this.zoomLevel, tileX, tileY, 0);

      if (j == 0) {
        this.maxTileX = (this.minTileX = tileX[0]);
        this.maxTileY = (this.minTileY = tileY[0]);
      } else {
        this.maxTileX = ((this.maxTileX > tileX[0]) ? this.maxTileX : tileX[0]);
        this.maxTileY = ((this.maxTileY > tileY[0]) ? this.maxTileY : tileY[0]);
        this.minTileX = ((this.minTileX < tileX[0]) ? this.minTileX : tileX[0]);
        this.minTileY = ((this.minTileY < tileY[0]) ? this.minTileY : tileY[0]);
      }
    }
  }

  /**
   * Tests every tile in the bounding range and keeps the ones the region still covers after
   * clipping, as {x, y} pairs in x-major order; the result has zero rows when none survive. A
   * range of x 10..12 by y 5..6 tests six tiles.
   */
  private int[][] collectTiles() {
    Vector tiles = new Vector();
    double[] tileLons = new double[4];
    double[] tileLats = new double[4];
    double[] boundsX = new double[2];
    double[] boundsY = new double[2];

    for (int i = this.minTileX; i <= this.maxTileX; i++) {
      for (int j = this.minTileY; j <= this.maxTileY; j++) {
        // Only entries 0 and 2 are used, as the two opposite corners that fix the rectangle's x
        // and y limits for clipPolygon.
        GeoMath.tileCorners(i, j, this.zoomLevel, tileLons, tileLats);
        projectPointInto(tileLons[0], tileLats[0], boundsX, boundsY, 0);
        projectPointInto(tileLons[2], tileLats[2], boundsX, boundsY, 1);

        if (clipPolygon(boundsX, boundsY)) {
          tiles.addElement(new int[] { i, j });
        }
      }
    }

    // Array.newInstance builds an n-by-2 int array, and each row is then replaced by the stored
    // pair.
    int[][] result = (int[][])Array.newInstance(Integer.TYPE, new int[] { tiles.size(), 2 });

    for (int k = 0; k < tiles.size(); k++) {
      result[k] = ((int[])tiles.elementAt(k));
    }
    return result;
  }

  /**
   * Converts one point with GeoMath.toMercator and stores it at the given index, so collectTiles
   * can fill both ends of a bounds pair.
   */
  private void projectPointInto(double lon, double lat, double[] xs, double[] ys, int index)
  {
    double[] x = new double[1];
    double[] y = new double[1];
    GeoMath.toMercator(lon, lat, x, y);
    xs[index] = x[0];
    ys[index] = y[0];
  }

  /**
   * Reads points 0 to 3 of the geometry into the shared corner arrays.
   */
  private void loadCorners(MapProjection geometry) {
    double[] lon = new double[1];
    double[] lat = new double[1];

    for (int i = 0; i < 4; i++) {
      geometry.getPoint(i, lon, lat);
      this.cornerLon[i] = lon[0];
      this.cornerLat[i] = lat[0];
    }
  }

  /**
   * Prepares what computeCenter reads. The eye and target offsets both lie along the heading
   * direction (sinLat, cosLat), the eye at getViewX and the target at getFarX. xyRadius is a fixed
   * constant times the cosine of the longitude argument, and computeCenter divides these distances
   * by it.
   */
  private void setupCamera(CameraGeometry camera, double longitude, double heading) {
    this.projection.camDistance = camera.getViewX();

    this.projection.cosLon = Math.cos(Math.toRadians(longitude));
    this.projection.xyRadius = (6.3661977236758135E06 * this.projection.cosLon);
    this.projection.sinLat = Math.sin(Math.toRadians(heading));
    this.projection.cosLat = Math.cos(Math.toRadians(heading));
    this.projection.eyeX = (this.projection.sinLat * this.projection.camDistance);
    this.projection.eyeY = (this.projection.cosLat * this.projection.camDistance);
    this.projection.offsetX = (this.projection.sinLat * camera.getFarX());
    this.projection.offsetY = (this.projection.cosLat * camera.getFarX());
  }

  /**
   * Prepares everything computeQuad reads: the eye, near and far offsets along the heading, plus
   * the half-widths nearAlt and farAlt. With a MapState, the far distance grows by
   * state.getHeight() and both half-widths grow by state.getWidth(); the far half-width also grows
   * by extra. Without a MapState, the camera values are used alone.
   */
  private void setupCameraWithOffset(CameraGeometry camera, double longitude, double heading, MapState state)
  {
    this.projection.camDistance = camera.getViewX();

    this.projection.cosLon = Math.cos(Math.toRadians(longitude));
    this.projection.xyRadius = (6.3661977236758135E06 * this.projection.cosLon);
    this.projection.sinLat = Math.sin(Math.toRadians(heading));
    this.projection.cosLat = Math.cos(Math.toRadians(heading));
    this.projection.eyeX = (this.projection.sinLat * this.projection.camDistance);
    this.projection.eyeY = (this.projection.cosLat * this.projection.camDistance);

    // 获取正向偏移值
    if (state != null) {
    	this.projection.farX = (this.projection.sinLat * (camera.getVisibleLength() + state.getHeight()));
        this.projection.farY = (this.projection.cosLat * (camera.getVisibleLength() + state.getHeight()));
    }
    else {
      this.projection.farX = (this.projection.sinLat * camera.getVisibleLength());
      this.projection.farY = (this.projection.cosLat * camera.getVisibleLength());
    }

    this.projection.nearX = (this.projection.sinLat * camera.getNearX());
    this.projection.nearY = (this.projection.cosLat * camera.getNearX());

    if (state != null) {
      double nearAlt = camera.getNearDistance() * camera.getScaleNear();
      this.projection.nearAlt = (state.getWidth() + nearAlt);

      double farAlt = camera.getMaxViewDistance() * camera.getScaleFar();
      // extra extends the far half-width along the near-to-far slope over the added height: base
      // nearAlt 10, base farAlt 50, visible length 100, near 20 and height 10 give 10 * 40 / 80 =
      // 5. A visible length equal to getNearX makes the divisor zero.
      double extra = state.getHeight() * ((farAlt - nearAlt) / (camera.getVisibleLength() - camera.getNearX()));

      this.projection.farAlt = (farAlt + extra + state
        .getWidth());
    }
    else
    {
      this.projection.farAlt = (camera.getMaxViewDistance() * camera.getScaleFar());

      this.projection.nearAlt = (camera.getNearDistance() * camera.getScaleNear());
    }

    this.projection.offsetX = (this.projection.sinLat * camera.getFarX());
    this.projection.offsetY = (this.projection.cosLat * camera.getFarX());
  }

  /**
   * Sutherland–Hodgman test of the region against one tile rectangle. It clips the four corners
   * against x >= xBounds[0], x <= xBounds[1], y >= yBounds[1] and y <= yBounds[0] in turn, copying
   * each pass's output back as the next input. It returns false as soon as a pass leaves fewer
   * than two vertices; the last pass is not copied back, because only its count matters.
   */
  private final boolean clipPolygon(double[] xBounds, double[] yBounds)
  {
    this.vertexCount = 4;
    System.arraycopy(this.cornerLon, 0, this.clipX, 0, this.vertexCount);
    System.arraycopy(this.cornerLat, 0, this.clipY, 0, this.vertexCount);

    if (!clipAgainstPlane(9, xBounds[0])) return false;
    this.vertexCount = this.outCount;
    System.arraycopy(this.outX, 0, this.clipX, 0, this.vertexCount);
    System.arraycopy(this.outY, 0, this.clipY, 0, this.vertexCount);

    if (!clipAgainstPlane(17, xBounds[1])) return false;
    this.vertexCount = this.outCount;
    System.arraycopy(this.outX, 0, this.clipX, 0, this.vertexCount);
    System.arraycopy(this.outY, 0, this.clipY, 0, this.vertexCount);

    if (!clipAgainstPlane(10, yBounds[1])) return false;
    this.vertexCount = this.outCount;
    System.arraycopy(this.outX, 0, this.clipX, 0, this.vertexCount);
    System.arraycopy(this.outY, 0, this.clipY, 0, this.vertexCount);

    if (!clipAgainstPlane(18, yBounds[0])) return false;

    return true;
  }

  /**
   * Builds the ground trapezoid: the eye is the toMercator point moved back by the eye offset, the
   * near and far edge centers lie ahead of it along the heading, and each edge extends sideways by
   * its half-width. setupCameraWithOffset must run first, since it is the only method that sets
   * farX, farY, nearAlt and farAlt.
   */
  private void computeQuad(double pointX, double pointY) {
    double[] mercatorX = new double[1];
    double[] mercatorY = new double[1];
    GeoMath.toMercator(pointX, pointY, mercatorX, mercatorY);
    SegmentProjector point = new SegmentProjector(mercatorX[0], mercatorY[0], 0.0D);
    SegmentProjector eyeOffset = new SegmentProjector(this.projection.eyeX / this.projection.xyRadius, this.projection.eyeY / this.projection.xyRadius, 0.0D);

    SegmentProjector eye = new SegmentProjector();
    SegmentProjector.subtract(eye, point, eyeOffset);

    SegmentProjector nearOffset = new SegmentProjector(this.projection.nearX / this.projection.xyRadius, this.projection.nearY / this.projection.xyRadius, 0.0D);

    SegmentProjector farOffset = new SegmentProjector(this.projection.farX / this.projection.xyRadius, this.projection.farY / this.projection.xyRadius, 0.0D);

    SegmentProjector nearCenter = new SegmentProjector();
    SegmentProjector farCenter = new SegmentProjector();
    SegmentProjector.add(nearCenter, eye, nearOffset);
    SegmentProjector.add(farCenter, eye, farOffset);
    SegmentProjector up = new SegmentProjector(0.0D, 0.0D, 1.0D);
    SegmentProjector nearHalf = new SegmentProjector();
    SegmentProjector farHalf = new SegmentProjector();
    SegmentProjector axis = new SegmentProjector();
    SegmentProjector.subtract(axis, nearCenter, farCenter);
    // The cross product is divided by the axis length, so each half-width equals its scale.
    SegmentProjector.cross(farHalf, axis, up);
    // axisLength is the length of the cross result; when the near and far centers coincide it is
    // zero and the corners become non-finite.
    double axisLength = Math.sqrt(farHalf.x * farHalf.x + farHalf.y * farHalf.y);
    SegmentProjector.scale(farHalf, farHalf, this.projection.farAlt / this.projection.xyRadius / axisLength);
    SegmentProjector.cross(nearHalf, axis, up);
    SegmentProjector.scale(nearHalf, nearHalf, this.projection.nearAlt / this.projection.xyRadius / axisLength);
    SegmentProjector corner = new SegmentProjector();

    // Corners run near+, far+, far-, near-, so consecutive corners share an edge, as the clipper
    // needs. A near center of (0,0) with a near half of (1,0) puts corner 0 at (1,0) and corner 3
    // at (-1,0).
    SegmentProjector.add(corner, nearCenter, nearHalf);
    this.cornerLon[0] = corner.x;
    this.cornerLat[0] = corner.y;
    SegmentProjector.add(corner, farCenter, farHalf);
    this.cornerLon[1] = corner.x;
    this.cornerLat[1] = corner.y;
    SegmentProjector.subtract(corner, farCenter, farHalf);
    this.cornerLon[2] = corner.x;
    this.cornerLat[2] = corner.y;
    SegmentProjector.subtract(corner, nearCenter, nearHalf);
    this.cornerLon[3] = corner.x;
    this.cornerLat[3] = corner.y;

    double[] quadLon = { 0.0D };
    double[] quadLat = { 0.0D };
    // Converts each corner with GeoMath.toLatLon into quadX/quadY; the corner arrays keep the
    // values from before conversion, which toGeometry and the tile steps read.
    for (int i = 0; i < this.cornerLon.length; i++) {
      GeoMath.toLatLon(this.cornerLon[i], this.cornerLat[i], quadLon, quadLat);
      this.quadX[i] = quadLon[0];
      this.quadY[i] = quadLat[0];
    }
  }

  /**
   * Places the eye as computeQuad does and the target offsetX/offsetY ahead of it, using only
   * terms that setupCamera also sets.
   */
  private final void computeCenter(double pointX, double pointY) {
    double[] mercatorX = new double[1];
    double[] mercatorY = new double[1];
    GeoMath.toMercator(pointX, pointY, mercatorX, mercatorY);
    SegmentProjector point = new SegmentProjector(mercatorX[0], mercatorY[0], 0.0D);
    SegmentProjector eyeOffset = new SegmentProjector(this.projection.eyeX / this.projection.xyRadius, this.projection.eyeY / this.projection.xyRadius, 0.0D);

    SegmentProjector eye = new SegmentProjector();
    SegmentProjector.subtract(eye, point, eyeOffset);
    this.centerX[0] = eye.x;
    this.centerY[0] = eye.y;
    SegmentProjector target = new SegmentProjector();
    SegmentProjector targetOffset = new SegmentProjector(this.projection.offsetX / this.projection.xyRadius, this.projection.offsetY / this.projection.xyRadius, 0.0D);

    SegmentProjector.add(target, eye, targetOffset);
    this.targetX[0] = target.x;
    this.targetY[0] = target.y;
  }

  /**
   * Formats each quad corner as quadY,quadX,0 followed by a space, including after the last one;
   * quadY[0] 1.5 and quadX[0] 2.5 give 1.5,2.5,0 and a space.
   */
  public String toQuadString()
  {
    return this.quadY[0] + "," + this.quadX[0] + "," + "0 " + this.quadY[1] + "," + this.quadX[1] + "," + "0 " + this.quadY[2] + "," + this.quadX[2] + "," + "0 " + this.quadY[3] + "," + this.quadX[3] + "," + "0 ";
  }

  /**
   * Appends the point where the edge from-to meets the plane on the flagged axis, with t as the
   * fraction of the edge up to the crossing. clipX going from 0 to 10 with value 4 gives t 0.4 and
   * x 4; a zero delta leaves t at 0, so the from vertex is appended.
   */
  protected void addIntersection(int from, int to, int flags, double value)
  {
    double dx = this.clipX[to] - this.clipX[from];
    double dy = this.clipY[to] - this.clipY[from];
    double dz = this.clipZ[to] - this.clipZ[from];
    double t = 0.0D;
    if ((flags & 0x1) != 0) {
      if (dx != 0.0D) t = (value - this.clipX[from]) / dx;
    }
    else if ((flags & 0x2) != 0) {
      if (dy != 0.0D) t = (value - this.clipY[from]) / dy;
    }
    else if (((flags & 0x4) != 0) && 
      (dz != 0.0D)) t = (value - this.clipZ[from]) / dz;

    this.outX[this.outCount] = (this.clipX[from] + t * dx);
    this.outY[this.outCount] = (this.clipY[from] + t * dy);
    this.outZ[this.outCount] = (this.clipZ[from] + t * dz);
    this.outCount += 1;
  }

  /**
   * Tests one vertex against the plane, inclusive on both sides: CLIP_GREATER keeps coordinates at
   * or above value, otherwise at or below. The axis is the first of X, Y, Z set in flags; with
   * none set, the vertex counts as outside.
   */
  protected final boolean isInside(int index, int flags, double value) {
    boolean inside = false;
    if ((flags & 0x1) != 0) {
      if ((flags & 0x8) != 0)
        inside = this.clipX[index] >= value;
      else
        inside = this.clipX[index] <= value;
    }
    else if ((flags & 0x2) != 0) {
      if ((flags & 0x8) != 0)
        inside = this.clipY[index] >= value;
      else
        inside = this.clipY[index] <= value;
    }
    else if (((flags & 0x4) != 0) && (
      ((flags & 0x8) != 0) ? this.clipZ[index] >= value : this.clipZ[index] <= value))
      inside = true;

    return inside;
  }

  @Override
  public int[][] buildCostMatrix(MapProjection geometry, MapState state)
  {
    // state must be non-null, and its zoom level drives every tile lookup below.
    this.zoomLevel = state.getZoomLevel();

    // Type 1 regions are clipped per tile; any other type returns every tile in the corners'
    // bounding range, without clipping and without touching the shared corner fields.
    if (geometry.getType() == 1) {
      loadCorners(geometry);
      computeTileBounds();
      return collectTiles();
    }
    int[] tileX = new int[1];
    tileX[0] = 0;
    int[] tileY = new int[1];
    tileY[0] = 0;
    double[] lon = new double[1];
    lon[0] = 0.0D;
    double[] lat = new double[1];
    lat[0] = 0.0D;
    int minY = 0;
    int maxY = 0;
    int maxX = 0;
    int minX = 0;
    for (int i = 0; i < 4; i++) {
      geometry.getPoint(i, lon, lat);
      GeoMath.latLonToTileAt(lon[0], lat[0], this.zoomLevel, tileX, tileY, 0);

      if (i == 0) {
        maxX = minX = tileX[0];
        maxY = minY = tileY[0];
      } else {
        minX = Math.min(minX, tileX[0]);
        maxX = Math.max(maxX, tileX[0]);
        minY = Math.min(minY, tileY[0]);
        maxY = Math.max(maxY, tileY[0]);
      }
    }

    // Takes every tile from minX..maxX by minY..maxY, both inclusive, in x-major order; corners
    // spanning x 3..4 and y 7 give {3,7} and {4,7}.
    Vector tiles = new Vector();

    for (int x = minX; x <= maxX; x++)
      for (int y = minY; y <= maxY; y++) {
        tiles.addElement(new int[] { x, y });
      }

    int[] dimensions = new int[] { tiles.size(), 2 };
    int[][] result = (int[][])Array.newInstance(Integer.TYPE, dimensions);
    for (int i = 0; i < tiles.size(); i++)
      result[i] = ((int[])tiles.elementAt(i));
    return result;
  }

  @Override
  public int[][] buildRouteMatrix(CameraGeometry camera, MapState state)
  {
    if (state == null) {
      throw new IllegalArgumentException("property is null.");
    }

    this.zoomLevel = state.getZoomLevel();

    // Order matters: setupCameraWithOffset fills the projection, computeQuad writes the corners
    // from it, computeTileBounds reads the corners, and collectTiles reads the resulting range.
    setupCameraWithOffset(camera, state.getLongitude(), state.getHeading(), state);

    computeQuad(state.getLongitude(), state.getScale());
    computeTileBounds();
    return collectTiles();
  }

  @Override
  public GeometryBounds findNearestEdge(CameraGeometry camera, MapState state)
  {
    // All three camera distances are divided by state.getLatitude(); a zero value makes them
    // infinite or NaN.
    double height = camera.getCameraHeight() / state.getLatitude();
    double viewX = camera.getViewX() / state.getLatitude();
    double width = camera.getViewWidth() / state.getLatitude();

    // halfFov scales the tangent of half the camera FOV by getTilt/getMinZoom before
    // BinaryCodec.atan; focal is half of getTilt divided by the tangent of halfFov.
    double halfFov = BinaryCodec.atan(Math.tan(Math.toRadians(camera.getFovAngle() / 2.0D)) * state.getTilt()
        / state.getMinZoom());

    double focal = state.getTilt() / 2.0D / Math.tan(halfFov);
    // angle adds the offset (getTilt/2 - getMaxZoom) over focal to the angle of viewX over height.
    double angle = BinaryCodec.atan((state.getTilt() / 2.0D - state.getMaxZoom()) / focal) + BinaryCodec.atan(viewX / height);
    // length works out to 1.2 * (nearEdge + height).
    double length = (Math.tan(angle) * height + width + height) * 1.2D;
    double nearEdge = width + Math.tan(angle) * height;
    double farAngle = angle + halfFov;
    double distance;
    double span;
    // beyond a right angle the far edge lies behind the camera
    if (farAngle > 1.5707963267948966D)
    {
      span = Math.tan(3.141592653589793D - farAngle) * height;
      distance = height / span * (nearEdge + span);
    }
    else {
      // Height 10, nearEdge 5 and farAngle of pi/4 give span 10 and distance 10 * 5 / 10 = 5.
      span = Math.tan(farAngle) * height;
      distance = height * (span - nearEdge) / span;
    }

    // A span shorter than nearEdge gives a negative distance, which is clamped to zero.
    if (distance < 0.0D) {
      distance = 0.0D;
    }
    // setupCamera is enough here, since computeCenter reads only the eye, target offset and
    // xyRadius.
    setupCamera(camera, state.getLongitude(), state.getHeading());

    computeCenter(state.getLongitude(), state.getScale());

    double[] center = { this.centerX[0], this.centerY[0] };

    double[] target = { this.targetX[0], this.targetY[0] };

    return new TrackSamples(center, target, camera.getFovAngle(), length, distance);
  }

  @Override
  public MapProjection resolveNodeId(CameraGeometry camera, MapState state)
  {
    if (state == null) {
      throw new IllegalArgumentException("property is null.");
    }

    // Builds the same trapezoid as buildRouteMatrix but returns its corners as a type 1 geometry
    // instead of selecting tiles, so passing it to buildCostMatrix takes the clipping path.
    setupCameraWithOffset(camera, state.getLongitude(), state.getHeading(), state);

    computeQuad(state.getLongitude(), state.getScale());
    return toGeometry();
  }

  /**
   * One Sutherland–Hodgman pass over the clip buffers into the out buffers. prev starts at the
   * last vertex, so the closing edge is handled first. An edge entering the kept side emits the
   * crossing and then the vertex, an edge staying inside emits the vertex, and an edge leaving
   * emits only the crossing. Returns true when at least two vertices remain.
   */
  protected boolean clipAgainstPlane(int flags, double value)
  {
    int prev = this.vertexCount - 1;
    this.outCount = 0;

    for (int j = 0; j < this.vertexCount; j++) {
      if (isInside(j, flags, value)) {
        if (isInside(prev, flags, value)) {
          this.outX[this.outCount] = this.clipX[j];
          this.outY[this.outCount] = this.clipY[j];
          this.outZ[this.outCount] = this.clipZ[j];
          this.outCount += 1;
        } else {
          addIntersection(prev, j, flags, value);
          this.outX[this.outCount] = this.clipX[j];
          this.outY[this.outCount] = this.clipY[j];
          this.outZ[this.outCount] = this.clipZ[j];
          this.outCount += 1;
        }
      }
      else if (isInside(prev, flags, value))
      {
        addIntersection(prev, j, flags, value);
      }

      prev = j;
    }

    return this.outCount >= 2;
  }

  /**
   * computeQuad and computeCenter divide each offset stored here by xyRadius before adding it to
   * the toMercator point.
   */
  private static class ProjectionState
  {
    double sinLat;
    double cosLat;
    double cosLon;
    double xyRadius;
    double eyeX;
    double eyeY;
    double nearX;
    double nearY;
    double farX;
    double farY;
    double nearAlt;
    double farAlt;
    double camDistance;
    double offsetX;
    double offsetY;
  }
}
