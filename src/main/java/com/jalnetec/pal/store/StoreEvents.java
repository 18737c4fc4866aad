package com.jalnetec.pal.store;

/**
 * Orders two stored items.
 */
public interface StoreEvents {

    public int compare(Object o1, Object o2);
}
