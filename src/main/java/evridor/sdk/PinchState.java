package evridor.sdk;

import android.graphics.PointF;

/**
 * Tracks one pinch gesture: the focus point, the starting span and the resulting scale, bounded by
 * the map control's zoom range.
 */
public class PinchState
{
  float startSpan;
  boolean pinching;
  /**
   * Holds 0 until resetPinch or setScale runs.
   */
  float scale;
  PointF focus = new PointF();
  TileMapControl mapControl;

  public PinchState(TileMapControl mapControl)
  {
    this.mapControl = mapControl;
  }

  private void readFocus(PointF point, MapGestureEvent event)
  {
    point.set(event.getFocusX(), event.getFocusY());
  }

  private void reset()
  {
    this.pinching = false;
    this.scale = 1.0F;
  }

  public boolean setScale(float scale)
  {
    // Subtraction binds before the shift. With getMaxZoom() 10 and zoom level 7, maxScale is 1 <<
    // 3 = 8. With zoom level 7 and getMinZoom() 4, minScale is 1/8. Java keeps only the low five
    // bits of a negative shift count.
    float maxScale = 1 << this.mapControl.getMaxZoom() - this.mapControl.getZoomLevel();
    float minScale = 1.0F / (1 << this.mapControl.getZoomLevel() - this.mapControl.getMinZoom());
    // keep the scale within what the zoom range allows
    if (scale > maxScale)
      scale = maxScale;
    else if (scale < minScale)
      scale = minScale;
    this.scale = scale;
    DebugLog.logPoint("PinchState", this.focus);
    return true;
  }

  public void getFocusPixels(int[] pixels)
  {
    if (pixels == null)
      return;
    // Rounds up, so 12.1 becomes 13. A null array is ignored.
    pixels[0] = (int)Math.ceil(this.focus.x);
    pixels[1] = (int)Math.ceil(this.focus.y);
  }

  public void beginPinch(MapGestureEvent event)
  {
    readFocus(this.focus, event);
    // A zero previous span falls back to the current span, so the first scale is measured from
    // this event.
    this.startSpan = event.getPreviousSpan() != 0.0F ? event.getPreviousSpan() : event.getCurrentSpan();
    if (!this.pinching)
    {
      // Buffering is switched off only on the first event of a pinch. Later calls only refresh the
      // focus and span, and reset does not turn buffering back on.
      this.mapControl.setTileBufferEnabled(false);
      this.pinching = true;
    }
  }

  public void resetPinch()
  {
    reset();
  }

  public float getFocusX()
  {
    return this.focus.x;
  }

  public float getFocusY()
  {
    return this.focus.y;
  }

  public boolean updatePinch(MapGestureEvent event)
  {
    boolean changed = false;
    float currentSpan = event.getCurrentSpan();
    // Spans of 10 or less leave the scale unchanged. A startSpan of 0 gives Infinity, which
    // setScale clamps to maxScale.
    if (currentSpan > 10.0F)
      changed = setScale(currentSpan / this.startSpan);
    return changed;
  }

  public float getScale()
  {
    return this.scale;
  }
}
