/*
 * Wraps another ObjectQueue so that most of its calls run one at a time on the wrapper's monitor;
 * every method forwards straight to the delegate.
 */
package evridor.sdk;

import java.util.Enumeration;

/**
 * contains, addElement, pop, isEmpty, remove and removeAll hold this object's lock. elements, peek
 * and size call the delegate without it.
 */
public class SynchronizedQueue implements ObjectQueue {

    private ObjectQueue delegate;

    public SynchronizedQueue(ObjectQueue delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized boolean addElement(Object obj) {
        return delegate.addElement(obj);
    }

    @Override
    public synchronized boolean contains(Object obj) {
        return delegate.contains(obj);
    }

    @Override
    public Enumeration elements() {
        // The lock is not held here, so this class does nothing to stop other threads from
        // changing the delegate while the enumeration is walked.
        return delegate.elements();
    }

    @Override
    public synchronized Object pop() {
        return delegate.pop();
    }

    @Override
    public synchronized boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public Object peek() {
        // peek and a later pop are separate steps, so another thread may pop the element that peek
        // returned before this caller pops.
        return delegate.peek();
    }

    @Override
    public synchronized boolean remove(Object o) {
        return delegate.remove(o);
    }

    @Override
    public synchronized void removeAll() {
        delegate.removeAll();
    }

    @Override
    public int size() {
        return delegate.size();
    }

}
