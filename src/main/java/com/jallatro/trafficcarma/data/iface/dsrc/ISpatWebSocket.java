/*
 * Connection state, disconnect and signal-group settings shared by both socket connector
 * interfaces.
 */
package com.jallatro.trafficcarma.data.iface.dsrc;

import java.util.List;

public interface ISpatWebSocket {

    boolean isConnecting();

    boolean isConnected();

    void disconnect();

    void setSpatSignalGroups(final List<String> spatSignalGroups);

    void removeSpatSignalGroups();

}
