package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrInt64;

public class GeoPoint {
	public double latitude;

	public double longitude;

	/**
	 * This constructor creates an instance of the GeoPoint class
	 * @param latitude The latitude value to be used with this class
	 * @param longitude The longitude value to be used with this class
	 */
	public GeoPoint (double latitude, double longitude) {
		this.latitude=latitude;
		this.longitude=longitude;
	}
	/**
	 * This method parses a TpsNode in order to retrieve the relevant attributes
	 * @param node the input TpsNode
	 * @return instance of GeoPoint representing the parsed node
	 */
	public static GeoPoint parse(TpsNode node) {
		// Lat and lon arrive as 64-bit integers holding the raw IEEE 754 bits of a double, not
		// scaled degrees. toElement writes them back with doubleToLongBits so the two stay
		// symmetric.
		double lat = Double.longBitsToDouble(AttrInt64.getValue(node, "lat"));
		double lon = Double.longBitsToDouble(AttrInt64.getValue(node, "lon"));
		return new GeoPoint(lat, lon);
	}

	/**
	 * Compares exactly, with no tolerance. A NaN coordinate never matches, and -0.0 matches 0.0.
	 */
	public boolean isSameAs(GeoPoint point) {
		if (latitude == point.latitude && longitude == point.longitude) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode (){
		// Truncates the coordinate sum: lat 40.7 and lon -74.0 give 25 + (int)(-33.3) = -8. Points
		// that are isSameAs always get the same value.
		int result = 25;
		result += (int)(latitude + longitude);
		return result;
	}
	/**
	 * Method to encode the current object.
	 */
	public TpsElement toElement() {
		TpsElement element = new TpsElement("point");
		AttrInt64.setValue(element, "lat", Double.doubleToLongBits(latitude));
		AttrInt64.setValue(element, "lon", Double.doubleToLongBits(longitude));
		return element;
	}
}
