/*
 * Adapts the map service's RecentPlaceList store to the PlaceList interface: the list operations
 * cast their Object argument to Place and delegate to the store. The constructor registers an
 * observer that relays each store notification to the DataSetObserver last set through
 * setDataSetObserver. Notices arriving while none is set are dropped. A duplicate add or a remove
 * of an absent place never reaches the store. Instead, an ADD_FAILED or REMOVE_FAILED notice for
 * that observer is posted through MainThreadPoster.
 */
package evridor.sdk;

import com.evridor.common.data.Place;
import com.evridor.search.place.DataSetObserver;
import com.evridor.search.place.PlaceList;

/**
 * Wrapper around the place store that forwards its notifications to the
 * registered observer.
 */
public class PlaceListWrapper implements PlaceList {

    /**
     * Set by setDataSetObserver and read by both the store relay and posted runnables; null means
     * notices are dropped.
     */
    DataSetObserver<Place> observer;

    RecentPlaceList store = null;

    DataSetObserver<Place> storeObserver;

    public PlaceListWrapper() {
        // The store is fetched once here, and every later call assumes it is non-null.
        store = ServiceRegistry2.getInstance().getMapService();
        storeObserver = new DataSetObserver<Place>() {

            @Override
            public void onNotify(Place item, com.evridor.search.place.DataSetObserver.State state) {
                // Store notices reach the observer directly on whatever thread the store calls
                // from, unlike failure notices, which are posted.
                forwardNotify(item, state);
            }

            private void forwardNotify(final Place item,
                    final com.evridor.search.place.DataSetObserver.State state) {
                if (observer != null) {
                    observer.onNotify(item, state);
                }
            }

        };
        // Registered once here; nothing in this class removes it.
        store.addObserver(storeObserver);
    }

    @Override
    public void add(Object element) {
        addPlace((Place) element);
    }

    @Override
    public void clear() {
        store.clear();
    }

    @Override
    public boolean contains(Object element) {
        return containsPlace((Place) element);
    }

    @Override
    public void dump() {
        store.dump();
    }

    private void notifyObserver(final Place item,
            final DataSetObserver.State state) {
        // The runnable reads observer when it runs, so an observer set between posting and running
        // is the one notified.
        com.evridor.common.internal.MainThreadPoster.getInstance().post(new Runnable() {

            @Override
            public void run() {
                if (observer != null) {
                    observer.onNotify(item, state);
                }
            }
        });

    }

    /**
     * Add a single place into the database
     * 
     * @param toBeAdded
     */
    public void addPlace(Place toBeAdded) {
        // A place the store already contains is not inserted twice; the observer gets ADD_FAILED
        // instead.
        if (!store.containsPlace(toBeAdded)) {
            store.insertPlace(toBeAdded);
        } else
            notifyObserver(toBeAdded, DataSetObserver.State.ADD_FAILED);
    }

    /**
     * Update a single place in the database
     * 
     * @param toBeUpdated
     */
    public void updatePlace(Place toBeUpdated) {
        if (toBeUpdated == null)
            return;
        // Copies the row id of the first stored place equal to the argument. A place with no equal
        // keeps its own row id. The scan walks a full array from the store.
        Place[] list = getPlaces();
        for (Place p : list) {
            if (p.equals(toBeUpdated)) {
                toBeUpdated.setRowId(p.getRowId());
                break;
            }
        }
        store.updatePlace(toBeUpdated);
    }

    /**
     * Test if the input Place is contained in the DB
     * 
     * @param toBeAdded
     * @return whether the store contains the place
     */
    public boolean containsPlace(Place toBeAdded) {
        return store.containsPlace(toBeAdded);
    }

    @Override
    public boolean hasPlace(Place place) {
        return store.hasPlace(place);
    }

    /**
     * Remove a single place from the database
     * 
     * @param toBeRemoved
     */
    public void removePlace(Place toBeRemoved) {
        // Removing a place the store lacks leaves the store untouched and notifies REMOVE_FAILED.
        if (store.containsPlace(toBeRemoved))
            store.deletePlace(toBeRemoved);
        else
            notifyObserver(toBeRemoved, DataSetObserver.State.REMOVE_FAILED);
    }

    /**
     * Get all Places currently in the store.
     * 
     * @return the places of the store
     */
    public Place[] getPlaces() {
        return store.toPlaceArray();
    }

    @Override
    public boolean isEmpty() {
        return store.isEmpty();
    }

    @Override
    public void masterClear() {
        store.masterClear();
    }

    @Override
    public void remove(Object element) {
        removePlace((Place) element);
    }

    @Override
    public void setDataSetObserver(DataSetObserver observer) {
        this.observer = observer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        return store.size();
    }

    @Override
    public void sync() {
        store.sync();
    }

    @Override
    public void syncStatus() {
        store.syncStatus();
    }

    @Override
    public Object[] toArray() {
        return getPlaces();
    }

    @Override
    public void update(Object element) {
        updatePlace((Place) element);
    }
}
