package evridor.sdk;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
* The animation controller controls zooming and panning on the map. The animation controller
* determines the type of animation to be executed and contains the necessary controls to create
* the proper animation.
* 
*/
public class AnimationController
{
   private static final String TAG = "AnimationController";
   
   /**
    * The default duration of a "normal" animation in milliseconds.  
    */
   public static final int DURATION = 400;
   
   /**
    * Distinct bits, but setFlags replaces the whole value, so at most one flag is set at a time.
    * isAnimating is true while any flag is set, and only resetAll clears them.
    */
   private static final int FLAG_START = 1;
   private static final int FLAG_COMPLETE = 2;
   private static final int FLAG_PAN = 4;
   private static final int FLAG_REPEAT = 8;
   
   /**
    * Pixel bounds for isWithinRange; both are exclusive.
    */
   private static final int MIN_DISTANCE = 15;
   private static final int MAX_DISTANCE = 1500;
   
   
   private boolean reversed;
   private TileMapControl mapController;
   private MapTransform projection;
   private int animationFlags;
   private View view;
   
   private ZoomAnimation2 scaleAnimation;
   private ZoomAnimation moveAnimation;
   private AlphaAnimation fadeAnimation;
   private PanAnimation panAnimation;
   private ScaledAnimation rotateAnimation;
   
   private boolean zooming = false;
   private boolean flinging = false;
   private AnimationCallback animationCallback;
   
   private int targetX, targetY;
   private boolean keepOpen = false;
   
   /**
    * Constructor.
    * @param mapController The map controller.
    * @param view The view instance.
    */
   public AnimationController(TileMapControl mapController, View view)
   {
      this.mapController = mapController;
      // The transform is fetched once here, so the map controller must already own it when this is
      // built.
      this.projection = mapController.getViewState();
      this.view = view;
      this.scaleAnimation = new ZoomAnimation2(mapController);
      this.scaleAnimation.setAnimationListener(new ZoomListener());
      this.fadeAnimation = new AlphaAnimation(0.f, 1.f);
      this.fadeAnimation.setAnimationListener(new AlphaListener());
      this.moveAnimation = new ZoomAnimation();
      this.panAnimation = new PanAnimation();
      this.rotateAnimation = new ScaledAnimation(200.0f);
   }
   
   private void setFlags(int flags)
   {
      this.animationFlags = flags;
   } 
   
   private void clearFlags() 
   {
      this.animationFlags = 0;
   }   
   
   /**
    * Setting FLAG_START is what makes isAnimating true for the rest of the zoom.
    */
   private void startScaleAnimation()
   {
      setFlags(FLAG_START);
      view.startAnimation(scaleAnimation);
   }
   
   /**
    * Starts an animation to move to a specific position on the map. Set reversed to true to reverse the
    * panning effect.
    * @param panX
    * @param panY
    * @param destX
    * @param destY
    * @param reversed
    */
   public void startMoveAnimation(double panX, double panY, double destX, double destY, boolean reversed)
   {
      zooming = true;
      // The bearing is in radians and is converted to degrees for PanListener below.
      double bearing = GeoMath.bearingBetween(panX, panY, destX, destY);
      double distance = projection.pixelDistance(panX, panY, destX, destY);
      DebugLog.debug(TAG, "distance: "+Double.toString(distance)+"("+Double.toString(panX)+", "+Double.toString(panY)+"), ("+
         Double.toString(destX)+", "+Double.toString(destY)+")");

      this.reversed = reversed;
      
      moveAnimation.setZoom(distance);
      moveAnimation.setDuration(DURATION);
      // PanListener snaps to destX/destY at the end, so rounding in the per-frame pans does not
      // shift the final position.
      moveAnimation.setListener(new PanListener(Math.toDegrees(bearing), destX, destY));
      
      view.startAnimation(moveAnimation);
   }
   
   /**
    * Starts an animation for rotating.
    * @param scale
    * @param listener
    */
   public void startRotation(float scale, AnimationProgressListener listener)
   {
      // Duration is 200 ms per unit of scale magnitude, e.g. scale -1.5 gives 300 ms; the sign
      // does not change the duration.
      rotateAnimation.setDuration((int)(Math.abs(scale)*200.0f));
      rotateAnimation.setScale(scale);
      rotateAnimation.setListener(listener);
      view.startAnimation(rotateAnimation);
   }

