package com.evridor.common;

import static org.junit.Assert.*;

import com.evridor.common.internal.NBIContextImpl;

import evridor.sdk.NavContext;
import evridor.sdk.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
