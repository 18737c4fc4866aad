/*
 * Tracks a distance along a fixed angle and reports how far the end point moved since the last
 * length change. Angles run clockwise from negative y: angle 90 with length 10 gives x 10, y 0,
 * while angle 0 gives x 0, y -10.
 */
package evridor.sdk;

public class LengthVector
{

    public LengthVector(double angleDegrees)
    {
        this.angleDegrees = angleDegrees;
        length = 0.0D;
        originX = 0.0D;
        originY = 0.0D;
    }

    private double getCurrentX()
    {
        return Math.cos((90D + -1D * angleDegrees) * degreesToRadians) * length;
    }

    private double getCurrentY()
    {
        return -1D * Math.sin((90D + -1D * angleDegrees) * degreesToRadians) * length;
    }

    /**
     * Saves the current end point as the new origin before changing length, so deltas cover only
     * the latest change: at angle 0, lengths 10 then 15 leave deltaY at -5.
     */
    public void setLength(double newLength)
    {
        originX = getCurrentX();
        originY = getCurrentY();
        length = newLength;
    }

    public double getDeltaX()
    {
        return getCurrentX() - originX;
    }

    public double getDeltaY()
    {
        return getCurrentY() - originY;
    }

    public int getRoundedDeltaX()
    {
        return (int)Math.round(getDeltaX());
    }

    public int getRoundedDeltaY()
    {
        return (int)Math.round(getDeltaY());
    }

    public String toString()
    {
        return (new StringBuffer()).append("Angle: ").append(angleDegrees).append(", length: ").append(length).append(", x: ").append(Math.round(getCurrentX())).append(", y: ").append(Math.round(getCurrentY())).append(", dx: ").append(getRoundedDeltaX()).append(", dy: ").append(getRoundedDeltaY()).append("\n").toString();
    }

    public static final double degreesToRadians = 0.0174532925;
    private double length;
    private double angleDegrees;
    private double originX;
    private double originY;

}
