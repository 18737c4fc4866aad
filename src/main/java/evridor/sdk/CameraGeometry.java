package evridor.sdk;

public class CameraGeometry {

    private double fieldOfView;

    // map zoom
    private int zoomLevel = 5;

    // in meters
    private int cameraHeight;

    private double halfFovTan = 0.0;
    private double aspectRatio = 1.0;
    private double halfFovRadians;

    // x offset in meters
    private int viewX;

    // in meters
    private int maxViewDistance;

    // in meters +10%
    private int renderDistance;

    private int viewWidth;

    private int nearDistance;

    private int nearX;

    private int visibleLength;

    private int farX;

    private double fovAngle;

    private double scaleNear;

    private double scaleFar;

    public CameraGeometry() {
    }

    /**
     *
     *
     * @param cameraHeight camera height in meters
     * @param viewDistance maximal view distance in meters
     * @param fieldOfView field of view in degrees
     */
    public CameraGeometry(int cameraHeight, int viewDistance, int fieldOfView) {
        // Render distance defaults to 110% of the view distance, e.g. 1000 gives 1100, and the
        // zoom level to 5.
        this(cameraHeight, viewDistance, fieldOfView, (int) (viewDistance * 1.1), 5);
    }

    /**
     * Computes the view geometry of a tilted camera.
     *
     * @param cameraHeight camera height in meters
     * @param viewX x offset in meters
     * @param viewWidth view width in meters
     * @param fieldOfView field of view in degrees
     * @param center vertical screen position of the hot spot
     * @param width map field width
     * @param height map field height
     */
    public CameraGeometry(int cameraHeight, int viewX, int viewWidth, int fieldOfView, int center, int width, int height) {
        // Checked before dividing by width and height.
        if (height <= 0 || width <= 0)
            throw new IllegalArgumentException("Wrong map field dimensions passed. Height: " + height + " Width: " + width);

        this.cameraHeight = cameraHeight;
        this.viewX = viewX;
        this.viewWidth = viewWidth;
        // E.g. height 480 and width 320 give 1.5.
        aspectRatio = (double)height/(double)width;

        // используются варианты с наклоном камеры
        // angle between screen beam and camera angle
        halfFovRadians = Math.toRadians(fieldOfView);
        // ScreenLineLength
        halfFovTan = Math.tan(halfFovRadians/2.0);

        // смещение точки от центра экрана относитель центра (угол между лучом и перпендикуляром к зеиле)
        double relHot = 1.0 - ((2.0*(double)center)/(double)height);
        double hotSpotLength = aspectRatio * halfFovTan * relHot;

        // Формула для угла поля зрения: Угол между прямой который идет через центр экрана и угол между
        // верхней точкой. Отсюда следует, что если есть хоть какое-то смещение - то все четыре угла автоматически
        // между этими углами будут.
        double camFovAngle = 2.0*BinaryCodec.atan(aspectRatio * halfFovTan);

        // Угол между центральной точкой и углом.
        double fovAngle = camFovAngle/ 2.0;
        // между непсредственно "камерой" и нижней точкой
        // Камера при этом смоотрит вниз.
        double nearAngle = fovAngle - BinaryCodec.atan(hotSpotLength);

        // расчитываем реальный центр камеры (угол между вертикальной прямой и центройной точкой).
        double centerAngle = BinaryCodec.atan((double)this.viewX/(double)this.cameraHeight);

        // расчитываются углы
        double nearAngleAbs = centerAngle - nearAngle;
        double farAngleAbs = centerAngle + BinaryCodec.atan(hotSpotLength);
        
        // farX and nearX are ground offsets, height times the tangent. nearDistance is the slant
        // distance, height over the cosine.
        this.farX = (int)(Math.tan(farAngleAbs) * this.cameraHeight);

        this.nearX = (int)(Math.tan(nearAngleAbs) * this.cameraHeight);
        this.nearDistance = (int)((double)this.cameraHeight / Math.cos(nearAngleAbs));

        this.fovAngle = camFovAngle;
        double angle = farAngleAbs + fovAngle;

        // limit the visible length where the upper screen edge meets the ground
        double degrees = Math.toDegrees(angle);
        // Only a ray between 0 and 90 degrees reaches the ground ahead. visibleLength is then the
        // smaller of that point and viewX + viewWidth.
        if (degrees < 90 && degrees > 0) {
            int tmp = (int)(this.cameraHeight * Math.tan(angle));
            this.visibleLength = this.viewX + this.viewWidth;
            if (this.visibleLength >= tmp)
                this.visibleLength = tmp;
        } else
            this.visibleLength = this.viewX + this.viewWidth;

        // E.g. visibleLength 400 and height 300 give 500, and a render distance of 550.
        this.maxViewDistance = (int)Math.sqrt(this.visibleLength*this.visibleLength + cameraHeight * cameraHeight);
        this.renderDistance = (int)((double)this.maxViewDistance * 1.1);

        double tileLengHeight = this.nearDistance * Math.cos(fovAngle);//length from camera to point on line visible length
        double viewWidthNear = this.halfFovTan * tileLengHeight;

        tileLengHeight = tileLengHeight / Math.cos(BinaryCodec.atan((double)this.visibleLength/(double)this.cameraHeight) - farAngleAbs);

        // Both scales share the same near width, so scaleFar is smaller when the far slant length
        // exceeds nearDistance.
        scaleNear = viewWidthNear / (double)this.nearDistance;
        scaleFar = viewWidthNear / tileLengHeight;
    }

