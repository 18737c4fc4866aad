/*
 * Receives an Overlay's moves between the pending, active, idle and failed states.
 */
package evridor.sdk;

public interface StateListener2 {
    public void onPending(Overlay object);
    public void onActive(Overlay overlay);    
    public void onIdle(Overlay object);
    public void onFailed(Overlay object);
}
