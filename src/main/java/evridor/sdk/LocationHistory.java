/*
 * Keeps the two most recent GPS fixes in a rolling buffer and derives the current speed plus an
 * acceleration estimate from them. accumulate copies each incoming fix into a GpsFix slot. A
 * failed update empties the buffer. computeDelta gives the straight-line distance between two
 * fixes.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GpsFix;

public class LocationHistory extends RollingAccumulator
{
   private final static int HISTORY_SIZE = 2;

   public LocationHistory()
   {
      super(HISTORY_SIZE);
   }

   public static double distanceBetween(LocationFix m0, LocationFix m1)
   {
      return GeoMath.losDistance(m0.getLatitude(), m0.getLongitude(), m1
         .getLatitude(), m1.getLongitude(), null);
   }

   @Override
   public void initState()
   {
      // Fills every slot with a GpsFix, the type that accumulate casts its first argument to.
      for (int i = 0; i < capacity; ++i)
         values[i] = new GpsFix();
   }

   @Override
   public SpeedHeading getData()
   {
      if (count > 0)
      {
         if (count > 1)
         {
            LocationFix prev = (LocationFix) get(count - 2);
            LocationFix curr = (LocationFix) get(count - 1);

            // Change in speed over change in update time, scaled by 1000. Example: speeds 10 then
            // 12 at update times 1000 and 1500 give 1000 * 2 / 500 = 4.0.
            double acc = 1000.0
               * (curr.getSpeed() - prev.getSpeed())
               / (curr.getUpdateTime() - prev.getUpdateTime());

            return new SpeedHeading(((LocationFix)get(count - 1)).getSpeed(), acc);
         }
         else
         {
            // With only one sample there is no pair to compare, so acceleration is reported as
            // 0.0.
            return new SpeedHeading(((LocationFix)get(count - 1)).getSpeed(), 0.0);
         }
      }
      else
         return null;
   }

   @Override
   public void onItemUpdate(LocationFix avgLocation, boolean resultUpdated)
   {
      // A failed result empties the history, so the next acceleration needs two new fixes.
      if (resultUpdated)
         add(avgLocation);
      else
         reset();
   }

   @Override
   public double computeDelta(Object fm0, Object fm1)
   {
      return distanceBetween((LocationFix) fm0, (LocationFix) fm1);
   }

   @Override
   public Object accumulate(Object m0, Object m1)
   {
      GpsFix l0 = (GpsFix) m0;
      LocationFix l1 = (LocationFix) m1;

      l0.setLatitude(l1.getLatitude());
      l0.setLongitude(l1.getLongitude());
      l0.setTime(l1.getTime());
      // The fix age field receives the source fix's update time.
      l0.setFixAge(l1.getUpdateTime());
      l0.setSpeed(l1.getSpeed());

      return l0;
   }
}
