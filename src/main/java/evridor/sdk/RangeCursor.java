/*
 * Keeps the source GeoPoint, the current SliceResult window and a PositionInfo callback for paging
 * through results. A new cursor's default window is 0 to 10.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.SliceResult;

public class RangeCursor {
	private static final int PAGE_SIZE = 10;
	
	public final static byte DIRECTION_FORWARD = 2;
	public final static byte DIRECTION_BACKWARD = 3;

	private SliceResult range  = new SliceResult(0, PAGE_SIZE);
	private GeoPoint source;
	private PositionInfo callback;
	
	public RangeCursor(GeoPoint point) {
		source = point;
	}
	
	/**
	 * Moves the window one page past earlier results. For metadata start 20 and end 30,
	 * DIRECTION_FORWARD gives 30 to 40, and any other hint, including DIRECTION_BACKWARD, gives 10
	 * to 20.
	 */
	public RangeCursor(GeoPoint point, PlaceResults res, byte directionHint) {
		source = point;
		range = (directionHint == DIRECTION_FORWARD)?
				new SliceResult(res.getMetadata().getEnd(), res.getMetadata().getEnd() + PAGE_SIZE) :
				new SliceResult(res.getMetadata().getStart() - PAGE_SIZE, res.getMetadata().getStart());
	}
	
	public void setRange(SliceResult resultRange) {
		range = resultRange;
	}
	public void setCallback(PositionInfo callback) {
		this.callback = callback;
	}
	public void setSource(GeoPoint s) {
		source = s;
	}
	public GeoPoint getSource() {
		return source;
	}
	public PositionInfo getCallback() {
		return callback;
	}
	public SliceResult getRange() {
		return range;
	}
}
