package com.evridor.common.data;

/**
 * 
 * BoundingBox class represents Bounding Box
 *
 */
public class BoundingBox
{
	/**
	 * Neither corner is ever null after construction, because the constructor and both setters
	 * reject null.
	 */
	private Coordinates point1;
	private Coordinates point2;
	
	/**
	 * Constructs a BoundingBox object using the two specified diagonal points.
	 * <p>
	 * point1 and point2 must not be null
	 * @param point1 the first diagonal point
	 * @param point2 the second diagonal point
     * @throws IllegalArgumentException if point1 or point2 is null
	 */
    public BoundingBox(Coordinates point1, Coordinates point2)
	throws IllegalArgumentException
	{
		// The constructor goes through the final setters so their null checks also cover
		// construction. Because the setters are final, a subclass cannot skip those checks.
		setPoint1(point1);
		setPoint2(point2);
	}

	/**
	 * Checks if the specified point is in this bounding box.<br>
	 * The first point is taken as the north-west corner and the second point as the south-east corner.
	 * @param point
	 * @return true if the specified point is in this bounding box, returns false otherwise.
	 */
	public boolean containsPoint(Coordinates point)
	{
		// Both bounds are inclusive, and point1 must be the north-west corner. For example, point1
		// (40, -75) and point2 (39, -74) contain (39.5, -74.5). If the corners are swapped on an
		// axis, nothing matches unless they are equal on that axis. A null point gives false.
		return  point != null
    		&&  point1.latitude >= point.latitude
    		&&  point.latitude >= point2.latitude
    		&&  point1.longitude <= point.longitude
    		&&  point.longitude <= point2.longitude;
	}

	/**
	 * Returns the first point of this bounding box.
	 * <p>
	 * The first point and the second point are both diagonal points of the bounding box.
	 * 
	 * @return the first point of this bounding box.
	 *  
	 */
	public Coordinates getPoint1()
	{
		return point1;
	}
	
	/**
	 * Returns the second point of this bounding box.
	 * <p>
	 * The first point and the second point are both diagonal points of the bounding box.
	 * 
	 * @return the second point of this bounding box.
	 *  
	 */
	public Coordinates getPoint2()
	{
		return point2;
	}

	/**
     * Sets the first diagonal point of this bounding box.
     * The first diagonal point must not be null
     * @param point the first diagonal point of this bounding box
     * @throws IllegalArgumentException if the passed in point is null.
     */
	public final void setPoint1(Coordinates point)
	throws IllegalArgumentException
	{
		if (point == null){
			throw new IllegalArgumentException ("point1 is null");
		}
		this.point1 = point;
	}

	/**
	 * Sets the second diagonal point of this bounding box.
	 * The second diagonal point must not be null
	 * @param point the second diagonal point of this bounding box
	 * @throws IllegalArgumentException if the passed in point is null.
	 */
	public final void setPoint2(Coordinates point)
	throws IllegalArgumentException
	{
		if (point == null){
			throw new IllegalArgumentException("point2 is null");
		}
		this.point2 = point;
	}
}
