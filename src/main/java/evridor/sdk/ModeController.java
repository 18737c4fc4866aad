/*
 * Checks a state code and passes it to a replaceable StateListener, which is a TapDebouncer by
 * default. runCallback runs the Runnable given at construction.
 */
package evridor.sdk;

public class ModeController {
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSED = 2;
    private final Runnable callback;
    private StateListener strategy = new TapDebouncer();

    public ModeController(Runnable callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }
        this.callback = callback;
    }

    /**
     * Only 1 (active) and 2 (paused) pass. Any other value, such as 0, throws before the strategy
     * sees it.
     */
    private static void validateState(int state) {
        if (state != STATE_ACTIVE && state != STATE_PAUSED) {
            throw new IllegalArgumentException();
        }
    }

    void setStrategy(StateListener listener) {
        this.strategy = listener;
    }

    public void activate(int state) {
        validateState(state);
        this.strategy.onStateChanged(this, state);
    }

    /**
     * deactivate goes to onStatusUpdate, while activate goes to onStateChanged.
     */
    public void deactivate(int state) {
        validateState(state);
        this.strategy.onStatusUpdate(this, state);
    }

    void runCallback() {
        callback.run();
    }
}
