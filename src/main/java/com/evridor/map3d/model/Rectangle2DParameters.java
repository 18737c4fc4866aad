package com.evridor.map3d.model;

import android.graphics.Bitmap;

import com.evridor.common.data.Coordinates;

/**
 * Class represents parameters of a Rectangle2D.
 * Instances of this class can be modified.
 */
public class Rectangle2DParameters {
	/**
	 * The default constructor leaves points null, heading 0 and visible false, with center set to
	 * a new Coordinates and size to {0, 0}.
	 */
	private Coordinates center;
	private float[] size;
	private float heading;
	private Texture texture;
	private Bitmap bitmap;
	private boolean visible;
	private Coordinates[] points;

	/**
	 * Construct an instance of Rectangle2dParameters
	 */
	public Rectangle2DParameters(){
		center = new Coordinates();
		size = new float[2];
	}

	/**
	 * Sets the bitmap. 
	 * NOTE: must set either a bitmap or a texture.
	 * @param bitmap The bitmap.
	 * @return This Rectangle2DParameters object
	 *
	 */
	public Rectangle2DParameters bitmap(Bitmap bitmap) {
		// Bitmap and texture are exclusive: setting one while the other is non-null throws.
		// Passing null always succeeds, which is how one is cleared before the other is set.
		if ((bitmap != null) && (this.texture != null)) {
			throw new RuntimeException("Cannot set both bitmap and texture for Rectangle2D!");
		}
		this.bitmap = bitmap;
		return this;
	}

	/**
	 * Sets the center.
	 *
	 * @param center The Center coordinates.
	 * @return This Rectangle2DParameters object
	 */
	public Rectangle2DParameters center(Coordinates center) {
		this.center = center;
		return this;
	}

	/**
	 * Gets a reference to the bitmap that is used to create the texture.
	 * @return The bitmap.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Gets the center.
	 * @return The Center coordinates.
	 */
	public Coordinates getCenter() {
		return center;
	}

	/**
	 * Gets the heading
	 * @return The heading.
	 */
	public float getHeading() {
		return heading;
	}

	/**
	 * Gets the point
	 * @return the point
	 */
	public Coordinates[] getPoints() {
		return points;
	}

	/**
	 * Gets the size.
	 *
	 * @return The size.
	 */
	public float[] getSize() {
		return size;
	}

	/**
	 * Gets a reference to the texture that is used by the rectangle when rendering it.
	 *
	 * @return The texture.
	 */
	public Texture getTexture() {
		return this.texture;
	}

	/**
	 * Sets the heading.
	 * @param heading The heading.
	 * @return This Rectangle2DParameters object
	 */
	public Rectangle2DParameters heading(float heading) {
		this.heading = heading;
		return this;
	}

	/**
	 Returns true if this primitive is visible on the map scene.
	 @return true if the primitive is visible on the map scene.
	 */
	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Sets the size.
	 * @param width The width.
	 * @param height The height.
	 * @return This Rectangle2DParameters object
	 */
	public Rectangle2DParameters size(float width, float height) {
		// Index 0 holds the width and index 1 the height. getSize returns this same array, so
		// writes through it change this object.
		this.size[0] = width;
		this.size[1] = height;
		return this;
	}

	/**
	 * Sets the texture. 
	 * Note: must set either a bitmap or a texture. 
	 * @param texture The texture.
	 * @return This Rectangle2DParameters object
	 */
	public Rectangle2DParameters texture(Texture texture) {
		// This is the same exclusivity rule as bitmap(Bitmap), checked from the texture side.
		if ((texture != null) && (this.bitmap != null)) {
			throw new RuntimeException("Cannot set both bitmap and texture for Rectangle2D!");
		}
		this.texture = texture;
		return this;
	}
	
	/**
	 * Sets whether the rectangle should be visible on the map scene.
	 * @param visible Set true if the rectangle should be visible on the map scene.
	 * @return This Rectangle2DParameters object
	 */
	public Rectangle2DParameters visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	/**
	 * Unlike the setters, the constructors do not check bitmap against texture; each one sets only
	 * one of them.
	 */
	public Rectangle2DParameters(Coordinates center, float width, float height, int heading, Texture texture, boolean visible) {
		this.center = center;
		this.size = new float[2];
		this.size[0] = width;
		this.size[1] = height;
		this.heading = heading;
		this.texture = texture;
		this.visible = visible;
	}

	/**
	 * The center is the plain mean of the points: (0,0) and (2,4) give (1,2). An empty array makes
	 * both means 0/0, which is NaN, and a null array or null element throws NullPointerException.
	 * Size is fixed at 100 by 100 and heading at 0 whatever the points span.
	 */
	public Rectangle2DParameters(Coordinates[] points, Texture texture, boolean visible) {
		// The array is kept, not copied, so later edits show through getPoints. The center,
		// however, is computed once here and does not follow those edits.
		this.points = points;
		this.texture = texture;
		this.visible = visible;

		double tempLat = 0;
		double tempLong = 0;
		for (int i = 0; i < points.length; i++) {
			tempLat += points[i].getLatitude();
			tempLong += points[i].getLongitude();
		}

		tempLat = tempLat / points.length;
		tempLong = tempLong / points.length;
		this.center = new Coordinates(tempLat, tempLong);
		this.size = new float[2];
		this.size[0] = 100;
		this.size[1] = 100;
		this.heading = 0;
	}

	public Rectangle2DParameters(Coordinates center, float width, float height, int heading, Bitmap bitmap, boolean visible) {
		this.center = center;
		this.size = new float[2];
		this.size[0] = width;
		this.size[1] = height;
		this.heading = heading;
		this.bitmap = bitmap;
		this.visible = visible;
	}

	/**
	 * Uses the same center averaging and fixed size as the texture form; only the image source
	 * differs.
	 */
	public Rectangle2DParameters(Coordinates[] points, Bitmap bitmap, boolean visible) {
		this.points = points;
		this.bitmap = bitmap;
		this.visible = visible;

		double tempLat = 0;
		double tempLong = 0;
		for (int i = 0; i < points.length; i++) {
			tempLat += points[i].getLatitude();
			tempLong += points[i].getLongitude();
		}

		tempLat = tempLat / points.length;
		tempLong = tempLong / points.length;
		this.center = new Coordinates(tempLat, tempLong);
		this.size = new float[2];
		this.size[0] = 100;
		this.size[1] = 100;
		this.heading = 0;
	}
}
