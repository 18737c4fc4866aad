package com.evridor.common;

import evridor.sdk.TransportLoopbackTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.appsupport.auth.AuthInformation;
import com.evridor.appsupport.auth.AuthListener;
import com.evridor.appsupport.auth.AuthParameters;
import com.evridor.appsupport.auth.AuthRequest;
import com.evridor.common.internal.NBIContextImpl;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

import evridor.sdk.NavContext;
import evridor.sdk.SdkConfig;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;
import standin.sdk.handlers.AuthHandler;

/** An LTKContext sets up the SDK with the server named by its API key (host after the first dot). */
@RunWith(RobolectricTestRunner.class)
public class LTKContextTest {
    @Test
    public void contextTakesServerFromApiKey() {
        LTKContext.Builder builder = new LTKContext.Builder(RuntimeEnvironment.getApplication(), "k123.localhost", "en");
        builder.setCountry("GB");
        LTKContext context = builder.buildLTKContext();
        NBIContextImpl impl = (NBIContextImpl) context.getInternalObject();
        SdkConfig server = impl.getUploadConfig().getCache();
        assertEquals("localhost", server.getHostName());
        assertEquals("k123", server.getAuthenticationToken());
        assertEquals("en-GB", server.getLocale());
        assertSame(impl.getUploadConfig(), NavContext.getInstance().getSettings());
        assertNotEquals(0, context.getNativeContext());
        context.switchCredential("k456.other.host");
        assertEquals("other.host", server.getHostName());
        context.destroy();
        assertNull(context.getInternalObject());
    }

    /** A request after switchCredential reaches the server under the new key, though a connection under the old is open. */
    @Test
    public void switchedCredentialIdentifiesTheNextRequest() throws Exception {
        SdkServer server = new SdkServer();
        Vector<String> keys = new Vector<>();
        server.register("auth", new SdkServer.Handler() {
            public TpsElement reply(TpsNode query, SdkServer.Session session) {
                keys.add(session.key);
                return new AuthHandler().reply(query, session);
            }

            public String[] templates() { return new AuthHandler().templates(); }
        });
        TransportLoopbackTest.serve(server);
        LTKContext context = new LTKContext(RuntimeEnvironment.getApplication(), "first.localhost", "en");
        try {
            assertNotNull(auth(context));
            context.switchCredential("other.localhost");
            assertEquals("other.localhost", context.getAPIKey());
            assertNotNull(auth(context));
            assertEquals("[first, other]", keys.toString());
        } finally {
            context.destroy();
            server.stop();
            for (String p : new String[] {"sdk.port", "sdk.shortHost", "sdk.templates"}) System.clearProperty(p);
        }
    }

    /** Runs a public auth request; gives its AuthInformation, or null on failure. */
    private static AuthInformation auth(LTKContext context) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        AuthListener listener = (AuthListener) Proxy.newProxyInstance(AuthListener.class.getClassLoader(), new Class<?>[] { AuthListener.class },
                (p, m, a) -> {
                    if (m.getName().equals("onAuth")) result.set(a[0]);
                    else if (m.getName().matches("onRequest(Error|TimeOut|Cancelled)")) result.set(m.getName());
                    return null;
                });
        new AuthRequest(context, listener, new AuthParameters(AuthParameters.LIST_FEATURES)).startRequest();
        for (int i = 0; i < 200 && result.get() == null; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        return result.get() instanceof AuthInformation ? (AuthInformation) result.get() : null;
    }
}
