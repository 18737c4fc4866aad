/*
 * Single no-argument callback a listener implements to hear that adding a place was selected.
 */
package com.jallatro.trafficcarma.data.iface.place;

public interface IAddPlaceSelectionObserver {
    void onAddPlaceSelected();
}
