package com.evridor.navigation.internal;

import com.evridor.navigation.data.RoadSignInformation;

import evridor.sdk.OverheadSign;

/** The public view of the engine's realistic road sign; its information is the sign's image id. */
public class RoadSignInformationImpl implements RoadSignInformation {
    private final OverheadSign sign;

    public RoadSignInformationImpl(OverheadSign sign) {
        this.sign = sign;
    }

    public String signInformation() {
        return sign.getId();
    }
}
