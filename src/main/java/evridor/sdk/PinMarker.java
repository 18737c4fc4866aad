package evridor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKException;
import com.evridor.common.LTKRequest;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Place;
import com.evridor.common.data.Rectangle;
import com.evridor.search.reversegeocode.ReverseGeocodeInformation;
import com.evridor.search.reversegeocode.ReverseGeocodeListener;
import com.evridor.search.reversegeocode.ReverseGeocodeRequest;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.map.android.Pin;
import com.evridor.map.android.PinImage;

/**
 * Map item that draws a Pin and, when selected, an info bubble with its title and subtitle.
 * The PinMarker class holds a Pin object.
 */
public class PinMarker extends MapPinItem {
	
	/**
	 * The pin.
	 */
	public Pin pin;
	
	/*
	 * Title font size
	 */
	private static final float TITLE_TEXT_SIZE_DP = 18;
	
	/*
	 * Subtitle font size 
	 */
	private static final float SUBTITLE_TEXT_SIZE_DP = 12;
	
	/*
	 * Padding between the text rows of the bubble.
	 */
	private static final int LABEL_PADDING_DP = 7;
	
	private float	titleTextSize;
	private float	subtitleTextSize;
	private int		textPadding;
	private float	density;
	
	/**
	 * One Paint shared by every PinMarker. getPaint resets it on each call, so its settings only
	 * last until the next getPaint call. Use it on one thread at a time.
	 */
	private static Paint sharedPaint;
	
	private ReverseGeocodeRequest geocodeRequest = null;
	
	/**
	 * Creates a PinMarker object with a provided pin.
	 * @param pin The pin to be held by the PinMarker object.
	 */
	public PinMarker(Pin pin) {
		super(1);
		this.pin = pin;
	}
	
	/**
	 * Gets the underlying Pin object held by the PinMarker.
	 * @return The Pin object.
	 */
	public Pin getPin() {
		return pin;
	}
	
