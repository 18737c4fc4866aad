/*
 * Turns single-finger touch events into pan callbacks with a begin, update and end state, and a
 * pan begins only after the finger travels past a slop distance that damping raises. While the
 * finger moves, it keeps up to two samples spaced in time, and on release it derives a fling
 * velocity from the oldest and newest of them. When locked, the camera position is saved as
 * tracking starts and restored on release, and enough movement asks the listener to unlock. Any
 * second pointer ends the pan and clears the tracked state.
 */
package com.evridor.map3d.internal.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.evridor.map3d.MapController;
import com.evridor.map3d.internal.util.Utilities;
import com.evridor.map3d.model.CameraParameters;

import java.util.LinkedList;

public class PanGestureDetector 
{
	private PanGestureListener mListener = null;
	private boolean panning = false; 
	private boolean locked = false; // moving back to the original geo-position when pan finishes
	private MotionEvent downEvent = null;
	private MotionEvent lastSampleEvent = null;
	/**
	 * Holds at most maxSampleCount events, oldest first, and each evicted event is recycled.
	 */
	private LinkedList<MotionEvent> sampleHistory = new LinkedList<MotionEvent>();
	private int maxSampleCount = 2; //TODO: what is an optimal value for this?
	private CameraParameters savedCameraPosition;
	/**
	 * Start threshold, compared against the sum of the horizontal and vertical distance from the
	 * down event.
	 */
	private int touchSlopPixels;
	private MapController mapController;
	/**
	 * Each unit of damping adds 100 px to the start threshold.
	 */
	private int damping = 0;

	// Ignore any motion event logged during this interval after the last one
	private static final int MIN_SAMPLE_INTERVAL_MS = 100;

	PanGestureDetector(Context context, PanGestureListener listener, MapController mapController)
	{
		// 21 dp in device pixels; at a density of 2 this is 42 px.
		this.touchSlopPixels = Utilities.dipToPix(context, 21); // in pixels
		this.mListener = listener;
		this.mapController = mapController;
	}

	/*
	 * event1 can't be null.
	 */
	private float[] computeVelocity(MotionEvent event0, MotionEvent event1) 
	{
		// Event times are in milliseconds, so the scaled results are pixels per second; 240 px
		// over 120 ms gives 2000.
		double dt = (event1.getEventTime() - event0.getEventTime()) / 1.0;
		float vx = (float) ((event1.getX() - event0.getX()) / dt) * 1000f;
		float vy = (float) ((event1.getY() - event0.getY()) / dt) * 1000f;

		return new float[] {vx, vy};
	}

