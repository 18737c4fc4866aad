package com.evridor.navigation.event.listeners;

import com.evridor.navigation.data.SpecialRegionInformation;

/** Told when a special region on the route is to be shown, and when it no longer is. */
public interface SpecialRegionListener {
    void specialRegion(SpecialRegionInformation region);

    void disableSpecialRegion(SpecialRegionInformation region);
}
