/*
 * Maps each BubbleViewImpl.PinPosition ordinal to a fixed case number from 1 to 5, so branches do
 * not depend on declaration order. Slots for constants left unlisted stay 0.
 */
package com.evridor.map3d.internal.nbui;

class PinPositionSwitchMap {

    static final int[] $SwitchMap$com$evridor$map3d$internal$nbui$BubbleViewImpl$PinPosition = new int[BubbleViewImpl.PinPosition.values().length];

    static {
        // Each entry is filled separately and a NoSuchFieldError is swallowed. A constant missing
        // at run time therefore leaves its slot at 0 while the others still map; without
        // RIGHT_TOP, for example, only four slots become nonzero.
        try {
            $SwitchMap$com$evridor$map3d$internal$nbui$BubbleViewImpl$PinPosition[BubbleViewImpl.PinPosition.LEFT_BOTTOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evridor$map3d$internal$nbui$BubbleViewImpl$PinPosition[BubbleViewImpl.PinPosition.LEFT_TOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evridor$map3d$internal$nbui$BubbleViewImpl$PinPosition[BubbleViewImpl.PinPosition.RIGHT_BOTTOM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evridor$map3d$internal$nbui$BubbleViewImpl$PinPosition[BubbleViewImpl.PinPosition.RIGHT_TOP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$evridor$map3d$internal$nbui$BubbleViewImpl$PinPosition[BubbleViewImpl.PinPosition.NONE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }

}
