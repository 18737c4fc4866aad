/*
 * Moves a position forward along route geometry by a given distance and interpolates the point
 * reached, either within one maneuver's polyline or across consecutive route steps. Also gives
 * constant-acceleration speed and distance helpers. The one-element arrays are scratch outputs
 * filled by Polyline2.getPoint and shared by both projection methods, so one instance must not
 * project on several threads at once.
 */
package evridor.sdk;

import com.jalnetec.nb.data.NavPosition;
import com.jalnetec.nb.data.Polyline2;

public class RouteProjector
{
	private final double[] tmpX = new double[1];
	private final double[] tmpY = new double[1];
	private final double[] tmpDist = new double[1];
	private final double[] tmpHeading = new double[1];

	/**
	 * The first leg is measured in a straight line from the position's own x,y to the next vertex;
	 * later legs use the distance getPoint reports for vertex i. Starting at vertex 2 with
	 * distance 50, a first leg of 30 leaves 20, and a next leg of 40 places the point halfway
	 * along it. The -999 values mark "not reached", giving null when the distance runs past the
	 * last vertex.
	 */
	public NavPosition projectOnLink(NavPosition position, double distance, Maneuver link, int segment)
	{
		NavPosition projectedPosition = null;
		int pc = link.getRoad().getPointCount();

		Polyline2 r = link.getRoad();
		double ox = -999.0D;
		double oy = -999.0D;
		double oh = -999.0D;

		int start = position.getPointIndex();
		double off = distance;
		double rdist = 0.0D;

		int i = start;
		double x = position.getX();
		double y = position.getY();

		double h = position.getHeading();
		boolean first = true;
		while (i < pc - 1)
		{
			r.getPoint(i, null, null, this.tmpDist, this.tmpHeading);

			r.getPoint(i + 1, this.tmpX, this.tmpY, null, null);
			h = this.tmpHeading[0];
			if (first)
			{
				rdist = GeoUtils.losDistance(x, y, this.tmpX[0], this.tmpY[0], null);
				first = false;
			}
			else
			{
				rdist = this.tmpDist[0];
			}
			if (rdist >= off)
			{
				ox = this.tmpX[0];
				oy = this.tmpY[0];
				oh = h;
				break;
			}
			off -= rdist;
			x = this.tmpX[0];
			y = this.tmpY[0];

			i++;
		}

		if ((ox != -999.0D) && (oy != -999.0D))
		{
			double x_diff = ox - x;
			double y_diff = oy - y;
			double diff_ratio = off / rdist;
			double dx = diff_ratio * x_diff;
			double dy = diff_ratio * y_diff;

			projectedPosition = new NavPosition(x + dx, y + dy);
			projectedPosition.setStepIndex(segment);
			// i is the start vertex of the leg holding the point, and the heading is the one
			// getPoint gave for that vertex.
			projectedPosition.setPointIndex(i);
			projectedPosition.setHeading(oh);
			projectedPosition.setProjected(true);
			projectedPosition.setOnRoute(true);
		}
		else
		{
			projectedPosition = null;
		}
		return projectedPosition;
	}

	public NavPosition projectOnRoute(NavPosition position, double distance, RouteInfo2 route)
	{
		NavPosition projectedPosition = null;
		int rs = position.getStepIndex();
		Maneuver link = route.getStep(rs);
		Polyline2 r = link.getRoad();
		double ox = -999.0D;
		double oy = -999.0D;
		double oh = -999.0D;
		int start = position.getPointIndex();
		double off = distance;
		double rdist = 0.0D;

		int i = start;
		double x = position.getX();
		double y = position.getY();

		double h = position.getHeading();
		boolean first = true;

		while (true)
		{
			r.getPoint(i, null, null, this.tmpDist, this.tmpHeading);
			// At a step's last vertex, the next leg runs to vertex 0 of the following step, and i
			// becomes -1 so the increment lands on 0. On the last step the loop stops and null is
			// returned.
			if (i == link.getRoad().getPointCount() - 1)
			{
				if (rs == route.getSegmentCount() - 1) {
					break;
				}
				rs++;
				link = route.getStep(rs);
				r = link.getRoad();
				r.getPoint(0, this.tmpX, this.tmpY, null, null);
				i = -1;
			}
			else
			{
				r.getPoint(i + 1, this.tmpX, this.tmpY, null, null);
			}
			if (first)
			{
				rdist = GeoUtils.losDistance(x, y, this.tmpX[0], this.tmpY[0], null);
				first = false;
			}
			else
			{
				rdist = this.tmpDist[0];
			}
			h = this.tmpHeading[0];
			if (rdist >= off)
			{
				ox = this.tmpX[0];
				oy = this.tmpY[0];
				oh = h;
				break;
			}
			off -= rdist;

			x = this.tmpX[0];
			y = this.tmpY[0];

			i++;
		}
		if ((ox != -999.0D) && (oy != -999.0D))
		{
			double x_diff = ox - x;
			double y_diff = oy - y;
			double diff_ratio = off / rdist;
			double dx = diff_ratio * x_diff;
			double dy = diff_ratio * y_diff;

			projectedPosition = new NavPosition(x + dx, y + dy);
			projectedPosition.setStepIndex(rs);
			// i stays -1 when the point falls on a leg crossing into a new step, so it is reported
			// as index 0 of that step.
			projectedPosition.setPointIndex(i < 0 ? 0 : i);
			projectedPosition.setHeading(oh);
			projectedPosition.setProjected(true);
			projectedPosition.setOnRoute(true);
		}
		else
		{
			projectedPosition = null;
		}
		return projectedPosition;
	}

	/**
	 * Treats getHeading() as a per-second speed change and time as milliseconds. Speed 20, value
	 * -2 and time 3000 give 14, so a limit of 15 returns false. A positive value leaves 20, which
	 * returns true.
	 */
	public boolean isSpeedAbove(boolean checkEnabled, SpeedHeading position, double speed, long time)
	{
		if (!checkEnabled) {
			return false;
		}
		double t = time / 1000.0D;

		double a = position.getHeading();
		double speed_after_a = position.getSpeed() + a * t;

		// the predicted speed is never taken above the current speed
		boolean hasDecelerated = speed_after_a < position.getSpeed();
		if (!hasDecelerated) {
			speed_after_a = position.getSpeed();
		}
		return !(speed_after_a <= speed);
	}

	/**
	 * Computes v·t + a·t²/2, capping t at the stopping time when decelerating. Speed 10, accel -2
	 * and 8 seconds stop at 5 seconds and give 25.
	 */
	public double distanceAfterAccel(double speed, double accel, double seconds)
	{
		double scaled_seconds = seconds;
		if (accel < 0.0D)
		{
			double to_stop = -1.0D * (speed / accel);
			if (seconds > to_stop) {
				scaled_seconds = to_stop;
			}
		}
		double first_part = speed * scaled_seconds;
		double second_part = accel * scaled_seconds * scaled_seconds * 0.5D;

		return first_part + second_part;
	}

	public double speedAfter(double speed, double accel, double seconds)
	{
		double result = speed + accel * seconds;
		return result >= 0.0D ? result : 0.0D;
	}
}
