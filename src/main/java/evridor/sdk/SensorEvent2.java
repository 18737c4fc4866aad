/*
 * Read-only view of one sensor reading: its values array, accuracy, type and timestamp. The TYPE_
 * constants give the type codes 1 through 11 used with getType.
 */
package evridor.sdk;

public interface SensorEvent2
{
    public static final int TYPE_ACCELEROMETER = 1;
    public static final int TYPE_GRAVITY = 9;
    public static final int TYPE_GYROSCOPE = 4;
    public static final int TYPE_LIGHT = 5;
    public static final int TYPE_LINEAR_ACCELERATION = 10;
    public static final int TYPE_MAGNETIC_FIELD = 2;
    public static final int TYPE_ORIENTATION = 3;
    public static final int TYPE_PRESSURE = 6;
    public static final int TYPE_PROXIMITY = 8;
    public static final int TYPE_ROTATION_VECTOR = 11;
    public static final int TYPE_TEMPERATURE = 7;

    public float[] getValues();

    public int getAccuracy();

    public int getType();

    public long getTimestamp();
}
