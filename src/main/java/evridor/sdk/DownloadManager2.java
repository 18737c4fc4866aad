package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.pal.network.HttpResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Downloads the added {@link DataRequest} items on a pool of background threads,
 *  taking them from a priority queue.
 */
public class DownloadManager2
{
    /**
     *  Use this constant to check {@link DownloadListener#onDownloadItemProcessed(int, DataRequest, int)}.
     */
    static public final int RESULT_SUCCESS = 0;
    
    /**
     *  Use this constant to check {@link DownloadListener#onDownloadItemProcessed(int, DataRequest, int)}.
     */
    static public final int RESULT_FAILED  = 1;
    
    /**
     *  Use this constant to check {@link DownloadListener#onDownloadItemProcessed(int, DataRequest, int)}.
     */
    static public final int RESULT_CANCELED = 2;

    /**
     *  This is used to identify this library in the log files.
     */
    static public final String TAG                 = "[DM] ";
    
    static private final int  DEFAULT_CONCURRENCY  = 1;
    
    static private final int  DEFAULT_RETRY_COUNT  = 0;
    
    /**
     * Guards waiting and waking of the download threads and the removal of finished items from the
     * queue; every notifyAll is made while holding it, so a wakeup cannot fall between a thread's
     * check and its wait.
     */
    final private Object      threadLock = new Object();
    private final DownloadThread[] threads;
    private volatile boolean  paused = false;
    
    private int                  threadCount;
    private com.jalnetec.pal.network.HttpClient         connectionFactory;
    private DownloadListener     listener;
    private PriorityRequestQueue queue;

    /**
     *  Use this constructor if all added {@link DataRequest} are to be
     *  given to the same {@link DownloadListener} using the minimum
     *  number of levels.
     *
     *  @param connectionFactory The factory used to open the connections.
     *
     *  @param listener DownloadListener to notify at various process steps.
     *
     *  @param concurrent How many Threads to use in the background to download the 
     *                    {@link DataRequest}.
     */
    public DownloadManager2(final com.jalnetec.pal.network.HttpClient connectionFactory,
                            final DownloadListener listener,
                            final int concurrent)
    {
        // One priority level.
        this(connectionFactory, listener, concurrent, 1);
	}

    /**
     *  Use this constructor if all added {@link DataRequest} are to be
     *  given to the same {@link DownloadListener} using the specified number
     *  of levels.
     */
    public DownloadManager2(final com.jalnetec.pal.network.HttpClient connectionFactory,
                            final DownloadListener listener,
                            final int concurrency,
                            final int levels)
    {
        // Quota is allocated per priority by default.
        this(connectionFactory, listener, concurrency, levels, true);
    }
    
    /**
     *  Use this constructor if all added {@link DataRequest} are to be
     *  given to the same {@link DownloadListener} using specified number of levels
     *  and allocate downloading quota per priority.
     */
    public DownloadManager2(final com.jalnetec.pal.network.HttpClient connectionFactory,
    					   final DownloadListener listener,
                           final int concurrency,
                           final int levels,
                           final boolean allocatePerPriority)
    {
        this.connectionFactory  = connectionFactory;
        this.listener           = listener;
        this.threadCount        = concurrency;
        // The queue is assigned before any thread starts, because each thread dequeues from it as
        // soon as it runs.
        this.queue              = new PriorityRequestQueue(levels, allocatePerPriority);
        //
        //  Start all the Threads.
        //
        this.threads = new DownloadThread[this.threadCount];
        
        for (int i = 0; i < this.threadCount; i++)
        {
            this.threads[i] = new DownloadThread();
            this.threads[i].start();
        }
    }
    
    /**
     *  Use this method to signal the listener of the item that a certain item is done.
     */
    private void notifyProcessed(final DataRequest item, final int status)
    {
        final DownloadListener listener = getListener(item);
        
        listener.onDownloadItemProcessed(item.level, item, status);
    }
    
    /**
     *  Use this method to signal DownloadListener to determine the URL for this item.
     */
    private String buildItemUrl(final DataRequest item)
    {
        final DownloadListener listener = getListener(item);
        
    	return listener.onBuildDownloadItemUrl(item);
    }
    
