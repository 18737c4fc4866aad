package com.evridor.connector.dispatch;

/**
 * Runs the runnables posted to it (the EventProcessor) on the platform's dispatch thread.
 */
public interface IDispatcher {
    void end();
    void interrupt();
    boolean isRunning();
    boolean isSuspended();
    void putRunnableEvent(Runnable runnable);
    void resume();
    void start();
    void suspend();
}
