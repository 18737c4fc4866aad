package com.evridor.search.place;

import com.evridor.common.data.Place;

/**
 * A place list whose order the user sets.
 */
public interface FavoriteList<T> extends PlaceList<T> {
    void exchange(int index1, int index2);
    void insertAt(int index, Place place);
    void move(int from, int to);
}
