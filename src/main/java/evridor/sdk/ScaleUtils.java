/*
 * Applies a pinch state's scale to lengths and points, truncating toward zero; with focus x 100,
 * point x 110 and scale 2, scalePoint gives 120.
 */
package evridor.sdk;

public class ScaleUtils
{
    public static int scaleLength(PinchState state, int length)
    {
        float scale = state.getScale();
        return (int)((float)length * scale);
    }

    // Scales the point in place around the focus point
    public static void scalePoint(PinchState state, int point[])
    {
        float scale = state.getScale();
        float focusX = state.getFocusX();
        float focusY = state.getFocusY();
        point[0] = (int)(focusX + ((float)point[0] - focusX) * scale);
        point[1] = (int)(focusY + ((float)point[1] - focusY) * scale);
    }
}
