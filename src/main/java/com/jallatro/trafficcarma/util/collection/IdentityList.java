/*
 * Keeps identifiable elements in a list whose order is held by an ArrayList, while a HashMap
 * indexes the same elements by their id so lookups by id need no scan. Every mutator updates both
 * structures together, and adding a second element with an id already present is refused with
 * IllegalArgumentException. Iteration goes through IdentityListIterator, which calls back into
 * this list so removals and replacements keep the map in step. setOrder and
 * retainAll(IdentityList) align this list with another list by id.
 */
package com.jallatro.trafficcarma.util.collection;

import com.jallatro.trafficcarma.data.IIdentifiable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentityList<I, T extends IIdentifiable<I>> implements List<T>,
        Serializable {
    private static final long serialVersionUID = 1L;
    
    private static Logger log = LoggerFactory.getLogger(IdentityList.class);

    /**
     * Holds the element order; indexes, equality searches and sorting act on this list alone.
     */
    private ArrayList<T> arrayList;
    /**
     * Maps each id to the element stored under it in arrayList, kept in step by every mutator
     * below.
     */
    private java.util.HashMap<I, T> hashMap;

    public IdentityList() {
        arrayList = new ArrayList<T>();
        hashMap = new java.util.HashMap<I, T>();
    }

    public IdentityList(Collection<? extends T> c) {
        arrayList = new ArrayList<T>(c.size());
        hashMap = new java.util.HashMap<I, T>(c.size());

        // Goes through add, so a repeated id in c throws IllegalArgumentException with the items
        // before it already stored.
        for (T item : c) {
            add(item);
        }
    }

    public IdentityList(int initialCapacity) {
        arrayList = new ArrayList<T>(initialCapacity);
        hashMap = new java.util.HashMap<I, T>(initialCapacity);
    }

    public void add(int index, T element) {
        // We avoid multiple lookups by getting the id once and reusing it
        I id = element.getId();
        
        // The check runs before either structure is touched, so a rejected add leaves both
        // unchanged; an out-of-range index also fails inside arrayList.add before the map is
        // written.
        if (hashMap.containsKey(id)) {
            // If the id already existed in the hashMap, then we abort because
            // this would corrupt this data structure.
            log.error("Failed to add object to collection");
            
            throw new IllegalArgumentException();
        } else {
            arrayList.add(index, element);
            hashMap.put(id, element);
        }
    }

    public boolean add(T element) {
        add(arrayList.size(), element);

        return true;
    }

    public boolean addAll(int index, Collection<? extends T> c) {
        // Returns true for any non-empty c; if an item's id is already present, the exception ends
        // the loop with the earlier items inserted. For index 2 and items a, b, a lands at 2 and b
        // at 3, keeping c's order.
        if (c.size() > 0) {
            for (T item : c) {
                add(index,item);
                ++index;
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean addAll(Collection<? extends T> c) {
        return addAll(arrayList.size(), c);
    }

    public void clear() {
        arrayList.clear();
        hashMap.clear();
    }

    @SuppressWarnings("unchecked")
    public boolean contains(Object o) {
        // Matches by id, so a different object carrying a present id counts as contained; an
        // argument that is not IIdentifiable fails the cast.
        return hashMap.containsKey(((IIdentifiable<I>) o).getId());
    }

    public boolean containsAll(Collection<?> c) {
        // Unlike contains, this compares the list elements with equals rather than by id.
        return arrayList.containsAll(c);
    }

    public T get(int index) {
        return arrayList.get(index);
    }

    public int indexOf(Object o) {
        // Note: this doesn't search the identifiers in the hashMap
        return arrayList.indexOf(o);
    }

    public boolean isEmpty() {
        return arrayList.isEmpty();
    }

    public Iterator<T> iterator() {
        // The iterator calls back into add, remove and set of this list, so changes made through
        // it update the map too.
        return new IdentityListIterator<I, T>(this);
    }

    public int lastIndexOf(Object arg0) {
        // Note: this doesn't search the identifiers in the hashMap
        return arrayList.lastIndexOf(arg0);
    }

    public ListIterator<T> listIterator() {
        return new IdentityListIterator<I, T>(this);
    }

    public ListIterator<T> listIterator(int index) {
        return new IdentityListIterator<I, T>(this, index);
    }

    public T remove(int index) {
        T object = arrayList.remove(index);

        if (object != null) {
            hashMap.remove(object.getId());
        }

        return object;
    }

    @SuppressWarnings("unchecked")
    public boolean remove(Object o) {
        // ArrayList finds the element with equals, while the map entry is dropped under the
        // argument's own id.
        if (arrayList.remove(o)) {
            hashMap.remove(((IIdentifiable<I>) o).getId());
            
            return true;
        } else {
            return false;
        }
    }

    public boolean removeAll(Collection<?> c) {
        boolean modified = false;

        for (Object object : c) {
            if (remove(object)) {
                modified = true;
            }
        }

        return modified;
    }

    public boolean retainAll(Collection<?> c) {
        int size = arrayList.size();
        boolean modified = false;

        for (int i = 0; i < size; ++i) {
            Object element = arrayList.get(i);
            
            if (!c.contains(element)) {
                // After a removal the next element shifts into slot i, so i and size both step
                // back; with size 3 and slot 0 removed, i becomes -1, the loop resumes at 0 and
                // size is 2.
                if (remove(i) != null) {
                    --i;
                    --size;

                    modified = true;
                }
            }
        }

        return modified;
    }

    /**
     * Keeps only ids also present in collection, swapping in collection's element at the same
     * position wherever the two differ by equals; any replacement or removal makes the result
     * true. Changes are made through the map's own entry iterator (setValue, remove) so the walk
     * over the map is not disturbed.
     */
    @SuppressWarnings("unchecked")
    public boolean retainAll(IdentityList<I,T> collection) {
        boolean modified = false;
        
        Iterator<Map.Entry<I,T>> iterator = this.hashMap.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<I,T> entry = iterator.next();
            
            Object id = entry.getKey();
            T oldObject = entry.getValue();
            
            T newObject = collection.getById((I) id);
            
            if (newObject != null) {
                if (!newObject.equals(oldObject)) {
                    modified = true;

                    int index = arrayList.indexOf(oldObject);
                    arrayList.set(index, newObject);
                    
                    entry.setValue(newObject);
                }
            } else {
                modified = true;

                arrayList.remove(oldObject);
                iterator.remove();
            }
        }
        
        return modified;
    }
    
    public T set(int index, T element) {
        I id = element.getId();
        T existing = hashMap.get(id);

        // Accepts an id that is free, already held by element itself, or held by the element now
        // at index; for list [a, b], set(0, c) where c shares b's id throws.
        if (existing != null && existing != element && existing != arrayList.get(index)) {
            // The id already belongs to another element at another position, so
            // replacing would corrupt this data structure.
            log.error("Failed to set object in collection");

            throw new IllegalArgumentException();
        }

        T oldElement = arrayList.set(index, element);
        // The old id stays while its element is still in the list, as midway through
        // Collections.swap.
        if (!arrayList.contains(oldElement)) {
            hashMap.remove(oldElement.getId());
        }
        hashMap.put(id, element);
        return oldElement;
    }

    public int size() {
        return arrayList.size();
    }

    public List<T> subList(int fromIndex, int toIndex) {
        throw new NotImplementedException();
    }

    public Object[] toArray() {
        return arrayList.toArray();
    }

    public <T1> T1[] toArray(T1[] a) {
        return arrayList.toArray(a);
    }

    public T getById(I id) {
        return hashMap.get(id);
    }

    public boolean removeById(I id) {
        // An unknown id passes null to remove, which finds no match and returns false.
        return remove(hashMap.get(id));
    }

    public boolean replaceById(I identifier, T newObject) {
        IIdentifiable<I> oldObject = hashMap.get(identifier);
        
        if (oldObject == null) {
            return false;
        }
        
        // set may still throw IllegalArgumentException when newObject's id belongs to an element
        // at another position.
        int index = indexOf(oldObject);

        if (index == -1) {
            return false;
        }
        
        set(index, newObject);
        
        return true;
    }
    
    /**
     * Reorders the entries of this list that also appear in the given list so
     * that, starting from the first entry both lists share, they follow the
     * order of the given list.  Entries that appear only in the given list are
     * not added.
     */
    public void setOrder(IdentityList<I,T> order) {
        // An order sharing no id with this list leaves offset at order.size(), so the placement
        // loop below does nothing.
        if (order != null && !order.isEmpty() && !isEmpty()) {
            // Find the first node
            int offset = 0;
            T current = null;

            for (; offset < order.size(); ++offset) {
                current = getById(order.get(offset).getId());

                if (current != null) {
                    break;
                }
            }
            
            // Loop through the rest of the identifiers
            ++offset;
            
            // For this list [a, b, c, d] and order [x, c, a, d], current starts at c; a is moved
            // after c giving [b, c, a, d], then d after a, so b, which precedes the first shared
            // entry, stays in front.
            while (offset < order.size()) {
                T next = order.get(offset);
                T nextInList = getById(next.getId());

                if (nextInList != null) {
                    // Must be removed before the indexOf calculations done
                    // in the add call below
                    remove(nextInList);

                    // Place node
                    add(indexOf(current) + 1, nextInList);

                    current = nextInList;
                }
                
                ++offset;
            }
        }
    }

    public void sort(Comparator<? super T> c) {
        // Ids do not change, so the map stays valid without rebuilding.
        Collections.sort(arrayList, c);
    }
}
