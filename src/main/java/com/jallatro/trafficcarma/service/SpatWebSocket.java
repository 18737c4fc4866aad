/*
 * Manages one STOMP-over-WebSocket connection that delivers SPaT updates as a Flowable and carries
 * the client's signal-group keys. connect builds the client, its topic stream and two lifecycle
 * listeners. One listener sends keys stashed by setSpatSignalGroups once the socket opens. The
 * other records a close or error in socketClosed, which isConnecting and needsConnection read to
 * decide whether connect must rebuild. disconnect drops the listeners and the client.
 */
package com.jallatro.trafficcarma.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.jallatro.trafficcarma.data.dsrc.SpatUpdate;
import com.jallatro.trafficcarma.data.iface.dsrc.ISpatWebSocketConnector;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.monitoring.TimeStamper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

@EBean
public class SpatWebSocket implements ISpatWebSocketConnector{
    private final static String tag = "SpatWebSocket";

    @Bean
    protected ApplicationProperties applicationProperties;
    private String webSocketUrl;
    private StompClient stompClient=null;
    private Disposable lifecycleListener;
    private Disposable closeListener;
    /**
     * Written from the lifecycle listener and read by callers, hence volatile; reset to false for
     * each new client.
     */
    private volatile boolean socketClosed = false;
    /**
     * Latest key message waiting for the socket to open; each new stash replaces the previous one.
     */
    private String stashedKeys=null;

    private String topicTemplate;
    ObjectMapper jsonObectMapper;
    private String locationUpdateTopic;
    private Flowable<SpatUpdate> spatUpdateFlowable;

    private final long SOCKETREADTIMEOUTMINS = 30; //socket read timeout in minutes

    void init() {
        webSocketUrl = applicationProperties.getProperty("spatWebSocketUrl");
        topicTemplate = applicationProperties.getProperty("spatStompTopicTemplate");
        locationUpdateTopic = applicationProperties.getProperty("spatStomplocationUpdateTopic");
        spatUpdateFlowable = null;
        jsonObectMapper = new ObjectMapper();
    }

    /**
     * A client that is connected or still connecting is not rebuilt, and its existing stream is
     * returned.
     */
    public Flowable<SpatUpdate> connect(String token) {
        //connect attempt, in order to send keys along we don't want to touch if we're already connected
        if (needsConnection()) {
            TimeStamper.mark(tag, "Needs Connection, CONNECTING TO SOCKET");
            //make sure any previous client is disconnected
            this.disconnect();

            //assemble the header
            StompHeader header = new StompHeader("Authorization", token);
            List<StompHeader> headerList = new ArrayList<>();
            headerList.add(header);

            //assumes bearer token is split by single space
            String auth = token.split(" ")[1].trim();
            String topic = String.format(topicTemplate, auth);

            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(SOCKETREADTIMEOUTMINS, TimeUnit.MINUTES)
                    .build();
            // The client's OkHttp instance allows up to 30 minutes between reads before timing
            // out.
            stompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, webSocketUrl, null, client);
            // Each incoming message is parsed by mapper, with subscription and delivery on io
            // threads.
            spatUpdateFlowable = stompClient.topic(topic)
                    .map(mapper)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io());


            // Disposes itself after the first OPENED event that finds stashed keys, so this
            // listener sends a stash at most once and logs no later ERROR or CLOSED events.
            lifecycleListener = stompClient.lifecycle().subscribe(next -> {
                if (next.getType() == LifecycleEvent.Type.OPENED && stashedKeys != null) {
                    //do one shot send off, if setSpatSignalGroups was previously run while connection was not ready
                    TimeStamper.mark(tag, "SOCKET LIFECYCLE CONNECTED!!!");
                    stompClient.send(locationUpdateTopic, stashedKeys).subscribe();
                    TimeStamper.mark(tag, String.format("SENT OUT STASHED KEYS: %s", stashedKeys));
                    stashedKeys = null;
                    lifecycleListener.dispose();
                } else if (next.getType() == LifecycleEvent.Type.ERROR) {
                    TimeStamper.mark(tag, String.format("SOCKET LIFECYCLE ERROR!!!, %s:%s", next.getException(), next.getMessage()));
                } else if (next.getType() == LifecycleEvent.Type.CLOSED) {
                    TimeStamper.mark(tag, String.format("SOCKET LIFECYCLE CLOSED!!!"));
                }
            });

