package evridor.sdk;

import java.util.Hashtable;

/**
 * A TileLayerInfo object contains static information about a tile layer.
 */

public class TileLayerInfo {

	/**
	 * A string constant indicating that the tile server url includes a format
	 * specification.
	 * 
	 * @see #getParam
	 */
	public static final String FORMAT_KEY = "$fmt";

	/**
	 * A string constant indicating that the tile server url includes a vector
	 * map format specification.
	 * 
	 * @see #getParam
	 */
	public static final String VFORMAT_KEY = "$vfmt";

	/**
	 * A string constant indicating maps from this provider can be switched
	 * between day and night mode by changing a URL parameter
	 */
	public static final String TOD_MODE_KEY = "tod-mode";

	/**
	 * No setter checks ranges or consistency: minZoom may exceed maxZoom, and rows and cols are
	 * not derived from minX, minY or maxX.
	 */
	private String format;
	private String name;
	private String label;
	private int minZoom;
	private int tileWidth;
	private int maxZoom;
	private int minX;
	private int minY;
	private int maxX;
	private String attribution;
	private int rows;
	private int cols;
	private String type;
	/**
	 * One table per object, created with it. getParams returns this same table, so changes made
	 * through it are seen by getParam.
	 */
	private Hashtable params = new Hashtable();

	/**
	 * Protected, so outside subclasses and the package, instances come from create.
	 */
	protected TileLayerInfo() {
	}

	/**
	 * Creates a new, empty TileLayerInfo object. The key is not used.
	 * 
	 * @param key
	 *            A string indexing the tile layer
	 * @return A new TileLayerInfo object
	 */
	public static TileLayerInfo create(String key) {
		// The key is ignored. Each call returns a new object whose ints are 0 and whose strings
		// are null until set.
		return new TileLayerInfo();
	}

	/**
	 * getName returns the name attribute of this tile layer
	 * 
	 * @return the value of the name attribute
	 */
	public String getName() {

		return name;
	}

	/**
	 * Sets the minimum zoom level for this layer
	 * 
	 * @param minZoom
	 *            the minimum zoom level for this layer
	 */
	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}

	/**
	 * Returns the number of tile rows for the map
	 * 
	 * @return the row count
	 */
	public int getRows() {

		return rows;
	}

	/**
	 * Returns the number of tile columns for the map
	 * 
	 * @return the column count
	 */
	public int getCols() {

		return cols;
	}

	/**
	 * Returns the collection of URL parameters for this layer
	 * 
	 * @return the table of added parameters
	 */
	public Hashtable getParams() {
		// This is the live table, not a copy.
		return params;
	}

	/**
	 * Returns the Attribution text for this layer
	 * 
	 * @return the attribution string
	 */
	public String getAttribution() {

		return attribution;
	}

	/**
	 * Returns the minimum X tile index for this layer
	 * 
	 * @return the minimum X value
	 */
	public int getMinX() {

		return minX;
	}

	/**
	 * Returns the minimum Y tile index for this layer
	 * 
	 * @return the minimum Y value
	 */
	public int getMinY() {
		return minY;
	}

	/**
	 * Returns the maximum X tile index for this layer
	 * 
	 * @return the maximum X value
	 */
	public int getMaxX() {
		return maxX;
	}

	/**
	 * setType sets the tile layer type string.
	 * 
	 * @param type
	 *            the tile layer type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * setTileWidth sets the width of the tile images for this layer
	 * 
	 * @param tileWidth
	 *            the tileWidth in pixels
	 */
	public void setTileWidth(int tileWidth) {
		this.tileWidth = tileWidth;
	}

	/**
	 * setMaxZoom sets the maximum zoom as defined by the tile provider
	 * 
	 * @param maxZoom
	 *            the maximum allowable for this tile layer
	 */
	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}

	/**
	 * setLabel sets the label string for this layer as presented to the user
	 * 
	 * @param label
	 *            the text name presented to the user for this type of layer
	 */
	public void setLabel(String label) {
	
		this.label = label;
	}

	/**
	 * getMinZoom returns the minimum zoom set for this tile layer
	 * 
	 * @return int minimum zoom level
	 */
	public int getMinZoom() {
		return minZoom;
	}

	/**
	 * getFormat returns the format for this tile layer
	 * 
	 * @return the format supported by this tile provider
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * getMaxZoom returns the maximum zoom supported by this tile layer
	 * 
	 * @return the maximum supported map zoom for this layer
	 */
	public int getMaxZoom() {
		return maxZoom;
	}

	/**
	 * Returns the layer type
	 * 
	 * @return the layer type
	 */
	public String getType() {

		return type;
	}

	/**
	 * Returns the parameter assigned to the key specified, or null if no such
	 * parameter exists
	 * 
	 * @param key
	 *            the string parameter key
	 * @return the parameter
	 */
	public String getParam(String key) {

		// A value stored through getParams that is not a String makes this cast throw
		// ClassCastException. A null key makes Hashtable throw NullPointerException.
		return (String) params.get(key);

	}

	/**
	 * Sets the attribution text for this tile layer.
	 * 
	 * @param str
	 *            the attribution text to be added to this layer
	 */
	public void setAttribution(String str) {
		attribution = str;
	}

	/**
	 * setName assigns a name for this tile layer.
	 * 
	 * @param name
	 *            the name used to identify this provider
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the minumum X value for this tile layer
	 * 
	 * @param minx
	 *            the starting x tile identifier for this layer
	 */
	public void setMinX(int minx) {
		minX = minx;
	}

	/**
	 * setCols assigns the number of tile columns for this layer.
	 * 
	 * @param cols
	 *            the number of columns
	 */
	public void setCols(int cols) {
			this.cols = cols;
	}

	/**
	 * Sets the minumum Y value for this tile layer
	 * 
	 * @param miny
	 *            the starting y tile identifier for this layer
	 */
	public void setMinY(int miny) {
		minY = miny;
	}

	/**
	 * Sets the maximum X value for this tile layer
	 * 
	 * @param maxx
	 *            the maximum returned tile identifier for this layer
	 */
	public void setMaxX(int maxx) {
		maxX = maxx;
	}

	/**
	 * Sets the number of tile rows for this layer
	 * 
	 * @param rows
	 *            the number of rows
	 */
	public void setRows(int rows) {
			this.rows = rows;
	}

	/**
	 * Assigns the format identifier for this tile layer
	 * 
	 * @param format
	 *            the format identifier
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * getLabel returns the label for this tile layer
	 * 
	 * @return the label (user prompt) for this tile layer
	 */
	public String getLabel() {

		return label;
	}

	/**
	 * Returns the tile width associated with this layer
	 * 
	 * @return int tile width in pixels
	 */
	public int getTileWidth() {
		return tileWidth;
	}

	/**
	 * Adds a key to this TileLayerInfo object's list of parameters.
	 * 
	 * @param key
	 *            A string indicating the parameter type to insert in a tile
	 *            server request URL.
	 * @param value
	 *            The URL value
	 */
	public void putParam(String key, String value) {
		// Hashtable throws NullPointerException for a null key or value. Putting an existing key
		// replaces its earlier value.
		params.put(key, value);
	}
}
