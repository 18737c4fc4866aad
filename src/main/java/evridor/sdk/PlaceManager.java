/*
 * Keeps the user's recent places, favorites and super favorites in local stores, and syncs recents
 * and favorites with a server. Each public operation wraps its work in an Updatable task, adds it
 * to a shared queue and posts a dispatcher to the context handler. The dispatcher runs one task
 * per post and, if that task reports ready, posts again while tasks remain. Results reach callers
 * through listeners posted on the main thread, and edits schedule a delayed check that uploads
 * local changes. Sync tasks report not ready, so the queue pauses until their network callback
 * resumes dispatch, and init must run before anything is queued.
 */
package evridor.sdk;

import android.util.Log;

import com.evridor.common.LTKContext;
import com.evridor.common.data.FavoritePlace;
import com.evridor.common.data.Place;
import com.evridor.common.internal.MainThreadPoster;
import com.evridor.common.internal.NBIContextImpl;
import com.evridor.common.internal.SdkConfig;
import com.evridor.search.place.FavoritePlaceManager;
import com.evridor.search.place.PlaceError;
import com.evridor.search.place.RecentPlaceManager;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Used as a process-wide singleton obtained from getInstance; the package-private constructor does
 * no setup, which is left entirely to init.
 */
public class PlaceManager {
    private static final String TAG = "PlaceManager";
    /**
     * Capacities passed to the recent, favorite and super favorite ORMs in init and reported by
     * getRecentLimit and getFavoriteLimit.
     */
    private static final int MAX_RECENTS = 100;
    private static final int MAX_FAVORITES = 200;
    private static final int MAX_SUPER_FAVORITES = 4;
    private static PlaceManager sInstance;

    /**
     * Listeners are called on the main thread after a server snapshot is applied to the matching
     * store; null means nobody is notified.
     */
    private ChangeListener recentsListener;
    private ChangeListener favoritesListener;
    private ChangeListener superFavoritesListener;
    private LTKContext ltkContext;
    /**
     * Set once by init so repeated init calls skip setup.
     */
    private boolean initialized = false;
    private DatabaseOpenHelper storeContext;
    private PlaceStore favoriteStore;
    private PlaceStore recentStore;
    /**
     * Holds the last known server generation per sync name, "recents" and "favorites", which is
     * compared against server values to decide whether to sync.
     */
    private GenerationalStore syncState;
    private PlaceOrm<Place> recentPlaces;
    private PlaceOrm<FavoritePlace> favorites;
    private PlaceOrm<FavoritePlace> superFavorites;
    private PlaceSyncManager syncManager;
    /**
     * Created in init; tasks may be added from any calling thread while the dispatcher polls them
     * on the context handler.
     */
    private ConcurrentLinkedQueue<Updatable> taskQueue;

    PlaceManager() {
    }

    /**
     * Base for queued work: ready by default, so the dispatcher moves straight on to the next
     * task, and not finished, so hasBlockingTask ignores it.
     */
    abstract static class DefaultTask implements Updatable {
        public boolean isReady() {
            return true;
        }

        public boolean isFinished() {
            return false;
        }
    }

    /**
     * SUPER maps to the super favorites ORM; every other type, including NORMAL, uses the normal
     * favorites ORM.
     */
    private PlaceOrm<FavoritePlace> storeFor(FavoritePlace.Type type) {
        PlaceOrm<FavoritePlace> result = favorites;

        if (type == FavoritePlace.Type.SUPER) {
            result = superFavorites;
        }

        return result;
    }

    private PlaceOrm<FavoritePlace> storeFor(FavoritePlace place) {
        return storeFor(place.getFavoriteType());
    }

    public interface UpdateListener {
        public void onUpdate();
    }

    public interface ChangeListener {
        public void notifyChanged();
    }

    /**
     * Every enqueue posts its own dispatch step, so a new task triggers a dispatch even while an
     * earlier sync task has paused the chain.
     */
    private void enqueue(Updatable updatable) {
        this.taskQueue.add(updatable);
        scheduleDispatcher("enqueue...");
    }

