/*
 * Turns each navigation update into traffic alerts, and keeps traffic data fresh by querying a
 * server. process stores the navigation context, alert tracker, route and announcer that every
 * other method reads. It then works out the distance travelled along the trip and runs the
 * congestion-ahead, in-congestion and incident checks in turn. Each check records what it found in
 * the alert tracker and may set the upcoming traffic event. Server queries go through
 * sendTrafficQuery, which a query-in-progress flag and a time throttle guard. requestTraffic, a
 * matching SMS or state 8 can start one, and onTrafficReply finishes it, handling retries and
 * deciding whether a delay increase is worth announcing.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.TrafficEvent;
import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.nb.internal.data.TrafficRegion;
import com.jalnetec.nb.internal.data.TrafficReply;
import com.jalnetec.nb.navigation.internal.DrawCommand;
import com.jalnetec.nb.navigation.internal.NavigationStatus;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavRoute;
import com.jalnetec.nb.navigation.internal.TrafficContext;
import com.jalnetec.nb.navigation.internal.TrafficNotifyTask;

public class TrafficProcessor extends BaseHandler implements EntryFilter
{
   private ResultListener4 trafficListener;

   private NavRoute route;
   private NavigationStatus vehicleState;
   private LocationFix2 alertTracker;
   private TrafficNotifyTask trafficQueryTask;
   private Announcer announcer;
   private NavContext navState;

   /**
    * Delay baseline read from the route's step distance at index 0; onTrafficReply compares each
    * new value against it.
    */
   private volatile double lastDelay;
   /**
    * Replies that may still come back not ready before retry mode ends; refilled from the repeat
    * count.
    */
   private int retriesLeft;
   /**
    * Set when a query task starts and cleared in onTrafficReply; while it is set, new queries are
    * refused.
    */
   private boolean queryInProgress = false;
   /**
    * False until a reply completes or the retries run out; it selects the "start" or "in-progress"
    * reason and whether retries are allowed.
    */
   boolean queryFinished = false;
   private int queryId;
   /**
    * -1 lets the next send pass the throttle at once, because now minus -1 is always larger than
    * any wait.
    */
   private long lastQueryTime = -1;
   /**
    * Selects the shorter wait limit between sends while retries are still allowed.
    */
   private boolean isRetry = false;

   // minimum delay increase, in percent, that triggers a traffic update announcement
   static final  int INCREASE_PERCENT_THRESHOLD = 50;
   // distance threshold for congestion announcements
   static final int MIN_ANNOUNCE_DISTANCE = 150;
  
   TrafficProcessor(DrawCommand rd)
   {
      super(rd);
      // Registers for SMS messages only when traffic is on; destroy and state 8 unregister it.
      if (config.isTrafficEnabled())
         SmsMessageHandler.getInstance().addHandler(this);

   }
   
   private void announceIncident(final TrafficIncident2 alert, final double distance)
   {
      // The alert tracker fields store incident data: distance in accuracy, severity in
      // satellites, delay in speed, and the incident itself in place.
      final int ctype    = alert.getSeverity();
      alertTracker.setAccuracy(distance);
      alertTracker.setSatellites(ctype);
      alertTracker.setSpeed(alert.getDelay());
      alertTracker.setPlace(alert);
      if (config.isTrafficAnnouncements() && !alert.visible)
         announcer.announceIncident(alert);
   }

   private void announceCongestion(final TrafficRegion cons, final double distance)
   {
      // The region stored here is what processCongestion later reads back as the current upcoming
      // congestion; latitude holds the distance to it and heading its maneuver number.
      alertTracker.setDetails(cons);
      alertTracker.setLatitude(distance);
      alertTracker.setHeading(cons.getManeuverNumber());
      alertTracker.setCode(cons.getCongestionSeverity()); // store the congestion code
      alertTracker.setLongitude(cons.getLength());// store the total length of congestion
      
      if (config.isTrafficAnnouncements() && !cons.isAnnounced())
      {
         announcer.announceCongestion(cons);
         if (DebugConfig.DEBUG)
            Logger2.logObjectBit9Level8("Congestion to announce: " + cons);
      }

   }

   private void refreshIncidents(final double tripDist)
   { 
      TrafficEvent[] events = ((TrafficContext) navState.getTrafficInfo()).getTrafficEvents(tripDist);
      ((TrafficContext) navState.getTrafficInfo()).setEventsAhead(events);
   }

   private void clearUpcomingIncident(final double tripDist)
   {
      // Drops whatever upcoming event is set, together with the traffic-ahead flag, so the checks
      // that follow in process can choose it again.
      TrafficEvent event = navState.getTrafficInfo().getUpcomingEvent();
      if (event == null) return;
      
      ((TrafficContext) navState.getTrafficInfo()).setUpcomingEvent(null);
      navState.getStatus().setTrafficAhead(false);  
   }
   
   private void setNextEvent (final TrafficEvent newEvent)
   {
      TrafficEvent oldEvent = navState.getTrafficInfo().getUpcomingEvent();
      
      // Keeps whichever event starts earlier along the trip. Example: old at 800 and new at 500
      // gives the new one; new at 900 keeps the old. Equal starts keep the old event.
      if (oldEvent == null || (oldEvent != null && (newEvent.getStartFromTrip() < oldEvent.getStartFromTrip())))
      {
         ((TrafficContext) navState.getTrafficInfo()).setUpcomingEvent(newEvent);
         navState.getStatus().setTrafficAhead(true);
      }     
   }
   
   private void processCongestion(final int currentMan, final double currentLoc)
   {
      Logger2.logObjectBit9Level8("Process Congestion");

      TrafficRegion incIAhead = ((TrafficContext) navState.getTrafficInfo()).findCongestion(currentMan, currentLoc, 31, false);

      double deltaDist;

      TrafficRegion currentUpcomingCongestion = alertTracker.getDetails();
      if (DebugConfig.DEBUG)
      { 
         Logger2.logObjectBit9Level8("Current Upcoming Congestion: " + currentUpcomingCongestion);
         Logger2.logObjectBit9Level8("Next Unannounced Congestion: " + incIAhead);
      }
      if (currentUpcomingCongestion != null)
      {
         // Integer-truncated end test. Example: start 500 and length 300 with location 801 gives
         // 801 > 800, so the tracked congestion is dropped.
         if ((int) currentLoc > (int)(currentUpcomingCongestion.getStartFromTrip() + currentUpcomingCongestion.getLength()))
         {
            Logger2.logObjectBit9Level8("Current Upcoming Congestion end is crossed");
            alertTracker.setDetails(null);
         }
         else
         {
            if (incIAhead != null)
            {
               // A newly found congestion that starts earlier (after truncation) is announced at
               // once, and the return skips setting the upcoming event on this pass.
               if ((int) incIAhead.getStartFromTrip() < (int) currentUpcomingCongestion.getStartFromTrip())
               {
                  deltaDist = incIAhead.getStartFromTrip() - currentLoc;
                  Logger2.logObjectBit9Level8("Next Unannounced Congestion is closer than the current one.");                  
                  announceCongestion(incIAhead, deltaDist);
                  return;                  
               }
            }
            Logger2.logObjectBit9Level8("currentUpcomingCongestion is still valid. remaining: "+ (currentUpcomingCongestion.getStartFromTrip() - currentLoc));
            // Otherwise the tracked congestion stays the target, so it is measured and checked
            // again below.
            incIAhead = currentUpcomingCongestion;
         }   
      }         

      // incIAhead could change at this point, need to check again
      if (incIAhead == null)
         return;

      deltaDist = incIAhead.getStartFromTrip() - currentLoc;

      // Announced only when strictly beyond 150 and no farther than the extra distance. Example:
      // start 1200, location 1000 and extra distance 500 give 200, which is announced.
      if (deltaDist>MIN_ANNOUNCE_DISTANCE && deltaDist <= config.getExtraDistance()) {
         announceCongestion(incIAhead, deltaDist);
      } else {
         Logger2.logObjectBit9Level8("Next congestion is out of range, ignoring it. distanceToNextCongestion=" + deltaDist);
      }

      // Strictly less than the extra distance, so a congestion exactly at that distance is
      // announced but does not become the upcoming event.
      if (deltaDist < config.getExtraDistance())
      {
         TrafficEvent te = new TrafficEvent(
            incIAhead, route.getManeuver(incIAhead.getManeuverNumber()).getEndLocation() );
         setNextEvent(te);
      }
   }      
   
   private void processInCongestion(final int currentMan, final double currentLoc)
   {
      Logger2.logObjectBit9Level8("Process In Congestion");

      TrafficRegion incInCon = ((TrafficContext) navState.getTrafficInfo()).findCongestion(currentMan, currentLoc, 32, false);
      if (DebugConfig.DEBUG)
         Logger2.logObjectBit9Level8("Next Unannounced In Congestion: " + incInCon);
      // With no candidate the method returns before the current-congestion lookup below, so no
      // in-congestion event is set on this pass.
      if (incInCon == null)
      {
         if (DebugConfig.networkEnabled)
            NavLogger.logMessage("[TA]NextCon = null");
         return;
      }
      else
      {
         double deltaDist = incInCon.getStartFromTrip() - currentLoc;
      
         double totalCongestionLength = incInCon.getLength();
         
         // Holds for any distance up to 150, negative ones included, so a congestion already
         // entered is still considered.
         if (deltaDist <= MIN_ANNOUNCE_DISTANCE)
         {
            // Short congestions are skipped, so neither the tracker nor the announcer sees them.
            if (totalCongestionLength >= config.getMinRouteLength())
            {
                alertTracker.setLongitude(totalCongestionLength);// store the total length of congestion             
                alertTracker.setCode(incInCon.getCongestionSeverity()); // store the congestion code

                if (config.isTrafficAnnouncements())
                   announcer.announceInCongestion(incInCon);
            }
            else
               Logger2.logObjectBit9Level8("Next In Congestion doesn't have minimum required congestion length, ignoring it. totalCongestionLength=" + totalCongestionLength);
         }
         else
         {
            Logger2.logObjectBit9Level8("Next In Congestion is beyond minimum traffic distance, ignoring it. distanceToNextInCongestion=" + deltaDist);
         }
      }
      
      // A second lookup for the congestion at the current position; its result, not the one
      // announced above, feeds the upcoming event.
      incInCon = ((TrafficContext) navState.getTrafficInfo()).findCurrentCongestion(currentMan,
         currentLoc, 32, true, true);
         
      // incInCon could change at this point, need to check again
      if (incInCon == null)
         return;

      double distanceToCurrentCon = incInCon.getStartFromTrip() - currentLoc;
      incInCon.getLength();
               
      // Example: a congestion starting 300 ahead with an extra distance of 500 becomes a candidate
      // for the upcoming event.
      if (distanceToCurrentCon < config.getExtraDistance())
      {
         TrafficEvent te = new TrafficEvent(
            incInCon, route.getManeuver(incInCon.getManeuverNumber()).getEndLocation() );
         setNextEvent(te);
      }
      else
      {
         String message = "[TA]NextICTooFar.d=" + distanceToCurrentCon;
         if (DebugConfig.networkEnabled)
            NavLogger.logMessage(message);
      }
   }

   private void processIncident(final int currentMan, final double currentLoc)
   {
      TrafficIncident2 currentUpcomingIncident = alertTracker.getPlace();
      // Incidents are placed by getLatitude(), which this method compares directly with the trip
      // distance.
      TrafficIncident2 incIAhead = ((TrafficContext)navState.getTrafficInfo()).findIncident(currentMan, currentLoc, true, true) ;
      if (DebugConfig.DEBUG)
      {
         Logger2.logObjectBit9Level8("Incident current"+currentUpcomingIncident);
         Logger2.logObjectBit9Level8("Incident Ahead"+incIAhead);
      }

      if (currentUpcomingIncident != null)
      {
         // Once the location passes the tracked incident's position (truncated), tracking is
         // cleared and the newly found incident is used.
         if ((int) currentLoc>(int)currentUpcomingIncident.getLatitude())
            alertTracker.setPlace(null);
         else
         {
            if (incIAhead != null)
            {
               // A closer newly found incident is announced at once, and the return skips setting
               // the upcoming event on this pass.
               if ((int) incIAhead.getLatitude() < (int) currentUpcomingIncident.getLatitude())
               {
                  announceIncident(incIAhead, incIAhead.getLatitude() - currentLoc);
                  return;                  
               }
            }
            Logger2.logObjectBit9Level8("Else replace because nextIncident is still valid. remaining: "+ (currentUpcomingIncident.getLatitude() - currentLoc));
            incIAhead = currentUpcomingIncident;
         }   
      }      
      
      if(incIAhead == null)
         return;
      
      double dist = (incIAhead.getLatitude() - currentLoc);
      Logger2.logObjectBit9Level8("Dist to Incident " + dist);
      // Unlike congestion there is no lower bound, so any incident within the extra distance is
      // announced.
      if (dist <= config.getExtraDistance())
         announceIncident(incIAhead, dist);

      if (dist < config.getExtraDistance())
      {
         TrafficEvent te = new TrafficEvent(incIAhead);
         setNextEvent(te);
      }
   }

   /**
    * Sends a request to the traffic server for an update, if one is not already
    * in progress.
    * */
   private boolean sendTrafficQuery(String reason, boolean allowRetry)
   {
      // Only one query runs at a time; a second caller gets false.
      if (queryInProgress)
      {
         if (DebugConfig.networkEnabled)
            NavLogger.logMessage("Another traffic query in progress");
         return false;
      }

      int roamingFreq = config.getMaxWaitMs();
      // Retries use the wait limit, and ordinary sends use the maximum wait.
      int freq = isRetry ? config.getWaitLimit() : roamingFreq;

      long now = System.currentTimeMillis();
      // Example: a maximum wait of 60000 ms with the last send at 0 refuses a call at 30000.
      if (now - lastQueryTime < freq)
         return false;

      // Stamped before the preference check, so even a call that sends nothing restarts the
      // throttle.
      lastQueryTime = now;

      // should check if navstate is null first.
      if (navState != null && navState.getRouteRequest() != null && navState.getRouteRequest().getPreferences() != null
          && navState.getRouteRequest().getPreferences().contains(PreferenceStoreImpl.WANT_TRAFFIC))
      {
         if (DebugConfig.networkEnabled)
            NavLogger.logMessage(isRetry ? "Retry TrafficQuery" : "Send TrafficQuery");
         // Without a stored traffic reply no task is started, yet the method still returns true
         // below.
         if (((TrafficContext) navState.getTrafficInfo()).getTrafficReply() != null)
         {
            queryId = ((TrafficContext) navState.getTrafficInfo()).getQueryId(0);
            queryInProgress = true;
            // Only the first send that allows retries turns on retry mode and refills the retry
            // count; later sends leave it alone.
            if (isRetry == false && allowRetry)
            {
               isRetry = true;
               retriesLeft = config.getRepeatCount();
            }
   
            TrafficQueryRequest q = new TrafficQueryRequest(reason, getElapsedTime(),
                  ((TrafficContext) navState.getTrafficInfo()).getTrafficReply().getValue());
            trafficQueryTask = new TrafficNotifyTask(navState, q, this);
   
            InvocationContext2 ic = new InvocationContext2();
            ic.setInputSource("");
            ic.setInvocationMethod("traffic-download");
            ic.setScreenId("nav-screen");
            ic.setSourceModule("navigation");
            trafficQueryTask.setRequestInfo(ic);
            // The reply arrives through onTrafficReply, which clears queryInProgress.
            trafficQueryTask.start();
         }
         return true;
      }

      return false;
   }

   public void requestTraffic()
   {
      // Before any reply completes, the query is a "start" one with retries; afterwards it is an
      // "in-progress" one without them.
      String reason = queryFinished ? "in-progress" : "start";
      sendTrafficQuery(reason, !queryFinished);
   }

   public long getElapsedTime()
   {
      // Progress is truncated to a whole number.
      return (long) navState.getStatus().getProgress();
   }

   @Override
   public void process(final LocationFix currentState, final NavContext navState, final ResultCollector collector)
         throws NBException
   {
      super.process(currentState, navState, collector);

      // With traffic off the listener is told the search finished, and navState is not stored, so
      // SMS handling stays inactive.
      if( !config.isTrafficEnabled()){
         if( trafficListener!=null ){
            trafficListener.onSearchFinished();
         }

         return;
      }
            
      Logger2.logObjectBit9Level8("TrafficProcessor.process");
      
      if (!(navState.getRouteRequest().getPreferences().contains(PreferenceStoreImpl.WANT_TRAFFIC)))
      {
         Logger2.logObjectBit9Level8("Traffic Not Enabled ");
         return;
      }
      
      this.navState = navState;

      route = (NavRoute) navState.getRoute();

      alertTracker = navState.getAlertTracker();
      vehicleState = navState.getStatus();   
      announcer = navState.getAnnouncer();
      announcer.prepare();

      // Until initial traffic is done, the step distance is saved as the delay baseline and no
      // alerts are processed.
      if (!navState.getAnnouncer().isInitialTrafficDone())
      {
         lastDelay = navState.getRoute().getStepDistance(0);
         
         Logger2.logObjectBit9Level8("Waiting for Initial Traffic. lastDT: "+lastDelay+"");
         return;
      }

      int currentMan;
      double currentLoc;
      
      if ((currentMan = navState.getStatus().getCurrentManeuverIndex()) >= 0)
      {
         NavigationStatus tempLoc = vehicleState;
         // Distance travelled is total route distance minus distance left. Example: 10000 total
         // with 7500 left gives 2500.
         currentLoc = (tempLoc != null) ? (route.getTotalDistance() - tempLoc.getDestinationDistance()) : 0;
      }
      else
      {
         // A negative maneuver index is treated as the start of the trip.
         currentMan = 0;
         currentLoc = 0;
      }
      
      Logger2.logObjectBit9Level8("Curr Man=" + currentMan + " Current Loc=" + currentLoc);

      // clear if a upcoming Traffic is passed
      clearUpcomingIncident(currentLoc);

      // Each check may call setNextEvent, which keeps the earliest event, so after the clear above
      // the nearest event found on this pass wins.
      processCongestion(currentMan, currentLoc);
      processInCongestion(currentMan, currentLoc);
      processIncident(currentMan, currentLoc);
      refreshIncidents(currentLoc);

      if (DebugConfig.networkEnabled)
      {
         NavLogger.logTrafficStateDetail( currentMan,
             vehicleState.getState(),
             (int) route.getStepTime(currentMan),
             (int) route.getSegmentTime(currentMan),
             route.getStepDistance(0));
      }

      if (trafficListener != null)
      {
         // The listener gets an event only when the traffic-ahead flag and an upcoming event are
         // both set.
         if (navState.getStatus().isTrafficAhead() && navState.getTrafficInfo().getUpcomingEvent() != null)
             trafficListener.onSearchResult(navState.getTrafficInfo().getUpcomingEvent());
         else
            trafficListener.onSearchFinished();
         
      }

      collector.addItem(navState);
   }
   
   void setListener(ResultListener4 listener)
   {
      trafficListener = listener;
   }

   @Override
   public boolean onMessage(TokenSpec token)
   {
      // Kind code 1 is a traffic SMS; token 2 is passed on as the server reply to match, and
      // returning true marks the message as handled.
      if (token.getKindCode() == 1)
      {
         if (DebugConfig.networkEnabled)
            NavLogger.logSMS("Traffic SMS");
         handleTrafficSms(token.getToken(2));
         return true;
      }
      return false;
   }

   @Override
   public void destroy()
   {
      // A running query task is cancelled before its references are dropped.
      if (queryInProgress && trafficQueryTask != null)
         trafficQueryTask.cancel();

      trafficQueryTask = null;
      queryInProgress = false;
      vehicleState = null;
      announcer = null;
      config = null;
      route = null;
      alertTracker = null;
      navState = null;
      trafficListener =null;
      
      SmsMessageHandler.getInstance().removeHandler(this);
   }

   void handleTrafficSms(String serverReply)
   {
      // Ignores SMS until process has stored a navigation context with traffic wanted and traffic
      // info present.
      if (navState == null) {
         return;
      }

      if (!navState.getRouteRequest().getPreferences().contains(PreferenceStoreImpl.WANT_TRAFFIC)) {
         return;
      }

      if (navState.getTrafficInfo() == null) {
         return;
      }

      TrafficReply trafficRequestId = ((TrafficContext)navState.getTrafficInfo()).getTrafficReply();
      // Acts only when the SMS carries the same reply value as the stored traffic reply.
      if (trafficRequestId == null || !trafficRequestId.getValue().equals(serverReply))
      {
         if (DebugConfig.networkEnabled)
            NavLogger.logMessage("Traffic SMS not match");
         return;
      }

      // Resetting the timestamp skips the throttle, but an outstanding query still blocks the
      // send.
      lastQueryTime = -1;
      sendTrafficQuery("in-progress", true);
   }

   @Override
   public void onStateChanged(int state)
   {
      if( !config.isTrafficEnabled()){
          return;
       }

      // State 8 sends a final "completed" query without retries and stops listening for SMS.
      if (state == 8)
      {
         sendTrafficQuery("completed", false);
         SmsMessageHandler.getInstance().removeHandler(this);
      }
   }

   public void onTrafficReply(boolean notReady, boolean changed)
   {
      // Only a reply to an outstanding query is handled; any other reply is just logged.
      if (queryInProgress)
      {
         queryInProgress = false;
         trafficQueryTask = null;

         double currentLoc = vehicleState == null ? 0 : vehicleState.getProgress();

         refreshIncidents(currentLoc);
         double newDelay = navState.getRoute().getStepDistance(0);

         if (DebugConfig.networkEnabled)
         {
            NavLogger.logMessage("tra.reply NotReady " + notReady
                  + " Tra.Elems. " + changed);
            NavLogger.logMessage("Old Delay " + lastDelay);
            NavLogger.logMessage("New Delay " + newDelay);
            NavLogger.logTrafficUpdate (((TrafficContext) navState.getTrafficInfo()).getQueryId(0), 
               queryId, (int)(newDelay-lastDelay));
         }

         // A not-ready reply uses up one retry only in retry mode. When none remain, retrying
         // stops and the query counts as finished. lastDelay is left unchanged.
         if (notReady)
         {
            if (isRetry)
            {
               NavLogger.logMessage("TrafficQuery failed, remain retries: "
                     + (retriesLeft - 1));
               if (--retriesLeft <= 0)
               {
                  isRetry = false;
                  queryFinished = true;
               }
            }

            return;
         }

         isRetry = false;
         queryFinished = true;

         // A delay increase is considered only when the current maneuver's step time reaches the
         // configured walking distance.
         if (newDelay > lastDelay
            && route.getStepTime(navState.getStatus().getCurrentManeuverIndex()) >= config.getWalkingDistance())
         {
            double increasePercentage;

            // Example: 200 growing to 320 gives (120 / 200) * 100 = 60, which meets the 50
            // threshold.
            if (lastDelay != 0)
               increasePercentage = ((newDelay - lastDelay)/lastDelay) * 100;
            else
               // increase from no delay to a delay
               increasePercentage = newDelay;

            if (increasePercentage >= INCREASE_PERCENT_THRESHOLD)
            {
               Logger2.logObjectBit9Level8("Traffic update announcement");
               Logger2.logObjectBit9Level8("lastDT:" + lastDelay + " newDT:"
                     + newDelay + " increasePercentage:" + increasePercentage);
               if (config.isTrafficAnnouncements())
                  navState.getAnnouncer().setTrafficUpdatePending(true);
            }
         }

         if (trafficListener != null)
         {
            trafficListener.onSearchError(navState.getTrafficInfo());
         }

         // The new delay becomes the baseline for the next reply, and route totals are recomputed
         // after that.
         lastDelay = newDelay;

         route.computeTotals();
      }
      else
         Logger2.logObjectBit9Level4("TP trafficReplyReceived when not expecting it!!!!!!! ");
   }

   @Override
   public void reset()
   {
      super.reset();
      Logger2.logObjectBit9Level8("Traffic Processor reset");
      // After a reset the next requestTraffic is again a "start" query with retries, and the
      // cleared timestamp lets it bypass the throttle.
      queryFinished = false;
      lastQueryTime = -1;
      retriesLeft = config.getRepeatCount();
      
      if (announcer != null)
      {
         announcer.setAlertPending(false);
      }
   }
}
