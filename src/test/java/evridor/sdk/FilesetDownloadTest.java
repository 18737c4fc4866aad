/*
 * Downloads a fileset named "voices" from the local SdkServer through FilesetManager. It checks
 * that the listener is told the fileset was opened and that the fileset reads back from disk. The
 * test serves a temporary directory holding one file, then initializes NavContext with proxies for
 * settings, network, sockets and stores. It then submits a batch and waits on two futures that the
 * listener completes. Answering every file request with TRUE is what accepts the download.
 */
package evridor.sdk;

import static org.junit.Assert.*;

import com.jalnetec.ab.fileset.FileBatch;
import com.jalnetec.ab.fileset.FilesetFile;
import com.jalnetec.ab.fileset.FilesetHandle;
import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.ab.fileset.FilesetManager;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NbComponent;
import com.jalnetec.nb.NbContext;
import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.network.NetworkConfig;
import com.jalnetec.pal.network.NetworkInfo2;
import com.jalnetec.pal.network.NetworkProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;
import standin.sdk.handlers.FilesetDownloadHandler;

/** A fileset the listener accepts is downloaded from the SDK server stand-in and handed to it as opened. */
@RunWith(RobolectricTestRunner.class)
public class FilesetDownloadTest {
    private final SdkServer server = new SdkServer();

    /**
     * Stops the server and closes the persistent store, then resets the store provider so the next
     * test gets a fresh instance.
     */
    @After
    public void stop() throws Exception {
        server.stop();
        PersistentStore.close();
        DatabaseStoreProvider.resetInstance();
    }

    @Test
    public void anAcceptedFilesetIsDownloadedAndOpened() throws Exception {
        File root = Files.createTempDirectory("filesets").toFile();
        new File(root, "voices").mkdir();
        // One file with content "left", which the last assertion reads back.
        Files.write(new File(root, "voices/turn-left.aac").toPath(), "left".getBytes());
        server.register("fileset-download", new FilesetDownloadHandler(root));
        SdkConfig config = new SdkConfig();
        config.setHostName("localhost");
        // The port returned by start(0) goes into the config through setBufferSize, which is where
        // this config carries it.
        config.setBufferSize(server.start(0));
        config.setBooleanProperty("short_host_name", true);
        config.setAuthenticationToken("key");
        config.setMdn("1");
        config.setDevice("test");
        config.setCarrier("none");
        config.setLocale("en-US");
        // Settings answer getCache with the config and openStream with the server's template
        // table; every other call gives null.
        ResourceSource settings = TransportLoopbackTest.stub(ResourceSource.class, (p, m, a) -> m.getName().equals("getCache") ? config
                : m.getName().equals("openStream") ? new ByteArrayInputStream(server.templateTable()) : null);
        NetworkInfo2 up = TransportLoopbackTest.stub(NetworkInfo2.class, (p, m, a) -> m.getName().equals("isConnected") ? true : null);
        NetworkProvider network = TransportLoopbackTest.stub(NetworkProvider.class, (p, m, a) -> m.getName().equals("getNetworkInfo") ? up : null);
        // Each connection is a real SocketConnection, so requests travel over a socket to the
        // local server.
        HttpClient sockets = TransportLoopbackTest.stub(HttpClient.class,
                (p, m, a) -> m.getName().equals("openConnection") ? new SocketConnection((NetworkConfig) a[0], RuntimeEnvironment.getApplication()) : null);
        CellInfoSource noCell = TransportLoopbackTest.stub(CellInfoSource.class, (p, m, a) -> null);
        TransportLoopbackTest.tickClock();
        DatabaseStoreProvider stores = DatabaseStoreProvider.getInstance(RuntimeEnvironment.getApplication());
        PlatformServices pal = TransportLoopbackTest.stub(PlatformServices.class, (p, m, a) -> m.getName().equals("getNetworkInfo") ? network
                : m.getName().equals("getNetworkService") ? sockets : m.getName().equals("getSensorProvider") ? noCell
                : m.getName().equals("getSettingsStore") ? stores : null);
        NavContext.initialize(pal, settings, TransportLoopbackTest.stub(NbContext.class, (p, m, a) -> m.getName().equals("getComponents") ? new NbComponent[0] : null));

        CompletableFuture<Object> done = new CompletableFuture<>(), opened = new CompletableFuture<>();
        FilesetListener listener = TransportLoopbackTest.stub(FilesetListener.class, (p, m, a) -> {
            if (m.getName().equals("onRequestComplete")) done.complete("complete");
            if (m.getName().equals("onRequestError")) done.complete(a[0]);
            if (m.getName().equals("onFilesetOpened")) opened.complete(a[0]);
            // TRUE accepts every file request; any other callback returns null.
            return m.getName().equals("onFileRequest") ? Boolean.TRUE : null;
        });
        FilesetManager manager = FilesetManager.create(listener, () -> new ByteArrayInputStream(server.templateTable()),
                TransportLoopbackTest.stub(LogBase.class, (p, m, a) -> m.getName().equals("isValid") ? true : null));
        manager.submit(new FileBatch(new FilesetFile[] { new FilesetFile("voices") }));
        // An error completes done with its argument instead of "complete", so the failure shows in
        // the assertion message; no answer within 20 seconds throws TimeoutException.
        assertEquals("complete", done.get(20, TimeUnit.SECONDS));

        // A zero wait requires the opened callback to have arrived before completion was reported.
        FilesetHandle voices = (FilesetHandle) opened.get(0, TimeUnit.SECONDS);
        assertEquals("voices", voices.getFileData().getName());
        assertEquals(1, voices.getCount());
        // A new instance reads the stored fileset again, so the count and the content checked
        // below come from what the download saved.
        CachedFileset again = new CachedFileset(new FilesetFile("voices"), null); // as a later run opens it
        assertEquals(1, again.getCount());
        assertEquals("left", new String(again.loadResource(again.getNameAt(0))));
    }
}
