package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataItem;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.HttpResponseException;
import com.jalnetec.pal.network.NBUnknownHostException;
import com.jalnetec.pal.network.NetworkConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to manage the multi-threaded downloads of data items, by
 * maintaining a pool of download threads.
 */
public class DownloadManager {

    /**
     * This is the default buffer size used for the stream reader.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

    /**
     * Upper bound for a buffer sized from Content-Length; larger or unusable values fall back to
     * DEFAULT_BUFFER_SIZE.
     */
    private static final int MAX_BUFFER_SIZE = 8 * 1024;

    /**
     * The number of download levels supported.
     */
    private static final int LEVEL_COUNT = 2;

    /**
     * This is the prefix for the log output. It is intended
     * to help identify which subsystem the reported status is from when
     * viewing the log.
     */
    private static final String LOG_PREFIX = "[DDH] ";

    /**
     * The implementation of the data callback interface used in the constructor
     */
    private final DataCallback listener;

    /**
     * The thread pool of worker threads which will download data as it becomes
     * available
     */
    private final DownloadThread[] threads;

    /**
     * This is the number of threads in the threadpool. It is const after
     * construction.
     */
    private final int threadCount;

    /**
     * The priority queue of items to be downloaded.
     */
    private final PriorityDataQueue queue;

    /**
     * The lock object used for synchronization
     */
    private final Object lock = new Object();

    /**
     * This flag is used to pause or resume the downloads. Downloads start paused.
     */
    private volatile boolean paused = true;
    private final HttpClient connectionHandler;
    /**
     * Indexed directly by a data type byte, so only types 0 to 6 are valid; any other value throws
     * ArrayIndexOutOfBoundsException in pauseDataType and resumeDataType.
     */
    private boolean[] pausedTypes;

    /**
     * Constructor. This class has an internal thread pool from which the back
     * end requests will be issued. This constructor will not return until the
     * pool had been created. On construction, the thread pool will enter the
     * Paused state until <code>resumeDownloads</code> is called.
     *
     * @param connectionHandler the connection handler to be used by this instance. This value is const after
     *                          construction. A value of <code>null</code> will result in an
     *                          IllegalArgumentException being thrown from the constructor.
     * @param listener          the implementation of the DataCallback interface to be notified of downloaded items This value is const
     *                          after construction. A value of <code>null</code> will result in an
     *                          IllegalArgumentException being thrown from the constructor.
     * @param threadCount       the number of parallel threads to instantiate This value is const after
     *                          construction. A value less than <code>1</code> value will result in an
     *                          <code>IllegalArgumentException</code> being thrown from the constructor.
     * @throws <code>IllegalArgumentException</code> If any of the parameters does not meet the documented
     *                       requirements.
     */
    public DownloadManager(com.jalnetec.pal.network.HttpClient connectionHandler, DataCallback listener, int threadCount) {

        if (connectionHandler == null) {
            throw new IllegalArgumentException("Invalid connection handler");
        }

        if (listener == null) {
            throw new IllegalArgumentException("Invalid listener");
        }

        if (threadCount <= 0) {
            throw new IllegalArgumentException("Invalid worker thread count");
        }

        // Permanent values
        this.connectionHandler = connectionHandler;
        this.listener = listener;
        this.threadCount = threadCount;

        // Create the queue and the worker threads
        queue = new PriorityDataQueue(LEVEL_COUNT);

        // Workers start at once but only wait, because paused is still true; none reads
        // pausedTypes until a resume, which needs the finished constructor.
        threads = new DownloadThread[this.threadCount];
        for (int i = 0; i < this.threadCount; i++) {
            threads[i] = new DownloadThread();
            threads[i].start();
        }

        pausedTypes = new boolean[7];
        for(int i = 0;i< 7;i++){
            pausedTypes[i] = false;
        }
    }

    /**
     * Calls into the <code>DataCallback</code> implementation provided to the
     * constructor to retrieve the target location to use for the input item.
     *
     * @param level  Level of the item
     * @param source Item to be downloaded
     * @return the target location of the item, can be null
     */
    private String targetNameOf(int level, DataItem source) {

        return listener.getTargetName(level, source);
    }

