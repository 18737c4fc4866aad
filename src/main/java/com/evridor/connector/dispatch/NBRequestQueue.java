/*
 * EventQueue for NBRequestEvents that remembers the last accepted request, drops progress events
 * that repeat its progress value, and clones reusable events before storing them.
 */
package com.evridor.connector.dispatch;

public class NBRequestQueue extends EventQueue {

	NBRequestEvent lastRequest;
	public NBRequestQueue(int capacity) {
		super(capacity);
	}
	
	@Override
	public Event dequeue() {
		if (lastRequest != null && lastRequest.eventSubType == NBRequestEvent.NB_RE_COMPLETE) {
			lastRequest = null;
		}
		return (NBRequestEvent) super.dequeue();
	}
	
	@Override
	public boolean enqueue(Event event)
	{
		NBRequestEvent lastRequest = this.lastRequest;
		NBRequestEvent newRequest = (NBRequestEvent) event;
		if (newRequest.eventSubType == (NBRequestEvent.NB_RE_PROGRESS)) {
			// Example: if the last accepted progress is 40, a new progress event at 40 returns
			// false and is not queued, while one at 41 is queued.
			if (lastRequest != null && lastRequest.progress == newRequest.progress) {
				return false;
			}	// put only through each percentage point.
		}
		if (newRequest.copyOnEnqueue) {
			newRequest = (NBRequestEvent) newRequest.clone();	// a shallow copy of NBRequestEvent.
		}
		this.lastRequest = newRequest;
		return super.enqueue(newRequest);
	}
	/**
	 * Removes only the first queued event whose listener is the same object; with no match,
	 * nothing changes.
	 */
	public void remove(IAppRequestListener appRequestListener) {
		int i = 0;
		for (i = 0; i < queue.size(); i++) {
			NBRequestEvent event = (NBRequestEvent) queue.elementAt(i);
			if(event.listener == appRequestListener) {
				break;
			}
		}
		if (i >= queue.size()) {
			i = -1;
		}
		if (i >= 0) {
			queue.removeElementAt(i);
		}
	}
}
