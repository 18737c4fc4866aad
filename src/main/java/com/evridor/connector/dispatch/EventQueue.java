/*
 * Every method synchronizes on the queue, so producers and the consumer may run on different
 * threads.
 */
package com.evridor.connector.dispatch;

import java.util.Vector;

/**
 * FIFO of dispatcher events; enqueue tells whether the event was stored.
 */
public class EventQueue {

	protected Vector queue;

	public EventQueue(int capacity) {
		queue = new Vector(capacity);
	}

	public synchronized boolean enqueue(Event event) {
		// The capacity only sizes the Vector at first; it grows, so every event is stored.
		queue.addElement(event);
		return true;
	}

	public synchronized Event dequeue() {
		if (queue.isEmpty()) {
			return null;
		}
		Event event = (Event) queue.elementAt(0);
		queue.removeElementAt(0);
		return event;
	}

	public synchronized int size() {
		return queue.size();
	}

	public synchronized void clear() {
		queue.removeAllElements();
	}
}
