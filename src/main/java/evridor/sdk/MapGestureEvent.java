/*
 * Abstract read-only view of one map gesture step, covering current and previous span, focus
 * point, scale factor, event time and delta, and whether it is still in progress.
 */
package evridor.sdk;

public abstract class MapGestureEvent
{
  public abstract float getCurrentSpan();

  public abstract float getCurrentSpanX();

  public abstract float getCurrentSpanY();

  public abstract long getEventTime();

  public abstract float getFocusX();

  public abstract float getFocusY();

  public abstract float getPreviousSpan();

  public abstract float getPreviousSpanX();

  public abstract float getPreviousSpanY();

  public abstract float getScaleFactor();

  public abstract long getTimeDelta();

  public abstract boolean isInProgress();
}
