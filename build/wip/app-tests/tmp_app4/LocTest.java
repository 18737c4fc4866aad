package tmp_app4;

import android.app.Application;
import android.location.Location;
import com.jallatro.trafficcarma.StandIns;
import com.jallatro.trafficcarma.service.LocationService_;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocTest extends StandIns {
    @Test public void grantFirst() throws Exception { at(32.7767, -96.797); Application app = device(); go(app); }
    @Test public void grantLater() throws Exception { Application app = device(); at(32.7767, -96.797); go(app); }
    void go(Application app) throws Exception {
        Location[] l = {null};
        long t = System.currentTimeMillis();
        LocationService_.getInstance_(app).getLastLocation();
        LocationService_.getInstance_(app).startUpdates();
        LocationService_.getInstance_(app).getCurrentLocation().subscribe(x -> l[0] = x);
        until(() -> l[0] != null);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        System.out.println("LISTENERS " + org.robolectric.Shadows.shadowOf(lm).getLocationUpdateListeners() + " " + com.jallatro.comtechmap.MapUtils.INSTANCE.getAppContext() + " " + app);
        System.out.println("LOC " + l[0] + " after " + (System.currentTimeMillis() - t));
    }
}
