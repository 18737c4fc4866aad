package com.jallatro.trafficcarma.util.collection;

import com.jallatro.trafficcarma.data.IIdentifiable;

import java.util.Collection;
import java.util.Iterator;

/**
 * Elements are keyed by getId(), so at most one element per id is held and the membership methods
 * compare ids, not equals(). Iteration follows insertion order, because the map is built in
 * insertion-order mode.
 */
public class IdentityCollection<I,T extends IIdentifiable<I>> implements Collection<T> {
    
    /**
     * This is the package's own LinkedHashMap, which also records when each entry was inserted.
     * getEntryTime and getEntryDuration read that time.
     */
    LinkedHashMap<I,T> hashMap;
    
    /**
     * Constructs an empty collection.
     */
    public IdentityCollection() {
        hashMap = new LinkedHashMap<I, T>();
    }
    
    /**
     * Constructs an empty set with an initial capacity that is adequate to hold
     * at least the specified number of elements before rehashing.
     *
     * @param initialCapacity initial number of elements before rehashing.
     */
    public IdentityCollection(int initialCapacity) {
        hashMap = new LinkedHashMap<I, T>(initialCapacity);
    }
    
    /**
     * Constructs an empty set with an initial capacity that is adequate to hold
     * at least the specified number of elements before rehashing and the
     * specified load factor.
     *
     * @param initialCapacity initial number of elements before rehashing.
     * @param loadFactor elements loading factor (for rehashing).
     */
    public IdentityCollection(int initialCapacity, float loadFactor) {
        hashMap = new LinkedHashMap<I, T>(initialCapacity, loadFactor);
    }
    
    /**
     * Constructs an set from the elements of a collection.
     *
     * @param collection collection of elements.
     */
    public IdentityCollection(Collection<T> collection) {
        hashMap = new LinkedHashMap<I, T>(collection.size());
        
        for (T element : collection) {
            // When two elements share an id, the later one replaces the earlier, so the size can
            // be smaller than collection.size().
            hashMap.put(element.getId(), element);
        }
    }
    
    /** {@inheritDoc} */
    public int size() {
        return hashMap.size();
    }
    
    /** {@inheritDoc} */
    public boolean isEmpty() {
        return hashMap.isEmpty();
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    public boolean contains(Object object) {
        // The argument is cast, so a non-IIdentifiable object throws ClassCastException instead of
        // returning false, and null throws NullPointerException.
        return hashMap.containsKey(((IIdentifiable<I>)object).getId());        
    }
    
    /** {@inheritDoc} */
    public Iterator<T> iterator() {
        return hashMap.values().iterator();
    }
    
    /** {@inheritDoc} */
    public Object[] toArray() {
        return hashMap.values().toArray();
    }
    
    /** {@inheritDoc} */
    public <T1> T1[] toArray(T1[] a) {
        return hashMap.values().toArray(a);
    }
    
    /** {@inheritDoc} */
    public boolean add(T identifiable) {
        // An element whose id is already present is rejected, not swapped in; use replace to
        // overwrite it.
        if (contains(identifiable)) {
            return false;
        } else {
            hashMap.put(identifiable.getId(), identifiable);
            return true;
        }
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    public boolean remove(Object identifiableObject) {
        IIdentifiable<I> identifiable = (IIdentifiable<I>) identifiableObject;

        T oldValue = hashMap.remove(identifiable.getId());
        if (oldValue != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    public boolean containsAll(Collection<?> arg0) {
        for (IIdentifiable<I> object: (Collection<IIdentifiable<I>>) arg0) {
            if (!hashMap.containsKey(object.getId())) {
                return false;
            }
        }

        return true;
    }
    
    /** {@inheritDoc} */
    public boolean addAll(Collection<? extends T> arg0) {
        boolean modified = false;
        
        for (T identifiable: arg0) {
            if (add(identifiable)) {
                modified = true;
            }
        }
        
        return modified;
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    public boolean removeAll(Collection<?> arg0) {
        boolean modified = false;
        
        for (IIdentifiable<I> object: (Collection<IIdentifiable<I>>) arg0) {
            if (remove(object)) {
                modified = true;
            }
        }
        
        return modified;
    }
    
    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    public boolean retainAll(Collection<?> arg0) {
        Iterator<T> it = iterator();
        boolean modified = false;
        
        while(it.hasNext()) {
            // Matching is by id. The argument is scanned in full for each element, so the cost is
            // size() times arg0.size().
            I identifier = it.next().getId();
            
            boolean found = false;
            
            for(IIdentifiable<I> object: ((Collection<IIdentifiable<I>>) arg0)) {
                if (identifier.equals(object.getId())) {
                    found = true;
                }
            }
            
            if (!found ) {
                // Removing through the iterator keeps the map and this loop consistent.
                it.remove();
                modified = true;
            }
        }
        
        return modified;
    }
    
    /** {@inheritDoc} */
    public void clear() {
        hashMap.clear();
    }
    
    public T get(I identifier) {
        return hashMap.get(identifier);
    }

    /**
     * Returns the insertion time in milliseconds. An absent id throws NoSuchElementException, as
     * the map's getEntryTime does.
     */
    public long getEntryTime(I identifier) {
        return hashMap.getEntryTime(identifier);
    }
    
    public long getEntryDuration(I identifier) {
        // Milliseconds since insertion. For example, an entry inserted at 1000 and read at 4500
        // gives 3500.
        return System.currentTimeMillis() - hashMap.getEntryTime(identifier);
    }
    
    /**
     * If the element already exists in the collection as determined by its 
     * key, then the old element is replaced by the new one, otherwises this
     * method behaves like <code>add</code>
     * 
     * @param identifiable
     * @return true if the object previously existed
     */
    public boolean replace(T identifiable) {
        T oldValue = hashMap.put(identifiable.getId(), identifiable);
        
        if (oldValue != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Convenience function to remove an object from the collection based on
     * the given identifier.
     * 
     * @param identifier
     * @return true if an element existed and was removed
     */
    public boolean removeById(I identifier) {
        return hashMap.remove(identifier) != null;
    }
}