    /**
     *  Use this method to figure out which DownloadListener should handle
     *  this item.
     */
    private DownloadListener getListener(final DataRequest item)
    {
        // The manager-wide listener always wins over the item's payload. With neither set this
        // throws, including from the callbacks made after a download.
        final DownloadListener listener = (this.listener != null) ? this.listener :
                                          (item.payload != null)  ? item.payload   : null;
        
        if (listener == null)
        {
            throw new IllegalArgumentException();
        }
        
        return listener;
    }
    
    /**
     *  This method adds items to the waiting queue with the default priority.
     *
     *  @param items The {@link Vector} of {@link DataRequest} to download.
     *
     */
    public void addItems(final Vector items)
    {
        addItems(0, items);
    }

    /**
     * This method adds an item to the waiting queue with the given priority
     *
     * @param request
     *            The {@link DataRequest} to download.
     *
     */
    public void addItem(final int priority, final DataRequest request)
    {
        // Threads are woken only when the queue reports that it accepted the request.
        if (this.queue.enqueue(priority, request))
        {
            DebugLog3.logObjectBit40Level8(TAG + "added: " + priority + "; " + request);
            
            synchronized (this.threadLock)
            {
                this.threadLock.notifyAll();
            }
        }
    }
    
    /**
     *  This method add an item with default priority.
     */
    public void addItem(final DataRequest request)
    {
    	addItem(0, request);
    }

    /**
     *  This method adds item to the waiting queue with the given top priority.
     *
     *  @param items The {@link Vector} of {@link DataRequest} to download.
     */
    public void addItems(final int priority, final Vector items)
    {
        if (this.queue.enqueueAll(priority, items))
        {
            DebugLog3.logObjectBit40Level8(TAG + "added items: " + priority);
            
            synchronized (this.threadLock)
            {
                this.threadLock.notifyAll();
            }
        }
    }
    
    /**
     *  This method removes a waiting item and reports it as canceled.
     */
    public void removeItem(DataRequest request)
    {
        DebugLog3.logObjectBit40Level8(TAG + "remove item: " + request);
        
        // RESULT_CANCELED is reported only when the queue actually removed the request; a request
        // it does not hold gets no callback.
        if (this.queue.removeFromAllLevels(request))
        {
            notifyProcessed(request, RESULT_CANCELED);
            
            DebugLog3.logObjectBit40Level8(TAG + "item removed");
        }
    }
    
    /**
     *  This method allows to clear a top priority group quickly.
     */
    public void removeItemsByPriority(final int priority)
    {
        DebugLog3.logObjectBit40Level8(TAG + "remove all items: " + priority);
        
        // Cancel callbacks run on the caller's thread, outside threadLock.
        final Vector drained = this.queue.drainLevel(priority);
        
        for (int i = 0, c = drained.size(); i < c; i++)
        {
            final DataRequest request = (DataRequest) drained.elementAt(i);
            
            notifyProcessed(request, RESULT_CANCELED);
            
            DebugLog3.logObjectBit40Level8(TAG + "removed: " + request);
        }
    }

    /**
     *  This method stops the Threads running, but will keep the Queue intact.
     */
    public void destroy()
    {
        // Threads stop between items: a download in progress runs to completion and still reports
        // its result. The entries are nulled, so this must be called at most once.
        for (int i = 0; i < this.threadCount; i++)
        {
            this.threads[i].stopThread();
            this.threads[i] = null;
        }
        
        DebugLog3.logObjectBit40Level8(TAG + "destroyed");
    }
    
    /**
     *  This method pauses the downloads.
     */
    public void pause()
    {
        // No wakeup is needed; threads check the flag before taking the next item. Downloads
        // already in progress are not interrupted.
        this.paused = true;
        
        DebugLog3.logObjectBit40Level8(TAG + "paused");
    }
    
    /**
     *  This method removes all waiting items and reports them as canceled.
     */
    public void removeAll()
    {
        DebugLog3.logObjectBit40Level8(TAG + "remove all items");
        
        final Vector drained = this.queue.drainAll();
        
        for (int i = 0, c = drained.size(); i < c; i++)
        {
            final DataRequest request = (DataRequest) drained.elementAt(i);
            
            notifyProcessed(request, RESULT_CANCELED);
            
            DebugLog3.logObjectBit40Level8(TAG + "removed: " + request);
        }
    }
    
    /**
     *  This method resumes the downloads and wakes up the waiting Threads.
     */
    public void start()
    {
        this.paused = false;
        
        // Waiting threads must recheck paused and the queue after the flag is cleared.
        synchronized (this.threadLock)
        {
            this.threadLock.notifyAll();
        }
        
        DebugLog3.logObjectBit40Level8(TAG + "started");
    }
    
