/*
 * Builds a guidance point from one TPS node. The description, pronunciation keys, maneuver offset
 * and gp-type come from the node's attributes. A point child gives the location, and
 * use-for-prepare and use-for-turn children set two flags. Only the constructor fills the fields;
 * afterwards they are only read, through the getters and toString.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint2;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;

public class GuidancePoint {
	public static final int TYPE_SEGMENT = 1;
	public static final int TYPE_INTERSECTION = 2;
	public static final int TYPE_TURN = 3;
	public static final int TYPE_EXIT = 4;
	public static final int TYPE_LANE = 5;
	public static final int TYPE_SIGN = 6;
	public static final int TYPE_POI = 7;

	private GeoPoint2 point;
	private boolean forPrepare;
	private boolean forTurn;
	private String description;
	private String guidancePointPronunKey;
	private String prepPronunKey;
	private float maneuverPointOffset;
	private int type;

	public GuidancePoint(TpsNode node) {
		description = AttrStrings.getText(node, "description");
		guidancePointPronunKey = AttrStrings.getString(node, "gp-pronun");
		prepPronunKey = AttrStrings.getString(node, "gpprep-pronun");
		maneuverPointOffset = AttrDoubles.getFloat(node, "maneuver-point-offset");
		type = (int)TypedAttrReader.getInteger(node, "gp-type");
		// Child names are matched ignoring case, and unknown names are skipped; if several point
		// children exist the last one wins, and with none, point stays null.
		for (Enumeration e = node.getChildren(); e.hasMoreElements();) {
			TpsNode subNode = (TpsNode) e.nextElement();
			String nodeName = subNode.getName();
			if (nodeName.equalsIgnoreCase("point")) {
				point = new GeoPoint2(subNode);
			} else if (nodeName.equalsIgnoreCase("use-for-prepare")) {
				forPrepare = true;
			} else if (nodeName.equalsIgnoreCase("use-for-turn")) {
				forTurn = true;
			}
		}
	}

	public GeoPoint2 getPoint() {
		return point;
	}

	public boolean isForPrepare() {
		return forPrepare;
	}

	public boolean isForTurn() {
		return forTurn;
	}

	public float getManeuverPointOffset() {
		return maneuverPointOffset;
	}

	public String getGuidancePointPronunKey() {
		return guidancePointPronunKey;
	}

	public String getPrepPronunKey() {
		return prepPronunKey;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "GuidancePoint [point=" + point + ", forPrepare=" + forPrepare
				+ ", forTurn=" + forTurn + ", description=" + description
				+ ", guidancePointPronunKey=" + guidancePointPronunKey
				+ ", prepPronunKey=" + prepPronunKey + ", maneuverPointOffset="
				+ maneuverPointOffset + ", type=" + type + "]";
	}
}
