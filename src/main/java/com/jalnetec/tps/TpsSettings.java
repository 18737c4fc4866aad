package com.jalnetec.tps;

public class TpsSettings {
	// setting 50: requests go through the native network
	public static boolean enabledFlag;
}
