package evridor.sdk;

import com.jalnetec.nb.NetworkHandler;
import com.jalnetec.util.stream.ByteStream;
import com.jalnetec.util.stream.LimitedStream;
import com.jalnetec.util.stream.StreamException;

/**
 * Reads one packet in the header, name, length, payload layout that MuxWriter writes.
 */
class PacketReader
{
  private NetworkHandler factory;
  private ByteStream input;

  public PacketReader(NetworkHandler paramRequestChannel, ByteStream paramStreamReader)
  {
    this.factory = paramRequestChannel;
    this.input = paramStreamReader;
  }

  // Upper two bits of the header byte hold the length field size minus one
  private int getLengthFieldSize(byte paramByte)
  {
    int i = paramByte;
    // Adding 256 makes a negative byte unsigned before the shift: 0x42 gives 2, 0xC0 gives 4.
    return ((i < 0 ? i + 256 : i) >>> 6) + 1;
  }

  // Lower six bits of the header byte hold the name length minus one
  private int getNameLength(byte paramByte)
  {
    return 1 + (paramByte & 0x3F);
  }

  private int readInt(byte[] paramArrayOfByte)
  {
    int i = 0;
    for (int j = 0; j < paramArrayOfByte.length; j++)
      i = i << 8 | 0xFF & paramArrayOfByte[j];
    return i;
  }

  public void close()
  {
    this.input.close();
  }

  public RequestResult readPacket()
    throws StreamException
  {
    byte b = this.input.readByte();
    int i = getNameLength(b);
    int j = getLengthFieldSize(b);
    byte[] arrayOfByte = this.input.readBytes(i);
    DebugLog2.logMessage("Receiving data, packet name=" + new String(arrayOfByte), 4611686018427387904L, (byte) 8);
    int k = readInt(this.input.readBytes(j));
    // Parsing is limited to k bytes. The finally drain skips any unread rest, even on failure, so
    // the next read starts at a header.
    LimitedStream localBoundedReader = new LimitedStream(this.input, k);
    try
    {
      RequestResult localRequestResult = new StreamedTpsResponse(this.factory, arrayOfByte);
      localRequestResult.readFrom(localBoundedReader);
      DebugLog2.logMessage("Data receiving complete", 4611686018427387904L, (byte) 8);
      return localRequestResult;
    }
    finally
    {
      localBoundedReader.drain();
    }
  }
}
