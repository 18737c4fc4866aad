/*
 * Detects two-finger taps and double taps from the events where a second finger lands and where
 * one of two fingers lifts. A lift counts as a tap only when it comes soon enough after the second
 * finger's down event and close enough to where that down event was. A first tap stores a copy of
 * the event, marks a tap pending and schedules a TapTimeoutTask after the double-tap timeout. A
 * second qualifying tap while the timer exists cancels it and, if a tap is still pending, reports
 * OnTwoFingerDoubleTap instead.
 */
package com.evridor.map3d.internal.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.Timer;

public class MultiTouchTapGestureDetector {

  MultiTouchTapGestureListener mListener = null;
  final Handler mHandler;

  /**
   * Held squared so the distance check needs no square root.
   */
  private int touchSlopSquared = 19 * 19;
  private static final int touchSlop = 19;
  private MotionEvent pointerDownEvent = null;
  private MotionEvent lastUpEvent = null;
  private MotionEvent secondTapEvent;
  private boolean twoPointerDown = false;
  MotionEvent firstTapEvent;
  boolean tapPending = false;
  private Timer tapTimer;
  private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
  /**
   * Seventy percent of the system double-tap timeout. For example, a 300 ms timeout allows 210 ms
   * between the second finger landing and a finger lifting.
   */
  private static final int twoFingerTapTimeout = (int) (doubleTapTimeout * 0.7f);

  MultiTouchTapGestureDetector(Context context, MultiTouchTapGestureListener listener) {
    mListener = listener;
    mHandler = new Handler();
  }

  public boolean onTouchEvent(MotionEvent ev) {
    boolean tapHandled = false;
    if (mListener == null) {
      return false;
    }

    final int action = ev.getAction();
    final int pointerCount = ev.getPointerCount();
    final int action_masked = action & MotionEvent.ACTION_MASK;

    switch (action_masked) {
      case MotionEvent.ACTION_POINTER_DOWN:
        // two fingers down only;
        if (pointerCount == 2 && mListener != null) {
          twoPointerDown = true;
        }

        // Copied on every pointer-down, including a third finger, so the tap is measured from the
        // most recent one.
        pointerDownEvent = MotionEvent.obtain(ev);


        break;
      case MotionEvent.ACTION_POINTER_UP:
        // Only a lift that leaves exactly one finger down can be a tap.
        if (pointerCount != 2 || mListener == null) {
          break;
        }
        // two fingers up only;

        if (tapTimer != null && twoPointerDown && isWithinTapSlop(this.pointerDownEvent, ev)) {
          tapTimer.cancel();
          if (firstTapEvent != null) {
            firstTapEvent.recycle();
            firstTapEvent = null;
          }

        }

        if (twoPointerDown && isWithinTapSlop(this.pointerDownEvent, ev)) {
          if (secondTapEvent != null) {
            secondTapEvent.recycle();
            secondTapEvent = null;
          }
          secondTapEvent = MotionEvent.obtain(ev);
          if (tapTimer != null) {
            tapTimer.cancel();
            // A pending first tap turns this lift into a double tap. Without a pending tap, a new
            // first tap is started below.
            if (tapPending) {

              tapPending = false;
              mListener.OnTwoFingerDoubleTap(secondTapEvent);
              secondTapEvent.recycle();
              secondTapEvent = null;
              tapHandled = true;
            }
          }
          if (!tapHandled) {
            tapTimer = new Timer("TWO_FINGER_TAP");
            TapTimeoutTask tapTimerTask = new TapTimeoutTask(this);
            if (firstTapEvent != null) {
              firstTapEvent.recycle();
              firstTapEvent = null;
            }
            firstTapEvent = MotionEvent.obtain(ev);
            tapPending = true;
            tapTimer.schedule(tapTimerTask, doubleTapTimeout);
          }

          tapHandled = true;
        }

        if (lastUpEvent != null) {
          lastUpEvent.recycle();
          lastUpEvent = null;
        }

        lastUpEvent = MotionEvent.obtain(ev);
        break;

        default:
          break;
    }

    return tapHandled;
  }

  /**
   * getX and getY without an index read pointer 0, truncated to whole pixels. For example, down at
   * (100, 100) and up at (110, 112) give 100 + 144 = 244, which is under 361, so the lift is
   * within the slop.
   */
  private boolean isWithinTapSlop(MotionEvent downEvent, MotionEvent upEvent) {
    long dt = upEvent.getEventTime() - downEvent.getEventTime();

    if (dt > twoFingerTapTimeout) {
      return false;
    }
    int deltaX = (int) downEvent.getX() - (int) upEvent.getX();
    int deltaY = (int) downEvent.getY() - (int) upEvent.getY();
    return (deltaX * deltaX + deltaY * deltaY < touchSlopSquared);
  }
}
