package evridor.sdk;

/**
 * Base class for one radio signal measurement: it holds the strength and an optional PositionFix,
 * and the TYPE constants label the signal kind.
 */
public abstract class SignalReading {
   public static final byte TYPE_UNKNOWN = 0;
   public static final byte TYPE_GSM = 1;
   public static final byte TYPE_CDMA = 2;
   public static final byte TYPE_WIFI = 3;
   protected int signalStrength;
   private PositionFix location = null;


   public SignalReading(int signalStrength) {
      this.signalStrength = signalStrength;
   }

   public PositionFix getLocation() {
      return this.location;
   }

   public int getSignalStrength() {
      return this.signalStrength;
   }

   /**
    * Stores a new PositionFix built from the argument rather than the argument itself; null clears
    * the location.
    */
   public void setLocation2(PositionFix position) {
      if (position != null) {
         this.location = new PositionFix(position);
      } else {
         this.location = null;
      }
   }

   /**
    * Always replaces any earlier fix with a new one holding these coordinates and accuracy, and
    * sets its validity to 131.
    */
   public void setLocation(double latitude, double longitude, int accuracy) {
      this.location = new PositionFix();
      if(this.location != null) {
         this.location.setLatitude(latitude);
         this.location.setLongitude(longitude);
         this.location.setAccuracy(accuracy);
         this.location.setValid(131);
      }
   }

   public void setSignalStrength(int rssi) {
      this.signalStrength = rssi;
   }
}
