/*
 * Keeps a fixed number of string-keyed int values in insertion order and finds them by key. A
 * RingArray stores entries in a circular array with separate write and read positions. A KeyIndex
 * hashtable maps each key to its slot. put adds at the write position and records the slot, lookup
 * goes from key to slot and re-checks the key, and poll removes the oldest entry from the ring and
 * its key from the index, so the two structures change together.
 */
package evridor.sdk;

import java.util.Hashtable;

public class KeyedRingCache
{

    RingArray ring;
    KeyIndex index;

    public KeyedRingCache(int i)
    {
        ring = new RingArray(i);
        index = new KeyIndex();
    }

    // Always reports false, whether or not the entry was stored
    public boolean put(int i, String s)
    {
        // When the ring is full, the pair is dropped and the index is left alone, so callers must
        // poll first to make room. A key put twice is mapped to its newest slot.
        if(!ring.isFull())
        {
            int j = ring.insert(i, s);
            index.put(s, j);
        }
        return false;
    }

    /**
     * Returns null when the key is not indexed or when its slot now holds a different key. A null
     * key makes Hashtable.get throw NullPointerException.
     */
    public CacheItem lookup(String s)
    {
        CacheItem cacheitem = null;
        int i = index.indexOf(s);
        if(i != -1)
        {
            cacheitem = ring.getEntry(i);
            if(!s.equals(cacheitem.getKey()))
                cacheitem = null;
        }
        return cacheitem;
    }

    public void clear()
    {
        ring.clear();
        index.clear();
    }

    public boolean isFull()
    {
        return ring.isFull();
    }

    public CacheItem peek()
    {
        CacheItem cacheitem = null;
        if(!ring.isEmpty())
            cacheitem = ring.peekOldest();
        return cacheitem;
    }

    /**
     * Returns the oldest value and frees its slot, or -1 when empty, so a stored -1 looks the same
     * as an empty cache.
     */
    public int poll()
    {
        int i = -1;
        if(!ring.isEmpty())
        {
            CacheItem cacheitem = ring.removeOldest();
            index.remove(cacheitem.getKey());
            i = cacheitem.getValue();
        }
        return i;
    }

    public int size()
    {
        return ring.size();
    }

    static class KeyIndex
    {

        Hashtable indices;

        int indexOf(String s)
        {
            Integer integer = (Integer)indices.get(s);
            if(integer != null)
                return integer.intValue();
            else
                return -1;
        }

        void clear()
        {
            indices.clear();
        }

        void put(String s, int i)
        {
            indices.put(s, new Integer(i));
        }

        void remove(String s)
        {
            indices.remove(s);
        }

        KeyIndex()
        {
            indices = new Hashtable();
        }
    }

    /**
     * Non-static inner class holding the circular buffer. count tracks occupancy because
     * writeIndex equals readIndex both when the buffer is empty and when it is full.
     */
    class RingArray
    {

        private int count;
        private int writeIndex;
        private int readIndex;
        private CacheEntry entries[];

        CacheItem getEntry(int i)
        {
            return entries[i];
        }

        /**
         * Writes at writeIndex, reusing the CacheEntry object already in that slot if there is
         * one, then advances and wraps. With capacity 3, puts fill slots 0, 1 and 2 and writeIndex
         * wraps to 3 % 3 = 0. A poll then moves readIndex to 1 and count to 2, and the next insert
         * reuses the object in slot 0. Callers check isFull first, since insert does not.
         */
        int insert(int i, String s)
        {
            int j = writeIndex;
            CacheEntry cacheentry = entries[j];
            if(cacheentry == null)
            {
                CacheEntry cacheentry1 = new CacheEntry(j, i, s);
                entries[writeIndex] = cacheentry1;
            } else
            {
                cacheentry.setSlot(j);
                cacheentry.setValue(i);
                cacheentry.setKey(s);
            }
            count = 1 + count;
            writeIndex = 1 + writeIndex;
            writeIndex %= entries.length;
            return j;
        }

        /**
         * Nulls every slot, so later inserts create new CacheEntry objects.
         */
        void clear()
        {
            writeIndex = 0;
            readIndex = 0;
            count = 0;
            for(int i = 0; i < entries.length; i++)
                entries[i] = null;

        }

        boolean isEmpty()
        {
            return count == 0;
        }

        boolean isFull()
        {
            return count == entries.length;
        }

        /**
         * Leaves the entry in its slot so insert can reuse it; only the read position and count
         * change. Must not be called when empty.
         */
        CacheItem removeOldest()
        {
            int i = readIndex;
            CacheEntry cacheentry = entries[i];
            count = -1 + count;
            readIndex = i + 1;
            readIndex %= entries.length;
            return cacheentry;
        }

        /**
         * Returns whatever object sits at readIndex; peek calls this only when count is non-zero.
         */
        CacheItem peekOldest()
        {
            return entries[readIndex];
        }

        int size()
        {
            return count;
        }

        RingArray(int i)
        {
            entries = new CacheEntry[i];
            writeIndex = 0;
            readIndex = 0;
            count = 0;
        }
    }

    static class CacheEntry
        implements CacheItem
    {

        private String key;
        private int value;
        private int slot;

        void setSlot(int i)
        {
            slot = i;
        }

        void setValue(int i)
        {
            value = i;
        }

        public String getKey()
        {
            return key;
        }

        public int getValue()
        {
            return value;
        }

        public int getSlot()
        {
            return slot;
        }

        void setKey(String s)
        {
            key = s;
        }

        CacheEntry(int i, int j, String s)
        {
            slot = i;
            value = j;
            key = s;
        }
    }

    public static interface CacheItem
    {

        public abstract String getKey();

        public abstract int getValue();

        public abstract int getSlot();
    }

}
