package evridor.sdk;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;

/**
 * Every method is a no-op except logSample.
 */
public class DebugLog extends LogBase
{
  public static void logMatrix(String tag, Matrix mtx) {}

  public static void logRoute(String tag, TileLayer mapLayer, TileState tiles) {}

  public static void logTile(String tag, TileState ts) {}

  public static void logPoint(String tag, PointF pt) {}

  public static void logOverlay(String tag, Overlay overlay) {}

  public static void logLabel(String tag, ItemMessage msg) {}

  public static void logShape(String tag, MapLayer2 ss) {}

  public static void logMarker(String tag, MapTransform markerImg) {}

  public static void logSample(String tag, String title, MarkerItem samp) {
    // Writes one debug line, for example "title: (x, y, z, size, type, value, format)", filled
    // from the marker item.
    Log.d(tag, new StringBuffer().append(title).append(": ").append("(").append(samp.getX()).append(", ").append(samp.getY()).append(", ").append(samp.getZ()).append(", ").append(samp.getSize()).append(", ").append(samp.getType()).append(", ").append(samp.getValue()).append(", ").append(samp.getFormat()).append(")").toString());
  }

  public static void logSampleValue(String tag, MarkerItem item) {}

  public static void logLayer(String tag, Layer2 layer) {}
}