   /**
    * Adjusts the map's zoom level.
    * @param focusX The new x focus.
    * @param focusY The new y focus.
    * @param keepOpen Flag passed to the map controller when the zoom ends.
    */
   public void startZoom(int focusX, int focusY, boolean keepOpen, int marginX) 
   {
      // Focus and keepOpen are taken only when no flag is set. Calls made while a zoom is running
      // keep the first focus and just add another zoom step.
      if (!isAnimating()) 
      {
         this.keepOpen = false;
         scaleAnimation.resetDefaults();
         targetX = focusX;
         targetY = focusY;
         this.keepOpen = keepOpen;
      }
      
      // A scale zoom ends the zooming state left by a move animation.
      if (zooming)
         zooming = false;
            
      scaleAnimation.zoomIn(marginX);
      startScaleAnimation();
   }
   
   public void setAnimationCallback(AnimationCallback animationCallback) {
      this.animationCallback = animationCallback;
   }

   /**
    * Starts an animation that occurs when the map is panned. Set reversed to True to reverse the
    * panning effect.
    * @param reversed
    * @param velocityByX
    * @param velocityByY
    */
   public void startPan(boolean reversed,float velocityByX, float velocityByY)
   {
      this.flinging = true;
      DebugLog.debug(TAG, "velocity by X: "+Float.toString(velocityByX)+", "+"velocity by Y: "+Float.toString(velocityByY));
      
      this.reversed = reversed;
      
      panAnimation.setDuration(DURATION);
      // Repeats forever; the fling stops only when FlingListener's speed drops to MIN_SPEED and it
      // calls onAnimationEnd itself.
      panAnimation.setRepeatCount(Animation.INFINITE);
      panAnimation.attachListener(new FlingListener(velocityByX, velocityByY));
      
      view.startAnimation(panAnimation);    
   }   
   
   private class ZoomListener implements Animation.AnimationListener
   {
      private static final String TAG = "ZoomAnimationListener";
      
      public void onAnimationStart(Animation animation)
      {
         DebugLog.debug(TAG, "onAnimationStart");
         if (animationCallback != null)
         {
            animationCallback.onAnimationStart(animation);
         }
      }

      public void onAnimationEnd(Animation animation)
      {
         // End events that arrive after the flags were cleared, such as during resetAll, are
         // ignored so onZoomFinished is not run twice.
         if (!isAnimating())
            return;
         
         DebugLog.debug(TAG+".InternalZoomAnimationListenerImpl", "onAnimationEnd");
         
         if (animationCallback != null)
         {
            animationCallback.onAnimationEnd(animation);
         }

         boolean open = keepOpen;
         animationComplete();
         mapController.setActive(open);         
      }

      public void onAnimationRepeat(Animation animation)
      {
         DebugLog.debug(TAG, "onAnimationRepeat");
         // Replaces the flags with FLAG_REPEAT, so isAnimating stays true while hasFlagStart turns
         // false.
         setFlags(FLAG_REPEAT);         
         resetScale();
      }      
   }
   
   private class AlphaListener implements Animation.AnimationListener
   {
      private static final String TAG = "AlphaAnimationListener";
      
      public void onAnimationStart(Animation animation)
      {
         DebugLog.debug(TAG, "onAnimationStart");   
      }

      public void onAnimationEnd(Animation animation)
      {
         DebugLog.debug(TAG+".InternalAlphaAnimationListenerImpl", "onAnimationEnd");
         resetAll(true);
      }

      public void onAnimationRepeat(Animation animation)
      {
         DebugLog.debug(TAG, "onAnimationRepeat");
      }      
   }
   
   private class FlingListener implements AnimationProgressListener
   {
      private static final String TAG = "FlingAnimationListener";
      
      // Stop panning when the speed hits this value.
      private static final double MIN_SPEED = 30.0;
      
