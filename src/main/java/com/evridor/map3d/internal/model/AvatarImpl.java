/*
 * Keeps the avatar's mode and scale in Java fields and forwards each change to the native
 * controller, so the getters return the last value set here rather than asking the native map. The
 * location is not stored; each setLocation call goes straight to the controller.
 */
package com.evridor.map3d.internal.model;

import com.evridor.common.data.Location;
import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.model.Avatar;

/**
 * The map's avatar; its location goes through NativeMapController.setAvatar so the follow modes move the camera.
 */
public class AvatarImpl implements Avatar {
    private final NativeMapController nativeMapController;
    private AvatarMode mode = AvatarMode.AVATAR_MODE_NONE;
    private float scale = 1.0f;

    public AvatarImpl(NativeMapController nativeMapController) {
        this.nativeMapController = nativeMapController;
    }

    @Override
    public AvatarMode getMode() {
        return mode;
    }

    @Override
    public void setMode(AvatarMode mode) {
        this.mode = mode;
        // The field is updated before the native call, and the native side gets the enum's int (0
        // for NONE, 1 for CAR), not the enum.
        nativeMapController.setAvatarMode(mode.value());
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
        nativeMapController.setAvatarScale(scale);
    }

    @Override
    public void setLocation(Location location) {
        nativeMapController.setAvatar(location);
    }
}
