/*
 * Keeps tiles as files under rootPath in the session's file store. Each file holds a 52-byte
 * header, made of 34 id chars and then the version zero-padded to 18, followed by the tile data.
 * add writes through a temporary file and a rename, and find reads the header back; both record a
 * CachedResource in the tiles table, which getCachedTile consults first. usedSize tracks bytes on
 * disk so add can evict files once cacheSize megabytes is reached, sparing ids present in the
 * table.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class TileStoreImpl
        implements TileStore
{

    /**
     * usedSize starts from the directory's current size, so files already present count toward the
     * limit.
     */
    public TileStoreImpl(int cacheSize, String rootPath)
    {
        evictBatchSize = -1;
        this.cacheSize = cacheSize;
        this.rootPath = rootPath;
        store = NavContext.getInstance().getSession().getFileStore();
        tiles = new Hashtable();
        if(!store.exists(rootPath))
            store.makeDirectories(rootPath);
        usedSize = store.size(rootPath);
    }

    /**
     * The long cast keeps the byte limit from overflowing int; for example, cacheSize 10 gives
     * 10,485,760 bytes. The batch size is fixed at the first eviction as 30% of the file count,
     * truncated, so 200 files give about 60. Only files whose delete succeeds are subtracted from
     * usedSize.
     */
    private void evictIfOverLimit()
    {
        if(usedSize < (long)cacheSize * 0x100000)
            return;
        if(evictBatchSize < 0)
            evictBatchSize = (int)(0.29999999999999999D * (double)store.list(rootPath).length);
        String evictList[] = (new SortedFileIndex(evictBatchSize, rootPath)).listSorted();
        for(int i = 0; i < evictList.length; i++)
        {
            if(tiles.containsKey(evictList[i]))
                continue;
            long size = store.size(filePathFor(evictList[i]));
            if(store.deleteFile(filePathFor(evictList[i])))
                usedSize -= size;
        }

    }

    protected static void logException(Exception exception)
    {
        Logger2.logExceptionBit43Level1(exception);
    }

    /**
     * Uses name.tmp when the final file is absent, and otherwise the first free name.tmp0,
     * name.tmp1 and so on; with x and x.tmp0 present it returns x.tmp1.
     */
    private String tempPathFor(String filePath)
    {
        if(store.exists(filePath))
            return tempPathWithIndex(filePath, 0);
        else
            return filePath + ".tmp";
    }

    private String tempPathWithIndex(String filePath, int index)
    {
        String tempPath = filePath + ".tmp" + index;
        if(store.exists(tempPath))
            return tempPathWithIndex(filePath, index + 1);
        else
            return tempPath;
    }

    protected static void logDebug(Object msg)
    {
        Logger2.logObjectBit43Level8(logPrefix + msg);
    }

    protected static void logInfo(Object msg)
    {
        Logger2.logObjectBit43Level1(logPrefix + msg);
    }

    protected static void logError(Object msg)
    {
        Logger2.logObjectBit43Level4(logPrefix + msg);
    }

    public void add(VersionedDataSource source)
            throws NBException
    {
        // Eviction runs before the write, so the new tile's size is not part of this check.
        evictIfOverLimit();
        String id = source.getSourceName();
        String filePath = filePathFor(id);
        String tempFilePath = tempPathFor(filePath);
        InputStream contentStream = null;
        try
        {
            // Prepends the 52-byte header to the source data, using the source URL as the id.
            contentStream = new TileHeaderStream(source);
            int ret = store.writeStream(tempFilePath, contentStream, null);
            // A non-zero code from writeStream removes the partial temporary file and becomes an
            // NBException with the translated file error.
            if(ret != 0)
            {
                logError("Exception Happened When Saving " + tempFilePath);
                store.deleteFile(tempFilePath);
                throw new NBException(NBException.translateFileOperationErrorCode(ret));
            }
            contentStream.close();
            // If the old file cannot be deleted, the temporary file is deleted and this throws
            // before the rename.
            if(store.exists(filePath))
            {
                long oldSize = store.size(filePath);
                if(!store.deleteFile(filePath))
                {
                    logError("Unable to remove file " + filePath);
                    store.deleteFile(tempFilePath);
                    throw new NBException(6506);
                }
                usedSize -= oldSize;
            }
            if(!store.rename(tempFilePath, filePath))
            {
                logError("Unable to rename file [" + tempFilePath + "] to [" + filePath + "]");
                store.deleteFile(tempFilePath);
                throw new NBException(6507);
            }
            // The table entry is added only after the rename succeeds, so a failed add leaves the
            // table unchanged.
            CachedResource resource = new CachedResource(source, rootPath, 52);
            synchronized(tiles)
            {
                tiles.put(id, resource);
            }
            long len = store.size(filePath);
            usedSize += len;
        }
        catch(IOException ioe)
        {
            logException(ioe);
            store.deleteFile(tempFilePath);
            throw new NBException(9500, "Cannot read the tile InputStream", ioe);
        }
        finally
        {
            if(contentStream != null)
                try
                {
                    contentStream.close();
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
        }
    }

    /**
     * Drops the table entry, then reads the stored file past its 52-byte header. That body goes to
     * add wrapped in a TileBodyStream, so the file is rewritten through add rather than deleted.
     */
    public void remove(VersionedDataSource source)
            throws NBException
    {
        synchronized(tiles)
        {
            tiles.remove(source.getSourceName());
        }
        String filePath = filePathFor(source.getSourceName());
        InputStream is = store.openStream(filePath);
        try
        {
            is.skip(52L);
            add(new TileBodyStream(source, is, false));
        }
        catch(IOException e)
        {
            logError("Met Exception " + e + " when skipping file " + filePath);
        }
        finally
        {
            if(is != null)
                try
                {
                    is.close();
                }
                catch(IOException e)
                {
                    logError("Unable to close stream " + filePath);
                }
        }
    }

    /**
     * Deletes the whole directory and recreates it empty; the tiles table and usedSize are not
     * changed here.
     */
    public void clear()
            throws NBException
    {
        store.deleteWithProgress(rootPath, null);
        store.makeDirectories(rootPath);
    }

    protected String filePathFor(String versionlessId)
    {
        return rootPath + "/" + versionlessId;
    }

    /**
     * Null or empty ids are rejected. A table hit returns at once; otherwise the file header is
     * read and the result is stored in the table. A missing file or an unreadable header gives
     * null.
     */
    public VersionedDataSource find(String versionlessId)
            throws NBException
    {
        if(versionlessId == null || "".equals(versionlessId))
            throw new IllegalArgumentException("Null Content Id");
        VersionedDataSource cachedTile = getCachedTile(versionlessId);
        if(cachedTile != null)
            return cachedTile;
        String filePath = filePathFor(versionlessId);
        if(!store.exists(filePath))
        {
            logError("Trying to get " + filePath + ", but failed");
            return null;
        }
        store.touch(filePath);
        DataInputStream inputStream = null;
        try
        {
            inputStream = new DataInputStream(store.openStream(filePath));
            // Header: 34 bytes of id, then up to 18 bytes of zero-padded version
            byte head[] = new byte[52];
            inputStream.readFully(head);
            // The id bytes are decoded with the platform default charset.
            String tileId = new String(head, 0, 34);
            int len;
            // Stops at the first zero byte. A version of 3.1 fills bytes 34 to 36, so len ends at
            // 37 and the version has 3 chars; a full 18-char version runs to 52.
            for(len = 34; len < 52 && head[len] != 0; len++);
            String version = new String(head, 34, len - 34);
            CachedResource resource = new CachedResource(versionlessId, tileId, version, rootPath, 52);
            try
            {
                inputStream.close();
            }
            catch(IOException e)
            {
                logError(e);
            }
            // already closed, so the finally block must not close it again
            inputStream = null;
            synchronized(tiles)
            {
                tiles.put(versionlessId, resource);
            }
            return resource;
        }
        catch(IOException e)
        {
            logInfo("Decode NBM file header failure!");
            logException(e);
        }
        finally
        {
            if(inputStream != null)
                try
                {
                    inputStream.close();
                }
                catch(IOException e)
                {
                    logError(e);
                }
        }
        return null;
    }

    /**
     * A table entry counts only while isCached holds; otherwise it is removed under the same lock,
     * and null sends find back to disk.
     */
    protected VersionedDataSource getCachedTile(String versionlessId)
    {
        synchronized(tiles)
        {
            CachedResource tile = (CachedResource)tiles.get(versionlessId);
            if(tile != null)
                if(tile.isCached())
                {
                    String filePath = filePathFor(versionlessId);
                    store.touch(filePath);
                    logDebug("Hit in cache! Tile = " + tile);
                    return tile;
                } else
                {
                    logError(tile + " in cache, but has been removed in storage.");
                    tiles.remove(versionlessId);
                }
        }
        return null;
    }

    private final int cacheSize;
    private final String rootPath;
    private final Hashtable tiles;
    private final com.jalnetec.pal.store.FileStore store;
    protected long usedSize;
    protected static String logPrefix = "[Tile Store Impementation] ";
    /**
     * Header layout: idLength plus versionLength equals headerLength, so 34 + 18 = 52.
     */
    protected static final int idLength = 34;
    protected static final int versionLength = 18;
    public static final int headerLength = 52;
    protected static final int initialOffset = 0;
    private static final int bytesPerMegabyte = 0x100000;
    /**
     * Count handed to SortedFileIndex for each eviction; it is -1 until the first eviction
     * computes it.
     */
    private int evictBatchSize;

    protected static class TileHeaderStream extends InputStream
    {

        /**
         * read indexes the first 34 id chars, so the id needs at least 34, and any beyond that are
         * never emitted. A version over 18 chars is rejected because it would not fit the padded
         * field.
         */
        public TileHeaderStream(String version, String id, InputStream is)
        {
            super();
            idChars = id.toCharArray();
            versionChars = version.toCharArray();
            if(versionChars.length > 18)
            {
                throw new IllegalArgumentException("Too long Version Number");
            } else
            {
                tileStream = is;
                return;
            }
        }

        /**
         * Takes the source URL as the id and opens the source stream at construction.
         */
        public TileHeaderStream(VersionedDataSource source)
                throws IOException
        {
            this(source.getVersion(), source.getSourceUrl(), source.openStream());
        }

        public void close()
                throws IOException
        {
            tileStream.close();
        }

        // Emits the 52-byte header (id chars, then zero-padded version chars) before the tile data
        public int read()
                throws IOException
        {
            if(index < 34)
            {
                int ch = idChars[index];
                index++;
                return ch;
            }
            if(index < 34 || index >= 52)
                return tileStream.read();
            int ch = 0;
            if(index - 34 < versionChars.length)
                ch = versionChars[index - 34];
            index++;
            return ch;
        }

        private final char idChars[];
        private final char versionChars[];
        private int index;
        private InputStream tileStream;

    }


}
