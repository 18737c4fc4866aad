/*
 * Parses an incoming app-to-app query string into a TrafficRequest and calls the one listener
 * callback chosen by the request's filter code. setSource logs the raw string when network logging
 * is on, builds a new App2AppParser with the stored source name, parses, then dispatches. Any
 * exception from parsing or dispatch, including the unsupported-command error, is logged and
 * passed to listener.onException instead of propagating.
 */
package evridor.sdk;

public class App2AppResultDispatcher extends DataSource3 {

  protected ResultListener2 listener;

  private String sourceName;

  public App2AppResultDispatcher(ResultListener2 listener,
    String sourceName) {
    // Rejecting null here lets dispatchResult and the catch block in setSource call the listener
    // without their own null checks.
    if (listener == null) {
      throw new IllegalArgumentException("App2appListener is null!");
    }
    this.listener = listener;
    this.sourceName = sourceName;
  }

  private void dispatchResult(TrafficRequest trafficRequest) {
    // Every comparison below ignores case, so "fb" and "FB" both reach onFacebookResult. A null
    // filter throws NullPointerException at the first comparison, which setSource then reports
    // through onException.
    String command = trafficRequest.getFilter();
    if (command.equalsIgnoreCase("FB")) {
      listener.onFacebookResult(trafficRequest.isCached(),
        trafficRequest.getFromWaypoint(), trafficRequest.getMessage());
    } else if (command.equalsIgnoreCase("F")) {
      listener.onFavoriteResult(trafficRequest.isCached(),
        trafficRequest.getFromWaypoint(), trafficRequest
          .getFromPoint());
    } else if (command.equalsIgnoreCase("L")) {
      listener.onLocalSearchResult(trafficRequest.isCached(),
        trafficRequest.getFromWaypoint(), trafficRequest
          .getToName(), trafficRequest.getFromName());
    } else if (command.equalsIgnoreCase("M")) {
      listener.onMapResult(trafficRequest.isCached(),
        trafficRequest.getFromWaypoint());
    } else if (command.equalsIgnoreCase("N")) {
      // An empty or null routeId means a plain navigation result carrying the route settings read
      // from getState(). A non-empty one selects one of the sub-code callbacks below.
      if (null == trafficRequest.getRouteId()
        || trafficRequest.getRouteId().equals("")) {
        listener.onNavigationResult(
          trafficRequest.isCached(),
          trafficRequest.getFromWaypoint(),
          trafficRequest.getToWaypoint(),
          trafficRequest.getState().getAvoidFeatures(),
          trafficRequest.getState().getVehicleType(),
          trafficRequest.getState().getRouteType(),
          trafficRequest.getState().getNavShow(),
          trafficRequest.getNavTrafficFor());
      } else {
        // Sub-codes are matched case-insensitively. "DI" is accepted with no callback, and an
        // unmatched sub-code does nothing, unlike an unmatched top-level command, which throws.
        if (trafficRequest.getRouteId().equalsIgnoreCase("D")) {
          listener.onDetourResult();
        } else if (trafficRequest.getRouteId().equalsIgnoreCase(
          "DI")) {
          // no callback for "DI"
        } else if (trafficRequest.getRouteId().equalsIgnoreCase(
          "T")) {
          listener.onTrafficListResult();
        } else if (trafficRequest.getRouteId().equalsIgnoreCase(
          "S")) {
          listener.onTripSummaryResult();
        } else if (trafficRequest.getRouteId().equalsIgnoreCase(
          "M")) {
          listener.onTripMapResult();
        } else if (trafficRequest.getRouteId().equalsIgnoreCase(
          "A")) {
          listener.onAnnouncementResult(trafficRequest
            .getPriority());
        } else if (trafficRequest.getRouteId().equalsIgnoreCase(
          "N")) {
          listener.onNextTurnMapResult();
        } else if (trafficRequest.getRouteId().equalsIgnoreCase(
          "F")) {
          listener.onDestinationTurnMapResult();
        } else if (trafficRequest.getRouteId().equalsIgnoreCase(
          "POI")) {
          listener.onSingleSearchPOIInNav(trafficRequest
            .getFromName());
        }
      }
    } else if (command.equalsIgnoreCase("PM")) {
      listener.onPlaceMessageResult(trafficRequest.isCached(),
        trafficRequest.getFromWaypoint(), trafficRequest
          .getMessage());
    } else if (command.equalsIgnoreCase("R")) {
      listener.onRecentResult(trafficRequest.isCached(),
        trafficRequest.getFromWaypoint(), trafficRequest
          .getFromPoint());
    } else {
      // The exception thrown here does not reach the caller, because setSource catches it and
      // hands it to listener.onException.
      DebugLog3.logObjectBit39Level1("Invalid command = " + command);
      throw new IllegalArgumentException(
        "Not support such kind of command = " + command);
    }
  }

  @Override
  public void setSource(String arg) {
    if (LogFlags.networkEnabled) {
      AsrEventLogger.logApp2AppCommand(arg);
    }
    try {
      // A new parser is built on each call, so no parse state carries over between queries.
      App2AppParser parser = new App2AppParser(sourceName);
      TrafficRequest trafficRequest = parser.parseQuery(arg);
      dispatchResult(trafficRequest);
    } catch (Exception ex) {
      DebugLog3.logExceptionBit39Level1(ex);
      // The listener learns of every parse or dispatch failure only through this callback.
      listener.onException(ex);
    }
  }
}
