/*
 * Identifies one map tile by column, row, zoom, type, size, resolution and format, and derives a
 * cache key for it. The constructor checks format and resolution against the constants; overlay,
 * source, route data, route codes and locale are set afterwards. getCacheKey builds the key once.
 * It prefers the host template of the tile source that the shared MapInfoStore holds for this
 * type, filling in coordinates or a quadkey, the language and route data. When no template is
 * available it joins the fields with "$" instead. equals and hashCode read getSize and the overlay
 * url, so forceSize256 and setOverlay change how a tile compares.
 */
package evridor.sdk;

/**
 * This class identifies a single map tile and builds its cache key.
 */
public class MarkerItem {

    /*
     * constant for supported resolution 96
     */
    public static final String RESOLUTION_96 = "96";

    /*
     * constant for supported resolution 192
     */
    public static final String RESOLUTION_192 = "192";

    /*
     * constants for supported formats
     */
    public static final String FORMAT_PNG = "png", FORMAT_JPG = "jpg", FORMAT_GIF = "gif";

    public final static byte LAYER_CODE_0 = 0;

    public final static byte LAYER_CODE_1 = 1;

    public final static byte LAYER_CODE_2 = 2;

    public final static byte LAYER_CODE_3 = 3;

    public final static byte LAYER_CODE_4 = 4;

    /**
     * 0x64 is 100, which fits in a byte, so the cast keeps the value.
     */
    public final static byte LAYER_CODE_100 = (byte) 0x64;

    public final static byte KIND_CODE_0 = 0;

    public final static byte KIND_CODE_1 = 1;

    public final static byte KIND_CODE_2 = 2;

    public final static byte KIND_CODE_3 = 3;

    public final static byte KIND_CODE_4 = 4;

    public final static byte KIND_CODE_5 = 5;

    public final static byte KIND_CODE_6 = 6;

    public final static byte KIND_CODE_7 = 7;

    public final static byte KIND_CODE_8 = 8;

    public final static byte KIND_CODE_100 = (byte) 0x64;

    /*
     * constants for supported tile type names
     */
    final static String
            TYPE_MAP = "map",
            TYPE_ROAD = "road";

    /**
     * typeFromTemplate recognises each of these names when it is written with a leading "$";
     * TYPE_MAP and TYPE_ROAD are not among them.
     */
    public final static String
            TYPE_AUTO_PIN = "auto_pin",
            TYPE_SATELLITE = "satellite",
            TYPE_HYBRID = "hybrid",
            TYPE_TRAFFIC = "traffic",
            TYPE_BASE_MAP = "base_map",
            TYPE_ROUTE = "route",
            TYPE_CUSTOM_BASE_MAP = "custom_base_map",
            TYPE_CUSTOM_OVERLAY_MAP = "custom_overlay_map",
            ROUTE_SELECTOR_1 = "routeselector1",
            ROUTE_SELECTOR_2 = "routeselector2",
            ROUTE_SELECTOR_3 = "routeselector3";

    /*
     * for cache management
     */
    private  static MapInfoStore TILE_CACHE = MapInfoStore
            .getInstance();

    /*
     * content version used
     */
    private String version = null;

    /**
     * Not used in the cache key or in equals; fillTemplate takes the language from NavContext
     * instead.
     */
    private String locale = "en-us";

    /**
     * The constructor always replaces this default with its validated format argument.
     */
    private String format = FORMAT_PNG;

    /*
     * 256 by 256, in pixel
     */
    private boolean fixed256 = false;


    /**
     * Tile column, row and zoom level; getQuadKey reads the low z bits of x and y.
     */
    private int x, y, z;

    private String type;

    private float scale;

    /**
     * The constructor resets index to 0; it is not part of the cache key, equals or hashCode.
     */
    private int size, index;

    /**
     * cacheKey holds the first result of resolveUrl; routeCode1 and routeCode2 fill "$rc1" and
     * "$rc2" in route templates.
     */
    private String resolution, cacheKey, routeCode1, routeCode2, extra;

    private boolean customSized;

    /**
     * equals compares source by reference, and hashCode leaves it out.
     */
    private KeyValueStore source;

    private Overlay overlay;

    /**
     * routeData1 comes from the constructor, while routeData2 and routeData3 are set only through
     * their setters.
     */
    private byte[] routeData1;

    private byte[] routeData2;

    private byte[] routeData3;

