/*
 * Keeps DataItems in a fixed number of priority levels, each a Vector of QueueEntry, where level 0
 * has the highest priority. maxLevel limits which levels the scans in takeNextPending,
 * isHeadPending and the lower-level removal in canInsert look at. enqueue and insertItem go
 * through insertEntry and canInsert. canInsert refuses an item that is pending at the head of a
 * scanned level or already present at the same or a higher level, and removes it from lower levels
 * before the append. Consumers claim work with takeNextPending and drop finished entries with
 * removeEntry. Every public method synchronizes on the queue, so the private helpers run under the
 * same lock.
 */
package evridor.sdk;

import java.util.Enumeration;
import java.util.Vector;

public class PriorityDataQueue
{
    /**
     * Binds an item to its level and retry budget. pending starts false and markPending sets it to
     * true; no method here resets it.
     */
    public class QueueEntry
    {

        private static final int DEFAULT_RETRIES = 3;
        private com.jalnetec.nb.data.DataItem item;
        private int level;
        private int remainingRetries;
        private boolean pending;

        /**
         * Private, so only the enclosing queue creates entries.
         */
        private QueueEntry(com.jalnetec.nb.data.DataItem item, int level, int remainingRetries)
        {

            this.item = item;
            this.level = level;
            pending = false;
            this.remainingRetries = remainingRetries;
        }

        public com.jalnetec.nb.data.DataItem getItem()
        {
            return item;
        }

        public int getLevel()
        {
            return level;
        }

        public boolean isPending()
        {
            return pending;
        }

        public void markPending()
        {
            pending = true;
        }

        public int getRemainingRetries()
        {
            return remainingRetries;
        }

        /**
         * Spends one retry while any remain. An entry created with 3 returns true on three calls,
         * reaching 0, and the fourth call returns false and leaves the count at 0.
         */
        public boolean consumeRetry()
        {
            if (remainingRetries > 0)
            {
                remainingRetries = remainingRetries - 1;
                return true;
            }
            else
            {
                return false;
            }
        }

    }

    /**
     * Highest level index that the scans visit. It starts at 0, so only level 0 is scanned until
     * setMaxLevel raises it.
     */
    private int maxLevel;
    /**
     * Indexed by level; each slot holds QueueEntry objects in insertion order.
     */
    private final Vector levels[];
    private final int levelCount;

    public PriorityDataQueue(int levelCount)
    {
        maxLevel = 0;
        // maxLevel is already 0 when this throws for a levelCount below 1.
        if (levelCount < 1)
        {
            throw new IllegalArgumentException("queue priority levels must be one or more");
        }
        levels = new Vector[levelCount];
        for (int i = 0; i < levelCount; i++)
        {
            levels[i] = new Vector();
        }
        this.levelCount = levelCount;
    }

    private boolean canInsert(int level, com.jalnetec.nb.data.DataItem item, int remainingRetries)
    {
        checkNotNull(item);
        checkLevel(level);
        checkRetries(remainingRetries);
        //first check if the head item on any level is pending refresh
        if (isHeadPending(item))
        {
            return false;
        }
        //second check if the item is already in the given or a higher priority queue.
        for (int j = 0; j <= level; j++)
        {
            if (isItemInQueue(j, item))
            {
                return false;
            }
        }
        //finally remove item from lower priority(high level value) queue
        for (int i = maxLevel; i > level; i--)
        {
            removeItem(i, item.getDatasetId(), item.getKey());
        }

        return true;
    }

    /**
     * Validation exceptions from canInsert propagate. A refused item is dropped without notice,
     * and no entry is added.
     */
    private void insertEntry(int level, com.jalnetec.nb.data.DataItem item, int remainingRetries)
    {
        if (canInsert(level, item, remainingRetries))
        {
            DebugLog3.logObjectBit38Level8("[DQ] insertElement = level: " + level + ", remainingRetries: " + remainingRetries + ", itemId: " + item);
            levels[level].addElement(new QueueEntry(item, level, remainingRetries));
        }
    }

