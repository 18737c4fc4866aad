/*
 * Shared socket controls plus a connect call that streams lists of SpatSignalInfo from a URL as a
 * Flowable.
 */
package com.jallatro.trafficcarma.data.iface.dsrc;

import com.jallatro.trafficcarma.data.dsrc.SpatSignalInfo;

import io.reactivex.Flowable;

import java.util.List;

public interface ISignalInfoWebSocketConnector extends ISpatWebSocket {
    Flowable<List<SpatSignalInfo>> connect(final String url);
}
