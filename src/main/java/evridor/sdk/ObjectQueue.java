/*
 * Queue contract for plain objects: add, check membership, enumerate, pop, peek, remove, clear and
 * count elements.
 */
package evridor.sdk;

import java.util.Enumeration;

public interface ObjectQueue {
    boolean addElement(Object obj);

    boolean contains(Object element);

    Enumeration elements();

    Object pop();

    boolean isEmpty();

    Object peek();

    boolean remove(Object elementToDelete);

    void removeAll();

    int size();
}