    /**
     * Only when the ORM reports unsynced changes, posts a delayed syncRequestIfNeeded on the main
     * thread: 5 s with the local cache flag, 50 s otherwise. Several edits within that window each
     * post their own check.
     */
    private void scheduleSync(PlaceOrm places) {
        if (places.hasChanged()) {
            MainThreadPoster.getInstance().postDelay(new Runnable() {
                public void run() {
                    syncRequestIfNeeded();
                }
            }, SdkConfig.useLocalCache ? 5000L : 50000L);
        }
    }

    /**
     * Both checks are evaluated before combining, so neither is skipped; true if local data
     * changed or the server reports a newer generation for recents or favorites.
     */
    private boolean needsSync(Syncable syncables[]) {
        boolean rhs = hasChanged();
        boolean lhs = hasNewerGeneration(syncables);

        return rhs || lhs;
    }

    /**
     * Keeps the dispatch chain going after a task or callback finishes; does nothing on an empty
     * queue.
     */
    private void scheduleDispatchIfPending(String from) {
        if (!this.taskQueue.isEmpty()) {
            scheduleDispatcher(from);
        }
    }

    /**
     * Posts one dispatch step to the context handler; the from text is used only in log lines.
     */
    private void scheduleDispatcher(String from) {
        if (SdkConfig.useLocalCache) {
            Log.i(TAG, "scheduleJccDispatcher from: " + from);
        }

        postToContext(new Runnable() {

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "executeJccDispatcher from: " + reason);
                }

                // If the queue turns out empty, ran stays true and scheduleDispatchIfPending then
                // stops on the empty queue.
                boolean ran = true;
                Updatable r = null;

                r = taskQueue.poll();

                if (r != null) {
                    r.run();
                    // A task that reports not ready ends the chain here; its own callback must
                    // call scheduleDispatchIfPending to resume it.
                    ran = r.isReady();
                } else {
                    System.out.println("runnable is empty");
                }

                if (ran) {
                    scheduleDispatchIfPending("self");
                }
            }

            // Lets the anonymous class store the reason in its field before the runnable is
            // posted.
            Runnable init(String reason) {
                this.reason = reason;

                return this;
            }

