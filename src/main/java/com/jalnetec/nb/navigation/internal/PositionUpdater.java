package com.jalnetec.nb.navigation.internal;

import evridor.sdk.GeoUtils;
import evridor.sdk.VectorTileRequest;

/**
 * RouteTracker's position-aware refresh: requests the tiles in view around the vehicle, aiming the
 * frustum along its heading (the turn prefetcher does the same at upcoming turns).
 */
public class PositionUpdater extends TurnPrefetcher {

    public PositionUpdater(VectorTileRequest request, DrawCommand command) {
        super(request, command);
    }

    public void update(NavContext context, DrawCommand command) {
        this.renderContext = context;
        NavigationStatus status = context.getStatus();
        double[] mercX = new double[1];
        double[] mercY = new double[1];
        GeoUtils.toMercator(status.getLatitude(), status.getLongitude(), mercX, mercY);
        this.centerX = mercX[0];
        this.centerY = mercY[0];
        this.configureProjection(status.getLatitude(), command.getSettings().getRouteProgress());
        this.configureFrustum(status.getHeading(), this.viewport.getMaxViewDistance() * 8.0D / 10.0D);
        this.updateProjection();
        this.requestTurnTiles();
    }
}
