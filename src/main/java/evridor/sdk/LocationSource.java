package evridor.sdk;

/**
 * Where a location came from (source type 1 to 4; 4 is a GPS position) and its coordinates.
 */
public interface LocationSource {
    short getSourceType();

    double getLatitude();

    double getLongitude();
}
