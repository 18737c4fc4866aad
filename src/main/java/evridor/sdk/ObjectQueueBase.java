/*
 * Vector-backed base for ObjectQueue in which index 0 is the head. pop and peek read the front
 * element and return null on an empty queue. Subclasses choose through addElement where new
 * elements go, which is why queue is protected.
 */
package evridor.sdk;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides a template implementation of ObjectQueue interface.
 */
abstract class ObjectQueueBase implements ObjectQueue {

    protected Vector queue;

    public ObjectQueueBase() {
        queue = new Vector();
    }

    public abstract boolean addElement(Object obj);

    public boolean contains(Object element) {
        return queue.contains(element);
    }

    public Enumeration elements() {
        return queue.elements();
    }

    /**
     * Removing index 0 shifts every remaining element down one place.
     */
    public Object pop() {
        if (!isEmpty()) {
            Object o = queue.elementAt(0);
            queue.removeElementAt(0);
            return o;
        }
        return null;
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public Object peek() {
        if (!isEmpty()) {
            return queue.elementAt(0);
        }
        return null;
    }

    public boolean remove(Object obj) {
        return queue.removeElement(obj);
    }

    public void removeAll() {
        queue.removeAllElements();
    }

    public int size() {
        return queue.size();
    }

}
