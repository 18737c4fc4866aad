/*
 * Checks that App2appRequest parses an app-to-app URL and calls the listener callback for its
 * command. A proxy records every listener call, in order, as its method name and argument array,
 * so a test reads the n-th call from calls. The request gets a null context, and the tests read
 * calls right after startRequest without waiting.
 */
package com.evridor.appsupport.app2app;

import static org.junit.Assert.*;

import com.evridor.common.data.Place;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** K12: an app-to-app command is parsed and reaches the listener callback of its kind. */
@RunWith(RobolectricTestRunner.class)
public class App2appRequestTest {
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Records each call, whatever its name, as {method name, arguments}.
     */
    private final App2appListener listener = (App2appListener) Proxy.newProxyInstance(App2appListener.class.getClassLoader(),
            new Class<?>[] {App2appListener.class}, (p, m, a) -> calls.add(new Object[] {m.getName(), a}));

    @Test
    public void mapCommandGivesThePlace() {
        // commands=M is answered by onMapResult. immediate=T arrives as the first argument true,
        // and the place as the second, with its name and lat/lon taken from the query.
        new App2appRequest(null, "demo:app2app", "demo:app2app?commands=M&immediate=T&name=Cafe&lat=33.75&lon=-84.39", listener)
                .startRequest();
        assertEquals("onMapResult", calls.get(0)[0]);
        Object[] args = (Object[]) calls.get(0)[1];
        assertEquals(true, args[0]);
        assertEquals("Cafe", ((Place) args[1]).getName());
        // The longitude keeps its sign: lon=-84.39 gives -84.39.
        assertEquals(-84.39, ((Place) args[1]).getLocation().getLongitude(), 1e-9);
        // An encoded percent sign is decoded once, to a percent sign.
        new App2appRequest(null, "demo:app2app", "demo:app2app?commands=M&immediate=T&name=100%25&lat=33.75&lon=-84.39", listener)
                .startRequest();
        assertEquals("onMapResult", calls.get(1)[0]);
        assertEquals("100%", ((Place) ((Object[]) calls.get(1)[1])[1]).getName());
    }

    @Test
    public void addressOnlyMapCommandKeepsItsLocation() {
        // With an address and mygpsloc=N but no lat or lon, the place's location still carries the
        // address "Main".
        new App2appRequest(null, "demo:app2app", "demo:app2app?commands=M&immediate=T&name=Home&address=Main&mygpsloc=N", listener)
                .startRequest();
        assertEquals("onMapResult", calls.get(0)[0]);
        assertEquals("Main", ((Place) ((Object[]) calls.get(0)[1])[1]).getLocation().getAddress());
    }
}
