package com.evridor.connector.dispatch;

/**
 * Runnable posted to the platform dispatcher. Each run() handles at most one event.
 */
class EventProcessor implements Runnable {

	private EventQueue smsQueue;
	private EventQueue pimQueue;
	private IDispatcher dispatcher;
	private GpsEvent pendingGpsEvent;
	private EventQueue generalQueue;
	private NBRequestQueue requestQueue;
	private Event currentEvent;

	static final int DEFAULT_QUEUE_CAPACITY = 499;
	static final int PIM_QUEUE_CAPACITY = 150;
	static final int NO_FLAGS = 0;
	static final int APP_QUEUE_CAPACITY = 25;
	static final int GEN_QUEUE_CAPACITY = 10;
	static final int SMALL_QUEUE_CAPACITY = 25;
	static final long IDLE_WAIT_MS = 2000;



	EventProcessor(IDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		requestQueue = new NBRequestQueue(50);
		generalQueue = new EventQueue(GEN_QUEUE_CAPACITY);
		smsQueue = new EventQueue(5);
		pimQueue = new EventQueue(PIM_QUEUE_CAPACITY);
	}


	private void dispatchGpsEvent(GpsEvent gpsEvent) {

	}

	/**
	 * The listener must be set. A request event without a listener throws here.
	 */
	private void dispatchRequestEvent(NBRequestEvent reqEvent) {
		reqEvent.listener.onRequestStatusUpdate(reqEvent.NBHandler, reqEvent.eventSubType, 
				reqEvent.exception, reqEvent.progress, reqEvent.nbData);
	}

	private void dispatchPimEvent(PimEvent event) {
		
	}

	private void dispatchRunEvent(RunEvent runEvent) {
		runEvent.getRunnable().run();
	}

	/**
	 * Picks the next event: pending requests first, then the latest GPS event,
	 * then the general queue, then the PIM queue, then the SMS queue.
	 * @return the next event, or null if none is pending
	 */
	private synchronized Event nextEvent()
	{
		Event event = null;
		if (requestQueue.size() != 0) 
		{	// prioritize NB events.
			event = requestQueue.dequeue();
		}
		else if (pendingGpsEvent != null)
		{	// but get gps out quickly.
			event = pendingGpsEvent;
			pendingGpsEvent = null;
		}
		else if (generalQueue.size() != 0) 
		{	// prioritize general queue.
			event = generalQueue.dequeue();
		}
		else if (pendingGpsEvent != null) 
		{	// but get gps out quickly.
			event = pendingGpsEvent;
			pendingGpsEvent = null;
		}
		else if (pimQueue.size() != 0) 
		{
			event = pimQueue.dequeue();
		}
		else if (smsQueue.size() != 0) 
		{
			event = smsQueue.dequeue();
		}
		return event;
	}

	synchronized void enqueue(int type, Event event) {
		enqueue(type, event, NO_FLAGS);
	}

	/**
	 * The processor is posted to the dispatcher only when the chosen queue's enqueue returns true.
	 * A dropped duplicate progress event returns false and posts nothing.
	 */
	synchronized void enqueue(int type, Event event, int flags) {
		// queue up and notify data ready
		boolean wasEmpty = false;
		boolean notify = true; // notify to start reading right away by default
		if (type == Event.GPS_EVENT) {
			// Only the latest GPS event is kept. A newer one overwrites a pending one, and the
			// processor is posted again only if none was pending.
			wasEmpty = (pendingGpsEvent == null);
			pendingGpsEvent = (GpsEvent) event;
		} 
		else if (type == Event.REQUEST_EVENT) {
			wasEmpty = requestQueue.enqueue(event);
			notify = requestQueue.size()!=0;
		} 
		else {
			EventQueue queue;
			if (type == Event.SMS_EVENT) {
				queue = smsQueue;
			} 
			else if (type == Event.PIM_EVENT) {
				queue = pimQueue;
			} 
			else {
				queue = generalQueue;
			}
			wasEmpty = queue.enqueue(event);
		}
		if (notify)
			notifyAll();
		if (wasEmpty) {// add event to dispatcher
			dispatcher.putRunnableEvent(this);
		}
	}

	synchronized void removeRequests(IAppRequestListener appRequestListener) {
		requestQueue.remove(appRequestListener);
	}

	public void clearPimQueue() {
		pimQueue.clear();
	}

	@Override
	public void run() {
		// Event types without a case here, such as SMS or other general events, are dequeued and
		// then discarded.
		currentEvent = nextEvent();
		if (currentEvent != null) {
			switch (currentEvent.getEventType()) {
			case Event.GPS_EVENT:
				dispatchGpsEvent((GpsEvent)currentEvent);
				break;
			case Event.REQUEST_EVENT:
				dispatchRequestEvent((NBRequestEvent)currentEvent);
				break;
			case Event.RUN_EVENT:
				dispatchRunEvent((RunEvent)currentEvent);
				break;
			case Event.PIM_EVENT:
				dispatchPimEvent((PimEvent) currentEvent);
				break;
			default:
				break;
			}
		}
	}
}
