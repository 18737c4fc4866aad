/*
 * Image button with an extra selected state drawn from its own bitmap, while states 1 to 3 are
 * drawn by the parent class.
 */
package evridor.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ToggleSprite extends StatefulImageButton {

	public static final int SELECTED_STATE 	= 4;
	
	private Bitmap 		bitmap			= null;
	
	public ToggleSprite(IconResourceCache cache, int id,
			String label, String s, String a, String d) {
		// The bitmap named by s is loaded here and not passed to the superclass, which receives
		// only a and d.
		super(cache, id, label, a, d);

		bitmap = cache.getBitmap(s);
	}

	public void setSelected(boolean sel) {
		setState(sel ? SELECTED_STATE : 1);
	}

	@Override
	public void draw(Canvas canvas) {
		
		if (canvas == null)
			return;

		int state = super.getState();
		Bitmap b = null;
		
		// Any state other than 1 to 4 draws nothing at all.
		switch (state) {
			case 1:
			case 2:
			case 3:
				super.draw(canvas);
				break;

			case SELECTED_STATE:
				b = bitmap;
				break;
		}

		if (b != null)
			canvas.drawBitmap(b, super.getLeft(),super.getTop(), null);
	}

	public boolean isSelected() {
		return (getState() == SELECTED_STATE);
	}
	
	public void toggle() {
		// toggle switches between SELECTED_STATE and 1, so a button in state 2 or 3 becomes
		// selected.
		setState(isSelected() ? 1 : SELECTED_STATE);
	}
	
}
