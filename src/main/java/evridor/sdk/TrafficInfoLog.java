/*
 * Writes one traffic-info record (type 187) to the NavLogger sink from the live state of a
 * ServiceRegistry: trip, position and maneuver fields, then a tail for the congestion or incident
 * at the current point, or placeholders. The write holds the NavLogger class lock, so records from
 * other threads cannot interleave with it. Any exception ends the record early and is logged, not
 * thrown.
 */
package evridor.sdk;

/** The trip traffic-info record of the QA log (moved from ConfigLog: it names the guidance engine's ServiceRegistry). */
public class TrafficInfoLog extends NavLogger {

    public static void writeTrafficInfo(ServiceRegistry serviceRegistry, int ratio, int isInTraffic) {
        synchronized (NavLogger.class) {
            try {
                beginRecord((short) 187, 846);
                // Distance used for every congestion and incident lookup below: the traffic
                // service's total distance minus the map service's distance, so 12000 - 3500 gives
                // 8500.
                double atLocation = serviceRegistry.getTrafficService().getTotalDistance() - serviceRegistry.getMapService().getDistance();
                sink.writeInt(ratio);
                sink.writeInt(isInTraffic);
                // Location text of the congestion at that point, or an empty string when there is
                // none.
                sink.putEntry(serviceRegistry.getPoiService().getCongestionAt(atLocation) != null ? serviceRegistry.getPoiService().getCongestionAt(atLocation).getLocation() : "", 51);
                // The cast needs the registry to be a navigation NavContext; any other type throws
                // ClassCastException, which the catch below turns into a debug log line.
                sink.writeDouble(((com.jalnetec.nb.navigation.internal.NavContext) serviceRegistry).getSession().getDistanceToManeuver(0));
                sink.writeDouble(serviceRegistry.getMapService().getDistance());
                // Start and end point names fall back to an empty string when the point or its
                // primary name is null; a null current maneuver is not checked and goes to the
                // catch.
                sink.putEntry((serviceRegistry.getMapService().getCurrentManeuver().getStartPoint() == null || serviceRegistry.getMapService().getCurrentManeuver().getStartPoint().getPrimary() == null) ? "" : serviceRegistry.getMapService().getCurrentManeuver().getStartPoint().getPrimary(), 51);
                sink.putEntry((serviceRegistry.getMapService().getCurrentManeuver().getEndPoint() == null || serviceRegistry.getMapService().getCurrentManeuver().getEndPoint().getPrimary() == null) ? "" : serviceRegistry.getMapService().getCurrentManeuver().getEndPoint().getPrimary(), 51);
                sink.writeDouble(serviceRegistry.getMapService().getCurrentPosition().getHeading());
                // Speed is written as text with a unit, so 12.5 becomes "12.5m/s".
                sink.putEntry(String.valueOf(serviceRegistry.getMapService().getCurrentPosition().getSpeed()) + "m/s", 64);
                sink.writeDouble(serviceRegistry.getMapService().getCurrentPosition().getTime());
                sink.writeInt(serviceRegistry.getMapService().getTrafficStatus());
                sink.writeDouble(serviceRegistry.getMapService().getCurrentManeuver().getTotalDelay());
                sink.putEntry(serviceRegistry.getMapService().getCurrentManeuver().getTrafficColor(), 1);
                sink.writeDouble(serviceRegistry.getMapService().getTrafficDistance());
                // Congestion is written when there is congestion at the point and ratio is 0 or 1;
                // failing that, an incident is written when one is there and ratio is 2 or 3;
                // anything else gets placeholders. Ratio 1 with no congestion gives placeholders;
                // ratio 2 with both present gives the incident.
                if (serviceRegistry.getPoiService().getCongestionAt(atLocation) == null || !(ratio == 0 || ratio == 1)) {
                    if (serviceRegistry.getPoiService().getIncidentAt(atLocation) == null || !(ratio == 2 || ratio == 3)) {
                        // All three tails write the same sequence of types (int, text, int, three
                        // doubles, text, int, two doubles, text) with the same second arguments,
                        // so the record layout stays fixed; -999 marks absent coordinates.
                        sink.writeInt(-1);
                        sink.putEntry("", 51);
                        sink.writeInt(0);
                        sink.writeDouble(0.0d);
                        sink.writeDouble(0.0d);
                        sink.writeDouble(0.0d);
                        sink.putEntry("", 64);
                        sink.writeInt(0);
                        sink.writeDouble(-999.0d);
                        sink.writeDouble(-999.0d);
                        sink.putEntry("", 401);
                    } else {
                        sink.writeInt(serviceRegistry.getPoiService().getIncidentAt(atLocation).getSeverity());
                        sink.putEntry(serviceRegistry.getPoiService().getIncidentAt(atLocation).getRoad(), 51);
                        sink.writeInt(serviceRegistry.getPoiService().getIncidentAt(atLocation).getDelay());
                        sink.writeDouble(serviceRegistry.getPoiService().getIncidentAt(atLocation).getLatitude());
                        sink.writeDouble((double) serviceRegistry.getPoiService().getIncidentAt(atLocation).getExitTime());
                        sink.writeDouble(-1.0d);
                        sink.putEntry("", 64);
                        sink.writeInt(serviceRegistry.getPoiService().getIncidentAt(atLocation).getImpact());
                        sink.writeDouble(serviceRegistry.getPoiService().getIncidentAt(atLocation).getLocation().getLatitude());
                        sink.writeDouble(serviceRegistry.getPoiService().getIncidentAt(atLocation).getLocation().getLongitude());
                        sink.putEntry(serviceRegistry.getPoiService().getIncidentAt(atLocation).getDescription(), 401);
                    }
                } else {
                    sink.writeInt(serviceRegistry.getPoiService().getCongestionAt(atLocation).getCongestionSeverity());
                    sink.putEntry(serviceRegistry.getTrafficService().getManeuver(serviceRegistry.getPoiService().getCongestionAt(atLocation).getManeuverNumber()).getStartPoint().getPrimary(), 51);
                    sink.writeInt(serviceRegistry.getPoiService().getCongestionAt(atLocation).getManeuverNumber());
                    sink.writeDouble(serviceRegistry.getPoiService().getCongestionAt(atLocation).getCongestionOffset());
                    sink.writeDouble((double) serviceRegistry.getPoiService().getCongestionAt(atLocation).getCongestionTime());
                    sink.writeDouble(serviceRegistry.getPoiService().getCongestionAt(atLocation).getLength());
                    sink.putEntry(String.valueOf(serviceRegistry.getPoiService().getCongestionAt(atLocation).getSpeed()) + "m/s", 64);
                    sink.writeInt(-1);
                    sink.writeDouble(-999.0d);
                    sink.writeDouble(-999.0d);
                    sink.putEntry("", 401);
                }
                // Reached only when every field was written; after an exception the record is not
                // flushed.
                flush();
            } catch (Exception e) {
                logDebugMessage("logTrafficInfo: " + e.getMessage());
            }
        }
    }
}
