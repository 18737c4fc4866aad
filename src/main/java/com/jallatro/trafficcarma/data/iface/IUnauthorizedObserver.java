/*
 * A single callback for the unauthorized state; IAuthServiceObserver inherits it.
 */
package com.jallatro.trafficcarma.data.iface;

public interface IUnauthorizedObserver {
    void onUnauthorized();
}
