package evridor.sdk;

/**
 * A rectangular area given by its top, left, bottom and right values.
 */
public final class Bounds extends TileCoordinate
{
	/**
	 * Values are passed on in the order top, left, bottom, right.
	 */
	public Bounds(int top, int left, int bottom, int right)
	{
		super(top, left, bottom, right);
	}
}
