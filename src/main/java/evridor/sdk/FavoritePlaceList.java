/*
 * Adapts a favorite-place store taken from ServiceRegistry2 to the FavoriteList interface by
 * forwarding every operation to it. The generic Object-typed methods cast their argument to
 * FavoritePlace, so any other type throws ClassCastException. The list registers itself with the
 * store when constructed. notifyObserver passes events on to the single DataSetObserver given
 * through setDataSetObserver, if one has been set.
 */
package evridor.sdk;

import com.evridor.common.data.FavoritePlace;
import com.evridor.common.data.Place;
import com.evridor.search.place.DataSetObserver;
import com.evridor.search.place.FavoriteList;

public final class FavoritePlaceList implements FavoriteList {

	private DataSetObserver<FavoritePlace> observer;

	/**
	 * Field initializers run before the constructor body, so the store is already set when the
	 * constructor registers with it.
	 */
	private FavoritePlaceCache store = ServiceRegistry2
			.getInstance().getRouteService();

	public FavoritePlaceList() {
		this.store.addObserver(this);
	}

	public void insertPlace(int index, FavoritePlace place) {
		this.store.insertPlace(index, place);
	}

	/**
	 * Does nothing until setDataSetObserver has supplied an observer. Only one observer is held,
	 * so a later call replaces the earlier one.
	 */
	void notifyObserver(FavoritePlace place,
			DataSetObserver.State status) {
		if (this.observer != null) {
			this.observer.onNotify(place, status);
		}
	}

	@Override
	public void add(Object o) {
		addPlace((FavoritePlace) o);
	}

	public void addPlace(FavoritePlace place) {
		this.store.addPlace(place);
	}

	public void updatePlace(FavoritePlace place) {
		this.store.updatePlace(place);
	}

	@Override
	public void clear() {
		this.store.clear();
	}

	@Override
	public boolean contains(Object o) {
		return containsPlace((FavoritePlace) o);
	}

	public boolean containsPlace(FavoritePlace place) {
		return this.store.containsPlace(place);
	}

	@Override
	public void dump() {
		this.store.dump();
	}

	public void removePlace(FavoritePlace place) {
		this.store.removePlace(place);
	}

	@Override
	public void exchange(int index1, int index2) {
		this.store.exchange(index1, index2);
	}

	@Override
	public boolean hasPlace(Place place) {
		return this.store.hasPlace(place);
	}

	public FavoritePlace[] getPlaces() {
		return this.store.getPlaces();
	}

	@Override
	public void insertAt(int i, Place place) {
		// A Place that is not a FavoritePlace fails the cast here with ClassCastException.
		insertPlace(i, (FavoritePlace) place);
	}

	@Override
	public boolean isEmpty() {
		return this.store.isEmpty();
	}

	@Override
	public void masterClear() {
		this.store.masterClear();
	}

	@Override
	public void move(int from, int to) {
		this.store.move(from, to);
	}

	@Override
	public void remove(Object o) {
		removePlace((FavoritePlace) o);
	}

	@Override
	public void setDataSetObserver(
			DataSetObserver observer) {
		this.observer = observer;
	}

	@Override
	public int size() {
		return this.store.size();
	}

	@Override
	public void sync() {
		this.store.sync();
	}

	@Override
	public void syncStatus() {
		this.store.syncStatus();
	}

	@Override
	public Object[] toArray() {
		// Returns the store's FavoritePlace array as an Object array.
		return getPlaces();
	}

	@Override
	public void update(Object o) {
		updatePlace((FavoritePlace) o);
	}
}