    private void checkLevel(int level)
    {
        if (level < 0 || level >= levelCount)
        {
            throw new IllegalArgumentException("level not in valid range");
        }
    }

    private void checkRetries(int remainingRetries)
    {
        // Accepts 0 through 3, the same budget that enqueue assigns.
        if (remainingRetries < 0 || remainingRetries > 3)
        {
            throw new IllegalArgumentException("remaining retry times not in valid range");
        }
    }

    private void checkNotNull(Object anObject)
    {
        if (anObject == null)
        {
            throw new NullPointerException();
        }
    }

    /**
     * membership is indexed by dataset type, and true means skip that type; it must be longer than
     * any type value found, or indexing throws. Levels are scanned from 0 to maxLevel and each
     * level in insertion order. The chosen entry stays in the queue, is marked pending so later
     * calls skip it, and must be removed with removeEntry. Returns null when no unclaimed entry
     * qualifies.
     */
    public synchronized QueueEntry takeNextPending(boolean membership[])
    {
        for (int i = 0; i <= maxLevel; i++)
        {
            for (int t = 0; t < levels[i].size(); t++)
            {
                QueueEntry entry = (QueueEntry) levels[i].elementAt(t);
                if (!entry.isPending() && !membership[entry.getItem().getDatasetType()])
                {
                    entry.markPending();
                    DebugLog3.logObjectBit38Level8("[DQ] peekNextAndMarkPending = level: " + entry.level + ", remainingRetries: " + entry.remainingRetries + ", itemId: " + entry.item);
                    return entry;
                }
            }

        }

        return null;
    }

    /**
     * Each item gets the default budget of 3, and refused items are skipped. A null element throws
     * after the earlier items have already been enqueued.
     */
    public synchronized void enqueueAll(int level, Vector items)
    {
        checkLevel(level);
        checkNotNull(items);
        for (int i = 0; i < items.size(); i++)
        {
            checkNotNull(items.elementAt(i));
            enqueue(level, (com.jalnetec.nb.data.DataItem) items.elementAt(i));

        }


    }

    public synchronized void removeByType(int level, byte type)
    {
        checkLevel(level);
        // The index advances only when nothing is removed, because removeElementAt shifts later
        // elements down into slot i. Only the given level is searched.
        for (int i = 0; i < levels[level].size(); )
        {
            com.jalnetec.nb.data.DataItem item = ((QueueEntry) levels[level].elementAt(i)).getItem();
            if (item.getDatasetType() == type)
            {
                DebugLog3.logObjectBit38Level8("[DQ] remove = level: " + level + ", item: " + item + ", type: " + type);
                levels[level].removeElementAt(i);
            }
            else
            {
                i++;
            }
        }


    }

    public synchronized void removeByDatasetIds(int level, String datasetIds[])
    {
        checkLevel(level);
        checkNotNull(datasetIds);
        for (int i = 0; i < levels[level].size(); )
        {
            com.jalnetec.nb.data.DataItem item = ((QueueEntry) levels[level].elementAt(i)).getItem();
            boolean matches = false;
            for (int j = 0; j < datasetIds.length; j++)
            {
                // Each array entry is passed through nullToEmpty before the comparison, while the
                // item's dataset id is compared exactly as returned.
                if (StringUtils2.nullToEmpty(datasetIds[j]).equals(item.getDatasetId()))
                {
                    matches = true;
                    break;
                }
            }

            if (matches)
            {
                DebugLog3.logObjectBit38Level8("[DQ] remove = level: " + level + ", item: " + item + ", itemIndex: " + i);
                levels[level].removeElementAt(i);
            }
            else
            {
                i++;
            }
        }


    }

