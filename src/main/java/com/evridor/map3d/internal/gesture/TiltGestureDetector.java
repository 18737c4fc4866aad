package com.evridor.map3d.internal.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.evridor.common.util.Logt;

/**
 * 
 * Detects a two-finger tilt gesture.
 * 
 * Tilting starts when both pointers move vertically in the same direction by more than a minimum
 * distance, with little horizontal drift and a small difference between the two pointers' movements.
 * Once tilting, every two-finger move updates the tilt until a pointer goes up.
 * 
 */
public class TiltGestureDetector 
{
	private TiltGestureListener mListener = null;
	private boolean tilting = false;

	private double lastY0 = 0;
	private double lastY1 = 0;
	private double lastX0 = 0;
	private double lastX1 = 0;
	
	/**
	 * Limits are in pixels per single event step, not over the whole gesture.
	 */
	private final float MAX_X_DRIFT = 20;
	private final float MIN_Y_DELTA = 2;
	private final float MAX_Y_SPREAD = 40;
	
	TiltGestureDetector(Context context, TiltGestureListener listener) 
	{
		mListener = listener;
	}
	
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (mListener == null)
			return false;

		boolean handled = false;
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final int pc = event.getPointerCount();
		
		// Tilt states: 1 = begin, 2 = update, 3 = end
		switch (action)
		{
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if (tilting)
				{
					handled = mListener.onTilt(3, (event.getY(0) + event.getY(1)) / 2);
					tilting = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pc == 2)
				{
					double y0Delta = event.getY(0) - lastY0;
					double y1Delta = event.getY(1) - lastY1;
					double x0Delta = event.getX(0) - lastX0;
					double x1Delta = event.getX(1) - lastX1;

					// Start only when both pointers move vertically in the same direction with little horizontal drift
					if ((((y0Delta < 0 && y1Delta < 0) || (y0Delta > 0 && y1Delta > 0)) 
							&& Math.abs(x0Delta) < MAX_X_DRIFT 
							&& Math.abs(x1Delta) < MAX_X_DRIFT
							&& Math.abs(y0Delta) > MIN_Y_DELTA
							&& Math.abs(y1Delta) > MIN_Y_DELTA
							&& Math.abs(y0Delta - y1Delta) < MAX_Y_SPREAD
							&& Math.abs(x0Delta - x1Delta) < MAX_Y_SPREAD
							) ||
							(tilting ))
					{
						int state;
						if (!tilting)
						{
							state = 1;
						}
						else
						{
							state = 2;
						}
						
						if (mListener != null)
						{
							Logt.i("TiltGestureDetector","y0 = "+Double.toString(event.getY(0)) +" y1="+Double.toString(event.getY(1)));
							handled = mListener.onTilt(state, (event.getY(0) + event.getY(1)) / 2);
							tilting = true;
						}
					}
				}
				break;
		}
		// Last positions are refreshed after every event, including down events, so each delta
		// covers only one step.
		lastY0 = event.getY(0);
		lastX0 = event.getX(0);
		if (pc > 1)
		{
			lastY1 = event.getY(1);
			lastX1 = event.getX(1);
		}

		return handled;
	}	
}
