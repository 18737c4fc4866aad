package com.evridor.map3d.model;

import android.graphics.Bitmap;

import com.evridor.common.data.Coordinates;

/**
 * {@code PinParameters} is a class to define the parameters to be used for creating a pin.
 * <p>
 * The following options are available:
 * <ul>
 * <li>A {@code position}, passed to {@link PinParameters#position(Coordinates)}, which specifies
 * the geographical location of the pin on the map.</li>
 * <li>A {@code title}, passed to {@link PinParameters#title(String)}.</li>
 * <li>A {@code subtitle}, passed to {@link PinParameters#subtitle(String)}.</li>
 * <li>A {@code selectedImage}, passed to {@link PinParameters#setSelectedImage(PinImageInfo)}.</li>
 * <li>An {@code unselectedImage}, passed to {@link PinParameters#setUnselectedImage(PinImageInfo)}.</li>
 * <li>A {@code leftBannerImage}, a {@code rightBannerImage} and a {@code bannerPriority},
 * passed to the constructor.</li>
 * <li>{@link RadiusParameters}, passed to {@link PinParameters#setRadiusParameters(RadiusParameters)}.</li>
 * <li>A {@code bubble}, passed to {@link PinParameters#bubble(Bubble)}.</li>
 * </ul>
 */
public class PinParameters {

  /**
     * {@code PinImageInfo} holds an image of a pin together with its anchor points.
     * <ul>
     * <li>A {@code bitmap}, passed to {@link PinImageInfo#bitmap(Bitmap)}.
     * <li>A {@code pinAnchor}, the XY-position of the pin's anchor point, passed to
     * {@link PinImageInfo#pinAnchor(float, float)}.
     * <li>A {@code bubbleAnchor}, the XY-position of the pin's bubble anchor point,
     * passed to {@link PinImageInfo#bubbleAnchor(float, float)}.
     * </ul>
     */
	public static class PinImageInfo {
		/**
		 * Stays null until bitmap(Bitmap) is called.
		 */
		private Bitmap bitmap;
		private static final float DEFAULT_PIN_ANCHOR_X = 0.5f;
		private static final float DEFAULT_PIN_ANCHOR_Y = 0.5f;
		
		/**
		 * Two-element arrays where index 0 is x and index 1 is y.
		 */
		private float [] pinAnchorXY;
		private float [] bubbleAnchorXY;
		
		/**
		 * Constructor
		 */
		public PinImageInfo() {
			// Both anchors start at (0.5, 0.5).
			this.pinAnchorXY = new float[2];
			this.bubbleAnchorXY = new float[2];
			
			// set to be default value
			pinAnchorXY[0] = DEFAULT_PIN_ANCHOR_X;
			pinAnchorXY[1] = DEFAULT_PIN_ANCHOR_Y;
			
			bubbleAnchorXY[0] = DEFAULT_PIN_ANCHOR_X;
			bubbleAnchorXY[1] = DEFAULT_PIN_ANCHOR_Y;
		}
		
		/**
		 * Sets the {@code bitmap} as the image of the pin.
		 * @param bitmap Image of the pin.
		 * @return This {@code PinImageInfo} with the new {@code bitmap}.
		 */
		public PinImageInfo bitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}
		
		/**
		 * Sets the {@code x, y} value as the bubble anchor point's position of the Pin.
		 * @param x x position of the bubble anchor point.
		 * @param y y position of the bubble anchor point.
		 * @return This {@code PinImageInfo} with the new {@code bubbleAnchor}.
		 */
		public PinImageInfo bubbleAnchor(float x, float y) {
			// Writes into the existing array without range checks, so arrays returned earlier by
			// getBubbleAnchor see the new values.
			bubbleAnchorXY[0] = x;
			bubbleAnchorXY[1] = y;
			return this;
		}
		
		/**
		 * Gets the bitmap of this object.
		 * @return {@link Bitmap}
		 */
		public Bitmap getBitmap() {
			return this.bitmap;
		}
		
		/**
		 * Gets the anchor point of the Pin's bubble.
		 * @return The {@code float[]} of x,y position of the bubble anchor point
		 */
		public float[] getBubbleAnchor() {
			// Returns the internal array; writing to it changes this anchor.
			return this.bubbleAnchorXY;
		}
		
		/**
		 * Gets the anchor point of the Pin image.
		 * @return The {@code float[]} of x,y position of the anchor point
		 */
		public float[] getPinAnchor() {
			// Returns the internal array, which is shared with the caller.
			return this.pinAnchorXY;
		}
		
