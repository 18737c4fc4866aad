package com.evridor.map3d.internal.jni;

import java.util.TimerTask;

/**
 * Ends the hold on avatar updates after a switch to GPS_MODE_FOLLOW_ME_ANY_HEADING: on the map's thread the
 * updates are enabled again and the location cached meanwhile is applied, keeping the camera heading.
 */
class CurrentHeadingEnableTask extends TimerTask {
    final NativeMapController controller;

    CurrentHeadingEnableTask(NativeMapController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.mHandler.getLooper().isCurrentThread()) {
            enable();
        } else {
            controller.mHandler.post(this::enable);
        }
    }

    void enable() {
        controller.enableGPSUpdate = true;
        if (controller.cachedAvatarLocation != null) {
            controller.setAvatar(controller.cachedAvatarLocation);
            controller.cachedAvatarLocation = null;
        }
    }
}