      // At or above this speed the fast decay rate is used.
      private static final double MAX_SPEED = 1500.0;
      
      // The decay rate per frame when velocity >= max.
      private static final double FAST_DECAY_RATE = 0.9;
      
      // The decay rate per frame when velocity < max.
      private static final double SLOW_DECAY_RATE = 0.95;
      
      // The amount of time in between frames.
      private static final double FRAME_TIME = 0.0167; // seconds
      
      // Distance factor k used with the fast decay rate.
      private final double fastDecay = -FRAME_TIME / Math.log(FAST_DECAY_RATE);
      
      // Distance factor k used with the slow decay rate.
      private final double slowDecay = -FRAME_TIME / Math.log(SLOW_DECAY_RATE);      
      
      private double lastFrameTime = 0;
      
      private double velocityX, velocityY;
      
      /**
       * Constructor.
       * @param velocityX The x velocity.
       * @param velocityY The y velocity.
       */
      public FlingListener(double velocityX, double velocityY)
      {
         this.velocityX = velocityX;
         this.velocityY = velocityY;      
      }
      
      public void onAnimationStart(Animation animation)
      {
         // Progress callbacks are ignored until this is set, so the first elapsed time is measured
         // from the start.
         lastFrameTime = System.currentTimeMillis();
         DebugLog.debug(TAG, "duration: "+Long.toString(animation.getDuration()));
      }
      
      public void onAnimationRepeat(Animation animation){}   
      
      public void onAnimationEnd(Animation animation)
      {
         // Resetting this to zero makes any later progress call a no-op. This matters because
         // onAnimationEnd is also called directly from onAnimationProgress.
         this.lastFrameTime = 0;
         flinging = false;
         panAnimation.attachListener(null);
         
         double[] latlon = new double[2];
         
         // The map settles at the current projection center, which is where the per-frame pans
         // left it.
         projection.pixelToLatLon(projection.getCenterX(), projection.getCenterY(), latlon);
         
         mapController.moveCenterTo(latlon[0], latlon[1], false, reversed);
         resetAll(false);
         mapController.attachChild(mapController, null);
         mapController.setBlocked(false);
      }
      
      public void onAnimationProgress(Animation animation, double currentTime)
      {      
         if (lastFrameTime == 0)
            return;
         double currentTimeMs = System.currentTimeMillis();
         // Converts to seconds. Decay uses elapsed / FRAME_TIME frames, so it does not depend on
         // the frame rate: 33.4 ms is 2 frames, and 0.95^2 = 0.9025 of the speed remains.
         double elapsedTime = (currentTimeMs - lastFrameTime) / 1000;
         double k = 0;
         lastFrameTime = currentTimeMs;
         
         // Calculate velocity
         double velocity = Math.sqrt(velocityX * velocityX + velocityY * velocityY);
         if (velocity >= MAX_SPEED) {
            // If the initial velocity greater than max, then we decay faster.
            velocity = velocity * Math.pow(FAST_DECAY_RATE, elapsedTime / FRAME_TIME);
            k = fastDecay;
            // Undoes the fast step and applies the slow rate over the same elapsed time, so the
            // crossing frame uses only the slow rate.
            if (velocity < MAX_SPEED) {
               // If exponential decay decreases to a velocity lower than MAX, switch to 
               // slow decay from the initial velocity.
               velocity = velocity / Math.pow(FAST_DECAY_RATE, elapsedTime / FRAME_TIME);
               velocity = velocity * Math.pow(SLOW_DECAY_RATE, elapsedTime / FRAME_TIME);
               k = slowDecay;
            }
         } else {
            // Else we continue to decay slowly.
            velocity = velocity * Math.pow(SLOW_DECAY_RATE, elapsedTime / FRAME_TIME);
            k = slowDecay;
         }
         
         velocity = Math.max(velocity, 0);
         // If both components are zero the direction is NaN, panBy receives 0, and the fling ends
         // on this frame because the speed is 0.
         double newVelocityX = velocity * velocityX / Math.sqrt(velocityX * velocityX + velocityY * velocityY);
         double newVelocityY = velocity * velocityY / Math.sqrt(velocityX * velocityX + velocityY * velocityY);
         
         // Distance to travel in this frame:
         //   distance = (velocityX - newVelocityX) * k
         double dx = (velocityX - newVelocityX) * k;
         double dy = (velocityY - newVelocityY) * k;
         
         velocityX = newVelocityX;
         velocityY = newVelocityY;   
         // The int cast truncates toward zero, so each frame drops its fractional pixels.
         mapController.scrollTo((int)dx, (int)dy, true, reversed);
         if (velocity <= MIN_SPEED)
            onAnimationEnd(panAnimation);  
      }    
   }
   