            private String reason;
        }.init(from));
    }

    /**
     * Skips null listeners; the call is posted to the main thread rather than made on the
     * dispatcher thread.
     */
    private void notifyListener(final ChangeListener listener) {
        if (listener != null) {
            MainThreadPoster.getInstance().post(new Runnable() {
                public void run() {
                    listener.notifyChanged();
                }
            });
        }
    }

    /**
     * Relies on init having set ltkContext, whose internal object is cast to NBIContextImpl; every
     * queued task runs on its handler.
     */
    private void postToContext(Runnable runnable) {
        NBIContextImpl nbiContext = (NBIContextImpl) ltkContext.getInternalObject();
        nbiContext.getHandler().post(runnable);
    }

    /**
     * True when either ORM has unsynced changes or no generation has been stored yet for recents
     * or favorites, so a fresh store with no generations counts as changed.
     */
    private boolean hasChanged() {
        return favorites.hasChanged() || recentPlaces.hasChanged()
                || (!syncState.hasGeneration("recents")) || (!syncState.hasGeneration("favorites"));
    }

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized PlaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlaceManager();
        }
        return sInstance;
    }

    /**
     * Scans the queue for a task whose isFinished returns true; in this class only the syncRequest
     * and syncStatus tasks do, so true means a sync step is already waiting. Any exception while
     * iterating yields false.
     */
    private boolean hasBlockingTask() {
        try {
            Iterator iterator = taskQueue.iterator();
            Updatable task = null;

            while (iterator.hasNext()) {
                task = (Updatable)iterator.next();

                if (task.isFinished()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // any failure while iterating counts as no blocking task
        }

        return false;
    }

    /**
     * Asks the server for the current generations of recents and favorites. Plugin codes 4 and 1
     * lead to a status retry in 60 s unless a sync task is already queued; other codes get no
     * retry. On results, a newer generation or a local change queues a full syncRequest.
     */
    private void startSyncStatus() {
        NamedItemsRequest request = new NamedItemsRequest(new String[] {"recents", "favorites"}, new SyncableListener() {
            public void onError(int pluginCode, String msg) {
                try {
                    if (pluginCode == 4 || pluginCode == 1) {
                        if (!hasBlockingTask()) {
                            scheduleSyncStatusRetry();
                        }
                    };
                } finally {
                    // Runs in finally so the queue paused by the syncStatus task resumes even if
                    // the handling above throws.
                    scheduleDispatchIfPending("syncStatus error");
                }
            }

            public void onResults(Syncable[] items) {
                try {
                    // Example: a server recents generation of 7 against a stored 5 makes needsSync
                    // true, so a syncRequest task is queued behind any pending tasks.
                    if (needsSync(items)) {
                        syncRequest();
                    }
                } finally {
                    scheduleDispatchIfPending("syncStatus onStatusUpdate");
                }
            }
        });

        request.execute(this.ltkContext);
    }

    /**
     * Trims recents to the ORM capacity of 100 before uploading, then syncs the recent and
     * favorite stores.
     */
    private void performSyncRequest() {
        recentPlaces.trimToCapacity();
        syncManager.syncWithServer(ltkContext, recentStore, favoriteStore, new ResultsListener() {
            public void onError(int pluginCode, String msg) {
                try {
                    // Same retry rule as the status check: codes 4 and 1 retry the sync request
                    // after 60 s unless a sync task is already queued.
                    if (pluginCode == 4 || pluginCode == 1) {
                        if (!hasBlockingTask()) {
                            scheduleSyncRequestRetry();
                        }
                    };
                } finally {
                    scheduleDispatchIfPending("syncRequest error");
                }
            }

            public void onResults(ServerPlacesSource[] items) {
                try {
                    // Merges the server snapshot into the local recent and favorite stores.
                    syncManager.applyServerSnapshot(items, recentStore, favoriteStore,
                        new PlaceSyncManager.SyncListener2() {
                            public void onSynced(PlaceStore db) {
                                // recentStore selects the recents listener; any other store, here
                                // the favorite store, selects the favorites listener.
                                notifyListener(db == recentStore ? recentsListener : favoritesListener);
                            }
                        });
                } finally {
                    // Resumes the queue that the sync task paused, whether or not applying the
                    // snapshot throws.
                    scheduleDispatchIfPending("syncRequest onSync");
                }
            }
        });
    }

    /**
     * Both branches use 60 s; the retry goes through syncRequest, so it queues behind other tasks
     * rather than running at once.
     */
    private void scheduleSyncRequestRetry() {
        MainThreadPoster.getInstance().postDelay(new Runnable() {
            public void run() {
                syncRequest();
            }
        }, SdkConfig.useLocalCache ? 60000L : 60000L);
    }

    /**
     * Retries the status check after 60 s through a newly queued syncStatus task.
     */
    private void scheduleSyncStatusRetry() {
        MainThreadPoster.getInstance().postDelay(new Runnable() {
            public void run() {
                syncStatus();
            }
        }, SdkConfig.useLocalCache ? 60000L : 60000L);
    }

    /**
     * Remove all the FavoritePlaces from the system.
     *
     * @param type the type of Favorite to use.
     * @param listener the listener to call with the result.
     */
    public void deleteAllFavoritePlaces(FavoritePlace.Type type, final FavoritePlaceManager.OnDeleteAllFavoritePlacesListener listener) {
        enqueue(new DefaultTask() {
            PlaceError error;

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "deleteAllFavoritePlaces.run");
                }
                // The store is chosen when the task runs; the error is kept in the task field so
                // the main-thread runnable can read it.
                error = storeFor(type).deleteAllPlaces();
                MainThreadPoster.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onDeleteAllFavoritePlaces(error);
                    }
                });
                // Schedules a sync check only if the favorites ORM reports changes.
                scheduleSync(favorites);
            }
        });
    }

    /**
     * Retrieve list of favorite places set by the user.
     *
     * @param type the type of Favorite to use.
     * @param listener the listener to call with the result.
     */
    public void getFavoritePlaces(FavoritePlace.Type type, final FavoritePlaceManager.OnGetFavoritePlacesListener listener) {
        enqueue(new DefaultTask() {
            // Filled by the store on the dispatcher thread and handed to the listener on the main
            // thread together with the error.
            Vector<FavoritePlace> results = new Vector<FavoritePlace>();
            PlaceError error;

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "getFavoritePlaces.run");
                }

                error = storeFor(type).getPlaces(results);
                MainThreadPoster.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onGetFavoritePlaces(results, error);
                    }
                });
            }
        });
    }

    /**
     * Add favorite places to the system.
     *
     * @param type the type of Favorite to use.
     * @param listener the listener to call with the result.
     */
    public void addFavoritePlaces(FavoritePlace.Type type, final List<FavoritePlace> places,
            final FavoritePlaceManager.OnAddFavoritePlacesListener listener) {
        enqueue(new DefaultTask() {
            PlaceError error;

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "addFavoritePlaces.run");
                }

                // The listener receives the same places list that was passed in, along with the
                // store's error.
                error = storeFor(type).addPlaces(places);
                MainThreadPoster.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onAddFavoritePlaces(places, error);
                    }
                });
                scheduleSync(favorites);
            }
        });
    }

    /**
     * Update a list of current favorite places.
     *
     * @param type the type of Favorite to use.
     * @param listener the listener to call with the result.
     */
    public void updateFavoritePlaces(FavoritePlace.Type type, final List<FavoritePlace> places,
            final FavoritePlaceManager.OnUpdateFavoritePlacesListener listener) {

        enqueue(new DefaultTask() {
            PlaceError error;

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.d(TAG, "updateFavoritePlaces.run");
                }

                // Tasks run one at a time in queue order, so this update sees the effects of
                // earlier queued adds and deletes.
                error = storeFor(type).savePlaces(places);
                MainThreadPoster.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onUpdateFavoritePlaces(places, error);
                    }
                });
                scheduleSync(favorites);
            }
        });
    }

    /**
     * NORMAL sets the favorites listener; any other type sets the super favorites listener. This
     * is not queued, so it takes effect at once.
     */
    public void setFavoritesListener(FavoritePlace.Type type, ChangeListener listener) {
        if (type == FavoritePlace.Type.NORMAL) {
            this.favoritesListener = listener;
        } else {
            this.superFavoritesListener = listener;
        }
    }

    /**
     * Remove all recent places set by the user.
     *
     * @param listener the listener to call with the result.
     */
    public void deleteAllRecentPlaces(final RecentPlaceManager.OnDeleteAllRecentPlacesListener listener) {
        enqueue(new DefaultTask() {
            PlaceError error;

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "deleteAllRecentPlaces.run");
                }

                // Clears the recents ORM; the listener callback is posted before the delayed sync
                // check is scheduled.
                error = recentPlaces.deleteAllPlaces();
                MainThreadPoster.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onDeleteAllRecentPlaces(error);
                    }
                });
                scheduleSync(recentPlaces);
            }
        });
    }

    /**
     * Replaces any previous listener; null stops recents notifications.
     */
    public void setRecentsListener(ChangeListener listener) {
        recentsListener = listener;
    }

    /**
     * Add recent places to the system.
     *
     * @param listener the listener to call with the result.
     */
    public void addRecentPlaces(final List<Place> places, final RecentPlaceManager.OnAddRecentPlacesListener listener) {
        enqueue(new DefaultTask() {
            PlaceError error;

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "addRecentPlaces.run");
                }

                // Additions go to the recents ORM, created in init with a capacity of 100.
                error = recentPlaces.addPlaces(places);
                MainThreadPoster.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onAddRecentPlaces(places, error);
                    }
                });
                scheduleSync(recentPlaces);
            }
        });
    }

    /**
     * Get the limit on the number of favorite places that a user can have saved.
     */
    public int getFavoriteLimit(FavoritePlace.Type type) {
        // NORMAL gives 200; any other type, including SUPER, gives 4.
        return (type == FavoritePlace.Type.NORMAL) ? MAX_FAVORITES : MAX_SUPER_FAVORITES;
    }

    /**
     * Compares each server entry with the stored generation of the same name, trimmed and matched
     * case-insensitively. Example: server favorites 12 against a stored 12 gives false, while 13
     * gives true. A later entry with the same name overwrites the earlier result, other names are
     * ignored, and an empty array returns false.
     */
    protected boolean hasNewerGeneration(Syncable[] syncables) {
        boolean favoritesUpdated = false;
        boolean recentsUpdated = false;

        for (Syncable syncable : syncables) {
            long generation;
            String syncName = syncable.getSyncName().trim();

            if (syncName.equalsIgnoreCase("recents")) {
                generation = syncState.getGenerationInt("recents");
                recentsUpdated = (syncable.getSyncGeneration() > generation);
            } else if (syncName.equalsIgnoreCase("favorites")) {
                generation = syncState.getGenerationInt("favorites");
                favoritesUpdated = (syncable.getSyncGeneration() > generation);
            }
        }

        return recentsUpdated || favoritesUpdated;
    }

    /**
     * Remove the given place from the system.
     *
     * @param listener the listener to call with the result.
     */
    public void deleteFavoritePlace(final FavoritePlace place, final FavoritePlaceManager.OnDeleteFavoritePlaceListener listener) {
        enqueue(new DefaultTask() {
            PlaceError error;

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "deleteFavoritePlace.run");
                }

                // storeFor(place) picks the ORM from the place's own favorite type.
                error = storeFor(place).deletePlace(place);
                MainThreadPoster.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onDeleteFavoritePlace(place, error);
                    }
                });
                scheduleSync(favorites);
            }
        });
    }

    /**
     * Remove the given place from the system.
     *
     * @param listener the listener to call with the result.
     */
    public void deleteRecentPlace(final Place place, final RecentPlaceManager.OnDeleteRecentPlaceListener listener) {
        enqueue(new DefaultTask() {
            PlaceError error;

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "deleteRecentPlace.run");
                }

                // The place passed in is handed back to the listener along with the error.
                error = recentPlaces.deletePlace(place);
                MainThreadPoster.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onDeleteRecentPlace(place, error);
                    }
                });
                scheduleSync(recentPlaces);
            }
        });
    }

    /**
     * Retrieve list of recent places set by the user.
     *
     * @param listener the listener to call with the result.
     */
    public void getRecentPlaces(final RecentPlaceManager.OnGetRecentPlacesListener listener) {
        enqueue(new DefaultTask() {
            // Filled by the recents ORM during run and passed to the listener on the main thread
            // with the error.
            Vector<Place> results = new Vector<Place>();
            PlaceError error;

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "getRecentPlaces.run");
                }

                error = recentPlaces.getPlaces(results);
                MainThreadPoster.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onGetRecentPlaces(results, error);
                    }
                });
            }
        });
    }

    /**
     * True once init has built the stores and queued the first status check.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Get the limit on the number of recent places that a user can have saved.
     */
    public int getRecentLimit() {
        return MAX_RECENTS;
    }

    /**
     * Request a sync with the server if local data has changed.
     */
    public void syncRequestIfNeeded() {
        // When hasChanged is true the task reports not ready, pausing the queue until the sync
        // callback resumes it; with no changes the dispatcher continues at once.
        enqueue(new DefaultTask() {
            boolean changed = false;
            public boolean isReady() {
                return !changed;
            }

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.d(TAG, "syncRequestIfNeed.run");
                }

                changed = hasChanged();
                
                if (hasChanged()) {
                    performSyncRequest();
                }
            }
        });
    }

    /**
     * Initialize and setup the default instance.
     */
    public synchronized void init(LTKContext ltkContext) {
        // Only the first call does setup; later calls, even with another context, are ignored.
        if (!this.initialized) {
            this.ltkContext = ltkContext;
            // The queue is created here, so init must run before any task-based method.
            this.taskQueue = new ConcurrentLinkedQueue<Updatable>();

            NBIContextImpl nbiContext = (NBIContextImpl) ltkContext.getInternalObject();

            // All stores share one database helper built from the Android context.
            this.storeContext = new DatabaseOpenHelper(nbiContext.getAndroidContext());
            this.recentStore = new PlaceStore(this.storeContext, "recent");
            this.recentPlaces = new PlaceOrm<Place>(Place.class, this.recentStore, MAX_RECENTS);
            this.favoriteStore = new NamedRequest(this.storeContext, "favorite");
            this.favorites = new PlaceOrm<FavoritePlace>(FavoritePlace.class, this.favoriteStore, MAX_FAVORITES);
            this.superFavorites = new PlaceOrm<FavoritePlace>(FavoritePlace.class,
                    new NamedRequest(this.storeContext, "super_favorite"), MAX_SUPER_FAVORITES);
            // Generations are kept as key-value pairs in the "pair" table.
            this.syncState = new GenerationalStore(new KeyValueTable(this.storeContext, "pair"));
            this.syncManager = new PlaceSyncManager(this.syncState);
            this.initialized = true;

            // Queues the first status check, which may lead to a full sync.
            syncStatus();
        }
    }

    /**
     * Master clear of the stored favorites.
     */
    public void masterClearFavorites() {
        enqueue(new DefaultTask() {
            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.d(TAG, "masterClearFavorites.run");
                }

                // Passes the favorites sync name and the shared sync state to the ORM.
                favorites.notifyPlaceUpdate("favorites", syncState);
            }
        });
    }

    /**
     * Master clear of the stored recents.
     */
    public void masterClearRecents() {
        enqueue(new DefaultTask() {
            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "masterClearRecents.run");
                }
                recentPlaces.notifyPlaceUpdate("recents", syncState);
            }
        });
    }

    /**
     * Dump the stored favorites.
     */
    public void dumpFavorites() {
        enqueue(new DefaultTask() {
            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "dumpFavorites.run");
                }
                // Runs in queue order, so the dump reflects all earlier queued edits.
                favorites.dumpStore();
            }
        });
    }

    /**
     * Dump the stored recents.
     */
    public void dumpRecents() {
        enqueue(new DefaultTask() {
            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.i(TAG, "dumpRecents.run");
                }
                recentPlaces.dumpStore();
            }
        });
    }

    /**
     * Retrieve snapshot from server.
     */
    public void syncRequest() {
        // isReady false pauses the queue until the sync callback resumes it; isFinished true lets
        // hasBlockingTask see it, so error callbacks skip scheduling another retry.
        enqueue(new DefaultTask() {
            public boolean isReady() {
                return false;
            }

            public boolean isFinished() {
                return true;
            }

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.d(TAG, "syncRequest.run");
                }

                performSyncRequest();
            }
        });
    }

    /**
     * Get current generation IDs from server.
     */
    public void syncStatus() {
        // Same pause and blocking behaviour as syncRequest; used for the first check after init
        // and for retries.
        enqueue(new DefaultTask() {
            public boolean isReady() {
                return false;
            }

            public boolean isFinished() {
                return true;
            }

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.d(TAG, "syncStatus.run");
                }

                startSyncStatus();
            }
        });
    }

    /**
     * Update a recent place in the system.
     *
     * @param listener the listener to call with the result.
     */
    public void updateRecentPlace(final Place place,
            final RecentPlaceManager.OnUpdateRecentPlaceListener listener) {
        enqueue(new DefaultTask() {
            PlaceError error;

            public void run() {
                if (SdkConfig.useLocalCache) {
                    Log.d(TAG, "updateRecentPlace.run");
                }

                // storePlace writes this one place; the sync check is scheduled after the listener
                // callback is posted.
                error = recentPlaces.storePlace(place);
                MainThreadPoster.getInstance().post(new Runnable() {
                    public void run() {
                        listener.onUpdateRecentPlace(place, error);
                    }
                });
                scheduleSync(recentPlaces);
            }
        });
    }

}
