package com.evridor.map3d.model;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Point;
import com.evridor.map3d.internal.jni.NativeMapController;

/**
 * Builds CameraParameters by passing screen size, zoom and an area or position to the native map
 * controller.
 */
public class CameraFactory {
    NativeMapController nativeMapController;
    
    public CameraFactory(NativeMapController nativeMapController) {
        this.nativeMapController = nativeMapController;
    }
    
    /**
     * Create a {@link CameraParameters} for specified location.
     * 
     * @param screenWidth Width of display area in screen.
     * @param heightWidth Height of display area in screen.
     * @param zoomLevel Zoom level for camera.
     * @param boundingBox Bounding box of the location shown in map.
     * @return
     */
    public CameraParameters createCamera(int screenWidth, int heightWidth, float zoomLevel, LatLngBound boundingBox) {
        // One-element arrays act as out-parameters that the native call fills in.
        double[] lat = new double[1];
        double[] lon = new double[1];
        float[] tilt = new float[1];
        float[] finalZoomLevel = new float[1];
        float[] heading = new float[1];
        // boundingBox must not be null. heightWidth is the display height.
        nativeMapController.createCamera(screenWidth, heightWidth, zoomLevel, boundingBox.topLeftLatitude, boundingBox.topLeftLongitude,
                boundingBox.bottomRightLatitude, boundingBox.bottomRightLongitude, lat, lon, finalZoomLevel, heading, tilt);
        
        // Goes through the CameraParameters constructor, so a negative zoom or tilt from native is
        // stored as the invalid marker.
        return new CameraParameters(new Coordinates(lat[0], lon[0]), finalZoomLevel[0], tilt[0], heading[0]);
    }    
    
    /**
     * Create a {@link CameraParameters} for specified location.
     * 
     * @param screenWidth Width of display area in screen.
     * @param heightWidth Height of display area in screen.
     * @param offsetX The x value of the position in the display where the center of the map will be shown.
     * @param offsetY The y value of the position in the display where the center of the map will be shown.
     * @param zoomLevel Zoom level for camera.
     * @param boundingBox Bounding box of the location shown in map.
     * @return
     */
    public CameraParameters createCamera(int screenWidth, int heightWidth, int offsetX, int offsetY, float zoomLevel, LatLngBound boundingBox, int sw, int sh) {
        double[] lat = new double[1];
        double[] lon = new double[1];
        float[] tilt = new float[1];
        float[] finalZoomLevel = new float[1];
        float[] heading = new float[1];
        // The native argument order differs from this method's order: sw and sh come before
        // offsetX and offsetY.
        nativeMapController.createCamera(screenWidth, heightWidth, zoomLevel, boundingBox.topLeftLatitude, boundingBox.topLeftLongitude,
                boundingBox.bottomRightLatitude, boundingBox.bottomRightLongitude, sw, sh, offsetX, offsetY, lat, lon, finalZoomLevel, heading, tilt);
        
        return new CameraParameters(new Coordinates(lat[0], lon[0]), finalZoomLevel[0], tilt[0], heading[0]);
    }    
    
    /**
     * Uses the same out-parameter pattern; point and position must not be null. The returned zoom,
     * heading and tilt are used, not the requested ones.
     */
    public CameraParameters createCameraParametersForCoordinatesAtPosition(Point point, int width, int height, Coordinates position, 
      float zoom, float heading, float tilt) {
      double[] lat = new double[1];
      double[] lon = new double[1];
      float[] tiltAngle = new float[1];
      float[] zoomLevel = new float[1];
      float[] headingAngle = new float[1];
      
      nativeMapController.createCamera(position.getLatitude(), position.getLongitude(), zoom, heading, tilt, width, height, point.getX(), point.getY(), lat, lon, zoomLevel, headingAngle, tiltAngle);
      return new CameraParameters(new Coordinates(lat[0], lon[0]), zoomLevel[0], tiltAngle[0], headingAngle[0]);
    }
}