   private class PanListener implements AnimationProgressListener
   {
      private static final String TAG = "PanAnimationListener";
      
      LengthVector panVector;
      double endX, endY;
      
      public PanListener(double angle, double endX, double endY)
      {
         panVector = new LengthVector(angle);
         
         this.endX = endX;
         this.endY = endY;
      }
      
      public void onAnimationStart(Animation animation)
      {
         DebugLog.debug(TAG, "duration: "+Long.toString(animation.getDuration()));        
      }
      
      public void onAnimationRepeat(Animation animation){}   
      
      public void onAnimationEnd(Animation animation)
      {
         // Snaps to the exact destination after the incremental pans.
         mapController.moveCenterTo(endX, endY, false, reversed);
         resetAll(false);
         mapController.setFlags(false,false);
         mapController.setBlocked(false);
         zooming = false;
      }
      
      public void onAnimationProgress(Animation animation, double currentTime)
      {
         panVector.setLength(currentTime);
         DebugLog.debug(TAG, panVector.toString());      
         mapController.scrollTo(panVector.getRoundedDeltaX(), panVector.getRoundedDeltaY(), true, reversed);
      }
   }
   
   /**
    * Checks if the provided location is within the acceptable range of locations.
    * @param panX
    * @param panY
    * @param destX
    * @param destY
    * @return Returns true if the pixel distance lies strictly between the minimum and maximum distance.
    */
   public boolean isWithinRange(double panX, double panY, double destX, double destY)
   {
      double distance = projection.pixelDistance(panX, panY, destX, destY);
      // Distances of exactly 15 or 1500 return false.
      return (MIN_DISTANCE < distance) && (distance < MAX_DISTANCE);
   }
   
   /**
    * Same setup as startZoom, but zooms out.
    */
   public void startZoomTo(int focusX, int focusY, boolean keepOpen, int marginX) 
   {
      if (!isAnimating()) 
      {
         this.keepOpen = false;
         scaleAnimation.resetDefaults();
         targetX = focusX;
         targetY = focusY;
         this.keepOpen = keepOpen;
      }
      
      if (zooming)
         zooming = false;
            

      scaleAnimation.zoomOut(marginX);
      startScaleAnimation();
   }   
   
   /**
    * Gets the scale at the end of an animation.
    * @return final scale of animation
    */
   public float getFinalScale()
   {
      return scaleAnimation.getInterpolatedTime();
   }
   
   /**
    * Gets the current scale TARGET weight that will be applied to compute the amount of image scaling 
    * required.
    * @return the TARGET weight that will be applied.
    */
   public float getCurrentScale()
   {
      return scaleAnimation.getTargetWeight();
   }   
   
   /**
    * Checks the start flag.
    * @return True if the start flag is set.
    */
   public boolean hasFlagStart()
   {
      return (this.animationFlags & FLAG_START) != 0;
   }
   
   /**
    * Checks the pan flag.
    * @return True if the pan flag is set.
    */
   public boolean hasFlagPan()
   {
      return (this.animationFlags & FLAG_PAN) != 0;
   }
   
   /**
    * Checks the repeat flag.
    * @return True if the repeat flag is set.
    */   
   public boolean hasFlagRepeat()
   {
      return (this.animationFlags & FLAG_REPEAT) != 0;
   }

   /**
    * Checks the complete flag.
    * @return True if the complete flag is set.
    */
   public boolean hasFlagComplete()
   {
      return (this.animationFlags & FLAG_COMPLETE) != 0;
   }   
   
