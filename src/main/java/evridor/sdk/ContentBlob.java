/*
 * Immutable record of a named binary payload with a weight, content type and compression flag. The
 * byte array is stored and returned as the same reference, so changes made to it by any holder
 * show through getData.
 */
package evridor.sdk;

public final class ContentBlob
{

    private final String name;
    private final byte data[];
    private final double weight;
    private final String contentType;
    private final boolean compressed;

    public ContentBlob(String blobName, byte bytes[], double blobWeight, String type, boolean isCompressed)
    {
        name = blobName;
        data = bytes;
        weight = blobWeight;
        contentType = type;
        compressed = isCompressed;
    }

    public String getName()
    {
        return name;
    }

    public byte[] getData()
    {
        return data;
    }

    public String getContentType()
    {
        return contentType;
    }

    public boolean isCompressed()
    {
        return compressed;
    }

    public double getWeight()
    {
        return weight;
    }
}
