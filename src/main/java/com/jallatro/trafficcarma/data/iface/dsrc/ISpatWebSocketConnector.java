/*
 * Shared socket controls plus a connect call that streams SpatUpdate values from a URL.
 */
package com.jallatro.trafficcarma.data.iface.dsrc;

import com.jallatro.trafficcarma.data.dsrc.SpatUpdate;

import io.reactivex.Flowable;

public interface ISpatWebSocketConnector extends ISpatWebSocket {
    Flowable<SpatUpdate> connect(final String url);
}
