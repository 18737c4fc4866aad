package com.jalnetec.nb.navigation.internal;

import java.util.Vector;

/**
 * Sets the navigation state of one trip (BaseHandler.STATE_CODE_*, kept in its status) and tells
 * the processors when it changes.
 */
public class NavStateHolder {
    private NavContext context;
    private final Vector processors = new Vector();

    public NavStateHolder(NavContext context) {
        this.context = context;
    }

    public void setContext(NavContext context) {
        this.context = context;
    }

    public void addProcessor(NavigationStateListener processor) {
        processors.addElement(processor);
    }

    public void setState(short state) {
        NavigationStatus status = context.getStatus();
        if (status.getState() == state)
            return;
        status.setState(state);
        for (int i = 0; i < processors.size(); i++)
            ((NavigationStateListener) processors.elementAt(i)).onStateChanged(state);
    }
}
