package com.evridor.common;

/**
 * A public LTK request: started once, then in progress until it completes, fails or is cancelled.
 */
public interface LTKRequest extends LTKObject {
    void startRequest();

    void cancelRequest();

    boolean isRequestInProgress();
}
