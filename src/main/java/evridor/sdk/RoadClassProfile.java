package evridor.sdk;

/**
 * Guidance tuning for one maneuver type (NavigationConfig's maneuver alerts): a road class, the lead
 * times (seconds) of announcement distances 2 to 9 (CommandKinds.getAnnounceDistance), and the
 * alert and display distances, metric (m) then imperial (ft).
 */
public class RoadClassProfile {
    private final int roadClass;
    private final double[] times;
    private final int metricAlertDistance, metricDisplayDistance, imperialAlertDistance, imperialDisplayDistance;

    public RoadClassProfile(int roadClass, double t2, double t3, double t4, double t5, double t6, double t7,
            double t8, double t9, int metricAlert, int metricDisplay, int imperialAlert, int imperialDisplay) {
        this.roadClass = roadClass;
        this.times = new double[] {t2, t3, t4, t5, t6, t7, t8, t9};
        this.metricAlertDistance = metricAlert;
        this.metricDisplayDistance = metricDisplay;
        this.imperialAlertDistance = imperialAlert;
        this.imperialDisplayDistance = imperialDisplay;
    }

    public int getRoadClass() { return roadClass; }
    /** Lead time of announcement distance which (2 announce ... 9 lane window). */
    public double getTime(short which) { return times[which - 2]; }
    public int getMetricAlertDistance() { return metricAlertDistance; }
    public int getMetricDisplayDistance() { return metricDisplayDistance; }
    public int getImperialAlertDistance() { return imperialAlertDistance; }
    public int getImperialDisplayDistance() { return imperialDisplayDistance; }
}
