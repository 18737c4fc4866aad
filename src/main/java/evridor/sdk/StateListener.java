/*
 * Callback for state changes and status updates about a ModeController, with four state codes, 0
 * to 3, defined here.
 */
package evridor.sdk;

interface StateListener {
    public static final int STATE_NONE = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_ERROR = 3;

    public void onStateChanged(ModeController holder, int newState);
    
    public void onStatusUpdate(ModeController holder, int state);
}
