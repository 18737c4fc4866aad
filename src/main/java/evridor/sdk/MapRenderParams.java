package evridor.sdk;

/**
 * Map rendering parameters.
 */
public class MapRenderParams {

    private int zoomLevel;

    private String[] tileUrls;

    private String[] styleNames;

    private Completable2 renderer;

    /**
     * Gets zoom level.
     * 
     * @return zoom level
     */
    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Gets array of urls for tiles.
     * 
     * @return array of tile urls
     */
    public String[] getTileUrls() {
        return tileUrls;
    }

    /**
     * Gets tile style names.
     * 
     * @return array of tile styles
     */
    public String[] getStyleNames() {
        return styleNames;
    }

    /**
     * Gets custom map renderer.
     * 
     * @return map renderer
     */
    public Completable2 getRenderer() {
        return renderer;
    }

    /**
     * Sets custom map renderer.
     * 
     * @param r map renderer
     */
    public void setRenderer(Completable2 r) {
        renderer = r;
    }

    /**
     * Sets zoom level.
     * 
     * @param zl zoom level
     */
    public void setZoomLevel(int zl) {
        zoomLevel = zl;
    }

    /**
     * Sets array of tile url templates.
     * 
     * @param tileUrls array of tile url templates
     */
    public void setTileUrls(String[] tileUrls) {
        this.tileUrls = tileUrls;
    }

    /**
     * Sets array of tile style names.
     * 
     * @param styleNames tile styles
     */
    public void setStyleNames(String[] styleNames) {
        this.styleNames = styleNames;
    }
}
