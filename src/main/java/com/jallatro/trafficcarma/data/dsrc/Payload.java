/*
 * Holds the payload that Jackson binds for a SPaT update: an array of SpatData, a type string and
 * a list of emergency vehicles. Unknown JSON properties are skipped.
 */
package com.jallatro.trafficcarma.data.dsrc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true)
public class Payload {
	private SpatData [] spatData;
	private String type;
	private List<ServiceVehicle> emergency_vehicles;

	public SpatData[] getSpatData() {
		return spatData;
	}
	/**
	 * Returns this so setters can be chained; setEmergency_vehicles returns nothing.
	 */
	public Payload setSpatData(SpatData[] spatData) {
		this.spatData = spatData;
		return this;
	}
	public String getType() {
		return type;
	}
	public Payload setType(String type) {
		this.type = type;
		return this;
	}

	public List<ServiceVehicle> getEmergency_vehicles() {
		return emergency_vehicles;
	}

	public void setEmergency_vehicles(List<ServiceVehicle> emergency_vehicles) {
		this.emergency_vehicles = emergency_vehicles;
	}

	/**
	 * emergency_vehicles is left out of this text.
	 */
	@Override public String toString() {
		return "Payload{" +
				"spatData=" + Arrays.toString( spatData ) +
				", type='" + type + '\'' +
				'}';
	}
}
