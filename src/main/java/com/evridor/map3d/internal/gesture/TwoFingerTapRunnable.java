/*
 * Runs on the detector's handler when the tap timer fires. It reports the stored first tap as a
 * two-finger tap if one is still pending.
 */
package com.evridor.map3d.internal.gesture;

/**
 * @brief This class is the handler for the tap timer. 
 */
class TwoFingerTapRunnable implements Runnable 
{
	final TapTimeoutTask tapTimeoutTask;

	TwoFingerTapRunnable(TapTimeoutTask tapTimeoutTask) 
	{
		this.tapTimeoutTask = tapTimeoutTask;
	}

	@Override
    public void run()
	{
		MultiTouchTapGestureDetector mtTapGestureDetector = tapTimeoutTask.detector;

		// The pending flag is cleared first, so each tap is reported once, and the stored event is
		// recycled and nulled after the callback.
		if (mtTapGestureDetector.tapPending) 
		{
			mtTapGestureDetector.tapPending = false;

			if (mtTapGestureDetector.firstTapEvent != null)
			{								
				mtTapGestureDetector.mListener.OnTwoFingerTap(mtTapGestureDetector.firstTapEvent);
				mtTapGestureDetector.firstTapEvent.recycle();
				mtTapGestureDetector.firstTapEvent = null;
			}
		}
	}
}