    public CameraGeometry(int cameraHeight, int viewDistance, int fieldOfView, int renderDistance, int zoomLevel) {
        // This form computes only halfFovTan. nearX, farX, visibleLength, viewWidth and both
        // scales stay 0.
        if (cameraHeight > viewDistance)
            throw new IllegalArgumentException("cameraHeight can't be more then maxViewDist: " +
                    cameraHeight + " > " + viewDistance);
        this.cameraHeight = cameraHeight;
        this.maxViewDistance = viewDistance;
        this.renderDistance = renderDistance;
        this.zoomLevel = zoomLevel;

        this.setFieldOfView(fieldOfView);
    }

    public double getFieldOfView() {
        return fieldOfView;
    }

    public int getCameraHeight() {
        return cameraHeight;
    }

    public int getViewDistance() {
        return getMaxViewDistance();
    }

    public int getMaxViewDistance() {
        return maxViewDistance;
    }

    public int getRenderDistance() {
        return renderDistance;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public double getHalfFovTan() {
        return halfFovTan;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewX() {
        return viewX;
    }

    public int getNearDistance() {
        return nearDistance;
    }

    public int getNearX() {
        return nearX;
    }

    public int getVisibleLength() {
        return visibleLength;
    }

    public int getFarX() {
        return farX;
    }

    public double getFovAngle() {
        return fovAngle;
    }

    public double getScaleNear() {
        return scaleNear;
    }

    public double getScaleFar() {
        return scaleFar;
    }

    /**
     * Recomputes only halfFovTan; no other derived value changes. The tilted-camera constructor
     * never sets fieldOfView, so there it reads 0.
     */
    public void setFieldOfView(double fieldOfView) {
        this.fieldOfView = fieldOfView;

        halfFovRadians = Math.toRadians(this.fieldOfView);
        halfFovTan = Math.tan(halfFovRadians/2.0);
    }

    /**
     * Setters store the value only; derived distances and angles are not recomputed.
     */
    public void setCameraHeight(int cameraHeight) {
        this.cameraHeight = cameraHeight;
    }

    public void setMaxViewDistance(int viewDistance) {
        this.maxViewDistance = viewDistance;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setRenderDistance(int renderDistance) {
        this.renderDistance = renderDistance;
    }
}
