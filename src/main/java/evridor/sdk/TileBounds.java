package evridor.sdk;

/**
 * An interface for single tile boundaries in image coordinate
 * 
 * 
 */
public abstract interface TileBounds extends HighlightedText {
	/**
	 * @return the minimum X coordinate of this tile in image coordinate
	 */
	public int getMinX();

	/**
	 * @return the maximum X coordinate of this tile in image coordinate
	 */
	public int getMaxX();

	/**
	 * @return the minimum Y coordinate of this tile in image coordinate
	 */
	public int getMinY();

	/**
	 * @return the maximum Y coordinate of this tile in image coordinate
	 */
	public int getMaxY();
}
