/*
 * Adapts Android touch and key input to the program's GestureListener. init must run before
 * onTouchEvent, because it creates the TouchGestureDetector around the given touch listener and a
 * ScaleGestureDetector whose callbacks reach gestureListener wrapped as MapGestureEvent objects.
 * Each touch event is logged and always fed to the scale detector. It is then offered to
 * gestureListener.onTouch when it continues a multi-pointer move, and otherwise to the base
 * GestureDetector. lastAction carries the previous event's masked action from one call to the
 * next.
 */
package evridor.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.lang.reflect.Method;

public class GestureHandler3 extends InputEventHandler {
    private static final String LOG_TAG = "GestureHandler_API_11";

    private GestureListener gestureListener;
    private TouchGestureDetector touchDetector;
    private GestureDetector.SimpleOnGestureListener touchListener;
    private ScaleGestureDetector scaleDetector;

    /**
     * Starts as ACTION_CANCEL so the first event can never count as a repeated move.
     */
    private int lastAction = MotionEvent.ACTION_CANCEL;

    // API

    @Override
    public float getAxisValue(MotionEvent event, int axisIndex) {
        // Returns the x coordinate of the pointer at axisIndex, or 0 for a null event.
        if (event == null) {
            return 0;
        }
        return event.getX(axisIndex);
    }

