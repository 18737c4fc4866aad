package com.evridor.map.android;

import com.evridor.common.data.Place;

/**
 * A pin on the 2D map: its type (1 origin, 2 destination, 8 placeholder, 12 current location, ...), its place and
 * the two lines of its bubble (title from the place's name unless set), its image, the POI layer holding it, and
 * the halo drawn around it for an error radius in metres.
 */
public class Pin {
    private final int pinType;
    private final boolean dropPin;
    private Place place;
    private String title = "";
    private String subTitle = "";
    private PinImage pinImage;
    private POILayer poiLayer;
    private boolean validPlaceInfo = true;
    private double errorRadius;
    private HaloAttributes haloAttributes;

    /**
     * How the halo is drawn: fill and border colours, stroke, border style, the border drawn along the screen edges
     * when the halo covers the whole view, and the least zoom level and pixel radius at which it is drawn.
     */
    public static class HaloAttributes {
        public enum BorderStyle { SOLID, DASHED }

        private int fillColor = 0x330000ff;
        private int borderColor = 0xff0000ff;
        private int screenBorderColor = 0xff0000ff;
        private boolean fillColorEnable = true;
        private float strokeWidth = 2;
        private int screenBorderWidthInDp = 4;
        private BorderStyle borderStyle = BorderStyle.SOLID;
        private int minZoomLevelToDraw = 0;
        private int minRadiusInPixelToDraw = 1;

        public int getFillColor() { return fillColor; }

        public int getBorderColor() { return borderColor; }

        public int getScreenBorderColor() { return screenBorderColor; }

        public boolean getFillColorEnable() { return fillColorEnable; }

        public float getStrokeWidth() { return strokeWidth; }

        public int getScreenBorderWidthInDp() { return screenBorderWidthInDp; }

        public BorderStyle getBorderStyle() { return borderStyle; }

        public int getMinZoomLevelToDraw() { return minZoomLevelToDraw; }

        public int getMinRadiusInPixelToDraw() { return minRadiusInPixelToDraw; }
    }

    public Pin(int pinType, Place place) {
        this(pinType, place, false);
    }

    public Pin(int pinType, Place place, boolean dropPin) {
        this.pinType = pinType;
        this.dropPin = dropPin;
        setPlace(place);
    }

    public int getPinType() {
        return pinType;
    }

    public boolean isDropPin() {
        return dropPin;
    }

    public Place getPlace() {
        return place;
    }

    /** An empty title is taken from the place's name. */
    public void setPlace(Place place) {
        this.place = place;
        if (title.length() == 0 && place != null && place.getName() != null) {
            title = place.getName();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public PinImage getPinImage() {
        return pinImage;
    }

    /** Always takes the image (true); a pin marker answers false when it has no pin. */
    public boolean setPinImage(PinImage pinImage) {
        this.pinImage = pinImage;
        return true;
    }

    public POILayer getPOILayer() {
        return poiLayer;
    }

    public void setPOILayer(POILayer poiLayer) {
        this.poiLayer = poiLayer;
    }

    public void setValidPlaceInfo(boolean validPlaceInfo) {
        this.validPlaceInfo = validPlaceInfo;
    }

    public double getErrorRadius() {
        return errorRadius;
    }

    public void setErrorRadius(double errorRadius) {
        this.errorRadius = errorRadius;
    }

    /** Null unless set: the map then draws its default halo. */
    public HaloAttributes getHaloAttributes() {
        return haloAttributes;
    }

    public void setHaloAttributes(HaloAttributes haloAttributes) {
        this.haloAttributes = haloAttributes;
    }
}
