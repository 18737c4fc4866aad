/*
 * Keeps a local, newest-first list of recent places that mirrors a RecentPlaceManager. Each change
 * goes to the manager first, and only its asynchronous callback edits the local list and tells the
 * registered DataSetObservers what happened. A sync-change callback from the manager, and the
 * constructor itself, reload the whole list and drop repeated entries. The PlaceList methods
 * taking Object cast their argument to Place and delegate to the typed methods.
 */
package evridor.sdk;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Place;
import com.evridor.search.place.DataSetObserver;
import com.evridor.search.place.DataSetObserver.State;
import com.evridor.search.place.PlaceError;
import com.evridor.search.place.PlaceList;
import com.evridor.search.place.RecentPlaceManager;
import com.evridor.search.place.RecentPlaceManager.OnAddRecentPlacesListener;
import com.evridor.search.place.RecentPlaceManager.OnDeleteAllRecentPlacesListener;
import com.evridor.search.place.RecentPlaceManager.OnDeleteRecentPlaceListener;
import com.evridor.search.place.RecentPlaceManager.OnGetRecentPlacesListener;
import com.evridor.search.place.RecentPlaceManager.OnSyncChangeListener;
import com.evridor.search.place.RecentPlaceManager.OnUpdateRecentPlaceListener;

import java.util.ArrayList;
import java.util.List;

class RecentPlaceList implements PlaceList {
    /**
     * Observers are stored as keys, with their hash code as an unused value; notification walks
     * the key set.
     */
    private WeakCache<DataSetObserver<Place>, Integer> observers = new WeakCache<DataSetObserver<Place>, Integer>();
    private LTKContext context;
    private List<Place> places;
    private RecentPlaceManager manager;

    RecentPlaceList(LTKContext context) {
        this.context = context;
        places = new ArrayList<Place>(1);
        manager = new RecentPlaceManager(this.context,
                new OnSyncChangeListener() {
                    @Override
                    public void onChange() {
                        reloadPlaces();
                    }
                });
        // Fills the list once at start, and the callback registered above keeps it in sync after
        // that.
        reloadPlaces();
    }

    private void notifyObservers(Place place, State state) {
        for (DataSetObserver<Place> observer : observers.keySet()) {
            observer.onNotify(place, state);
        }
    }

    /**
     * Replaces the whole local list with the manager's result, then sends every observer a null
     * place with DATABASE_SYNCED. On error the list stays and no observer is notified.
     */
    private void reloadPlaces() {
        manager.getRecentPlaces(new OnGetRecentPlacesListener() {
            @Override
            public void onGetRecentPlaces(List<Place> recentPlaces,
                                          PlaceError error) {
                if (error != null)
                    return;
                places = recentPlaces;
                removeDuplicates();
                for (DataSetObserver observer : observers.keySet()) {
                    observer.onNotify(null, State.DATABASE_SYNCED);
                }
            }
        });
    }

    /**
     * Keeps the first of each set of equal places (by equals) and asks the manager to delete each
     * later repeat without checking the result; for A, B, A it keeps A, B.
     */
    private void removeDuplicates() {
        List<Place> copyPlaces = new ArrayList<Place>();
        for (Place place : places) {
            if (!copyPlaces.contains(place)) {
                copyPlaces.add(place);
            } else {
                manager.deleteRecentPlace(place, new OnDeleteRecentPlaceListener() {
                    @Override
                    public void onDeleteRecentPlace(Place place, PlaceError error) {
                    }
                });
            }
        }
        places = copyPlaces;
    }

    /**
     * A null observer is ignored; adding the same observer again just replaces its entry.
     */
    public void addObserver(DataSetObserver<Place> observer) {
        if (observer != null) {
            observers.put(observer, observer.hashCode());
        }
    }

    @Override
    public void add(Object arg0) {
        insertPlace((Place) arg0);
    }

    public void removeObserver(DataSetObserver<Place> observer) {
        observers.remove(observer);
    }

    @Override
    public void clear() {
        // On success, observers receive a null place with REMOVED; on failure the local list is
        // kept and they receive REMOVE_FAILED.
        manager.deleteAll(new OnDeleteAllRecentPlacesListener() {
            @Override
            public void onDeleteAllRecentPlaces(PlaceError error) {
                if (error == null) {
                    if (places != null)
                        places.clear();
                    notifyObservers(null, State.REMOVED);
                } else
                    notifyObservers(null, State.REMOVE_FAILED);
            }
        });
    }