    @Override
    public void init(Context context, GestureDetector.SimpleOnGestureListener touchListener, GestureListener gestureListener) {
        this.touchListener = touchListener;
        this.touchDetector = new TouchGestureDetector(this.touchListener);
        this.gestureListener = gestureListener;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * startTracking on a key-down lets the framework report a held key through onKeyLongPress,
     * which here always returns true.
     */
    @Override
    public void onKeyEvent(KeyEvent event) {
        // enable keydown tracking.
        event.startTracking();
    }

    @Override
    public float getPointerAxisValue(MotionEvent event, int axisIndex) {
        // Y-coordinate counterpart of getAxisValue, with the same 0 for a null event.
        if (event == null) {
            return 0;
        }
        return event.getY(axisIndex);
    }

    @Override
    public int getActionIndex(MotionEvent event) {
        // Reports the number of pointers in the event, and 1 when the event is null.
        if (event == null) {
            return 1;
        }
        return event.getPointerCount();
    }

    @Override
    public boolean isTouchInside(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchDetector.onTouchEvent(event);
    }

    /**
     * Forwards each scale callback to gestureListener in a fresh wrapper over the same detector;
     * the wrapper reads the detector live, so its values reflect the detector's state at the
     * moment a getter is called.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return gestureListener.onScale(new ScaleGestureWrapper(detector));
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return gestureListener.onScaleBegin(new ScaleGestureWrapper(detector));
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            gestureListener.onScaleEnd(new ScaleGestureWrapper(detector));
        }
    }

    private class ScaleGestureWrapper extends MapGestureEvent {
        ScaleGestureDetector detector;

        ScaleGestureWrapper(ScaleGestureDetector detector) {
            this.detector = detector;
        }

        @Override
        public float getCurrentSpan() {
            return detector.getCurrentSpan();
        }

        @Override
        public float getCurrentSpanX() {
            // getDeclaredMethod searches only the detector's runtime class, which init creates as
            // a plain ScaleGestureDetector; if the method is absent or invoking it throws, 0 is
            // returned and the trace is printed only when DebugConfig.DEBUG is set.
            try {
                // use Java Reflection to call backward compatible method.
                Method method = detector.getClass().getDeclaredMethod("getCurrentSpanX",
                        new Class[0]);
                return (Float) method.invoke(detector, new Object[0]);
            } catch (Exception e) {
                if (DebugConfig.DEBUG) {
                    e.printStackTrace();
                }
                return 0;
            }
        }

        @Override
        public float getCurrentSpanY() {
            // Same reflective lookup and 0 fallback as getCurrentSpanX, for the y span.
            try {
                // use Java Reflection to call backward compatible method.
                Method method = detector.getClass().getDeclaredMethod("getCurrentSpanY",
                        new Class[0]);
                return (Float) method.invoke(detector, new Object[0]);
            } catch (Exception e) {
                if (DebugConfig.DEBUG) {
                    e.printStackTrace();
                }
                return 0;
            }
        }

        @Override
        public long getEventTime() {
            return detector.getEventTime();
        }

        @Override
        public float getFocusX() {
            return detector.getFocusX();
        }

        @Override
        public float getFocusY() {
            return detector.getFocusY();
        }

        @Override
        public float getPreviousSpan() {
            return detector.getPreviousSpan();
        }

        @Override
        public float getPreviousSpanX() {
            // Same reflective lookup and 0 fallback, for the previous x span.
            try {
                // use Java Reflection to call backward compatible method.
                Method method = detector.getClass().getDeclaredMethod("getPreviousSpanX",
                        new Class[0]);
                return (Float) method.invoke(detector, new Object[0]);
            } catch (Exception e) {
                if (DebugConfig.DEBUG) {
                    e.printStackTrace();
                }
                return 0;
            }
        }

        @Override
        public float getPreviousSpanY() {
            // Likewise for the previous y span.
            try {
                // use Java Reflection to call backward compatible method.
                Method method = detector.getClass().getDeclaredMethod("getPreviousSpanY",
                        new Class[0]);
                return (Float) method.invoke(detector, new Object[0]);
            } catch (Exception e) {
                if (DebugConfig.DEBUG) {
                    e.printStackTrace();
                }
                return 0;
            }
        }

        @Override
        public float getScaleFactor() {
            return detector.getScaleFactor();
        }

        @Override
        public long getTimeDelta() {
            return detector.getTimeDelta();
        }

        @Override
        public boolean isInProgress() {
            return detector.isInProgress();
        }
    }

    public class TouchGestureDetector extends GestureDetector {
        public TouchGestureDetector(OnGestureListener listener) {
            super(listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            GestureHandler3.this.logEvent(ev); // for debug purpose
            // The scale detector sees every event whatever happens below, and its return value
            // does not affect consumed.
            GestureHandler3.this.scaleDetector.onTouchEvent(ev);

            boolean consumed = false;
            // Masking drops the pointer index bits, so a second finger going down, reported as
            // 0x0105, becomes ACTION_POINTER_DOWN (5).
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            final int count = ev.getPointerCount();

            // The first move after a down still goes to the base detector, because the previous
            // action must also have been MOVE.
            if (action == MotionEvent.ACTION_MOVE
                    && GestureHandler3.this.lastAction == MotionEvent.ACTION_MOVE && count > 1) {
                // repeated multi-finger move goes to the gesture listener first
                consumed = gestureListener.onTouch(ev);
            }
            // If gestureListener declines the move, or the branch did not apply, the base
            // GestureDetector handles the event.
            if (!consumed) {
                consumed = super.onTouchEvent(ev);
            }
            // Recorded whichever path handled the event, so the next call can tell whether a move
            // is continuing.
            GestureHandler3.this.lastAction = action;
            return consumed;
        }
    }

    /**
     * Writes one debug line per event; for example, a two-pointer move gives event
     * ACTION_MOVE[#0(pid 0)=120,340;#1(pid 1)=200,380].
     */
    private void logEvent(MotionEvent ev) {
        final String[] actions = {
                "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?",
                "8?", "9?"
        };
        StringBuilder sb = new StringBuilder();
        int action = ev.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(actions[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer down and up, shifting the raw action right by ACTION_POINTER_ID_SHIFT
            // gives the pointer index: 0x0105 >> 8 is 1.
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT).append(")");
        }
        sb.append("[");
        final int N = ev.getPointerCount();
        for (int i = 0; i < N; i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(ev.getPointerId(i));
            sb.append(")=").append((int) ev.getX(i));
            sb.append(",").append((int) ev.getY(i));
            if (i + 1 < N)
                sb.append(";");
        }
        sb.append("]");
        DebugLog.log(LOG_TAG, sb.toString());
    }

}
