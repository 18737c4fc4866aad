package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for byte packing, number encoding and math functions.
 *
 */
public class MathUtil {
  public static final double HALF_PI = Math.PI/2;
  /**
   * Every math wrapper below delegates to this shared static implementation, and setMathImpl
   * replaces it for all callers.
   */
  private static MathFunctions mathImpl = new DoubleMath();

  // Approximate length of one degree in meters
  public static final double METERS_PER_DEGREE = 111111.11111111111;

  protected MathUtil() {
  }
  
  /**
   * Integer division rounded to the nearest value (halves round up).
   */
  public static long divideRounded(long num, long den) {
    // Example: 7 / 2 gives quotient 3 and remainder 1. Since 1 * 2 >= 2, the result is 4. A zero
    // den throws ArithmeticException.
    long quotient = num / den;
    long remainder = num % den;
    if (remainder * 2 >= den) { // round up
      quotient += 1;
    }
    return quotient;
  }

  /**
   * Reads numBytes bytes from image and returns them as a big-endian long.
   * Stops after the first end-of-stream marker, which is shifted in as -1.
   */
  public static long readBigEndianBytes(InputStream image, int numBytes) throws IOException {
    long value = 0;
    int current_byte = 0;
    for (int i = 0; i < numBytes; i++) {
      current_byte = image.read();
      // Or-ing in -1 sets every bit, so a stream that ends early always yields -1, whatever was
      // read before.
      value = (value << 8) | current_byte;
      if (current_byte == -1) {
        break;
      }
    }
    return value;
  }

  /**
   * Read a varint from <code>image</code>. Each byte carries 7 bits, least
   * significant group first; the last byte has its msb set.
   *
   * @param num_chars - (Output) If this array is not null, num_chars[0] is
   *                    incremented for every read, including the end of stream
   */
  public static long readVarint(InputStream image, int[] num_chars) throws IOException {

    long value = 0;
    int current_shift = 0;

    while (true) {
      int current_byte = image.read();

      if (num_chars != null) {
        num_chars[0]++;
      }

      // At end of stream the bits gathered so far are returned. This read was already counted
      // above.
      if (current_byte == -1) {
        return value;
      }

      // Example: bytes 0x05 then 0x81 give 5 | (1 << 7) = 133.
      value |= ((long) (current_byte & 0x7F)) << (7 * current_shift++);

      // if msb is set, this was the last byte
      if ((current_byte & 0x80) != 0) {
        break;
      }
    }

    return value;

  }

  public static void writeIntTo(OutputStream os, int i) throws IOException {
    // The wrapper is flushed but not closed, so os stays open for the caller.
    DataOutputStream dos = new DataOutputStream(os);
    try {
      dos.writeInt(i);
    } finally {
      dos.flush();
    }
  }
  
  /**
   * Writes big-endian into bytes[offset..offset+3], so 0x01020304 becomes 01 02 03 04. Four bytes
   * must fit from offset.
   */
  public static void writeIntAt(int value, byte[] bytes, int offset) {
    int i = offset+3;
    while (i >= offset) {
      bytes[i] = (byte)value;
      value >>>= 8;
      --i;
    }
  }

  public static void writeLongAt(long l, byte[] bytes, int offset) {
    int i = offset+7;
    while (i >= offset) {
      bytes[i] = (byte)l;
      l >>>= 8;
      --i;
    }
  }

  public static void writeShortAt(short s, byte[] bytes, int offset) {
    int i = offset+1;
    while (i >= offset) {
      bytes[i] = (byte)s;
      s >>>= 8;
      --i;
    }
  }

  public static short readShortAt(byte[] bytes, int offset) {
    int result = 0;
    
    for (int i = offset; i < offset + 2; ++i) {
      // Masking with 0xFF stops a negative byte from sign-extending over the bits already read.
      result = (result << 8) | (0xFF & bytes[i]);
    }
    return (short)result;
  }
  
  public static int readIntAt(byte[] bytes, int offset) {
    int result = 0;
    
    for (int i = offset; i < offset + 4; ++i) {
      result = (result << 8) | (0xFF & bytes[i]);
    }
    return result;
  }

  public static long readLongAt(byte[] bytes, int offset) {
    long result = 0;
    
    for (int i = offset; i < offset + 8; ++i) {
      result = (result << 8) | (0xFF & bytes[i]);
    }
    return result;
  }
  
