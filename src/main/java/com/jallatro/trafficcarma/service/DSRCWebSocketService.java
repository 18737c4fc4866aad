/*
 * Keeps the SPaT websocket in step with app state. When the signal intersection service reports a
 * change, it connects if the current intersection data is non-empty and disconnects if it is
 * empty. When the approaching intersection changes, it sets or clears the signal groups on the
 * connector. Connecting builds an authorization string from the current access token and hands it
 * to the connector, which returns a Flowable of signal info lists. Both observer registrations
 * happen in init, so callbacks can only arrive after injection has finished.
 */
package com.jallatro.trafficcarma.service;

import com.jallatro.trafficcarma.data.account.AccessToken;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.dsrc.SpatSignalInfo;
import com.jallatro.trafficcarma.data.iface.IApplicationServiceObserver;
import com.jallatro.trafficcarma.data.iface.dsrc.IApproachingIntersectionObserver;
import com.jallatro.trafficcarma.data.iface.dsrc.ISignalInfoWebSocketConnector;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.DSRCUtils;
import com.jallatro.trafficcarma.util.monitoring.TimeStamper;

import io.reactivex.Flowable;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class DSRCWebSocketService implements IApproachingIntersectionObserver, IApplicationServiceObserver {

    private static final String tag = "DSRCWebSocketService";
    private static Logger log = LoggerFactory.getLogger(tag);

    @Bean
    protected ApplicationProperties properties;

    @Bean
    protected AuthService authService;

    @Bean(SignalInfoDispatcher.class)
    protected ISignalInfoWebSocketConnector spatWebSocket;

    @Bean
    protected TravelModeService travelModeService;

    @Bean
    protected SignalIntersectionService signalIntersectionService;

    /**
     * Registers this object as an observer on both services. It must run after injection, because
     * both service fields are unset until then.
     */
    @AfterInject
    void init() {
        signalIntersectionService.addObserver(this);
        travelModeService.addApproachingIntersectionObserver(this);
    }

    private Flowable<List<SpatSignalInfo>> connectToSpat() {
        AccessToken token = authService.getCurrentAccessToken();
        // The header value is the token type, a space, then the token: type "Bearer" with token
        // "abc" gives "Bearer abc".
        String bearerToken = String.format("%s %s", token.tokenType, token.accessToken);
        return spatWebSocket.connect(bearerToken);
    }


    private Flowable<List<SpatSignalInfo>> flowable;

    /**
     * Each call asks the connector to connect again and returns that new Flowable, so callers must
     * subscribe to what this returns. The connected and connecting flags are logged before the
     * attempt.
     */
    public Flowable<List<SpatSignalInfo>> getSpatConnection(){
        TimeStamper.mark(tag, String.format("getSpatConnection: connected %b, connecting? %b", spatWebSocket.isConnected(), spatWebSocket.isConnecting()));
        return flowable = connectToSpat();
    }

    public void disconnectFromSpat() {
        spatWebSocket.disconnect();
    }

    @Override
    public void onServiceDataChanged() {
        // An empty current intersection collection means there is no signal data to follow, so the
        // socket is closed. Otherwise a connection is requested, and the returned Flowable is not
        // used here.
        if (signalIntersectionService.getCurrent().isEmpty()) {
            TimeStamper.mark(tag, String.format("onServiceDataChanged (trying to DISconnect), connected? %b", spatWebSocket.isConnected()));

            spatWebSocket.disconnect();
        } else {
            TimeStamper.mark(tag, String.format("onServiceDataChanged (trying to connect), connected? %b", spatWebSocket.isConnected()));

            getSpatConnection();
            TimeStamper.mark(tag, String.format("onServiceDataChanged called connect..., connecting? %b", spatWebSocket.isConnecting()));
        }
    }

    @Override
    public void onApproachingIntersectionChange(List<SignalLane> lanes) {
        // A null or empty ID list clears the signal groups on the connector. Any non-empty list is
        // passed to setSpatSignalGroups, whether or not the socket is connected.
        List<String> signalIDs = DSRCUtils.getSignalIDs(lanes);
        if (signalIDs != null && signalIDs.size() > 0) {
            TimeStamper.mark(tag, String.format("ADDING SIGNAL GROUPS, connected? %b", spatWebSocket.isConnected(), true));
            spatWebSocket.setSpatSignalGroups(signalIDs);
        } else {
            TimeStamper.mark(tag, String.format("REMOVING SIGNAL GROUPS, connected? %b", spatWebSocket.isConnected(), true));
            spatWebSocket.removeSpatSignalGroups();
        }
    }
}
