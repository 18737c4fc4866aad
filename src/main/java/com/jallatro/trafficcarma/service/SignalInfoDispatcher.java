/*
 * Turns the SPaT socket stream into a steady, throttled list of signal states. When the shared
 * socket needs a connection, connect opens it, and its subscriber splits each update into one
 * SpatSignalInfo per SpatData entry and puts them on a blocking queue. A repeating io task takes
 * them one at a time and merges them into a synchronized map keyed by signal ID. The interval
 * flowable that connect returns reads that map every 500 ms under the same lock and emits
 * non-empty snapshots on the main thread, including a no-data entry when the map stays empty.
 * disconnect tears these pieces down.
 */
package com.jallatro.trafficcarma.service;

import com.jallatro.trafficcarma.data.dsrc.ServiceVehicle;
import com.jallatro.trafficcarma.data.dsrc.SpatData;
import com.jallatro.trafficcarma.data.dsrc.SpatSignalInfo;
import com.jallatro.trafficcarma.data.dsrc.SpatUpdate;
import com.jallatro.trafficcarma.data.iface.dsrc.ISignalInfoWebSocketConnector;
import com.jallatro.trafficcarma.util.monitoring.TimeStamper;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.reactivestreams.Subscription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * Buffers SPaT updates from the socket in a queue and folds them into one entry per signal ID on an
 * io thread. Every 500 ms it emits a snapshot list on the main thread.
 */
@EBean
public class SignalInfoDispatcher implements ISignalInfoWebSocketConnector{
    /**
     * Shared label for the logger and for the TimeStamper marks.
     */
    private static final String tag = "SignalInfoDispatcher";

    static private Logger log = LoggerFactory.getLogger(tag);
    /**
     * Handle for the repeating task that drains inboundSpatInfoQueue; it is disposed before a new
     * connection starts a fresh task, and on disconnect.
     */
    private Disposable spatInfoRetrieverDisposable;

    @Bean
    protected SpatWebSocket spatWebSocketConnector;

    /**
     * Unbounded hand-off between the socket callback, which puts, and the io retriever, which
     * blocks on take.
     */
    private BlockingQueue<SpatSignalInfo> inboundSpatInfoQueue;

    // Latest signal info per signal ID, consumed on each interval cycle
    private Map outBoundSpatInfoMap;
    /**
     * Backing map for outBoundSpatInfoMap; every access goes through the synchronized wrapper,
     * whose monitor both the retriever and spatInfoProcessor hold.
     */
    private HashMap<String, SpatSignalInfo> spatMap;
    /**
     * Holds at most one NODATA entry, whose fail time marks when the map was first found empty;
     * see hasNoData.
     */
    private List<SpatSignalInfo> noDataContainer;

    private Flowable<List<SpatSignalInfo>> signalInfoDispatcherFlowable;
    /**
     * Set while the interval flowable has a subscriber, so disconnect can cancel it; reset to null
     * on cancel or termination.
     */
    private Subscription signalInfoDispatcherSubscription;
    private Disposable spatWebSocketDisposable;
    /**
     * Whole seconds the map must stay empty before a NODATA entry is emitted.
     */
    private final long NODATA = 2;
    /**
     * Whole seconds between the fail times of two entries with equal server times before the newer
     * one is marked STALE.
     */
    private final long STALEDATA = 2;
    private boolean PROCESSUPDATES = true;

    @AfterInject
    void init() {
        inboundSpatInfoQueue = new LinkedBlockingDeque<SpatSignalInfo>();


        spatMap = new HashMap();
        // Iterating a synchronizedMap view needs a manual lock on the wrapper, which is why the
        // retriever and the processor both use synchronized (outBoundSpatInfoMap) around their
        // whole read-modify steps.
        outBoundSpatInfoMap = Collections.synchronizedMap(spatMap);

        noDataContainer = new ArrayList<SpatSignalInfo>();
        signalInfoDispatcherSubscription = null;
    }

