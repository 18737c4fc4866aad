/*
 * Reverses the byte order of short, int and long values, and of float and double through their raw
 * IEEE 754 bit patterns, to convert between big-endian and little-endian data.
 */
package evridor.sdk;

public class ByteSwap {
   private ByteSwap() { }

   public static final long swapLong(long l) {
      return ((l >>> 56) | (l << 56) |
            ((l << 40) & 0xFF000000000000L) | ((l >> 40) & 0xFF00L) |
            ((l << 24) & 0xFF0000000000L) | ((l >> 24) & 0xFF0000L) |
            ((l << 8)  & 0xFF00000000L) | ((l >> 8) & 0xFF000000L));
   }

   public static final double swapDouble(double d) {
      long swappedValue = swapLong(Double.doubleToLongBits(d));
      return Double.longBitsToDouble(swappedValue);
   }
   
   public static final int swapInt(int i) {
      return ((i >>> 24) | (i << 24) | ((i << 8) & 0xFF0000) | ((i >> 8) & 0xFF00));
   }
   
   public static short swapShort(short s) {
      // The mask after each shift drops sign-extended bits, so 0x1234 becomes 0x3412 even when the
      // short is negative.
      return (short)(((s << 8) & 0xFF00) | ((s >> 8) & 0xFF));
   }   
         
   public static final float swapFloat(float f) {
      int swappedValue = swapInt(Float.floatToIntBits(f));
      return Float.intBitsToFloat(swappedValue);
   }   
}
