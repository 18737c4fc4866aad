/*
 * Adapts Android touch and key input to the SDK's gesture callbacks. Each touch event passes
 * through TouchDetector, which logs it, feeds the ScaleGestureDetector, may hand multi-pointer
 * moves to the GestureListener, and otherwise lets the platform GestureDetector dispatch to the
 * SimpleOnGestureListener. Scale callbacks reach the GestureListener wrapped in a
 * ScaleDetectorAdapter. init must run before onTouchEvent because it creates both detectors, and
 * lastAction carries the previous action from one event to the next.
 */
package evridor.sdk;

import android.content.Context;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Implementation of an <code>InputEventHandler</code> that detects pinch gestures
 * with the platform <code>ScaleGestureDetector</code> and logs every touch event.
 */
public class GestureHandler4 extends InputEventHandler {
	
	private static final String TAG = "GestureHandler_API_8";
	private GestureListener scaleListener;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Starts as CANCEL so the first event never counts as a repeated move.
	 */
	private int lastAction = MotionEvent.ACTION_CANCEL;
	private GestureDetector.SimpleOnGestureListener gestureListener;
	private TouchDetector touchDetector;
	
	/**
	 * Presents a platform ScaleGestureDetector as a MapGestureEvent; only the combined spans are
	 * forwarded, and the per-axis spans read 0.
	 */
	private class ScaleDetectorAdapter extends MapGestureEvent {

		ScaleGestureDetector sgd;
		
		ScaleDetectorAdapter(ScaleGestureDetector sgd) {
			this.sgd = sgd;
		}

		@Override
		public float getCurrentSpan() {
			return sgd.getCurrentSpan();
		}

		@Override
		public float getCurrentSpanX() {
			return 0;
		}

		@Override
		public float getCurrentSpanY() {
			return 0;
		}

		@Override
		public long getEventTime() {
			return sgd.getEventTime();
		}

		@Override
		public float getFocusX() {
			return sgd.getFocusX();
		}

		@Override
		public float getFocusY() {
			return sgd.getFocusY();
		}

		@Override
		public float getPreviousSpan() {
			return sgd.getPreviousSpan();
		}

		@Override
		public float getPreviousSpanX() {
			return 0;
		}

		@Override
		public float getPreviousSpanY() {
			return 0;
		}

		@Override
		public float getScaleFactor() {
			return sgd.getScaleFactor();
		}

		@Override
		public long getTimeDelta() {
			return sgd.getTimeDelta();
		}

		@Override
		public boolean isInProgress() {
			return sgd.isInProgress();
		}
		
	}
	
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector sgd) {
			// Each callback wraps the detector in a new adapter, whose getters read the detector
			// directly instead of storing its values.
			return scaleListener.onScale(new ScaleDetectorAdapter(sgd));
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector sgd) {
			return scaleListener.onScaleBegin(new ScaleDetectorAdapter(sgd));
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector sgd) {
			scaleListener.onScaleEnd(new ScaleDetectorAdapter(sgd));
		}

	}
	
	public class TouchDetector extends GestureDetector {

		public TouchDetector(OnGestureListener listener) {
			super(listener);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			logEvent(event);
			
			//check pinch
			scaleDetector.onTouchEvent(event);
			
			//a multi-pointer move that follows a move goes to the scale listener first
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			int touchCount = event.getPointerCount();
			boolean status = false;
			// Example: after DOWN, a two-pointer MOVE goes to the gesture detector because
			// lastAction was DOWN; only the next two-pointer MOVE reaches scaleListener.onTouch.
			if (action == MotionEvent.ACTION_MOVE
					&& lastAction == MotionEvent.ACTION_MOVE && touchCount > 1){
				status = scaleListener.onTouch(event);
			}
			
			// When the scale listener declines, or was not asked, the platform GestureDetector
			// handles the event and its result is returned.
			if (!status){
				status = super.onTouchEvent(event);
			}
			
			// Recorded after dispatch so that the check above compares against the previous
			// event's action.
			lastAction = action;
			return status;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void init(Context context,	GestureDetector.SimpleOnGestureListener gestureListener, GestureListener scaleListener){
		this.gestureListener = gestureListener;
		this.touchDetector = new TouchDetector(this.gestureListener);
		this.scaleListener = scaleListener;
		this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        return this.touchDetector.onTouchEvent(event);
	}

	@Override
	public void onKeyEvent(KeyEvent event) {
		// startTracking lets the platform deliver a later long press of this key to
		// onKeyLongPress, which consumes it by returning true.
		event.startTracking();
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public int getActionIndex(MotionEvent event) {
		// Returns the pointer count, or 1 when the event is null.
		int index = 1;
		if (event != null){
			index = event.getPointerCount();
		}
		return index;
	}

	@Override
	public float getAxisValue(MotionEvent event, int pointerIndex) {
		float x = 0f;
		// A null event yields 0; otherwise the X coordinate of the given pointer index, which must
		// be valid for the event.
		if (event != null){
			x = event.getX(pointerIndex);
		}
		return x;
	}

	@Override
	public float getPointerAxisValue(MotionEvent event, int pointerIndex) {
		float y = 0f;
		if (event != null){
			y = event.getY(pointerIndex);
		}
		return y;
	}
	
	@Override
	public boolean isTouchInside(MotionEvent event) {
		return false;
	}
	

	@SuppressWarnings("deprecation")
	private void logEvent(MotionEvent event) {
		final String A[] = {
				"DOWN",
				"UP",
				"MOVE",
				"CANCEL",
				"OUTSIDE",
				"POINTER_DOWN",
				"POINTER_UP",
				"7?",
				"8?",
				"9?" 
		};
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_" ).append(A[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN 
				|| actionCode == MotionEvent.ACTION_POINTER_UP) {
			// For pointer up or down, the pointer index sits in the upper bits; e.g. action 0x0105
			// gives code 5, POINTER_DOWN, and prints 0x0105 >> 8 = 1 as the pid.
			sb.append("(pid ").append(
					action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			sb.append(")");
		}
		sb.append("[");
		// Then lists every pointer as #index(pid id)=x,y, separated by semicolons, with
		// coordinates truncated to int.
		for (int i = 0; i < event.getPointerCount(); i++) {//print all pointers present
			sb.append("#").append(i);
			sb.append("(pid ").append(event.getPointerId(i));
			sb.append(")=").append((int) event.getX(i));
			sb.append(",").append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
				sb.append(";");
		}
		sb.append("]");
		DebugLog.logTagged(TAG, sb.toString());
	}

}