    @Override
    public boolean contains(Object arg0) {
        return containsPlace((Place) arg0);
    }

    @Override
    public void dump() {
        manager.dump();
    }

    /**
     * Index 0 is the newest entry and the last index the oldest. With a max count of 10 and 10
     * entries, places.get(9) is deleted first, and the new place is added only if that delete
     * succeeds; with 3 entries it is added directly.
     */
    public void insertPlace(final Place newPlace) {
        if (places.size() < manager.getMaxCount()) {
            addPlace(newPlace);
        } else {
            // list is full: drop the oldest entry before adding
            manager.deleteRecentPlace(places.get(places.size() - 1),
                    new OnDeleteRecentPlaceListener() {
                        @Override
                        public void onDeleteRecentPlace(Place place, PlaceError error) {
                            if (error == null) {
                                places.remove(place);
                                notifyObservers(place, State.REMOVED);
                                addPlace(newPlace);
                            } else
                                notifyObservers(newPlace, State.ADD_FAILED);
                        }
                    });
        }
    }

    /**
     * On success the place moves to index 0, the newest slot; the callback's place, not the
     * argument, is the one moved.
     */
    public void updatePlace(final Place place) {
        manager.updateRecentPlace(place, new OnUpdateRecentPlaceListener() {
            @Override
            public void onUpdateRecentPlace(Place place, PlaceError error) {
                if (error == null) {
                    places.remove(place);
                    places.add(0, place);
                    notifyObservers(place, State.UPDATED);
                } else
                    notifyObservers(place, State.UPDATE_FAILED);
            }
        });
    }

    public boolean containsPlace(Place place) {
        return places.contains(place);
    }

    /**
     * Matches with equals, as containsPlace does, but with an explicit loop.
     */
    @Override
    public boolean hasPlace(Place place) {
        for (Place p : places) {
            if (p.equals(place))
                return true;
        }
        return false;
    }

    /**
     * Sends the manager a one-element list holding a copy of the place, so the local list ends up
     * holding the manager's returned objects, prepended at index 0.
     */
    private void addPlace(final Place newPlace) {
        List<Place> places = new ArrayList<Place>();
        Place copy = new Place();
        copy.copy(newPlace);
        places.add(copy);
        manager.addRecentPlaces(places, new OnAddRecentPlacesListener() {
            @Override
            public void onAddRecentPlaces(List<Place> places, PlaceError error) {
                if (error == null) {
                    RecentPlaceList.this.places.addAll(0, places);
                    notifyObservers(places.get(0), State.ADDED);
                } else
                    notifyObservers(places.get(0), State.ADD_FAILED);
            }
        });
    }

    public void deletePlace(final Place placeToDelete) {
        manager.deleteRecentPlace(placeToDelete, new OnDeleteRecentPlaceListener() {
            @Override
            public void onDeleteRecentPlace(Place place, PlaceError error) {
                if (error == null) {
                    if (places != null)
                        places.remove(place);
                    notifyObservers(placeToDelete, State.REMOVED);
                } else
                    notifyObservers(placeToDelete, State.REMOVE_FAILED);
            }
        });
    }

    /**
     * Returns a new array of the current entries, newest first.
     */
    public Place[] toPlaceArray() {
        return places.toArray(new Place[0]);
    }

    @Override
    public boolean isEmpty() {
        return places.isEmpty();
    }

    /**
     * Clears both the manager and the local list without notifying any observer.
     */
    @Override
    public void masterClear() {
        manager.masterClear();
        places.clear();
    }

    @Override
    public void remove(Object arg0) {
        deletePlace((Place) arg0);
    }

    /**
     * Observers must be registered through addObserver instead; this always throws.
     */
    @Override
    public void setDataSetObserver(DataSetObserver arg0) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return places.size();
    }

    @Override
    public void sync() {
        manager.syncRequest();
    }

    @Override
    public void syncStatus() {
        manager.syncStatus();
    }

    @Override
    public Object[] toArray() {
        return toPlaceArray();
    }

    @Override
    public void update(Object arg0) {
        updatePlace((Place) arg0);
    }
}