    /**
     *  This method does nothing.
     */
    public void onIdle()
    {
    }
    
    /**
     *  The connection parameters of a single download.
     */
    private class RequestParams implements com.jalnetec.pal.network.NetworkConfig
    {
        final Hashtable headers;
        final String url;
        final int     offset;
        
        RequestParams(final DataRequest request)
        {
            this.headers = request.headers;
            // Asks the listener for the URL here, so a missing listener throws while the request
            // is being built.
            final String url = buildItemUrl(request);
            
            DebugLog3.logObjectBit40Level8(TAG + "DownloadThread downloading from " + url);
            
            this.url = url;
            this.offset = request.getOffset();
        }

        @Override
        public boolean getFlag(final String key)
        {
            return NavContext.getInstance().getTransportInfo().getBooleanProperty(key);
        }

        @Override
        public Object getObject(final String key)
        {
            // Only "default_apn" is answered; every other key gives null.
            if ("default_apn".equals(key))
            {
                return NavContext.getInstance().getTransportInfo().getValidServices();
            }

            return null;
        }

        @Override
        public String getHostName()
        {
            return this.url;
        }

        @Override
        public String getProperty(final String key)
        {
            // A per-request header overrides every built-in value below.
            if (this.headers != null && this.headers.get(key) != null)
            {
                return (String) this.headers.get(key);
            }
            
            if (key == "request.type")
            {
                return "GET";
            }

            if (key == "replies_count")
            {
                return "1";
            }

            // Sent only for a resumed download. For example, offset 1024 gives "1024"; offset 0
            // falls through to the transport info.
            if (key == "http_range_first_byte_position")
            {
                if (this.offset != 0)
                {
                    return Integer.toString(this.offset);
                }
            }
            
            return NavContext.getInstance().getTransportInfo().getProperty(key);
        }

        @Override
        public int getPort()
        {
            return 0;
        }

        @Override
        public String getClientId()
        {
            byte[] guid = NavContext.getInstance().getTransportInfo().getClientGuid();
            String guidString = null;
            // A null GUID yields null, and the request is sent without one.
            if (guid != null)
            {
                // format into hex string for http usage
                guidString = CryptoUtil.toHex(guid);
            }else
            {
                DebugLog3.logObjectBit60Level1("clientGUID is null. Will not specify it in HTTP request");
            }

            return guidString;
        }
    }
    
    /**
     *  This class contains the download routine.
     */
    private class DownloadThread extends com.jalnetec.nb.NBThread
    {
        private volatile boolean stopped = false;
        
        public DownloadThread()
        {
            super("Download Thread");
        }
        
