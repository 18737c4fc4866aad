/*
 * Mutable holder for a tile reading, its file size and a result code, starting at null, 0 and 0.
 */
package evridor.sdk;

public class TileResultHolder
{

    public TileResultHolder()
    {
        tile = null;
        fileSize = 0L;
        resultCode = 0;
    }

    public SignalReading tile;
    public long fileSize;
    public int resultCode;
}
