/*
 * Provides static helpers for map tiles. One tests a single bit of a pixel's byte in a
 * 256-pixel-wide tile. The other reads a whole PNG from a versioned source into memory and closes
 * the stream afterwards.
 */
package evridor.sdk;

import com.jalnetec.pal.store.NBFileOperationException;

import java.io.IOException;
import java.io.InputStream;

public class TileUtils2
{
    private static final int TILE_SIZE = 256;

    public static boolean isBitSet(byte tileData[], int bitDepth, int x, int y)
    {
        if (x > TILE_SIZE || y > TILE_SIZE || bitDepth >= 8)
            throw new IllegalArgumentException();
        // Pixels are one byte each, stored row by row. For example, x 3 and y 2 read byte 515, and
        // bitDepth 1 tests mask 2.
        int bytePosition = y * TILE_SIZE + x;
        float sample = tileData[bytePosition];
        int bitMask = 1 << bitDepth;
        int bitValue = (int) sample & bitMask;
        return bitValue != 0;
    }

    public static byte[] extractPng(VersionedDataSource png)
    {

        InputStream pngStream = null;
        byte[] retPngImage;

        try
        {
            pngStream = png.openStream();

            retPngImage = StreamUtils2.readAll(pngStream);

        }
        catch (IOException e)
        {
            // A read failure is rethrown as NBFileOperationException with code 14, keeping the
            // IOException as its cause.
            throw new NBFileOperationException(14, "Error Happened When Extracting the PNG", e);
        }
        finally
        {
            try
            {
                if (null != pngStream)
                    pngStream.close();
            }
            catch (IOException e)
            {
                // A failure to close is only logged, so it never replaces the returned bytes or an
                // exception already being thrown.
                Logger2.logObjectBit43Level1("[LAM UTILITY ] Error when closing the pngStream stream");
            }
        }

        return retPngImage;
    }
}
