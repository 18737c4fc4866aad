/*
 * Holds coordinate arrays and three numbers behind GeometryBounds. getScale returns startValue,
 * getOffsetX returns endValue and getOffsetY returns stepValue. The arrays are returned as stored,
 * so the constructor's caller and every getter caller share them.
 */
package evridor.sdk;

public class TrackSamples
  implements GeometryBounds
{
  private final double[] xValues;
  private final double[] yValues;
  private final double startValue;
  private final double endValue;
  private final double stepValue;

  public TrackSamples(double[] xValues, double[] yValues, double startValue, double endValue, double stepValue)
  {
    this.xValues = xValues;
    this.yValues = yValues;
    this.startValue = startValue;
    this.endValue = endValue;
    this.stepValue = stepValue;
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