	/**
	 * Returns a string with an ellipsis at the end if the text is too long for the bubble.
	 * 
	 * @param canvas				Canvas
	 * @param text				Text to ellipsize.
	 * @param targetPixels		Desired text width in pixels.
	 * @param sizeDps				Text size.
	 * @param bold					True if text is bold.
	 * @return Ellipsized string that fits within targetPixels
	 */
	private String ellipsize(Canvas canvas, String text, int targetPixels, float sizeDps, boolean bold)
	{
		Paint paint = getPaint();

		paint.setColor(0xFF000000); // Opaque Black
		paint.setTypeface(bold? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		paint.setTextSize(sizeDps);
        paint.setAntiAlias(true);
        
		// breakText counts how many leading characters fit in targetPixels. sizeDps is used as a
		// pixel size; callers pass the density-scaled sizes, e.g. 36 for the title at density 2.
		int chars = paint.breakText(text, true, targetPixels, null);
        // Text that fits is returned unchanged.
        if (chars < text.length()) {
        	float[] widths = new float[1];
        	paint.getTextWidths(new String("."), widths);
        	// Room for three dots is kept back before cutting. With a 200 px target and a 5 px
        	// dot, the text is cut to fit 185 px and "..." is appended.
        	int chars2 = paint.breakText(text, true, targetPixels - (int)(3 * widths[0]), null);
        	text = text.substring(0, chars2);
        	text += "...";
        }
        return text;
	}
	
	/**
	 * Compute the required size for the bubble.
	 * @param context		Context
	 * @param layer	Layer
	 * @param title		Place title.
	 * @param subtitle		Place subtitle.
	 * @param retDim		An array in which the width and height should be returned.
	 */
	private void measureBubble(Context context, MapLayer2 layer, String title, String subtitle, int[] retDim) {
		Rect bounds = new Rect();
		int totalWidth = 0, totalHeight = 0;
		
		// Empty strings are measured as "..." so each row keeps a non-zero height. A null title or
		// subtitle would throw here.
		if (title.length() == 0) title = "...";
		if (subtitle.length() == 0) subtitle = "...";

		// Must run before the text sizes and padding below are read, because they stay 0 until
		// loaded.
		loadDensity(context);
		
		TextView text = new TextView(context);
		TextPaint p = text.getPaint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(titleTextSize);
        p.setAntiAlias(true);
		p.getTextBounds(title, 0, title.length(), bounds);
		int titleWidth = bounds.width();
		// totalHeight is still 0, so each row adds its text height plus textPadding. At padding
		// 14, rows of 26 and 18 px give a subtitleHeight of 72.
		int titleHeight = bounds.height() + totalHeight + textPadding;
		
		p.setTextSize(subtitleTextSize);
		p.setTypeface(Typeface.DEFAULT);
		p.getTextBounds(subtitle, 0, subtitle.length(), bounds);
		int subtitleWidth = bounds.width();
		int subtitleHeight = bounds.height() + titleHeight + textPadding;

		totalWidth = Math.max(titleWidth, subtitleWidth) + totalWidth;
		// The bubble is never shorter than the begin image, so the bitmap pieces are not cut off.
		totalHeight = Math.max(MapPinLayerManager.getBubbleImage(0).getImage().getHeight(),
				subtitleHeight);

		retDim[0] = totalWidth;
		retDim[1] = totalHeight;
	}
	
	/**
	 * Draw the bubble.
	 * @param canvas		The canvas to draw on.
	 * @param layer			The layer in which the bubble may appear.
	 */
	private void drawBubble(Canvas canvas, MapLayer2 layer) {
		PinImage begin = MapPinLayerManager.getBubbleImage(0);
		PinImage end = MapPinLayerManager.getBubbleImage(2);
		PinImage tip = MapPinLayerManager.getBubbleImage(3);
		PinImage middle = MapPinLayerManager.getBubbleImage(1);
		Rectangle bounds = new Rectangle();
		int i;
		
		// Get the bubble bounds in pixel space.
		computeBubbleRect(layer, bounds);
		
		// hasCachedAnchor is set by the computeBubbleRect call just above, so that call must stay
		// first.
		if (hasCachedAnchor) {
			// A cached bubble rectangle exists; let the layer root draw it at the cached anchor.
			layer.getParent().getLayerRoot().drawLayer(canvas, getID(), anchorX, anchorY);
		}
		else {
			int top = bounds.getTop();

			// Draw the beginning (left side) of the bubble.
			canvas.drawBitmap(begin.getImage(), bounds.getLeft(), top, null);

			// Draw the middle part of the bubble.
			int middleStart = bounds.getLeft() + begin.getImage().getWidth();
			// middleEnd is the tip's left edge, which centres the tip on the pin's x. The last
			// middle tile may run past it; the tip is drawn afterwards and covers the overlap.
			int middleEnd = screenPos[0] - tip.getImage().getWidth() / 2;

			int middleWidth = middle.getImage().getWidth();
			for (i = middleStart; i < middleEnd; i += middleWidth) {
				canvas.drawBitmap(middle.getImage(), i, top, null);
			}

			// Draw the tip.
			canvas.drawBitmap(tip.getImage(), middleEnd, top, null);

			// Draw the middle to the right of the tip.
			for (i = middleEnd + tip.getImage().getWidth(),middleEnd = bounds.getLeft() + bounds.getWidth() - end.getImage().getWidth();
					i < middleEnd; i += middleWidth) {
				canvas.drawBitmap(middle.getImage(), i, top, null);
			}

			// Draw the end (right side) of the bubble.
			canvas.drawBitmap(end.getImage(), middleEnd, top, null);

			// Compute the width for the 2 lines of text.
			int textAreaWidth = layer.getViewport().getWidth() - (end.getImage().getWidth() + begin.getImage().getWidth());

			// Draw the address in the bubble.
			Paint p = getPaint();
			// 4 dp of space above the title, e.g. 8 px at density 2.
			int titleTextPaddingPixels = (int)(4 * density);
			p.setColor(0xFF000000); // Opaque Black
			p.setTypeface(Typeface.DEFAULT_BOLD);
			p.setTextSize(titleTextSize);
	        p.setAntiAlias(true);
			
			Paint.FontMetrics metrics = p.getFontMetrics();
			// Ascent is negative, so this baseline puts the top of the glyphs at top.
			float baseline = -metrics.ascent;
			if (pin.getTitle() != null) {
				// ellipsize resets the shared Paint and sets it up itself while the arguments are
				// evaluated. Its settings, which match the lines above, are what drawText uses.
				canvas.drawText(ellipsize(layer.getLayerInfo().getCanvas(), pin.getTitle(),
						textAreaWidth, titleTextSize, true),
						bounds.getLeft() + begin.getImage().getWidth(),
						top + baseline + titleTextPaddingPixels, p);
			}

			// Measured while the title font is still set, so the subtitle sits one title line
			// lower.
			int lineSpacing = (int)p.getFontSpacing();
			p.setTypeface(Typeface.DEFAULT);
			p.setTextSize(subtitleTextSize);
			// getSubTitle must not return null here. An empty subtitle draws nothing.
			if (pin.getSubTitle().length() > 0) {
				canvas.drawText(ellipsize(layer.getLayerInfo().getCanvas(), pin.getSubTitle(),
						textAreaWidth, subtitleTextSize, false),
						bounds.getLeft() + begin.getImage().getWidth(),
						top + baseline + lineSpacing - 1, p);
			}
		}
	}

	/**
	 * Check whether the pin or its bubble intersects the viewport.
	 * @param layer		The layer whose viewport area to use.
	 * @return whether the pin needs to be drawn.
	 */
	private boolean isVisibleInViewport(MapLayer2 layer)
	{
		Rectangle rect = layer.getViewport();
		Rectangle bound = getPinBounds(layer);
		if(bound.intersects(rect)) {
			return true;
		}
		
		// The bubble is checked only for a selected pin. computeBubbleRect overwrites bound.
		if (isSelected()) {
			computeBubbleRect(layer, bound);
			if(bound.intersects(rect)) {
				return true;
			}
		}
		
		return false;
	}
	
	protected static Paint getPaint() {
		if(sharedPaint==null)
		{
			sharedPaint =new Paint();
		}
		if(sharedPaint!=null)
		{
			sharedPaint.reset();
		}
		return sharedPaint;
	}
	
	/**
	 * Anchor of a cached bubble rectangle.
	 */
	private int		anchorX;
	private int		anchorY;
	private boolean hasCachedAnchor = false;
	private void loadDensity(Context context) {
		// Get the screen resolution.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// All sizes are in pixels. At density 1.5 the title is 27, the subtitle 18 and the padding
		// (int)10.5 = 10.
		density = dm.density;
		titleTextSize = density * TITLE_TEXT_SIZE_DP;
		subtitleTextSize = density * SUBTITLE_TEXT_SIZE_DP;
		textPadding = (int)(density * LABEL_PADDING_DP);
	}
	
	/**
	 * The image is placed so its tip point lands on the pin's screen position, shifted by x and y.
	 * Screen (100,200) with tip (12,40) draws at (88,160).
	 */
	public void drawPin(Canvas canvas, Rectangle clip, MapLayer2 layer, int x, int y, boolean isEditableLayer) {
		computeScreenPosition(layer, screenPos);
		PinImage pi = pin.getPinImage();
		if (pi != null) {
			x = screenPos[0] - pi.getTipX() + x;
			y = screenPos[1] - pi.getTipY() + y;

			// x and y must be computed before this call, because the helpers overwrite screenPos
			// with the unanimated pixel.
			if (isVisibleInViewport(layer)) {
				Bitmap img = pi.getImage();
				if (img != null) {
					canvas.drawBitmap(img, x, y, null);
					
					if (isSelected()) {
						// The bubble is drawn after the pin, so it lies on top of it.
						drawBubble(canvas, layer);
					}
				}
			}
		}

	}

	@Override
	public void drawPin(Canvas canvas, Rectangle clip, MapLayer2 layer, boolean isEditableLayer) {
		drawPin(canvas, clip, layer, 0, 0, isEditableLayer);
	}
	
	/**
	 * Only one request is held at a time; the previous one is cancelled first.
	 */
	protected void startReverseGeocode(LTKContext ltkContext, ReverseGeocodeListener rgListener) {
		cancelGeocodeRequest();
		
		geocodeRequest = new ReverseGeocodeRequest(ltkContext, getLatitude(), getLongitude(), false, rgListener);
		geocodeRequest.startRequest();
	}
	
	protected void computeScreenPosition(MapLayer2 layer, int screenPos[]) 
	{
		AnimationController pio = layer.getLayerOptions();
		if (pio != null && pio.hasFlagStart()) {
			MapLayer5 tx = (MapLayer5) layer.getViewState();
			int[] curMapPos = new int[2];
			tx.fillZoomBounds(curMapPos);
			
			// Zoom bounds are the cache key, so the target pixel is recomputed only when they
			// change.
			if (curMapPos[0] != lastMapPos[0] || curMapPos[1] != lastMapPos[1]) {
				/*
				 * the map has been moved, recompute the destination pixel
				 */
				positionValid = false;
				/*
				 * save to avoid recomputing repeatedly
				 */
				lastMapPos[0] = curMapPos[0];
				lastMapPos[1] = curMapPos[1];
			}
			
			if (!positionValid) {
				// map has been moved, recompute the destination pixel
				positionValid = true;
				tx.draw(getLatitude(), getLongitude(), previousPixel, currentPixel);
			}
			
			screenPos[0] = currentPixel[0];
			screenPos[1] = currentPixel[1];
			if (previousPixel[0] != currentPixel[0] || previousPixel[1] != currentPixel[1]) 
			{
				// animation is still going on
	            float coef = pio.getFinalScale();
	            // Interpolates between the previous and current pixels. From (100,50) to (200,150)
	            // with coef 0.25 this gives (125,75).
	            screenPos[0] = previousPixel[0] + (int)(coef * (currentPixel[0] - previousPixel[0]));
	            screenPos[1] = previousPixel[1] + (int)(coef * (currentPixel[1] - previousPixel[1]));
	        }
		} else {
			// Clearing the cache means the next animated pass recomputes the target pixel.
			positionValid = false;
			lastMapPos[0] = -1;
			lastMapPos[1] = -1;
			
			computePixel(getLatitude(), getLongitude(), layer, screenPos);
			if (layer.isFocusable()) {
				ScaleUtils.scalePoint(layer.getMarker(), screenPos);
			}
		}
	}
	
	/**
	 * Compute the bubble rect in pixel space. A bubble that runs off the
	 * viewport is shifted towards it.
	 * @param layer The layer in which the bubble appears.
	 * @param rect Is the rectangle updated with the bounds of the bubble.
	 * @return true if a cached bubble rectangle was used.
	 */
	public boolean computeBubbleRect(MapLayer2 layer, Rectangle rect) {
		// The pin must have a pin image, or getTipY throws.
		computeScreenPosition(layer, screenPos);
		PinImage pi = pin.getPinImage();
		int pinTipY = pi.getTipY();
		
		// Determine the bubble dimensions
		hasCachedAnchor = false;
		// The anchor is the top of the pin image: the pin's y minus the tip offset.
		Rectangle bubbleRect = layer.getParent().getLayerRoot().getTileRect(getID(), screenPos[0], screenPos[1] - pinTipY);
		if (bubbleRect != null) {
			rect.set(bubbleRect);
			anchorX = screenPos[0];
			anchorY = screenPos[1] - pinTipY;
			hasCachedAnchor = true;
			return true;
		}

		Context nbContext =  ((NBIContextImpl)layer.getLtkContext().getInternalObject()).getAndroidContext();
		Rectangle vp = layer.getViewport();
		PinImage begin = MapPinLayerManager.getBubbleImage(0);
		PinImage end = MapPinLayerManager.getBubbleImage(2);
		PinImage tip = MapPinLayerManager.getBubbleImage(3);
		PinImage middle = MapPinLayerManager.getBubbleImage(1);
		int maxTextWidth = vp.getWidth() - (end.getImage().getWidth() + begin.getImage().getWidth());

		// Determine the size of the bubble.
		loadDensity(nbContext); // Get the density for the context.
		// Sample text gives the bubble a size when the pin has no title or subtitle.
		String address = new String("123");
		String subaddress = new String("456");
		String title = address, subtitle = subaddress;
		if (pin.getTitle() != null) {
			title = pin.getTitle();
		}
		if (pin.getSubTitle().length() > 0) {
			subtitle = pin.getSubTitle();
		}
		
		title = ellipsize(layer.getLayerInfo().getCanvas(), title.toString(), maxTextWidth, titleTextSize, true);
		subtitle = ellipsize(layer.getLayerInfo().getCanvas(), subtitle.toString(), maxTextWidth, subtitleTextSize, false);
		
		int[] dim = new int[2];
		measureBubble(nbContext, layer, title.toString(), subtitle.toString(), dim);

		// Width is either the width of the text or the width of the pin tip.
		int width = Math.max(dim[0], tip.getImage().getWidth());
		int bubbleHeight = dim[1];
		// The bubble top sits one tip-image height above the top of the pin image.
		int top = screenPos[1] - tip.getImage().getHeight() - pinTipY;

		// Center the bubble over this position.
		int startPixel = screenPos[0] - width / 2;
		int endPixel = width + startPixel + end.getImage().getWidth();

		// The bubble grows outward from the tip in steps of the middle image width.
		int tipLeft = screenPos[0] - tip.getImage().getWidth() / 2;
		int startBubble = tipLeft;
		int middleWidth = middle.getImage().getWidth();
		// The edges step outward from the tip in whole middle tiles, so drawBubble's tiling lines
		// up. With x 200, width 100, tip 20, middle 10 and caps 15: left 135, width 135.
		while (startBubble > startPixel) {
			startBubble -= middleWidth;
		}
		startBubble -= begin.getImage().getWidth();
		rect.setLeft(startBubble);

		int endBubble = tipLeft + tip.getImage().getWidth();
		while (endBubble < endPixel) {
			endBubble += middleWidth;
		}
		// endBubble now holds the width, not a coordinate.
		endBubble -= startBubble;

		rect.setWidth(endBubble);
		rect.setTop(top);
		rect.setHeight(bubbleHeight);
		
		int offset = begin.getImage().getWidth() + tip.getImage().getWidth() / 2;

		// A bubble past the left edge is moved to x 0, but never further right than the pin x
		// minus offset. That keeps the tip reachable, e.g. pin x 10 with offset 25 gives left -15.
		// The right side mirrors this.
		if(rect.getLeft()<0) {
			if(screenPos[0] - offset > 0) {
				rect.setLeft(0);
				return false;
			} 
			rect.setLeft(screenPos[0] - offset);
			return false;
		} else if (rect.getLeft()+rect.getWidth() > vp.getWidth()) {
			if(screenPos[0] + offset < vp.getWidth()) {
				rect.setLeft(vp.getWidth() - rect.getWidth());
				return false;
			}
			rect.setLeft(screenPos[0] + offset - rect.getWidth());
			return false;
		}
		// Returns true only when the cached rectangle was used.
		return false;
	}
	
	/**
	 * Send a reverse geocode request to get the address of this pin.
	 */
	public void requestAddress(final MapLayer2 layer) {
		// Clears the old place data. The title then shows the progress text until a callback
		// replaces it.
		setAddressUnavailable(layer);
		pin.setTitle(layer.getLayerGroup().getString("pin_getting_address"));
		
		startReverseGeocode(layer.getLtkContext(), new ReverseGeocodeListener(){

			public void onRequestCancelled(LTKRequest request) {
				
			}

			public void onRequestComplete(LTKRequest request) {
				
			}

			public void onRequestError(LTKException error, LTKRequest request) {
				setAddressUnavailable(layer);
				layer.attachChild(layer, null);
			}

			public void onRequestProgress(int progress, LTKRequest request) {
				
			}

			public void onRequestStart(LTKRequest request) {
				
			}

			public void onRequestTimeOut(LTKRequest request) {
				// Error and timeout both fall back to the unavailable state.
				setAddressUnavailable(layer);
				layer.attachChild(layer, null);
			}

			public void onReverseGeocode(ReverseGeocodeInformation rgi,
					ReverseGeocodeRequest request) {
				
				MapLocation mapLocation = rgi.getMapLocation();
				
				String title = mapLocation.getAreaName();
				
				
				Place place = new Place(title, mapLocation);
				// The title is cleared first, so if setPlace leaves it empty the drag hint is
				// shown instead.
				pin.setTitle("");
				pin.setPlace(place);
				if (pin.getTitle().length() == 0) {
					pin.setTitle(layer.getLayerGroup().getString("pin_drag_to_move"));
				}
				pin.setValidPlaceInfo(true);
				layer.attachChild(layer, null);
			}
			
		});
		
	}
	
	/**
	 * Gets the height of the pin image.
	 */
	public int getPinHeight() {
		// Throws if the pin has no image.
		return pin.getPinImage().getImage().getHeight();
	}

	/**
	 * Cancels a reverse geocode request.
	 */
	protected void cancelGeocodeRequest() {
		if (geocodeRequest != null) {
			geocodeRequest.cancelRequest();
			geocodeRequest = null;
		}
	}
	
	public double getErrorRadius() {
		return (pin != null) ? pin.getErrorRadius() : 0;
	}

	@Override
	protected Pin.HaloAttributes getHaloAttributes() {
		if (pin != null) {
			Pin.HaloAttributes attributes = pin.getHaloAttributes();
			if (attributes != null) {
				return attributes;
			}
		}
		return super.getHaloAttributes();
	}

	@Override
	public double getLatitude() {
		// -999 is outside every latitude and longitude range, so it marks a missing location.
		if (pin == null || pin.getPlace() == null || pin.getPlace().getLocation() == null)
			return -999;
		
		return pin.getPlace().getLocation().getLatitude();
	}

	@Override
	public double getLongitude() {
		if (pin == null || pin.getPlace() == null || pin.getPlace().getLocation() == null)
			return -999;
		
		return pin.getPlace().getLocation().getLongitude();
	}
	
	/**
	 * Compute the bounding rect of the pin image in pixel space.
	 * @param layer The layer in which the pin appears.
	 * @return Pin bounds rectangle.
	 */
	public Rectangle getPinBounds(MapLayer2 layer) {
		Rectangle out = new Rectangle();
		// Uses the unanimated pixel and overwrites screenPos. Without a pin image the result is an
		// empty Rectangle; without a bitmap it is a 1x1 box.
		computePixel(getLatitude(), getLongitude(), layer, screenPos);
		PinImage pi = pin.getPinImage();
		if (pi != null) {
			int x = screenPos[0] - pi.getTipX();
			int y = screenPos[1] - pi.getTipY();
			out.setLeft(x);
			out.setTop(y);
			Bitmap img = pi.getImage();
			if (img != null) {
				out.setWidth(img.getWidth());
				out.setHeight(img.getHeight());
			} else {
				out.setWidth(1);
				out.setHeight(1);
			}
		}
		
		return out;
	}
	
	/**
	 * Compute the bounding rect of the pin in pixel space including the bubble rect.
	 * @param layer The layer in which the pin appears.
	 * @return Bounds of the pin and its bubble.
	 */
	public Rectangle getBoundsWithBubble(MapLayer2 layer) {
		Rectangle rect = new Rectangle();
		computeBubbleRect(layer, rect);
		
		MapTransform mt = layer.getViewState();
		computePixel(getLatitude(), getLongitude(), layer, screenPos);
		PinImage pi = pin.getPinImage();
		if (pi != null) {
			int x = screenPos[0] - pi.getTipX();
			int y = screenPos[1] - pi.getTipY();
			// The union is formed only when the pin corner lies inside the view state. Otherwise
			// only the bubble rectangle is returned.
			if (mt.containsPoint(x, y)) {
				Bitmap img = pi.getImage();
				if (img != null) {
					Rect out = new Rect();
					int right = x + img.getWidth();
					int bottom = y + img.getHeight();
					int rectBottom = rect.getTop() + rect.getHeight();
					int rectRight = rect.getLeft() + rect.getWidth();
					out.left = Math.min(rect.getLeft(), x);
					out.top = Math.min(rect.getTop(), y);
					out.right = Math.max(right, rectRight);
					out.bottom = Math.max(bottom, rectBottom);
					
					rect.setLeft(out.left);
					rect.setTop(out.top);
					rect.setWidth(out.width());
					rect.setHeight(out.height());
				}
			}
		}

		return rect;
	}
	
	protected void setAddressUnavailable(MapLayer2 layer) {
		pin.setValidPlaceInfo(false);
		pin.setTitle(layer.getLayerGroup().getString("pin_info_not_available"));
		pin.setSubTitle("");
	}

	@Override
	public void setLatitude(double lat) {
		// Ignored when the pin has no place location, and likewise for longitude.
		if (pin != null && pin.getPlace() != null && pin.getPlace().getLocation() != null) {
			pin.getPlace().getLocation().setLatitude(lat);
		}
	}

	@Override
	public void setLongitude(double lng) {
		if (pin != null && pin.getPlace() != null && pin.getPlace().getLocation() != null) {
			pin.getPlace().getLocation().setLongitude(lng);
		}
	}

	/**
	 * Sets the pin image on a pin marker item object.
	 * @param image Pin image.
	 */
	public boolean setPinImage(PinImage image) {
		// Returns false when there is no pin.
		if (pin != null)
			return pin.setPinImage(image);
		return false;
	}
	
}
