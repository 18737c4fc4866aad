/*
 * Process-wide dispatcher that turns SDK callbacks into events for one EventProcessor, which
 * schedules itself by passing itself to the PlatformDispatcher's putRunnableEvent. Each putNB...
 * method fills the single reusable requestEvent under its lock, enqueues it as a REQUEST_EVENT and
 * then resets it. NBRequestQueue queues a clone because the template has copyOnEnqueue set, so the
 * reset does not touch the queued copy. Lifecycle calls go straight to the platform dispatcher,
 * and destroy drops the instance so the next getDispatcher builds a new one.
 */
package com.evridor.connector.dispatch;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

import java.util.Vector;

/**
 * This class is a singleton. It is the dispatcher for the SDK. Events are
 * queued to an EventProcessor, which is run through the wrapped
 * PlatformDispatcher.
 */
public class NBDispatcher implements IAppDispatcher
{
    private static NBDispatcher dispatcher;
    private IDispatcher platformDispatcher;
    private EventProcessor processor;
    /**
     * Single template reused by every putNB... call; it is also the lock that serialises those
     * calls.
     */
    private NBRequestEvent requestEvent;
    private IInvocationHandler appInvocationHandler;

    private NBDispatcher()
    {
        platformDispatcher = new PlatformDispatcher();
        // The processor gets the platform dispatcher, not this object, so its self-scheduling goes
        // through the platform dispatcher's putRunnableEvent.
        processor = new EventProcessor(platformDispatcher);
        // true makes NBRequestQueue enqueue a clone, which lets the put methods reset and reuse
        // this object right after enqueueing.
        requestEvent = new NBRequestEvent(true);
    }

    /**
     * This method is used to obtain the IAppDispatcher instance. This instance
     * is shared across various modules to enable event queuing.
     * 
     * @return IAppDispatcher instance
     */
    public synchronized static IAppDispatcher getDispatcher()
    {
        // Lazy creation inside the class-level lock, so concurrent first callers share one
        // instance.
        if (dispatcher == null)
        {
            dispatcher = new NBDispatcher();
        }
        return dispatcher;
    }

    
	/**
	* {@inheritDoc}
	*/
    @Override
    public void clearPimQueue()
    {
        processor.clearPimQueue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy()
    {
        // Clearing the static reference makes the next getDispatcher call construct a fresh
        // dispatcher, processor and platform dispatcher.
        dispatcher = null;
        platformDispatcher = null;
        processor = null;
        requestEvent = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void end()
    {
        platformDispatcher.end();
    }
    
    public IInvocationHandler getAppInvocationHandler() {
		return appInvocationHandler;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void interrupt()
    {
        platformDispatcher.interrupt();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRunning()
    {
        return platformDispatcher.isRunning();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSuspended()
    {
        return platformDispatcher.isSuspended();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putNBEvent(IAppRequestListener requestListener, int eventType)
    {
    	// Holding this lock stops another thread from overwriting the fields between filling them
    	// and the clone taken inside enqueue; locks are taken in the order requestEvent, then the
    	// processor's monitor. NBHandler is not set here, so it is null from the last reset.
    	synchronized (requestEvent) {
    		requestEvent.listener = requestListener;
    		requestEvent.eventSubType = eventType;
    		processor.enqueue(requestEvent.getEventType(), requestEvent);
    		// Clearing after enqueue means fields an overload does not set, such as progress or
    		// exception, reach the queue as 0 or null rather than left over from an earlier call.
    		requestEvent.reset();
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putNBRequestEvent(NBRequest nbHandler,
        IAppRequestListener requestListener, int eventType)
    {
    	synchronized (requestEvent) {
    		requestEvent.listener = requestListener;
    		requestEvent.NBHandler = nbHandler;
    		requestEvent.eventSubType = eventType;
    		processor.enqueue(requestEvent.getEventType(), requestEvent);
    		requestEvent.reset();
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putNBRequestEvent(NBRequest nbHandler,
        IAppRequestListener requestListener, int eventType,
        int progressPercentage)
    {
    	// A progress event whose value equals the last request accepted by NBRequestQueue is
    	// dropped there, so repeated calls at 40 percent deliver only one.
    	synchronized (requestEvent) {
    		requestEvent.NBHandler = nbHandler;
    		requestEvent.listener = requestListener;
    		requestEvent.eventSubType = eventType;
    		requestEvent.progress = progressPercentage;
    		processor.enqueue(requestEvent.getEventType(), requestEvent);
    		requestEvent.reset();
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putNBRequestEvent(NBRequest nbHandler,
        IAppRequestListener requestListener, int eventType,
        NBException nbException)
    {
    	synchronized (requestEvent) {
    		requestEvent.NBHandler = nbHandler;
    		requestEvent.listener = requestListener;
    		requestEvent.eventSubType = eventType;
    		requestEvent.exception = nbException;
    		processor.enqueue(requestEvent.getEventType(), requestEvent);
    		requestEvent.reset();
    	}
    }

    @Override
    public void putNBRequestEvent(NBRequest nbHandler,
        IAppRequestListener requestListener, int eventType,
        NBException nbException, int percentageCompleted, Object response)
    {
    	synchronized (requestEvent) {
    		requestEvent.NBHandler = nbHandler;
    		requestEvent.listener = requestListener;
    		requestEvent.eventSubType = eventType;
    		requestEvent.exception = nbException;
    		requestEvent.progress = percentageCompleted;
    		requestEvent.nbData = response;
    		processor.enqueue(requestEvent.getEventType(), requestEvent);
    		requestEvent.reset();
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putNBRequestEvent(NBRequest nbHandler,
        IAppRequestListener requestListener, int eventType, Object result)
    {
    	synchronized (requestEvent) {
    		requestEvent.NBHandler = nbHandler;
    		requestEvent.listener = requestListener;
    		requestEvent.eventSubType = eventType;
    		requestEvent.nbData = result;
    		processor.enqueue(requestEvent.getEventType(), requestEvent);
    		requestEvent.reset();
    	}
    }

    @Override
    public void putPimEvent(boolean reset, Vector added, Vector removed, Vector modified)
    {
    	// A new PimEvent is built per call, since only request events are reused; it is queued
    	// under whatever type code the PimEvent reports.
    	PimEvent event = new PimEvent(reset, added, removed, modified);
		processor.enqueue(event.getEventType(), event);
    }

    public void putRequestEvent()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putRunnableEvent(Runnable runnable)
    {
    	// Wraps the runnable as a RUN_EVENT, which EventProcessor puts in its general queue and
    	// later runs on whatever thread runs the processor.
    	RunEvent event = new RunEvent(runnable);
		processor.enqueue(event.getEventType(), event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resume()
    {
        platformDispatcher.resume();
    }

    public void setAppInvocationHandler(IInvocationHandler handler) {
		this.appInvocationHandler = handler;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void start()
    {
        platformDispatcher.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void suspend()
    {
        platformDispatcher.suspend();
    }

}