    /**
     * Constructor
     *
     * @param x
     * @param y
     * @param z
     * @param type
     * @param scale
     * @param size
     * @param resolution
     * @param format
     * @param customSize
     */
    public MarkerItem(int x, int y, int z, String type, float scale, int size, String resolution, String format, boolean customSize) {

        // Same as the full constructor with no route data.
        this(x, y, z, type, scale, size, resolution, format, null, customSize);
    }
    /**
     * Constructor
     *
     * @param x
     * @param y
     * @param z
     * @param type
     * @param scale
     * @param size
     * @param resolution
     * @param format
     * @param routeData
     * @param customSize
     */
    public MarkerItem(int x, int y, int z, String type, float scale, int size, String resolution, String format, byte[] routeData, boolean customSize) {
        // type, resolution and format are dereferenced later in equals, hashCode and key building,
        // so null is rejected up front.
        if (type == null || resolution == null || format == null) {
            throw new IllegalArgumentException("Parameter cannot be null");
        }

        // Exact, case-sensitive match, so "PNG" throws.
        if (!format.equals(FORMAT_PNG) &&
            !format.equals(FORMAT_JPG) &&
            !format.equals(FORMAT_GIF)) {
            throw new IllegalArgumentException("Invalid format");
        }

        // Only "96" or "192" are accepted; for example "128" throws.
        if (!resolution.equals(RESOLUTION_96) &&
            !resolution.equals(RESOLUTION_192)) {
            throw new IllegalArgumentException("Invalid resolution");
        }

        this.x = x;
        this.y = y;
        this.z = z;

        this.type = type;
        this.scale = scale;
        this.size = size;
        this.resolution = resolution;
        this.format = format;
        // The array reference is kept as given, without copying.
        this.routeData1 = routeData;
        this.customSized = customSize;
        this.overlay = null;
        this.index = 0;
        this.extra = null;
    }

    /**
     * The cache is static, so this saves the store shared by every MarkerItem.
     */
    public static void saveCache() {
        TILE_CACHE.save();
    }

    /**
     * @return the source
     */
    public KeyValueStore getSource() {
        return source;
    }

    /**
     * @return the extra
     */
    public String getExtra() {
        return extra;
    }

    /**
     * The template path is used only when the tile source for this type exists and has a non-null,
     * non-empty host; otherwise buildRawKey supplies the key.
     */
    private String resolveUrl() {
        String url = null;

        // try to build the url from the template of the tile source
        Overlay tmpl = TILE_CACHE.getTileSource(type);

        if (tmpl != null) {
            String template = tmpl.getTileHost();
            if (template != null && !template.equals("")) {
                url = fillTemplate(template);
            }
        }

        if (url == null) {
            url = buildRawKey();
        }

        return url;
    }

    /**
     * Example: x=3, y=5, z=4, resolution "96", size 256, format "png", type "map" gives
     * "3$5$496256png$map". Zoom, resolution, size and format run together, and the raw size field
     * is used here rather than getSize.
     */
    private String buildRawKey() {
        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append(this.x).append(MarkerItem.SEPARATOR);
        urlBuf.append(this.y).append(MarkerItem.SEPARATOR);
        urlBuf.append(z).append(resolution).append(size).append(format).append(MarkerItem.SEPARATOR);
        urlBuf.append(this.type);
        // The overlay url follows the type when an overlay is set.
        if (overlay != null) {
            urlBuf.append(MarkerItem.SEPARATOR).append(overlay.getUrl());
        }

        // Route tiles append hex forms of routeData1 and routeData2 only; route selector types
        // also append routeData3. Arrays that are null are skipped.
        if (type.equals(MarkerItem.TYPE_ROUTE)) {
            if (routeData1 != null) {
                urlBuf.append(MarkerItem.SEPARATOR).append(CryptoUtil.toHex(routeData1));
            }

            if (routeData2 != null) {
                urlBuf.append(MarkerItem.SEPARATOR).append(CryptoUtil.toHex(routeData2));
            }
        } else if (type.equals(ROUTE_SELECTOR_1) || type.equals(ROUTE_SELECTOR_2)
                   || type.equals(ROUTE_SELECTOR_3)) {
            if (routeData1 != null) {
                urlBuf.append(MarkerItem.SEPARATOR).append(CryptoUtil.toHex(routeData1));
            }
            if (routeData2 != null) {
                urlBuf.append(MarkerItem.SEPARATOR).append(CryptoUtil.toHex(routeData2));
            }
            if (routeData3 != null) {
                urlBuf.append(MarkerItem.SEPARATOR).append(CryptoUtil.toHex(routeData3));
            }
        }

        return urlBuf.toString();
    }

