package com.jalnetec.nb;

/**
 * The SDK context under the name most factories take; every LogBase is an NBContext. It also runs
 * work on the SDK's worker thread.
 */
public interface LogBase extends NBContext {
    void execute(Runnable runnable);

    void post(Runnable runnable);

    /** The component is told when the context connects and disconnects, of its events, errors and statuses. */
    void addListener(NbComponent listener);
    void removeListener(NbComponent listener);
}
