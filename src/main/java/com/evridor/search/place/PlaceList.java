package com.evridor.search.place;

import com.evridor.common.data.Place;

/**
 * A list of places kept in the place store (see DataFactory); outcomes reach the DataSetObserver.
 */
public interface PlaceList<T> {
    void add(Object o);
    void clear();
    boolean contains(Object o);
    void dump();
    boolean hasPlace(Place place);
    boolean isEmpty();
    void masterClear();
    void remove(Object o);
    void setDataSetObserver(DataSetObserver<T> observer);
    int size();
    void sync();
    void syncStatus();
    Object[] toArray();
    void update(Object o);
}
