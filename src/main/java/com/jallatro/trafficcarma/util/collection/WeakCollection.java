/*
 * Holds elements through WeakReference wrappers inside a backing collection of a caller-chosen
 * class, so an element reachable only from here can be reclaimed by the garbage collector.
 * Lookups, removals and copies walk the references and prune any whose referent is gone, so even
 * reads modify the backing collection. iterator and toArray build a fresh collection of the same
 * class holding the live elements, so removals through that iterator do not reach this collection.
 * size and isEmpty throw UnsupportedOperationException.
 */
package com.jallatro.trafficcarma.util.collection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Collection holding elements using <code>WeakReference</code>.
 * Elements that are no longer strongly referenced elsewhere may be reclaimed
 * by the garbage collector.
 *
 * @param <T>
 * 
 * @see WeakReference
 */
public class WeakCollection<T> implements Collection<T> {
    /** Collection of <code>WeakReference</code> */
    private final Collection<WeakReference<T>> entries;
    
    /**
     * Construct a WeakCollection
     */
    public WeakCollection() {
        this(ArrayList.class);
    }
    
    /**
     * Construct a WeakCollection using a class of collection <code>col</code>
     * 
     * @param col
     */
    public WeakCollection(@SuppressWarnings("rawtypes") Class<? extends Collection> col) {
        // col needs an accessible no-argument constructor; any reflective failure surfaces as
        // IllegalArgumentException.
        try {
            entries = col.newInstance();
        } catch(Exception ex) {
            throw new IllegalArgumentException();
        }
    }

    public boolean add(T e) {
        // null is refused; with a backing class that is not a List an element equal to one present
        // is refused too, while a List backing keeps duplicates.
        if (e==null || (!(entries instanceof List) && contains(e)))
            return false;
        
        return entries.add(new WeakReference<T>(e));
    }

    public boolean addAll(Collection<? extends T> c) {
        Iterator<? extends T> it = c.iterator();
        boolean added = false;
        
        for(;;) {
            if (!it.hasNext())
                return added;
            
            
            // add is evaluated before the flag, so every remaining element is still offered after
            // an earlier success.
            if (add(it.next()) || added)
                added = true;
        }
    }

    public void clear() {
        entries.clear();
    }

    public boolean contains(Object o) {
        if (o==null)
            return false;
        
        Iterator<WeakReference<T>> it = entries.iterator();
        while(it.hasNext()) {
            T e = it.next().get();
            
            // Cleared references are dropped along the way, so this search also compacts the
            // backing collection.
            if (e==null)
                it.remove();
            else if (e.equals(o))
                return true;
        }
        
        return false;
    }

    public boolean containsAll(Collection<?> c) {
        Iterator<?> it = c.iterator();
        while(it.hasNext()) {
            Object e = it.next();
            if(!contains(e))
                return false;
        }
        
        return true;
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException();
    }

    public Iterator<T> iterator() {
        @SuppressWarnings("unchecked")
        Class<Collection<T>> collClass = (Class<Collection<T>>) entries.getClass();
        try {
            // The copy uses the backing class, so a Set backing yields a Set snapshot; failure to
            // instantiate surfaces as IllegalStateException.
            Collection<T> col = collClass.newInstance();
    
            Iterator<WeakReference<T>> it = entries.iterator();
            while(it.hasNext()) {
                T e = it.next().get();
                if (e==null)
                    it.remove();
                else 
                    col.add(e);
            }
    
            return col.iterator();
        } catch (Exception ex) {
            throw new IllegalStateException(); 
        }
    }

    public boolean remove(Object o) {
        if (o==null)
            return false;
        
        Iterator<WeakReference<T>> it = entries.iterator();
        while(it.hasNext()) {
            T e = it.next().get();
            
            if (e==null)
                it.remove();
            else if (e.equals(o)) {
                // Only the first live element equal to o is removed; further equal ones in a List
                // backing remain.
                it.remove();
                return true;
            }
        }
            
        return false;
    }

    public boolean removeAll(Collection<?> c) {
        Iterator<?> it = c.iterator();
        boolean removed = false;
        
        for(;;) {
            if (!it.hasNext())
                return removed;
            
            
            // As in addAll, remove runs before the flag test so every element of c is tried.
            if (remove(it.next()) || removed)
                removed = true;
        }
    }

    public boolean retainAll(Collection<?> c) {
        Iterator<WeakReference<T>> it = entries.iterator();
        boolean removed = false;
        
        while(it.hasNext()) {
            T e = it.next().get();
            
            // Cleared references are dropped without setting removed, so a call that only prunes
            // returns false.
            if (e==null)
                it.remove();
            else if (!c.contains(e)) {
                it.remove();
                removed = true;
            }
        }
        
        return removed;
    }

    public int size() {
        throw new UnsupportedOperationException();
    }

    public Object[] toArray() {
        @SuppressWarnings("unchecked")
        Class<Collection<T>> collClass = (Class<Collection<T>>) entries.getClass();
        try {
            Collection<T> col = collClass.newInstance();
    
            Iterator<WeakReference<T>> it = entries.iterator();
            while(it.hasNext()) {
                T e = it.next().get();
                if (e==null)
                    it.remove();
                else 
                    col.add(e);
            }
    
            return col.toArray();
        } catch (Exception ex) {
            throw new IllegalStateException(); 
        }
    }

    @SuppressWarnings("unchecked")
    public <T1> T1[] toArray(T1[] a) {
        Class<Collection<T1>> collClass = (Class<Collection<T1>>) entries.getClass();
        try {
            Collection<T1> col = collClass.newInstance();
    
            Iterator<WeakReference<T>> it = entries.iterator();
            while(it.hasNext()) {
                // The referent is cast to T1 without a check; its type is checked only when
                // col.toArray stores it into a.
                T1 e = (T1)it.next().get();
                if (e==null)
                    it.remove();
                else 
                    col.add(e);
            }
    
            return col.toArray(a);
        } catch (Exception ex) {
            throw new IllegalStateException(); 
        }
    }

}
