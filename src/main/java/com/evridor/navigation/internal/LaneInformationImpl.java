package com.evridor.navigation.internal;

import com.evridor.navigation.data.LaneInformation;

import evridor.sdk.LaneGuidance;

/** The public view of the engine's lane guidance for the next maneuver. */
public class LaneInformationImpl implements LaneInformation {
    private final LaneGuidance lanes;

    public LaneInformationImpl(LaneGuidance lanes) {
        this.lanes = lanes;
    }

    public Object getInternalObject() {
        return lanes;
    }
}
