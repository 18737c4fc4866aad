/*
 * Describes one tile layer: URL and storage-path templates, tile size, zoom range, scale, type,
 * attribution and a table of extra string parameters, all held in final fields. It can be built
 * from explicit values, from a PlaceRecord2 plus CacheConfig, or read back from a DataInputStream
 * in the exact field order that write emits. resolveUrl and resolvePath pass a caller's key/value
 * table to substitute, which rejects any result still holding a '$'. equals and hashCode cover the
 * same eleven fields.
 */
package com.jalnetec.nb.tile.unifiedmap.config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import evridor.sdk.CacheConfig;
import evridor.sdk.PlaceRecord2;
import evridor.sdk.StringUtils2;
import evridor.sdk.TileLayerInfo;

public class TileSource {
	
	/**
	 * Placeholder keys: $x and $y are keys callers put in the substitution table
	 * (FixedOriginTileSource sets both to "0"), while $fmt and $vfmt are handled in the
	 * PlaceRecord2 constructor.
	 */
	public static final String X_KEY = "$x";
	public static final String Y_KEY = "$y";
	public static final String FORMAT_KEY = "$fmt";
	public static final String VFORMAT_KEY = "$vfmt";
	
	private final String rootPath;
	private final String urlTemplate;
	private final String pathTemplate;
	private final String attribution;
	
	private final int tileWidth;
    private final int tileHeight;
	private final int minZoom;
    private final int maxZoom;
	private final int scale;
    private final String type;

	private final Hashtable extras;
	
	/**
	 * Reads fields in the order write emits them: two zoom ints, then URL, attribution and path
	 * strings, width, type, height, scale, then a count followed by that many UTF key/value pairs.
	 * rootPath is not in the stream and comes from the caller.
	 */
	public TileSource(DataInputStream in, String theRootPath) throws IOException {
		rootPath = theRootPath;
		minZoom = in.readInt();
		maxZoom = in.readInt();
		urlTemplate = in.readUTF();
		attribution = in.readUTF();
		pathTemplate = in.readUTF();
		tileWidth = in.readInt();
		type = in.readUTF();
		tileHeight = in.readInt();
		scale = in.readInt();
		final int numExtras = in.readInt();
		extras = new Hashtable();
		for (int i = 0; i < numExtras; i++) {
			final String key = in.readUTF();
			final String val = in.readUTF();
			extras.put(key, val);
		}
	}

	public TileSource(String theUrlTemplate, String thePathTemplate, String theAttribution, int theTileWidth, String theType, int theTileHeight, 
									 int theScale, String theRootPath, int theMinZoom, int theMaxZoom, Hashtable theExtras) {
		urlTemplate = theUrlTemplate;
		pathTemplate = thePathTemplate;
		tileWidth = theTileWidth;
		type = theType;
		tileHeight = theTileHeight;
		scale = theScale;
		rootPath = theRootPath;
		extras = theExtras;
		minZoom = theMinZoom;
		maxZoom = theMaxZoom;
		attribution = theAttribution;
	}
	
	/**
	 * $fmt is passed to replaceAll2 with the layer format and $vfmt with the config's failure
	 * count as decimal text, before any resolve call. The URL template starts as the primary id
	 * followed by the layer label.
	 */
	protected TileSource(PlaceRecord2 placeRecord, CacheConfig config){
		TileLayerInfo layerInfo = placeRecord.getKind();
		String urlTemplateTmp = StringUtils2.replaceAll2(placeRecord.getPrimaryId() + layerInfo.getLabel(), 
				FORMAT_KEY, layerInfo.getFormat());
		urlTemplate = StringUtils2.replaceAll2(urlTemplateTmp, VFORMAT_KEY, "" + config.getFailureCount());
		String pathTemplateTmp = StringUtils2.replaceAll2(layerInfo.getName(), FORMAT_KEY, layerInfo.getFormat());
		pathTemplate = StringUtils2.replaceAll2(pathTemplateTmp, VFORMAT_KEY, "" + config.getFailureCount());
		tileHeight = layerInfo.getCols();
		tileWidth = layerInfo.getRows();
		type = layerInfo.getType();
		rootPath = config.getStoragePath();
		minZoom = placeRecord.getKind().getTileWidth();
		maxZoom = placeRecord.getKind().getMaxZoom();
		extras = layerInfo.getParams();
		attribution = layerInfo.getAttribution();
		
		// A type with no CacheConfig entry gets scale 0 instead of failing.
		final CacheConfig.Entry entry = config.getEntry(layerInfo.getType());
		scale = entry == null ? 0 : entry.weight;
		
	}

	public String getPathTemplate() {
		return pathTemplate;
	}
	
	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getScale() {
		return scale;
	}

