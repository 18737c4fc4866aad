package com.evridor.map3d.internal.gesture;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects a pinch from the spread of the pointers around their focus point, padded by a smoothed
 * finger size. It reports begin, scale and end to the listener and keeps previousSpan as the base
 * of the scale factor.
 */
public class CustomScaleGestureDetector {
   
    /**
     * The listener receiving the begin, scale and end callbacks of this detector.
     */
    private final CustomScaleGestureListener mListener;
    private float currentSpan;
    private long eventTime;
    private float previousSpan;
    private long scaleBeginTime;
    private boolean inProgress;
    private float focusX;
    private float focusY;
    /**
     * A scale never begins below this span, and one in progress ends when the span drops under it.
     */
    private float minScaleSpan = 60.0f; // Pixels
    
    private static final int defaultMinTouchMajor = 48;
    private float spanMax;
    private float spanMin;
    private float averageSpan;
    private int spanTrend = 0;
    private long spanTrendStartTime = 0;
    // Time without a trend change after which a new average touch size sample is taken.
    private float spanTrendTimeoutMs = 128.0f;
    
    private int minTouchMajor;
    private float spanAtLastEnd;
    private int touchSlop;
    private void resetSpanState() {
    	// NaN marks "no sample yet"; updateSpan treats a NaN max or min as unset and replaces it
    	// with the first reading.
    	spanMin = spanMax = averageSpan = Float.NaN;
    	spanTrendStartTime = 0;
        spanTrend = 0;
    }
    // Keeps a smoothed average of the pointers' touch major sizes.
    private void updateSpan(MotionEvent event) {
    	 final long now = SystemClock.uptimeMillis();
    	 final int touchMajorMinimum = minTouchMajor;
         final int count = event.getPointerCount();
         final int historySize = event.getHistorySize();
         // spanTrendStartTime is 0 after a reset, so the first call normally takes a sample and
         // sets averageSpan.
         boolean forceSample = (now - spanTrendStartTime) >= spanTrendTimeoutMs;

         float sumTouchMajor = 0.0f;
         int touchMajorSize = 0;

         for (int i = 0; i < count; i++) {
             final boolean haveSpanMajor = !Float.isNaN(averageSpan);
             final int maxSize = historySize;
             // h == historySize reads the current value, so every batched historical sample and
             // the latest one are all counted.
             for (int h = 0; h <= maxSize; h++) {
                 float touchMajor = (h < maxSize)
                         ? event.getHistoricalTouchMajor(i, h) : event.getTouchMajor(i);
                 // Readings below minTouchMajor are raised to it, so a zero touch size still
                 // counts as 48.
                 if (touchMajor < touchMajorMinimum) {
                     touchMajor = touchMajorMinimum;
                 }
                 sumTouchMajor += touchMajor;
                 touchMajorSize++;

                 if (Float.isNaN(spanMax) || touchMajor > spanMax) {
                     spanMax = touchMajor;
                 }
                 if (Float.isNaN(spanMin) || touchMajor < spanMin) {
                     spanMin = touchMajor;
                 }
                 if (haveSpanMajor) {
                     final int signum = (int) Math.signum(touchMajor - averageSpan);
                     // A change of direction against the average, or staying level, restarts the
                     // trend clock and cancels this event's sample. A new average is only taken
                     // after about 128 ms without such a change.
                     if ((signum != spanTrend || signum == 0 && spanTrend == 0)) {
                         spanTrend = signum;
                         spanTrendStartTime = h < maxSize ? event.getHistoricalEventTime(h)
                                 : event.getEventTime();
                         forceSample = false;
                     }
                 }
                 
                 
             }
         }

         // touchMajorSize is at least the pointer count, so this never divides by zero.
         final float span = sumTouchMajor / touchMajorSize;
         if (forceSample) {
        	 // Blends the extremes with the current mean and pulls max and min halfway toward it.
        	 // With max 60, min 48 and span 54, the average is 54, the new max 57 and the new min
        	 // 51.
        	 float newAverage = (spanMax + spanMin + span) / 3.0f;
             float newMax = (spanMax + newAverage) / 2.0f;
             float newMin = (spanMin + newAverage) / 2.0f;
             spanMax = newMax;
             spanMin = newMin;
                 averageSpan = newAverage;
                 spanTrend = 0;
                 spanTrendStartTime = event.getEventTime();

         }

     
     }
    public CustomScaleGestureDetector(Context context, CustomScaleGestureListener listener) {

        // Doubled slop is the span change needed before a new scale may begin.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        minTouchMajor = defaultMinTouchMajor;
        mListener = listener;
    }

    /**
     * Returns the current scaling factor of the gesture as reported by the
     * last {@link CustomScaleGestureListener#onScale} callback.
     * <p>The scale factor is defined as the ratio between the current span
     * and the previous one and is relative to the last
     * {@link CustomScaleGestureListener#onScaleBegin(CustomScaleGestureDetector)}.</p>
     */
    public float getScaleFactor() {
        // Stays 1 while previousSpan is still 0, which avoids dividing by zero.
        return previousSpan > 0 ? currentSpan / previousSpan : 1;
    }

