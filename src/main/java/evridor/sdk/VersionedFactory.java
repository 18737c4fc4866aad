/*
 * Picks the gesture handler class by the device API level and creates it reflectively.
 */
package evridor.sdk;

import android.os.Build;

public class VersionedFactory {
    public static InputEventHandler createProvider() 
        throws IllegalAccessException, InstantiationException, ClassNotFoundException
    {
        String className;
        // Build.VERSION.SDK is a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        Integer sdkVersion = Integer.parseInt(Build.VERSION.SDK);
                
        // Checked from the highest level down, so level 9 falls through to GestureHandler4 and
        // level 4 to GestureTouchHandler.
        if (sdkVersion.intValue() >= 11) {
            className = "evridor.sdk.GestureHandler3";
        } else if (sdkVersion.intValue() >= 8) {
            className = "evridor.sdk.GestureHandler4";
        } else if (sdkVersion.intValue() >= 5) {
            className = "evridor.sdk.GestureHandler2";
        } else {
            className = "evridor.sdk.GestureTouchHandler";
        }
                
        Class providerClass = Class.forName(className);
        // The chosen class needs an accessible no-argument constructor; the reflection exceptions
        // go to the caller.
        return (InputEventHandler)providerClass.newInstance();
    }
}
