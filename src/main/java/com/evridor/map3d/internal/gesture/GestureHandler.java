/*
 * Acts as a View that receives the map's touch events, feeds them to the pan, tilt, rotate,
 * two-finger-tap and scale detectors, and forwards their results to a GestureHandlerListener. A
 * single gestureMode field arbitrates between gestures. Pan always takes the mode. Tilt, rotate
 * and scale act only when the current mode is compatible with them, and most gestures return it to
 * MODE_NONE when they end. Countdown fields are armed when a gesture ends and tick down once per
 * touch event. They feed damping values to the pan and rotate detectors and briefly block
 * two-finger taps after a pinch. startDetector must be called before onTouchEvent or lockPosition,
 * because it creates the detectors both of them use.
 */
package com.evridor.map3d.internal.gesture;

import android.content.Context;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.evridor.common.util.Logt;
import com.evridor.map3d.MapController;
import com.evridor.map3d.MapGestureSettings;
import com.evridor.map3d.internal.MapSurfaceView;

import java.util.LinkedList;

public class GestureHandler extends View implements PanGestureListener,
TiltGestureListener, RotateGestureListener, MultiTouchTapGestureListener {

  /**
   * Turns detector callbacks into onScale calls with phase 1 (first accepted step), 2 (each later
   * step) and 3 (end). Each call carries a cumulative scale factor that is clamped to 0.25..4 on
   * every step and a velocity that is computed only at the end.
   */
  public class ScaleGestureListener implements CustomScaleGestureListener {

    /**
     * Pairs of (cumulative scale factor, event time in ms). The list is trimmed to at most
     * minSamples entries, so the velocity is measured over the latest window only.
     */
    private LinkedList<Pair<Float, Float>> samples;
    private static final float maxScale = 4.0f;
    private static final float minScale = 0.25f;
    private float scaleFactor = 1.0f;
    private float baseScale = 1.0f;
    private boolean scaleStarted = false;
    private float pendingSpan = 0.0f;
    private float lastSpan = 0.0f;
    private static final int sampleIntervalMs = 100;
    private static final float minScaleDelta = 0.01f;
    private static final float velocityTimeUnitMs = 1000.0f;    // 1 second.
    private static final float maxVelocityUnused = 800.0f;
    private float velocity = 0.0f;
    private final int minSamples = 2;

    public ScaleGestureListener() {
      samples = new LinkedList<Pair<Float, Float>>();
    }

    /**
     * Returns the change in scale factor per second between the oldest and newest sample. For
     * example, samples (1.0, 1000) and (1.5, 1250) give 0.5 / 250 * 1000 = 2.0. It returns 0 for
     * fewer than two samples, a factor change under 0.01, no time advance, or MODE_NONE.
     */
    private float computeScaleVelocity(LinkedList<Pair<Float, Float>> samples) {
      float velocityY = 0.0f;

      if (samples == null || samples.size() <= 1 || scaleFactor <= 0.0f) {
        return velocityY;
      }

      float firstTime = 0.0f, lastTime = 0.0f;
      float firstFactor = 0.0f, lastFactor = 0.0f;

      Pair<Float, Float> sample = samples.getFirst();
      firstTime = sample.second.floatValue();
      firstFactor = sample.first.floatValue();
      sample = samples.getLast();
      lastTime = sample.second.floatValue();
      lastFactor = sample.first.floatValue();

      float deltaTime = lastTime - firstTime;
      float deltaFactor = lastFactor - firstFactor;

      if (Math.abs(deltaFactor) < minScaleDelta) {
        return velocityY;
      }

      if (deltaTime <= 0) {
        return velocityY;
      }

      // onScaleEnd calls this before it resets gestureMode, so a normal end still sees the scale
      // mode here.
      if (gestureMode == GestureHandler.this.MODE_NONE) {
        return velocityY;
      }

      // Velocity computation.
      velocityY = deltaFactor / deltaTime * velocityTimeUnitMs;   // Time units in second.
      return velocityY;
    }

    /**
     * Returning false tells the detector to keep its previousSpan. The next factor then spans the
     * whole movement since the last accepted step, so ignored small steps are not lost.
     */
    @Override
    public boolean onScale(CustomScaleGestureDetector detector) {
      Logt.i("SCALE", "onscale " + detector.getScaleFactor());

      if (gestureMode == GestureHandler.this.MODE_PAN) {
        return false;
      } else if (lastSpan != 0 && !(Math.abs(detector.getCurrentSpan() - lastSpan) < scaleSpanThreshold)
              || gestureMode == GestureHandler.this.MODE_SCALE) {

        velocity = 0.0f;
        scaleFactor = scaleFactor * detector.getScaleFactor();
        scaleFactor = scaleFactor > maxScale ? maxScale : scaleFactor;
        scaleFactor = scaleFactor < minScale ? minScale : scaleFactor;

        switch (gestureMode) {
          case MODE_NONE:
          case MODE_ROTATE:
          case MODE_SCALE:
          {
            gestureMode = GestureHandler.this.MODE_SCALE;

            // The first accepted step reports a neutral factor of 1.0 and seeds the velocity
            // window with (1.0, time), although scaleFactor has already been multiplied.
            if (scaleStarted == false) {

              GestureHandler.this.selfRef.gestureListener.onScale(1, 1.0f, 1.0f, detector.getLocationInViewX(), detector.getLocationInViewY());
              scaleStarted = true;
              samples.clear();
              samples.add(new Pair<Float, Float>(1.0f, detector.getCurrentTime()));
            } else {

              float lastTime = 0.0f;
              if (samples.size() > 0) {
                lastTime = samples.getLast().second.floatValue();
              }

              GestureHandler.this.selfRef.gestureListener.onScale(2, scaleFactor, velocity, detector.getLocationInViewX(), detector.getLocationInViewY());
              // A sample is added only when more than 100 ms have passed since the last one, so
              // the velocity reflects at least that much movement.
              if ((detector.getCurrentTime() - lastTime) > sampleIntervalMs) {
                samples.add(new Pair<Float, Float>(scaleFactor, detector.getCurrentTime()));

              }

              if (samples.size() > minSamples) {
                samples.removeFirst();
              }
            }
            break;
          }
          case MODE_PAN:
          case MODE_TILT:
            return false;
          default:
            return true;
        }
        // The threshold is now measured from the latest accepted span. The shorter damping is
        // handed to the rotate detector on the next touch events.
        lastSpan = detector.getCurrentSpan();
        scaleDamping = GestureHandler.DEFAULT_DAMPING;
      } else {
        return false;
      }
      return true;
    }

    /**
     * Scaling is refused during a tilt, and lastSpan is cleared so that later onScale calls pass
     * only in scale mode. Because a false return leaves the detector's inProgress false, the
     * detector retries begin on later events.
     */
    @Override
    public boolean onScaleBegin(CustomScaleGestureDetector detector) {
      Logt.i("SCALE", "onscalebegin factor = " + detector.getScaleFactor());
      if (gestureMode != GestureHandler.this.MODE_TILT) {

        lastSpan = detector.getCurrentSpan();
        scaleStarted = false;
        velocity = 0.0f;
        scaleFactor = detector.getScaleFactor();
        scaleDamping = 10;
      } else {
        lastSpan = 0.0f;
        return false;
      }
      return true;
    }

    /**
     * Acts only if at least one step was reported. It folds in the detector's final factor and
     * adds an end sample when the window is short or the last sample is more than 100 ms old. It
     * then reports phase 3 with the velocity before clearing the mode. scaleSettleCount of 5
     * blocks two-finger taps for the next five touch events.
     */
    @Override
    public void onScaleEnd(CustomScaleGestureDetector detector) {
      Logt.i("SCALE", "onscaleend " + detector.getScaleFactor());
      if (scaleStarted == true) {
        scaleFactor = scaleFactor * detector.getScaleFactor();

        float lastTime = 0.0f;
        if (samples.size() > 0) {
          lastTime = samples.getLast().second.floatValue();
        }

        if (samples.size() < minSamples || (detector.getCurrentTime() - lastTime) > sampleIntervalMs) {
          samples.add(new Pair<Float, Float>(scaleFactor, detector.getCurrentTime()));
        }

        if (samples.size() > minSamples) {
          samples.removeFirst();
        }

        velocity = computeScaleVelocity(samples);
        GestureHandler.this.selfRef.gestureListener.onScale(3, scaleFactor, velocity, detector.getLocationInViewX(), detector.getLocationInViewY());

        gestureMode = GestureHandler.this.MODE_NONE;
        lastSpan = 0.0f;
        scaleDamping = 10;
        dampingCountdown = 10;
        scaleSettleCount = 5;

        samples.clear();
      }
    }
  }	// ScaleGestureListener

  public class GestureHandlerDetector extends GestureDetector {

    public GestureHandlerDetector(Context context, OnGestureListener listener) {
      super(context, listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
      return super.onTouchEvent(ev);
    }
  }
  /**
   * Set to this in the constructor. ScaleGestureListener reaches the handler's listener through
   * it.
   */
  private GestureHandler selfRef = null;
  /**
   * Values of gestureMode. Only one gesture kind holds the mode at a time.
   */
  private final int MODE_NONE = 0x00000000;
  private final int MODE_PAN = 0x00000001;
  private final int MODE_TILT = 0x00000002;
  private final int MODE_ROTATE = 0x00000003;
  private final int MODE_SCALE = 0x00000004;
  private int gestureMode = MODE_NONE;
  public static final int ACTION_POINTER_DOWN = 5;
  public static final int ACTION_POINTER_UP = 6;
  private static final int DEFAULT_DAMPING = 4;
  /**
   * Each of these three countdowns is decremented once per touch event. dampingCountdown goes to
   * the pan detector and scaleDamping to the rotate detector as their damping value. While
   * scaleSettleCount is nonzero, OnTwoFingerTap is suppressed.
   */
  private int dampingCountdown = 0;
  private int scaleDamping = 0;
  private int scaleSettleCount = 0;
  private final float scaleSpanThreshold = 65.0f;
  private boolean positionLocked = false;
  private MapGestureSettings gestureSettings;
  private GestureHandlerListener gestureListener;
  private GestureHandlerDetector gestureDetector;
  private CustomScaleGestureDetector scaleDetector;
  private PanGestureDetector panDetector;
  private TiltGestureDetector tiltDetector;
  private RotateGestureDetector rotateDetector;
  private MultiTouchTapGestureDetector multiTouchTapDetector;
  private MapSurfaceView mapSurfaceView;
  private MapController.OnUnlockedListener unlockedListener;
  private MapController mapController;

  /**
   * Stores only collaborators and default settings. The detectors and gestureListener stay null
   * until startDetector runs.
   */
  public GestureHandler(Context context, MapSurfaceView surfaceView, MapController mapController) {
    super(context);
    selfRef = this;
    selfRef.mapSurfaceView = surfaceView;
    selfRef.mapController = mapController;
    gestureSettings = new MapGestureSettings();
  }

  @Override
  public boolean OnTwoFingerDoubleTap(MotionEvent event) {
    if (selfRef != null && selfRef.gestureListener != null) {
      dampingCountdown = 10;
      scaleDamping = 10;
      return selfRef.gestureListener.onTwoPointersDoubleTap(event);
    } else {
      return false;
    }

  }

  /**
   * Ignored for five touch events after a pinch ends, so that lifting two fingers after zooming is
   * not taken as a tap.
   */
  @Override
  public boolean OnTwoFingerTap(MotionEvent event) {
    if (selfRef != null && selfRef.gestureListener != null) {
      if (scaleSettleCount == 0) {
        dampingCountdown = 10;
        scaleDamping = 10;
        return selfRef.gestureListener.onTwoPointersTap(event);
      }
    }
    return false;
  }

  public MapGestureSettings getGestureSettings() {
    return this.gestureSettings;
  }

  public int getMapViewWidth() {
    return selfRef.mapSurfaceView.getWidth();
  }

  public int getPointerCount(MotionEvent ev) {
    return (ev == null ? 1 : ev.getPointerCount());
  }

  public float getX(MotionEvent ev, int index) {
    return (ev == null ? 0f : ev.getX(index));
  }

  public float getY(MotionEvent ev, int index) {
    return (ev == null ? 0f : ev.getY(index));
  }

  public boolean isLocked() {
    return positionLocked;
  }

  /**
   * The unlocked listener fires only on a change from locked to unlocked, not on repeated unlocks.
   */
  public void lockPosition(boolean flag) {
    if ((positionLocked && !flag) && unlockedListener != null) {
      unlockedListener.onUnlocked();
    }
    this.positionLocked = flag;
    panDetector.setLocked(flag);
    rotateDetector.setLocked(flag);
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    return true;
  }

  /**
   * Pan claims the mode whatever was active before. A state of 3 returns the mode to MODE_NONE.
   */
  @Override
  public boolean onPan(int state, float velX, float velY, float vx, float vy) {
    gestureMode = selfRef.MODE_NONE;

    if (selfRef != null && selfRef.gestureListener != null) {
      selfRef.gestureListener.onPan(state, velX, velY, vx, vy);
      if (state != 3) {
        gestureMode = selfRef.MODE_PAN;
      } else {
        gestureMode = selfRef.MODE_NONE;
      }
      return true;
    } else {
      return false;
    }

  }

  /**
   * Accepted while no gesture, a rotation or a scale is active, so rotation and scaling can share
   * one pinch. A state of 3 ends the rotation and arms the pan damping.
   */
  @Override
  public boolean onRotate(int state, float velocity_x, float velocity_y, float vx, float vy) {
    if (gestureMode == selfRef.MODE_NONE || gestureMode == selfRef.MODE_ROTATE || gestureMode == selfRef.MODE_SCALE) {
      if (selfRef != null && selfRef.gestureListener != null) {

        selfRef.gestureListener.onRotateAngle(state, velocity_x, velocity_y, vx, vy);
        if (state != 3) {
          gestureMode = selfRef.MODE_ROTATE;

        } else {
          gestureMode = selfRef.MODE_NONE;
          dampingCountdown = 10;
        }
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Accepted only while no other gesture holds the mode.
   */
  @Override
  public boolean onTilt(int phase, float tilt_angle) {
    if (gestureMode == selfRef.MODE_NONE || gestureMode == selfRef.MODE_TILT) {
      if (selfRef != null && selfRef.gestureListener != null) {
        selfRef.gestureListener.onTiltAngle(phase, tilt_angle);

        if (phase != 3) {
          gestureMode = selfRef.MODE_TILT;
        } else {
          gestureMode = selfRef.MODE_NONE;
          dampingCountdown = 10;
          scaleDamping = 10;
        }
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public boolean onOtherEvent(MotionEvent event) {
    return false;
  }

  /**
   * The countdowns tick first so the detectors get this event's damping values. Pan gets the first
   * chance at each event. Only unhandled events with exactly two pointers reach the tap and tilt
   * detectors. Rotate and scale run only when tilt did not handle the event, and scale runs even
   * when rotate handled it. The scale detector therefore sees only two-pointer events, so its
   * gestures end on the ACTION_POINTER_UP that leaves one finger. The general detector sees every
   * event last.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = false;
    int numPointers = event.getPointerCount();

    if (dampingCountdown > 0) {
      dampingCountdown--;
    }

    if (scaleDamping > 0) {
      scaleDamping--;
    }

    if (scaleSettleCount > 0) {
      scaleSettleCount--;
    }
    //set data to each detector
    panDetector.setDampevalue(dampingCountdown);
    rotateDetector.setDampevalue(scaleDamping);

    if (gestureSettings.isScrollGesturesEnabled()) {
      handled = panDetector.onTouchEvent(event);
    }

    if (!handled && numPointers == 2) {
      if (gestureSettings.isZoomGesturesEnabled()) {
        multiTouchTapDetector.onTouchEvent(event);
      }

      if (gestureSettings.isTiltGesturesEnabled()) {
        handled = tiltDetector.onTouchEvent(event);
      }

      if (!handled) {
        if (gestureSettings.isRotateGesturesEnabled()) {
          handled = rotateDetector.onTouchEvent(event);
        }

        if (gestureSettings.isZoomGesturesEnabled()) {
          handled |= scaleDetector.onTouchEvent(event);
        }
      }
    }

    // An unmasked ACTION_DOWN occurs only for the first finger, so animations stop only when a new
    // touch starts and nothing else handled it.
    if (!handled && !isLocked()) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // stop map animations
        mapSurfaceView.stopCurrentAnimations();
      }
    }

    return gestureDetector.onTouchEvent(event) | handled;

  }

  @Override
  public void onUnlock() {
    lockPosition(false);
  }

  public void setGestureSettings(MapGestureSettings gestureSettings) {
    if (gestureSettings != null) {
      this.gestureSettings = gestureSettings;
    }
  }

  public void setOnMapLongClickListener(MapController.OnMapLongClickListener listener) {
    gestureListener.setOnMapLongClickListener(listener);
  }

  public void setOnUnlockedListener(MapController.OnUnlockedListener listener) {
    this.unlockedListener = listener;
  }

  /**
   * Each call replaces every detector and creates a fresh ScaleGestureListener, which drops any
   * gesture state in progress.
   */
  public void startDetector(GestureHandlerListener gestureHandler) {
    this.gestureListener = gestureHandler;
    gestureDetector = new GestureHandlerDetector(this.getContext(), gestureHandler);
    scaleDetector = new CustomScaleGestureDetector(this.getContext(), new ScaleGestureListener());
    panDetector = new PanGestureDetector(this.getContext(), this, mapController);
    tiltDetector = new TiltGestureDetector(this.getContext(), this);
    rotateDetector = new RotateGestureDetector(this.getContext(), this, mapController);
    multiTouchTapDetector = new MultiTouchTapGestureDetector(this.getContext(), this);
  }

  public void startTracking(KeyEvent event) {
    event.startTracking();
  }
}
