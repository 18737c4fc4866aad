package evridor.sdk;

import com.evridor.common.LTKContext;
import com.evridor.common.data.FavoritePlace;
import com.evridor.common.data.Place;
import com.evridor.search.place.DataSetObserver;
import com.evridor.search.place.FavoritePlaceManager;
import com.evridor.search.place.PlaceError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Internal Use
 */
class FavoritePlaceCache
{
    /**
     * Shared by every FavoritePlaceCache instance. Single calls are synchronized, but sequences
     * such as size() followed by get() are not atomic.
     */
    private static final List<FavoritePlace> favoritePlaces = Collections.synchronizedList(new LinkedList<FavoritePlace>());
    /**
     * Only the keys are used. The stored hashCode value is never read here.
     */
    private static final WeakCache<FavoritePlaceList, Integer> observers = new WeakCache<FavoritePlaceList, Integer>();
    private FavoritePlaceManager manager;
    /**
     * Sorts by ascending order number. Places with equal numbers compare as 0, and
     * Collections.sort is stable, so they keep their current relative order.
     */
    private Comparator<FavoritePlace> orderComparator = new Comparator<FavoritePlace>(){
        private int compareOrder(FavoritePlace object1, FavoritePlace object2) {
            if (object1.getOrderNumber() < object2.getOrderNumber()) {
                return -1;
            }
            if (object1.getOrderNumber() > object2.getOrderNumber()) {
                return 1;
            }

            return 0;
        }

        public int compare(FavoritePlace object1, FavoritePlace object2) {
            return compareOrder(object1, object2);
        }
    };

    /**
     * A sync change from the manager reloads the list. The initial load runs only when the shared
     * list is still empty, so later instances reuse places already loaded.
     */
    FavoritePlaceCache(final LTKContext context) {
        manager = new FavoritePlaceManager(context, FavoritePlace.Type.NORMAL, new FavoritePlaceManager.OnSyncChangeListener() {
            public void onChange() {
                refresh();
            }
        });
        if (favoritePlaces.isEmpty()) {
            refresh();
        }
    }

    /**
     * A null place with DATABASE_SYNCED tells observers that the whole list was replaced, not one
     * entry.
     */
    private void notifyObservers(final FavoritePlace favoritePlace, DataSetObserver.State state) {
        Set<FavoritePlaceList> set = observers.keySet();
        Iterator<FavoritePlaceList> iterator = set.iterator();
        while (iterator.hasNext()) {
            FavoritePlaceList fpl = iterator.next();
            fpl.notifyObserver(favoritePlace, state);
        }
    }

    /**
     * The manager calls take lists, so single places are wrapped in a one-element list.
     */
    private List<FavoritePlace> wrapPlace(final FavoritePlace fp) {
        List<FavoritePlace> list = new ArrayList<FavoritePlace>();
        list.add(fp);
        return list;
    }

    private void sortPlaces() {
        Collections.sort(favoritePlaces, orderComparator);
    }

    /**
     * Renumbers order numbers as 0..size-1 to match list positions, then persists the whole list.
     * A failed update is not reported to observers.
     */
    private void saveOrder() {
        int size = favoritePlaces.size();
        for (int i = 0; i < size; i++) {
            FavoritePlace place = favoritePlaces.get(i);
            place.setOrderNumber(i);
        }
        manager.updateFavoritePlaces(favoritePlaces, new FavoritePlaceManager.OnUpdateFavoritePlacesListener() {
            public void onUpdateFavoritePlaces(List<FavoritePlace> list, PlaceError error) {
            }
        });
    }

    /**
     * The list is replaced only on success. On error the current contents stay and no observer is
     * notified.
     */
    private void refresh() {
        manager.getFavoritePlaces(new FavoritePlaceManager.OnGetFavoritePlacesListener() {
            public void onGetFavoritePlaces(List<FavoritePlace> list, PlaceError error) {
                if (error == null) {
                    favoritePlaces.clear();
                    // The HashSet drops duplicates by FavoritePlace equals/hashCode but loses
                    // order, so the sort below restores it from order numbers.
                    Set<FavoritePlace> set = new HashSet<FavoritePlace>(list);
                    favoritePlaces.addAll(set);
                    sortPlaces();
                    notifyObservers(null, DataSetObserver.State.DATABASE_SYNCED);
                }
            }
        });
    }

