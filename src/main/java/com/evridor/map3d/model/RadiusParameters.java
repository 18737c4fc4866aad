package com.evridor.map3d.model;

/**
 * Width and colorFill are stored as given with no check on range or sign. Both can be changed
 * after construction through the chainable setters.
 */
public class RadiusParameters {
	
	/**
	 * Construct an instance of RadiusParameters
	 * @param width Width of the radius in pixel size
	 * @param colorFill The color fill of the radius in argb format
	 */
	public RadiusParameters(int width, int colorFill){
		this.width = width;
		this.colorFill = colorFill;
	}

	private int width;
	private int colorFill;

	/**
	 * Set color fill of the radius
	 * @param colorFill The color fill of the radius in argb format
	 * @return This RadiusParameters object
	 */
	public RadiusParameters colorFill(int colorFill) {
		this.colorFill = colorFill;
		return this;
	}

	/**
	 * Get the color fill of the radius
	 * @return Get the color fill of the radius in argb format
	 */
	public int getColorFill() {
		return colorFill;
	}
	
	/**
	 * Get width of the radius
	 * @return width Width of the radius in pixel size
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Set width of the radius
	 * @param width Width of the radius in pixel size
	 * @return This RadiusParameters object
	 */
	public RadiusParameters width(int width) {
		this.width = width;
		return this;
	}

}
