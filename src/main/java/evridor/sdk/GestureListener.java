package evridor.sdk;

import android.view.MotionEvent;

// abstract class instead of interface
// so it's possible to override only desired methods
public abstract class GestureListener {

  /**
   * Every default returns false or does nothing, so a subclass overrides only the gestures it
   * handles.
   */
  public boolean onTouch(MotionEvent event) {
    return false;
  }

  public boolean onScale(MapGestureEvent gesture) {
    return false;
  }

  public boolean onScaleBegin(MapGestureEvent gesture) {
    return false;
  }

  public void onScaleEnd(MapGestureEvent gesture) {}

}
