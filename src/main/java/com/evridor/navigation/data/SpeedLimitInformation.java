package com.evridor.navigation.data;

/** The speed limit in force on the current road. */
public interface SpeedLimitInformation {
}
