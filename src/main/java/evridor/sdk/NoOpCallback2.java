package evridor.sdk;

/**
 * Does nothing.
 */
public class NoOpCallback2 implements CompletionCallback {
    /**
     * Completion has no effect, so calling this any number of times is harmless.
     */
    @Override
    public void onComplete() {
        //do not do anything
    }
}