  public static boolean regionEquals(byte[] bytes1, int offset1, byte[] bytes2, int offset2, int region_size) {
    
    // Two null arrays count as equal. A single null array never equals the other.
    if (bytes1 == null) {
      return (bytes2 == null);
    }
    else if (bytes2 == null) {
      return false;
    }
    
    // Both offsets must lie inside their arrays, so an empty array throws even for a zero region.
    if ((offset1 < 0) || (offset1 >= bytes1.length)) {
      throw new IndexOutOfBoundsException("offset1");
    }
    
    if ((offset2 < 0) || (offset2 >= bytes2.length)) {
      throw new IndexOutOfBoundsException("offset2");
    }
    
    if ((region_size < 0) || (region_size > bytes1.length - offset1) || (region_size > bytes2.length - offset2)) {
      throw new IndexOutOfBoundsException("numBytes");
    }
    
    for (int i = 0; i < region_size; i++) {
      
      if (bytes1[offset1 + i] != bytes2[offset2 + i]) {
        return false;
      }
      
    }
    return true;
  }

  public static boolean equals(byte[] bytes1, byte[] bytes2) {
    
    if (bytes1 == null) {
      return (bytes2 == null);
    }
    else if (bytes2 == null) {
      return false;
    }

    int region_size = bytes1.length;
    
    if (region_size != bytes2.length) {
      return false;
    }

    for (int i = 0; i < region_size; i++) {
      if (bytes1[i] != bytes2[i]) {
        return false;
      }
    }
    return true;
  }
  public static void setMathImpl(MathFunctions _mathImpl) {
    // A null implementation is ignored and the current one is kept.
    if (_mathImpl != null) {
      mathImpl = _mathImpl;
    }
  }

  public static final double acos(double a) {
     return mathImpl.acos(a);
  }

  public static final double asin(double a) {
     return mathImpl.asin(a);
  }

  public static double pow(double a, double b) {
     return mathImpl.pow(a, b);
  }

  public static double atan2(double a, double b) {
     return mathImpl.atan2(a, b);
  }

  public static double atan(double a) {
     return mathImpl.atan(a);
   }

  public static double log10(double a) {
    return mathImpl.log10(a);
  }
  
  public static double exp(double a) {
    return mathImpl.exp(a);
  }

  public static double log(double a) {
    return mathImpl.log(a);
  }
  
  public static double sinh(double a) {
    return mathImpl.sinh(a);
  }

  /**
   * Reads four big-endian IEEE single-precision bytes and returns the signed integer part.
   * Magnitudes below 1 give 0. Example: 41 20 00 00 has exponent 130 and coefficient 0x200000, so
   * the result is 8 + 8 * 2097152 / 8388608 = 10.
   */
  public static long decodeFloat(byte[] num) {
    long value;
    int negative = (num[0] >> 7) & 1;
    long exponent = ((num[0] & 0x7F) << 1) | ((num[1] >> 7) & 1);
    long coefficient = (num[1] & 0x7F) << 16 | ((num[2] & 0xFF) << 8) | (num[3] & 0xFF);

    if (exponent < 127) {
      return 0;
    } else {
      value = 1L << (exponent - 127);
      value += (value * coefficient) / 8388608;
      return (negative != 0) ? -value : value;
    }
  }
  
