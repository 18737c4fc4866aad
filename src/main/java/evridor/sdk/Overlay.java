/*
 * Describes one tile overlay layer: its type, URL, tile host, generation, projection and security
 * flag, plus the tile size, zoom range, overlap, DPI and locale. The shorter constructors chain to
 * the six-argument one, which normalises the type. Only the twelve-argument constructor replaces
 * the tile and zoom defaults.
 */
package evridor.sdk;

public class Overlay {
   private boolean enabled;
   private String type;
   private String url;
   private String tileHost;
   private String generation;
   /**
    * Every constructor overwrites this initial value, even when it is passed null.
    */
   private String projection = "mercator";
   private boolean secure;
   /**
    * The tile and zoom values, overlap, dpi and locale keep these defaults unless the
    * twelve-argument constructor is used.
    */
   private int tileSize = 256;
   private int minZoom = 0;
   private int maxZoom = 19;
   private int overlap = 0;
   private String dpi = "160";
   private String locale = "en-US";


   public Overlay(String type, String url, String tileHost, String generation, String projection) {
      this(type, url, tileHost, generation, projection, false);
   }

   public Overlay(String type, String url, String tileHost, String generation, String projection, boolean secure) {
      this.url = url;
      this.generation = generation;
      this.projection = projection;
      this.secure = secure;
      this.tileHost = tileHost;
      // The comparison ignores case, so "Road" or "MAP" is stored as "base_map". A null type stays
      // null, because equalsIgnoreCase returns false for null.
      boolean isMapOrRoad = "map".equalsIgnoreCase(type) || "road".equalsIgnoreCase(type);
      if(isMapOrRoad) {
         this.type = "base_map";
      } else {
         this.type = type;
      }

   }

   public Overlay(String type, String url, String tileHost, String generation, String projection, boolean secure, int minZoom, int maxZoom, int overlap, String dpi, String locale, int tileSize) {
      this(type, url, tileHost, generation, projection, secure);
      this.minZoom = minZoom;
      this.maxZoom = maxZoom;
      this.overlap = overlap;
      this.dpi = dpi;
      this.locale = locale;
      this.tileSize = tileSize;
   }

   public String getDpi() {
      return this.dpi;
   }

   public String getLocale() {
      return this.locale;
   }

   public String getGeneration() {
      return this.generation;
   }

   public String getTileHost() {
      return this.tileHost;
   }

   /**
    * False after construction; only setEnabled changes it.
    */
   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public int getTileSize() {
      return this.tileSize;
   }

   public int getMaxZoom() {
      return this.maxZoom;
   }

   public String getType() {
      return this.type;
   }

   public String getUrl() {
      return this.url;
   }

   @Override
   public String toString() {
      // Lists only type, url and generation, one "name: value" line each.
      StringBuffer ret = new StringBuffer();
      ret.append("type: ");
      ret.append(this.type);
      ret.append("\n");
      ret.append("url: ");
      ret.append(this.url);
      ret.append("\n");
      ret.append("generation: ");
      ret.append(this.generation);
      ret.append("\n");
      return ret.toString();
   }

   public int getOverlap() {
      return this.overlap;
   }

   public boolean isSecure() {
      return this.secure;
   }

   public String getProjection() {
      return this.projection;
   }

   public int getMinZoom() {
      return this.minZoom;
   }
}
