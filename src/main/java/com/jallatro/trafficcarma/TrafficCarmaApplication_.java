/*
 * Application subclass that stores itself as the instance returned by getInstance, then fills
 * trafficCarmaService and branchAPIWrapper. Tests can replace that instance through setForTesting.
 */
package com.jallatro.trafficcarma;

import com.jallatro.trafficcarma.service.TrafficCarmaService_;
import com.jallatro.trafficcarma.util.BranchAPIWrapper_;

public final class TrafficCarmaApplication_
    extends TrafficCarmaApplication
{

    private static TrafficCarmaApplication INSTANCE_;

    public static TrafficCarmaApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(TrafficCarmaApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        // Fields are assigned before super.onCreate, so the parent's onCreate sees them set.
        init_();
        super.onCreate();
    }

    private void init_() {
        trafficCarmaService = TrafficCarmaService_.getInstance_(this);
        branchAPIWrapper = BranchAPIWrapper_.getInstance_(this);
    }

}