	/**
	 * Example: rootPath "/sdcard/tiles" with type "road" gives "/sdcard/tiles/road".
	 */
	public String getStorageKey() {
		return rootPath + "/" + type;
	}

	public Hashtable getExtras() {
		return extras;
	}

	public String getAttribution() {
		return attribution;
	}

	/**
	 * A null table returns s unchanged and skips the '$' check. Otherwise each key of h goes to
	 * StringUtils2.replaceAll2 with its value, in the table's enumeration order, and keys and
	 * values must be Strings or the cast fails. If any '$' is still in the result, whether from a
	 * key absent from h or a dollar inside a value, it throws IllegalArgumentException.
	 */
	protected String substitute(String s, Hashtable h) {
		if(h == null) return s;
		String result = s;
		if (h != null) {
			final Enumeration enumeration = h.keys();
			while ((enumeration != null) && enumeration.hasMoreElements()) {
				final String key = (String) enumeration.nextElement();
				final String value = (String) h.get(key);
				result = StringUtils2.replaceAll2(result, key, value);
			}
		}
		if (result.indexOf('$') != -1) {
			throw new IllegalArgumentException();
		}
		return result;
	}

	/**
	 * Mirrors the stream constructor field for field, so the two must change together. Null or
	 * empty extras are written as count 0, and pairs follow Hashtable enumeration order, which the
	 * reader does not depend on.
	 */
	protected void write(DataOutputStream out) throws IOException {
		out.writeInt(minZoom);
		out.writeInt(maxZoom);
		out.writeUTF(urlTemplate);
		out.writeUTF(attribution);
		out.writeUTF(pathTemplate);
		out.writeInt(tileWidth);
		out.writeUTF(type);
		out.writeInt(tileHeight);
		out.writeInt(scale);
		
		if (extras == null || extras.size() == 0) {
			out.writeInt(0);
		} else {
			out.writeInt(extras.size());
			final Enumeration allExtraKeys = extras.keys();
			while (allExtraKeys.hasMoreElements()) {
				final String extraKey = (String) allExtraKeys.nextElement();
				final String extraValue = (String) extras.get(extraKey);
				out.writeUTF(extraKey);
				out.writeUTF(extraValue);
			}
		}
	}

	/**
	 * Compares all eleven fields, including rootPath, so identical templates under different
	 * storage roots are unequal. The getClass() test means a FixedOriginTileSource never equals a
	 * plain TileSource.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final TileSource other = (TileSource) obj;
		if (scale != other.scale)
			return false;
		if (extras == null) {
			if (other.extras != null)
				return false;
		} else if (!extras.equals(other.extras))
			return false;
		if (tileWidth != other.tileWidth)
			return false;
		if (attribution == null) {
			if (other.attribution != null)
				return false;
		} else if (!attribution.equals(other.attribution))
			return false;
		if (tileHeight != other.tileHeight)
			return false;
		if (maxZoom != other.maxZoom)
			return false;
		if (minZoom != other.minZoom)
			return false;
		if (rootPath == null) {
			if (other.rootPath != null)
				return false;
		} else if (!rootPath.equals(other.rootPath))
			return false;
		if (urlTemplate == null) {
			if (other.urlTemplate != null)
				return false;
		} else if (!urlTemplate.equals(other.urlTemplate))
			return false;
		if (pathTemplate == null) {
			if (other.pathTemplate != null)
				return false;
		} else if (!pathTemplate.equals(other.pathTemplate))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public String getType() {
		return type;
	}

	/**
	 * A null table returns the raw template unchanged.
	 */
	protected String resolveUrl(Hashtable h) {
		return substitute(urlTemplate, h);
	}

	/**
	 * Mixes the same fields as equals with the usual 31 multiplier, so equal objects get equal
	 * hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + scale;
		result = prime * result + ((extras == null) ? 0 : extras.hashCode());
		result = prime * result + tileWidth;
		result = prime * result + ((attribution == null) ? 0 : attribution.hashCode());
		result = prime * result + tileHeight;
		result = prime * result + maxZoom;
		result = prime * result + minZoom;
		result = prime * result + ((rootPath == null) ? 0 : rootPath.hashCode());
		result = prime * result + ((urlTemplate == null) ? 0 : urlTemplate.hashCode());
		result = prime * result + ((pathTemplate == null) ? 0 : pathTemplate.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	public String getExtra(String extraKey) {
		return (String) extras.get(extraKey);
	}

	protected String resolvePath(Hashtable t) {
		return substitute(pathTemplate, t);
	}

	public String getUrlTemplate() {
		return urlTemplate;
	}

	public int getMinZoom() {
		return minZoom;
	}
}
