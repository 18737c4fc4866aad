package evridor.sdk;

import com.jalnetec.nb.data.SpeedLimitInfo;
import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.nb.internal.data.TrafficRegion;

/**
 * The trip's announcement play state: the announcement playing and when the last ended, the traffic
 * announcements queued for it (incident, congestion ahead, in congestion), the speed limit signs and
 * the guidance phases played.
 */

public class Announcer {
	/**
	 * Each setter changes one flag and no combination is ruled out, so complete and failed may
	 * both be true at once.
	 */
	private boolean complete;
	private boolean cancelled;
	private boolean failed;
	private boolean stale;
	private boolean cached;
	private boolean expired;
	private TrafficIncident2 response;
	private TrafficRegion startPoint;
	private TrafficRegion endPoint;
	private SpeedLimitInfo warningSign;
	private SpeedLimitInfo speedingSign;
	private AnnouncementSource status;
	private long timestamp;
	/** Guidance play state: the instruction forced on the next fix, the phases of the current maneuver played/announced. */
	private boolean instructOnNext, continueAnnounced, prepareAnnounced, turnAnnounced, alertPending;

	/**
	 * Every flag starts false, every reference null and the timestamp 0 until a setter or copyFrom
	 * changes them.
	 */
	public Announcer(ServiceRegistry registry) {
	}
	
	public boolean isInitialTrafficDone()
	{
		return complete;
	}
	
	public boolean isFailed()
	{
		return failed;
	}

	public boolean isTrafficUpdatePending()
	{
		return stale;
	}

	public boolean isCached()
	{
		return cached;
	}
	
	
	public boolean isExpired()
	{
		return expired;
	}
	
	public TrafficIncident2 getPendingIncident()
	{
		return response;
	}

	public TrafficRegion getPendingCongestionAhead() {
		return startPoint;
	}

	public TrafficRegion getPendingInCongestion() {
		return endPoint;
	}

	/** The speed limit sign ahead (warning). */
	public SpeedLimitInfo getWarningSign() {
		return warningSign;
	}
	
	/** The speed limit sign of the region being crossed (speeding). */
	public SpeedLimitInfo getSpeedingSign() {
		return speedingSign;
	}
	
	public AnnouncementSource getCurrent()
	{
		return status;
	}

	/**
	 * Drops only the route points and the response; addresses, flags, status and timestamp are
	 * kept.
	 */
	public void prepare() {
		startPoint = null;
		endPoint = null;
		response = null;
	}

	 public long getLastDonePlayTime()
	 {
		 return timestamp;
	 }
	 
	public boolean isSuppressed() {
		return cancelled;
	}

	/**
	 * No unit or clock is enforced here; copyFrom carries this value across unchanged.
	 */
	public void setLastTime(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setWarningSign(SpeedLimitInfo sign) {
		this.warningSign = sign;
	}

	public void announceCongestion(TrafficRegion region) {
		this.startPoint = region;
	}

	/**
	 * Copies status, timestamp and the traffic flags; everything else keeps this object's own
	 * values. other must not be null.
	 */
	public void copyFrom(Announcer other)
	{
		this.cached = other.cached;
		this.complete = other.complete;
		this.cancelled = other.cancelled;
		this.failed = other.failed;
		this.stale = other.stale;
		this.expired = other.expired;
		this.status = other.status;
		this.timestamp = other.timestamp;
	}

	public void setSpeedingSign(SpeedLimitInfo sign) {
			 this.speedingSign = sign;
	}

	public void announceInCongestion(TrafficRegion region) {
		this.endPoint = region;
	}

	public void setCurrent(AnnouncementSource status) {
		this.status = status;
	}

	public void setSuppressed(boolean canceled) {
		this.cancelled = canceled;
	}

	/** A played initial traffic announcement counts as done, as a skipped one does. */
	public void setSpeaking(boolean complete) {
		this.complete = complete;
	}

	public void setInitialTrafficSkipped(boolean complete) {
		this.complete = complete;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public void setTrafficUpdatePending(boolean stale) {
		this.stale = stale;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;	
	}

	public void announceIncident(TrafficIncident2 response) {
		this.response = response;
	}
	public boolean isInstructOnNext() { return instructOnNext; }
	public void setInstructOnNext(boolean b) { instructOnNext = b; }
	public boolean isContinueAnnounced() { return continueAnnounced; }
	public void setContinueAnnounced(boolean b) { continueAnnounced = b; }
	public boolean isPrepareAnnounced() { return prepareAnnounced; }
	public void setPrepareAnnounced(boolean b) { prepareAnnounced = b; }
	public boolean isTurnAnnounced() { return turnAnnounced; }
	public void setTurnAnnounced(boolean b) { turnAnnounced = b; }
	public void setAlertPending(boolean b) { alertPending = b; }
}
