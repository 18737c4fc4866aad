package evridor.sdk;

public final class ByteFolder
{
  private ByteFolder()
  {
  }

  // Folds the bytes of the concatenated strings into 16 bytes by summing them modulo position
  public static String combine(String paramString1, String paramString2, String paramString3)
  {
    byte[] arrayOfByte1 = (paramString1 + paramString2 + paramString3).getBytes();
    byte[] arrayOfByte2 = new byte[16];
    // Byte sums wrap modulo 256. Input bytes 0, 16, 32 and so on all add into slot 0.
    for (int i = 0; i < arrayOfByte1.length; i++)
      arrayOfByte2[(i % 16)] = ((byte)(arrayOfByte2[(i % 16)] + arrayOfByte1[i]));
    return new String(arrayOfByte2);
  }
}
