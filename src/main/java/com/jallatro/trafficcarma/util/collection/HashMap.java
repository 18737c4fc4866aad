/*
 * Stores key-value pairs in an array of singly linked buckets whose length is a power of two, so a
 * bucket index is the key's spread hash masked by length minus one. put either replaces a matching
 * entry or adds one at the head of its bucket, doubling the table once size reaches threshold.
 * Subclasses hook in through init, createEntry, transfer, the iterator factories and the Entry
 * callbacks recordAccess and recordRemoval. Iterators fail fast on structural changes counted in
 * modCount.
 */
package com.jallatro.trafficcarma.util.collection;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

/**
 * Chained hash table whose entry creation, resizing and iteration are hooks for LinkedHashMap.
 */
@SuppressWarnings("unchecked")
public class HashMap<K, V> extends AbstractMap<K, V> implements Map<K, V>, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The constructor rounds its length up to a power of two and addEntry doubles it, which the
     * mask in indexFor relies on.
     */
    Entry<K, V>[] table;
    int size;
    /**
     * Size at which the next insert doubles the table: capacity times loadFactor, 12 for 16 at
     * 0.75.
     */
    int threshold;
    final float loadFactor;
    /**
     * Counts inserts, removals and clears but not value replacements; iterators compare it to
     * detect changes.
     */
    transient int modCount;

    public HashMap(int initialCapacity, float loadFactor) {
        // The negated comparison also rejects a NaN load factor.
        if (initialCapacity < 0 || !(loadFactor > 0)) {
            throw new IllegalArgumentException();
        }
        int capacity = 1;
        // Rounds up to a power of two: 10 gives 16, 0 gives 1.
        while (capacity < initialCapacity) {
            capacity <<= 1;
        }
        this.loadFactor = loadFactor;
        threshold = (int) (capacity * loadFactor);
        table = new Entry[capacity];
        init();
    }

    public HashMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    public HashMap() {
        this(16, 0.75f);
    }

    public HashMap(Map<? extends K, ? extends V> m) {
        // Sized so all of m fits below the threshold: 30 entries give 41, rounded up to 64.
        this(Math.max((int) (m.size() / 0.75f) + 1, 16), 0.75f);
        putAll(m);
    }

    /** Called by the constructors once the table exists. */
    void init() {
    }

    static int hash(Object key) {
        int h = key == null ? 0 : key.hashCode();
        // Mixes the high half into the low half, since the index uses only low bits: without it,
        // keys differing only above bit 15 would share a bucket in any table up to 65536 long.
        return h ^ (h >>> 16);
    }

    static int indexFor(int hash, int length) {
        // Masks the low bits: hash 37 in a table of 16 gives 5.
        return hash & (length - 1);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public V get(Object key) {
        Entry<K, V> e = getEntry(key);
        return e == null ? null : e.value;
    }

    public boolean containsKey(Object key) {
        return getEntry(key) != null;
    }

    public boolean containsValue(Object value) {
        // Scans every bucket, so the cost grows with capacity, not just size.
        for (Entry<K, V> bucket : table) {
            for (Entry<K, V> e = bucket; e != null; e = e.next) {
                if (Objects.equals(value, e.value)) {
                    return true;
                }
            }
        }
        return false;
    }

    Entry<K, V> getEntry(Object key) {
        int hash = hash(key);
        for (Entry<K, V> e = table[indexFor(hash, table.length)]; e != null; e = e.next) {
            // A null key hashes to 0 and matches through Objects.equals.
            if (e.hash == hash && Objects.equals(key, e.key)) {
                return e;
            }
        }
        return null;
    }

    public V put(K key, V value) {
        int hash = hash(key);
        int i = indexFor(hash, table.length);
        for (Entry<K, V> e = table[i]; e != null; e = e.next) {
            if (e.hash == hash && Objects.equals(key, e.key)) {
                V old = e.value;
                // Replacing a value is not a structural change, so modCount stays and open
                // iterators carry on.
                e.value = value;
                e.recordAccess(this);
                return old;
            }
        }
        modCount++;
        addEntry(hash, key, value, i);
        return null;
    }

    void addEntry(int hash, K key, V value, int bucketIndex) {
        createEntry(hash, key, value, bucketIndex);
        // The table grows after the entry is added, once size reaches threshold: the 12th entry in
        // a 16-slot table at 0.75 doubles it to 32.
        if (size >= threshold) {
            resize(2 * table.length);
        }
    }

    void createEntry(int hash, K key, V value, int bucketIndex) {
        table[bucketIndex] = new Entry<>(hash, key, value, table[bucketIndex]);
        size++;
    }

    void resize(int newCapacity) {
        Entry<K, V>[] newTable = new Entry[newCapacity];
        transfer(newTable);
        table = newTable;
        threshold = (int) (newCapacity * loadFactor);
    }

    /** Moves every entry into newTable. */
    void transfer(Entry[] newTable) {
        for (int j = 0; j < table.length; j++) {
            Entry<K, V> e = table[j];
            while (e != null) {
                Entry<K, V> next = e.next;
                int i = indexFor(e.hash, newTable.length);
                // Entries are moved, not copied, and entries that land in the same new bucket come
                // out in reverse order.
                e.next = newTable[i];
                newTable[i] = e;
                e = next;
            }
        }
    }

    public V remove(Object key) {
        Entry<K, V> e = removeEntryForKey(key);
        return e == null ? null : e.value;
    }

    Entry<K, V> removeEntryForKey(Object key) {
        int hash = hash(key);
        int i = indexFor(hash, table.length);
        Entry<K, V> prev = null;
        // prev trails e so a match can be unlinked from the middle of the chain.
        for (Entry<K, V> e = table[i]; e != null; prev = e, e = e.next) {
            if (e.hash == hash && Objects.equals(key, e.key)) {
                modCount++;
                size--;
                if (prev == null) {
                    table[i] = e.next;
                } else {
                    prev.next = e.next;
                }
                e.recordRemoval(this);
                return e;
            }
        }
        return null;
    }

    public void clear() {
        modCount++;
        // Keeps the current capacity and threshold; entries are dropped with the old array.
        table = new Entry[table.length];
        size = 0;
    }

    Iterator<K> newKeyIterator() {
        return new HashIterator<K>() {
            public K next() {
                return nextEntry().key;
            }
        };
    }

    Iterator<V> newValueIterator() {
        return new HashIterator<V>() {
            public V next() {
                return nextEntry().value;
            }
        };
    }

    Iterator<Map.Entry<K, V>> newEntryIterator() {
        return new HashIterator<Map.Entry<K, V>>() {
            public Map.Entry<K, V> next() {
                return nextEntry();
            }
        };
    }

    /**
     * Each call returns a new view backed by this map; contains on it is not overridden and walks
     * all entries.
     */
    public Set<K> keySet() {
        return new AbstractSet<K>() {
            public Iterator<K> iterator() {
                return newKeyIterator();
            }

            public int size() {
                return size;
            }
        };
    }

    public Collection<V> values() {
        return new AbstractCollection<V>() {
            public Iterator<V> iterator() {
                return newValueIterator();
            }

            public int size() {
                return size;
            }
        };
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            public Iterator<Map.Entry<K, V>> iterator() {
                return newEntryIterator();
            }

            public int size() {
                return size;
            }
        };
    }

    private abstract class HashIterator<T> implements Iterator<T> {
        Entry<K, V> next;
        Entry<K, V> current;
        int index;
        /**
         * Snapshot of modCount; any later insert, removal or clear not made through this iterator
         * makes the next call throw.
         */
        int expectedModCount = modCount;

        HashIterator() {
            advance();
        }

        private void advance() {
            // Skips empty buckets; index stays one past the last bucket loaded.
            while (next == null && index < table.length) {
                next = table[index++];
            }
        }

        public boolean hasNext() {
            return next != null;
        }

        Entry<K, V> nextEntry() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            if (next == null) {
                throw new NoSuchElementException();
            }
            current = next;
            // Steps along the chain first and moves to a later bucket only when the chain ends.
            next = next.next;
            advance();
            return current;
        }

        public void remove() {
            if (current == null) {
                throw new IllegalStateException();
            }
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            // Removes by key, then takes the new modCount as expected so iteration can go on; a
            // second remove without next throws.
            HashMap.this.removeEntryForKey(current.key);
            current = null;
            expectedModCount = modCount;
        }
    }

    static class Entry<K, V> implements Map.Entry<K, V>, Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Cached so resizing reuses it instead of calling hashCode on the key again, and lookups
         * compare it before equals.
         */
        final int hash;
        final K key;
        V value;
        Entry<K, V> next;

        Entry(int hash, K key, V value, Entry<K, V> next) {
            this.hash = hash;
            this.key = key;
            this.value = value;
            this.next = next;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        public V setValue(V value) {
            // Unlike put, changing a value here does not call recordAccess.
            V old = this.value;
            this.value = value;
            return old;
        }

        public boolean equals(Object o) {
            return o instanceof Map.Entry && Objects.equals(key, ((Map.Entry) o).getKey())
                    && Objects.equals(value, ((Map.Entry) o).getValue());
        }

        public int hashCode() {
            // Follows the Map.Entry contract, so an entry equals and hashes like any other map's
            // entry with the same key and value.
            return Objects.hashCode(key) ^ Objects.hashCode(value);
        }

        /** Called when an existing entry's value is read or replaced. */
        void recordAccess(HashMap<K, V> m) {
        }

        /** Called when the entry is removed from the table. */
        void recordRemoval(HashMap<K, V> m) {
        }
    }
}
