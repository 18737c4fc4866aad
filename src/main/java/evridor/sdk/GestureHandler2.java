/*
 * Feeds touch events through a GestureDetector subclass that writes a one-line summary of each
 * event to DebugLog before gesture detection runs. Coordinate and pointer queries are answered
 * straight from the MotionEvent. init must run before onTouchEvent, because init is the only place
 * the detector is created. onKeyEvent starts key tracking so the framework can later report a long
 * press.
 */
package evridor.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GestureHandler2 extends InputEventHandler {

    private static final String TAG = "GestureHandler_API_5";

    private GestureDetector.SimpleOnGestureListener listener;

    private ExtendedGestureDetector gestureDetector;
    
    private int lastAction = MotionEvent.ACTION_CANCEL;
    
    /**
     * Builds a line such as event ACTION_POINTER_DOWN(pid n)[#0(pid 0)=x,y;#1(pid 1)=x,y]. The
     * masked action picks the name from the array, and coordinates are cut to int.
     */
    private void logEvent(MotionEvent event) {
        String[] actions = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
        StringBuilder s = new StringBuilder(); 
        int action = event.getAction();
        int index = action & MotionEvent.ACTION_MASK;
        s.append("event ACTION_").append(actions[index]);
      
        // For pointer down and up, the full action is shifted right by ACTION_POINTER_ID_SHIFT to
        // get the bits above the action code.
        if ( (index == MotionEvent.ACTION_POINTER_DOWN) || (index == MotionEvent.ACTION_POINTER_UP))  {
          s.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT).append(")");
        }

        s.append("[");
        for (int i = 0; i < event.getPointerCount(); i++) {
            s.append("#").append(i).append("(pid ").append(event.getPointerId(i)).append(")=")
                    .append((int) event.getX(i)).append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                s.append(";");
        }
        s.append("]");
        DebugLog.log(TAG, s.toString());

    }
     

    public class ExtendedGestureDetector extends GestureDetector {

        public ExtendedGestureDetector(OnGestureListener listener) {
            super(listener);
        }

        public boolean onTouchEvent(MotionEvent m) {

            logEvent(m);

            boolean ret;
            int action = m.getAction() & MotionEvent.ACTION_MASK;
            // The event is logged before detection, and lastAction is updated only after
            // super.onTouchEvent has returned.
            ret = super.onTouchEvent(m);

            lastAction = action;
            return ret;
        }


     
    }

    @Override
    public float getAxisValue(MotionEvent m, int axis) {
        if (m == null)
            return 0;
        // The axis argument is used as a pointer index, so this returns that pointer's X. A null
        // event gives 0.
        return m.getX(axis);
    }

    @Override
    public void init(Context applicationContext, GestureDetector.SimpleOnGestureListener listener, GestureListener gestureListener) {
        this.listener = listener;
        gestureDetector = new ExtendedGestureDetector(this.listener);

    }

    @Override
    public void onKeyEvent(KeyEvent e) {

        e.startTracking();

    }

    @Override
    public float getPointerAxisValue(MotionEvent m, int index) {
        if (m == null)
            return 0;

        return m.getY(index);
    }

    @Override
    public int getActionIndex(MotionEvent m) {
        if (m == null)
            return 1;
        return m.getPointerCount();
    }

    @Override
    public boolean isTouchInside(MotionEvent m) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent m) {

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent m) {

        return gestureDetector.onTouchEvent(m);
    }

}
