package com.evridor.map3d.model;

/**
 * Layer parameter model
 */
public class LayerParameters {
    /** The main layer order; the lower the layer, 
     * the lower its display order. 
     */
    public static enum LayerOrder {
        /**
         * Base layer
         */
        LAYER_ORDER_BASE(0x20),
        
        /**
         * overlay tiles on base layer.
         */
        LAYER_ORDER_OVERLAY(0xA0),
        
        /**
         *  top layer.
         */
        LAYER_ORDER_TOP(0xD0);
        
        /**
         * BASE 0x20 (32), OVERLAY 0xA0 (160) and TOP 0xD0 (208) ascend in the same bottom-to-top
         * order as the enum doc. The initial 0 is always overwritten by the constructor.
         */
        private int value = 0;
        private LayerOrder(int order) {
            this.value = order;
        }
        
        /**
         * Get the value of the layer order.
         * 
         * @return The order value.
         */
        public int value() {
            return value;
        }
    };
    
    /**
     * mainOrder and provider default to null, and nothing in this class makes sure they are set.
     */
    private int reference;
    private int minZoomLevel;
    private int maxZoomLevel;
    private LayerOrder mainOrder;
    private int subOrder;
    private boolean visible = true;
    private TileProvider provider;

    /**
     * Defaults are reference 0, zoom range 0 to 22, subOrder 0, visible true, and mainOrder and
     * provider null.
     */
    public LayerParameters() {
        reference = 0;
        maxZoomLevel = 22;
        minZoomLevel = 0;
    }

    /**
     * Get the main layer order of current tile layer.
     * @return The main layer order. See{@link LayerOrder} for further information. 
     */
    public LayerOrder getMainOrder() {
        return mainOrder;
    }

    /**
     * Get the maximum zoom level of current tile layer.
     * @return The maximum zoom level.
     */
    public int getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /**
     * Get the minimum zoom level of current tile layer.
     * @return The minimum zoom level.
     */
    public int getMinZoomLevel() {
        return minZoomLevel;
    }

    /**
     * Get the reference in the same mainOrder layer
     * @return The reference.
     */
    public int getReference() {
        return reference;
    }

    /**
     * Get the sub order of the current tile layer.
     * @return The sub order.
     */
    public int getSubOrder() {
        return subOrder;
    }

    /**
     * Get the tile provider of this layer.
     * 
     * @return The tile provider. See {@link TileProvider} for further information.
     */
    public TileProvider getTileProvider() {
        return provider;
    }

    /**
     * Get whether the tile layer is visible.
     * @return
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Set the mainOrder of current tile layer.
     * 
     * @param order The main layer order.
     * @return The modified {@link LayerParameters} to use a method chain.
     */
    public LayerParameters mainOrder(LayerOrder order) {
        mainOrder = order;
        return this;
    }

    /**
     * Set the minZoomLevel and maxZoomLevel of current tile layer.
     * 
     * @param min Minimum zoom level.
     * @param max Maximum zoom level.
     * @return The modified {@link LayerParameters} to use a method chain.
     */
    public LayerParameters range(int min, int max) {
        // There is no check that min is at most max, or that either lies within 0 to 22.
        minZoomLevel = min;
        maxZoomLevel = max;
        return this;
    }

    /**
     * Set reference number of the tile layer
     * @param referenceNumber 
     * @return this
     */
    public LayerParameters reference(int referenceNumber) {
        reference = referenceNumber;
        return this;
    }

    /**
     * Set sub order for the tile layer.
     * @param order
     * @return This {@link LayerParameters}.
     */
    public LayerParameters subOrder(int order) {
        subOrder = order;
        return this;
    }

    /**
     * Set the tile provider of this layer.
     * 
     * @param tileProvider the tile provider.
     * @return The {@link LayerParameters} for method chain.
     */
    public LayerParameters tileProvider(TileProvider tileProvider) {
        provider = tileProvider;
        return this;
    }

    /**
     * Set whether the tile layer is visible.
     * 
     * @param visible Flag to indicate whether the layer is visible.
     * @return The edited {@link LayerParameters} for use of method chain..
     */
    public LayerParameters visible(boolean visible) {
        // Without a call to this, visible stays true on the empty-constructor path.
        this.visible = visible;
        return this;
    }

    /**
     * Takes every value as given. A null mainOrder or provider is kept, and the empty
     * constructor's defaults do not apply.
     */
    public LayerParameters(TileProvider provider, int reference,
            int minZoomLevel, int maxZoomLevel, LayerOrder mainOrder,
            int subOrder, boolean visible) {
        this.provider = provider;
        this.reference = reference;
        this.minZoomLevel = minZoomLevel;
        this.maxZoomLevel = maxZoomLevel;
        this.mainOrder = mainOrder;
        this.subOrder = subOrder;
        this.visible = visible;
    }
}