    public Flowable<List<SpatSignalInfo>> connect(final String token) {
        //clear both queues upon starting up connection
        inboundSpatInfoQueue.clear();
        // This runs even when the socket is reused, so the first snapshot after any connect holds
        // only data received after the call.
        outBoundSpatInfoMap.clear();

        // A socket that is connected or still connecting is left alone, with its reader and
        // retriever running; only a new interval flowable is built below.
        if(spatWebSocketConnector.needsConnection()) {
            // A socket that closed by itself was never disconnected here: end its reader first.
            if (spatWebSocketDisposable != null) spatWebSocketDisposable.dispose();
            if (spatInfoRetrieverDisposable != null) spatInfoRetrieverDisposable.dispose();
            // The callback puts into a deque of default capacity Integer.MAX_VALUE, so put waits
            // only if that many entries pile up.
            spatWebSocketDisposable = spatWebSocketConnector.connect(token).subscribe(
                    new Consumer<SpatUpdate>() {
                        @Override
                        public void accept(SpatUpdate spatUpdate) throws Exception {
                            if(spatUpdate.getPayload() != null) {
                                int idx=0;
                                SpatData[] spatData = spatUpdate.getPayload().getSpatData();
                                List<ServiceVehicle> vehicles = spatUpdate.getPayload().getEmergency_vehicles();
                                for (SpatData data : spatData) {
                                    // idx pairs the n-th SpatData with the n-th emergency vehicle;
                                    // with three SpatData and two vehicles, the third info gets
                                    // null.
                                    SpatSignalInfo info = new SpatSignalInfo(data, getServiceVehiceAt(vehicles,idx++));
                                    inboundSpatInfoQueue.put(info);
                                }
                            } else {
                                log.debug("Empty SPAT Data");
                            }
                        }
                    }
            );

            // fromRunnable runs spatInfoRetriever once per subscription, and repeat resubscribes
            // as soon as it completes, so each run handles one queued item and the loop goes on
            // until this disposable is disposed.
            spatInfoRetrieverDisposable = Completable.fromRunnable(spatInfoRetriever)
                    .subscribeOn(Schedulers.io())
                    .repeat()
                    .subscribe();
        }

        // Each tick builds a snapshot on a computation thread; the filter drops empty snapshots,
        // and results are delivered on the main thread.
        signalInfoDispatcherFlowable = Flowable.interval(500, TimeUnit.MILLISECONDS)
                .map(item ->
                {
                    log.debug(String.format("Flowable.interval %d", item));
                    return spatInfoProcessor();
                })
                .filter(list -> list != null && !list.isEmpty())
                .doOnSubscribe(signalInfoDispatcherSubscription -> this.signalInfoDispatcherSubscription = signalInfoDispatcherSubscription)
                .doOnCancel(() -> signalInfoDispatcherSubscription = null)
                .doOnTerminate(() -> signalInfoDispatcherSubscription = null)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());

