package com.jalnetec.nb.data;

import evridor.sdk.LocationSource;

/**
 * A location that came from GPS (source type 4): with its accuracy and time, as ConfigLog logs it.
 */
public interface GpsPosition extends LocationSource {
    double getAccuracy();

    long getTime();
}
