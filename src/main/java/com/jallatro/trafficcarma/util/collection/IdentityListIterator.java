package com.jallatro.trafficcarma.util.collection;

import com.jallatro.trafficcarma.data.IIdentifiable;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * IdentityListIterator is a <code>ListIterator</code> over an IdentityList.
 * 
 * @see com.jallatro.trafficcarma.util.collection.IdentityList
 */
public class IdentityListIterator<I,T extends IIdentifiable<I>> implements ListIterator<T> {
    /**
     * nextIdx is the index the next call to next() returns. npCalled records that next() or
     * previous() has run, and arCalled that add() or remove() has run since then. remove() and
     * set() need npCalled true and arCalled false.
     */
    IdentityList<I,T> list;
    
    boolean arCalled;
    boolean npCalled;
    
    int idx = -1;
    int nextIdx = 0;
    
    /**
     * Create a ListIterator based on the given list.
     * 
     * @param list
     */
    public IdentityListIterator(IdentityList<I,T> list) {
        this.list = list;
    }
    
    /**
     * Create a ListIterator based on the given list, initializing it to the
     * given starting position.
     * 
     * @param list
     * @param nextIdx
     */
    public IdentityListIterator(IdentityList<I,T> list, int nextIdx) {
        // nextIdx may equal size(), which places the iterator at the end.
        if (nextIdx < 0 || nextIdx > list.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        this.list = list;
        this.nextIdx = nextIdx;
        
        // This makes sure we satisfy the pre-condition of idx < nextIdx
        this.idx = nextIdx - 1;
    }
    
    /** {@inheritDoc} */
    public void add(T spot) {
        arCalled = true;
        
        ++idx;
        // The element goes in before the one next() would return, so the following next() call is
        // unaffected. A duplicate id makes list.add throw IllegalArgumentException.
        list.add(nextIdx++, spot);
    }
    
    /** {@inheritDoc} */
    public boolean hasNext() {
        return nextIdx < list.size();
    }
    
    /** {@inheritDoc} */
    public boolean hasPrevious() {
        return nextIdx > 0;
    }
    
    /** {@inheritDoc} */
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        
        npCalled = true;
        arCalled = false;
        
        idx = nextIdx;
        return list.get(nextIdx++);
    }
    
    /** {@inheritDoc} */
    public int nextIndex() {
        return nextIdx;
    }
    
    /** {@inheritDoc} */
    public T previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        
        npCalled = true;
        arCalled = false;
        
        idx = --nextIdx;
        return list.get(idx);
    }
    
    /** {@inheritDoc} */
    public int previousIndex() {
        return nextIdx - 1;
    }
    
    /** {@inheritDoc} */
    public void remove() {
        if (!npCalled || arCalled) {
            throw new IllegalStateException();
        }
        
        arCalled = true;
        
        if (idx < nextIdx) {
            --nextIdx;
        }
        // Later elements move down one slot, so indexes past the removed one step back.
        list.remove(idx--);
    }
    
    /** {@inheritDoc} */
    public void set(T newTeamYear) {
        if (!npCalled || arCalled) {
            throw new IllegalStateException();
        }
        
        list.set(idx, newTeamYear);
    }
}
