package com.jalnetec.nb.data;

/**
 * This is a container class storing various public information for routes.
 */
public class RouteInfo {
	
	/**
	 * The id array is held by reference; getRouteID() returns that same array, so changes to it
	 * show in this RouteInfo.
	 */
	private byte[] routeId;
	private double startOffset;
	private double length;
	private String label;
	
	/**
	 * Until set, both flags are false, length and startOffset are 0.0, and label is null.
	 */
	private boolean startFlag;
	
	private boolean endFlag;
	
	/**
	 * The constructor for RouteInfo.
	 * @param id routeId
	 */
	public RouteInfo(byte[] id) {
		this.routeId = id;
	}
	
	/**
	 * Set the startFlag of this RouteInfo.
	 * @param startFlag The new value of the startFlag.
	 */
	public final void setStartFlag(boolean startFlag) {
		this.startFlag = startFlag;
	}
	
	/**
	 * Set endFlag for this RouteInfo.
	 * @param endFlag The new value of the endFlag.
	 */
	public final void setEndFlag(boolean endFlag) {
		this.endFlag = endFlag;
	}
	
	/**
	 * Set the label of this RouteInfo.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Get the label of this RouteInfo.
	 */
	public String getLabel() {
		return this.label;
	}
	
	/**
	 * Get the length of this RouteInfo.
	 */
	public double getLength() {
		return this.length;
	}
	
	/**
	 * Get the routeID of this RouteInfo
	 */
	public byte[] getRouteID() {
		return this.routeId;
	}
	
	/**
	 * Set the startOffset of this RouteInfo.
	 * @param startOffset The new start offset.
	 */
	public void setStartOffset(double startOffset) {
		this.startOffset = startOffset;
	}
	
	/**
	 * Set the length of this RouteInfo.
	 */
	public void setLength(double length) {
		this.length = length;
	}
	
	/**
	 * Get the startOffset of this RouteInfo.
	 */
	public double getStartOffset() {
		return this.startOffset;
	}
	
	/**
	 * Get the startFlag of this RouteInfo.
	 * @return the startFlag
	 */
	public final boolean isStartFlag() {
		return this.startFlag;
	}
	
	/**
	 * Get the endFlag of this RouteInfo.
	 * @return the endFlag
	 */
	public final boolean isEndFlag() {
		return this.endFlag;
	}
	
}
