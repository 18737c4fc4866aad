/*
 * Hands out tile download requests from up to three task queues, one each for prefetch types 1, 2
 * and 3, asking them in that order. addDownloadTask installs a queue, and setLevels supplies the
 * level table and existence checker that every queue reads through the outer instance.
 * nextTileToDownload pulls the next request. reset clears the table and checker and empties the
 * queues, so setLevels is needed again before further downloads.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public class PrefetchManager
{

    public PrefetchManager()
    {
    }

    /**
     * Stops at the first queue giving a non-null request; an NBException from a queue propagates
     * before later queues are asked. The logged type is that of the last queue asked.
     */
    public TileRequest nextTileToDownload()
            throws NBException
    {
        TileRequest request = null;
        byte prefetchType = -1;
        if(typeOneQueue != null)
        {
            prefetchType = typeOneQueue.prefetchType;
            request = typeOneQueue.nextTile();
        }
        if(typeTwoQueue != null && request == null)
        {
            prefetchType = typeTwoQueue.prefetchType;
            request = typeTwoQueue.nextTile();
        }
        if(typeThreeQueue != null && request == null)
        {
            prefetchType = typeThreeQueue.prefetchType;
            request = typeThreeQueue.nextTile();
        }
        if(Logger2.debugEnabled && null != request)
            Logger2.logObjectBit43Level8((new StringBuilder()).append("GetNextNeedDownloadTile:").append(request).append("  PrefetchType:").append(prefetchType).toString());
        return request;
    }

    /**
     * Entry 0 supplies url, owner and priority for the primary tiles; entries from 1 upward are
     * walked in order for the secondary tiles.
     */
    public void setLevels(QueuedRequest levels[], DataLoader existenceChecker)
    {
        this.levels = levels;
        this.existenceChecker = existenceChecker;
    }

    /**
     * Replaces any queue of the same type and restarts its walk; a type 2 task also drops the type
     * 1 queue, and other types are ignored.
     */
    public void addDownloadTask(PrefetchTile selectTiles[], PrefetchTile nonSelectTiles[], byte prefetchType)
    {
        if(Logger2.debugEnabled)
            Logger2.logObjectBit43Level8((new StringBuilder()).append("AddDownloadTask:").append(prefetchType).toString());
        PrefetchTaskQueue pt = new PrefetchTaskQueue(selectTiles, nonSelectTiles, prefetchType);
        if(prefetchType == 1)
            typeOneQueue = pt;
        else
        if(prefetchType == 2)
        {
            typeOneQueue = null;
            typeTwoQueue = pt;
        } else
        if(prefetchType == 3)
            typeThreeQueue = pt;
    }

    /**
     * The queue objects stay installed with their tile arrays emptied; only a later
     * addDownloadTask replaces them.
     */
    public void reset()
    {
        levels = null;
        existenceChecker = null;
        if(typeOneQueue != null)
            typeOneQueue.reset();
        if(typeTwoQueue != null)
            typeTwoQueue.reset();
        if(typeThreeQueue != null)
            typeThreeQueue.reset();
    }

    private QueuedRequest levels[];
    private DataLoader existenceChecker;
    private PrefetchTaskQueue typeOneQueue;
    private PrefetchTaskQueue typeTwoQueue;
    private PrefetchTaskQueue typeThreeQueue;
    private class PrefetchTaskQueue
    {

        /**
         * nonSelectTiles become the primary list walked once at level 0, and selectTiles the
         * secondary list walked again at every later level.
         */
        public PrefetchTaskQueue(PrefetchTile selectTiles[], PrefetchTile nonSelectTiles[], byte prefetchType)
        {
            tileIndex = 0;
            levelIndex = 0;
            primaryTiles = nonSelectTiles;
            secondaryTiles = selectTiles;
            this.prefetchType = prefetchType;
        }

        private TileRequest toNeedTile(PrefetchTile tile)
        {
            return new TileRequest(tile.level, tile.column, tile.row, levels[levelIndex].url, levels[levelIndex].owner, levels[levelIndex].priority);
        }

        private PrefetchTile tileAt(PrefetchTile tiles[], int index)
        {
            return tiles[index];
        }

        public TileRequest nextTile()
                throws NBException
        {
            do
            {
                // Level 0 returns every primary tile in order with no existence check.
                if(levelIndex == 0 && tileIndex != primaryTiles.length)
                {
                    tileIndex++;
                    return toNeedTile(tileAt(primaryTiles, tileIndex - 1));
                }
                if(levelIndex == 0)
                {
                    // With a single level there is no secondary walk, and every later call returns
                    // null.
                    if(levels.length < 2)
                        return null;
                    levelIndex++;
                    tileIndex = 0;
                }
                // A loop rather than a single test, so an empty secondary list passes over all
                // levels. After the last level the indices stay put, and later calls return null
                // again.
                while(tileIndex == secondaryTiles.length)
                {
                    if(levelIndex >= levels.length - 1)
                        return null;
                    levelIndex++;
                    tileIndex = 0;
                }
                PrefetchTile tile = tileAt(secondaryTiles, tileIndex);
                // On a non-urgent level only tiles marked selected are considered.
                if(!levels[levelIndex].urgent && !tile.selected)
                {
                    tileIndex++;
                    continue;
                }
                try
                {
                    // The tile is returned only when the checker reports it ready; otherwise it is
                    // skipped.
                    if(existenceChecker.isReady(tile.level, tile.column, levels[levelIndex].priority))
                    {
                        if(Logger2.debugEnabled)
                            Logger2.logObjectBit43Level8((new StringBuilder()).append("Tile ").append(tile).append("_").append(levels[levelIndex].url).append(" exist on server.").toString());
                        tileIndex++;
                        return toNeedTile(tile);
                    }
                    tileIndex++;
                    if(Logger2.debugEnabled)
                        Logger2.logObjectBit43Level8((new StringBuilder()).append("Tile ").append(tile).append("_").append(levels[levelIndex].url).append(" not exist on server.").toString());
                    continue;
                }
                catch(NBException e)
                {
                    // Only a type 1 queue on an urgent level returns the tile despite the failed
                    // check. Otherwise the error propagates with tileIndex unchanged, so the next
                    // call checks the same tile again.
                    if(prefetchType != 1 || !levels[levelIndex].urgent)
                    {
                        if(Logger2.debugEnabled)
                            Logger2.logObjectBit43Level8((new StringBuilder()).append("Tile ").append(tile).append("_").append(levels[levelIndex].url).append(" exist check error").toString());
                        throw e;
                    }
                    if(Logger2.debugEnabled)
                        Logger2.logObjectBit43Level8((new StringBuilder()).append("Tile ").append(tile).append("_").append(levels[levelIndex].url).append(" exist on server not check LAM").toString());
                    tileIndex++;
                    return toNeedTile(tile);
                }
            } while(true);
        }

        /** Drops the tiles still to walk. */
        void reset()
        {
            primaryTiles = secondaryTiles = new PrefetchTile[0];
            tileIndex = 0;
            levelIndex = 0;
        }

        PrefetchTile primaryTiles[];
        PrefetchTile secondaryTiles[];
        private int tileIndex;
        private byte levelIndex;
        byte prefetchType;
    }

}
