/*
 * Bit-reversal, butterfly transform and magnitude helpers over Complex values. inverseTransform
 * copies real samples into Complex values, runs in-place butterfly passes whose twiddle angles
 * come from reverseBits, then permutes the array with reverseBits. magnitudes and halfMagnitudes
 * reduce a result to amplitudes.
 */
package evridor.sdk;

public class Fft {
    /**
     * Reverses the lowest bitCount bits of value by peeling them off with division by two, so
     * value 6 (110) with bitCount 3 gives 3 (011).
     */
    public static int reverseBits(int value, int bitCount) {
        int result = 0;
        for (int bit = 1; bit <= bitCount; bit++) {
            int half = value / 2;
            result = (result * 2) + (value - (half * 2));
            value = half;
        }
        return result;
    }

    public static double[] magnitudes(Complex[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Math.sqrt((values[i].getReal() * values[i].getReal()) + (values[i].getImag() * values[i].getImag()));
        }
        return result;
    }

    public static Complex[] inverseTransform(double[] samples) {
        int length = samples.length;
        double d = length;
        // Rejects a length when BinaryCodec.log of it leaves a remainder against BinaryCodec.log
        // of 2. For length 8, levels becomes 3 and half starts at 4.
        if (BinaryCodec.log(d) % BinaryCodec.log(2.0d) != 0.0d) {
            throw new IllegalArgumentException("Input massive dimension is incorrect");
        }
        int half = length / 2;
        int levels = (int) (BinaryCodec.log(d) / BinaryCodec.log(2.0d));
        int shift = levels - 1;
        Complex[] result = new Complex[length];
        for (int k = 0; k < length; k++) {
            result[k] = new Complex(samples[k], 0.0d);
        }
        // butterfly passes, halving the span on each level
        for (int level = 1; level <= levels; level++) {
            // start also advances by one per inner step, so each outer pass covers a block of
            // 2*half entries: the inner loop pairs lower with upper entries, then start += half
            // skips the upper half.
            for (int start = 0; start < length; start += half) {
                for (int step = 1; step <= half; step++) {
                    double angle = (reverseBits(start >> shift, levels) * 2.0d * 3.141592653589793d) / d;
                    double cos = Math.cos(angle);
                    double sin = Math.sin(angle);
                    // Multiplies the upper element by cos minus i sin of the angle.
                    Complex twiddled = new Complex((result[start + half].getReal() * cos) + (result[start + half].getImag() * sin), (result[start + half].getImag() * cos) - (result[start + half].getReal() * sin));
                    // The difference is stored first because the next line overwrites
                    // result[start], which both lines read.
                    result[start + half] = result[start].subtract(twiddled);
                    result[start] = result[start].add(twiddled);
                    start++;
                }
            }
            shift--;
            half /= 2;
        }
        // reorder the output into bit-reversed index order
        for (int index = 0; index < length; index++) {
            int reversed = reverseBits(index, levels);
            // Swapping only when reversed > index exchanges each pair once instead of undoing it
            // at the partner index.
            if (reversed > index) {
                Complex swap = result[index];
                result[index] = result[reversed];
                result[reversed] = swap;
            }
        }
        return result;
    }

    /**
     * Only the first values.length / 2 entries are used, so a length of 7 gives 3 magnitudes.
     */
    public static double[] halfMagnitudes(Complex[] values) {
        double[] result = new double[values.length / 2];
        for (int i = 0; i < values.length / 2; i++) {
            result[i] = Math.sqrt((values[i].getReal() * values[i].getReal()) + (values[i].getImag() * values[i].getImag()));
        }
        return result;
    }
}
