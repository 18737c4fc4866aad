/*
 * Updates speed-limit display and warnings on each location fix while navigating. process runs
 * only when speed regions are requested and the navigation state is 5 or 7. It sorts the route's
 * speed regions by route progress into three groups: regions ahead, which may get an early
 * warning; current regions that cover the position, which go to processNearbyLimits; and regions
 * already passed, which are told they were exited. processNearbyLimits picks one current region,
 * checks the current speed against its limit and publishes a sign image blob through
 * applySpeedLimit. Two fields carry state between fixes: the last blob, reused while its key is
 * unchanged, and the last picked region.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataItem;
import com.jalnetec.nb.data.SpeedLimitInfo;
import com.jalnetec.nb.navigation.internal.DrawCommand;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavRoute;
import com.jalnetec.nb.navigation.internal.NavigationStatus;
import com.jalnetec.nb.navigation.internal.SpeedLimitRegion;

import java.util.Enumeration;
import java.util.Vector;

public class SpeedLimitHandler
      extends BaseHandler
{
   /**
    * Holds the blob returned by the last resolveSpeedLimit call. It is reused while its name
    * matches the requested key, so storage is not read on every fix. A key change, such as
    * switching between the normal and the highlighted image, rebuilds it.
    */
   private ContentBlob cachedSpeedLimit;
   /**
    * Holds the region picked on the previous processNearbyLimits call, so that a change of pick
    * can be detected.
    */
   private SpeedLimitRegion nearestLimit;

   public SpeedLimitHandler(DrawCommand dListener)
   {
      super(dListener);
   }

   /**
    * Scans the list once and switches to a candidate only when compareSpeedLimit of the current
    * pick returns a positive value, so on ties the earlier element wins. The list must not be
    * empty, because Vector.firstElement throws NoSuchElementException on an empty list. The only
    * caller passes a list that holds at least one region.
    */
   private SpeedLimitRegion findNearest(Vector sList)
   {
      SpeedLimitRegion nearest = null;
      if (sList.size() == 1)
      {
         nearest = (SpeedLimitRegion) sList.firstElement();
      }
      else
      {
         nearest = (SpeedLimitRegion) sList.firstElement();
         for (int i = 1; i < sList.size(); i++)
         {
            SpeedLimitRegion temp = (SpeedLimitRegion) sList.elementAt(i);
            if (nearest.compareSpeedLimit(temp) > 0)
               nearest = temp;
         }
      }
      return nearest;
   }

   /**
    * Returns null when sign display is disabled. A cached blob whose name equals the key is
    * returned as it is, so a differing speedWarning, limit or zone type in this call does not
    * change that blob.
    */
   private ContentBlob resolveSpeedLimit(DataItem elementKey,
         LocationDataStore storage, SpeedLimitInfo nearestLimit,
         boolean speedWarning)
   {
      if (!config.isSpeedLimitSignEnabled())
         return null;

      if (cachedSpeedLimit == null || !cachedSpeedLimit.getName().equals(elementKey.getKey()))
      {
         cachedSpeedLimit = new ContentBlob(elementKey.getKey(), storage.read(
               elementKey, false), nearestLimit.getSpeedLimit(), nearestLimit.getZoneType(),
               speedWarning);

      }
      return cachedSpeedLimit;
   }

   /**
    * Once progress passes the start of the region that the announcer is warning about, the ahead
    * warning is removed.
    */
   private void clearPassedLimit(double currentDistance,
         NavContext navContext)
   {
      Announcer announcer = navContext.getAnnouncer();
      SpeedLimitRegion sign = (SpeedLimitRegion) announcer.getWarningSign();
      if (sign != null)
      {
         if (currentDistance > sign.getStartPosition())
         {
            announcer.setWarningSign((SpeedLimitInfo) null);
         }
      }
   }

   /**
    * A null blob hides the sign and also clears the speeding sign. A non-null blob is stored and
    * marked as shown.
    */
   private void applySpeedLimit(NavContext navContext,
         ContentBlob speedLimitBlob)
   {
      NavigationStatus navState = navContext.getStatus();
      navState.setSpeedLimitBlob(speedLimitBlob);
      if (speedLimitBlob == null)
      {
         navState.setSpeedLimitShown(false);
         navContext.getAnnouncer().setSpeedingSign((SpeedLimitInfo) null);
      }
      else
      {
         navState.setSpeedLimitShown(true);
      }
   }

   /**
    * currentDistance here is the distance still to travel to the region's start. Example: the
    * region starts at 1500 and progress is 1200, so the distance is 300. A warn-ahead distance of
    * 400 triggers the warning, while 250 does not.
    */
   private void warnIfApproaching(SpeedLimitRegion passedLimit,
         double currentDistance, NavContext navContext)
   {
      if (passedLimit == null)
         return;

      Announcer announcer = navContext.getAnnouncer();

      if (currentDistance > 0
            && currentDistance < passedLimit.getSpeedZoneWarnAhead())
         showWarning(passedLimit, navContext, announcer);
   }

   /**
    * The warning is set only when prepareSign returns true. The tone comes from the school-zone
    * alert setting.
    */
   private void showWarning(SpeedLimitRegion passedLimit,
         NavContext navContext, Announcer announcer)
   {
      if (passedLimit.prepareSign())
      {
         passedLimit.setWarningType(navContext.getSettings().getSchoolZoneAlertTone());
         announcer.setWarningSign(passedLimit);
         DebugLog3.logObjectBit44Level8("Speed Limits, warning ahead for " + passedLimit);
      }

   }

   private void processNearbyLimits(Vector sList, NavContext navContext,
         LocationFix location)
   {
      ContentBlob speedLimitBlob = null;
      NavigationStatus navState = navContext.getStatus();

      Announcer announcer = navContext.getAnnouncer();

      // Every current region is told about entry at the fix coordinates. Regions with a known zone
      // type and an inactive sign also get a warning.
      for (Enumeration enu = sList.elements(); enu.hasMoreElements();)
      {
         SpeedLimitRegion sign = (SpeedLimitRegion) enu.nextElement();
         sign.enter(location.getLatitude(), location.getLongitude());
         if (!sign.getZoneType().equalsIgnoreCase("unknown")
               && (!sign.isSignActive()))
         {
            showWarning(sign, navContext, announcer);
         }
      }
      SpeedLimitRegion nearestSign = findNearest(sList);
      // When the pick differs from the previous call, resetWarning is called on the newly picked
      // region.
      if (this.nearestLimit != null && nearestSign != this.nearestLimit)
      {
         nearestSign.resetWarning();
      }
      this.nearestLimit = nearestSign;
      boolean speedWarning = false;
      LocationDataStore storage = this.navContext.getNavListener();
      // The two keys differ only in sign id, one for the normal image and one for the highlighted
      // image.
      DataItem elementKey = DataItem.create((byte) 5,
            nearestSign.getDatasetId(), nearestSign.getSignId());
      DataItem highlightKey = DataItem.create((byte) 5,
            nearestSign.getDatasetId(), nearestSign.getSignIdHighlighted());
      // With sign display enabled, missing storage or a missing image hides the sign and ends the
      // call before the speeding check. With display disabled the check still runs, but
      // resolveSpeedLimit returns null, so applySpeedLimit hides the sign and clears any speeding
      // sign that was just set.
      if (config.isSpeedLimitSignEnabled()
            && (storage == null || !storage.isDataAvailable(elementKey) || !storage
                  .isDataAvailable(highlightKey)))
      {
         if (storage != null)
         {
            ConfigLog.logMessage("SpeedSign N/A?"
                  + ((storage != null && storage.isDataAvailable(elementKey) ? "F" : "T"))
                  + " Highlight N/A?" + ((storage != null && storage.isDataAvailable(highlightKey) ? "F" : "T")));
            ConfigLog.logMessage(location.getLatitude() + ","
                  + location.getLongitude());
         }

         // Sign images are not available: clear the speed limit
         applySpeedLimit(navContext, null);
         return;
      }

      {
         // A non-zero speed level lowers the effective limit. Example: limit 50, level 5 and speed
         // 52 give a difference of 7. With the display alert enabled, any positive difference
         // selects the highlighted image. A speeding-warning level of 5 also raises the speeding
         // warning, but a level of 10 does not.
         double currentSpeed = navState.getSpeed();
         double signLimit = nearestSign.getSpeedLimit();
         if (config.getCurrentSpeedLevel() != 0.0F)
            signLimit -= config.getCurrentSpeedLevel();

         double appliedSpeedLimitDiff = currentSpeed - signLimit;

         if (appliedSpeedLimitDiff > 0&&config.isSpeedingDisplayAlertEnabled())
         {

            if (appliedSpeedLimitDiff > navContext.getSettings()
                  .getSpeedingWarningLevel())
            {
               if (nearestSign.prepareWarning())
               {
                  nearestSign.setHighlightWarningType(navContext.getSettings()
                        .getSpeedLimitAlertTone());
                  announcer.setSpeedingSign(nearestSign);
               }
               speedWarning = true;
               DebugLog3.logObjectBit44Level8("Speed Limits, Speeding in "
                     + nearestSign);
            }

            speedLimitBlob = resolveSpeedLimit(highlightKey, storage,
                  nearestSign, speedWarning);

         }

         else
            speedLimitBlob = resolveSpeedLimit(elementKey, storage,
                  nearestSign, false);

         // A speeding sign left over from another region is cleared, so the announcer refers only
         // to the current pick.
         if (announcer.getSpeedingSign() != null
               && !announcer.getSpeedingSign().equals(nearestSign))
         {
            announcer.setSpeedingSign((SpeedLimitInfo) null);
         }

         applySpeedLimit(navContext, speedLimitBlob);
      }
   }

   /**
    * Regions already passed are told about the exit, using the fix coordinates.
    */
   private void updateLimitPositions(Vector sList, LocationFix location)
   {
      for (Enumeration enu = sList.elements(); enu.hasMoreElements();)
      {
         SpeedLimitRegion sign = (SpeedLimitRegion) enu.nextElement();
         sign.exit(location.getLatitude(), location.getLongitude());
      }
   }

   /**
    * Base processing always runs first. If speed regions were not requested, the method returns
    * without touching the status. Any navigation state other than 5 or 7 hides the sign.
    */
   @Override
   public void process(LocationFix location,
         NavContext navContext, ResultCollector rCollector) throws NBException
   {
      super.process(location, navContext, rCollector);
      if (!navContext.getRouteRequest().getPreferences().contains(PreferenceStoreImpl.WANT_SPEED_REGIONS))
      {
         DebugLog3.logObjectBit44Level8("Speed Limit Not Enabled ");
         return;
      }
      NavigationStatus navState = navContext.getStatus();
      if (navState.getState() != 5 && navState.getState() != 7)
      {
         applySpeedLimit(navContext, null);
         return;
      }
      NavRoute route = (NavRoute) navContext.getRoute();
      Vector speedLimitList = route.getSpeedRegions();

      if (speedLimitList != null && speedLimitList.size() != 0)
      {
         double currentDistance = navContext.getStatus().getProgress();
         clearPassedLimit(currentDistance, navContext);
         Vector nearbyList = null;
         Vector distantList = null;

         for (Enumeration enu = speedLimitList.elements(); enu.hasMoreElements();)
         {
            SpeedLimitRegion sign = (SpeedLimitRegion) enu.nextElement();
            double signStart = sign.getStartPosition();
            double distanceFromSign = currentDistance - signStart;
            // Example with progress 1000: a region starting at 1200 gives -200, so it is ahead and
            // checked at a distance of 200. A region starting at 800 with length 300 gives 200, so
            // it is current, since both bounds are inclusive. A region starting at 600 with length
            // 300 gives 400, so it is passed.
            if (distanceFromSign < 0)
            {
               // Sign still ahead of the current position
               warnIfApproaching(sign, -distanceFromSign, navContext);
            }
            else if (distanceFromSign >= 0
                  && distanceFromSign <= sign.getLength())
            {
               if (nearbyList == null)
                  nearbyList = new Vector();
               nearbyList.addElement(sign);
            }
            else
            {
               if (distantList == null)
                  distantList = new Vector();
               distantList.addElement(sign);
            }
         }
         // When no region covers the current position, the sign is hidden.
         if (nearbyList != null)
         {
            processNearbyLimits(nearbyList, navContext, location);
         }
         else
         {
            applySpeedLimit(navContext, null);
         }

         if (distantList != null)
            updateLimitPositions(distantList, location);
      }
   }

   @Override
   public void destroy()
   {
      cachedSpeedLimit = null;
   }
}
