package evridor.sdk;

import com.jalnetec.nb.data.Place2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contains the data needed by an external application to start navigation
 * according to the given NavInvocationEvent parameters. It can be used to
 * navigate a stored destination or to calculate a new route to the given
 * destination.
 */
public class NavInvocationEvent {

    /**
     * Used for simple navigation, which reuses a previously stored
     * destination.
     */
    public final static int TYPE_SIMPLE = 1;

    /**
     * Used for destination navigation, which passes in both the destination and
     * route calculation options from calling application.
     */
    public final static int TYPE_DESTINATION = 2;

    //definitions for version 1 of the format.
    private static final int FORMAT_VERSION = 1;

    private String sessionId;

    private String carrier;

    private String referenceId;

    private RouteOptions2 routeOptions;

    private Place2 destination;

    private int type;

    private boolean recalculate;

    /**
     * Used only by read; every field is then filled by deserialize.
     */
    private NavInvocationEvent() {}

    /** Common constructor for all event types */
    NavInvocationEvent(String sessionId, String carrier, String referenceId) {
        this.sessionId = sessionId;
        this.carrier = carrier;
        this.referenceId = referenceId;
    }

    /**
     * Create a NavInvocationEvent for Simple navigation mode.
     * 
     * @param sessionId
     *            Session Id
     * @param carrier
     *            Carrier Id
     * @param referenceId
     *            Reference Id
     * @param recalculate
     *            Will the route be recalculated
     */
    public NavInvocationEvent(String sessionId, String carrier, String referenceId, boolean recalculate) {
        // destination and routeOptions stay null here, so serialize writes them through the
        // optional writers.
        this(sessionId, carrier, referenceId);
        this.recalculate = recalculate;
        this.type = TYPE_SIMPLE;
    }

    /**
     * Create a NavInvocationEvent for Destination navigation mode.
     * 
     * @param sessionId
     *            Session Id
     * @param carrier
     *            Carrier Id
     * @param referenceId
     *            Reference Id
     * @param p
     *            The destination to navigate to, passed from the calling
     *            application.
     * @param routeOptions
     *            The RouteOptions of the route, passed from the calling
     *            application.
     */
    public NavInvocationEvent(String sessionId, String carrier, String referenceId, Place2 p,
                              RouteOptions2 routeOptions) {
        this(sessionId, carrier, referenceId);

        // Only these two are checked. A null sessionId, carrier or referenceId is accepted here
        // but makes serialize throw NullPointerException from writeUTF.
        checkNotNull(p, "destination cannot be null");
        checkNotNull(routeOptions, "routeOptions cannot be null");

        this.routeOptions = routeOptions;
        this.destination = p;
        this.type = TYPE_DESTINATION;
    }

    static void writeTo(DataOutputStream out, NavInvocationEvent event) throws IOException {
        event.serialize(out);
    }

    private void checkNotNull(Object arg, String errMsg) {
        if (arg == null) {
            throw new IllegalArgumentException(errMsg);
        }
    }

    /**
     * Fields must be read in exactly the order serialize writes them: version, type, three
     * strings, flag, destination, then options. Any layout change needs a new FORMAT_VERSION,
     * because this reader rejects every other version.
     */
    private void deserialize(DataInputStream inputStream) throws IOException {
        int version = inputStream.readInt();
        // The version is checked before any other field, so data in an unknown layout is never
        // partly read.
        if (version != FORMAT_VERSION) {
            //only support version 1 of the format.
            throw new IOException("Unsupported data format version.  NavInvocationEvent only " + "supports version "
                    + FORMAT_VERSION + ".");
        }

        // The type is not checked against TYPE_SIMPLE or TYPE_DESTINATION.
        type = inputStream.readInt();
        sessionId = inputStream.readUTF();
        carrier = inputStream.readUTF();
        referenceId = inputStream.readUTF();
        recalculate = inputStream.readBoolean();
        destination = RecordSerializer.readOptionalPlace(inputStream);
        routeOptions = RecordSerializer.readOptionalNavRecord(inputStream);
    }

    static NavInvocationEvent read(DataInputStream inputStream) throws IOException {
        NavInvocationEvent dne = new NavInvocationEvent();
        dne.deserialize(inputStream);
        return dne;
    }

    private void serialize(DataOutputStream outputStream) throws IOException {
        outputStream.writeInt(FORMAT_VERSION);

        outputStream.writeInt(type);
        // writeUTF requires each string to be non-null and to encode to at most 65535 bytes, or it
        // throws.
        outputStream.writeUTF(sessionId);
        outputStream.writeUTF(carrier);
        outputStream.writeUTF(referenceId);

        outputStream.writeBoolean(recalculate);

        RecordSerializer.writeOptionalPlace(outputStream, destination);
        RecordSerializer.writeOptionalNavRecord(outputStream, routeOptions);
    }

    /**
     * Get Navigator Session Id
     * 
     * @return Session Id
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Get Carrier Id
     * 
     * @return Carrier Id
     */
    public String getCarrier() {
        return carrier;
    }

    /**
     * Get Type
     * 
     * @return Type id TYPE_SIMPLE or TYPE_DESTINATION
     */
    public int getType() {
        return type;
    }

    /**
     * Gets the RouteOptions used by the invocation
     * 
     * @return routeOptions. get RouteOptions2 of the invocation, return null if
     *         it is a simple navigation
     */
    public RouteOptions2 getRouteOptions() {
        return routeOptions;
    }

    /**
     * Get Reference Id
     * 
     * @return Reference Id
     */
    public String getReferenceId() {
        return referenceId;
    }

    /**
     * Get recalculate Boolean
     * 
     * @return recalculate Boolean
     */
    public boolean isRecalculate() {
        return recalculate;
    }

    /**
     * Get Destination for Destination navigation
     * 
     * @return Destination
     */
    public Place2 getDestination() {
        return destination;
    }

}
