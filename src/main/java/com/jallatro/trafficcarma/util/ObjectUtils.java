package com.jallatro.trafficcarma.util;

/**
 * commons-lang's ObjectUtils (null-safe equals) under the app's package.
 */
public class ObjectUtils extends org.apache.commons.lang.ObjectUtils {
}
