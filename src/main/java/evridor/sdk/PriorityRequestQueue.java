/*
 * Keeps DataRequests in a fixed number of priority levels, with level 0 served first, and tracks
 * which requests have been handed out. Each level is either a SortedObjectQueue ordered by request
 * priority or a SimpleLevel, chosen once in the constructor. enqueue refuses requests that are
 * already active or already queued at the same or a more urgent level, and removes them from less
 * urgent levels up to maxLevel. dequeue moves a request into the active set, where it stays until
 * removeActive is called. All public methods synchronize on the queue.
 */
package evridor.sdk;

import java.util.Enumeration;
import java.util.Vector;

class PriorityRequestQueue
{
    private Vector levels;
    /**
     * Requests returned by dequeue; only removeActive takes them out, and while a request is here
     * enqueue rejects it.
     */
    private Vector activeItems;
    private int levelCount;
    /**
     * Highest level index that dequeue reads and enqueue clears; starts at levelCount-1 and can be
     * lowered with setMaxLevel so that lower-priority levels wait.
     */
    private int maxLevel;

    public PriorityRequestQueue(int p_priorityLevels, boolean useComparator)
    {
        if (p_priorityLevels < 1)
        {
            throw new IllegalArgumentException("queue priority levels must be one or more");
        }
        
        levels = new Vector();
        for(int i = 0; i < p_priorityLevels; i++){
            
            levels.addElement(useComparator?new SortedObjectQueue(new PriorityComparator()):new SimpleLevel());
        }
        
        activeItems = new Vector();
        levelCount = p_priorityLevels;
        maxLevel = levelCount-1;
    }

    private void checkLevel(int level)
    {
        if ((level < 0) || (level >= levelCount))
        {
            throw new IllegalArgumentException("level not in valid range");
        }
    }
    
    private void checkNotNull(Object object){
        if(object == null) throw new NullPointerException();
    }

    public synchronized boolean enqueue(int level, DataRequest request)
    {
        checkNotNull(request);
        checkLevel(level);
        if (isActive(request))
        {
            return false;
        }
        // Same or more urgent level already holds it: e.g. r queued at 0, then enqueue(2, r)
        // returns false and r stays at 0.
        for (int i = 0; i <= level; i++)
        {
            if (isQueuedAtLevel(i, request))
            {
                return false;
            }
        }
        // Moving a request up: with 3 levels, r at 2 and enqueue(0, r) removes r from 2 before
        // adding it to 0. Levels above maxLevel are not searched.
        for (int i = maxLevel; i > level; i--)
        {
            removeFromLevel(i, request);
        }
        ObjectQueue lev = (ObjectQueue)levels.elementAt(level);
        request.level = level;
        return lev.addElement(request);
    }

    /**
     * Returns true if at least one request was added; the rest are still offered after the first
     * success. A null element throws part-way, leaving earlier ones queued.
     */
    public synchronized boolean enqueueAll(int level, Vector tasks)
    {
        checkLevel(level);
        checkNotNull(tasks);
        boolean put = false;
        for (int i = 0; i < tasks.size(); i++)
        {
            if (!put)
            {
                put = enqueue(level, (DataRequest)tasks.elementAt(i));
            } else
            {
                enqueue(level, (DataRequest)tasks.elementAt(i));
            }
        }
        return put;
    }

    public synchronized boolean isQueuedAtLevel(int level, DataRequest request){
        checkLevel(level);
        checkNotNull(request);
        ObjectQueue lev = (ObjectQueue)levels.elementAt(level);
        return lev.contains(request);
    }

    public synchronized boolean isLevelEmpty(int level)
    {
        checkLevel(level);
        return ((ObjectQueue)levels.elementAt(level)).isEmpty();
    }

    public synchronized void setMaxLevel(int level)
    {
        checkLevel(level);
        maxLevel = level;
    }

    public synchronized boolean removeFromLevel(int level, DataRequest request){
        checkLevel(level);
        checkNotNull(request);
        ObjectQueue lev = (ObjectQueue)levels.elementAt(level);
        return lev.remove(request);
    }

    public synchronized Vector drainLevel(int level){
        checkLevel(level);
        Vector tasks = new Vector();
        ObjectQueue lev = (ObjectQueue)levels.elementAt(level);
        Enumeration enume = lev.elements();
        while (enume.hasMoreElements()) {
            DataRequest task = (DataRequest)enume.nextElement();
            tasks.addElement(task);
        }
        lev.removeAll();
        return tasks;
     }

    public synchronized boolean isActive(DataRequest request){
        checkNotNull(request);
        return activeItems.contains(request);
    }

    public synchronized boolean removeFromAllLevels(DataRequest request){
        checkNotNull(request);
        boolean result = false;
        for (int i = 0; i < levelCount; i++)
        {
            result |= removeFromLevel(i, request);
        }
        return result;
    }

    public synchronized boolean removeActive(DataRequest request){
        checkNotNull(request);
        return activeItems.removeElement(request);
    }

    public synchronized int getMaxLevel(){
        return maxLevel;
    }

    /**
     * Scans levels 0 to maxLevel and pops from the first non-empty one; returns null when those
     * are all empty, even if levels past maxLevel still hold requests.
     */
    public synchronized DataRequest dequeue()
    {
        for (int i = 0; i <= maxLevel; i++)
        {
            ObjectQueue level = (ObjectQueue)levels.elementAt(i);
            Object item = level.pop();
            if (item == null){
                continue;
            }
            activeItems.addElement(item);
            return (DataRequest)item;
        }
        return null;
    }

    /**
     * Empties every level, including those past maxLevel, but leaves the active set alone.
     */
    public synchronized Vector drainAll()
    {
        Vector tasks = new Vector();
        for (int i = 0; i < levelCount; i++)
        {
            ObjectQueue lev = (ObjectQueue)levels.elementAt(i);
            Enumeration enume = lev.elements();
            while (enume.hasMoreElements())
            {
                DataRequest task = (DataRequest)enume.nextElement();
                tasks.addElement(task);
            }
            lev.removeAll();
        }
        return tasks;
    }

    /**
     * Orders requests by ascending priority field; equal priorities and non-DataRequest arguments
     * compare as 0.
     */
    private static class PriorityComparator implements StoreListener
    {

        @Override
        public int compare(Object o1, Object o2)
        {
            if ((o1 instanceof DataRequest) && (o2 instanceof DataRequest))
            {
                DataRequest t1 = (DataRequest)o1;
                DataRequest t2 = (DataRequest)o2;
                if (t1.priority < t2.priority)
                {
                    return -1;
                }
                if (t1.priority > t2.priority)
                {
                    return 1;
                }
            }
            return 0;
        }

        PriorityComparator()
        {
        }
    }
}
