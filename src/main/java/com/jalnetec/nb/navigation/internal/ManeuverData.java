/*
 * Holds one maneuver's place reference, distance, two text lines, image string, position and
 * heading as a plain value object. The constructor stores each argument as given, with no checks,
 * and the getters return those values; nothing in the class changes them after construction, so
 * one instance can be handed to many readers.
 */
package com.jalnetec.nb.navigation.internal;

import evridor.sdk.PlaceReference;

public class ManeuverData
{
	public ManeuverData(PlaceReference maneuver, double distance, String primaryText, String secondaryText, String imageTTF, double latitude, double longitude, double heading)
	{
		this.maneuver = maneuver;
		this.distance = distance;
		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
		this.latitude = latitude;
		this.longitude = longitude;
		this.heading = heading;
		this.imageTTF = imageTTF;
	}

	public PlaceReference getManeuver()
	{
		return maneuver;
	}

	public String getPrimaryText()
	{
		return primaryText;
	}

	public String getSecondaryText()
	{
		return secondaryText;
	}

	public String getImageTTF()
	{
		return imageTTF;
	}

	public double getDistance()
	{
		return distance;
	}

	public double getHeading()
	{
		return heading;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	private PlaceReference maneuver;

	private String primaryText;

	private String secondaryText;

	private double distance;

	private double heading;

	private double latitude;

	private double longitude;

	private String imageTTF;


}
