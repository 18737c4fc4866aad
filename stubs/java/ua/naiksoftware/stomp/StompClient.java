// Stand-in for ua.naiksoftware.stomp.StompClient (not served): a STOMP 1.2 client over OkHttp's WebSocket.
package ua.naiksoftware.stomp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompClient {
    private final String uri;
    private final Map<String, String> httpHeaders;
    private final OkHttpClient okHttpClient;
    private final FlowableProcessor<LifecycleEvent> lifecycle = PublishProcessor.<LifecycleEvent>create().toSerialized();
    private final FlowableProcessor<StompMessage> messages = PublishProcessor.<StompMessage>create().toSerialized();
    /** Frames waiting for the CONNECTED frame (SUBSCRIBE, SEND). */
    private final List<StompMessage> pending = new ArrayList<>();
    private WebSocket webSocket;
    private volatile boolean connected;

    StompClient(String uri, Map<String, String> httpHeaders, OkHttpClient okHttpClient) {
        this.uri = uri;
        this.httpHeaders = httpHeaders;
        this.okHttpClient = okHttpClient;
    }

    /** Opens the WebSocket; once it is open sends CONNECT with headers (STOMP 1.2, no heart-beats). */
    public void connect(List<StompHeader> headers) {
        Request.Builder request = new Request.Builder().url(uri);
        if (httpHeaders != null) for (Map.Entry<String, String> h : httpHeaders.entrySet()) request.addHeader(h.getKey(), h.getValue());
        List<StompHeader> connectHeaders = new ArrayList<>();
        // The library's client offers accept-version 1.1,1.2 in CONNECT, while this stub offers
        // only 1.2.
        connectHeaders.add(new StompHeader("accept-version", "1.2"));
        connectHeaders.add(new StompHeader("host", request.build().url().host()));
        connectHeaders.add(new StompHeader("heart-beat", "0,0"));
        if (headers != null) connectHeaders.addAll(headers);
        webSocket = okHttpClient.newWebSocket(request.build(), new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                ws.send(new StompMessage("CONNECT", connectHeaders, null).compile());
            }
            @Override public void onMessage(WebSocket ws, String text) {
                StompMessage message = StompMessage.from(text);
                if (message == null) return; // heart-beat
                switch (message.getStompCommand()) {
                    case "CONNECTED":
                        List<StompMessage> queued;
                        synchronized (pending) { connected = true; queued = new ArrayList<>(pending); pending.clear(); }
                        for (StompMessage m : queued) ws.send(m.compile());
                        break;
                    case "ERROR":
                        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(message.findHeader("message") + ": " + message.getPayload())));
                        break;
                    default:
                        messages.onNext(message);
                }
            }
            @Override public void onClosing(WebSocket ws, int code, String reason) { ws.close(code, reason); }
            @Override public void onClosed(WebSocket ws, int code, String reason) {
                connected = false;
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }
            @Override public void onFailure(WebSocket ws, Throwable t, Response response) {
                connected = false;
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, t instanceof Exception ? (Exception) t : new Exception(t)));
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }
        });
    }

    public void disconnect() {
        if (webSocket == null) return;
        if (connected) webSocket.send(new StompMessage("DISCONNECT", Collections.emptyList(), null).compile());
        connected = false;
        webSocket.close(1000, null);
        webSocket = null;
    }

    public boolean isConnected() { return connected; }

    public Flowable<LifecycleEvent> lifecycle() { return lifecycle; }

    /** Sends SEND with payload to destination; before CONNECTED the frame waits for it. */
    public Completable send(String destination, String payload) {
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("destination", destination));
        return Completable.fromAction(() -> sendFrame(new StompMessage("SEND", headers, payload)));
    }

    /** MESSAGE frames of destination: SUBSCRIBE is sent on subscription, UNSUBSCRIBE on cancel. */
    public Flowable<StompMessage> topic(String destination) {
        return Flowable.defer(() -> {
            String id = UUID.randomUUID().toString();
            List<StompHeader> headers = new ArrayList<>();
            headers.add(new StompHeader("id", id));
            headers.add(new StompHeader("destination", destination));
            headers.add(new StompHeader("ack", "auto"));
            // The library matches a topic's messages by their destination header and shares one
            // SUBSCRIBE among all subscribers of the same destination, unsubscribing after the
            // last one leaves. This stub instead matches by subscription id, and each subscriber
            // sends its own SUBSCRIBE and UNSUBSCRIBE.
            return messages.onBackpressureBuffer()
                    .filter(m -> id.equals(m.findHeader("subscription")))
                    .doOnSubscribe(s -> sendFrame(new StompMessage("SUBSCRIBE", headers, null)))
                    .doOnCancel(() -> { if (connected) sendFrame(new StompMessage("UNSUBSCRIBE", Collections.singletonList(new StompHeader("id", id)), null)); });
        });
    }

    private void sendFrame(StompMessage frame) {
        synchronized (pending) {
            if (!connected || webSocket == null) { pending.add(frame); return; }
        }
        webSocket.send(frame.compile());
    }
}
