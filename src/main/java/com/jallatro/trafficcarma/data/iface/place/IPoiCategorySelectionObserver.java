/*
 * Single callback that hands a listener the chosen Poi category name as a string.
 */
package com.jallatro.trafficcarma.data.iface.place;

public interface IPoiCategorySelectionObserver {
    void onPoiCategorySelected(String category);
}
