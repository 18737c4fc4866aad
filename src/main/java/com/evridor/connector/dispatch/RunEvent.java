/*
 * Event of type RUN_EVENT wrapping a Runnable that EventProcessor runs when dispatched.
 */
package com.evridor.connector.dispatch;

public class RunEvent extends Event {

	Runnable runnable;
	
	public RunEvent(Runnable runnable) {
		super(RUN_EVENT);
		this.runnable = runnable;
	}

    public Runnable getRunnable()
    {
        return runnable;
    }
}
