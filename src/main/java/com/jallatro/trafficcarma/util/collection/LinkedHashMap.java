package com.jallatro.trafficcarma.util.collection;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Linked hash map that also records the time at which each entry was
 * inserted.
 */
@SuppressWarnings("unchecked")
public class LinkedHashMap<K, V> extends HashMap<K, V> implements Map<K, V> {

    private static final long serialVersionUID = 3801124242820219131L;

    /**
     * The head of the doubly linked list.
     */
    private transient Entry<K, V> header;

    /**
     * The iteration ordering method for this linked hash map: <tt>true</tt>
     * for access-order, <tt>false</tt> for insertion-order.
     */
    private final boolean accessOrder;

    /**
     * Constructs an empty insertion-ordered <tt>HashMap</tt> with the
     * specified initial capacity and load factor.
     *
     * @param initialCapacity the initial capacity
     * @param loadFactor the load factor
     */
    public LinkedHashMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
        accessOrder = false;
    }

    /**
     * Constructs an empty insertion-ordered <tt>HashMap</tt> with the
     * specified initial capacity and the default load factor.
     *
     * @param  initialCapacity the initial capacity
     */
    public LinkedHashMap(int initialCapacity) {
        super(initialCapacity);
        accessOrder = false;
    }

    /**
     * Constructs an empty insertion-ordered <tt>HashMap</tt> with the
     * default initial capacity and load factor.
     */
    public LinkedHashMap() {
        accessOrder = false;
    }

    /**
     * Constructs an insertion-ordered <tt>HashMap</tt> with the same mappings as
     * the specified map.
     *
     * @param m the map whose mappings are to be placed in this map
     */
    public LinkedHashMap(Map<? extends K, ? extends V> m) {
        super(m);
        accessOrder = false;
    }

    /**
     * Constructs an empty <tt>LinkedHashMap</tt> instance with the
     * specified initial capacity, load factor and ordering mode.
     *
     * @param initialCapacity the initial capacity
     * @param loadFactor      the load factor
     * @param accessOrder     the ordering mode - <tt>true</tt> for
     *		access-order, <tt>false</tt> for insertion-order
     */
    public LinkedHashMap(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor);
        this.accessOrder = accessOrder;
    }

    /**
     * Initializes the chain before any entries are inserted into the map.
     */
    void init() {
        // The sentinel has hash -1 and never sits in the table. An empty list is the header linked
        // to itself, and it must exist before the first entry is created, since createEntry links
        // before it.
        header = new Entry<K, V>(-1, null, null, null);
        header.before = header.after = header;
    }

    /**
     * Transfers all entries to new table array.  It is overridden for
     * performance, as it is faster to iterate using our linked list.
     */
    void transfer(HashMap.Entry[] newTable) {
        int newCapacity = newTable.length;
        // Each entry is prepended to its new bucket, which overwrites e.next. Walking the linked
        // list keeps the traversal independent of the bucket chains being rebuilt.
        for (Entry<K, V> e = header.after; e != header; e = e.after) {
            int index = indexFor(e.hash, newCapacity);
            e.next = newTable[index];
            newTable[index] = e;
        }
    }

    /**
     * Returns <tt>true</tt> if this map maps one or more keys to the
     * specified value.
     *
     * @param value value whose presence in this map is to be tested
     * @return <tt>true</tt> if this map maps one or more keys to the
     *         specified value
     */
    public boolean containsValue(Object value) {
        // Iterates over the linked list instead of the table slots.
        if (value == null) {
            // A null value is matched by identity, because equals() cannot be called on null.
            for (Entry e = header.after; e != header; e = e.after) {
                if (e.value == null) {
                    return true;
                }
            }
        } else {
            for (Entry e = header.after; e != header; e = e.after) {
                if (value.equals(e.value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the value to which the specified key is mapped,
     * or {@code null} if this map contains no mapping for the key.
     *
     * <p>More formally, if this map contains a mapping from a key
     * {@code k} to a value {@code v} such that {@code (key==null ? k==null :
     * key.equals(k))}, then this method returns {@code v}; otherwise
     * it returns {@code null}.  (There can be at most one such mapping.)
     *
     * @param key key whose associated value is to be returned
     * @return the value to which the specified key is mapped, or
     *         {@code null} if this map contains no mapping for the key
     */
    public V get(Object key) {
        Entry<K, V> e = (Entry<K, V>) getEntry(key);
        if (e == null) {
            return null;
        }
        // In access-order mode this moves the entry to the tail and bumps modCount. A get() during
        // iteration then fails that iterator.
        e.recordAccess(this);
        return e.value;
    }
    
    public long getEntryTime(Object key) {
        // Unlike get, this records no access. A missing key throws NoSuchElementException instead
        // of returning null.
        Entry<K, V> e = (Entry<K, V>) getEntry(key);
        if (e == null) {
            throw new NoSuchElementException();
        }
        return e.time;
    }

    /**
     * Removes all mappings from this map.
     */
    public void clear() {
        super.clear();
        // The sentinel must be reset as well, or iteration would still reach the cleared entries.
        header.before = header.after = header;
    }

    /**
     * LinkedHashMap entry.
     */
    private static class Entry<K, V> extends HashMap.Entry<K, V> {

        // These fields comprise the doubly linked list used for iteration.
        Entry<K, V> before, after;
        // Time the entry was inserted into the map.
        long time;

        /**
         * time stays 0 until createEntry sets it.
         */
        Entry(int hash, K key, V value, HashMap.Entry<K, V> next) {
            super(hash, key, value, next);
        }

        /**
         * Removes this entry from the linked list.
         */
        private void remove() {
            // Only the neighbours are relinked; this entry's own before and after pointers are
            // left as they were.
            before.after = after;
            after.before = before;
        }

        /**
         * Inserts this entry before the specified existing entry in the list.
         */
        private void addBefore(Entry<K, V> existingEntry) {
            // The order of these steps matters: before must be read from existingEntry before its
            // neighbour is relinked.
            after = existingEntry;
            before = existingEntry.before;
            before.after = this;
            after.before = this; 
        }

        /**
         * If the enclosing <tt>Map</tt> is access-ordered, moves the entry
         * to the end of the list;  otherwise, it does nothing.
         */
        void recordAccess(HashMap<K, V> m) {
            LinkedHashMap<K, V> lm = (LinkedHashMap<K, V>) m;
            if (lm.accessOrder) {
                // The iteration order changes, so open iterators must see a new modCount.
                lm.modCount++;
                remove();
                addBefore(lm.header);
            }
        }
        

        void recordRemoval(HashMap<K, V> m) {
            remove();
        }
    }

    private abstract class LinkedHashIterator<T> implements Iterator<T> {
        /**
         * The iterator's start and the modCount it expects are captured when it is created.
         */
        Entry<K, V> nextEntry = header.after;
        Entry<K, V> lastReturned = null;

        /**
         * The modCount value that the iterator believes that the backing
         * map should have.  If this expectation is violated, the iterator
         * has detected concurrent modification.
         */
        int expectedModCount = modCount;

        public boolean hasNext() {
            return nextEntry != header;
        }

        public void remove() {
            if (lastReturned == null) {
                throw new IllegalStateException();
            }
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }

            // Removing through the map updates both the table and the list. Syncing
            // expectedModCount afterwards lets iteration continue.
            LinkedHashMap.this.remove(lastReturned.key);
            lastReturned = null;
            expectedModCount = modCount;
        }

        Entry<K, V> nextEntry() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            if (nextEntry == header) {
                throw new NoSuchElementException();
            }

            Entry<K, V> e = lastReturned = nextEntry;
            nextEntry = e.after;
            return e;
        }
    }

    private class KeyIterator extends LinkedHashIterator<K> {
        public K next() {
            return nextEntry().getKey();
        }
    }

    private class ValueIterator extends LinkedHashIterator<V> {
        public V next() {
            return nextEntry().value;
        }
    }

    private class EntryIterator extends LinkedHashIterator<Map.Entry<K, V>> {
        public Map.Entry<K, V> next() {
            return nextEntry();
        }
    }

    // These Overrides alter the behavior of superclass view iterator() methods
    Iterator<K> newKeyIterator() {
        return new KeyIterator();
    }
    Iterator<V> newValueIterator() {
        return new ValueIterator();
    }
    Iterator<Map.Entry<K, V>> newEntryIterator() {
        return new EntryIterator();
    }

    /**
     * Creates the entry, then removes the eldest entry if instructed to do
     * so, or otherwise resizes the table once the threshold is reached.
     */
    void addEntry(int hash, K key, V value, int bucketIndex) {
        createEntry(hash, key, value, bucketIndex);

        // Remove eldest entry if instructed to do so.
        Entry<K, V> eldest = header.after;
        // eldest is header.after, which is the oldest entry by insertion, or by access in
        // access-order mode.
        if (removeEldestEntry(eldest)) {
            removeEntryForKey(eldest.key);
        } else {
            // When size reaches threshold the table doubles, for example from 16 to 32 slots.
            if (size >= threshold) {
                resize(2 * table.length);
            }
        }
    }

    /**
     * This override differs from addEntry in that it doesn't resize the
     * table or remove the eldest entry.
     */
    void createEntry(int hash, K key, V value, int bucketIndex) {
        HashMap.Entry<K, V> old = table[bucketIndex];
        Entry<K, V> e = new Entry<K, V>(hash, key, value, old);
        // The insertion time is stamped only here, when a new entry is created, in milliseconds.
        e.time = System.currentTimeMillis();
        table[bucketIndex] = e;
        // Linking before the header appends the entry at the tail, so the newest entry iterates
        // last.
        e.addBefore(header);
        size++;
    }

    /**
     * Returns <tt>true</tt> if this map should remove its eldest entry.
     * This method is invoked after inserting a new entry into the map.
     * It provides the implementor with the opportunity to remove the eldest
     * entry each time a new one is added.
     *
     * <p>This implementation merely returns <tt>false</tt> (so that this
     * map acts like a normal map - the eldest element is never removed).
     *
     * @param eldest The least recently inserted entry in the map, or if
     *               this is an access-ordered map, the least recently accessed
     *               entry.  This is the entry that will be removed it this
     *               method returns <tt>true</tt>.
     * @return <tt>true</tt> if the eldest entry should be removed
     *         from the map; <tt>false</tt> if it should be retained.
     */
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return false;
    }
}
