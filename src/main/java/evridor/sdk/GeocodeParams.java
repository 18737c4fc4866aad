/*
 * Mutable holder for a coordinate pair and display options: language, a locked flag, an animated
 * flag and a float scale. The constructor sets only latitude and longitude. Language stays null,
 * scale stays 1.0f and both flags stay false until their setters run. No setter checks the range
 * of its value.
 */
package evridor.sdk;

public class GeocodeParams {

	private String language;
	
	private boolean locked = false;
	
	private float scale = 1.0f;

	private boolean animated = false;

	private double latitude;
	
	private double longitude;

	public GeocodeParams(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public void setAnimated(boolean animated) {
		this.animated = animated;
	}
	
	public String getLanguage() {
		return this.language;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public float getScale() {
		return this.scale;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isLocked() {
		return this.locked;
	}
	
	public boolean isAnimated() {
		return this.animated;
	}
}
