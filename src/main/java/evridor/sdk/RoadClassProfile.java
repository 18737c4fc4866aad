package evridor.sdk;

/**
 * Guidance tuning for one road class: the class, its speed, eight factors and four distances, in the
 * order NavigationConfig's defaults give them.
 */
public class RoadClassProfile {
    private final int roadClass;
    private final double speed;
    private final double[] factors;
    private final int[] distances;

    public RoadClassProfile(int roadClass, double speed, double f1, double f2, double f3, double f4, double f5,
            double f6, double f7, int d1, int d2, int d3, int d4) {
        this.roadClass = roadClass;
        this.speed = speed;
        this.factors = new double[] {f1, f2, f3, f4, f5, f6, f7};
        this.distances = new int[] {d1, d2, d3, d4};
    }
}
