/*
 * Declares the dispatcher's life-cycle calls (start, suspend, resume, interrupt, end, destroy) and
 * the put methods that queue events built from requests, listeners, contact-list changes or
 * runnables.
 */
package com.evridor.connector.dispatch;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

import java.util.Vector;

/**
 * The SDK's event dispatcher as handed out by NBDispatcher.getDispatcher().
 */
public interface IAppDispatcher {
    void clearPimQueue();
    void destroy();
    void end();
    void interrupt();
    boolean isRunning();
    boolean isSuspended();
    void putNBEvent(IAppRequestListener requestListener, int eventType);
    /**
     * The overloads differ only in what rides along with the event: progress, an exception, a
     * result, or all of these in the longest form.
     */
    void putNBRequestEvent(NBRequest request, IAppRequestListener requestListener, int eventType);
    void putNBRequestEvent(NBRequest request, IAppRequestListener requestListener, int eventType, int progressPercentage);
    void putNBRequestEvent(NBRequest request, IAppRequestListener requestListener, int eventType, NBException exception);
    void putNBRequestEvent(NBRequest request, IAppRequestListener requestListener, int eventType,
            NBException exception, int percentageCompleted, Object response);
    void putNBRequestEvent(NBRequest request, IAppRequestListener requestListener, int eventType, Object result);
    /**
     * Takes the same reset flag and three change lists a PimEvent holds.
     */
    void putPimEvent(boolean reset, Vector added, Vector removed, Vector modified);
    void putRunnableEvent(Runnable runnable);
    void resume();
    void start();
    void suspend();
}
