package evridor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKRequest;
import com.evridor.common.qa.NativeQALogUploadRequest;
import com.evridor.common.qa.QALogFeatureHandler;
import com.evridor.common.qa.QALogUploadListener;
import com.evridor.common.qa.QALogUploadRequest;
import com.jallatro.trafficcarma.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;
import standin.sdk.handlers.QalogUploadHandler;

/** K14 (public): the QA log started, written and uploaded through the public calls reaches the server over the context's own settings (sdk.port, sdk.shortHost, sdk.templates). */
@RunWith(RobolectricTestRunner.class)
public class QALogUploadRequestTest {
    private final SdkServer server = new SdkServer();
    private LTKContext context;

    @After
    public void stop() throws Exception {
        QALogFeatureHandler.setQALogingAvail(false);
        NavLogger.close();
        server.stop();
        for (String p : new String[] {"sdk.port", "sdk.shortHost", "sdk.templates"}) System.clearProperty(p);
        StandIns.end(context);
    }

    @Test
    public void loggedMessagesReachTheServer() throws Exception {
        QalogUploadHandler logs = new QalogUploadHandler();
        server.register("qalog-upload", logs);
        TransportLoopbackTest.serve(server);
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        QALogFeatureHandler.startQAlog(context, QALogFeatureHandler.QALogLevel.VERBOSE);
        QALogUploadRequest.logMessage("route started: the traffic ahead is light, no incidents");
        QALogUploadRequest.logMessage("ΚυκλοφορίαΚυκλοφορίαΚυκλοφορία"); // one word of 60 bytes
        QALogUploadRequest request = new QALogUploadRequest();
        String sent = upload(logs, listener -> assertTrue(request.Upload(context, listener)), request);
        // logMessage stores pieces under 32 bytes, in text order.
        assertTrue(sent, sent.matches("(?s).*route started: the traffic .*ahead is light, no incidents.*"));
        // A multibyte word is cut between its characters, each piece whole.
        String utf8 = new String(sent.getBytes("ISO-8859-1"), "UTF-8");
        assertTrue(utf8, utf8.matches("(?s).*ΚυκλοφορίαΚυκλο\\u0000.*φορίαΚυκλοφορία\\u0000.*"));
        // Cleared on completion: only the new session-id record is left.
        assertTrue(NavLogger.getSize() < sent.length() / 2);

        // The native context's upload (the native stand-in hands it to the same SDK upload).
        QALogUploadRequest.logMessage("arrived");
        NativeQALogUploadRequest nativeRequest = new NativeQALogUploadRequest();
        sent = upload(logs, listener -> assertTrue(nativeRequest.Upload(context, listener)), nativeRequest);
        assertTrue(sent, sent.contains("arrived") && !sent.contains("route started"));
        context.destroy();
    }

    /** Starts the request with a listener; gives the log the server got under the log-id the listener was told. */
    private static String upload(QalogUploadHandler logs, Consumer<QALogUploadListener> bind, LTKRequest request) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        bind.accept(TransportLoopbackTest.stub(QALogUploadListener.class, (p, m, a) -> {
            if (m.getName().matches("uploadComplete|onRequestError")) done.complete(a[0]);
            else if (m.getName().matches("onRequest(TimeOut|Cancelled)")) done.complete(m.getName());
            return null;
        }));
        request.startRequest();
        for (int i = 0; i < 400 && !done.isDone(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        Object id = done.getNow("no answer");
        if (id instanceof Exception) throw (Exception) id;
        assertEquals(Boolean.TRUE, logs.complete.get(id));
        return logs.logs.get(id).toString("ISO-8859-1");
    }
}
