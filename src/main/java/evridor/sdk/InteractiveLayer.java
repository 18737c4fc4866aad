/*
 * Turns touch, pinch and key input into map movement: drags scroll, flings pan the parent
 * TileMapControl, double taps and a timer step the zoom level, pinches scale a PinchState marker,
 * and keys pan, zoom or step through pins. onRotate tracks a pinch, and once its span passes the
 * touch slop the layer is made focusable, which blocks drag scrolling, double-tap zoom and fling.
 * refresh ends a pinch by resetting it or by animating to a whole zoom level through
 * ZoomAnimationListener, whose callbacks set and clear animating. downEvent, a copy of the latest
 * down or move event, links onDown, onTapUp and the tap handlers.
 */
package evridor.sdk;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Point;
import com.evridor.common.data.Rectangle;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.map.android.Pin;

public class InteractiveLayer extends MapLayer2 {

	private static final String TAG = "InteractiveLayer";

	private static final int FLING_THRESHOLD = 500;

	private float scaleFactor;

	/**
	 * how much of the viewport size to scroll the map when keypad is tapped
	 */
	private double stepFraction;

	/**
	 * set to true if the key event is handled by this layer
	 */
	private boolean keyHandled;

	/**
	 * multiplies the touch position before scrolling.
	 */
	private int touchScale = 50;

	/**
	 * viewport resized by this value. 1.0 means don't change size
	 */
	private double viewportScale = 1.0;
	private Coordinates center;
	/**
	 * True from the zoom animation listener's start callback to its end; refresh, applyScale,
	 * onDoubleTap, onFling and zoomOutOneLevel do nothing while it is set.
	 */
	private boolean animating;

	/**
	 * Copy of the latest down or move event; non-null means a drag is being tracked, which several
	 * handlers report as consumed, and it is cleared on up, fling and single tap up.
	 */
	private MotionEvent downEvent;
	private InputEventHandler gestureTracker;
	/**
	 * Position of the last ACTION_DOWN seen by onTapUp, used only to decide whether a move has
	 * gone more than 5 pixels.
	 */
	private float downX = 0, downY = 0;

	/**
	 * Latches true once the pinch span moves past touchSlop and stays set until the next pinch
	 * start.
	 */
	private boolean scaling;
	/**
	 * Set when a pinch starts and cleared on the next ACTION_DOWN; while set, moves do not scroll
	 * the map.
	 */
	private boolean pointerDown;

	// holds onto values related to the pinch gesture
	private double startSpan;
	private final int touchSlop;
	/**
	 * Set by zoomOutOneLevel and cleared on ACTION_DOWN; while set, onDoubleTap ignores taps.
	 */
	private boolean zoomPending;
	/**
	 * Lets clearPins run at most once per pinch; refresh clears it.
	 */
	private boolean scaleTriggered;

	/**
	 * zooms out one level when the timer goes off.
	 */
	private final ModeController zoomTimer = new ModeController(new Runnable() {
		@Override
		public void run() {
			zoomOutOneLevel();
		}
	});

