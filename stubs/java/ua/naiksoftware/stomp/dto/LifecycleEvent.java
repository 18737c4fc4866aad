// Stand-in for ua.naiksoftware.stomp.dto.LifecycleEvent (not served): a WebSocket lifecycle event of a StompClient.
package ua.naiksoftware.stomp.dto;

public class LifecycleEvent {
    /**
     * The library's Type also has FAILED_SERVER_HEARTBEAT, which this stub lacks.
     */
    public enum Type { OPENED, CLOSED, ERROR }

    private final Type type;
    private final Exception exception;

    public LifecycleEvent(Type type) { this(type, null); }

    public LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    public Type getType() { return type; }

    public Exception getException() { return exception; }

    public String getMessage() { return exception != null ? exception.getMessage() : null; }
}
