/*
 * Serializes a small "distance" element tree with TpsSerializer and loads the bytes back through
 * FilesetLoader. It then checks the name, the child count and a child's attribute. Before loading,
 * NavContext is set up with only a settings store, a network provider and a config for localhost.
 * Any other platform call answers null.
 */
package evridor.sdk;

import static org.junit.Assert.*;

import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetLoader;
import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NbComponent;
import com.jalnetec.nb.NbContext;
import com.jalnetec.tps.TemplateSource;
import com.jalnetec.tps.TemplateSources;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsSerializer;
import com.jalnetec.tps.attrio.AttrStrings;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A packed resource file (as nav's config and voice filesets ship) loads through FilesetLoader and reads back by name. */
@RunWith(RobolectricTestRunner.class)
public class FilesetLoaderTest {
    /**
     * Closes the store opened through the provider and resets its singleton, so later tests start
     * without it.
     */
    @After
    public void closeStores() {
        PersistentStore.close();
        DatabaseStoreProvider.resetInstance();
    }

    @Test
    public void aPackedFileLoadsAndItsValuesReadBack() throws Exception {
        DatabaseStoreProvider stores = DatabaseStoreProvider.getInstance(RuntimeEnvironment.getApplication());
        com.jalnetec.pal.network.NetworkProvider network = TransportLoopbackTest.stub(com.jalnetec.pal.network.NetworkProvider.class, (p, m, a) -> null);
        PlatformServices pal = TransportLoopbackTest.stub(PlatformServices.class, (p, m, a) -> m.getName().equals("getSettingsStore") ? stores
                : m.getName().equals("getNetworkInfo") ? network : null);
        NbContext nb = TransportLoopbackTest.stub(NbContext.class, (p, m, a) -> m.getName().equals("getComponents") ? new NbComponent[0] : null);
        SdkConfig config = new SdkConfig();
        config.setHostName("localhost");
        config.setAuthenticationToken("key");
        NavContext.initialize(pal, TransportLoopbackTest.stub(ResourceSource.class, (p, m, a) -> m.getName().equals("getCache") ? config : null), nb);
        LogBase context = TransportLoopbackTest.stub(LogBase.class, (p, m, a) -> m.getName().equals("isValid") ? true : null);

        TpsElement root = new TpsElement("distance");
        // Two "unit" children under root, mile first and foot second, each with a name attribute.
        AttrStrings.setString(new TpsElement("unit", root), "name", "mile");
        AttrStrings.setString(new TpsElement("unit", root), "name", "foot");
        // The template source starts from one stream made of two packed zero values; the
        // serializer then writes through it.
        TemplateSource templates = TemplateSources.fromStream(new java.io.SequenceInputStream(new ByteArrayInputStream(com.jalnetec.tps.PackUtil.uintPack(0)), new ByteArrayInputStream(com.jalnetec.tps.PackUtil.uintPack(0))));
        TpsSerializer packer = new TpsSerializer(templates);
        packer.writeNode(root);
        // The raw table is taken after writeNode, in the state the write left it; the loader needs
        // both the file bytes and this table.
        byte[] file = packer.toByteArray(), table = templates.getRawData();

        // The table comes through a supplier and the file as a ready stream, under the name
        // "distance.tps".
        Fileset distance = new FilesetLoader(context).load(new FilesetLoader.Source(
                () -> new ByteArrayInputStream(table), new ByteArrayInputStream(file), "distance.tps"));
        assertNotNull(distance);
        assertEquals("distance", distance.getName());
        // Two children, and index 1 is foot, so the order in which they were added holds after
        // loading.
        assertEquals(2, distance.getSize());
        assertEquals("foot", distance.getChildAt(1).getString("name"));
    }
}