		/**
		 * Sets the {@code x, y} value as the pin anchor point's position of the Pin.
		 * @param x x position of the pin anchor point.
		 * @param y y position of the pin anchor point.
		 * @return This {@code PinImageInfo} with the new {@code pinAnchor}.
		 */
		public PinImageInfo pinAnchor(float x, float y) {
			// Writes in place without range checks, the same as bubbleAnchor.
			pinAnchorXY[0] = x;
			pinAnchorXY[1] = y;
			return this;
		}
	}

    /**
     * With the empty constructor every reference field is null, bannerPriority is 0 and visible is
     * false.
     */
    private Coordinates position;
    private PinImageInfo selectedImage;
    private PinImageInfo unselectedImage;
    private PinImageInfo leftBannerImage;
    private PinImageInfo rightBannerImage;
    /**
     * Only the banner constructor clamps this value; the other constructors set it to 0.
     */
    private int bannerPriority; //priority 0~255
    private RadiusParameters radiusParameters;    
    private String title;
    private String subtitle;
    private Bubble bubble;
    private boolean visible;
    
    /**
     * Empty Constructor.
     */
    public PinParameters(){
    }

    /**
     * Constructor.
     * 
     * @param coordinates Position of pin on the map.
     * @param selectedImage   Image for picked up pin.
     * @param unselectedImage Image for general state pin.
     * @param radiusParameters Parameters of the radius area.
     * @param title Title of bubble.
     * @param subtitle Subtitle of bubble.
     * @param bubble Style of bubble
     * @param visible Visibility of the pin.
     */
    public PinParameters(Coordinates coordinates,
            PinImageInfo selectedImage,
            PinImageInfo unselectedImage,
            RadiusParameters radiusParameters,
            String title,
            String subtitle,
            Bubble bubble,
            boolean visible) {
        // Banner images are null and bannerPriority is 0 in this form.
        this.position = coordinates;
        this.selectedImage = selectedImage;
        this.unselectedImage = unselectedImage;
        this.leftBannerImage = null;
        this.rightBannerImage = null;
        this.bannerPriority = 0;
        this.radiusParameters = radiusParameters;
        this.title = title;
        this.subtitle = subtitle;
        this.bubble = bubble;
        this.visible = visible;
    }
    
    /**
     * Constructor.
     * 
     * @param coordinates Position of pin on the map.
     * @param selectedImage   Image for picked up pin.
     * @param unselectedImage Image for general state pin.
     * @param leftBannerImage The image to be shown at left corner of the general pin.
     * @param rightBannerImage The image to be shown at right corner of the general pin.
     * @param bannerPriority The priority level of left and right banner, clamped to 0~255.
     * @param radiusParameters Parameters of the radius area.
     * @param title Title of bubble.
     * @param subtitle Subtitle of bubble.
     * @param bubble Style of bubble
     * @param visible Visibility of the pin.
     */
    public PinParameters(Coordinates coordinates,
            PinImageInfo selectedImage,
            PinImageInfo unselectedImage,
            PinImageInfo leftBannerImage,
            PinImageInfo rightBannerImage,
            int bannerPriority,
            RadiusParameters radiusParameters,
            String title,
            String subtitle,
            Bubble bubble,
            boolean visible) {
        this.position = coordinates;
        this.selectedImage = selectedImage;
        this.unselectedImage = unselectedImage;
        this.leftBannerImage = leftBannerImage;
        this.rightBannerImage = rightBannerImage;
        // A value of 300 becomes 255, and -5 becomes 0.
        if (bannerPriority > 255) {
            bannerPriority = 255;
        } else if (bannerPriority < 0) {
            bannerPriority = 0;
        }
        this.bannerPriority = bannerPriority;
        this.radiusParameters = radiusParameters;
        this.title = title;
        this.subtitle = subtitle;
        this.bubble = bubble;
        this.visible = visible;
    }

    /**
     * Sets the {@code bubble}, which indicates the properties of the Pin's bubble.
     * @param bubble The properties of the Pin's bubble.
     * @return This {@code PinParameters} with the new {@code bubble}.
     */
    public PinParameters bubble(Bubble bubble) {
        // Stored as given; null clears the bubble.
        this.bubble = bubble;
        return this;
    }
    
    /**
     * Gets the priority for the two banner images.
     * 
     * @return The priority for the two banner images.
     */
    public int getBannerPriority() {
      // Always within 0 to 255, since every constructor sets or clamps it and no setter exists.
      return bannerPriority;
    }
    
    /**
     * Gets the properties of the Pin's bubble.
     * @return The properties of the Pin's bubble.
     */
    public Bubble getBubble() {
        return bubble;
    }

    /**
     * Gets the pin id. Always 0.
     * @return The pin id
     */
    public int getPinId() {
        return 0;
    }

    /**
     * Gets the {@link PinImageInfo} of the left banner image of the Pin.
     * 
     * @return The {@link PinImageInfo} of the left banner image of the Pin
     */
    public PinImageInfo getLeftBannerImage() {
        // Null unless set through the banner constructor, because the banner images have no
        // setter.
        return leftBannerImage;
    }
    
    /**
     * Gets the position of the Pin.
     * @return The position of the Pin.
     */
    public Coordinates getPosition() {
        // The stored Coordinates is returned directly, so changes to it reach this object.
        return position;
    }
    
    /**
     * Gets the surrounding area of the Pin.
     * 
     * @return {@code RadiusParameters} of the Pin
     */
    public RadiusParameters getRadiusParameters() {
        return radiusParameters;
    }
    
    /**
     * Gets the {@link PinImageInfo} of the right banner image of this Pin.
     * 
     * @return The {@link PinImageInfo} of the right banner image of the Pin.
     */
    public PinImageInfo getRightBannerImage() {
        // Null unless set through the banner constructor, as with the left banner.
        return rightBannerImage;
    }
    
    /**
     * Gets the {@link PinImageInfo} of the pressed Pin image.
     * 
     * @return The {@link PinImageInfo} of the pressed Pin image.
     */
    public PinImageInfo getSelectedImage() {
        return selectedImage;
    }

    /**
     * Gets the subtitle of Pin.
     * 
     * @return Subtitle of the pin
     */
    public String getSubtitle() {
        return subtitle;
    }
    
    /**
     * Gets the title of Pin.
     * 
     * @return The title of the Pin.
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * Gets the {@link PinImageInfo} of the unpressed Pin image.
     * 
     * @return The {@link PinImageInfo} of the unpressed Pin image.
     */
    public PinImageInfo getUnselectedImage() {
        return unselectedImage;
    }

    /**
     * Gets whether the Pin is visible.
     * 
     * @return Whether the Pin is visible.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Accepts a pin id; the value is not stored.
     * @return This {@code PinParameters}.
     */
    public PinParameters pinId(int id) {
        return this;
    }
    
    /**
     * Sets the {@code position}, which specifies the geographic position of the PIN
     * on map.
     * @param position The geographic position of the PIN.
     * @return this {@code PinParameters} with the new position.
     */
    public PinParameters position(Coordinates position) {
      // Unchecked; null is stored.
      this.position = position;
      return this;
    }
    
    /**
     * Sets the surrounding area of the Pin.
     * 
     * @param radiusParameters The surrounding area of the Pin
     */
    public void setRadiusParameters(RadiusParameters radiusParameters) {
        // Returns void, so unlike title or position it cannot be chained. The same holds for the
        // image and visibility setters.
        this.radiusParameters = radiusParameters;
    }

    /**
     * Sets the {@code selectedImage}, which is the icon displayed when the Pin is being pressed.
     * 
     * @param selectedImage The icon displayed when the Pin is being pressed.
     */
    public void setSelectedImage(PinImageInfo selectedImage) {
        this.selectedImage = selectedImage;
    }

    /**
     * Sets the {@code unselectedImage}, which is the icon displayed when the Pin is not being pressed.
     * 
     * @param unselectedImage The icon displayed when the Pin is not being pressed.
     */
    public void setUnselectedImage(PinImageInfo unselectedImage) {
        this.unselectedImage = unselectedImage;
    }

    /**
     * Sets whether the Pin is visible.
     * 
     * @param visible Whether the Pin is visible.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Sets the {@code title}, which is displayed in the Pin's bubble.
     * 
     * @param title The title to be displayed in the Pin's bubble.
     * @return This {@code PinParameters} with the new title.
     */
    public PinParameters title(String title) {
        // Title and subtitle are stored as given; null or empty strings are kept.
        this.title = title;
        return this;
    }
    
    /**
     * Sets the {@code subtitle}, which is displayed in the Pin's bubble.
     * 
     * @param subtitle The subtitle to be displayed in the Pin's bubble.
     * @return This {@code PinParameters} with the new subtitle.
     */
    public PinParameters subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

}
