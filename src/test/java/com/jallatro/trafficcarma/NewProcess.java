package com.jallatro.trafficcarma;

import com.jallatro.trafficcarma.util.monitoring.UAirshipWrapper;
import com.urbanairship.UAirship;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric plugin (META-INF/services): each test's Application starts as in a new process, Airship not yet taken off (its takeoff is kept in statics, and UAirshipWrapper.initialize asserts none happened before). */
public class NewProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(UAirshipWrapper.class, "enabled", false);
        ReflectionHelpers.setStaticField(UAirship.class, "shared", null);
    }
}
