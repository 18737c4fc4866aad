/*
 * Hands map tiles (MarkerItem) to helper threads. Each TileDownloader2 is built with this queue
 * and started in the constructor. enqueueAll adds tiles, skipping any a helper is fetching, then
 * sorts the queue and trims it to the configured limit. takeNext blocks until a tile is queued or
 * the queue stops, and takes from the end. On the primary instance, the first take waits until the
 * requester's map layers exist. stop wakes waiting threads and clears the matching static slot.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.io.IOException;
import java.util.Vector;

/**
 * Queue of MarkerItem requests served by a fixed pool of TileDownloader2 helper threads. As a refresh
 * listener it also cancels and replaces helpers whose request has run longer than the timeout.
 */
class RequestQueue implements RefreshListener
{
    /**
     * Defaults to 10 s. When property 21 is positive, the constructor sets this to that many
     * seconds times 1000, so 15 gives 15000. Because the field is static, the last queue built
     * sets it for both instances.
     */
    private static int timeoutMillis = 10000;
    /**
     * onRefresh skips its timeout sweep while more than this many requests are marked busy.
     */
    private static final int maxBusy = 5;
    private static RequestQueue instance;
    private static RequestQueue secondaryInstance;
    /**
     * Counts per instance, but the count changes only under the RequestQueue class lock, so it is
     * shared by both instances. volatile lets onRefresh read it without that lock.
     */
    private volatile byte busyCount = 0;
    private Vector queue = new Vector();
    private boolean stopped = false;
    /**
     * A value of zero or less means no limit.
     */
    private int queueLimit = 0;
    private int helperCount = 0;
    private TileDownloader2 helpers[];
    private boolean sourceReady = false;
    private boolean secondary = false;

    private RequestQueue()
    {
        try
        {
            // If setting 18 is missing or not a number, the exception is swallowed and the limit
            // stays 0, so the queue is unbounded.
            queueLimit = Integer.parseInt(InternalManager.getInstance().getSettings().getName(18));
        }
        catch (Exception e)
        {
        }
        int timeoutSeconds = InternalManager.getInstance().getIntProperty(21);
        if (timeoutSeconds > 0)
        {
            setTimeoutMillis(1000 * timeoutSeconds);
        }
        // Setting 33 is not guarded: a value that does not parse throws NumberFormatException out
        // of the constructor, and getInstance fails with it.
        helperCount = Integer.parseInt(InternalManager.getInstance().getSettings().getName(33));
        helpers = new TileDownloader2[helperCount];
        for (int ii = 0; ii < helperCount; ii++)
        {
            helpers[ii] = new TileDownloader2(this);
            helpers[ii].start();
        }
        // Registers for onRefresh callbacks, which drive the timeout sweep over the helpers.
        InternalManager.getInstance().addCallback(this);
    }

    static synchronized RequestQueue getInstance()
    {
        if (instance == null)
        {
            instance = new RequestQueue();
        }
        return instance;
    }

    static synchronized RequestQueue getSecondaryInstance()
    {
        if (secondaryInstance == null)
        {
            secondaryInstance = new RequestQueue();
            // The flag is set before the instance is returned. It makes takeNext skip waiting for
            // the tile source.
            secondaryInstance.secondary = true;
        }
        return secondaryInstance;
    }

    private static void setInstance(RequestQueue instance)
    {
        RequestQueue.instance = instance;
    }

    /**
     * Polls until the base, route and traffic layers all exist, waiting up to 2 s per round on
     * this queue's monitor. Because takeNext holds that monitor, wait releases it so enqueueAll
     * can run in the meantime, and its notifyAll can end a round early. The method throws the
     * loader's last error as soon as one is set, or IllegalStateException on the first check after
     * 30000 ms, about 32 s at most.
     */
    private void waitForTileSource(MapLayerLoader maploader) throws NBException
    {
        long waitStart = System.currentTimeMillis();

        while (maploader.getBaseMapLayer() == null
                || maploader.getRouteLayer() == null
                || maploader.getTrafficLayer() == null)
        {
            try
            {
                synchronized (this)
                {
                    wait(2000);
                }
            }
            catch (InterruptedException e)
            {
            }
            NBException x = maploader.getLastError();
            if ((System.currentTimeMillis() > waitStart + 30000) || (x != null))
            {
                if (x != null)
                {
                    throw x;
                }
                throw new IllegalStateException("Failed to get MapTile Source");
            }
        }

        // Set once. Later takes skip the wait, even for tiles from other requesters.
        sourceReady = true;
    }

    private static void setSecondaryInstance(RequestQueue secondaryInstance)
    {
        RequestQueue.secondaryInstance = secondaryInstance;
    }

    private static void setTimeoutMillis(int millis)
    {
        timeoutMillis = millis;
    }

    private void sortQueue(Vector v)
    {
        HeapSorter.sort2(v, new StoreListener()
        {
            @Override
            public int compare(final Object a, final Object b)
            {
                MarkerItem tileA = (MarkerItem) a;
                MarkerItem tileB = (MarkerItem) b;

                float lowerLeaf = tileA.getScale();
                float higherLeaf = tileB.getScale();

                // Equal scales never compare as 0. takeNext serves from the end of the queue and
                // the limit trim drops from the front, so this comparison decides both which tile
                // is fetched next and which is discarded.
                return (lowerLeaf < higherLeaf) ? -1 : 1;
            }
        });
    }

