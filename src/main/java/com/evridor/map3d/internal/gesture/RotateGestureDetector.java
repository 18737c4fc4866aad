package com.evridor.map3d.internal.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.evridor.common.util.Logt;
import com.evridor.map3d.MapController;
import com.evridor.map3d.model.CameraParameters;

import java.util.LinkedList;

/**
 * Two-pointer rotation detector. Before a rotation counts, the twist since the second pointer went
 * down must reach 0.11 rad plus 0.1 rad per damping step.
 */
public class RotateGestureDetector 
{
	private RotateGestureListener mListener = null;
	private boolean rotating = false; 
	private float initialAngle = 0, rotateThreshold = (float) 0.11, lastAngle = 0;
	private MotionEvent lastSampleEvent = null, startEvent = null;
	private float angularVelocity = Float.NaN;
	private boolean locked = false;
	
	private int damping = 0;
	private static final float DAMPING_SCALE = (float) 0.1;

	//Ignore any motion event logged during this interval after the last one
	private static final int MIN_SAMPLE_INTERVAL_MS = 100;
	private LinkedList<MotionEvent> sampleHistory = new LinkedList<MotionEvent>();
	private int maxSampleCount = 2;
	
	private MapController mapController;
	private CameraParameters savedCameraPosition;
	
	//TODO: factor out a common base class for PanGestureDetector and RotateGestureDetector
	
	RotateGestureDetector(Context context, RotateGestureListener listener, MapController mapController)
	{
		this.mListener = listener;
		this.mapController = mapController;
	}

	private final int MAX_ROTATION_SPEED = 540;
	
	/**
	 * Returns degrees per second, clamped to ±540, and 0 if either event is null. For example, 30°
	 * over 100 ms gives 300, while 90° over 100 ms gives 900, clamped to 540.
	 */
	private float computeAngularVelocity(MotionEvent event0, MotionEvent event1)
	{
		float vt = 0;
		
		if (event0 != null && event1 != null)
		{
			float a0 = angleOf(event0);
			float a1 = angleOf(event1);
			
			float degree0 = (float) Math.toDegrees(a0);
			float degree1 = (float) Math.toDegrees(a1);
		
			float degreeDelta = degree0 - degree1;
			
			// bring the delta into the range -180 < delta < 180
			while (degreeDelta > 180)
			{
				degreeDelta -= 360;
			}
			while (degreeDelta < -180)
			{
				degreeDelta += 360;
			}
			
			long dt = event1.getEventTime() - event0.getEventTime();

			if (dt > 0)
			{
				vt = (degreeDelta / dt) * 1000;
			}
		}
		
		//limit rotation speed
		if (vt > 0) 
		{
			vt  =vt > MAX_ROTATION_SPEED ? MAX_ROTATION_SPEED : vt;
		}
		else 
		{
			vt = vt < -MAX_ROTATION_SPEED ? -MAX_ROTATION_SPEED : vt;
		}
		
		return vt;
	}
	
	/**
	 * Needs at least two pointers. Adding π shifts the atan2 range (-π, π] to (0, 2π].
	 */
	private float angleOf(MotionEvent event) 
	{
		/*getX(0) may equal getX(1), which would make the tangent of the
		angle infinite; atan2 handles that case*/
		float x0 = event.getX(0);
		float delta_x = x0 - event.getX(1);
		float y0 = event.getY(0);
		float delta_y = y0 - event.getY(1);

		Logt.i("GestureHandler", "delta_x = " + Float.toString(delta_x) + " delta_y = " + Double.toString(delta_y));
		return (float) (Math.PI + Math.atan2(delta_y, delta_x));
	}

	private void unlockIfRotated(float delta_rad)
	{
		// Here delta_rad is the rotation since rotating started, because lastAngle is not updated
		// afterwards. 0.26 rad is about 15°.
		if (delta_rad > 0.26F && locked)
		{
			mListener.onUnlock();
		}
	}
	
	public boolean isInProgress()
	{
		return rotating;
	}
	
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (mListener == null)
			return false;

		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final int pc = event.getPointerCount();
		boolean ret = false;
		
