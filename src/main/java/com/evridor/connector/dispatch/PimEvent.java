package com.evridor.connector.dispatch;

import java.util.Vector;

/**
 * Contact-list change: a reset flag and the added, removed and modified entries.
 */
public class PimEvent extends Event {

	boolean reset;
	Vector added;
	Vector removed;
	Vector modified;

	public PimEvent(boolean reset, Vector added, Vector removed, Vector modified) {
		super(PIM_EVENT);
		this.reset = reset;
		this.added = added;
		this.removed = removed;
		this.modified = modified;
	}
}