        return signalInfoDispatcherFlowable;
    }

    private ServiceVehicle getServiceVehiceAt(List<ServiceVehicle> vehicles, int i) {
        // Returns null when there is no vehicle list or i is past its end, e.g. i = 2 with two
        // vehicles gives 2 > 1.
        if (vehicles == null || i > (vehicles.size()-1)) return null;
        return vehicles.get(i);
    }

    public void disconnect() {
        // Acts only on a connected socket: the empty key set is sent while the socket can still
        // carry it, then the reader, the retriever and any interval subscriber are stopped.
        if(spatWebSocketConnector.isConnected()) {
            spatWebSocketConnector.removeSpatSignalGroups();
            spatWebSocketConnector.disconnect();
            TimeStamper.mark(tag, "DISCONNECTING SOCKET");
            spatWebSocketDisposable.dispose();
            spatInfoRetrieverDisposable.dispose();
            if(signalInfoDispatcherSubscription != null)
                signalInfoDispatcherSubscription.cancel();
        }
    }

    @Override
    public void setSpatSignalGroups(List<String> keys) {
        spatWebSocketConnector.setSpatSignalGroups(keys);
    }

    @Override
    public void removeSpatSignalGroups() {
        spatWebSocketConnector.removeSpatSignalGroups();
    }

    @Override
    public boolean isConnected() {
        return spatWebSocketConnector.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return spatWebSocketConnector.isConnecting();
    }

    /**
     * Each run takes one queued info, blocking until one arrives, and merges it under the map
     * lock. A new signal ID is added as is, and a colour change replaces the entry outright. With
     * the same colour, an entry already emitted (not NEW) is replaced by the incoming one, marked
     * STALE or UPDATE and keeping the earlier start time. An entry still NEW is kept, and the
     * incoming info is dropped.
     */
    private Runnable spatInfoRetriever = new Runnable() {
        @Override
        public void run() {
            try {
                SpatSignalInfo spatInfo = inboundSpatInfoQueue.take();

                synchronized (outBoundSpatInfoMap) {
                    if (outBoundSpatInfoMap.containsKey(spatInfo.getSignalID())) {
                        SpatSignalInfo prevInfo = (SpatSignalInfo) outBoundSpatInfoMap.get(spatInfo.getSignalID());
                        //if signal colors differ, replace new, regardless of signal status
                        if (prevInfo.getSignalColor() != spatInfo.getSignalColor()) {
                            log.debug("PHASE COLOR CHANGED, REPLACE AS NEW QUEUE\n" + spatInfo);
                            outBoundSpatInfoMap.put(spatInfo.getSignalID(), spatInfo);
                        }
                        else if (prevInfo.getSignalStatus() != SpatSignalInfo.SignalStatus.NEW && PROCESSUPDATES) {
                            //replace with updated signal info, same sig color but status of update, will snag on next interval cycle
                            if (isStale(prevInfo, spatInfo)) {
                                TimeStamper.mark(tag, "STALE DATA FOUND");
                                // As STALE, spatInfoProcessor emits a copy of it on the next tick
                                // and then sets the map entry pending.
                                spatInfo.setSignalStatus(SpatSignalInfo.SignalStatus.STALE).setSignalColor(SpatSignalInfo.SignalColor.GRAY);
                            } else {
                                spatInfo.markUpdate();
                            }
                            //update
                            spatInfo.setStartTime(prevInfo.getStartTime());
                            outBoundSpatInfoMap.put(spatInfo.getSignalID(), spatInfo);
                            log.debug("SPATUPDATE\n" + spatInfo);

                        } else {
                            log.debug("LEAVING NEW UPDATE IN QUEUE\n" + prevInfo);
                        }
                    }
                    else {
                            //new sequence in signal group queue added
                        log.debug("QUEUEING NEW SEQUENCE\n" + spatInfo);
                            outBoundSpatInfoMap.put(spatInfo.getSignalID(), spatInfo);
                        }
                    }
            } catch (InterruptedException ex) {
                // An interrupted take ends this run with nothing merged; the repeat in connect
                // starts another run unless it has been disposed.
                log.debug(ex.getMessage(), ex);
            }
        }
    };

    /**
     * Called once per interval tick; the whole read and cleanup happens under the map lock.
     */
    private List<SpatSignalInfo> spatInfoProcessor() {

        synchronized (outBoundSpatInfoMap) {
            List<SpatSignalInfo> processedList = new ArrayList<SpatSignalInfo>(outBoundSpatInfoMap.size());

            if(outBoundSpatInfoMap.size()>0) {
                //found data, clear no data container
                noDataContainer.clear();

                // NEW and PENDINGNEXTUPDATE entries go into the list as the map's own objects.
                // STALE and UPDATE ones are copied before markPending changes the map entry, so
                // the emitted copy keeps its status. Statuses not listed here add nothing.
                for(SpatSignalInfo spatInfo : (Collection<SpatSignalInfo>)outBoundSpatInfoMap.values()) {
                    switch (spatInfo.getSignalStatus()) {
                        case NEW:
                            processedList.add(spatInfo);
                            spatInfo.markPending();
                            break;
                        case STALE:
                            //copy stale data
                            processedList.add(spatInfo.copy());
                            spatInfo.markPending();
                            break;
                        case UPDATE:
                            //copy update data
                            processedList.add(spatInfo.copy());
                            spatInfo.markPending();
                            break;
                        case PENDINGNEXTUPDATE:
                            processedList.add(spatInfo);
                            break;
                    }
                }

                //clear expired entries from outBoundSpatInfoMap
                Iterator keys = outBoundSpatInfoMap.keySet().iterator();
                // Expired entries are removed only after the snapshot is built, so an entry whose
                // remaining time reached 0 still appears once; removal goes through the iterator,
                // because changing the map directly during iteration would throw
                // ConcurrentModificationException.
                while(keys.hasNext()){
                    SpatSignalInfo spatSignalInfo = (SpatSignalInfo)outBoundSpatInfoMap.get(keys.next());
                    if(spatSignalInfo.getRemainingTime()<=0) {
                        keys.remove();
                    }
                }
            } else {
                //no data
                if(hasNoData()) {
                    // When hasNoData returns true it has just put a fresh NODATA entry at index 0.
                    processedList.add(noDataContainer.get(0));
                    TimeStamper.mark(tag, "NO DATA FAIL");
                }

            }
            return processedList;
        }
    }

    /**
     * Each call on an empty map builds a NODATA entry stamped now. The first call only stores it
     * and returns false; later calls return true, and restart the timer with the new entry, once
     * NODATA whole seconds have passed. With ticks every 500 ms from t = 0, the checks at 0.5 to
     * 1.5 s yield 0 or 1 and return false, and the check at 2.0 s returns true; until truncates,
     * so 1.9 s counts as 1.
     */
    private boolean hasNoData() {
        SpatSignalInfo noDataSpatInfo = new SpatSignalInfo()
                .setFailTime(ZonedDateTime.now())
                .setSignalColor(SpatSignalInfo.SignalColor.GRAY)
                .setStartTime(1)
                .setRemainingTime(1)
                .setSignalStatus(SpatSignalInfo.SignalStatus.NODATA)
                .setSignalState(SpatSignalInfo.SignalState.UNAVAILABLE);

        boolean retVal = false;
        if (noDataContainer.size()>0) {
            //if no data has lasted NODATA seconds or longer, show no data and restart the timer
            long secondsPastNoData = noDataContainer.get(0).getFailTime().until(noDataSpatInfo.getFailTime(), ChronoUnit.SECONDS);
            if(secondsPastNoData >= NODATA) {
                noDataContainer.clear();
                noDataContainer.add(noDataSpatInfo);
                retVal = true;
            }
        } else {
            noDataContainer.add(noDataSpatInfo);
        }
        return retVal;
    }

    /**
     * Only entries with equal server times can be stale; then their fail times must be at least
     * STALEDATA whole seconds apart, e.g. 3 s apart gives true, while 1.5 s truncates to 1 and
     * gives false.
     */
    private boolean isStale(SpatSignalInfo prevSpatInfo, SpatSignalInfo nextSpatInfo) {
        boolean retVal = false;

        //same server time in both entries, consider stale once STALEDATA seconds have passed
        if (prevSpatInfo.getServerTime().isEqual(nextSpatInfo.getServerTime())) {
            long secondsPastNoData = prevSpatInfo.getFailTime().until(nextSpatInfo.getFailTime(), ChronoUnit.SECONDS);
            if(secondsPastNoData >= STALEDATA) {
                retVal = true; //stale data
            }
        }
        return retVal;
    }
}
