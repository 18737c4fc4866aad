package com.evridor.appsupport.profile;

import com.evridor.appsupport.profile.internal.ProfileListenerImpl;
import com.evridor.common.LTKContext;
import com.evridor.common.LTKObject;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NBIContextImpl;

import evridor.sdk.NavigationRequest;

/**
 * This is the class for handling profile request.
 */
public class ProfileRequest implements LTKObject, LTKRequest {
    /**
     * Stays null until startRequest is called. Each call replaces it, so cancelRequest and
     * isRequestInProgress act only on the most recent request.
     */
    private NavigationRequest activeRequest;
    private LTKContext context;
    private ProfileListenerImpl listenerImpl;
    private ProfileParameters parameters;

    /**
     * Constructs a Profile request object with parameters.
     * 
     * @param context
     *            The object used for initializing LTK.
     * @param listener
     *            The object that receives events from the request object reply
     *            handling.
     * @param params
     *            The profile parameters to set or get.
     * 
     * @exception IllegalArgumentException
     *                If either context, listener, or params is null.
     */
    public ProfileRequest(LTKContext context, ProfileListener listener, ProfileParameters params) {
        if (context == null) {
            throw new IllegalArgumentException("ltkContext is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        if (params == null) {
            throw new IllegalArgumentException("parameter is null");
        }
        this.context = context;
        listenerImpl = new ProfileListenerImpl(this, listener);
        parameters = params;
    }

    /**
     * Cancels the request in progress.
     */
    @Override
    public void cancelRequest() {
        // Calling cancel before startRequest does nothing.
        if (activeRequest != null) {
            activeRequest.cancelRequest();
        }
    }

    /**
     * Gets the internal object.
     * 
     * @return Always null.
     */
    @Override
    public Object getInternalObject() {
        return null;
    }

    /**
     * Indicates whether the request is still in progress.
     * 
     * @return true if the request is still in progress, otherwise, false.
     */
    @Override
    public boolean isRequestInProgress() {
        // Returns false before startRequest has been called.
        if (activeRequest != null) {
            return activeRequest.isRequestInProgress();
        }
        return false;
    }

    /**
     * Sends the request to the server asynchronously. 
     */
    @Override
    public void startRequest() {
        activeRequest = NavigationRequest.create(listenerImpl,
                ((NBIContextImpl) context.getInternalObject()).getNbContext());
        // The request is sent the UserSettings held inside the parameters, not the
        // ProfileParameters wrapper itself.
        activeRequest.process(parameters.getInternalObject());
    }

}
