/*
 * A circular microphone button drawn entirely by its background drawable: a filled circle with a
 * microphone glyph, a pulsing ring behind it, and a faint overlay while pressed. The view keeps
 * the active flag and forwards colors from layout attributes or setters to the inner drawable,
 * which owns all drawing and animation state. Activating starts a pulse that blends the colors
 * from inactive to active while the ring grows and shrinks without end. Deactivating or detaching
 * cancels the pulse, which starts a fade back to the inactive look.
 */
package com.jallatro.trafficcarma.ui.voice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.graphics.SVGPath;
import com.jallatro.trafficcarma.util.InterpolationUtils;

public class MicrophoneView extends View {
  /**
   * Defaults used when the layout gives no color. The ring default is black at a low alpha, so the
   * ring only lightly darkens what lies behind it.
   */
  private static final int DEFAULT_BACKGROUND_COLOR_ACTIVE = 0xffe34133;
  private static final int DEFAULT_BACKGROUND_COLOR_INACTIVE = 0xff4285ea;
  private static final int DEFAULT_COLOR_ACTIVE = 0xffffffff;
  private static final int DEFAULT_COLOR_INACTIVE = 0xffffffff;
  private static final int DEFAULT_RING_COLOR = 0x10000000;

  /**
   * Set as the background, so it is sized and drawn through the background path and receives the
   * view's drawable state.
   */
  private MicrophoneDrawable icon;
  /**
   * Last value given to setActive. It is read on attach, and again when a fade ends, to decide
   * whether to pulse.
   */
  private boolean isActive;

  public MicrophoneView(Context context) {
    this(context, null, 0);
  }

  public MicrophoneView(Context context, AttributeSet attributes) {
    this(context, attributes, 0);
  }

  public MicrophoneView(Context context, AttributeSet attributes, int defaultStyle) {
    super(context, attributes, defaultStyle);
    // The drawable must exist before attributes are parsed, since every setter called there writes
    // into it.
    onPostConstructor();
    onParseAttributes(context, attributes, defaultStyle, 0);
  }

  public MicrophoneView(Context context, AttributeSet attributes, int defaultStyle, int defaultStyleResource) {
    super(context, attributes, defaultStyle, defaultStyleResource);
    onPostConstructor();
    onParseAttributes(context, attributes, defaultStyle, defaultStyleResource);
  }

  private void onPostConstructor() {
    icon = new MicrophoneDrawable();
    setBackground(icon);
  }

  private void onParseAttributes(Context context, AttributeSet attributes, int defaultStyle, int defaultStyleResource) {
    boolean active = false;
    // null means no single background color was given
    Integer backgroundColor = null;
    int backgroundColorActive = DEFAULT_BACKGROUND_COLOR_ACTIVE;
    int backgroundColorInactive = DEFAULT_BACKGROUND_COLOR_INACTIVE;
    int color = DEFAULT_COLOR_INACTIVE;
    int colorActive = DEFAULT_COLOR_ACTIVE;
    int colorInactive = DEFAULT_COLOR_INACTIVE;
    int ringColor = DEFAULT_RING_COLOR;
    if (attributes != null) {
      TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.MicrophoneView, defaultStyle, defaultStyleResource);
      int indexCount = array.getIndexCount();
      for (int i = 0; i < indexCount; i++) {
        int index = array.getIndex(i);
        switch (index) {
          case R.styleable.MicrophoneView_active:
            active = array.getBoolean(index, false);
            break;
          case R.styleable.MicrophoneView_backgroundColor:
            ColorStateList backgroundColorList = array.getColorStateList(index);
            if (backgroundColorList != null) {
              backgroundColor = backgroundColorList.getDefaultColor();
            }
            break;
          case R.styleable.MicrophoneView_backgroundColorActive:
            ColorStateList backgroundColorActiveList = array.getColorStateList(index);
            if (backgroundColorActiveList != null) {
              backgroundColorActive = backgroundColorActiveList.getDefaultColor();
            }
            break;
          case R.styleable.MicrophoneView_backgroundColorInactive:
            ColorStateList backgroundColorInactiveList = array.getColorStateList(index);
            if (backgroundColorInactiveList != null) {
              backgroundColorInactive = backgroundColorInactiveList.getDefaultColor();
            }
            break;
          case R.styleable.MicrophoneView_color:
            ColorStateList colorList = array.getColorStateList(index);
            if (colorList != null) {
              color = colorList.getDefaultColor();
            }
            break;
          case R.styleable.MicrophoneView_colorActive:
            ColorStateList colorActiveList = array.getColorStateList(index);
            if (colorActiveList != null) {
              colorActive = colorActiveList.getDefaultColor();
            }
            break;
          case R.styleable.MicrophoneView_colorInactive:
            ColorStateList colorInactiveList = array.getColorStateList(index);
            if (colorInactiveList != null) {
              colorInactive = colorInactiveList.getDefaultColor();
            }
            break;
          case R.styleable.MicrophoneView_ringColor:
            ColorStateList ringColorList = array.getColorStateList(index);
            if (ringColorList != null) {
              ringColor = ringColorList.getDefaultColor();
            }
            break;
        }
      }
      array.recycle();
    }
    // Only true is passed on. The drawable was just created, so nothing is running that false
    // could cancel.
    if (active) {
      setActive(true);
    }
    // A single backgroundColor wins over the active/inactive pair and is used for both states, so
    // activation then changes no background color.
    if (backgroundColor != null) {
      setBackgroundColor(backgroundColor);
    } else {
      setBackgroundColor(backgroundColorActive, backgroundColorInactive);
    }
    // A single color is taken only when it differs from the white default. For example, color
    // given as white equals the default, so the colorActive/colorInactive pair is used instead.
    if (color != DEFAULT_COLOR_INACTIVE) {
      setColor(color);
    } else {
      setColor(colorActive, colorInactive);
    }
    setRingColor(ringColor);
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // The drawable covers the whole view; onBoundsChange derives the smaller icon circle from
    // these bounds.
    icon.setBounds(0, 0, width, height);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A view that is still active pulses again when it comes back into a window.
    if (isActive) {
      icon.animate();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The pulse repeats until cancelled, so it is faded out here and does not hold the view.
    icon.clearAnimation();
  }

