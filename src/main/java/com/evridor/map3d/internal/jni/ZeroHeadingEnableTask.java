package com.evridor.map3d.internal.jni;

/**
 * As CurrentHeadingEnableTask, for a switch that turned the map north up: the heading is set to 0 again
 * before the cached location is applied.
 */
class ZeroHeadingEnableTask extends CurrentHeadingEnableTask {

    ZeroHeadingEnableTask(NativeMapController controller) {
        super(controller);
    }

    @Override
    void enable() {
        controller.setCamera(-999, -999, -999, 0, -999, false, 0, 0, 0);
        super.enable();
    }
}
