/*
 * Holds map view values set through plain setters and reads them back through the MapState
 * interface. Only the pixel width and height are checked; every other setter stores its argument
 * unchanged.
 */
package evridor.sdk;

public class MapViewState2 implements MapState {

	private int zoomLevel;
	private double heading;
	private double scale;
	private double centerY;
	private double centerX;
	private int tileSize;
	private int tileCols;
	private int tileRows;
	private int pixelWidth;
	private int pixelHeight;
	
	/**
	 * Both pixel sizes start at zero, which is also the int default, so a new instance reports a 0
	 * by 0 view until the setters run.
	 */
	public MapViewState2() {
		pixelWidth = pixelHeight = 0;
	}
	@Override
	public double getHeading() {
		return this.heading;
	}
	
	public void setCenterX(double latitude) {
		this.centerX = latitude;		
	}
	
	public void setCenterY(double longitude) {
		this.centerY = longitude;
	}
	
	public void setHeading(double heading) {
		this.heading = heading;
	}
	
	@Override
	public int getHeight() {
		return pixelHeight;
	}

	@Override
	public double getLatitude() {
		return this.scale;
	}

	@Override
	public double getLongitude() {
		return this.centerX;
	}

	@Override
	public int getMaxZoom() {
		return this.tileRows;
	}

	@Override
	public int getMinZoom() {
		return this.tileCols;
	}
	@Override
	public double getScale() {
		return this.centerY;
	}

	@Override
	public int getTilt() {
		return this.tileSize;
	}

	@Override
	public int getWidth() {
		return pixelWidth;
	}
	
	@Override
	public int getZoomLevel() {
		return this.zoomLevel;
	}
	public void setScale(double scaleX) {
		this.scale = scaleX;
	}
	public void setTileCols(int stepX) {
		this.tileCols = stepX;
	}
	public void setTileRows(int stepY) {
		this.tileRows = stepY;
	}
	
	/**
	 * Zero is accepted. A negative width such as -1 throws IllegalArgumentException and leaves the
	 * earlier width in place.
	 */
	public void setPixelWidth(int pixelWidth) {
		if (pixelWidth < 0) {
			throw new IllegalArgumentException("Should not be negative value");
		}
		this.pixelWidth = pixelWidth;
	}
	/**
	 * Follows the same rule as the width: a negative value throws before the field changes, so the
	 * stored height is never below zero.
	 */
	public void setPixelHeight(int pixelHeight) {
		if (pixelHeight < 0) {
			throw new IllegalArgumentException("Should not be negative value");
		}
		this.pixelHeight = pixelHeight;
	}
	public void setTileSize(int tileSize) {
		this.tileSize = tileSize;
	}
	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}
}