        /**
         *  This method downloads a single item and reports the result to its listener.
         *
         *  @param item The item to download.
         */
        private void downloadItem(final DataRequest item)
        {
            final RequestParams requestParams;
            try
            {
                requestParams = new RequestParams(item);
            }
            catch (RuntimeException ex)
            {
                synchronized (threadLock)
                {
                    queue.removeActive(item);
                }
                
                notifyProcessed(item, RESULT_FAILED);
                throw ex;
            }
            boolean success = false;
            
        	try
            {
                final com.jalnetec.pal.network.HttpNetworkConnection connection;
                try
                {
                    // Wrapped so that a failure to open is reported through the NBException path
                    // below.
                    connection = connectionFactory.request(requestParams);
                }
                catch (IOException ex)
                {
                    throw new NBException(2004, " Fail to open connection. ", ex);
                }
                                                                      
                if (connection != null)
                {
                    final InputStream inputStream = connection.openInputStream();
                    
                    if (inputStream != null)
                    {
                        int contentLength;
                        try
                        {
                            // A missing or non-numeric header makes parseInt throw, so the content
                            // length is recorded as 0.
                            contentLength = Integer.parseInt(connection.getHeaderField("content-length"));
                        }
                        catch (Exception ex)
                        {
                            DebugLog3.logObjectBit40Level8("Fail to get content length:" + ex.getMessage());
                            contentLength = 0;
                        }
                        
                        // Kept in the item's values so the listener can read it.
                        String ETag = connection.getHeaderField("ETag");
                        if (ETag != null)
                            item.values.put("ETag", ETag);
                        
                        item.setContentLength(contentLength);
                        
                        // Success depends only on the listener's return value; the stream is
                        // closed after the listener returns.
                        try
                        {
                            success = getListener(item).onDownloadItemStreamAvailable(item.level, item, inputStream);
                        }
                        finally
                        {
                            inputStream.close();
                        }
                    }
                    else
                    {
                        throw new NBException(
                        		5404,
                        		"null returned opening stream from " + requestParams.url);
                    }
                }
                else
                {
                    throw new NBException(
                    		2004,
                    		"null returned getting connection for " + requestParams.url);
                }
            }
            catch (NBException ex)
            {
                DebugLog3.logObjectBit40Level8(TAG + "DownloadThread NBException thrown downloading " + requestParams.url);
                DebugLog3.logExceptionBit40Level8(ex);
                getListener(item).onDownloadItemError(item.level, item, ex);
            }
        	catch (HttpResponseException ex)
            {
                DebugLog3.logObjectBit40Level8(TAG + "DownloadThread unhandled exception thrown downloading " + requestParams.url);
                DebugLog3.logExceptionBit40Level8(ex);
                // The HTTP status is translated into an NBException code for the listener.
                getListener(item).onDownloadItemError(item.level, item, 
                		new NBException(NBException.translateHttpStatusErrorCode(ex.getHttpResponseCode()), ex.getInnerException()));
            }
            catch (Exception ex)
            {
            	DebugLog3.logObjectBit40Level8(TAG + "DownloadThread unhandled exception thrown downloading " + requestParams.url);
            	DebugLog3.logExceptionBit40Level8(ex);
            	// Any other failure reaches the listener wrapped in an NBException.
            	getListener(item).onDownloadItemError(item.level, item, new NBException(51, ex));
            }
            finally
            {
                // Runs on every outcome, so an error callback is always followed by
                // onDownloadItemProcessed with RESULT_FAILED.
                synchronized (threadLock)
                {
                    queue.removeActive(item);
                }
                

                // Called after the item leaves the active set and outside threadLock.
                notifyProcessed(item, (success) ? RESULT_SUCCESS : RESULT_FAILED);
            }
        }
        
        /**
         *  Return the next item from the queue or null if not wake up or interrupted.
         */
        private DataRequest takeNextItem()
        {
            DataRequest item = null;
            
            do
            {
                try
                {
                    synchronized (threadLock)
                    {
                        // paused and stopped are checked before dequeueing, so a paused or
                        // stopping thread never takes an item. The check and the wait are under
                        // the same lock that addItem and start notify on.
                        if (paused || stopped || (item = queue.dequeue()) == null)
                        {
                            // A stopped thread skips the wait and returns null, which lets run()
                            // exit.
                            if (!stopped)
                            {
                                DebugLog3.logObjectBit40Level8(TAG + "DownloadThread waiting ...");
                                
                                // notifyAll wakes every thread, so waking does not mean an item is
                                // available.
                                threadLock.wait();
                            }
                        }
                        else
                        {
                            DebugLog3.logObjectBit40Level8(TAG + "Got element: " + item);
                            
                            break;
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt is treated like a wakeup.
                    DebugLog3.logExceptionBit40Level8(e);
                }
                
                DebugLog3.logObjectBit40Level8(TAG + "DownloadThread woke up ...");
            }
            while (paused && !stopped);

            return item;
        }
        
        /**
         *  While running, download items.
         */
        @Override
        public void run()
        {
            DebugLog3.logObjectBit40Level8(TAG + "DownloadThread starting state: " + (paused ? "PAUSED" : "RESUMED"));
            
            // stopped is checked only between items.
            while (!stopped)
            {
                try
                {
                    // Null means the thread only woke up; there is nothing to download.
                    final DataRequest item = takeNextItem();
                    
                    if (item != null)
                    {
                        downloadItem(item);
                    }
                }
                catch (Throwable t)
                {
                    // Log the failure and keep the thread alive.
                    DebugLog3.logObjectBit40Level8(t);
                }
            }
            
            DebugLog3.logObjectBit40Level8(TAG + "DownloadThread exiting");
        }
        
        /**
         *  This will stop the Thread of execution.
         */
        public void stopThread()
        {
            synchronized (threadLock)
            {
                // Set under the lock so a thread cannot miss it between its check and its wait.
                this.stopped = true;
                
                threadLock.notifyAll();
            }
        }
    }
}
