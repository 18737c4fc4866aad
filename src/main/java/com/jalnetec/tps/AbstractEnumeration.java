/*
 * Fetches one element ahead. hasMoreElements calls next at most once per element and caches the
 * result, nextElement hands that element out, and after the first end signal next is never called
 * again.
 */
package com.jalnetec.tps;

import java.util.Enumeration;
import java.util.NoSuchElementException;

// an Enumeration over next(), which throws NoSuchElementException at the end
public abstract class AbstractEnumeration implements Enumeration {
	private Object pending;
	private boolean fetched;
	private boolean done;

	protected abstract Object next();

	@Override
	public boolean hasMoreElements() {
		if (!fetched && !done) {
			try {
				pending = next();
				fetched = true;
			} catch (NoSuchElementException e) {
				done = true;
			}
		}
		return !done;
	}

	@Override
	public Object nextElement() {
		if (!hasMoreElements())
			throw new NoSuchElementException();
		fetched = false;
		return pending;
	}
}
