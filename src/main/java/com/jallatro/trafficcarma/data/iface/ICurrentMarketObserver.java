/*
 * Fired when the current market changes; the new market is not passed.
 */
package com.jallatro.trafficcarma.data.iface;

public interface ICurrentMarketObserver {
    void onCurrentMarketChanged();
}
