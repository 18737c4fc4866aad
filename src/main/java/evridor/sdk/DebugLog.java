/*
 * A static logging facade whose methods share only the inherited debugEnabled flag and warn
 * method. debug is the single gate in front of Log.d for every tag-based form.
 */
package evridor.sdk;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;

/**
 * The map debug helpers are no-ops except logSample. The tag forms go to Log.d while debugEnabled is
 * set; the category forms go to DebugLog2. The no-op map forms take Object (logging does not wait
 * on the map classes).
 */
public class DebugLog extends LogBase
{
  /**
   * When the flag is off the message is dropped before reaching Log.
   */
  public static void debug(String tag, String msg) { if (debugEnabled) Log.d(tag, msg); }

  public static void logText(String tag, String msg) { debug(tag, msg); }

  public static void log(String tag, String msg) { debug(tag, msg); }

  public static void logMessage(String tag, String msg) { debug(tag, msg); }

  public static void warning(Object obj) { warn(obj); }

  public static void logMessage(String msg, long category, byte level) { DebugLog2.logMessage(msg, category, level); }

  public static void logMessageCategory(String msg, long category) { DebugLog2.logMessageCategory(msg, category); }

  public static void logExceptionLevel(Throwable ex, long category, byte level) { DebugLog2.logExceptionLevel(ex, category, level); }

  /**
   * Reorders the arguments to the object, mask and level order of DebugLog2 and fixes the level.
   */
  public static void logLongMaskObject(long mask, Object obj) { DebugLog2.logObject(obj, mask, (byte) 8); }

  public static void logMatrix(String tag, Matrix mtx) {}

  public static void logRoute(String tag, Object mapLayer, Object tiles) {}

  public static void logTile(String tag, Object ts) {}

  public static void logPoint(String tag, PointF pt) {}

  public static void logOverlay(String tag, Overlay overlay) {}

  public static void logLabel(String tag, KeyedBytes msg) {}

  public static void logShape(String tag, Object ss) {}

  public static void logMarker(String tag, Object markerImg) {}

  /**
   * Not gated by debugEnabled. Logs title: (x, y, z, size, type, resolution, format), so a title
   * pos gives pos: (1, 2, 3, ...).
   */
  public static void logSample(String tag, String title, MarkerItem samp) {
    Log.d(tag, new StringBuffer().append(title).append(": ").append("(").append(samp.getX()).append(", ").append(samp.getY()).append(", ").append(samp.getZ()).append(", ").append(samp.getSize()).append(", ").append(samp.getType()).append(", ").append(samp.getResolution()).append(", ").append(samp.getFormat()).append(")").toString());
  }

  public static void logSampleValue(String tag, MarkerItem item) {}

  public static void logLayer(String tag, Object layer) {}
}
