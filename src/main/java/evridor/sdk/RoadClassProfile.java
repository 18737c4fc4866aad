package evridor.sdk;

/**
 * Guidance tuning for one maneuver type (NavigationConfig's maneuver alerts): a class, its speed,
 * seven factors, and the alert and display distances, metric (m) then imperial (ft).
 */
public class RoadClassProfile {
    private final int roadClass;
    private final double speed;
    private final double[] factors;
    private final int metricAlertDistance, metricDisplayDistance, imperialAlertDistance, imperialDisplayDistance;

    public RoadClassProfile(int roadClass, double speed, double f1, double f2, double f3, double f4, double f5,
            double f6, double f7, int metricAlert, int metricDisplay, int imperialAlert, int imperialDisplay) {
        this.roadClass = roadClass;
        this.speed = speed;
        this.factors = new double[] {f1, f2, f3, f4, f5, f6, f7};
        this.metricAlertDistance = metricAlert;
        this.metricDisplayDistance = metricDisplay;
        this.imperialAlertDistance = imperialAlert;
        this.imperialDisplayDistance = imperialDisplay;
    }

    public int getMetricAlertDistance() { return metricAlertDistance; }
    public int getMetricDisplayDistance() { return metricDisplayDistance; }
    public int getImperialAlertDistance() { return imperialAlertDistance; }
    public int getImperialDisplayDistance() { return imperialDisplayDistance; }
}
