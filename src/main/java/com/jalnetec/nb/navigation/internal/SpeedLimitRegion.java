/*
 * Models one speed-limit stretch of a route, built from a TpsNode of attributes and the RouteInfo2
 * it lies on. The constructor fixes the limit, the sign and version ids, the start and end
 * maneuver positions, an optional special zone, and the derived start position and length. Two
 * PlaybackState machines then track showing the sign and playing the warning. Callers move each
 * one through prepare, play and finish, and warnings are also limited by a 60-second gap. enter
 * and exit record crossing the region once each, and compareSpeedLimit orders regions by limit and
 * then by zone type.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.SpeedLimitInfo;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;

import evridor.sdk.ConfigLog;
import evridor.sdk.DebugConfig;
import evridor.sdk.DebugLog3;
import evridor.sdk.RouteInfo2;

public class SpeedLimitRegion implements SpeedLimitInfo {

	/**
	 * A four-step state machine: IDLE, READY, PLAYING, FINISHED. Each public move advances only
	 * from its one source state and otherwise does nothing. Only reset returns to IDLE.
	 */
	private static class PlaybackState {
		public static final byte STATE_IDLE = 0;
		public static final byte STATE_READY = 1;
		public static final byte STATE_PLAYING = 2;
		public static final byte STATE_FINISHED = 3;

		private byte state;

		/**
		 * FINISHED maps to itself. A byte outside 0 to 3 maps back to IDLE.
		 */
		private byte nextState(byte state) {
			switch (state) {
			case STATE_IDLE:
				return STATE_READY;
			case STATE_READY:
				return STATE_PLAYING;
			case STATE_PLAYING:
				return STATE_FINISHED;
			case STATE_FINISHED:
				return STATE_FINISHED;
			default:
				return STATE_IDLE;
			}
		}

		private void proceed() {
			state = nextState(state);
		}

		public void finish() {
			if (state == STATE_PLAYING) {
				proceed();
			}
		}

		public byte getState() {
			return state;
		}

		public boolean isReady() {
			return state == STATE_READY;
		}

		public void play() {
			if (state == STATE_READY) {
				proceed();
			}
		}

		public void prepare() {
			if (state == STATE_IDLE) {
				proceed();
			}
		}

		public void reset() {
			state = STATE_IDLE;
		}
	}

	/**
	 * The first special-speed-zone child of the region's node.
	 */
	private static class SpeedZone {
		final String type;
		final double warnAhead;

		/**
		 * Matches the type ignoring case and stores it lowercase, so "SZ" becomes "sz". Any other
		 * value, including a missing one, becomes "unknown".
		 */
		public SpeedZone(TpsNode node) {
			String typeString = AttrStrings.findString(node, "speed-zone-type");
			if ("sz".equalsIgnoreCase(typeString)) {
				type = "sz";
			} else if ("cz".equalsIgnoreCase(typeString)) {
				type = "cz";
			} else if ("ez".equalsIgnoreCase(typeString)) {
				type = "ez";
			} else {
				type = "unknown";
			}
			warnAhead = LongAttrReader.read(node, "warn-ahead");
		}

	}

	/**
	 * Only 0 or 1 can be set, through setWarningType; the default is 0.
	 */
	private int warningType;
	private final double speedLimit;
	private final String signId;
	private final String signIdHighlighted;
	private final String version;
	private final String versionHighlighted;
	private final String datasetId;
	private final int startManIndex;
	private final double startManOffset;
	private final int endManIndex;
	private final double endManOffset;
	private final SpeedZone specialSpeedZone;
	private final double startPosition;

	private final int length;
	private PlaybackState signState;
	private PlaybackState warningState;
	private boolean entered;
	private boolean exited;
	/**
	 * Time of the last playWarning in milliseconds; 0 means no warning has been played yet.
	 */
	private long warningStartTime;
	private int highlightWarningType;

	public SpeedLimitRegion(TpsNode node, RouteInfo2 routeInfo) {
		speedLimit = LongAttrReader.read(node, "speed-limit");
		signId = AttrStrings.getString(node, "sign-id");
		signIdHighlighted = AttrStrings.getString(node, "sign-id-highlighted");
		version = AttrStrings.getString(node, "version");
		versionHighlighted = AttrStrings.getString(node, "version-highlighted");
		datasetId = AttrStrings.getString(node, "dataset-id");
		startManIndex = (int) TypedAttrReader.read(node, "start-maneuver-index");
		startManOffset = LongAttrReader.read(node, "start-maneuver-offset");
		endManIndex = (int) TypedAttrReader.read(node, "end-maneuver-index");
		endManOffset = LongAttrReader.read(node, "end-maneuver-offset");

		// Only the first matching child is read; any others are ignored.
		Enumeration en = node.findChild("special-speed-zone");
		if (en.hasMoreElements()) {
			specialSpeedZone = new SpeedZone((TpsNode) en.nextElement());
		} else {
			specialSpeedZone = null;
		}

		// The start step's remaining distance plus the offset into that step.
		startPosition = routeInfo.getStep(startManIndex).getDistanceRemaining() + startManOffset;

		// Length along the route from the start offset in the start maneuver to the end offset in the end maneuver
		int i = 0;
		int regionLength = 0;
		// Example: start at maneuver 2 offset 30, end at maneuver 4 offset 50, step 2 is 100 long
		// and step 3 is 200. That gives (100 - 30) + 200 + 50 = 320. If start and end are the same
		// maneuver, the length is just endManOffset - startManOffset. Each compound += to the int
		// total drops the fraction of that addition.
		for (i = startManIndex; i <= endManIndex; i++) {
			if (i != startManIndex && i != endManIndex) {
				regionLength += routeInfo.getStep(i).getDistance();
			} else {
				if (i == startManIndex && i == endManIndex) {
					regionLength += endManOffset - startManOffset;
				} else if (i == startManIndex) {
					regionLength += routeInfo.getStep(startManIndex).getDistance() - startManOffset;
				} else {
					regionLength += (int) endManOffset;
				}
			}
		}
		length = regionLength;

		signState = new PlaybackState();
		warningState = new PlaybackState();
	}

	private boolean isSpeedZoneType(String type) {
		return type.equalsIgnoreCase("sz") || type.equalsIgnoreCase("ez") || type.equalsIgnoreCase("cz");
	}

	private boolean isValidWarningType(int type) {
		return type == 0 || type == 1;
	}

	public int getWarningType() {
		return warningType;
	}

	public int getStartManIndex() {
		return startManIndex;
	}

	public double getStartManOffset() {
		return startManOffset;
	}

	public boolean isSignReady() {
		return signState.isReady();
	}

	/**
	 * Returns true only on the first call from IDLE. No method resets the sign, so a region's sign
	 * is prepared at most once.
	 */
	public boolean prepareSign() {
		if (signState.getState() == PlaybackState.STATE_IDLE) {
			signState.prepare();
			return true;
		}
		return false;
	}

	public void playSign() {
		signState.play();
	}

	public void finishSign() {
		signState.finish();
	}

	public boolean isSignActive() {
		return signState.getState() != PlaybackState.STATE_IDLE;
	}

	public boolean isWarningReady() {
		return warningState.isReady();
	}

	/**
	 * Gives false while less than 60000 ms have passed since the last playWarning, or while a
	 * warning is READY or PLAYING. A FINISHED warning is reset and prepared again. The first call
	 * passes the time check, because warningStartTime starts at 0.
	 */
	public boolean prepareWarning() {
		// At most one warning per minute
		if (System.currentTimeMillis() - warningStartTime < 60000) {
			return false;
		} else if (warningState.getState() != PlaybackState.STATE_IDLE) {
			if (warningState.getState() == PlaybackState.STATE_FINISHED) {
				warningState.reset();
			} else {
				return false;
			}
		}

		warningState.prepare();
		return true;
	}

	public void playWarning() {
		// The time is stored even if the state is not READY and play does nothing, which restarts
		// the 60-second gap.
		warningStartTime = System.currentTimeMillis();
		warningState.play();
	}

	public void finishWarning() {
		warningState.finish();
	}

	/**
	 * Clearing the time lets the next prepareWarning go ahead at once.
	 */
	public void resetWarning() {
		warningState.reset();
		warningStartTime = 0;
	}

	public String getSignIdHighlighted() {
		return signIdHighlighted;
	}

	public String getVersionHighlighted() {

		return versionHighlighted;
	}

	/**
	 * Returns 0 for unknown, 1 for sz, 2 for cz and 3 for ez.
	 */
	public byte getZoneTypeCode() {
		if ("unknown".equalsIgnoreCase(getZoneType())) {
			return 0;
		} else if ("sz".equalsIgnoreCase(getZoneType())) {
			return 1;
		} else if ("cz".equalsIgnoreCase(getZoneType())) {
			return 2;
		} else if ("ez".equalsIgnoreCase(getZoneType())) {
			return 3;
		} else {
			throw new IllegalArgumentException("Unknow zone type (" + getZoneType() + ")");
		}
	}

	public double getSpeedZoneWarnAhead() {
		// Returns -1 when the region has no special zone.
		return specialSpeedZone == null ? -1 : specialSpeedZone.warnAhead;
	}

	public int getHighlightWarningType() {
		return highlightWarningType;
	}

	/**
	 * If the limits differ, the sign of the difference decides, for example 50 against 30 gives 1.
	 * If they are equal and the types match, ignoring case, it returns 0. If only one side is
	 * "unknown", the side with a zone type ranks higher: this "sz" against other "unknown" gives
	 * 1, the reverse gives -1. Two different known types, such as "sz" and "cz", give 0.
	 */
	public int compareSpeedLimit(SpeedLimitRegion zone) {
		if (zone == this || speedLimit == zone.speedLimit && getZoneType().equalsIgnoreCase(zone.getZoneType())) {
			return 0;
		}
		if (speedLimit == zone.speedLimit) {
			if (getZoneType().equalsIgnoreCase("unknown") || zone.getZoneType().equalsIgnoreCase("unknown")) {
				return isSpeedZoneType(getZoneType()) ? 1 : -1;
			}
			return 0;
		}
		return speedLimit - zone.speedLimit > 0 ? 1 : -1;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SpeedLimitRegion)) {
			return false;
		}
		SpeedLimitRegion anotherRegion = (SpeedLimitRegion) obj;
		// Compares the ids, versions, dataset and both maneuver positions. The speed limit and
		// zone are not compared. Each string must be non-null on this side for a true result.
		if (signId != null && signId.equals(anotherRegion.signId) && signIdHighlighted != null
				&& signIdHighlighted.equals(anotherRegion.signIdHighlighted) && version != null
				&& version.equals(anotherRegion.version) && versionHighlighted != null
				&& versionHighlighted.equals(anotherRegion.versionHighlighted) && datasetId != null
				&& datasetId.equals(anotherRegion.datasetId) && startManIndex == anotherRegion.startManIndex
				&& startManOffset == anotherRegion.startManOffset && endManIndex == anotherRegion.endManIndex
				&& endManOffset == anotherRegion.endManOffset) {
			return true;
		}
		return false;
	}

	public void setWarningType(int warningType) {
		if (!isValidWarningType(warningType)) {
			throw new IllegalArgumentException("Unknow warning type (" + warningType + ")");
		}
		this.warningType = warningType;
	}

	public String getDatasetId() {
		return datasetId;
	}

	public int getLength() {
		return length;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public int hashCode() {
		// Uses only the maneuver indexes and the integer parts of the offsets, all of which equals
		// also compares, so equal regions get equal hashes.
		int hash = 37;
		hash = hash + 259;
		hash = hash + startManIndex;
		hash = hash * 37 + (int) startManOffset;
		hash = hash * 37 + endManIndex;
		hash = hash * 37 + (int) endManOffset;
		return hash;
	}

	public void setHighlightWarningType(int highlightWarningType) {
		if (!isValidWarningType(highlightWarningType)) {
			throw new IllegalArgumentException("Unknow warning type (" + highlightWarningType + ")");
		}
		this.highlightWarningType = highlightWarningType;
	}

	/**
	 * Runs its logging only once while entered. exit clears entered, so a later enter logs again.
	 * The value returned is always true.
	 */
	public boolean enter(double sectionLength, double routeLength) {
		if (entered) {
			return entered;
		}
		entered = true;
		if (DebugConfig.DEBUG) {
			DebugLog3.logObjectBit44Level8("Enter " + toString());
		}
		if (DebugConfig.networkEnabled) {
			// Reports the sign id with state code 1 for entering; exit reports 2.
			ConfigLog.writeEnhancedContentState(signId, (byte) 8, (byte) 1, sectionLength, routeLength);
		}
		return entered;
	}

	/**
	 * Runs only on the first call; later calls return true at once. It also clears entered.
	 */
	public boolean exit(double sectionLength, double routeLength) {
		if (exited) {
			return exited;
		}
		entered = false;
		exited = true;
		if (DebugConfig.DEBUG) {
			DebugLog3.logObjectBit44Level8("Exit " + toString());
		}
		if (DebugConfig.networkEnabled) {
			ConfigLog.writeEnhancedContentState(signId, (byte) 8, (byte) 2, sectionLength, routeLength);
		}
		return exited;
	}

	@Override
	public String toString() {
		return new StringBuffer().append("SpeedLimitRegion [Speed Limit=").append(speedLimit).append(", ")
				.append("signId=").append(signId).append(", ").append("signIdHighlighted=")
				.append(signIdHighlighted).append(", ").append("startManIndex=").append(startManIndex).append(", ")
				.append("startManOffset=").append(startManOffset).append(", ").append("endManIndex=")
				.append(endManIndex).append(", ").append("endManOffset=").append(endManOffset).append("]").toString();
	}

	public String getSignId() {
		return this.signId;
	}

	public double getStartPosition() {
		return startPosition;
	}

	@Override
	public double getSpeedLimit() {
		return speedLimit;
	}

	@Override
	public String getZoneType() {
		// Gives "unknown" when the node had no special-speed-zone child.
		return specialSpeedZone == null ? "unknown" : specialSpeedZone.type;
	}
}
