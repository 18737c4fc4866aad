/*
 * Holds one position fix (latitude, longitude, altitude, heading, horizontal velocity, time,
 * satellite count, accuracy and status) together with a bitmask saying which of those values can
 * be relied on. The VALID_* constants are distinct powers of two, so callers combine them with OR
 * and test them with AND. The class never sets or checks the mask itself: setValid stores whatever
 * value it is given, and the other setters leave the mask unchanged. The copy constructor
 * duplicates every field, so the copy can be changed without affecting the source.
 */
package evridor.sdk;

public class GpsFix
{
   /**
    * Zero means no value is flagged as valid. Flags add up bit by bit: latitude and longitude
    * valid gives 1 | 2 = 3, and adding altitude gives 7.
    */
   public final static int VALID_NONE = 0;

   public final static int VALID_LATITUDE = 1;

   public final static int VALID_LONGITUDE = 2;

   public final static int VALID_ALTITUDE = 4;

   public final static int VALID_HEADING = 8;

   public final static int VALID_HORIZONTAL_VELOCITY = 16;

   public final static int VALID_UTC_OFFSET = 32;

   public final static int VALID_SATELLITE_COUNT = 64;

   public final static int VALID_ACCURACY = 128;

   private int accuracy;

   private double altitude;

   private long gpsTime;

   private double heading;

   private double horizontalVelocity;

   private double latitude;

   private double longitude;

   private int numberOfSatellites = 0;

   private int status;

   private int valid;

   /**
    * Every field starts at zero, including the mask, so a new fix reports VALID_NONE until
    * setValid is called.
    */
   public GpsFix()
   {
      altitude = 0;
      gpsTime = 0;
      heading = 0;
      horizontalVelocity = 0;
      latitude = 0;
      longitude = 0;
      numberOfSatellites = 0;
      status = 0;
      valid = 0;
      accuracy = 0;
   }

   /**
    * A null source leaves every field at Java's default of zero, which matches the no-argument
    * constructor. The values are read through the public getters.
    */
   public GpsFix(GpsFix src)
   {
      if (src != null)
      {
         altitude = src.getAltitude();
         gpsTime = src.getGpsTime();
         heading = src.getHeading();
         horizontalVelocity = src.getHorizontalVelocity();
         latitude = src.getLatitude();
         longitude = src.getLongitude();
         numberOfSatellites = src.getNumberOfSatellites();
         status = src.getStatus();
         valid = src.getValid();
         accuracy = src.getAccuracy();
      }
   }

   public int getAccuracy()
   {
      return accuracy;
   }

   public double getAltitude()
   {
      return altitude;
   }

   public long getGpsTime()
   {
      return gpsTime;
   }

   public double getHeading()
   {
      return heading;
   }

   public double getHorizontalVelocity()
   {
      return horizontalVelocity;
   }

   public double getLatitude()
   {
      return latitude;
   }

   public double getLongitude()
   {
      return longitude;
   }

   public int getNumberOfSatellites()
   {
      return numberOfSatellites;
   }

   public int getStatus()
   {
      return status;
   }

   /**
    * Test one value with (getValid() & VALID_ALTITUDE) != 0; the stored mask is returned
    * unchanged.
    */
   public int getValid()
   {
      return valid;
   }

   public void setAccuracy(int accuracy)
   {
      this.accuracy = accuracy;
   }

   public void setAltitude(double altitude)
   {
      this.altitude = altitude;
   }

   public void setGpsTime(long gpsTime)
   {
      this.gpsTime = gpsTime;
   }

   public void setHeading(double heading)
   {
      this.heading = heading;
   }

   public void setHorizontalVelocity(double horizontalVelocity)
   {
      this.horizontalVelocity = horizontalVelocity;
   }

   public void setLatitude(double latitude)
   {
      this.latitude = latitude;
   }

   public void setLocationType(int locationType)
   {}

   public void setLongitude(double longitude)
   {
      this.longitude = longitude;
   }

   public void setNumberOfSatellites(int numberOfSatellites)
   {
      this.numberOfSatellites = numberOfSatellites;
   }

   public void setStatus(int status)
   {
      this.status = status;
   }

   public void setValid(int valid)
   {
      this.valid = valid;
   }

}
