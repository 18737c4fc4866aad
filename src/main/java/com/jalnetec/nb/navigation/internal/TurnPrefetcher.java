/*
 * Prefetches map tiles around upcoming route steps. render stores the settings and route context
 * that the private helpers read, so it must run before them. It then scans steps from the current
 * route index, and for each non-turn roundabout step prefetchTurn calls updateTurnPoint to move
 * the clipper's center, viewport and projection to the step's point. requestTurnTiles then asks
 * the TileCache for the visible tiles around that point. The session and TileCache come from the
 * constructor's request, and destroy releases them.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.TileData;

import evridor.sdk.DebugLog2;
import evridor.sdk.GeoUtils;
import evridor.sdk.GridDataParser;
import evridor.sdk.LogFlags;
import evridor.sdk.NavigationConfig;
import evridor.sdk.RouteSettings2;
import evridor.sdk.Maneuver;
import evridor.sdk.TileCache;
import evridor.sdk.VectorTileRequest;

public class TurnPrefetcher extends AbstractGeoClipper {
    private NavigationConfig profile;
    private double lastDistance;
    private RouteSettings2 turnCursor;
    private TileCache tileCache;
    private GridDataParser tileState;

    public TurnPrefetcher(VectorTileRequest turnNode, DrawCommand initialCmd) {
        this.turnCursor = turnNode.getSession();
        this.tileCache = (TileCache) turnNode.getPayload();
        this.tileState = new GridDataParser(initialCmd.getSettings());
        // Until the first update, the viewport is cell 0 of the grid built from the initial
        // command's settings.
        this.setViewport(this.tileState.getCell((byte) 0));
    }

    private final boolean updateTurnPoint(Maneuver turnStep) {
        this.lastDistance = this.measureAlongRoute(turnStep,
                this.profile.getLookaheadDistance() * this.profile.getSpeedFactor());
        // A result of -999 from measureAlongRoute is treated as failure, so no tiles are requested
        // for that step.
        if (this.lastDistance == -999.0D) {
            return false;
        } else {
            double stepLat;
            double stepLon;
            // Command type 3 uses the route's end point instead of the step's start location.
            if (CommandKinds.getCommandType(turnStep.getCommand()) == 3) {
                stepLat = ((NavRoute) this.renderContext.getRoute()).getEndPoint().getLocation().getLatitude();
                stepLon = ((NavRoute) this.renderContext.getRoute()).getEndPoint().getLocation().getLongitude();
            } else {
                stepLat = turnStep.getStartLocation().lat;
                stepLon = turnStep.getStartLocation().lon;
            }

            double[] mercX = new double[1];
            double[] mercY = new double[1];
            GeoUtils.toMercator(stepLat, stepLon, mercX, mercY);
            this.centerX = mercX[0];
            this.centerY = mercY[0];
            byte bufferType;
            // The buffer flag picks cell 0 and later the frustum setup; otherwise cell 2 and the
            // camera setup are used.
            if (this.profile.isBufferFlag()) {
                bufferType = 0;
                this.setViewport(this.tileState.getCell(bufferType));
            } else {
                this.setViewport(this.tileState.getCell((byte) 2));
            }

            // Must run after the viewport is chosen. configureFrustum takes 80% of its view distance
            // (1000 gives 800).
            this.configureProjection(stepLat, this.profile.getRouteProgress());
            if (this.profile.isBufferFlag()) {
                this.configureFrustum(this.lastDistance, this.viewport.getMaxViewDistance() * 8.0D / 10.0D);
            } else {
                this.configureCamera(this.lastDistance);
            }

            this.updateProjection();
            return true;
        }
    }

    private final void prefetchTurn(int stepIdx) {
        if (stepIdx == -1) {
            return;
        }
        Maneuver turnStep = this.renderContext.getRoute().getStep(stepIdx);
        // Only roundabout steps get tiles; a null step enters just to be logged and is stopped by
        // the inner check.
        if (turnStep == null || turnStep.isRoundabout()) {
            if (LogFlags.DEBUG) {
                DebugLog2.logMessage(new StringBuilder().append("Fetching tiles for turn: ")
                                .append(stepIdx).toString(),
                        4096L, (byte) 8);
            }

            if (turnStep != null && this.updateTurnPoint(turnStep)) {
                this.requestTurnTiles();
            }

        }
    }

    protected final void requestTurnTiles() {
        int[] xCoord = new int[1];
        int[] yCoord = new int[1];
        // The session's getTimezone value serves as the tile zoom level at which the Mercator
        // center is turned into tile indices.
        int zoomLevel = this.turnCursor.getTimezone();
        GeoUtils.latLonToTileAt(this.centerX, this.centerY, zoomLevel, xCoord, yCoord, 0);
        int tileX = xCoord[0];
        int tileY = yCoord[0];
        if (LogFlags.DEBUG) {
            DebugLog2.logMessage(new StringBuilder().append("Turn point tile, tx=").append(tileX)
                            .append(" ty=").append(tileY).toString(),
                    4096L, (byte) 8);
        }

        // 7x7 block of tiles centred on the turn point
        int txStart = tileX - 3;
        int tyStart = tileY - 3;
        int txEnd = tileX + 3;
        int tyEnd = tileY + 3;

        // For a center tile of (100, 200), the loops cover x 97 to 103 and y 197 to 203, 49
        // candidates, each requested only if isBoxVisible accepts it.
        for (int txi = txStart; txi <= txEnd; ++txi) {
            for (int tyi = tyStart; tyi <= tyEnd; ++tyi) {
                if (this.isBoxVisible(txi, tyi, zoomLevel)) {
                    // The returned tile feeds only the debug log, where null is reported as not in
                    // cache.
                    TileData tmpTile = this.tileCache.buildRequest(txi, tyi, zoomLevel, true, 1);
                    if (LogFlags.DEBUG) {
                        if (tmpTile == null) {
                            DebugLog2.logMessage(new StringBuilder().append("Need tile (").append(txi)
                                            .append(", ").append(tyi).append("). Not in cache").toString(),
                                    4096L, (byte) 8);
                        } else {
                            DebugLog2.logMessage(new StringBuilder().append("Need tile (").append(txi)
                                            .append(", ").append(tyi).append("). Already cached").toString(),
                                    4096L, (byte) 8);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void render(NavContext routeCtx, DrawCommand turnCmd) {
        this.profile = turnCmd.getSettings();
        this.renderContext = routeCtx;
        // With lanes disabled, the level is set to the retry count for the scan and back to -1
        // after it; with lanes enabled, it ends the call at the retry count.
        if (this.profile.isLanesEnabled()) {
            this.turnCursor.setLevel(this.turnCursor.getBufferSize());
        } else {
            this.turnCursor.setLevel(this.turnCursor.getRetryCount());
        }

        NavRoute route = (NavRoute) routeCtx.getRoute();
        int stepCount = route.getSegmentCount();
        int startIdx = routeCtx.getStatus().getPosition().getRouteIndex();
        int endIdx;
        int maxSteps;
        if (!this.profile.isLanesEnabled()) {
            maxSteps = this.turnCursor.getRetryCount();
            // The window spans getExtent steps without lanes or getFlags steps with lanes from the
            // current index, capped at the segment count; for example, index 5 with a span of 3
            // ends at 8.
            endIdx = startIdx + this.turnCursor.getExtent();
        } else {
            endIdx = startIdx + this.turnCursor.getFlags();
            maxSteps = this.turnCursor.getRetryCount();
            this.turnCursor.setLevel(maxSteps);
        }

        if (stepCount < endIdx) {
            endIdx = stepCount;
        }

        // Turn commands are skipped. The loop runs past endIdx to the last step while missing
        // tiles are pending, and stops at the first non-turn step that is not a roundabout or once
        // the pending count reaches maxSteps.
        for (int entryCount = 0; startIdx < endIdx || entryCount > 0 && startIdx < stepCount; ++startIdx) {
            Maneuver nextStep = route.getStep(startIdx);
            if (nextStep == null) {
                break;
            }
            if (!CommandKinds.isTurnCommand(nextStep.getCommand())) {
                if (entryCount >= maxSteps) {
                    break;
                }
                if (!nextStep.isRoundabout()) {
                    break;
                }
                this.prefetchTurn(startIdx);
                // The missing-tile count both extends the loop and caps it; for example, with
                // maxSteps 3 and 4 missing, the next non-turn step ends the scan.
                entryCount = this.tileCache.missingTiles.size();
            }
        }

        if (!this.profile.isLanesEnabled()) {
            this.turnCursor.setLevel(-1);
        }

    }

    @Override
    public void destroy() {
        // After this the session and cache are gone, so render must not be called again.
        super.destroy();
        this.turnCursor = null;
        this.tileCache = null;
    }
}
