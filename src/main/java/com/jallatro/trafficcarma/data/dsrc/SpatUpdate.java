/*
 * Top-level SPaT message as Jackson binds it: server time and request reference strings, both
 * defaulting to empty, and the Payload holding the signal data. Unknown properties are ignored.
 */
package com.jallatro.trafficcarma.data.dsrc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpatUpdate {
	String serverTime = "";
	String requestReference = "";
	/**
	 * Stays null when the message has no payload.
	 */
	Payload payload;

	public String getServerTime() {
		return serverTime;
	}

	public SpatUpdate setServerTime(String serverTime) {
		this.serverTime = serverTime;
		return this;
	}

	public String getRequestReference() {
		return requestReference;
	}

	public SpatUpdate setRequestReference(String requestReference) {
		this.requestReference = requestReference;
		return this;
	}

	public Payload getPayload() {
		return payload;
	}

	public SpatUpdate setPayload(Payload payload) {
		this.payload = payload;
		return this;
	}

	/**
	 * The nested payload prints through Payload.toString, which leaves out the emergency vehicles.
	 */
	@Override public String toString() {
		return "SpatUpdate{" +
				"serverTime='" + serverTime + '\'' +
				", requestReference='" + requestReference + '\'' +
				", payload=" + payload +
				'}';
	}
}
