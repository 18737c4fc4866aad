package com.jallatro.trafficcarma.util;

/**
 * commons-lang's StringUtils plus the null-or-empty test the app uses.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