   /**
    * Gets the target(focus) x coordinate of the current animation.
    * @return The target x coordinate.
    */
   public int getTargetX()
   {
      return targetX;
   }
   
   /**
    * Gets the target(focus) y coordinate of the current animation.
    * @return The target y coordinate.
    */   
   public int getTargetY()
   {
      return targetY;
   }
   
   /**
    * Checks if zooming is being done.
    * @return True if zooming is being done.
    */
   public boolean isZooming()
   {
      return zooming;
   }
   
   /**
    * Checks if flinging is being done.
    * @return True if flinging is being done.
    */   
   public boolean isFlinging()
   {
      return flinging;
   }

   /**
    * Restarts the delay of the scale animation.
    */
   public void resetScale()
   {
      scaleAnimation.startDelay();
   }
   
   /**
    * Completes the animation (if one is running) and resets the animation state.
    */
   public void completeAnimationNow()
   {
      DebugLog.debug(TAG, "completeAnimationNow");
      if (isAnimating())
      {         
         // Ending the zoom here with onZoomFinished(true) always keeps it open, whatever keepOpen
         // held.
         scaleAnimation.resetIfEnded();
         animationComplete();
         DebugLog.debug(TAG, "completeAnimationNow - complete");
         mapController.setActive(true);
      }
      
      scaleAnimation.resetDefaults();
      // Clears flags last, so zoom end events delivered afterwards are ignored.
      resetAll(true);
   }
   
   /**
    * Completes the animation sequence in the current stack.
    */
   public void animationComplete()
   {
    
      if(isAnimating())
      {
         DebugLog.debug(TAG,"animationComplete");   
         
         // Recalculate the projection.
         projection.recalculate(mapController);  
         // The scale is applied around the stored focus point of the zoom.
         mapController.getLayerInfo().drawScaled(getCurrentScale(), new int[]{targetX, targetY});
         // Refresh the renderer after it has drawn.
         mapController.getLayerInfo().setListener(new TileLayer2.RenderListener()
         {
            public void onBeforeRender()
            {
            }
            
            public void onAfterRender()
            {
               mapController.getLayerInfo().invalidate();               
            }
         });
         
         // Raster mode draws directly and then refreshes tiles instead of calling redraw.
         if (!mapController.isForce256())
            mapController.setFlags(false, true);
         else
         {
            mapController.getLayerInfo().refresh(true, false);
            mapController.requestRedraw(true);
         }         
         
         // Remove the render listener again.
         mapController.getLayerInfo().setListener(null);
      }
      
      // Reset the scale animation to its defaults.
      scaleAnimation.resetDefaults();
      // Runs even when nothing is animating, so keepOpen never carries over into the next zoom.
      keepOpen = false;
   }  
   
   /**
    * Destroys the AnimationController, clearing resources. 
    */
   public void destroy()
   {
      // After this, any method that uses these fields throws NullPointerException, so destroy must
      // be the last call.
      moveAnimation = null;
      panAnimation = null;
      fadeAnimation = null;
      scaleAnimation = null;
      view = null;
      projection = null;
      mapController = null;
      rotateAnimation = null;
   }

   public void onLowMemory()
   {
      
   }
   
   /**
    * Gets the scale that will be used during the animation.
    * @return The scale that will be used in the animation.
    */
   public float getScale()
   {
      return scaleAnimation.getLastWeight();
   }
   
   public boolean isAnimating()
   {
      return animationFlags != 0;
   } 

   public void resetAll(boolean hide)
   {
      // Flags are cleared before clearAnimation, so a zoom end event fired while clearing returns
      // early in ZoomListener.
      clearFlags();
      
      view.clearAnimation();
      moveAnimation.reset();
      zooming = false;
      panAnimation.reset();
      flinging = false;
      rotateAnimation.reset();

      // hide only controls invalidation; animation state is reset either way.
      if (hide)
      {
         view.invalidate();
      }
   }
   
   /**
    * Receives start and end events from scale zooms only.
    */
   public static interface AnimationCallback
   {
      public void onAnimationStart(Animation animation);
      public void onAnimationEnd(Animation animation);
   }
}
