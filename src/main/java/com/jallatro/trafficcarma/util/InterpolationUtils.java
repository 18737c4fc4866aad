/*
 * Linear interpolation of floats and of packed ARGB colors.
 */
package com.jallatro.trafficcarma.util;

public class InterpolationUtils {
    public static float interpolate(float factor, float start, float stop) {
        // Factor 0 gives start and 1 gives stop; values outside 0 to 1 extrapolate.
        return start + (stop - start) * factor;
    }

    public static int interpolateArgb(float factor, int startArgb, int stopArgb) {
        // Each 8-bit channel is interpolated separately and truncated: factor 0.5 from 0xFF000000
        // to 0xFFFFFFFF gives 0xFF7F7F7F.
        return (
            (startArgb >> 24 & 255) + (int) (((stopArgb >> 24 & 255) - (startArgb >> 24 & 255)) * factor) << 24
            | (startArgb >> 16 & 255) + (int) (((stopArgb >> 16 & 255) - (startArgb >> 16 & 255)) * factor) << 16
            | (startArgb >> 8 & 255) + (int) (((stopArgb >> 8 & 255) - (startArgb >> 8 & 255)) * factor) << 8
            | (startArgb & 255) + (int) (((stopArgb & 255) - (startArgb & 255)) * factor)
        );
    }
}
