/*
 * Tests theatre search, weather search over a box and weather search at a point, each sent to a
 * local SdkServer with a SearchHandler registered under search. start() registers the handler
 * before the server starts, then connects the transport; stop() aborts requests, stops the server
 * and ends the context. Listeners of any type come from listener(), and they all complete the one
 * done future. answer() idles the main looper until that future is done. Unlike the other search
 * tests, done is final and is never reset, and each test makes exactly one request.
 */
package evridor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evridor.common.LTKContext;
import com.evridor.common.data.BoundingBox;
import com.evridor.common.data.Coordinates;
import com.evridor.common.data.POI;
import com.evridor.common.data.SearchRegion;
import com.evridor.search.singlesearch.*;
import com.evridor.search.weather.WeatherSearchInformation;
import com.evridor.search.weather.WeatherSearchListener;
import com.evridor.search.weather.WeatherSearchRequest;
import com.jalnetec.nb.data.CurrentWeather;
import com.jalnetec.nb.data.PlaceAtOrigin;
import com.jallatro.trafficcarma.StandIns;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.sdk.SdkServer;
import standin.sdk.handlers.SearchHandler;

/** K20 theatre search and K21 weather search (both forms) against the stand-in search server. */
@RunWith(RobolectricTestRunner.class)
public class TheaterAndWeatherSearchTest {
    private final SdkServer server = new SdkServer();
    /**
     * Final and never replaced, so a second request in the same test would read the first answer.
     */
    private final CompletableFuture<Object> done = new CompletableFuture<>();
    private final SearchRegion[] regions = {new SearchRegion(33.1, -96.8)};
    private LTKContext context;

    @Before
    public void start() throws Exception {
        server.register("search", new SearchHandler());
        context = new LTKContext(RuntimeEnvironment.getApplication(), "key.localhost", "en");
        TransportLoopbackTest.connect(server, server.start(0));
    }

    @After
    public void stop() throws Exception {
        NavContext.getInstance().getRequestChannel().abortAll();
        server.stop();
        StandIns.end(context);
    }

    /** A listener that completes with the results, the error, or the name of the callback that ended the request. */
    private <T> T listener(Class<T> type) {
        return TransportLoopbackTest.stub(type, (p, m, a) -> {
            // Matches any callback named on…Search, as well as onRequestError; the first argument
            // is the result or the exception.
            if (m.getName().matches("on\\w*Search|onRequestError")) done.complete(a[0]);
            else if (m.getName().matches("onRequest(TimeOut|Cancelled)")) done.complete(m.getName());
            return null;
        });
    }

    private Object answer() throws Exception {
        // Waits up to 400 × 50 ms, about 20 seconds, idling the main looper where results are
        // delivered. If no answer arrives, "no answer" is returned and the caller's cast fails.
        for (int i = 0; i < 400 && !done.isDone(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        Object answer = done.getNow("no answer");
        if (answer instanceof Exception) throw (Exception) answer;
        return answer;
    }

    private static float temperature(POI poi) {
        // Reads the temperature from the first weather entry of the origin of the PlaceAtOrigin
        // inside the POI, taken as CurrentWeather.
        return ((CurrentWeather) ((PlaceAtOrigin) poi.getInternalObject()).getOrigin().getWeather(0)).temperature;
    }

    @Test
    public void theaterSearchGivesTheCategorysPlaces() throws Exception {
        SingleSearchConfiguration configuration = new SingleSearchConfiguration();
        // A slice size of 3 limits the reply to three places.
        configuration.setSliceSize(3);
        new TheaterSingleSearchRequest(context, regions, listener(TheaterSingleSearchListener.class), configuration,
                "T7", "2026-12-17T19:00", "Comedy").startRequest();
        SingleSearchInformation info = (SingleSearchInformation) answer();
        assertEquals(3, info.getResultCount());
        assertEquals("Comedy 2", info.getPOI(1).getPlace().getName());
        // The second place is 200 m from the region's centre.
        assertEquals(200, info.getPOI(1).getDistance(), 0.5);
    }

    @Test
    public void weatherSingleSearchGivesThePlacesOfTheBoxWithWeather() throws Exception {
        SingleSearchConfiguration configuration = new SingleSearchConfiguration();
        configuration.setSliceSize(2);
        // The box spans latitude 33.0 to 33.2 and longitude −96.9 to −96.7, so its centre is 33.1,
        // −96.8.
        SearchRegion[] box = {new SearchRegion(new BoundingBox(new Coordinates(33.0, -96.9), new Coordinates(33.2, -96.7)))};
        new WeatherSingleSearchRequest(context, box, listener(WeatherSingleSearchListener.class), configuration).startRequest();
        WeatherSingleSearchInformation info = (WeatherSingleSearchInformation) answer();
        assertEquals(2, info.getResultCount());
        // The expected temperature is 30 minus half the place's latitude. The second place is 200
        // m north of 33.1, so 30 − (33.1 + 0.0017966) / 2 ≈ 13.4491.
        assertEquals(30 - (33.1 + 200 / 111320.0) / 2, temperature(info.getWeatherPOI(1)), 1e-3);
    }

    @Test
    public void weatherSearchGivesThePointsWeather() throws Exception {
        // The point is in the southern hemisphere, so its latitude is negative.
        new WeatherSearchRequest(context, new Coordinates(-12.0, 45.0), 0, listener(WeatherSearchListener.class)).startRequest();
        POI poi = ((WeatherSearchInformation) answer()).getWeatherPOI();
        // The place is 100 m north of the point: −12.0 + 100 / 111320 ≈ −11.9991017.
        assertEquals(-12.0 + 100 / 111320.0, poi.getPlace().getLocation().getLatitude(), 1e-6);
        // The expected formula uses the latitude's magnitude: 30 − (12.0 − 0.0008983) / 2 ≈
        // 24.0004492.
        assertEquals(30 - (12.0 - 100 / 111320.0) / 2, temperature(poi), 1e-3);
    }
}