  public static byte[] longToBytes(long l) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    dos.writeLong(l);
    byte[] bytes = bos.toByteArray();
    dos.close();
    return bytes;
  }

  /**
   * Counts the doublings of 1 needed to reach num: 5 gives 3, 8 gives 3 and 1 gives 0. Negative
   * values give 0. The i > 0 test stops the loop if the shift overflows.
   */
  public static int bitLength(long num) {
    if (num == 0) {
      return 0; // bits needed for zero
    } else {
      int result = 0;
      for (long i = 1; i < num && i > 0; i <<= 1) {
        ++result;
      }
      return result;
    }
  }

  /**
   * Example: 10 has bitLength 4 and power 16, so mantissa = (20 - 16) * 2^23 / 16 = 0x200000 with
   * exponent 130, giving 41 20 00 00. Zero gives four zero bytes.
   */
  public static byte[] encodeFloat(long num) {
    byte[] result = new byte[4];

    boolean isNegative = (num < 0);
    if (isNegative) {
      num = -num; // num must be positive
    }
    long power;
    long mantissa = 0;
    int bitLength = bitLength(num);
    if (num != 0) {
      power = 1L << bitLength;
      mantissa = ((num * 2) - power) * 8388608; // 2 ^ 23.
      mantissa = divideRounded(mantissa, power);
      // For an exact power of two such as 8, the mantissa comes out as exactly 2^23. The exponent
      // then moves up one and the mantissa becomes 0.
      if (((mantissa) >> 23) != 0) {
        // rounding overflowed the mantissa, go up one exponent
        ++bitLength;
        mantissa = 0;
      }
      bitLength += 126; // bitLength + 126 is the biased exponent
    }

    // setting the sign bit
    result[0] = (byte) (bitLength >> 1);
    if (isNegative) {
      result[0] |= (1L << 7);
    }

    // setting exponent bit
    result[1] = (byte) ((bitLength & 1L) << 7);
    result[1] |= (byte) (0xFF & (mantissa >> 16));
    result[2] = (byte) (0xFF & ((mantissa) >> 8));
    result[3] = (byte) (0xFF & mantissa);

    return result;
  }

  /**
   * floatNum holds raw IEEE single-precision bits. Example: 0x41200000 yields "10.0".
   */
  public static String floatToString(int floatNum) {

    // isolate the sign bit
    int sign = floatNum >> 31;
    sign = (sign == 0) ? 1 : -1; // positive by default

    // isolate exponent
    int exponent = floatNum >> 23;
    exponent &= 0xFF;

    // isolate mantissa, add the implicit leading bit unless the exponent is zero
    long mantissa = (exponent == 0) ? (floatNum & 0x7FFFFF) << 1 : (floatNum & 0x7FFFFF) | 0x800000;

    // move bias
    exponent -= 127;
    char e;

    // move bits into String Buffer, placing the point after the integer bits
    int at = 0;
    StringBuffer test = new StringBuffer();
    int i = 23;
    if (exponent < 0) {
      test.append("0.");
      for (int z = exponent; z < -1; z++) {
        test.append('0');
      }
    }
    for (; i >= 0; --i) {
      e = String.valueOf((int) (mantissa >> i) & 1).charAt(0);
      test.append(e);
      // The point follows the first exponent + 1 bits, so exponent 3 turns 1010 0000... into
      // 1010.000...
      if (at == exponent) {
        test.append('.');
      }
      at++;
    }
    for (; at <= exponent; at++) {
      test.append('0');
      if (at == exponent) {
        test.append('.');
      }
    }

    // parse string for left of decimal
    i = test.toString().indexOf('.') - 1;
    long decimal = 1;
    long total = 0;
    while (i >= 0) {
      if (test.toString().charAt(i) == '1') {
        total += decimal;
      }
      decimal *= 2;
      --i;
    }

    // parse up to 18 binary digits right of the point as an 18-digit decimal fraction
    char digit;
    long eighteenDecimals = 1000000000000000000L;
    i = test.toString().indexOf('.') + 1;
    // 10^18 contains the factor 2^18, so halving it up to 18 times stays exact.
    int two = Math.min(test.length() - i, 18);
    long fraction = 0;
    for (int j = 0; j < two; j++) {
      digit = test.toString().charAt(i + j);
      eighteenDecimals /= 2;
      if (digit == '1') {
        fraction += eighteenDecimals;
      }
    }

    StringBuilder three = (sign < 0) ? (new StringBuilder()).append('-') : new StringBuilder();
    // convert total value into a String
    three.append(String.valueOf(total)).append('.').append(fraction == 0 ? "0" : String.valueOf(fraction + 1000000000000000000L).substring(1));

    return three.toString();
  }

  // Reads a varint without counting the bytes read
  public static long readVarintSimple(InputStream image) throws IOException {
    return readVarint(image, null);
  }

  // Packs a non-negative value as a varint: 7 bits per byte, least significant first
  public static byte[] packVarint(long byteToPack) throws NBException {

    if (byteToPack < 0) {
      throw new NBException(98,
                            "com.nim.util.IntPack being asked to pack a negative: " + byteToPack);
    }

    // write each 7 bit packet into a byte; the last one is written after the loop
    long low_seven;
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // Example: 300 packs to 0x2C then 0x82, and 0 packs to the single byte 0x80. readVarint
    // reverses this.
    do {
      low_seven = byteToPack & 0x7F;
      byteToPack = (byteToPack >> 7);
      if (byteToPack > 0) {
        os.write((byte) low_seven);
      }
    } while (byteToPack > 0);

    // Write the last seven with a 1 in the HOB
    os.write((byte) (low_seven | 0x80));

    return os.toByteArray();
  }

  public static String toHexLong(long l) {
    int radix = 16;
    byte[] buf = new byte[radix];
    final int end = radix;

    // Produces lowercase digits without leading zeros. The unsigned shift ends the loop even for
    // negative values, which take all 16 digits.
    do {
      byte b = (byte) (l & 0x0F);
      if (b > 9) {
        b += ('a' - '0' - 10);
      }
      b += '0';
      buf[--radix] = b;
      l >>>= 4;
    } while (l != 0);

    return new String(buf, radix, end - radix);
  }

  public static String toHexInt(int l) {
    int radix = 8;
    byte[] buf = new byte[radix];
    final int end = radix;

    // Works like toHexLong for 32 bits: 255 gives "ff" and -1 gives "ffffffff".
    do {
      byte b = (byte) (l & 0x0F);
      if (b > 9) {
        b += ('a' - '0' - 10);
      }
      b += '0';
      buf[--radix] = b;
      l >>>= 4;
    } while (l != 0);

    return new String(buf, radix, end - radix);
  }


}
