/*
 * Wraps a traffic query so that it runs a TrafficNotifyTask in the background. onNavigationResult
 * starts the task and marks the request as in progress. On success the task calls notifyFinished,
 * which clears that state and hands the session to the result collector. cancelRequest and
 * cancelWorker stop a running task.
 */
package com.jalnetec.nb.navigation.internal;

import evridor.sdk.TrafficRequestFactory;
import evridor.sdk.ResultCollector;
import evridor.sdk.TrafficQueryRequest;

public class TrafficNotifyRequest extends TrafficRequestFactory {
    private TrafficQueryRequest request;
    private NavContext session;
    private ResultCollector listener;
    private TrafficNotifyTask worker;
    private boolean inProgress;

    public TrafficNotifyRequest(TrafficQueryRequest request, NavContext session, ResultCollector listener) {
        this.request = request;
        this.session = session;
        this.listener = listener;
    }

    public void notifyFinished() {
        inProgress = false;
        worker = null;
        listener.addItem(session);
    }

    @Override
    public void onNavigationResult(TrafficQueryRequest query) throws IllegalStateException {
        inProgress = true;
        worker = new TrafficNotifyTask(session, request, this);
        worker.start();
    }

    @Override
    public void cancelRequest() {
        // Cancels only while marked in progress; cancelWorker cancels any worker without checking
        // or clearing the flag.
        if (inProgress && (null != worker)) {
            worker.cancel();
            worker = null;
            inProgress = false;
        }
    }

    @Override
    public boolean isRequestInProgress() {
        return inProgress;
    }

    public void cancelWorker() {
        if (worker != null) {
            worker.cancel();
            worker = null;
        }
    }
}