            socketClosed = false;
            // Kept apart from lifecycleListener, so socketClosed still updates after that listener
            // disposes itself.
            closeListener = stompClient.lifecycle().subscribe(next -> {
                if (next.getType() == LifecycleEvent.Type.CLOSED || next.getType() == LifecycleEvent.Type.ERROR) {
                    socketClosed = true;
                }
            });

            // Connecting after both listeners subscribe lets them receive this connection's
            // lifecycle events.
            stompClient.connect(headerList);
        }
            return spatUpdateFlowable;
    }

    /**
     * The listeners are disposed before the client, so its closing events no longer reach them;
     * socketClosed keeps its last value until the next connect.
     */
    public void disconnect() {
        if (lifecycleListener != null) lifecycleListener.dispose();
        if (closeListener != null) closeListener.dispose();
        // Any existing client is torn down, including one that never opened or has closed.
        if(stompClient != null) {
            stompClient.disconnect();
            stompClient = null;
            TimeStamper.mark(tag, String.format("Disconnected from Socket, connected? %b", isConnected()));
        }
    }

    /**
     * Serializes keys as {"spatKeys":[...]}, or as {"spatKeys":null} for an empty list; e.g.
     * ["a","b"] gives {"spatKeys":["a","b"]}. The message is sent at once on a connected socket
     * and otherwise stashed for the OPENED listener.
     */
    public void setSpatSignalGroups(List<String> keys) {
        String socketMessage;

        if(keys.size()>0) {
            ArrayNode arrNode = jsonObectMapper.createArrayNode();
            for(String key : keys) {
                arrNode.add(key);
            }

            // wrap the array
            socketMessage = jsonObectMapper.createObjectNode().set("spatKeys", arrNode).toString();
        } else {
            socketMessage = jsonObectMapper.createObjectNode().putNull("spatKeys").toString();
        }

        if(isConnected())
        {
            TimeStamper.mark(tag, "SETTING SPAT KEYS: " + socketMessage);
            stompClient.send(locationUpdateTopic, socketMessage).subscribe();
        } else {
            //not connected yet, keep the keys to send once the socket opens
            TimeStamper.mark(tag, String.format("STASHING SPAT KEYS:  %s, connecting? %b",  socketMessage, isConnecting()));
            stashedKeys = socketMessage;
        }
    }

    /**
     * Does nothing when not connected, so no empty key message is stashed for a later connection.
     */
    public void removeSpatSignalGroups() {
        if(isConnected()) {
            TimeStamper.mark(tag, "Signal Groups-Remove");
            this.setSpatSignalGroups(new ArrayList<String>());
        }
    }

    public boolean isConnected() {
        return stompClient != null && stompClient.isConnected();
    }

    public boolean isConnecting() {
        // A client that exists, is not yet connected and has not closed or errored counts as connecting.
        return (stompClient != null) && !stompClient.isConnected() && !socketClosed;
    }

    /**
     * True with no client, or with a client that closed or errored without being connected; false
     * while connected or still connecting.
     */
    public boolean needsConnection() {
        return !isConnected() && !isConnecting();
    }

    /**
     * Parses the frame's payload text with Jackson; an IOException from bad JSON surfaces as an
     * error on the topic stream.
     */
    Function<StompMessage,SpatUpdate> mapper = new Function<StompMessage,SpatUpdate>() {
        @Override
        public SpatUpdate apply(StompMessage message) throws IOException {
            return jsonObectMapper.readValue(message.getPayload().getBytes() , SpatUpdate.class);
        }
    };
}