  @Override
  public void setBackgroundColor(int color) {
    icon.setBackgroundColor(color);
  }

  public void setBackgroundColor(int colorActive, int colorInactive) {
    icon.setBackgroundColor(colorActive, colorInactive);
  }

  public void setColor(int color) {
    icon.setColor(color);
  }

  public void setColor(int colorActive, int colorInactive) {
    icon.setColor(colorActive, colorInactive);
  }

  public void setRingColor(int color) {
    icon.setRingColor(color);
  }

  public boolean isActive() {
    return isActive;
  }

  /**
   * Only the flag is kept here. The drawable itself ignores a second animate while a pulse or fade
   * runs, and a clear when nothing runs, so repeated calls do not restart anything.
   */
  public void setActive(boolean active) {
    isActive = active;
    if (active) {
      icon.animate();
    } else {
      icon.clearAnimation();
    }
  }

  /**
   * Colors are kept as active/inactive pairs plus an interpolated value, which is what draw
   * actually paints. The ring inset is a fraction of the bounds.
   */
  private class MicrophoneDrawable extends StateListDrawable {
    private AnimatorSet animator;
    /**
     * True while the fade back to inactive runs; clearAnimation returns early during it, so the
     * fade always completes.
     */
    private boolean isClearingAnimation;
    /**
     * Set when animate is called during the fade, so the pulse starts again once the fade
     * finishes.
     */
    private boolean isActivatedDuringFade;
    /**
     * Tracked by hand from the drawable state; drawOverlay reads it.
     */
    private boolean isPressed;

    private final Rect ICON_BOUNDS = new Rect();
    private final Rect RING_BOUNDS = new Rect();
    private final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * The coordinates in drawIcon are in this 36 by 36 space.
     */
    private final SVGPath PATH = new SVGPath(36, 36);

    private int backgroundColorActive;
    private int backgroundColorInactive;
    private int backgroundColorInterpolated;
    private int colorActive;
    private int colorInactive;
    private int colorInterpolated;
    private int ringColor;

    /**
     * An inset of 0 makes the ring fill the bounds. 0.25 equals the icon inset, so at rest the
     * ring lies wholly under the background circle.
     */
    private final float ringInsetEnd = 0;
    private final float ringInsetInactive = 0.25f;
    private float ringInsetInterpolated = ringInsetInactive;

    @Override
    protected void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      // The icon loses ringInsetInactive of each dimension, half per side. A 200 by 200 view gives
      // 25 pixels per side, leaving a 150 pixel circle.
      int iconInsetHorizontal = (int) ((bounds.width() * ringInsetInactive) / 2);
      int iconInsetVertical = (int) ((bounds.height() * ringInsetInactive) / 2);
      ICON_BOUNDS.set(bounds);
      ICON_BOUNDS.inset(iconInsetHorizontal, iconInsetVertical);
    }

    @Override
    protected boolean onStateChange(int[] state) {
      // False is returned in every case, because the redraw is already posted through the view.
      for (int which : state) {
        if (which == android.R.attr.state_pressed) {
          if (!isPressed) {
            isPressed = true;
            postInvalidate();
          }
          return false;
        }
      }
      if (isPressed) {
        isPressed = false;
        postInvalidate();
      }
      return false;
    }

