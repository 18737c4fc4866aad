package evridor.sdk;

/**
 * One traffic-notify query of a trip: the nav-progress state ("in-progress", "completed"), the
 * position reached and the traffic record identifier (the current traffic reply value) it asks about.
 */
public class TrafficQueryRequest {
    private final String state;
    private final long position;
    private final String sessionId;

    public TrafficQueryRequest(String state, long position, String sessionId) {
        this.state = state;
        this.position = position;
        this.sessionId = sessionId;
    }

    public String getState() {
        return state;
    }

    public long getPosition() {
        return position;
    }

    public String getSessionId() {
        return sessionId;
    }
}