    /**
     * When "$q" appears, only the quadkey is substituted and "$x", "$y" and "$z" stay in place;
     * otherwise each coordinate is substituted. "$language" always takes the session language from
     * NavContext.
     */
    private String fillTemplate(String template) {

        if (template.indexOf("$q") != -1) {
            template = StringUtils2.replaceAll2(template, "$q", GeoMath
                    .toQuadKey(x, y, z));
        } else {
            template = StringUtils2.replaceWithInt(template, "$x", x);
            template = StringUtils2.replaceWithInt(template, "$y", y);
            template = StringUtils2.replaceWithInt(template, "$z", z);
        }

        // the session language is used
        template = StringUtils2.replaceAll2(template, "$language", NavContext
                .getInstance().getLanguage());

        // Route tiles fill "$rid1"/"$rc1" and "$rid2"/"$rc2" only when the matching route data is
        // set, with the data in base64 form; route selectors fill "$rid1" to "$rid3" but no codes.
        if (type.equals(TYPE_ROUTE)) {
            if (routeData1 != null) {
                template = StringUtils2.replaceAll2(template, "$rid1",
                        new String(CryptoUtil.toBase64Chars(routeData1)));
                template = StringUtils2.replaceAll2(template, "$rc1",
                        routeCode1);
            }

            if (routeData2 != null) {
                template = StringUtils2.replaceAll2(template, "$rid2",
                        new String(CryptoUtil.toBase64Chars(routeData2)));
                template = StringUtils2.replaceAll2(template, "$rc2",
                        routeCode2);
            }

        } else if (type.equals(ROUTE_SELECTOR_1) || type.equals(ROUTE_SELECTOR_2)
                   || type.equals(ROUTE_SELECTOR_3)) {
            if (routeData1 != null) {
                template = StringUtils2.replaceAll2(template, "$rid1",
                        new String(CryptoUtil.toBase64Chars(routeData1)));
            }
            if (routeData2 != null) {
                template = StringUtils2.replaceAll2(template, "$rid2",
                        new String(CryptoUtil.toBase64Chars(routeData2)));
            }
            if (routeData3 != null) {
                template = StringUtils2.replaceAll2(template, "$rid3",
                        new String(CryptoUtil.toBase64Chars(routeData3)));
            }
        }

        return template;
    }

    /**
     * Returns the first name, in the order listed below, whose "$"-prefixed form occurs in the
     * template; returns null when the template is null or nothing matches.
     */
    public static String typeFromTemplate(String template) {

        String result = null;

        if (template == null) {
            return null;
        }

        String[] types = {
                TYPE_AUTO_PIN,
                TYPE_CUSTOM_BASE_MAP,
                TYPE_CUSTOM_OVERLAY_MAP,
                TYPE_BASE_MAP,
                TYPE_ROUTE,
                TYPE_SATELLITE,
                TYPE_HYBRID,
                TYPE_TRAFFIC,
                ROUTE_SELECTOR_1,
                ROUTE_SELECTOR_2,
                ROUTE_SELECTOR_3
            };

        for (int i = 0; i < types.length; i++) {
            if (template.indexOf("$" + types[i]) != -1) {
                return types[i];
            }
        }

        return result;
    }

    /**
     * @return the scale
     */
    public float getScale() {
        return scale;
    }

    /**
     * @return the resolution
     */
    public String getResolution() {
        return resolution;
    }

    /**
     * Check the size is customized or fixed
     *
     * @return true if customized else false
     */
    public boolean isCustomSized() {
        return customSized;
    }

    /**
     * @return routeCode1
     */
    public String getRouteCode1() {
        return routeCode1;
    }

    /**
     * Hack to force the size of the tile to 256 by 256 without respect to
     * underline data
     */
    public void forceSize256() {
        // From here on, getSize, equals and hashCode see 256, but the raw cache key still uses the
        // size given to the constructor.
        fixed256 = true;
    }

    public byte[] getRouteData2() {

        return routeData2;
    }

    public String getRouteCode2() {
        return routeCode2;
    }

    public byte[] getRouteData3() {
        return this.routeData3;
    }