    /**
     * Both sides are normalized through nullToEmpty, so a dataset id and key match whether or not
     * each side is null. Every match at the level is removed, not just the first, and the result
     * is true if at least one was removed.
     */
    public synchronized boolean removeItem(int level, String datasetId, String itemId)
    {
        checkLevel(level);
        String trimDatasetId = StringUtils2.nullToEmpty(datasetId);
        String trimItemId = StringUtils2.nullToEmpty(itemId);
        boolean removed = false;

        for (int i = 0; i < levels[level].size(); )
        {
            com.jalnetec.nb.data.DataItem item = ((QueueEntry) levels[level].elementAt(i)).getItem();
            boolean matches = trimDatasetId.equals(StringUtils2.nullToEmpty(item.getDatasetId()))
                    && trimItemId.equals(StringUtils2.nullToEmpty(item.getKey()));
            if (matches)
            {
                levels[level].removeElementAt(i);
                removed = true;
            }
            else
            {
                i++;
            }
        }


        DebugLog3.logObjectBit38Level8("[DQ] remove = level: " + level + ", datasetId: " + datasetId + ", itemId: " + itemId + ", itemRemoved: " + removed);
        return removed;
    }

    public synchronized boolean removeEntry(QueueEntry entry)
    {
        checkNotNull(entry);
        com.jalnetec.nb.data.DataItem item = entry.getItem();
        // Looks the entry up by its recorded level plus its item's dataset id and key, so other
        // entries at that level with the same id and key are removed too.
        return removeItem(entry.getLevel(), item.getDatasetId(), item.getKey());
    }

    public synchronized void insertItem(int level, com.jalnetec.nb.data.DataItem item, int remainingRetries)
    {
        insertEntry(level, item, remainingRetries);
    }

    public synchronized boolean isQueueEmpty(int level)
    {
        checkLevel(level);
        boolean isEmpty = levels[level].isEmpty();
        DebugLog3.logObjectBit38Level8("[DQ] isQueueEmpty = level: " + level + ", isEmpty: " + isEmpty);
        return isEmpty;
    }

    public synchronized void setMaxLevel(int maxLevel)
    {
        // Must lie in 0 to levelCount - 1.
        checkLevel(maxLevel);
        this.maxLevel = maxLevel;
    }

    public synchronized void clearLevel(int level)
    {
        checkLevel(level);
        DebugLog3.logObjectBit38Level8("[DQ] removeAll = level: " + level);
        levels[level].removeAllElements();
    }

    public synchronized void enqueue(int level, com.jalnetec.nb.data.DataItem item)
    {
        // 3 is the largest retry count checkRetries accepts.
        insertEntry(level, item, 3);
    }

    public synchronized boolean isItemInQueue(int level, com.jalnetec.nb.data.DataItem item)
    {
        checkLevel(level);
        checkNotNull(item);
        boolean itemInQueue = false;

        for (Enumeration e = levels[level].elements(); e.hasMoreElements(); )
        {
            QueueEntry entry = (QueueEntry) e.nextElement();
            // Matches with the item's equals, not by dataset id and key.
            if (item.equals(entry.getItem()))
            {
                itemInQueue = true;
                DebugLog3.logObjectBit38Level8("[DQ] isItemInQueue = level: " + level + ", item: " + item + ", in queue.");
                break;
            }

        }

        if (!itemInQueue)
        {
            DebugLog3.logObjectBit38Level8("[DQ] isItemInQueue = level: " + level + ", item: " + item + ", NOT in queue.");
        }
        return itemInQueue;
    }

    /**
     * Checks if the provided item is pending to be refreshed at the head of any
     * queue up to the current maximum level at the time of method execution.
     */
    public synchronized boolean isHeadPending(com.jalnetec.nb.data.DataItem item)
    {
        checkNotNull(item);
        for (int i = 0; i <= maxLevel; i++)
        {
            // Goes through isQueueEmpty, which writes a log line for each level checked; only
            // element 0 of each level is examined.
            if (!isQueueEmpty(i))
            {
                QueueEntry entry = (QueueEntry) levels[i].elementAt(0);
                if (entry != null && entry.pending && entry.item.equals(item))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears every level, including those above maxLevel; maxLevel keeps its value.
     */
    public synchronized void removeAll()
    {
        for (int i = 0; i < levelCount; i++)
        {
            DebugLog3.logObjectBit38Level8("[DQ] removeAll = level: " + i);
            levels[i].removeAllElements();
        }
    }

    public synchronized int getMaxLevel()
    {
        return maxLevel;
    }
}
