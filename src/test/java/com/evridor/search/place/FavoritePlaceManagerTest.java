/*
 * Stores a favourite place and a recent place through their managers and reads each back, and
 * round-trips a place with no location through its byte form. The managers answer through
 * callbacks on the main looper. Each result is therefore caught in an AtomicReference, and await
 * pumps the looper until the reference is set. After each test the context is destroyed and the
 * clock runs on until the store's pending writes have committed.
 */
package com.evridor.search.place;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.common.LTKContext;
import com.evridor.common.data.FavoritePlace;
import com.evridor.common.data.MapLocation;
import com.evridor.common.data.Place;
import com.jallatro.trafficcarma.StandIns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K8: favourite and recent places are kept in the device store and read back. */
@RunWith(RobolectricTestRunner.class)
public class FavoritePlaceManagerTest {
    /**
     * Stays null in the byte test, and StandIns.end skips a null context.
     */
    private LTKContext context;

    @After
    public void end() throws InterruptedException {
        StandIns.end(context);
    }

    /** Runs the main looper until ref is set (the managers answer through it from their worker). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Polls at most 200 times at 50 ms, about 10 s, and returns null if no answer came, so the
        // assertion that follows fails.
        for (int i = 0; i < 200 && ref.get() == null; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        return ref.get();
    }

    private static Place place(String name, double lat, double lon) {
        MapLocation location = new MapLocation();
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setCity("Atlanta");
        return new Place(name, location);
    }

    @Test
    public void addedPlacesAreReadBack() throws Exception {
        context = new LTKContext(RuntimeEnvironment.getApplication(), "k.localhost", "en");
        FavoritePlaceManager favorites = new FavoritePlaceManager(context, FavoritePlace.Type.NORMAL);
        AtomicReference<PlaceError> added = new AtomicReference<>();
        favorites.addFavoritePlaces(new ArrayList<>(Arrays.asList(new FavoritePlace(place("Cafe", 33.75, -84.39), "Cafe"))),
                (places, error) -> added.set(error == null ? new PlaceError(0) : error));
        assertEquals(0, await(added).errorCode());
        AtomicReference<List<FavoritePlace>> got = new AtomicReference<>();
        favorites.getFavoritePlaces((places, error) -> got.set(places));
        assertEquals(1, await(got).size());
        assertEquals("Cafe", got.get().get(0).getName());
        // The longitude must survive the store to within 1e-6 degrees.
        assertEquals(-84.39, got.get().get(0).getLocation().getLongitude(), 1e-6);

        RecentPlaceManager recents = new RecentPlaceManager(context);
        AtomicReference<PlaceError> addedRecent = new AtomicReference<>();
        recents.addRecentPlaces(new ArrayList<>(Arrays.asList(place("Park", 33.78, -84.37))),
                (places, error) -> addedRecent.set(error == null ? new PlaceError(0) : error));
        assertEquals(0, await(addedRecent).errorCode());
        AtomicReference<List<Place>> gotRecent = new AtomicReference<>();
        recents.getRecentPlaces((places, error) -> gotRecent.set(places));
        // await blocks until the list arrives; the first entry must be the place just added.
        assertEquals("Park", await(gotRecent).get(0).getName());
    }

    @Test
    public void aPlaceWithNoLocationKeepsItsNameInBytes() {
        // Serialises a place whose location is null and rebuilds it from the bytes; only the name
        // is checked.
        assertEquals("Cafe", new Place(new Place("Cafe", null).toByteArray()).getName());
    }
}
