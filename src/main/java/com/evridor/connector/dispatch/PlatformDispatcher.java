/*
 * Posts runnables to the main looper's queue, holding them in a list while suspended and refusing
 * them once ended; all state changes are synchronized on the dispatcher.
 */
package com.evridor.connector.dispatch;

import android.os.Handler;
import android.os.Looper;

import java.util.Vector;

/**
 * Android dispatcher: posted runnables run on the main looper. While suspended they are held and
 * posted on resume; after end() they are dropped.
 */
class PlatformDispatcher implements IDispatcher {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Vector held = new Vector();
	private boolean suspended;
	private boolean ended;

	@Override
	public synchronized void putRunnableEvent(Runnable runnable) {
		if (ended) {
			return;
		}
		if (suspended) {
			held.addElement(runnable);
		} else {
			handler.post(runnable);
		}
	}

	@Override
	public synchronized void start() {
		ended = false;
		// Clears ended and flushes any held runnables; end already emptied the list, so after an
		// end nothing old is posted.
		resume();
	}

	@Override
	public synchronized void suspend() {
		suspended = true;
	}

	@Override
	public synchronized void resume() {
		suspended = false;
		for (int i = 0; i < held.size(); i++) {
			handler.post((Runnable) held.elementAt(i));
		}
		held.removeAllElements();
	}

	@Override
	public synchronized void end() {
		ended = true;
		held.removeAllElements();
	}

	@Override
	public void interrupt() {
		// Removes every pending callback on this handler but leaves held runnables, which still
		// post on resume.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public synchronized boolean isRunning() {
		return !ended;
	}

	@Override
	public synchronized boolean isSuspended() {
		return suspended;
	}
}
