/*
 * Runs one transaction query at a time, with requestInProgress as the guard. Each execute call
 * checks the guard and then the query, marks the request busy, tells the listener, and starts a
 * new TransactionRequest worker that is given the listener, this object and the query.
 * cancelRequest cancels any live worker, and clear drops it without cancelling; both reset the
 * guard so another execute can start. The constructor checks the context but does not keep it.
 */
package evridor.sdk;

import com.jalnetec.nb.NBContext;

public class TransactionRequest2 extends RouteRequest3 {

    private boolean requestInProgress;

    private TransactionRequest worker;

    private TransactionListener listener;

    public TransactionRequest2(TransactionListener theListener, NBContext context) {
        if (theListener == null) {
            throw new IllegalArgumentException("Transaction listener cannot be null");
        }

        if (context == null || !context.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }

        listener = theListener;
    }

    @Override
    public void execute(TransactionQuery theQuery) throws IllegalStateException {

        // The busy check comes first, so a null query sent while busy gets IllegalStateException,
        // not IllegalArgumentException.
        if (requestInProgress) {
            throw new IllegalStateException("Another request is in progress");
        }

        if (theQuery == null) {

            throw new IllegalArgumentException("Invalid input parameter");
        }

        // The guard is set before onRequestStart, so a listener that calls execute from that
        // callback gets IllegalStateException.
        requestInProgress = true;

        listener.onRequestStart(this);

        worker = new TransactionRequest(listener, this, theQuery);
        worker.start();

    }

    @Override
    public void execute(TransactionQuery theQuery, InvocationContext2 invocationContext) throws IllegalStateException {
        if (requestInProgress) {
            throw new IllegalStateException("Another request is in progress");
        }

        if (theQuery == null) {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        requestInProgress = true;

        listener.onRequestStart(this);

        worker = new TransactionRequest(listener, this, theQuery);
        // The invocation context is handed over before start, so the worker has it from the moment
        // it runs.
        worker.setRequestInfo(invocationContext);
        worker.start();

    }

    @Override
    public void cancelRequest() {
        // The guard is reset even when no worker exists, so cancelling an idle request is
        // harmless.
        if (requestInProgress && worker != null) {
            worker.cancel();
            worker = null;

        }

        requestInProgress = false;

    }

    /**
     * Unlike cancelRequest, this forgets the worker without cancelling it.
     */
    void clear() {
        requestInProgress = false;
        worker = null;

    }

    @Override
    public boolean isRequestInProgress() {
        return requestInProgress;
    }

    /**
     * Does nothing; the guard and worker are left as they are.
     */
    public void reset() {
    }

}