    /**
     * An index past the end appends, and a negative index clamps to 0. With 3 places, index 7
     * lands at 3 and index -2 at 0. Observers hear of both success and failure.
     */
    public void insertPlace(final int index, final FavoritePlace place) {
        manager.addFavoritePlaces(wrapPlace(place), new FavoritePlaceManager.OnAddFavoritePlacesListener() {
            public void onAddFavoritePlaces(List<FavoritePlace> list, PlaceError error) {
                if (error == null) {
                    if (index > favoritePlaces.size()) {
                        favoritePlaces.add(place);
                    } else {
                        favoritePlaces.add(index < 0 ? 0 : index, place);
                    }

                    saveOrder();
                }
                notifyObservers(place, error == null ? DataSetObserver.State.INSERTED : DataSetObserver.State.INSERT_FAILED);
            }
        });
    }

    /**
     * Add an observer to this favorite place cache
     * 
     * @param fpl FavoritePlaceList to be added as the observer
     */
    void addObserver(FavoritePlaceList fpl) {
        if (fpl == null) {
            return;
        }
        observers.put(fpl, fpl.hashCode());
    }

    /**
     * Add one place to the cache
     * 
     * @param place A Favorite Place object
     */
    public void addPlace(final FavoritePlace place) {
        // A place already present is skipped with no notification.
        if (containsPlace(place)) {
            return;
        }

        // The place is numbered as the last position, e.g. 5 places gives order number 5.
        place.setOrderNumber(favoritePlaces.size());
        manager.addFavoritePlaces(wrapPlace(place), new FavoritePlaceManager.OnAddFavoritePlacesListener() {
            public void onAddFavoritePlaces(List<FavoritePlace> list, PlaceError error) {

                if (error == null) {
                    // The object returned by the manager is stored, not the argument.
                    favoritePlaces.add(list.get(0));
                }
                // Error code 1 is reported as EXCEED_MAX_SIZE. Every other error is reported as
                // ADD_FAILED.
                if (error != null && error.errorCode() == 1) {
                    notifyObservers(place, DataSetObserver.State.EXCEED_MAX_SIZE);
                } else {
                    notifyObservers(error == null ? list.get(0) : place, error == null ? DataSetObserver.State.ADDED : DataSetObserver.State.ADD_FAILED);
                }
            }
        });
    }

    /**
     * Remove the observer from this favorite place cache
     * 
     * @param fpl FavoritePlaceList to be removed from the observers of this favorite place cache
     */
    void removeObserver(FavoritePlaceList fpl) {
        observers.remove(fpl);
    }

    /**
     * Update one place in the cache
     * 
     * @param place A Favorite Place object
     */
    public void updatePlace(final FavoritePlace place) {
        // The in-memory list is not touched. Only observers learn the outcome.
        manager.updateFavoritePlaces(wrapPlace(place), new FavoritePlaceManager.OnUpdateFavoritePlacesListener() {
            public void onUpdateFavoritePlaces(List<FavoritePlace> list, PlaceError error) {
                notifyObservers(error == null ? list.get(0) : place, error == null ? DataSetObserver.State.UPDATED : DataSetObserver.State.UPDATE_FAILED);
            }
        });
    }

    /**
     * Clear out the cache
     */
    public void clear() {
        // The in-memory list is emptied only after the manager confirms deletion.
        manager.deleteAll(new FavoritePlaceManager.OnDeleteAllFavoritePlacesListener() {
            public void onDeleteAllFavoritePlaces(PlaceError error) {
                if (error == null) {
                    favoritePlaces.clear();
                    notifyObservers(null, DataSetObserver.State.DATABASE_SYNCED);
                }
            }
        });
    }