	protected InteractiveLayer(LTKContext ltkContext, String name, MapLayer2 parent, MapViewport viewport) {
		super(ltkContext, name, parent, viewport);

		stepFraction = 0.05;
		keyHandled = false;
		center = new Coordinates(360, 360);
		try {
			gestureTracker = VersionedFactory.createProvider();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Android's scaled touch slop in pixels, used here as the threshold a pinch span must
		// pass.
		touchSlop = ViewConfiguration.get(
				((NBIContextImpl) getLtkContext().getInternalObject()).getAndroidContext()).getScaledTouchSlop();
	}

	private void cancelAnimation() {
		AnimationController animationController = getLayerOptions();

		// Finishes a running animation at once; nothing happens when there is no controller or
		// nothing is animating.
		if (animationController != null && animationController.isAnimating()) {
			animationController.completeAnimationNow();
		}
	}

	private boolean exceedsSlop(MapGestureEvent event) {
		double currentSpan = event.getCurrentSpan();
		double start = startSpan;

		// Both spans must be non-zero; with touchSlop 16, a start of 200 and a current of 220
		// gives 20 > 16, so the pinch counts as scaling.
		return currentSpan != 0 && start != 0 && Math.abs(currentSpan - start) > touchSlop;
	}

	private void clearDownEvent() {
		downEvent = null;
	}

	@Override
	public void draw(Canvas canvas, Rectangle rect, boolean updateBuffer) {
		// empty
	}

	/**
	 * zooms out one level if this layer isn't focusable (meaning it doesn't think a pinch gesture is underway) and if
	 * no zoom animation is running.
	 */
	private void zoomOutOneLevel() {
		// zoomPending is set before the bound check, so a later double tap is ignored even when
		// already at getMinZoom().
		if (isFocusable() || animating) return;

		zoomPending = true;

		int level = getZoomLevel();

		if (level > getMinZoom()) {
			zoomAt(level - 1, true, true);
		}
	}

	public void setTouchScale(int touchScale) {
		this.touchScale = touchScale;
	}

	public void setCenter(Coordinates coords) {
		center.setLatitude(coords.getLatitude());
		center.setLongitude(coords.getLongitude());
	}

	@Override
	public boolean handleTouch(MotionEvent event) {
		// empty
		return false;
	}

	@Override
	public boolean onScale(TouchEvent event) {

		MotionEvent motionEvent = event.getMotionEvent();

		// Coordinates are multiplied by touchScale and truncated, so x 3.2 with the default 50
		// scrolls to 160.
		int xp = (int) (motionEvent.getX() * touchScale);
		int yp = (int) (motionEvent.getY() * touchScale);

		scrollTo(xp, yp, false, true);
		return true;
	}

	@Override
	public boolean onRotate(TypedEvent typedEvent) {
		MapGestureEvent event = typedEvent.getPayload();
		int eventType = typedEvent.getKind();

		switch (eventType) {
		case 1:
			// remember the span the pinch starts with
			pointerDown = true;
			// Scaling starts unlatched for each pinch, and pointerDown stops drag scrolling until
			// the next ACTION_DOWN.
			scaling = false;
			startSpan = event.getCurrentSpan();
			break;
		case 2:
		case 3:
			AnimationController timing = getLayerOptions();

			// determine if the span has changed beyond a given slop
			scaling = scaling | exceedsSlop(event);

			if (!isFocusable() && !timing.isAnimating() && scaling) {
				// the first time we're called, we need to initialize the scale.
				// we cancel the click and ensure focusability is true
				setClickable(false);
				setFocusable(true);

				// now initialize the state for the pinch that's starting
				getMarker().beginPinch(event);
			}

			if (isFocusable()) {
				applyScale(event);
				// On the final event refresh either resets the pinch or animates it to a whole
				// zoom level.
				if (eventType == 3) {
					refresh();
				}
			} else if (eventType == 3 && !scaling) {
				// the pinch ended without scaling
				zoomTimer.activate(2);
				zoomTimer.deactivate(2);
			}
		}

		return true;
	}

	@Override
	public boolean onSingleTap(TouchEvent2 event) {
		return event.getTouchEvent().getAction() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onLongPress2(KeyEventWrapper event) {

		KeyEvent key = event.getKeyEvent();
		int keyCode = key.getKeyCode();
		int type = event.getEventType();

		MapTransform st = getViewState();

		Coordinates coords = getCenter();
		int[] screenCoords = new int[2];
		// The center is projected to screen pixels so the step can be added in pixels and then
		// projected back to latitude and longitude.
		st.latLonToScreen(coords.getLatitude(), coords.getLongitude(), screenCoords);
		Point point = new Point(screenCoords[0], screenCoords[1]);

		switch (type) {
		case 1:
		case 3:

			Rectangle viewport = getViewport();

			// With stepFraction 0.05, a 480-pixel-wide viewport gives a 24-pixel step.
			int i = (int) (viewport.getWidth() * stepFraction);
			int j = (int) (viewport.getHeight() * stepFraction);

			// Key codes 19 to 22 are Android's D-pad up, down, left and right; any other key
			// leaves the point unchanged, so the center is set to where it already is.
			switch (keyCode) {
				case 22:
					point.setX(point.getX() + i);
					break;
				case 21:
					point.setX(point.getX() - i);
					break;
				case 20:
					point.setY(point.getY() + j);
					break;
				case 19:
					point.setY(point.getY() - j);
					break;
				default:
					break;
			}

			double[] latLon = new double[2];
			st.screenToLatLon(point.getX(), point.getY(), latLon);
			moveCenterTo(latLon[0], latLon[1], false, true);
			attachChild(this, getViewport());
			// Only the first event after a type 2 event is forwarded to gestureTracker, because
			// only type 2 clears keyHandled.
			if (!keyHandled) {
				keyHandled = true;
				gestureTracker.onKeyEvent(key);
			}
			return true;
		case 2:
			keyHandled = false;
			return true;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(KeyEventMessage message) {
		KeyEvent keyEvent = message.getKeyEvent();
		// 'q' steps the level down to getMinZoom(), 'p' steps it up while below getMaxZoom(), '3'
		// selects the next pin and '1' the previous one.
		int keyEventType = keyEvent.getUnicodeChar();
		TileMapControl mapView = (TileMapControl) getParent();
		switch (keyEventType) {
		case 'q': {

			int i = getZoomLevel();
			if (i > getMinZoom()) {
				zoomAt(i - 1, true, true);
				attachChild(this, getViewport());
			}
			return true;
		}
		case 'p': {

			int i = getZoomLevel();
			if (i < getMaxZoom()) {
				zoomAt(i + 1, true, true);
				attachChild(this, getViewport());
			}
			return true;
		}

		case '3': {

			int pinIndex = mapView.getPinCount2();

			Pin pin = mapView.getPin(pinIndex);
			if (pin == null) {
				return false;
			}

			// -1 means there is no next pin; the key is consumed either way.
			int nextIndex = mapView.getNextPin(pin.getPOILayer(), pinIndex);

			if (nextIndex != -1) {
				mapView.selectPinAt(nextIndex, true);
			}

			return true;
		}

		case '1': {
			int pinIndex = mapView.getPinCount2();

			Pin pin = mapView.getPin(pinIndex);
			if (pin == null) {
				return false;
			}
			int prevIndex = mapView.getPrevPin(pin.getPOILayer(), pinIndex);
			if (prevIndex != -1) {
				mapView.selectPinAt(prevIndex, true);
			}

			return true;
		}
		}
		return false;
	}

	@Override
	public boolean onTapUp(TouchEvent2 event) {
		MotionEvent motionEvent = event.getTouchEvent();
		boolean consumed = false;
		// Masking with 0xff drops the pointer index bits so only the action code is compared.
		switch (motionEvent.getAction() & 0xff) {
		case MotionEvent.ACTION_DOWN:
			zoomPending = false;
			pointerDown = false;
			// set the timer.
			zoomTimer.activate(1);
			if (!isFocusable()) {
				setClickable(true);
				downX = motionEvent.getX();
				downY = motionEvent.getY();

				AnimationController animation = getLayerOptions();

				if (animation.isFlinging()) {
					animation.resetAll(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			zoomTimer.deactivate(1);
			setClickable(false);
			if (isFocusable()) {
				refresh();
			}
			// Up ends a tracked drag, and it is reported as consumed only if a down or move copy
			// was stored.
			if (downEvent != null) {
				consumed = true;
			}
			clearDownEvent();
			attachChild(this, null);
			break;
		case MotionEvent.ACTION_MOVE:
			AnimationController animation = getLayerOptions();
			// Scrolling needs no pinch underway and either a pointer count other than two or a
			// running animation.
			if (!isFocusable() && (motionEvent.getPointerCount() != 2 || animation.isAnimating())) {
				if (!pointerDown) {
					if (downEvent != null) {
						float xDiff = downX - motionEvent.getX();
						float yDiff = downY - motionEvent.getY();

						// A move of more than 5 pixels from the down point on either axis finishes
						// any running animation.
						if (Math.abs(xDiff) > 5f || Math.abs(yDiff) > 5f) {
							cancelAnimation();
						}

						float x = downEvent.getX();
						float y = downEvent.getY();
						x = x - motionEvent.getX();
						y = y - motionEvent.getY();
						// The offset is previous minus current, so moving from x 100 to x 90
						// passes 10.
						scrollTo((int) x, (int) y, false, true);
					}
				}
				// Storing each move makes the next move scroll only by the distance since this
				// one.
				downEvent = MotionEvent.obtain(motionEvent);
				consumed = true;
			}
			break;
		default:
			break;
		}

		return consumed;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public Rectangle getVisibleBounds() {

		Rectangle vis = new Rectangle();

		Rectangle viewport = getViewport();

		// With a 480 by 800 viewport, scale 1.0 and center (240, 400), the bounds start at (0, 0);
		// the halves use integer division.
		int width = (int) (viewport.getWidth() * viewportScale);
		int height = (int) (viewport.getHeight() * viewportScale);

		int centerX = getLayerInfo().getCenterX();
		int centerY = getLayerInfo().getCenterY();

		vis.setLeft(centerX - width / 2);
		vis.setTop(centerY - height / 2);
		vis.setWidth(width);
		vis.setHeight(height);

		return vis;
	}

	public double getViewportScale() {
		return viewportScale;
	}

	public int getTouchScale() {
		return touchScale;
	}

	private class ZoomAnimationListener implements AnimationProgressListener {

		/**
		 * Pinch scale when the animation was requested; each progress value is added to it.
		 */
		private float start;

		public ZoomAnimationListener(float start) {
			this.start = start;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (isFocusable()) {
				setFocusable(false);
				getLayerOptions().resetAll(true);
				// Calls MapLayer2's refresh directly; this class's override would return at once
				// because animating is still true here.
				InteractiveLayer.super.refresh();
				getMarker().resetPinch();
			}

			animating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// nothing to do
		}

		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
		}

		@Override
		public void onAnimationProgress(Animation animation, double progress) {
			getMarker().setScale((float) (start + progress));
			attachChild(InteractiveLayer.this, null);
		}
	}

	@Override
	public void refresh() {
		if (animating) return;

		PinchState pState = getMarker();
		// we need the animation to move to the nearest zoom level
		float pinchScale = pState.getScale();
		int delta = TileMapControl.TileMath.getZoomDelta(pinchScale);

		// if the pinch scale hasn't moved far enough to reach another level, there's no
		// point in requesting an animation. We reset the state of the layer instead
		// (disable focus and clear any pinch references).
		if (delta == 0) {
			setFocusable(false);
			pState.resetPinch();
		} else {
			// The gap between the scale of that whole-level change and the current pinch scale is
			// the amount to animate.
			float rotation = TileMapControl.TileMath.zoomDeltaToScale(delta) - pinchScale;
			AnimationController timing = getLayerOptions();

			timing.startRotation(rotation, new ZoomAnimationListener(pinchScale));
		}

		scaleTriggered = false;
	}

	@Override
	public boolean onLongPressEvent(MotionEvent event) {
		return downEvent != null;
	}

	@Override
	public boolean onTouchMove(MotionEvent event) {
		return downEvent != null;
	}

	/**
	 * no-op.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (isFocusable() || animating || zoomPending) {
			return false;
		}
		MapTransform st = this.getViewState();
		int pos = gestureTracker.getActionIndex(e);
		int i = getZoomLevel();
		int xp = (int) e.getX();
		int yp = (int) e.getY();
		boolean scroll = false;
		// A getActionIndex above 1 zooms out around a point; otherwise the tap zooms in at its own
		// location.
		if (pos > 1) {
			if (i > getMinZoom()) {
				scroll = true;
				--i;
			}
		} else {
			if (i < getMaxZoom()) {
				zoomTo(i + 1, true, true, (int) e.getX(), (int) e.getY());
				return true;
			}
		}
		if (scroll) {
			double latLon[] = new double[2];
			// Within this branch pos is above 1, so the stored down point is used whenever one
			// exists, else the layer center.
			if (pos != 1 && downEvent != null) {
				xp = (int) downEvent.getX();
				yp = (int) downEvent.getY();
			} else {
				xp = getLayerInfo().getCenterX();
				yp = getLayerInfo().getCenterY();
			}
			st.screenToLatLon(xp, yp, latLon);
			zoomTo(i, true, true, xp, yp);
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		downEvent = MotionEvent.obtain(event);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!isFocusable() && !animating) {

			cancelAnimation();

			// The animation is cancelled even for a slow fling; velocities of 300 and 600 still
			// pan because 600 reaches the 500 threshold.
			if (Math.abs(velocityX) < FLING_THRESHOLD && Math.abs(velocityY) < FLING_THRESHOLD) return false;

			((TileMapControl) getParent()).startPan(-velocityX, -velocityY);
			clearDownEvent();
			return true;
		}

		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean consumed = false;
		if (downEvent != null) {
			clearDownEvent();
			consumed = true;
		}
		return consumed;
	}

	private boolean applyScale(MapGestureEvent event) {
		if (animating) {
			return false;
		}

		// A zero span, or one equal to the previous span, leaves nothing to apply.
		if (event.getCurrentSpan() == 0.0f || event.getCurrentSpan() == event.getPreviousSpan()) {
			return false;
		}

		// update the marker with the latest span metrics. If it updates, the layer is redrawn.
		PinchState pState = getMarker();
		if (pState.updatePinch(event)) {
			// clear the pins once the pinch reaches another zoom level.
			if (!scaleTriggered && TileMapControl.TileMath.getZoomDelta(pState.getScale()) != 0) {
				((TileMapControl) getParent()).clearPins();
				scaleTriggered = true;
			}

			attachChild(this, null);
			return true;
		}

		return false;
	}
}
