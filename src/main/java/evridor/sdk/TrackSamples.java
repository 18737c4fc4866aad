package evridor.sdk;

/**
 * The getters map fields under different names: getScale returns start, getOffsetX returns end and
 * getOffsetY returns step. The arrays are returned as passed in, not copied.
 */
public class TrackSamples
  implements GeometryBounds
{
  private final double[] xValues;
  private final double[] yValues;
  private final double startValue;
  private final double endValue;
  private final double stepValue;

  public TrackSamples(double[] paramArrayOfDouble1, double[] paramArrayOfDouble2, double paramDouble1, double paramDouble2, double paramDouble3)
  {
    this.xValues = paramArrayOfDouble1;
    this.yValues = paramArrayOfDouble2;
    this.startValue = paramDouble1;
    this.endValue = paramDouble2;
    this.stepValue = paramDouble3;
  }

  @Override
  public double[] getXs()
  {
    return this.xValues;
  }

  @Override
  public double[] getYs()
  {
    return this.yValues;
  }

  @Override
  public double getScale()
  {
    return this.startValue;
  }

  @Override
  public double getOffsetX()
  {
    return this.endValue;
  }

  @Override
  public double getOffsetY()
  {
    return this.stepValue;
  }
}
