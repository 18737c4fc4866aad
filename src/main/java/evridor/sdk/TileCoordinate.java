package evridor.sdk;

/**
 * Represents a map tile coordinate.
 */
public class TileCoordinate extends SignalReading {
	/**
	 * These are set only in the constructor, so a TileCoordinate does not change after creation.
	 */
	private int tileX;
	private int tileY;
	private int tileZ;

	/**
	 * Constructs the TileCoordinate instance with the specified parameters.
	 */
	public TileCoordinate(int x, int y, int z, int reserved) {
		// reserved goes to SignalReading unchanged; this class keeps only the three tile values.
		super(reserved);
		this.tileX = x;
		this.tileY = y;
		this.tileZ = z;
	}

	/**
	 * Retrieves the tile X coordinate.
	 * 
	 * @return the tile X coordinate
	 */
	public int getTileX() {
		return tileX;
	}

	/**
	 * Retrieves the tile Y coordinate.
	 * 
	 * @return the tile Y coordinate
	 */
	public int getTileY() {
		return tileY;
	}

	/**
	 * Retrieves the tile Z coordinate.
	 * 
	 * @return the tile Z coordinate
	 */
	public int getTileZ() {
		return tileZ;
	}
}