	private void unlockIfMoved(float deltaX, float deltaY)
	{
		double sqMoved = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
		// The listener must be a GestureHandler or this cast throws; the limit is a tenth of the
		// map width, 108 px for a width of 1080 px.
		double moveLimit = 0.1*((GestureHandler)mListener).getMapViewWidth();

		if (sqMoved >= moveLimit)
		{
			if (locked)
			{
				mListener.onUnlock();
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) 
	{
		if (mListener == null)
			return false;

		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final int pc = event.getPointerCount();
		boolean ret = false;
		float deltaX, deltaY;
		
		// Absolute distances from the down point, or zero when no down event is tracked.
		if (downEvent != null)
		{
			deltaX = Math.abs(event.getX() - downEvent.getX());
			deltaY = Math.abs(event.getY() - downEvent.getY());
		}
		else
		{
			deltaX = deltaY = 0;
		}
		// Pan states: 1 = begin, 2 = update, 3 = end
		switch (action) 
		{
		case MotionEvent.ACTION_DOWN:
			if (pc == 1) // switch to pan only if it's not multi-finger roatate or tilt
			{
				downEvent = MotionEvent.obtain(event);
				if (locked)
				{
					savedCameraPosition = mapController.getCameraPosition();
				}
				lastSampleEvent = MotionEvent.obtain(event);
				sampleHistory.clear();
				sampleHistory.add(lastSampleEvent);
			}
			else
			{
				// A second pointer during a press ends any pan and drops all tracking.
				if (panning && mListener != null)
				{
					mListener.onPan(3, deltaX, deltaY, 0, 0);
				}
				savedCameraPosition = null;
				downEvent = null;
				lastSampleEvent = null;
				panning = false;
			}
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (pc == 1)
			{
				// Sample the motion at most every MIN_SAMPLE_INTERVAL_MS msec.
				if (lastSampleEvent != null &&
						(event.getEventTime() - lastSampleEvent.getEventTime()) > MIN_SAMPLE_INTERVAL_MS)
				{
					lastSampleEvent = MotionEvent.obtain(event);
					sampleHistory.add(lastSampleEvent);
					
					if(sampleHistory.size() > maxSampleCount)
					{
						sampleHistory.removeFirst().recycle();
					}
				}

				int state = 2; 
				// Go from IDLE to START only if the pan distance is long enough.
				if (!panning)
				{
					// No down event is tracked after a multi-pointer reset, so tracking restarts
					// from this move, whose deltas were already computed as zero.
					if (downEvent == null)
					{
						downEvent = MotionEvent.obtain(event);
						lastSampleEvent = MotionEvent.obtain(event);
						sampleHistory.clear();
						sampleHistory.add(lastSampleEvent);
						
						if (locked)
						{
							savedCameraPosition = mapController.getCameraPosition();
						}
					}
					// State 1 reaches the listener only on the first call that passes the
					// threshold, because panning becomes true right after it.
					state = 1;
				}
				
				// With a 42 px slop and damping 1, the pan starts once dx plus dy reaches 142 px;
				// after that every move updates it.
				if ((mListener != null) && 
						(panning || (deltaX  + deltaY) >= (touchSlopPixels + damping * 100))) 
				{
					ret = mListener.onPan(state, event.getX(), event.getY(), 1, 1);
					panning = true;
					unlockIfMoved(deltaX, deltaY);
				}
			}
			else
			{
				if (panning && mListener != null)
				{
					mListener.onPan(3, event.getX(), event.getY(), 0, 0);
				}
				
				downEvent = null;
				lastSampleEvent = null;
				savedCameraPosition = null;
				panning = false;
			}
			
			break;
			
		case MotionEvent.ACTION_UP:
			if (panning && mListener != null)
			{
				float[] velocity = {0, 0};
				
				// A locked pan ends at the down point with zero velocity, and then the camera
				// returns to the saved position.
				if (locked)
				{
					if (downEvent != null && savedCameraPosition != null)
					{
						ret = mListener.onPan(3, downEvent.getX(), downEvent.getY(), velocity[0], velocity[1]);
						mapController.moveTo(savedCameraPosition);
					}
				}
				else
				{
					// Sample the first and last motion events of the recent motion history as a backup.
					if (sampleHistory.size() < maxSampleCount ||
							(lastSampleEvent != null && 
							(event.getEventTime() - lastSampleEvent.getEventTime()) > MIN_SAMPLE_INTERVAL_MS)) 
					{
						lastSampleEvent = MotionEvent.obtain(event);
						sampleHistory.add(lastSampleEvent); 
						
						if (sampleHistory.size() > maxSampleCount) 
						{
							sampleHistory.removeFirst().recycle();
						}
					}
					
					// With at most two samples, the velocity spans the oldest and newest; x going
					// from 100 at 0 ms to 340 at 120 ms gives 2000 px/s.
					velocity = computeVelocity(sampleHistory.getFirst(), sampleHistory.getLast());
					ret = mListener.onPan(3, event.getX(), event.getY(), velocity[0], velocity[1]);
				}
			}
			
			// This reset runs on every up, whether or not a pan took place.
			downEvent = null;
			lastSampleEvent = null;
			savedCameraPosition = null;
			panning = false;
			
			break;
			
		default:
			break;
		}
			
		return ret;
	}

	/**
	 * Read at the next down or first move, and again on release.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	/**
	 * Read on each move that has not yet started a pan.
	 */
	public void setDampevalue(int value) {
		this.damping = value;
	}

}
