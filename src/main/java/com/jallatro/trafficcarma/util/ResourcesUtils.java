package com.jallatro.trafficcarma.util;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.dsrc.ServiceVehicle;

/**
 * Views and resources looked up by id or by kind.
 */
public class ResourcesUtils {
    /** The view with this id in root's hierarchy (root included), or null. */
    public static View findViewInHeirarchy(int id, ViewGroup root) {
        return root.findViewById(id);
    }

    public static int getServiceVehicleDrawableResourceId(ServiceVehicle.VechicleType type) {
        switch (type) {
            case AMBULANCE: return R.drawable.emv_ambulance;
            case FIRE: return R.drawable.emv_fire;
            case POLICE: return R.drawable.emv_police;
            default: return R.drawable.emv_other;
        }
    }

    /** The siren the player loops while a service vehicle is shown (one for every kind). */
    public static String getServiceVehicleAudioUrl(ServiceVehicle.VechicleType type) {
        return RawResourceDataSource.buildRawResourceUri(R.raw.emv_siren).toString();
    }
}
