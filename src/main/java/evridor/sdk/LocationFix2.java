/*
 * Holds one location reading: coordinates, accuracy, speed, heading, satellite count and a code,
 * plus a place object and a region object; every field has a plain getter and setter that stores
 * or returns the value as given, with no range checks or unit conversion.
 */
package evridor.sdk;

/**
 * Utility class to encapsulate information
 */
public class LocationFix2 {

    private com.jalnetec.nb.data.TrafficIncident2 place;
    private com.jalnetec.nb.internal.data.TrafficRegion details;
    private double latitude;
    private double longitude;
    private double accuracy;
    private int speed;
    private int satellites;
    private int heading;
    private int code;

    /**
     * A new instance starts with every field at its Java default: zero for the numbers and null
     * for the place and details, until the setters fill them.
     */
    public LocationFix2(ServiceRegistry sats){
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }
    public int getHeading(){
        return heading;
    }

    public double getAccuracy(){
        return accuracy;
    }

    public int getSpeed(){
        return speed;
    }
    public int getSatellites(){
        return satellites;
    }
    public int getCode(){
        return code;
    }
    /**
     * Returns the held reference itself, so changes made through it show in this fix.
     */
    public com.jalnetec.nb.data.TrafficIncident2 getPlace(){
        return this.place;
    }

    public com.jalnetec.nb.internal.data.TrafficRegion getDetails(){
        return this.details;
    }

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public void setDetails(com.jalnetec.nb.internal.data.TrafficRegion details) {
		this.details = details;
	}

	public void setPlace(com.jalnetec.nb.data.TrafficIncident2 place) {
		this.place = place;
	}
	
	public void setHeading(int heading) {
		this.heading = heading;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setSatellites(int satellites) {
		this.satellites = satellites;
	}

	public void setCode(int code) {
		this.code = code;
	}
	

}