    /**
     * Adds a new group of items to be downloaded, selected by dataset type.
     *
     * @param level       level of the item
     * @param dataSetType type of the dataset
     */
    public void enqueueByType(int level, byte dataSetType) {

        synchronized (lock) {
            queue.removeByType(level, dataSetType);
        }
    }

    /**
     * Add an item to queue of items to download
     *
     * @param level     Level of the item
     * @param dataSetId Dataset id of the item
     * @param itemId    Id of the item
     */
    public void enqueueItem(int level, String dataSetId, String itemId) {
        synchronized (lock) {
            queue.removeItem(level, dataSetId, itemId);
        }
    }

    /**
     * @param level        level of the item
     * @param dataSetItems dataSetItems
     */
    public void enqueueItems(int level, String[] dataSetItems) {
        synchronized (lock) {
            queue.removeByDatasetIds(level, dataSetItems);
        }
    }

    /**
     * Enables the download of items in a given level.
     *
     * @see #disableLevel(int)
     * @param level level of the item
     */

    public void enableLevel(int level) {
        if (level < 0 || level >= LEVEL_COUNT) {
            throw new IllegalArgumentException("level not in valid range");
        }

        // Waiting workers must be woken to see the newly enabled level; otherwise they keep
        // waiting until some other notification.
        synchronized (lock) {
            queue.setMaxLevel(level);
            // wake up all the threads
            lock.notifyAll();
        }
    }

    /**
     * Disables the download of items in a given level.
     *
     * @see #enableLevel(int)
     * @param level level of the item
     */
    public void disableLevel(int level) {
        synchronized (lock) {
            queue.clearLevel(level);
        }
    }

    /**
     * Checks if a level is active.
     *
     * @param level level of the item
     * @return boolean True if active
     */
    public boolean isLevelActive(int level) {

        return !queue.isQueueEmpty(level);
    }

    /**
     * Releases the internal thread pool and cleans up any other acquired
     * resources. This call does not wait for pending downloads to complete
     *
     */
    public void destroy() {

        // Only sets each stop flag and wakes waiters; a worker in the middle of a download first
        // finishes that item, and nothing joins the threads.
        for (int i = 0; i < threadCount; i++) {
            threads[i].stopThread();
            threads[i] = null;
        }
    }

