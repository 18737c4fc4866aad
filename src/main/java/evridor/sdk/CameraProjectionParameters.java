package evridor.sdk;

public class CameraProjectionParameters extends GridBase
{
  private CameraGeometry activeProjection;
  private double focalLength;
  private int imageHeight;
  private int imageWidth;
  private int projectionMode;
  private int sensorWidth;

  public CameraProjectionParameters(NavigationConfig paramNavigationConfig)
  {
    super(paramNavigationConfig);
    readParameters(paramNavigationConfig);
  }

  /**
   * Fills cells[paramByte1] from the config buffer of type paramByte2. When the config has none,
   * it creates a default buffer and logs a warning, so the slot is non-null afterwards.
   */
  private void loadProjection(NavigationConfig paramNavigationConfig, byte paramByte1, byte paramByte2)
  {
    this.cells[paramByte1] = paramNavigationConfig.getBuffer(paramByte2);
    if (this.cells[paramByte1] == null)
    {
      this.cells[paramByte1] = paramNavigationConfig.createBuffer(paramByte2);
      DebugLog.warn("Camera projection parameters not set for type:" + (int)paramByte1 + ". Using default parameters");
    }
  }

  private void readParameters(NavigationConfig paramNavigationConfig)
  {
    this.sensorWidth = paramNavigationConfig.getScreenCapacity();
    this.imageWidth = paramNavigationConfig.getBufferWidth();
    this.imageHeight = paramNavigationConfig.getBufferHeight();
    this.focalLength = paramNavigationConfig.getMaxSegmentLength();
    // projectionMode always starts as 1, and this class has no setter for it.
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
  protected void parse(NavigationConfig paramNavigationConfig)
  {
    // Slot 0 reads buffer type 4 and slot 1 reads type 5. selectProjection maps true to slot 1 and
    // false to slot 0.
    loadProjection(paramNavigationConfig, (byte)0, (byte)4);
    loadProjection(paramNavigationConfig, (byte)1, (byte)5);
    this.cellWidth = paramNavigationConfig.getLaneWidth();
    // Both derived sizes scale by cellWidth, so it must be set first. With half-FOV tangent 0.5,
    // max distance 100 and scale 2, cellDepth is 100.
    this.cellHeight = this.cells[0].getViewWidth() * this.cellWidth;
    CameraGeometry localCameraGeometry = this.cells[1];
    this.cellDepth = localCameraGeometry.getHalfFovTan() * localCameraGeometry.getMaxViewDistance() * this.cellWidth;
  }

  public void selectProjection(boolean paramBoolean)
  {
    // activeProjection stays null until this runs, and it relies on parse having filled both
    // slots.
    this.activeProjection = this.cells[paramBoolean ? 1 : 0];
  }
}
