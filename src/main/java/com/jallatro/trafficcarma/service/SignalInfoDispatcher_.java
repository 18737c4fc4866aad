/*
 * Builds a new SignalInfoDispatcher on each getInstance_ call, wiring in the shared SpatWebSocket_
 * before running init; rebind repeats both steps for a new context, which replaces the queue and
 * the map.
 */
package com.jallatro.trafficcarma.service;

import android.content.Context;

public final class SignalInfoDispatcher_
    extends SignalInfoDispatcher
{

    private Context context_;

    private SignalInfoDispatcher_(Context context) {
        context_ = context;
        init_();
    }

    public static SignalInfoDispatcher_ getInstance_(Context context) {
        return new SignalInfoDispatcher_(context);
    }

    private void init_() {
        spatWebSocketConnector = SpatWebSocket_.getInstance_(context_);
        init();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