    /**
     * Check to see whether this cache contains the place
     * 
     * @param place the favorite place to look for
     * 
     * @return true if the place is in the cache
     */
    public boolean containsPlace(final FavoritePlace place) {
        return favoritePlaces.contains(place);
    }

    /**
     * Db dump method
     */
    public void dump() {
        manager.dump();
    }

    /**
     * Remove a place from the cache
     * 
     * @param place the favorite place to be removed from the cache
     */
    public void removePlace(final FavoritePlace place) {
        // A place not in the list is ignored with no notification.
        if (!favoritePlaces.contains(place)) {
            return;
        }

        manager.deleteFavoritePlace(place, new FavoritePlaceManager.OnDeleteFavoritePlaceListener() {
            public void onDeleteFavoritePlace(FavoritePlace favoritePlace, PlaceError error) {
                if (error == null) {
                    favoritePlaces.remove(place);
                }
                notifyObservers(place, error == null ? DataSetObserver.State.REMOVED : DataSetObserver.State.REMOVE_FAILED);
            }
        });
    }

    /**
     * Exchange position between two favorite places
     * 
     * @param position1 position of the first favorite place
     * @param position2 position of the second favorite place
     */
    public void exchange(int position1, int position2) {
        // Out-of-range positions are ignored silently.
        if (position1 < 0 || position1 >= favoritePlaces.size() || position2 < 0 || position2 >= favoritePlaces.size()) {
            return;
        }

        for (int i = 0; i < favoritePlaces.size(); i++) {
            favoritePlaces.get(i).setOrderNumber(i);
        }
        FavoritePlace temp1 = favoritePlaces.get(position1);
        FavoritePlace temp2 = favoritePlaces.get(position2);
        // Swapping the two order numbers and re-sorting moves the places. Observers are told
        // before the new order is saved.
        temp1.setOrderNumber(position2);
        temp2.setOrderNumber(position1);
        sortPlaces();
        notifyObservers(null, DataSetObserver.State.MOVED);
        saveOrder();
    }

    /**
     * Check whether the cache has the place
     * 
     * @param place a Place object
     * 
     * @return true if place is in cache
     */
    public boolean hasPlace(final Place place) {
        // contains() compares with the Place argument's equals against each FavoritePlace entry.
        return favoritePlaces.contains(place);
    }

    /**
     * 
     * @return all the places in this cache
     */
    public FavoritePlace[] getPlaces() {
        // Sorts first so the array follows order numbers. The array is separate from the list, but
        // it holds the same place objects.
        sortPlaces();
        return favoritePlaces.toArray(new FavoritePlace[0]);
    }

    /**
     * Checks whether the cache is empty
     * 
     * @return true if the cache is empty
     */
    public boolean isEmpty() {
        return favoritePlaces.isEmpty();
    }

    /**
     * Remove all the places from the database
     */
    public void masterClear() {
        manager.masterClear();
    }

    /**
     * Move a favorite place from a position to another in the cache
     * 
     * @param position position in the cache to move from
     * @param newPosition position in the cache to move to
     */
    public void move(int position, int newPosition) {
        // newPosition counts positions after the removal. For [A,B,C,D], move(0,2) gives
        // [B,C,A,D].
        if (position < 0 || position >= favoritePlaces.size() || newPosition < 0 || newPosition >= favoritePlaces.size()) {
            return;
        }

        FavoritePlace fp = favoritePlaces.get(position);
        try {
            favoritePlaces.remove(position);
            favoritePlaces.add(newPosition, fp);
            saveOrder();
            notifyObservers(fp, DataSetObserver.State.MOVED);
        } catch (Exception e) {
            notifyObservers(fp, DataSetObserver.State.MOVE_FAILED);
        }
    }

    /**
     * Get the current cache size
     * 
     * @return the current cache size
     */
    public int size() {
        return favoritePlaces.size();
    }

    /**
     * Sync the records in memory with records in database
     */
    public void sync() {
        manager.syncRequest();
    }

    /**
     * Request the sync status
     */
    public void syncStatus() {
        manager.syncStatus();
    }
}
