/*
 * Downloads a URL into a file, then checks the listener's result code and the file's bytes. A JDK
 * HttpServer on a loopback port chosen by the system serves the same body for every path. The
 * manager gets a fresh context, and its listener completes a future that the test waits on for up
 * to 20 s. The finally block stops the server and destroys the context whether or not the download
 * succeeded.
 */
package com.evridor.appsupport.download;

import static org.junit.Assert.*;
import com.evridor.common.LTKContext;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K13: a URL is downloaded into a file and the listener hears the result. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerImplTest {
    @Test
    public void urlIsWrittenToTheFile() throws Exception {
        byte[] body = "voice pack bytes".getBytes();
        // Port 0 lets the system pick a free port, read back through getAddress when the URL is
        // built. Backlog 0 takes the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets status 200 with the body's length as its length, then the exchange is
        // closed.
        http.createContext("/", x -> { x.sendResponseHeaders(200, body.length); x.getResponseBody().write(body); x.close(); });
        http.start();
        LTKContext context = new LTKContext.Builder(RuntimeEnvironment.getApplication(), "k.localhost", "en").buildLTKContext();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pack.bin");
        CompletableFuture<Integer> done = new CompletableFuture<>();
        try {
            DownloadManagerImpl manager = new DownloadManagerImpl(context, RuntimeEnvironment.getApplication());
            manager.setUrlDownloadListener(new DownloadManagerImpl.UrlDownloadListener() {
                // Only this callback completes the future; onUrlDownloaded is ignored.
                public void onUrlDownloadProcessed(int result) { done.complete(result); }
                public void onUrlDownloaded() { }
            });
            manager.download("http://localhost:" + http.getAddress().getPort() + "/pack.bin", file.getPath());
            // get throws TimeoutException if no result comes within 20 s.
            assertEquals(DownloadManagerImpl.RESULT_SUCCESS, (int) done.get(20, TimeUnit.SECONDS));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            http.stop(0);
            context.destroy();
        }
    }
}
