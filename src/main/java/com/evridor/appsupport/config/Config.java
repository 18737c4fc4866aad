/*
 * Exposes a debug switch that sets the SDK-wide alternate routing flag.
 */
package com.evridor.appsupport.config;

import com.evridor.common.internal.SdkConfig;

public class Config
{
    public static void setDebugJCC(boolean debugJCC)
    {
        SdkConfig.useAlternateRouting = debugJCC;
    }
}