    /**
     * A non-null animator marks both the pulse and the fade; it becomes null only when the fade
     * ends.
     */
    private synchronized boolean isAnimating() {
      return animator != null;
    }

    /**
     * A running animation, or its fade back, keeps animator non-null, so activating again during
     * either does nothing at once; one during the fade starts the pulse again when the fade ends.
     */
    private synchronized void animate() {
      if (isAnimating()) {
        isActivatedDuringFade = isClearingAnimation;
        return;
      }
      ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(0, 1);
      backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float progress = animation.getAnimatedFraction();
          // The colors blend once from inactive to active, then hold the active colors because
          // this animator does not repeat. Redraws come from the ring listener, which runs in the
          // same set.
          backgroundColorInterpolated = InterpolationUtils.interpolateArgb(progress, backgroundColorInactive, backgroundColorActive);
          colorInterpolated = InterpolationUtils.interpolateArgb(progress, colorInactive, colorActive);
        }
      });
      ValueAnimator ringAnimator = ValueAnimator.ofFloat(0, 1);
      // Repeating forever in reverse means the set never ends by itself. In this code it ends only
      // through cancel in clearAnimation.
      ringAnimator.setRepeatCount(ValueAnimator.INFINITE);
      ringAnimator.setRepeatMode(ValueAnimator.REVERSE);
      ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float progress = animation.getAnimatedFraction();
          // The inset runs from 0.25 to 0, so the ring grows from the icon edge out to the full
          // bounds and back.
          ringInsetInterpolated = InterpolationUtils.interpolate(progress, ringInsetInactive, ringInsetEnd);
          postInvalidate();
        }
      });
      animator = new AnimatorSet();
      // The set's duration and interpolator apply to both children, so each ring sweep takes 500
      // ms in each direction.
      animator.setDuration(500);
      animator.setInterpolator(new DecelerateInterpolator());
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Cancelling the set also reaches this callback. The current interpolated values are
          // captured so the fade starts wherever the pulse stopped, with no jump.
          isClearingAnimation = true;
          final int backgroundColorEnd = backgroundColorInterpolated;
          final int colorEnd = colorInterpolated;
          // This local holds the captured inset and hides the field of the same name inside the
          // fade listeners below.
          final float ringInsetEnd = ringInsetInterpolated;
          ValueAnimator clearAnimator = ValueAnimator.ofFloat(0, 1);
          clearAnimator.setDuration(500);
          clearAnimator.setInterpolator(new DecelerateInterpolator());
          clearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              // Clearing animator here is what lets a later animate start a fresh pulse.
              animator = null;
              isClearingAnimation = false;
              if (isActivatedDuringFade) {
                isActivatedDuringFade = false;
                // Skips the restart if the view was deactivated or detached during the fade.
                if (isActive && isAttachedToWindow()) {
                  animate();
                }
              }
            }
          });
          clearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              float progress = animation.getAnimatedFraction();
              backgroundColorInterpolated = InterpolationUtils.interpolateArgb(progress, backgroundColorEnd, backgroundColorInactive);
              colorInterpolated = InterpolationUtils.interpolateArgb(progress, colorEnd, colorInactive);
              ringInsetInterpolated = InterpolationUtils.interpolate(progress, ringInsetEnd, ringInsetInactive);
              postInvalidate();
            }
          });
          // The fade replaces the pulse in animator, so isAnimating stays true until the fade
          // ends.
          animator = new AnimatorSet();
          animator.play(clearAnimator);
          animator.start();
        }
      });
      animator.playTogether(backgroundAnimator, ringAnimator);
      animator.start();
    }

    private synchronized void clearAnimation() {
      if (!isAnimating()) {
        return;
      }
      // Deactivating during the fade lets it run to its end.
      if (isClearingAnimation) {
        return;
      }
      // Cancel triggers the set's onAnimationEnd above, which starts the fade.
      animator.cancel();
    }

    @Override
    public void setAlpha(int alpha) {
      // Alpha and color filters are not supported on this drawable, so callers get an exception.
      throw new UnsupportedOperationException();
    }

    public void setBackgroundColor(int color) {
      setBackgroundColor(color, color);
    }

    public void setBackgroundColor(int colorActive, int colorInactive) {
      // Only an actual change resets the shown color to the new inactive one. During a pulse, the
      // next animation frame replaces it again.
      if ((colorActive != backgroundColorActive) || (colorInactive != backgroundColorInactive)) {
        backgroundColorInterpolated = backgroundColorInactive = colorInactive;
        backgroundColorActive = colorActive;
        postInvalidate();
      }
    }

    public void setColor(int color) {
      setColor(color, color);
    }

    public void setColor(int colorActive, int colorInactive) {
      if ((colorActive != this.colorActive) || (colorInactive != this.colorInactive)) {
        // As with the background, the shown glyph color falls back to the new inactive color until
        // the next animation frame.
        colorInterpolated = this.colorInactive = colorInactive;
        this.colorActive = colorActive;
        postInvalidate();
      }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
      throw new UnsupportedOperationException();
    }

    public void setRingColor(int color) {
      if (color != ringColor) {
        ringColor = color;
        postInvalidate();
      }
    }

    @Override
    public void draw(Canvas canvas) {
      // Order matters. The ring is drawn first so the background circle covers its inner part,
      // leaving only the band outside the icon circle visible. The glyph and the pressed overlay
      // go on top.
      drawRing(canvas);
      drawBackground(canvas);
      drawIcon(canvas);
      drawOverlay(canvas);
    }

    private void drawBackground(Canvas canvas) {
      float x = ICON_BOUNDS.centerX();
      float y = ICON_BOUNDS.centerY();
      // Using the smaller side keeps the circle inside a non-square view.
      float r = Math.min(ICON_BOUNDS.height(), ICON_BOUNDS.width()) / 2f;
      PAINT.setColor(backgroundColorInterpolated);
      canvas.drawCircle(x, y, r, PAINT);
    }

    private void drawIcon(Canvas canvas) {
      // Rebuilt on every draw and mapped to the current icon bounds. The first closed shape is the
      // capsule spanning x 15 to 21 and y 8.5 to 20.5; the second is the cradle and stem reaching
      // down to y 27.5.
      PATH.reset(ICON_BOUNDS);
      PATH.moveTo(18f, 20.5f);
      PATH.cubicTo(19.66f, 20.5f, 20.99f, 19.16f, 20.99f, 17.5f);
      PATH.lineTo(21f, 11.5f);
      PATH.cubicTo(21f, 9.84f, 19.66f, 8.5f, 18f, 8.5f);
      PATH.cubicTo(16.34f, 8.5f, 15f, 9.84f, 15f, 11.5f);
      PATH.lineTo(15f, 17.5f);
      PATH.cubicTo(15f, 19.16f, 16.34f, 20.5f, 18f, 20.5f);
      PATH.close();
      PATH.moveTo(23.3f, 17.5f);
      PATH.cubicTo(23.3f, 20.5f, 20.76f, 22.6f, 18f, 22.6f);
      PATH.cubicTo(15.24f, 22.6f, 12.7f, 20.5f, 12.7f, 17.5f);
      PATH.lineTo(11f, 17.5f);
      PATH.cubicTo(11f, 20.91f, 13.72f, 23.73f, 17f, 24.22f);
      PATH.lineTo(17f, 27.5f);
      PATH.lineTo(19f, 27.5f);
      PATH.lineTo(19f, 24.22f);
      PATH.cubicTo(22.28f, 23.74f, 25f, 20.92f, 25f, 17.5f);
      PATH.lineTo(23.3f, 17.5f);
      PATH.close();

      PAINT.setColor(colorInterpolated);
      canvas.drawPath(PATH, PAINT);
    }

    private void drawOverlay(Canvas canvas) {
      if (!isPressed) {
        return;
      }
      float x = ICON_BOUNDS.centerX();
      float y = ICON_BOUNDS.centerY();
      float r = Math.min(ICON_BOUNDS.height(), ICON_BOUNDS.width()) / 2f;
      // Same circle as the background, covered with low-alpha black to darken it while pressed.
      PAINT.setColor(0x10000000);
      canvas.drawCircle(x, y, r, PAINT);
    }

    private void drawRing(Canvas canvas) {
      // Recomputed on every draw because the inset changes each animation frame. At 0.25 on a 200
      // pixel view the inset is 25 per side, matching the icon; at 0 the ring fills the view.
      copyBounds(RING_BOUNDS);
      int ringInsetHorizontal = (int) ((ringInsetInterpolated * RING_BOUNDS.width()) / 2);
      int ringInsetVertical = (int) ((ringInsetInterpolated * RING_BOUNDS.height()) / 2);
      RING_BOUNDS.inset(ringInsetHorizontal, ringInsetVertical);
      float x = RING_BOUNDS.centerX();
      float y = RING_BOUNDS.centerY();
      float r = Math.min(RING_BOUNDS.height(), RING_BOUNDS.width()) / 2f;
      PAINT.setColor(ringColor);
      canvas.drawCircle(x, y, r, PAINT);
    }

    @Override
    public int getOpacity() {
      // Reported as translucent, since the area outside the circles is transparent and the default
      // ring color is mostly transparent.
      return PixelFormat.TRANSLUCENT;
    }
  }
}
