package com.evridor.search.place;

/**
 * Told of each change to a place list; a null item with DATABASE_SYNCED means the whole list was reloaded.
 */
public interface DataSetObserver<T> {
    enum State { ADDED, ADD_FAILED, INSERTED, INSERT_FAILED, UPDATED, UPDATE_FAILED, REMOVED, REMOVE_FAILED,
        MOVED, MOVE_FAILED, EXCEED_MAX_SIZE, DATABASE_SYNCED }

    void onNotify(T item, State state);
}
