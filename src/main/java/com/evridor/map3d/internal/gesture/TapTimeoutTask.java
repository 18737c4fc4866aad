/*
 * Timer task that, when it fires, posts the two-finger tap check to the detector's handler thread.
 */
package com.evridor.map3d.internal.gesture;

import java.util.TimerTask;

/**
 * @brief The tap timer.
 */
class TapTimeoutTask extends TimerTask 
{
	final MultiTouchTapGestureDetector detector;

	TapTimeoutTask(MultiTouchTapGestureDetector mtGestureDetector) {
		this.detector = mtGestureDetector;
	}

	@Override
    public void run()
	{
		detector.mHandler.post(new TwoFingerTapRunnable(this));
	}
}
