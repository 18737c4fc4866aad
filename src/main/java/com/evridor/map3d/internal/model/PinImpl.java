/*
 * Builds a native pin from one icon and an optional selected image, each sent as PNG bytes with a
 * size box, and tracks the pin in the controller's pin set while its id is nonzero. remove()
 * undoes both steps and zeroes the id, so any later remove call does nothing.
 */
package com.evridor.map3d.internal.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.evridor.common.data.Coordinates;
import com.evridor.map3d.internal.jni.NativeMapController;
import com.evridor.map3d.model.Bubble;
import com.evridor.map3d.model.Pin;
import com.evridor.map3d.model.PinParameters.PinImageInfo;
import com.evridor.map3d.model.RadiusParameters;

import java.io.ByteArrayOutputStream;

/**
 * A pin held by the native map; it is tracked in the controller's pin set until removed.
 */
public class PinImpl implements Pin {
    private final NativeMapController nativeMapController;
    private final Coordinates position;
    private long pinId;

    public PinImpl(Context context, NativeMapController nativeMapController, Coordinates position,
            PinImageInfo selectedImage, PinImageInfo unselectedImage, PinImageInfo leftBannerImage,
            PinImageInfo rightBannerImage, int bannerPriority, RadiusParameters radiusParameters,
            String title, String subtitle, Bubble bubble, boolean visible) {
        this.nativeMapController = nativeMapController;
        this.position = position;
        // The icon is the unselected image, else the selected one, else a default PinImageInfo.
        // For example, if only selectedImage is given, it serves as both the icon and the selected
        // image.
        PinImageInfo icon = unselectedImage != null ? unselectedImage
                : selectedImage != null ? selectedImage : new PinImageInfo();
        float[] anchor = icon.getPinAnchor();
        float[] bubbleAnchor = icon.getBubbleAnchor();
        // The anchor and bubble anchor both come from the chosen icon. A missing bitmap gives null
        // bytes and a null size in the native call.
        pinId = nativeMapController.addPin(position.getLatitude(), position.getLongitude(), anchor[0], anchor[1], 0, 0,
                toBytes(icon), toBytes(selectedImage), sizeOf(icon), sizeOf(selectedImage), null, null,
                0, 0, 0, bannerPriority, bubble,
                bubbleAnchor[0], bubbleAnchor[1], null, null, 0, 0, null, null, 0);
        // A zero id means the native map did not add the pin; it stays out of the set, and
        // remove() does nothing.
        if (pinId != 0) {
            nativeMapController.getPinSet().add(this);
        }
    }

    private static byte[] toBytes(PinImageInfo image) {
        Bitmap bitmap = image != null ? image.getBitmap() : null;
        if (bitmap == null || bitmap.isRecycled()) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** {offsetX, offsetY, width, height} of the image, or null without one. */
    private static float[] sizeOf(PinImageInfo image) {
        Bitmap bitmap = image != null ? image.getBitmap() : null;
        return bitmap == null ? null : new float[] {0, 0, bitmap.getWidth(), bitmap.getHeight()};
    }

    public long getPinId() {
        return pinId;
    }

    public void detach() {
        pinId = 0;
    }

    @Override
    public Coordinates getPosition() {
        return position;
    }

    @Override
    public void remove() {
        if (pinId == 0) {
            return;
        }
        // Native removal needs the id, so it comes before detach.
        nativeMapController.removePin(pinId);
        nativeMapController.getPinSet().remove(this);
        detach();
    }
}
