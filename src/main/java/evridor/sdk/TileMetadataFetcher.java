/*
 * Fetches tile metadata with a timestamped request, but skips the network while the last stored
 * update is younger than maxAgeMillis. start either posts a null result to the worker or builds a
 * TimestampedRequest from the stored tile source time and the constructor's zoom, detail and
 * language settings. The inner MetadataListener saves the response timestamp, which also restarts
 * the age window, then hands the entries, or null for an invalid batch, to the current listener.
 * Cancel, error and timeout reach the listener's onError. The two times live in record 1 of a
 * persistent store, read once at construction and rewritten after each handled response.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class TileMetadataFetcher implements AsyncRequest2
{

    private static final String LOG_PREFIX = "[TSM] ";
    

    com.jalnetec.nb.NBContext session;
    /**
     * Freshness window in milliseconds. With 60000 and a last update 30 seconds ago, start answers
     * without sending a request.
     */
    private long maxAgeMillis;
    private MetadataRequest2 request;
    /**
     * MetadataListener reads this field when a callback fires, so a second start before a reply
     * redirects that reply to the newer listener.
     */
    private ResultListener listener;

    // parameters of the metadata request
    private int requestType;
    private int zoomStart;
    private int zoomEnd;
    private int detailLevel;
    private String language;

    private LastUpdateStore store;

    public TileMetadataFetcher(com.jalnetec.nb.NBContext session, long maxAgeMillis,
            int requestType, int zoomStart, int zoomEnd, int detailLevel, String language)
    {
        this.maxAgeMillis = maxAgeMillis;
        this.session = session;
        this.requestType = requestType;
        this.zoomStart = zoomStart;
        this.zoomEnd = zoomEnd;
        this.detailLevel = detailLevel;
        this.language = language;

        store = new LastUpdateStore();
    }

    private void logInfo(Object message)
    {
        
        Logger2.logObjectBit43Level8(LOG_PREFIX + message);
    }

    private void logWarning(Object message)
    {
    
            Logger2.logObjectBit43Level1(LOG_PREFIX + message);
    }

    private void logDebug(Object message)
    {
    
            Logger2.logObjectBit43Level4(LOG_PREFIX + message);
       
    }
    

    @Override
    public void start(ResultListener listener)
    {
        start(listener, false);
    }

    @Override
    public void start(ResultListener listener, boolean forceUpdate)
    {
        // remember listener
        this.listener = listener;

        // check if last update is too old
        long current = System.currentTimeMillis();

        // forceUpdate true always sends. With nothing stored, updateTime is 0, so the age equals
        // the current time and any smaller maxAgeMillis triggers a request.
        if (!forceUpdate && (current - store.getUpdateTime()) < maxAgeMillis)
        {
            logInfo("The last updated data is new enough, don't send TPS");

            if (listener != null)
            {
                // The result is posted to the worker and never delivered inside start. The task
                // calls the listener passed to this start, even if a later start replaces it.
                final ResultListener resultListener = listener;
                NavContext.getInstance().getWorker().post(new Task()
                {
                    @Override
                    public void execute()
                    {
                        resultListener.onResults(null);
                    }
                });
            }

            return;
        }

        // create request
        request = MetadataRequest2.create(new MetadataListener(), session);

        // create timestamped request
        TimestampedRequest tsRequest = new TimestampedRequest(store.getTileSourceTime(),
                requestType);
        tsRequest.setMaxZoom(zoomEnd);
        tsRequest.setMinZoom(zoomStart);
        tsRequest.setDefaultZoom(detailLevel);
        tsRequest.setName(language);
        // One WantedContent entry is always added with the fixed values shown, whatever the
        // constructor arguments were.
        tsRequest.addEntry(new WantedContent((byte) -1, null, "USA"));

        // Every start that sends replaces request, so cancel reaches only the latest one.
        request.startRequest(tsRequest);
    }

    @Override
    public void cancel()
    {
        // Does nothing before the first request is sent, and it does not withdraw a result already
        // posted by a fresh-enough start.
        if (request != null)
        {
            request.cancelRequest();
        }
    }

    /**
     * The record is 16 bytes: tileSourceTime followed by updateTime, written as two longs.
     */
    private class LastUpdateStore
    {

        private static final String RECORD_STORE_NAME = "last_update_tile_source";

        private long tileSourceTime;
        private long updateTime;

        public LastUpdateStore()
        {
            PersistentStore store = null;

            try
            {
                // read the metadata time from persistent store
                store = PersistentStore.openStore(RECORD_STORE_NAME, false);
                // Any exception here, such as a missing store or record, is logged and leaves the
                // fields at 0. A record that ends after the first long keeps tileSourceTime but
                // leaves updateTime at 0.
                byte[] data = store.getRecord(1);

                if (data != null)
                {
                    DataInputStream da = new DataInputStream(new ByteArrayInputStream(data));

                    tileSourceTime = da.readLong();
                    updateTime = da.readLong();
                }
            }
            catch (Exception e)
            {
                logWarning(e);
            }
            finally
            {
                if (store != null)
                {
                    store.closeStore();
                }
            }
        }

        private void save()
        {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bo);
            PersistentStore store = null;

            try
            {
                dos.writeLong(tileSourceTime);
                dos.writeLong(updateTime);

                byte bytes[] = bo.toByteArray();

                store = PersistentStore.openStore(RECORD_STORE_NAME, true);

                // An empty store is given the bytes through readBytes; otherwise record 1 is
                // overwritten with writeRecordFlagged. Write failures are only logged, so the
                // in-memory times stay ahead of the stored ones until the next save succeeds.
                if (store.getRecordCount() < 1)
                {
                    store.readBytes(bytes, 0, bytes.length, true);
                }
                else
                {
                    store.writeRecordFlagged(1, bytes, 0, bytes.length, true);
                }

            }
            catch (Exception e)
            {
                logWarning(e);
            }
            finally
            {
                if (store != null)
                {
                    store.closeStore();
                }
            }
        }

        public long getTileSourceTime()
        {
            return tileSourceTime;
        }

        public void setTileSourceTime(long tileSourceTime)
        {
            this.tileSourceTime = tileSourceTime;
            // updateTime is set only here, so the age that start checks counts from the last
            // handled response, not from the last request.
            updateTime = System.currentTimeMillis();

            this.save();
        }

        public long getUpdateTime()
        {
            return updateTime;
        }

    }

    private class MetadataListener extends AbstractResponseHandler
    {
        @Override
        public void handle(MessageBatch batch, MetadataRequest3 requestInfo)
        {
            // The timestamp is stored before the validity check. An invalid batch therefore still
            // refreshes the age window, and a later start within maxAgeMillis will not retry.
            store.setTileSourceTime(batch.getTimestamp());

            if (listener != null)
            {
                if (batch.isValid())
                {
                    listener.onResults(batch.getEntries());
                }
                else
                {
                    listener.onResults(null);
                }
            }
        }

        @Override
        public void onRequestCancelled(com.jalnetec.nb.NBRequest request)
        {
            NBException e = new NBException(25);

            if (listener != null)
            {
                listener.onError(e);
            }

            logInfo(e);
        }

        /**
         * Nothing to do here; the data arrives through handle.
         */
        @Override
        public void onRequestComplete(com.jalnetec.nb.NBRequest request)
        {

        }

        @Override
        public void onRequestError(NBException e, com.jalnetec.nb.NBRequest request)
        {
            if (listener != null)
            {
                listener.onError(e);
            }

            logWarning(e);
        }

        @Override
        public void onRequestProgress(int percent, com.jalnetec.nb.NBRequest request)
        {

        }

        @Override
        public void onRequestStart(com.jalnetec.nb.NBRequest request)
        {

        }

        @Override
        public void onRequestTimedOut(com.jalnetec.nb.NBRequest request)
        {
            if (listener != null)
            {
                listener.onError(new NBException(0x7d2));
            }

            logWarning("Metadata Source Request Timed Out.");
        }

    }

}