    /**
     * Adds a new item to the internal download queue.
     *
     * @param level  Level of the item
     * @param source item to be added to the download queue
     */
    public void addItem(int level, DataItem source) {
        // A paused worker would only go back to waiting, so notifying is skipped while paused.
        synchronized (lock) {
            queue.enqueue(level, source);
            if (!paused) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Holds this, then lock. Code that already holds lock must not then take this, or it can
     * deadlock against these methods.
     */
    public synchronized void pauseDataType(byte dataType){
        synchronized (lock) {
            if(!pausedTypes[dataType]){
                pausedTypes[dataType] = true;
                Logger2.logObjectBit38Level8(LOG_PREFIX + "Downloading of datatype[" + dataType + "] has been PAUSED");
                lock.notifyAll();
            }
        }
    }

    public synchronized void resumeDataType(byte dataType){
        synchronized (lock) {
            if (pausedTypes[dataType]) {
                pausedTypes[dataType] = false;
                Logger2.logObjectBit38Level8(LOG_PREFIX + "Downloading of datatype[" + dataType + "] has been RESUMED");
                lock.notifyAll();
            }
        }
    }

    /**
     * Check if an item is still in the queue to be downloaded.
     *
     * @param source item to check
     * @return boolean Indicates whether the item is still pending
     */
    public boolean isHeadPending(DataItem source) {
        return queue.isHeadPending(source);
    }

    /**
     * Pauses new downloads from being started. Downloads that are mid-stream
     * cannot be stopped. This method is idempotent.
     *
     * @see #resumeDownloads()
     */
    public synchronized void pauseDownloads() {
        synchronized (lock) {
            if (!paused) {
                paused = true;
                Logger2.logObjectBit38Level8(LOG_PREFIX + "DownloadThread has been PAUSED");
                lock.notifyAll();
            }
        }
    }

    /**
     * Resumes new downloads from being started. This method is idempotent.
     *
     * @see #pauseDownloads()
     */
    public synchronized void resumeDownloads() {
        synchronized (lock) {
            if (paused) {
                paused = false;
                Logger2.logObjectBit38Level8(LOG_PREFIX + "DownloadThread has been RESUMED");
            }
            // Resuming all downloads also clears every per-type pause.
            for(int i=0;i< 7;i++){
                pausedTypes[i] = false;
            }

            lock.notifyAll();
        }
    }

    /**
     * This method returns the current number of pending downloads.
     *
     * @return int Indicates the number of items pending download.
     */
    public synchronized int getPendingCount() {

        return queue.getMaxLevel();
    }

    /**
     * Empties the queue and closes each worker's current stream, so a read blocked in
     * onDataAvailable fails and that worker takes its error path. A failed close is logged and the
     * loop goes on.
     */
    public void cancelAll() {
        synchronized (lock) {
            queue.removeAll();
            
            for (int i = 0; i < threads.length; i++) {
                try {
                    if (null != threads[i].stream) {
                        threads[i].stream.close();
                    }
                } catch (IOException e) {
                    Logger2.logExceptionBit38Level8(e);
                    Logger2.logObjectBit38Level8(LOG_PREFIX + "Force close all the streams");
                }
            }
        }
    }

    /**
     * Worker Thread implementation which handles downloading data from the
     * back end and passing that data to the listener.
     *
     */
    private class DownloadThread extends com.jalnetec.nb.NBThread {

        /**
         * Read without the lock at the top of run, so it must be volatile for the change to be
         * seen.
         */
        private volatile boolean stopped = false;
        /**
         * Kept as a field so cancelAll can close it from another thread; non-null only during a
         * download.
         */
        InputStream stream = null;

        /**
         * Constructor
         */
        public DownloadThread() {
            super("Download Thread");
        }

        /**
         * Takes items from the download queue and downloads them until the
         * thread is stopped.
         */
        @Override
        public void run() {
            Logger2.logObjectBit38Level8(LOG_PREFIX + "DownloadThread starting " + "state: " + (paused ? "PAUSED" : "RESUMED"));
            // Exits only through stopped; takeNextItem may return null, which just loops again.
            while (true) {
                if (stopped) {
                    break;
                }
                try {
                    // get an item to download
                    PriorityDataQueue.QueueEntry item = takeNextItem();

                    if (item != null) {
                        // download it
                        downloadItem(item);
                    }
                } catch (Throwable t) {
                    // Caught so one failing item never ends the worker thread.
                    Logger2.logObjectBit38Level2(t);
                }
            }
            Logger2.logObjectBit38Level8(LOG_PREFIX + "DownloadThread exiting");
        }


        /**
         * Stops the thread.
         */
        public void stopThread() {
            synchronized (lock) {
                stopped = true;
                lock.notifyAll();
            }
        }

        /**
         * Request settings for one download. hostName is the whole target location returned by the
         * listener.
         */
        private class HostRequestConfig implements NetworkConfig {

            final String hostName;
            HostRequestConfig(String hostName) {
                this.hostName = hostName;
            }

            @Override
            public boolean getFlag(String usage) {
                return NavContext.getInstance().getTransportInfo().getBooleanProperty(usage);
            }

            @Override
            public Object getObject(String key) {
                if ("default_apn".equals(key)) {
                    return NavContext.getInstance().getTransportInfo().getValidServices();
                } else {
                    return null;
                }
            }

            @Override
            public String getHostName() {
                return hostName;
            }

            @Override
            public String getProperty(String key) {
                // Requests always use GET and expect one reply; other keys go to the transport
                // settings.
                if (key.equalsIgnoreCase("request.type")) {
                    // Always request with GET.
                    return "GET";
                } else if (key.equalsIgnoreCase("replies_count")) {
                    return "1";
                } else {
                    return NavContext.getInstance().getTransportInfo().getProperty(key);
                }
            }

            @Override
            public int getPort() {
                return 0;
            }

            /**
             * A missing client GUID gives null, so the id is left out of the request.
             */
            @Override
            public String getClientId() {
                byte[] guid = NavContext.getInstance().getTransportInfo().getClientGuid();
                if (guid != null) {
                    return CryptoUtil.toHex(guid);
                } else {
                    Logger2.logObjectBit38Level4("clientGUID is null. Will not specify it in HTTP request");
                    return null;
                }
            }
        }

        /**
         * finishEntry decides whether this was the last pending entry for the item; only then are
         * onError, retry and notifyDone triggered. succeeded stays false on every exception path.
         */
        private void downloadItem(PriorityDataQueue.QueueEntry element) {
            Logger2.logObjectBit38Level8(LOG_PREFIX + "DownloadThread " + "downloading level " + (element.getLevel() == 0 ? "ON " + "DEMAND" : "PRELOAD") + " item " + element.getItem().toString());
            String item = null;
            boolean succeeded = false;
            boolean lastItem = false;
            com.jalnetec.pal.network.HttpNetworkConnection connection = null;
            try {
                try {
                    item = targetNameOf(element.getLevel(), element.getItem());
                    if (item != null) {
                        Logger2.logObjectBit38Level8(LOG_PREFIX + "DownloadThread downloading from " + item);
                        NetworkConfig nc = new HostRequestConfig(item);
                        connection = connectionHandler.request(nc);
                        if (connection != null) {
                            stream = connection.openInputStream();
                            if (stream == null) {
                                throw new NBException(5404, "null returned opening " + "stream from " + item);
                            } else {
                                // Example: Content-Length "512" gives a 512-byte buffer; "20000",
                                // "0" or a non-number keeps 8192.
                                int bufferSize = DEFAULT_BUFFER_SIZE;
                                Logger2.logObjectBit38Level8("Content-Length: " + connection.getHeaderField("Content-Length"));
                                String contentLen = connection.getHeaderField("Content-Length");
                                if (contentLen != null) {
                                    try {
                                        int tempSize = Integer.parseInt(contentLen);
                                        if (tempSize <= MAX_BUFFER_SIZE && tempSize != 0) {
                                            bufferSize = tempSize;
                                        }
                                    } catch (NumberFormatException nfe) {
                                    }
                                }
                                Logger2.logObjectBit38Level8(LOG_PREFIX + "Buffer size: " + bufferSize);
                                // create a buffered stream to access the raw data
                                // stream
                                BufferedInputStream is = new BufferedInputStream(stream, bufferSize);
                                // The listener consumes the stream here; its return value becomes
                                // the success flag passed to notifyDone.
                                succeeded = listener.handleStream(element.getLevel(), element.getItem(), is);
                                // Queue state is changed only while holding lock, the same monitor
                                // the workers wait on.
                                synchronized (lock) {
                                    lastItem = queue.removeEntry(element);
                                }
                            }
                        } else {
                            throw new NBException(2004, "null returned getting " + "connection for " + item);
                        }
                    } else {
                        throw new NBException(5404, "base URL not exists for item " + ": " + element.getItem());
                    }
                } catch (NBException ne) {
                    Logger2.logObjectBit38Level1(LOG_PREFIX + "DownloadThread " + "NBException thrown downloading " + item);
                    Logger2.logExceptionBit38Level1(ne);
                    synchronized (lock) {
                        lastItem = queue.removeEntry(element);
                    }

                    // Errors are reported once per item, for the last finishing entry, not for
                    // each failed attempt.
                    if (lastItem) {
                        reportError(element, ne);
                    }
                } catch (HttpResponseException re) {
                    Logger2.logObjectBit38Level2(LOG_PREFIX + "DownloadThread " + "HttpResponseException" + " thrown downloading " + item);
                    Logger2.logExceptionBit38Level2(re);
                    synchronized (lock) {
                        lastItem = queue.removeEntry(element);
                    }

                    if (lastItem) {
                        reportError(element, new NBException(NBException.translateHttpStatusErrorCode(re.getHttpResponseCode()), re.getInnerException()));
                    }
                } catch (NBUnknownHostException e) {
                    Logger2.logObjectBit38Level2(LOG_PREFIX + "DownloadThread " + "NBUnknownHostException thrown downloading " + item);
                    Logger2.logExceptionBit38Level2(e);
                    synchronized (lock) {
                        lastItem = queue.removeEntry(element);
                    }

                    if (lastItem) {
                        reportError(element, new NBException(9450, e));
                    }
                } catch (Exception e) {
                    Logger2.logObjectBit38Level2(LOG_PREFIX + "DownloadThread " + "unhandled exception thrown downloading " + item);
                    Logger2.logExceptionBit38Level2(e);
                    synchronized (lock) {
                        lastItem = queue.removeEntry(element);
                    }
                    if (lastItem) {
                        // This path never retries, unlike reportError.
                        listener.notifyError(element.getLevel(), element.getItem(), new NBException(51, e));
                    }
                }
            } finally {
                // release the connection and report completion of the last entry
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (IOException ie) {
                        Logger2.logObjectBit38Level4("Failed to close HTTP Connection");
                        Logger2.logExceptionBit38Level4(ie);
                    }
                }
                // Cleared so cancelAll no longer closes a stream from a finished download.
                stream = null;

                // Runs after any error report and requeue, for both success and failure.
                if (lastItem) {
                    listener.notifyDone(element.getLevel(), element.getItem(), succeeded);
                }
            }
        }

        /**
         * The listener hears the error before a retry is queued.
         */
        private void reportError(PriorityDataQueue.QueueEntry element, NBException exception) {
            listener.notifyError(element.getLevel(), element.getItem(), exception);

            if (shouldRetry(element, exception)) {
                synchronized (lock) {
                    queue.insertItem(element.getLevel(), element.getItem(), element.getRemainingRetries());
                }
            }
        }

        /**
         * Both arguments are required; null throws IllegalArgumentException.
         */
        private boolean shouldRetry(PriorityDataQueue.QueueEntry entry, NBException exception) {
            if (entry == null) {
                throw new IllegalArgumentException("invalid Element");
            }
            if (exception == null) {
                throw new IllegalArgumentException("invalid NBException");
            }
            // Only codes 5000 to 5999 are retried, and only while consumeRetry allows. Example:
            // 5404 (no target location or null stream) can be requeued; 2004 and 9450 never are.
            return exception.getErrorCode() >= 5000 && exception.getErrorCode() <= 5999 ? entry.consumeRetry() : false;
        }

        /**
         * Blocks until work is available or the thread stops. May return null when woken while
         * unpaused with nothing queued; the caller simply asks again.
         */
        private PriorityDataQueue.QueueEntry takeNextItem() {
            PriorityDataQueue.QueueEntry retVal = null;

            do {
                Logger2.logObjectBit38Level8(LOG_PREFIX + "DownloadThread checking " + "for " + (queue.getMaxLevel() == 0 ? "ON DEMAND ONLY" : "ANY") + " work");
                try {
                    synchronized (lock) {
                        if ((paused == false) && (stopped == false)) {
                            // Types marked in pausedTypes are passed to the queue when it picks
                            // the next entry.
                            retVal = queue.takeNextPending(pausedTypes);
                            if (retVal != null) {
                                Logger2.logObjectBit38Level8(LOG_PREFIX + "DownloadThread returning " + (retVal.getLevel() == 0 ? "ON DEMAND" : "PRELOAD") + " item " + retVal.getItem().toString());
                                return retVal;
                            }
                        }
                        // A stopped thread must not wait, or it would never exit.
                        if (stopped == false) {
                            // nothing to download, wait for a notification
                            Logger2.logObjectBit38Level8(LOG_PREFIX + "DownloadThread waiting ...");
                            // Woken by addItem, enableLevel, the pause and resume methods, and
                            // stopThread.
                            lock.wait();
                        }
                    }
                } catch (InterruptedException ie) {
                    Logger2.logExceptionBit38Level1(ie);
                }
                // Only a paused, running thread loops here; once unpaused it returns so run
                // rechecks stopped.
                Logger2.logObjectBit38Level8(LOG_PREFIX + "DownloadThread woke up ...");
            } while (paused && !stopped);
            return retVal;
        }

    }

}
