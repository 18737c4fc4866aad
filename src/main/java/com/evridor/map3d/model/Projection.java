package com.evridor.map3d.model;

import com.evridor.common.data.Coordinates;
import com.evridor.common.data.Point;
import com.evridor.map3d.internal.jni.NativeMapController;

/**
 * A utility for converting between coordinate system in screen location and world location
 */
public final class Projection {

	/**
	 * Every conversion queries this controller at call time, so results follow the current camera
	 * and nothing is cached.
	 */
	private NativeMapController nativeMapController;

	public Projection (NativeMapController nativeMapController) {
		this.nativeMapController = nativeMapController;
	}

	/**
	 * Returns the number of meters per pixel that the map has currently.
	 *
	 * @return The number of meters per pixel that the map has currently.
	 */
	public float metersPerPixel() {
		// The native value is a double, and the cast to float drops precision.
		return (float) nativeMapController.metersPerPixel();
	}

	/**
	 * Converts a Point on the screen to the Coordinates of the point on the map
	 * based on the current camera position.
	 *
  	 * @param point The Point to be converted.
	 * @return The converted Coordinates.
	 */
	public Coordinates fromScreenLocation(Point point) {
		// The one-element arrays act as out parameters; the native call writes its result into
		// index 0.
		double[] latitude = new double[1];
		double[] longitude = new double[1];
		nativeMapController.fromScreenPosition(point.getX(), point.getY(), latitude, longitude);
		return new Coordinates(latitude[0], longitude[0]);
	}

	/**
	 * Converts a Coordinates on the map to a point on the screen based
	 * on the current camera position.
	 *
	 * @param coordinates The Coordinates to be converted.
	 * @return The converted Point.
	 */
	public Point toScreenLocation(Coordinates coordinates) {
		// Screen positions come back as whole pixels in int.
		int[] x = new int[1];
		int[] y = new int[1];
		nativeMapController.toScreenPosition(coordinates.getLatitude(), coordinates.getLongitude(), x, y);
		return new Point(x[0], y[0]);
	}
}
