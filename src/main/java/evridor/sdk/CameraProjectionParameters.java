/*
 * Holds camera settings taken from a NavigationConfig. Sensor width, image size and focal length
 * come from plain config getters, and parse loads the two projection geometries into the inherited
 * cells array. The constructor passes the config to the superclass and then calls readParameters,
 * so projectionMode is 1 after construction. selectProjection picks slot 1 for landscape and slot
 * 0 otherwise; until it is called, getActiveProjection returns null.
 */
package evridor.sdk;

public class CameraProjectionParameters extends GridBase
{
  private CameraGeometry activeProjection;
  private double focalLength;
  private int imageHeight;
  private int imageWidth;
  private int projectionMode;
  private int sensorWidth;

  public CameraProjectionParameters(NavigationConfig config)
  {
    super(config);
    readParameters(config);
  }

  /**
   * Fills cells[slot] from the config buffer of the given type. When the config has none,
   * it creates a default buffer and logs a warning, so the slot is non-null afterwards.
   */
  private void loadProjection(NavigationConfig config, byte slot, byte type)
  {
    this.cells[slot] = config.getBuffer(type);
    if (this.cells[slot] == null)
    {
      this.cells[slot] = config.createBuffer(type);
      DebugLog.warn("Camera projection parameters not set for type:" + (int)slot + ". Using default parameters");
    }
  }

  private void readParameters(NavigationConfig config)
  {
    this.sensorWidth = config.getScreenCapacity();
    this.imageWidth = config.getBufferWidth();
    this.imageHeight = config.getBufferHeight();
    this.focalLength = config.getMaxSegmentLength();
    this.projectionMode = 1;
  }

  public double getFocalLength()
  {
    return this.focalLength;
  }

  public CameraGeometry getActiveProjection()
  {
    return this.activeProjection;
  }

  /**
   * The int field is widened to double on return.
   */
  public double getSensorWidth()
  {
    return this.sensorWidth;
  }

  public int getImageWidth()
  {
    return this.imageWidth;
  }

  public int getImageHeight()
  {
    return this.imageHeight;
  }

  public int getProjectionMode()
  {
    return this.projectionMode;
  }

  @Override
  protected void parse(NavigationConfig config)
  {
    // Slot 0 gets config buffer type 4 and slot 1 gets type 5; the reads of cells[0] and cells[1]
    // below rely on both being non-null.
    loadProjection(config, (byte)0, (byte)4);
    loadProjection(config, (byte)1, (byte)5);
    // Both derived sizes scale by cellWidth, so it must be set first. Example: lane width 3 and
    // view width 2 give cellHeight 6, and half-FOV tangent 0.5 with max view distance 100 give
    // cellDepth 0.5*100*3 = 150.
    this.cellWidth = config.getLaneWidth();
    this.cellHeight = this.cells[0].getViewWidth() * this.cellWidth;
    CameraGeometry geometry = this.cells[1];
    this.cellDepth = geometry.getHalfFovTan() * geometry.getMaxViewDistance() * this.cellWidth;
  }

  public void selectProjection(boolean landscape)
  {
    this.activeProjection = this.cells[landscape ? 1 : 0];
  }
}
