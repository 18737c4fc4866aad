package com.jallatro.trafficcarma.ui;

/**
 * Told of each state a FloatingActionMenu passes through while it animates.
 */
public interface IFloatingActionMenuCallback {
    void onStateChanged(FloatingActionMenu.State value);
}
