/*
 * Draws one of up to three bitmaps from an IconResourceCache, chosen by the current state, at the
 * top-left of a bounds rectangle sized from the normal bitmap. The visible flag is only stored and
 * reported; draw does not read it.
 */
package evridor.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class StatefulImageButton {
	public static final int STATE_NORMAL = 1;
	public static final int STATE_DISABLED = 2;
	public static final int STATE_FOCUSED = 3;
	private Bitmap normalBitmap;
	private Bitmap disabledBitmap;
	private Bitmap focusedBitmap;
	private Rect bounds;
	private int state;
	private boolean visible;

	public StatefulImageButton(IconResourceCache cache, int age,
			String normalBitmapKey, String disabltedBitmapKey) {
		// The normal bitmap must resolve, since its width and height size the bounds below.
		normalBitmap = (cache.getBitmap(normalBitmapKey));
		if (disabltedBitmapKey != null) {
			disabledBitmap = (cache.getBitmap(disabltedBitmapKey));
		}
		state = STATE_NORMAL;
		bounds = new Rect();
		bounds.set(0, 0, normalBitmap.getWidth(), normalBitmap.getHeight());
		visible = false;
	}

	public StatefulImageButton(IconResourceCache cache, int age,
			String normalBitmapKey, String disabledBitmapKey, String focusedBitmapKey) {
		normalBitmap = (cache.getBitmap(normalBitmapKey));
		if (disabledBitmapKey != null) {
			disabledBitmap = (cache.getBitmap(disabledBitmapKey));
		}
		if (focusedBitmapKey != null) {
			focusedBitmap = (cache.getBitmap(focusedBitmapKey));
		}
		state = STATE_NORMAL;
		bounds = new Rect();
		bounds.set(0, 0, normalBitmap.getWidth(), normalBitmap.getHeight());
		visible = false;
	}

	public void translate(int offsetX, int offsetY) {
		// Moves the bounds to the given top-left, keeping width and height.
		bounds.set(offsetX, offsetY, offsetX + bounds.width(), offsetY
				+ bounds.height());
	}

	public boolean contains(Rect rect) {
		return bounds.contains(rect);
	}

	public void draw(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		
		Bitmap icon = null;

		// A state with no matching case, or one whose bitmap was not loaded, leaves icon null, so
		// nothing is drawn.
		switch (state) {
		case STATE_DISABLED:
			icon = disabledBitmap;
			break;
		case STATE_FOCUSED:
			icon = focusedBitmap;
			break;
		case STATE_NORMAL:
			icon = normalBitmap;
			break;		
		}
		
		if (icon != null) {
			canvas.drawBitmap(icon, bounds.left, bounds.top, null);
		}
	}

	public int getHeight() {
		return bounds.height();
	}

	public int getLeft() {
		return bounds.left;
	}

	public int getState() {
		return state;
	}

	public int getTop() {
		return bounds.top;
	}

	public int getWidth() {
		return bounds.width();
	}

	public boolean isEnabled() {
		return state != STATE_DISABLED;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setEnabled(boolean enabled) {
		// Enabling always returns to STATE_NORMAL, so a focused button loses focus.
		state = enabled ? STATE_NORMAL : STATE_DISABLED;
	}

	public void setRect(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
	}

	/**
	 * Any int is stored; values other than the three constants draw nothing.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
