/*
 * Tests the database-backed stores opened through DatabaseStoreProvider. A record store keeps an
 * added record while a second store is opened and closed, and a key-value store capped at two
 * entries rewrites an existing key instead of adding a row. The provider instance is reset after
 * each test, so the next test gets a new one.
 */
package evridor.sdk;

import static org.junit.Assert.*;

import com.jalnetec.pal.store.KeyValueStore;
import com.jalnetec.pal.store.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A record added through the batched insert transaction is kept, and a second store opens on the same database meanwhile; a full cache keeps one row per key. */
@RunWith(RobolectricTestRunner.class)
public class SqliteStoreTest {
    @After
    public void reset() {
        DatabaseStoreProvider.resetInstance();
    }

    @Test
    public void addedRecordIsKeptAndOtherStoresOpen() {
        TransportLoopbackTest.tickClock();
        DatabaseStoreProvider stores = DatabaseStoreProvider.getInstance(RuntimeEnvironment.getApplication());
        RecordStore first = stores.openStore("first", true);
        int id = first.addRecord("x".getBytes(), 0, 1, true);
        // A positive id shows the add succeeded and returned a key to read the record back with.
        assertTrue(id > 0);
        // Opening and closing another store between the add and the read checks that it leaves the
        // first store's data in place.
        stores.openStore("second", true).close();
        assertEquals("x", new String(first.getRecord(id)));
    }

    @Test
    public void aFullCacheRewritesTheRowOfAKeyItHolds() {
        DatabaseStoreProvider stores = DatabaseStoreProvider.getInstance(RuntimeEnvironment.getApplication());
        KeyValueStore cache = stores.openStore("tiles", true);
        cache.setMaxEntries(2);
        cache.put("a", "1".getBytes());
        cache.put("b", "2".getBytes());
        // With the cap at 2 and b already held, writing b again must replace its row, so a still
        // reads 1 and b reads 3.
        cache.put("b", "3".getBytes());
        assertArrayEquals("1".getBytes(), cache.get("a"));
        assertArrayEquals("3".getBytes(), cache.get("b"));
    }
}
