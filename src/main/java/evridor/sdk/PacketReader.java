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

  public PacketReader(NetworkHandler factory, ByteStream input)
  {
    this.factory = factory;
    this.input = input;
  }

  // Upper two bits of the header byte hold the length field size minus one
  private int getLengthFieldSize(byte header)
  {
    int value = header;
    // Adding 256 makes a negative byte unsigned before the shift: 0x42 gives 2, 0xC0 gives 4.
    return ((value < 0 ? value + 256 : value) >>> 6) + 1;
  }

  // Lower six bits of the header byte hold the name length minus one
  private int getNameLength(byte header)
  {
    return 1 + (header & 0x3F);
  }

  private int readInt(byte[] bytes)
  {
    int value = 0;
    for (int j = 0; j < bytes.length; j++)
      value = value << 8 | 0xFF & bytes[j];
    return value;
  }

  public void close()
  {
    this.input.close();
  }

  public RequestResult readPacket()
    throws StreamException
  {
    byte header = this.input.readByte();
    int nameLength = getNameLength(header);
    int lengthFieldSize = getLengthFieldSize(header);
    byte[] name = this.input.readBytes(nameLength);
    DebugLog2.logMessage("Receiving data, packet name=" + new String(name), 4611686018427387904L, (byte) 8);
    int length = readInt(this.input.readBytes(lengthFieldSize));
    // Parsing is limited to length bytes. The finally drain skips any unread rest, even on failure, so
    // the next read starts at a header.
    LimitedStream payload = new LimitedStream(this.input, length);
    try
    {
      RequestResult result = new StreamedTpsResponse(this.factory, name);
      result.readFrom(payload);
      DebugLog2.logMessage("Data receiving complete", 4611686018427387904L, (byte) 8);
      return result;
    }
    finally
    {
      payload.drain();
    }
  }
}