		// Rotate states: 1 = begin, 2 = update, 3 = end
		{
			switch (action)
			{
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second pointer going down arms detection. Later pointers don't reset
				// it.
				if (pc == 2)
				{
					initialAngle = angleOf(event);
					lastAngle = initialAngle;
					if (startEvent != null)
					{
						startEvent.recycle();
					}
					startEvent = MotionEvent.obtain(event);
					lastSampleEvent = MotionEvent.obtain(event);
					if (locked)
					{
						savedCameraPosition = mapController.getCameraPosition();
					}
					while (!sampleHistory.isEmpty())
					{
						sampleHistory.removeFirst().recycle();
					}
					sampleHistory.clear();
					sampleHistory.add(lastSampleEvent);
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if (rotating)
				{
					// A POINTER_UP event still reports the lifting pointer, so the angle and
					// midpoint include it.
					float angle = angleOf(event);
					float degrees = (float) Math.toDegrees(angle) ;
					{
						// Sample the first and last motion events of the recent motion history as a backup.
						if (sampleHistory.size() < maxSampleCount ||
								(lastSampleEvent != null && // in case actionDown/ACTION_POINTER_DOWN is not called previously
										(event.getEventTime() - lastSampleEvent.getEventTime()) > MIN_SAMPLE_INTERVAL_MS)) {
							lastSampleEvent = MotionEvent.obtain(event);
							sampleHistory.add(lastSampleEvent);
							
							if (sampleHistory.size() > maxSampleCount) {
								sampleHistory.removeFirst().recycle();
							}
						}
						
						angularVelocity = computeAngularVelocity(sampleHistory.getFirst(), sampleHistory.getLast());
					}
						
					if (!locked)
					{
						mListener.onRotate(3, -degrees, angularVelocity, (event.getX(0) + event.getX(1))/2, (event.getY(0) + event.getY(1))/2);
					}
					else if (locked && savedCameraPosition != null)
					{
						// When locked, velocity is 0, the gesture ends at the start midpoint, and
						// the camera is restored.
						mListener.onRotate(3, -degrees, 0, (startEvent.getX(0) + startEvent.getX(1))/2, (startEvent.getY(0) + startEvent.getY(1))/2);
						mapController.moveTo(savedCameraPosition);
					}
					rotating = false;
					
					if (lastSampleEvent != null)
					{
						lastSampleEvent.recycle();
						lastSampleEvent = null;
					}
					if (startEvent != null)
					{
						startEvent.recycle();
						startEvent = null;
					}
					
					// The last sample is lastSampleEvent, which was recycled above.
					while (sampleHistory.size() > 1)
					{
						sampleHistory.removeFirst().recycle();
					}
					sampleHistory.clear();
				}
				savedCameraPosition = null;
				
				break;
			case MotionEvent.ACTION_MOVE:
				if (pc == 2)
				{
					float angle = angleOf(event);
					float delta_rad = Math.abs(angle - lastAngle);
					
					/*
					 * Make sure the rotation detection doesn't fail between 180 to -180 degree as well as
					 * 0 to 360 degree. We use the scheme to compute smaller degree difference between
					 * the previous and the current angles, then compare that difference to the specified threshold. 
					 */
					if (delta_rad > Math.PI)
					{
						delta_rad = (float) Math.abs(2 * Math.PI - delta_rad);
					}
					
					int state;
					// Go from IDLE to START only if the rotate angle is large enough
					if (!rotating && (delta_rad >= (rotateThreshold + damping * DAMPING_SCALE)))
					{
						rotating = true;
						
						// Rebases the angle on the start position, so the unlock check measures
						// rotation from here, beginning at 0.
						lastAngle = angle;
						delta_rad = 0;
						state = 1;
					}
					else
					{
						state = 2;
					}
					
					if (rotating) 
					{	
						// Sample the motion at most every MIN_SAMPLE_INTERVAL_MS msec.
						if (lastSampleEvent != null && (event.getEventTime() - lastSampleEvent.getEventTime()) > MIN_SAMPLE_INTERVAL_MS) 
						{
							lastSampleEvent = MotionEvent.obtain(event);
							
							sampleHistory.add(lastSampleEvent);
							
							if(sampleHistory.size() > maxSampleCount) 
							{
								sampleHistory.removeFirst().recycle();
							}
						}
						
						// Updates carry zero velocity. Velocity is only computed on release.
						ret = mListener.onRotate(state, -(float) Math.toDegrees(angle), 0, 
								(event.getX(0) + event.getX(1))/2, (event.getY(0) + event.getY(1))/2);
						
						
						Logt.i("RotateGestureDetector", "angle = " + Float.toString(delta_rad));
						unlockIfRotated(delta_rad);
					}
				}
				break;
			}
			return ret;
		}
	}

	public void setLocked(boolean locked) 
	{
		this.locked = locked;
	}
	
	public void setDampevalue(int value)
	{
		this.damping = value;
	}
}
