/*
 * Abstract contract for routing Android key and touch input to a GestureListener. init receives
 * the context and the gesture callbacks. The other methods handle key events, long presses and
 * touch events, or read pointer and axis data from a MotionEvent. Each abstract method declares
 * UnsupportedOperationException for an implementation that cannot provide it.
 */
package evridor.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class InputEventHandler
{
  /**
   * Same values as MotionEvent.ACTION_POINTER_DOWN and ACTION_POINTER_UP, the masked actions for a
   * secondary pointer going down or up.
   */
  public static final int ACTION_POINTER_DOWN = 5;
  public static final int ACTION_POINTER_UP = 6;

  /**
   * @throws UnsupportedOperationException
   */
  public abstract void init(Context context, GestureDetector.SimpleOnGestureListener cacheSettings, GestureListener gestureListener)
    throws UnsupportedOperationException;

  /**
   * @throws UnsupportedOperationException
   */
  public abstract void onKeyEvent(KeyEvent event)
    throws UnsupportedOperationException;

  /**
   * @throws UnsupportedOperationException
   */
  public abstract boolean onKeyLongPress(int keyCode, KeyEvent event)
    throws UnsupportedOperationException;

  /**
   * @throws UnsupportedOperationException
   */
  public abstract boolean onTouchEvent(MotionEvent event)
    throws UnsupportedOperationException;

  /**
   * @throws UnsupportedOperationException
   */
  public abstract boolean isTouchInside(MotionEvent event)
    throws UnsupportedOperationException;

  /**
   * Has an empty body, so calls have no effect.
   */
  public static void logEvent(MotionEvent event, String message)
  {
  }

  /**
   * @throws UnsupportedOperationException
   */
  public abstract float getAxisValue(MotionEvent event, int axis)
    throws UnsupportedOperationException;

  /**
   * @throws UnsupportedOperationException
   */
  public abstract int getActionIndex(MotionEvent event)
    throws UnsupportedOperationException;

  /**
   * @throws UnsupportedOperationException
   */
  public abstract float getPointerAxisValue(MotionEvent event, int pointerIndex)
    throws UnsupportedOperationException;
}