    /**
     * @return the url
     */
    public String getCacheKey() {
        // computed once and kept
        if (cacheKey == null) {
            // The key is built on the first call and never rebuilt, so overlay, route data or
            // route codes set after that call are not reflected in it.
            cacheKey = resolveUrl();
        }
        return cacheKey;
    }

    /**
     * Each digit, from the highest bit down, is the x bit plus twice the y bit. Example: x=3, y=5,
     * z=3 gives 2, 1, 3, so "213". A zoom of 0 or less returns "".
     */
    public String getQuadKey() {
        final StringBuffer quadKey = new StringBuffer();
        for (int i = z; i > 0; i--) {
            int digit = 0;
            int mask = 1 << (i - 1);
            if ((x & mask) != 0) {
                digit++;
            }
            if ((y & mask) != 0) {
                digit++;
                digit++;
            }
            quadKey.append(digit);
        }
        return quadKey.toString();
    }

    /**
     * @param index the index to set
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * To differential different source of marker
     *
     * @param source the source to set
     */
    public void setSource(KeyValueStore source) {
        this.source = source;
    }

    /**
     * Turn on/off the size customization
     *
     * @param customSized the customSized to set
     */
    public void setCustomSized(boolean customSized) {
        this.customSized = customSized;
    }

    /**
     * @param overlay the overlay to set
     */
    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @param routeCode
     */
    public void setRouteCode1(String routeCode) {
        this.routeCode1 = routeCode;
    }

    /**
     * @param extra the extra to set
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRouteCode2(String routeCode2) {
        this.routeCode2 = routeCode2;
    }

    /**
     * @return the overlay
     */
    public Overlay getOverlay() {
        return overlay;
    }

    /**
     * Compares coordinates, type, size, resolution, format, source and
     * overlay url
     */
    @Override
    public boolean equals(Object other) {

        // source is compared by reference. Overlay urls are compared when either tile has an
        // overlay. Version, locale, scale, index, extra and route data are not compared.
        if (this == other) {
            return true;
        }

        if (other == null || ! (other instanceof MarkerItem)) {
            return false;
        }

        MarkerItem tile = (MarkerItem) other;

        // getSize is compared, so a tile forced to 256 equals a 256-sized tile with otherwise
        // matching fields.
        boolean identical = x == tile.getX() && y == tile.getY() && z == tile.getZ() &&
                            type.equals(tile.getType()) &&
                            getSize() == tile.getSize() &&
                            resolution.equals(tile.getResolution()) &&
                            format.equals(tile.getFormat()) &&
                            source == tile.source;

        // If either tile has an overlay, both must have one and their urls must be equal.
        if (identical && (overlay != null || tile.getOverlay() != null)) {
            //both should has overlay
            identical = overlay != null && tile.getOverlay() != null
                    && overlay.getUrl().equals(tile.getOverlay().getUrl());
        }

        return identical;
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @return the format
     */
    public String getFormat() {
        return format;
    }

    /**
     * @return the locale
     */
    public String getLocale() {
        return locale;
    }

    /**
     * @return the size
     */
    public int getSize() {
        return fixed256 ? 256 : size;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return the x
     */
    public int getX() {
        return x;
    }

    /**
     * @return the y
     */
    public int getY() {
        return y;
    }

    /**
     * @return the z
     */
    public int getZ() {
        return z;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {

        // hashCode uses the same fields as equals except source, so tiles that are equal always
        // get equal hashes.
        int hash = z;
        hash = 31 * hash + x;
        hash = 31 * hash + y;
        hash = 31 * hash + getSize();
        hash = 31 * hash + type.hashCode();
        hash = 31 * hash + resolution.hashCode();
        hash = 31 * hash + format.hashCode();

        // The overlay url counts only when an overlay is set, which matches the overlay rule in
        // equals.
        if (overlay != null) {
            hash = 31 * hash + overlay.getUrl().hashCode();
        }

        return hash;
    }

    /**
     * @param locale the locale to set
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * @return the routeData1
     */
    public byte[] getRouteData1() {
        return routeData1;
    }

    public void setRouteData2(byte[] routeData2) {
        this.routeData2 = routeData2;
    }

    public void setRouteData3(byte[] routeData3) {
        this.routeData3 = routeData3;
    }

    /**
     * Used by buildRawKey; it is the same character that marks placeholders in templates.
     */
    private static final String SEPARATOR = "$";

}
