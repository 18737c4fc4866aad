package evridor.sdk;

import com.jalnetec.nb.data.Address;
import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.nb.internal.data.TrafficRegion;

/**
 * Keeps information about response for a traffic incidents region.
 */

public class Announcer {
	/**
	 * Each setter changes one flag and no combination is ruled out, so complete and failed may
	 * both be true at once.
	 */
	private boolean active;
	private boolean complete;
	private boolean cancelled;
	private boolean failed;
	private boolean stale;
	private boolean cached;
	private boolean expired;
	private TrafficIncident2 response;
	private TrafficRegion startPoint;
	private TrafficRegion endPoint;
	private Address startAddress;
	private Address endAddress;
	private AnnouncementSource status;
	private long timestamp;

	/**
	 * Every flag starts false, every reference null and the timestamp 0 until a setter or copyFrom
	 * changes them.
	 */
	public Announcer(ServiceRegistry registry) {
	}
	
	public boolean isComplete()
	{
		return complete;
	}
	
	public boolean isFailed()
	{
		return failed;
	}

	public boolean isStale()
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
	
	public TrafficIncident2 getResponse()
	{
		return response;
	}

	public TrafficRegion getStartPoint() {
		return startPoint;
	}

	public TrafficRegion getEndPoint() {
		return endPoint;
	}

	public Address getStartAddress() {
		return startAddress;
	}
	
	public Address getEndAddress() {
		return endAddress;
	}
	
	public AnnouncementSource getStatus()
	{
		return status;
	}

	/**
	 * Drops only the route points and the response; addresses, flags, status and timestamp are
	 * kept.
	 */
	public void clearRouteData() {
		startPoint = null;
		endPoint = null;
		response = null;
	}

	 public long getTimestamp()
	 {
		 return timestamp;
	 }
	 
	public boolean isCancelled() {
		return cancelled;
	}

	 public boolean isActive()
	 {
		 return active;
	 }

	/**
	 * No unit or clock is enforced here; copyFrom carries this value across unchanged.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setStartAddress(Address address) {
		this.startAddress = address;
	}

	public void setStartPoint(TrafficRegion region) {
		this.startPoint = region;
	}

	/**
	 * Copies status, timestamp and every flag except active. Active, the response, the route
	 * points and the addresses keep this object's own values. other must not be null.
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

	public void setEndAddress(Address address) {
			 this.endAddress = address;
	}

	public void setEndPoint(TrafficRegion region) {
		this.endPoint = region;
	}

	public void setStatus(AnnouncementSource status) {
		this.status = status;
	}

	public void setCancelled(boolean canceled) {
		this.cancelled = canceled;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public void setStale(boolean stale) {
		this.stale = stale;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;	
	}

	public void setResponse(TrafficIncident2 response) {
		this.response = response;
	}
}