    synchronized MarkerItem takeNext()
    {
        // Interrupts are ignored, so only stop or a new tile ends the wait.
        while (!stopped && queue.size() == 0)
        {
            try
            {
                this.wait();
            }
            catch (InterruptedException e)
            {
            }
        }

        int lastIndex = queue.size() - 1;
        // The queue can be empty here only after stop, so null is returned when the queue is
        // stopped with nothing left in it.
        if (lastIndex < 0)
        {
            return null;
        }
        MarkerItem result = (MarkerItem) queue.elementAt(lastIndex);
        queue.removeElementAt(lastIndex);

        // Defer request until we get the current tile source
        if (!sourceReady && !secondary)
        {
            // If this fails, the tile is reported to its requester and null is returned.
            // sourceReady stays false, so the next take waits again.
            try
            {
                waitForTileSource(((MapTileRequester) result.getSource())
                        .getConnection());
            }
            catch (Exception x)
            {
                ((MapTileRequester) result.getSource()).onError(result, x);
                return null;
            }
        }

        if (LogFlags.DEBUG || LogFlags.networkEnabled)
        {
            CacheStats.getInstance().queueSize = queue.size();
        }

        return result;
    }

    void incrementBusy()
    {
        synchronized (RequestQueue.class)
        {
            busyCount++;
        }
    }

    void decrementBusy()
    {
        synchronized (RequestQueue.class)
        {
            busyCount--;
        }
    }

    synchronized void enqueueAll(Vector v)
    {
        int vsize = v.size();

        for (int ii = 0; ii < vsize; ii++)
        {
            MarkerItem t = (MarkerItem) v.elementAt(ii);
            
            // A tile equal to one that a helper holds right now is skipped, so a repeated request
            // does not fetch it twice.
            boolean alreadyDownloading = false;
            for (int jj = 0; jj < helperCount; jj++)
            {
                if (t.equals(helpers[jj].getCurrentTile()))
                {
                    alreadyDownloading = true;
                    break;
                }
            }
            if (!alreadyDownloading)
            {
                // Removing and re-adding moves an existing entry to the end, which keeps each tile
                // in the queue at most once.
                if (queue.contains(t))
                {
                    queue.removeElement(t);
                }
                queue.addElement(t);
            }
        }

        if(LogFlags.DEBUG || LogFlags.networkEnabled)
        {
            CacheStats.getInstance().queueSize = queue.size();
            if(LogFlags.DEBUG)
            {
                DebugLog2.dumpState();
            }
        }

        sortQueue(queue);

        // Drops tiles from the front until the size is one below the limit. For example, limit 10
        // with 12 queued removes 3 tiles, leaving 9.
        for (int m = queue.size(); queueLimit > 0 && m >= queueLimit; m--)
        {
            MarkerItem tile = (MarkerItem) queue.elementAt(0);
            queue.removeElementAt(0);

            // notify the error
            if (tile.getSource() != null)
            {
                ((MapTileRequester) tile.getSource()).onError(
                    tile, new Exception("Discarding due to queue limit"));
            }
        }

        // Wakes helpers blocked in takeNext, and any thread waiting inside waitForTileSource.
        notifyAll();
    }

    /**
     * Matches listeners by identity. Tiles already taken by a helper are left alone. Walking
     * backward keeps unvisited indices from shifting. Returns how many tiles were removed.
     */
    synchronized int removeByListener(KeyValueStore listener)
    {
        int removed = 0;
        for (int ii = queue.size() - 1; ii >= 0; ii--)
        {
            MarkerItem t = (MarkerItem) queue.elementAt(ii);
            if (t.getSource() == listener)
            {
                queue.removeElementAt(ii);
                removed++;
            }
        }

        if(LogFlags.DEBUG || LogFlags.networkEnabled)
        {
            CacheStats.getInstance().queueSize = queue.size();
            if(LogFlags.DEBUG)
            {
                DebugLog2.dumpState();
            }
        }
        return removed;
    }

    synchronized boolean removeRequest(MarkerItem tile)
    {
        // Returns false if the tile is not queued, including when a helper has already taken it.
        return queue.removeElement(tile);
    }

    @Override
    public void onRefresh() 
    {
        // The sweep runs without the queue monitor and reads helper state directly.
        if (stopped || busyCount > maxBusy)
        {
            return;
        }

        long timeNow = System.currentTimeMillis();
        for (int ii = 0; ii < helperCount; ii++)
        {
            long time = helpers[ii].getRequestStartTime();
            // A start time of -1 marks a helper with no request in flight. Other helpers may run
            // up to timeoutMillis.
            if (time == -1 || (timeNow - time) <= timeoutMillis)
            {
                continue;
            }

            MarkerItem tile = helpers[ii].getCurrentTile();
            if (tile != null)
            {
                // The helper is cancelled and the timeout is reported to the requester. A newly
                // started helper then takes the same slot, so the pool size stays fixed.
                helpers[ii].cancel();
                ((MapTileRequester) tile.getSource()).onError(tile,
                    new IOException("Timedout"));

                if (LogFlags.networkEnabled)
                {
                    ConfigLog.writeRasterTileReplyError(tile, 0,
                        2002,
                        "helper heart beat");
                }

                helpers[ii] = new TileDownloader2(this);
                helpers[ii].start();
            }
        }
    }

    synchronized void stop()
    {
        // Waiting takers wake up. Tiles still queued are still handed out, and takeNext returns
        // null only once the queue is empty.
        stopped = true;
        notifyAll();

        synchronized (RequestQueue.class)
        {
            // Clears only this queue's static slot, so the next matching getter builds a new
            // queue. The helpers of this queue are not touched here.
            if (!secondary)
            {
                setInstance(null);
            }
            else
            {
                setSecondaryInstance(null);
            }
        }
    }
}
