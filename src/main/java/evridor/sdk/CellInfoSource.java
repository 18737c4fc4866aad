package evridor.sdk;

/**
 * The device's radio cell as the platform reports it (implemented by CellInfoProvider).
 */
public interface CellInfoSource {
    int getCellType();

    TileCoordinate getCdmaCellInfo();

    CellId getGsmCellInfo();

    int readSignalStrength();

    void release();

    boolean isLocationAllowed();

    String getDeviceId();

    String getPhoneNumber();

    boolean isInCall();

    void destroy();
}
