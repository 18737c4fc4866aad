/*
 * Static pass-throughs to StringUtils2 for distance formatting, navigation-time formatting and
 * empty-string checks. Each argument is forwarded unchanged, and each result is returned
 * unchanged.
 */
package com.evridor.common.util;

import evridor.sdk.StringUtils2;

public class StringUtil {

	public static String formatDistance(double distance, boolean isMetric, double minValue, boolean useShortForm, boolean addSpace, boolean convertToEnglish) {
		return StringUtils2.formatDistance(distance, isMetric, minValue, useShortForm, addSpace, convertToEnglish);
	}
	public static String formatNavTime(long seconds, boolean labelHours, boolean abbreviate, boolean capitalize, boolean roundDownToFullNumbers) {
		return StringUtils2.formatNavTime(seconds, labelHours, abbreviate, capitalize, roundDownToFullNumbers);
	}
	public static boolean stringEmpty(String s) {
		return StringUtils2.stringEmpty(s);
	}


	
}
