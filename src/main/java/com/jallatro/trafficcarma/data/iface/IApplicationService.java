/*
 * Lets observers register for and unregister from service data change notices.
 */
package com.jallatro.trafficcarma.data.iface;

public interface IApplicationService {
    void addObserver(IApplicationServiceObserver observer);

    void removeObserver(IApplicationServiceObserver observer);
}
