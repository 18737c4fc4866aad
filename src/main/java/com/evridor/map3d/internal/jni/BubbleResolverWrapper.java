package com.evridor.map3d.internal.jni;

import com.evridor.common.data.Coordinates;
import com.evridor.map3d.MapController;
import com.evridor.map3d.model.Bubble;

/**
 * The bubble resolvers the native map asks for a bubble when a pin without one of its own is selected.
 */
class BubbleResolverWrapper {
    private MapController.PinBubbleResolver pinBubbleResolver;
    private MapController.StaticPOIBubbleResolver staticPOIBubbleResolver;
    private MapController.TrafficIncidentBubbleResolver trafficIncidentBubbleResolver;

    void setPinBubbleResolver(MapController.PinBubbleResolver resolver) {
        pinBubbleResolver = resolver;
    }

    void setStaticPOIBubbleResolver(MapController.StaticPOIBubbleResolver resolver) {
        staticPOIBubbleResolver = resolver;
    }

    void setTrafficIncidentBubbleResolver(MapController.TrafficIncidentBubbleResolver resolver) {
        trafficIncidentBubbleResolver = resolver;
    }

    /** Called by the native map; null when no pin resolver is set. */
    Bubble getPinBubble(double latitude, double longitude) {
        return pinBubbleResolver == null ? null : pinBubbleResolver.getBubble(new Coordinates(latitude, longitude));
    }
}
