/*
 * Debounces suggestion searches through a single shared manager that holds at most one pending
 * request. Each submit cancels the previous request's handle and timer, stores the new request and
 * starts a timer. The timer fires after lingerDelay milliseconds and executes the core handler
 * stored in that request's SearchHandle. The timer task checks, under the same lock that submit
 * and release use, that it is still the current timer, so a superseded timer does nothing.
 * attachContext registers the manager for context events, and context destruction clears the
 * manager, including the static instance.
 */
package com.evridor.search.singlesearch;

import com.evridor.common.LTKContext;
import com.evridor.common.internal.ContextLifecycleListener;
import com.evridor.common.internal.NBIContextImpl;
import com.jalnetec.nb.search.singlesearch.SingleSearchParameters;
import com.jalnetec.nb.search.singlesearch.SuggestionSearchHandler;

import java.util.Timer;
import java.util.TimerTask;

import evridor.sdk.SearchHandle;

/**
 * This class manages the SuggestionSearch requests so that it cancels the
 * previous request and processes the current request.
 */
class SuggestionSearchManager implements ContextLifecycleListener {
    /**
     * The shared instance, created lazily and reset to null by destroy.
     */
    private static SuggestionSearchManager sSuggestionSearchManager;
    /**
     * The latest submitted request; it is null after release or destroy.
     */
    private SuggestionSearchRequest pendingRequest;
    /**
     * The timer for pendingRequest; the scheduled task compares against it by identity to detect
     * that it has been replaced.
     */
    private Timer lingerTimer;
    private LTKContext context;
    /**
     * Delay in milliseconds before a submitted request executes.
     */
    private int lingerDelay = 500;

    private SuggestionSearchManager() {
    }

    /**
     * Acts on the pendingRequest field, so callers must have checked that it is non-null. Clearing
     * lingerTimer makes any task that is already waiting to fire see a mismatch and return.
     */
    private synchronized void cancelPending(SuggestionSearchRequest searchRequest) {
        ((SearchHandle)pendingRequest.getInternalObject()).cancelRequest();
        if (lingerTimer != null) {
            lingerTimer.cancel();
            lingerTimer = null;
        }
    }

    /**
     * After destroy has cleared the static field, the next call creates a fresh manager.
     */
    public static SuggestionSearchManager getInstance() {
        if (sSuggestionSearchManager == null) {
            sSuggestionSearchManager = new SuggestionSearchManager();
        }
        return sSuggestionSearchManager;
    }

    private void scheduleCancel() {
        // A new Timer is made for each submit. The local copy is captured so the task can tell
        // whether it is still the current one.
        final Timer timer = new Timer();
        lingerTimer = timer;
        lingerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The lock is the manager itself, the same one that submit, release and
                // cancelPending hold, so a request cannot be replaced between the check and the
                // execute.
                synchronized (SuggestionSearchManager.this) {
                    if (lingerTimer != timer) {
                        return;
                    }
                    // The handle carries the core handler as its request and the search parameters
                    // in its listener slot, and the two are cast accordingly.
                    SearchHandle sh = (SearchHandle) pendingRequest.getInternalObject();
                    ((SuggestionSearchHandler) sh.getRequest())
                            .execute((SingleSearchParameters) sh.getListener());
                    // Cancelling the timer after it fires ends its background thread; clearing the
                    // field marks that nothing is pending to fire.
                    lingerTimer.cancel();
                    lingerTimer = null;

                }
            }
        }, lingerDelay);
    }

    /**
     * Example: A is submitted, then B 200 ms later. A's handle and timer are cancelled, and only B
     * executes, 500 ms after its own submit.
     */
    public synchronized void submit(SuggestionSearchRequest request) {
        if (pendingRequest != null) {
            cancelPending(pendingRequest);
        }
        pendingRequest = request;
        scheduleCancel();
    }

    /**
     * Has no effect unless r equals the pending request, so releasing an older, already replaced
     * request does nothing.
     */
    public synchronized void release(SuggestionSearchRequest r) {

        if ((pendingRequest != null) && (pendingRequest.equals(r))) {
            cancelPending(pendingRequest);
            pendingRequest = null;
        }
    }

    /**
     * Any exception from release is swallowed, so the fields below are still cleared.
     */
    public synchronized void destroy() {
        try {
            release(pendingRequest);
        } catch (Exception e) {
            // Avoid error
        }
        pendingRequest = null;
        lingerTimer = null;
        context = null;
        sSuggestionSearchManager = null;
    }

    /**
     * The other lifecycle callbacks do nothing; only context destruction affects the manager.
     */
    @Override
    public void onStartLingerTimer() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onContextDestroy() {
        destroy();
    }

    @Override
    public void onClearCache() {
    }

    @Override
    public void onCancelLingerTimer() {
    }

    /**
     * Registers only once. While a context is attached, later contexts are ignored until destroy
     * clears the field.
     */
    public void attachContext(LTKContext ltkContext) {
        if (context == null) {
            context = ltkContext;
            ( (NBIContextImpl ) context.getInternalObject()).addContextListener(this);
        }
    }
}
