package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrStrings;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class contains options that affect the content of a route.
 * These include:
 * - Route pronunciations style
 * - Route optimization type
 * - Vehicle type
 * - Avoid features
 * - Route navigation visibility
 * - Route mode
 * {@link #createDefault()} returns options with every value unset.
 */
public class RouteOptions2 {

    /**
     * Indicates to the navigation engine that HOV lanes should be avoided when possible.
     */
    public final static int AVOID_HOV = 1 << 0;

    /**
     * Indicates to the navigation engine that toll paths should be avoided when possible.
     */
    public final static int AVOID_TOLL = 1 << 1;

    /**
     * Indicates to the navigation engine that highways should be avoided when possible.
     */
    public final static int AVOID_HIGHWAY = 1 << 2;

    /**
     * Indicates to the navigation engine that unpaved roads should be avoided when possible.
     */
    public final static int AVOID_UNPAVED = 1 << 3;

    /**
     * Indicates to the navigation engine that ferries should be avoided when possible.
     */
    public final static int AVOID_FERRY = 1 << 4;

    /**
     * This value is used when the avoid type needs to be set to unspecified.
     */
    public final static int AVOID_UNSET = -1;

    /**
     * This value is used when the avoid type needs to be set to none.
     */
    public final static int AVOID_NONE = 0;

    /**
     * This value is used when the route type needs to be unset.
     */
    public final static int ROUTE_TYPE_UNSET = -1;

    /**
     * Return a fastest route.  Mutually exclusive with ROUTE_SHORTEST and ROUTE_EASIEST.
     */
    public final static int ROUTE_FASTEST = 0;

    /**
     * Return a shortest route.  Mutually exclusive with ROUTE_FASTEST and ROUTE_EASIEST.
     */
    public final static int ROUTE_SHORTEST = 1;

    /**
     * Return an easiest route.  Mutually exclusive with ROUTE_FASTEST and ROUTE_SHORTEST.
     */
    public final static int ROUTE_EASIEST = 2;

    /**
     * This value is used when the vehicle type needs to be unset.
     */
    public final static int VEHICLE_UNSET = -1;

    /**
     * Route for a car.
     */
    public final static int VEHICLE_CAR = 0;

    /**
     * Route for a truck.
     */
    public final static int VEHICLE_TRUCK = 1;

    /**
     * Route for a bicycle.
     */
    public final static int VEHICLE_BICYCLE = 2;

    /**
     * Route for a pedestrian.
     */
    public final static int VEHICLE_PEDESTRIAN = 3;

    /**
     * Used to unset navShow value
     */
    public final static int NAV_SHOW_UNSET = -1;

    /**
     * Default navigation visibility
     */
    public final static int NAV_SHOW_NONE = 0;

    /**
     * Route visibility.
     */
    public final static int NAV_SHOW_ROUTE = 1;

    /**
     * Used to unset the routing mode.
     */
    public final static int MODE_UNSET = -1;

    /**
     * Navigation visibility toggle bits; navShow accepts any combination of them.
     */
    public final static short NAV_SHOW_FLAG_1 = 1;

    public final static short NAV_SHOW_FLAG_2 = 2;

    public final static short NAV_SHOW_FLAG_4 = 4;

    /**
     * NAV_SHOW_FLAG_1 through NAV_SHOW_FLAG_8 add up to 15, which is the upper bound the
     * six-argument constructor checks for navShow.
     */
    public final static short NAV_SHOW_FLAG_8 = 8;

    /**
     * Navigation visibility toggles.
     */
    private int navShow = NAV_SHOW_NONE;

    /**
     * Whether the avoid features are applied.
     */
    private boolean avoidEnabled = true;

    /**
     * Null means no pronunciation style. equals, hashCode and serialize all accept null here.
     */
    private String pronunStyle;

    /**
     * Holds ROUTE_TYPE_UNSET (-1) only after createDefault or deserialize. The constructors and
     * setRouteType accept only 0 to 2.
     */
    private int routeType;

    private int vehicleType;

    /**
     * Bit vector of the AVOID_ flags. It is stored as given, because neither the constructors nor
     * setAvoidFeatures check it.
     */
    private int avoidFeatures;

    /**
     * The only value this class interprets is 1, in isModeOne. Any other int is just stored and
     * passed on.
     */
    private int mode;

    /**
     * Hidden constructor to create a RouteOptions object with every value unset.
     * 
     * @hide
     */
    private RouteOptions2() {
        pronunStyle = null;
        // Overrides the NAV_SHOW_NONE initializer. Default options therefore report navShow as -1,
        // while the public constructors leave it at 0.
        navShow = NAV_SHOW_UNSET;
        routeType = ROUTE_TYPE_UNSET;
        vehicleType = VEHICLE_UNSET;
        avoidFeatures = AVOID_UNSET;
        mode = MODE_UNSET;
    }

    /**
     * Creates an instance of this class by specifying the pronunciation style, route type, vehicle type, and avoid features.
     * The mode is set to 0.
     * 
     * @param pronunStyle to use for responses
     * @param routeType calculation algorithm for optimized routes
     * @param vehicleType used as an input to the routing engine
     * @param avoid bit vector of one or more of the following elements: HOV, toll, highway, unpaved and ferry
     */
    public RouteOptions2(String pronunStyle, int routeType, int vehicleType, int avoid) {
        // navShow keeps its field initializer NAV_SHOW_NONE here, and avoidEnabled keeps true.
        this(pronunStyle, routeType, vehicleType, avoid, 0);
    }

    /**
     * Creates an instance of this class by specifying
     * the pronunciation style, route type, vehicle type,
     * avoid features and mode.
     * <p>
     * To optimize a route for the fastest possible path, choose ROUTE_FASTEST. To minimize
     * the total distance traveled, choose ROUTE_SHORTEST, or choose ROUTE_EASIEST for an easiest route.
     * 
     * @param pronunStyle the pronunciation style
     * @param routeType one of ROUTE_FASTEST, ROUTE_SHORTEST or ROUTE_EASIEST
     * @param vehicleType one of VEHICLE_CAR, VEHICLE_TRUCK, VEHICLE_BICYCLE or VEHICLE_PEDESTRIAN
     * @param avoid bit vector of avoid features
     * @param mode the routing engine mode
     * @throws IllegalArgumentException if routeType or vehicleType is not valid.
     */
    public RouteOptions2(String pronunStyle, int routeType, int vehicleType, int avoid, int mode) {
        // This range check relies on ROUTE_FASTEST to ROUTE_EASIEST being 0, 1, 2 with no gap.
        // ROUTE_TYPE_UNSET (-1) is rejected, so an unset route type can only come from
        // createDefault or deserialize.
        if (routeType < ROUTE_FASTEST || routeType > ROUTE_EASIEST) {
            throw new IllegalArgumentException("routeType is not valid");
        }

        // The same contiguous-range rule covers VEHICLE_CAR (0) through VEHICLE_PEDESTRIAN (3), so
        // VEHICLE_UNSET is rejected.
        if (vehicleType < VEHICLE_CAR || vehicleType > VEHICLE_PEDESTRIAN) {
            throw new IllegalArgumentException("vehicleType is not valid");
        }

        this.pronunStyle = pronunStyle;
        this.routeType = routeType;
        this.vehicleType = vehicleType;
        // avoid and mode are stored unchecked, so any int is kept.
        this.avoidFeatures = avoid;
        this.mode = mode;
    }

    /**
     * Creates the route options with navigation visibility toggles.
     * For information concerning the other parameter values see the previous constructor.
     * 
     * @param navShow navigation visibility toggles, from 0 to 15.
     * @throws IllegalArgumentException if navShow is not valid.
     */
    public RouteOptions2(String pronunStyle, int routeType, int vehicleType, int avoid, int mode, int navShow) {
        // The delegated constructor runs first, so a bad routeType or vehicleType throws before
        // navShow is looked at.
        this(pronunStyle, routeType, vehicleType, avoid, mode);

        // 15 is all four toggle bits set
        if (navShow < NAV_SHOW_NONE || navShow > 15) {
            throw new IllegalArgumentException("navShow is not valid");
        }

        this.navShow = navShow;
    }

    /**
     * Creates new class based on existing class.
     * 
     * @hide
     * @param other class used to repopulate the new one
     */
    protected RouteOptions2(RouteOptions2 other) {
        // avoidEnabled is not copied. The copy starts with avoidEnabled true, whatever this object
        // holds.
        pronunStyle = other.pronunStyle;
        routeType = other.routeType;
        vehicleType = other.vehicleType;
        avoidFeatures = other.avoidFeatures;
        mode = other.mode;
        navShow = other.navShow;
    }

    /**
     * Reads route options written by {@link #serialize(DataOutputStream)}.
     * 
     * @throws IOException if the data format version is not supported or the stream cannot be read.
     */
    public static RouteOptions2 deserialize(DataInputStream in) throws IOException {

        // only the current format version is accepted
        int version = in.readInt();

        // The version is checked before any field is read, so a stream in another layout fails
        // before an object is built.
        if (version != RouteOptions2.FORMAT_VERSION) {
            throw new IOException("Unsupported data format version.  RouteOptions only supports version " + RouteOptions2.FORMAT_VERSION + ".");
        }

        // Starts from the all-unset object. Every serialized field is then overwritten, and
        // avoidEnabled stays true.
        RouteOptions2 newRouteOptions = new RouteOptions2();

        // The read order must match serialize exactly: style, navShow, routeType, vehicleType,
        // avoidFeatures, mode.
        newRouteOptions.pronunStyle = RecordSerializer.readOptionalString(in);
        newRouteOptions.navShow = in.readInt();
        // Values read here skip the range checks of the constructors and setters, so -1 and
        // out-of-range numbers come through as stored.
        newRouteOptions.routeType = in.readInt();
        newRouteOptions.vehicleType = in.readInt();
        newRouteOptions.avoidFeatures = in.readInt();
        newRouteOptions.mode = in.readInt();

        return newRouteOptions;
    }

    /**
     * Returns a RouteOptions object with every value unset.
     * 
     * @return The route options with every value unset.
     */
    public static RouteOptions2 createDefault() {
        return new RouteOptions2();
    }

    private void addAvoidValue(TpsElement parent, String value) {
        // Each feature becomes its own "avoid" child of parent, with the feature name in its value
        // attribute.
        TpsElement avoid = new TpsElement("avoid", parent);
        AttrStrings.setString(avoid, "value", value);
    }

    private void addAvoidElements(TpsElement parent) {

        // Elements are added in a fixed order: hov, toll, highway, unpaved, ferry. Nothing is
        // added when avoidEnabled is false or no bit is set.
        if (wantAvoid(AVOID_HOV)) {
            addAvoidValue(parent, "hov");
        }

        if (wantAvoid(AVOID_TOLL)) {
            addAvoidValue(parent, "toll");
        }

        if (wantAvoid(AVOID_HIGHWAY)) {
            addAvoidValue(parent, "highway");
        }

        if (wantAvoid(AVOID_UNPAVED)) {
            addAvoidValue(parent, "unpaved");
        }

        if (wantAvoid(AVOID_FERRY)) {
            addAvoidValue(parent, "ferry");
        }
    }

    private void addOptimizeAttribute(TpsElement element) {
        // An unset or unknown route type writes an empty optimize attribute instead of leaving the
        // attribute out.
        AttrStrings.setString(element, "optimize", getRouteTypeName());
    }

    private void addVehicleTypeAttribute(TpsElement element) {
        // Likewise, an unset or unknown vehicle type writes an empty vehicle-type attribute.
        AttrStrings.setString(element, "vehicle-type", getVehicleTypeName());
    }

    /**
     * Get the vehicle type.
     * 
     * @return The vehicle type. One of these values:
     *         - VEHICLE_UNSET
     *         - VEHICLE_CAR
     *         - VEHICLE_TRUCK
     *         - VEHICLE_BICYCLE
     *         - VEHICLE_PEDESTRIAN
     */
    public int getVehicleType() {
        return vehicleType;
    }

    /**
     * Gets the navigation visibility toggles.
     * 
     * @return the bit vector of navigation visibility toggles.
     */
    public int getNavShow() {
        return navShow;
    }

    /**
     * Gets the mode of the routing engine.
     * 
     * @return the routing engine mode.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Retrieves the vehicle type name.
     * 
     * @return A string containing "bicycle", "pedestrian", "truck", "car", or an empty string.
     */
    public String getVehicleTypeName() {
        String vehicleTypeName;

        switch (vehicleType) {

        case VEHICLE_CAR:
            vehicleTypeName = "car";
        break;

        case VEHICLE_TRUCK:
            vehicleTypeName = "truck";
        break;

        case VEHICLE_BICYCLE:
            vehicleTypeName = "bicycle";
        break;

        case VEHICLE_PEDESTRIAN:
            vehicleTypeName = "pedestrian";
        break;

        default:
            // Covers VEHICLE_UNSET and any other value that deserialize let through.
            vehicleTypeName = "";
        break;
        }

        return vehicleTypeName;
    }

    /**
     * Retrieves the route type name.
     * 
     * @return This name is "shortest", "fastest", "easiest", or an empty string.
     */
    public String getRouteTypeName() {

        String routeTypeName;

        switch (routeType) {

        case ROUTE_FASTEST:
            routeTypeName = "fastest";
        break;

        case ROUTE_SHORTEST:
            routeTypeName = "shortest";
        break;

        case ROUTE_EASIEST:
            routeTypeName = "easiest";
        break;

        default:
            // Covers ROUTE_TYPE_UNSET and any other value that deserialize let through.
            routeTypeName = "";
        break;
        }

        return routeTypeName;
    }

    /**
     * Copies the route options.
     * 
     * @hide
     * @return A new instance of RouteOptions with the same settings.
     */
    public RouteOptions2 copy() {

        return new RouteOptions2(this);
    }

    /**
     * Determines if the engine mode is set to one.
     * 
     * @return true if the mode is set to one.
     */
    public boolean isModeOne() {
        return mode == 1;
    }

    /**
     * Sets whether avoiding features is enabled.
     * 
     * @param avoidEnabled true if avoiding features are enabled.
     */
    public void setAvoidEnabled(boolean avoidEnabled) {

        // This flag takes no part in equals, hashCode, copy or serialize. Its only use is to gate
        // wantAvoid.
        this.avoidEnabled = avoidEnabled;
    }

    /**
     * Compares this class with another.  If both object's properties are identical, a true is returned.
     * 
     * @param other A RouteOptions object to compare.
     * @return true if all values are equal to the values in this object. Otherwise, false is returned.
     */
    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }

        if ((other instanceof RouteOptions2) == false) {
            return false;
        }

        RouteOptions2 cmp = (RouteOptions2) other;

        // pronunStyle is compared null-safely: two null styles are equal, and a null style never
        // equals a non-null one. avoidEnabled is not compared.
        return ((pronunStyle != null) ? pronunStyle.equals(cmp.pronunStyle) : (cmp.pronunStyle == null)) &&
                routeType == cmp.routeType &&
                vehicleType == cmp.vehicleType &&
                avoidFeatures == cmp.avoidFeatures &&
                mode == cmp.mode &&
                navShow == cmp.navShow;
    }

    /**
     * Sets the navigation visibility toggles.
     * 
     * @param navShow The bit vector of navigation visibility toggles.
     */
    public void setNavShow(int navShow) {
        // Unlike the six-argument constructor, this setter makes no 0 to 15 check.
        this.navShow = navShow;
    }

    /**
     * Identifies the vehicle which route will be computed for.
     * 
     * @param vehicleType the vehicle type from which the route will be calculated.
     * @throws IllegalArgumentException if the vehicle type is not valid.
     */
    public void setVehicleType(int vehicleType) {

        if (vehicleType < VEHICLE_CAR || vehicleType > VEHICLE_PEDESTRIAN) {
            throw new IllegalArgumentException("vehicleType is not valid");
        }

        this.vehicleType = vehicleType;
    }

    /**
     * Sets the route calculating engine mode.
     * 
     * @param mode The new mode.
     */
    public void setMode(int mode) {

        // No range check is made, so any int is kept.
        this.mode = mode;
    }

    /**
     * Obtains the bit vector of features to avoid when calculating the route.
     * 
     * @return avoidFeatures
     */
    public int getAvoidFeatures() {
        return avoidFeatures;
    }

    /**
     * Retrieves the pronunciation style.
     * 
     * @return pronunStyle
     */
    public String getPronunStyle() {
        return pronunStyle;
    }

    /**
     * Gets the route optimization type.
     * 
     * @return routeType
     */
    public int getRouteType() {
        return routeType;
    }

    /**
     * Calculates a hash code for this class.  This hash code is calculated based on the object's properties.
     * 
     * @return a hash code for this object.
     */
    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal objects hash alike. Example:
        // createDefault() (all -1, null style) steps through 30, 929, 28799, 892768, 27675807 and
        // ends at 857950016.
        int result = 31 + mode;
        result = (31 * result) + navShow;
        result = (31 * result) + ((pronunStyle == null) ? 0 : pronunStyle.hashCode());
        result = (31 * result) + avoidFeatures;
        result = (31 * result) + routeType;
        result = (31 * result) + vehicleType;
        return result;
    }

    /**
     * Determines if the vehicle type is anything other than a pedestrian.
     * 
     * @return true if not using a pedestrian.
     */
    public boolean isAuto() {
        // VEHICLE_UNSET also counts as auto, so isAuto is always the negation of isPedestrian.
        return vehicleType != RouteOptions2.VEHICLE_PEDESTRIAN;
    }

    /**
     * Determines if a pedestrian is being used to calculate the route.
     * 
     * @return true if using a pedestrian.
     */
    public boolean isPedestrian() {
        return vehicleType == RouteOptions2.VEHICLE_PEDESTRIAN;
    }

    /**
     * This version number is used to identify the data layout of the RouteOptions when it is serialized to a
     * binary stream.
     */
    private final static int FORMAT_VERSION = 1;

    /**
     * Writes the current object's values to the output stream in this order:
     * format version, pronunciation style, navigation toggles, route type, vehicle type, avoid features and mode.
     * 
     * @throws IOException if there is a problem writing data to the stream.
     */
    public void serialize(DataOutputStream out) throws IOException {
        // The version goes first so deserialize can reject other layouts. The field order below
        // must stay in step with deserialize, and avoidEnabled is not written.
        out.writeInt(RouteOptions2.FORMAT_VERSION);

        // pronunStyle may be null at this point.
        RecordSerializer.writeOptionalString(out, pronunStyle);

        out.writeInt(navShow);
        out.writeInt(routeType);
        out.writeInt(vehicleType);
        out.writeInt(avoidFeatures);
        out.writeInt(mode);
    }

    /**
     * Identifies the features to avoid for a route calculation.
     * <P>
     * Values that can be set for this property are <br/>
     * <ul>
     * <li> AVOID_HOV
     * <li> AVOID_TOLL
     * <li> AVOID_HIGHWAY
     * <li> AVOID_UNPAVED
     * <li> AVOID_FERRY
     * </ul>
     * <p>
     * This bitwise property can be logically OR'd for multiple elements.
     * 
     * @param avoid the bitwise vector of avoid features.
     * @see #AVOID_HOV
     * @see #AVOID_TOLL
     * @see #AVOID_HIGHWAY
     * @see #AVOID_UNPAVED
     * @see #AVOID_FERRY
     */
    public void setAvoidFeatures(int avoid) {
        // Any int is stored as given; no check against the AVOID_ flags is made.
        avoidFeatures = avoid;
    }

    /**
     * Sets the pronunciation style.
     * 
     * @param pronunStyle the pronunciation style.
     */
    public void setPronunStyle(String pronunStyle) {
        this.pronunStyle = pronunStyle;
    }

    /**
     * Sets the route optimization type.
     * 
     * @param routeType the route type desired.
     * @throws IllegalArgumentException if the route type is not valid.
     * @see #ROUTE_FASTEST
     * @see #ROUTE_SHORTEST
     * @see #ROUTE_EASIEST
     */
    public void setRouteType(int routeType) {
        if (routeType < ROUTE_FASTEST || routeType > ROUTE_EASIEST) {
            throw new IllegalArgumentException("routeType is not valid");
        }

        this.routeType = routeType;
    }

    /**
     * Packages the route style into a "route-style" element with avoid elements and
     * optimize and vehicle-type attributes.
     * 
     * @return TpsElement with this value set
     */
    public TpsElement toRouteStyleNode() {

        // Created without a parent, so the caller decides where the node is attached.
        TpsElement routeStyle = new TpsElement("route-style");

        // Avoid children are added first, then the optimize and vehicle-type attributes.
        addAvoidElements(routeStyle);
        addOptimizeAttribute(routeStyle);
        addVehicleTypeAttribute(routeStyle);

        return routeStyle;
    }

    /**
     * Determines if a particular avoid feature is wanted.
     * 
     * @param avoidFeature The feature to check.
     */
    public boolean wantAvoid(int avoidFeature) {
        // True only when every bit of avoidFeature is set. With avoidFeatures = 5 (HOV|HIGHWAY),
        // wantAvoid(1) is true but wantAvoid(3) is false. A mask of 0 gives true whenever avoiding
        // is enabled.
        return avoidEnabled && ((avoidFeatures & avoidFeature) == avoidFeature);
    }
}