    /**
     * Returns the current span between the last set of pointers measured, reported by the last
     * {@link CustomScaleGestureListener#onScale} callback.  The span value is in pixels.
     */
    public float getCurrentSpan() {
        return currentSpan;
    }
    /**
     * Same value as getEventTime, widened to float for the time samples in the scale listener.
     */
    public float getCurrentTime() {
        return eventTime;
    }
    /**
     * Return the event time of the current event being processed.
     */
    public long getEventTime() {
        return eventTime;
    }
    
    /**
     * X coordinate of scaling focus point in pixels as reported by
     * the last {@link CustomScaleGestureListener#onScale} callback.
     */
    public float getLocationInViewX(){
    	return focusX;
    }
    /**
     * Y coordinate of scaling focus point in pixels as reported by
     * the last {@link CustomScaleGestureListener#onScale} callback.
     */
    public float getLocationInViewY(){
    	return focusY;
    }
    
    
    /**
     * Supply a raw MotionEvent to this detector for analysis.
     *
     * @return true if the event was processed and the detector wants to receive the rest
     *         of the MotionEvent stream.
     */
    public boolean onTouchEvent(MotionEvent event) {
        eventTime = event.getEventTime();

        final int action = event.getActionMasked();
        
        final boolean streamComplete = action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL;

	
        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            // Reset any scale in progress with the listener.
            // If it's an ACTION_DOWN we're beginning a new event stream.
            // This means the app probably didn't give us all the events. Shame on it.
            if (inProgress) {
                mListener.onScaleEnd(this);
                inProgress = false;
                spanAtLastEnd = 0;
            }
            
            if (streamComplete) {
            	// Fresh touch-size statistics for the next gesture. Returning here skips the focus
            	// math, so no pointer indexes are read on UP or CANCEL.
            	resetSpanState();
                return true;
            }
        }
        // A pointer going down or up makes the span jump, so these events rebase the span instead
        // of scaling.
        final boolean isAnchoredEvent =
                action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP;
         
        // The lifting pointer still appears in this event but must not count toward focus or span.
        final int skipIndex = action == MotionEvent.ACTION_POINTER_UP ?
                event.getActionIndex() : -1;
                

        // Determine focal point
        float sumX = 0, sumY = 0;
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        final int div = action == MotionEvent.ACTION_POINTER_UP ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;
        
        updateSpan(event);

        float devSumX = 0 , devSumY = 0;

        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            // Each deviation is padded by half the finger size, so the span runs roughly edge to
            // edge. Pointers at x 100 and 300 on one row with averageSpan 48 give devX 248 and
            // devY 48, so span is about 252.6.
            devSumX += ((averageSpan/2.0f) + (Math.abs(event.getX(i) - focusX)));
            devSumY += ((averageSpan/2.0f) + (Math.abs(event.getY(i) - focusY)));
        }
        float devX = ( devSumX / div) * 2 ;
        float devY = ( devSumY / div) * 2 ;

        final float spanX = devX ;
        final float spanY = devY ;
        final float span = (float) Math.sqrt(spanX * spanX + spanY * spanY);
        
        // Dispatch begin/end events as needed.
        // If the configuration changes, notify the app to reset its current state by beginning
        // a fresh scale event stream.
        final boolean wasInProgress = inProgress;

        // Focus reported to the listener is the midpoint of the first two pointers.
        this.focusX = count > 1 ? ((event.getX(0)+event.getX(1))/2) : focusX;
        // getX(1) needs a second pointer. With a single pointer the computed focal point is used.
        this.focusY = count > 1 ? ((event.getY(0)+event.getY(1))/2) : focusY;
        
        // Ends the scale on a too-small span or on a pointer change, so the rebase below never
        // counts as scaling.
        if (inProgress && (span < minScaleSpan || isAnchoredEvent)) {

            mListener.onScaleEnd(this);
            inProgress = false;
            spanAtLastEnd = span;
        }
        
        // Sets previousSpan to the new arrangement so the next move yields a factor near 1.
        if (isAnchoredEvent) {
            currentSpan = span;
            previousSpan = span;
            spanAtLastEnd = span;
        }
        
       
        //cannot scale if spans are below min, or the span fluxuation does not exceed touchslop
        if (!inProgress && span >= minScaleSpan &&
                (wasInProgress || Math.abs(span - spanAtLastEnd) > touchSlop)) {
            // Reached when the span is at least 60 and either a scale ended earlier in this event
            // or the span moved beyond touchSlop from spanAtLastEnd. Equal spans make the first
            // factor exactly 1.
            previousSpan = currentSpan = span;
            scaleBeginTime = eventTime;
            // The listener may refuse. inProgress then stays false, and begin is tried again on
            // later events.
            inProgress = mListener.onScaleBegin(this);
        }

        // Handle motion; focal point and span/scale factor are changing.
        if (action == MotionEvent.ACTION_MOVE) {
            currentSpan = span;
            boolean updateCurr = true;
          
            if (inProgress) {            
                updateCurr = mListener.onScale(this);
            }
            // When onScale returns false, previousSpan is kept, so the next factor includes the
            // rejected change. getTimeDelta also keeps growing.
            if (updateCurr) {
                previousSpan = currentSpan;
                scaleBeginTime = eventTime;
            }
        }

        return true;
    }
   
    /**
     * Returns the time difference in milliseconds between the previous
     * accepted scaling event and the current scaling event.
     */
    public long getTimeDelta() {
        // Time since the last begin or accepted scale event.
        return eventTime - scaleBeginTime;
    }

   
}
