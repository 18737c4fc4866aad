/*
 * Atom whose body is read as 16 opaque bytes, a 4-byte duration and the remaining bytes. This lets
 * the duration be changed and written back while everything else is rewritten byte for byte.
 */
package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class MovieHeaderAtom extends Atom
{
    private int duration;

    private byte remainder[];

    public MovieHeaderAtom(int size, String type)
    {
        super(size, type);
        data = new byte[16];
        duration = -1;
        // The remainder length is size minus 8 bytes for the size and type fields, 16 data bytes
        // and 4 duration bytes, so size 108 gives 80.
        remainder = new byte[(size - 8 - 16) - 4];
    }

    @Override
    public void readData(DataInputStream dis)
    {
        try
        {
            dis.readFully(data);
            duration = dis.readInt();
            dis.readFully(remainder);
        }
        catch (Exception ex)
        {
            // Any read error, including a stream that ends early, is rethrown as an unchecked
            // exception.
            throw new RuntimeException("Error: MvhdAtom.readAtom()", ex);
        }
    }

    @Override
    public void write(DataOutputStream dos)
    {
        try
        {
            dos.writeInt(size);
            dos.write(name.getBytes());
            dos.write(data);
            dos.writeInt(duration);
            dos.write(remainder);
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Error: MvhdAtom.writeAtom()", ex);
        }
    }

    public int getDuration()
    {
        return duration;
    }
    public void addDuration(int toAdd)
    {
        duration += toAdd;
    }
    public void setDuration(int newDuration)
    {
        duration = newDuration;
    }
}
