/*
 * Prefetches map areas and hands them to a traffic provider in batches of kind 1 around the
 * current location, kind 2 along the route ahead and kind 3 for turns. Each render call, with
 * lanes enabled, builds the route corridor while on the route or a location area while off it,
 * then requests turn tiles when lookup is on or lanes are off. Every batch builder clears the
 * shared pendingTiles before filling and sending it, so a batch carries only its own areas.
 * Corridor staging and the turn window keep their progress between calls until reset.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.MapProjection;

import java.util.Vector;

import evridor.sdk.ConfigLog;
import evridor.sdk.DebugConfig;
import evridor.sdk.DebugLoggerFactory;
import evridor.sdk.GeoMath;
import evridor.sdk.GridDataParser;
import evridor.sdk.CameraGeometry;
import evridor.sdk.LocationDataStore;
import evridor.sdk.MapViewState2;
import evridor.sdk.NavigationConfig;
import evridor.sdk.PreferenceStoreImpl;
import evridor.sdk.Maneuver;
import evridor.sdk.SegmentProjector;
import evridor.sdk.SpatialIndexer;
import evridor.sdk.TileSchemes;

public class RouteTileLoader extends AbstractGeoClipper
{
	/**
	 * Reuses the settings buffer of kind 2 when one exists and creates it otherwise; it becomes
	 * the tile kind passed to every turn-tile lookup.
	 */
	public RouteTileLoader(DrawCommand session)
	{
		this.session = session;
		projector = new GridDataParser(session.getSettings());

		settings = session.getSettings();
		tileKind = settings.getBuffer((byte) 2);
		if (tileKind == null)
			tileKind = settings.createBuffer((byte) 2);
	}

	/**
	 * Rebuilds the city-model zones from the route's waypoints: only waypoints of model type 1
	 * qualify, and each is kept when its dataset is selected or has no city data present.
	 * computeZoneOffset reads this list.
	 */
	private void updateActiveZones()
	{
		activeZones.removeAllElements();
		final Vector patchWaypoints = renderContext.getRoute().getWaypoints();
		int waypointCount = patchWaypoints == null ? 0 : patchWaypoints.size();
		for (int a = 0; a < waypointCount; a++)
		{
			final RouteSegment patchWaypoint = (RouteSegment) patchWaypoints.elementAt(a);

			if (patchWaypoint.getModelType() != 1)
			{

				continue;
			}

			if (roadFilter.isCitySelected(patchWaypoint.getDatasetId()) || !roadFilter.isCityDataPresent(patchWaypoint.getDatasetId()))
				activeZones.addElement(patchWaypoint);
		}
	}

	/**
	 * After this the next corridor batch starts afresh at stage 0, because the step check in
	 * updateRouteTiles is skipped while distanceTraveled is zero.
	 */
	private void resetStage()
	{
		distanceTraveled = 0.0;
		stage = RouteTileLoader.NONE;
	}

	private void resetFetchIndex()
	{
		lastFetchIndex = RouteTileLoader.NONE;
	}

	private void clearPendingTiles()
	{
		pendingTiles.removeAllElements();
	}

	private MapProjection[] pendingTilesArray()
	{
		final MapProjection[] patchTiles = new MapProjection[pendingTiles.size()];
		for (int a = 0; a < pendingTiles.size(); a++)
		{
			patchTiles[a] = (MapProjection) pendingTiles.elementAt(a);
		}

		return patchTiles;
	}

	/**
	 * Expands the point by halfSpan into four corners and builds an area of type 2 from them.
	 */
	private static MapProjection createTileAt(double x, double y, double halfSpan)
	{
		final double[] cornersA = new double[4];
		final double[] cornersB = new double[4];
		GeoMath.expandLatLonBounds(x, y, halfSpan, cornersA, cornersB);
		return new MapProjection(cornersA, cornersB, 2);
	}

	/**
	 * Builds one rectangle around a route piece in Mercator space and queues it. With C the vector
	 * from start A to end B, the far edge sits at B plus C times scaleX, and the sides are offset
	 * by C crossed with the up axis, a perpendicular of the same length, times scaleY, so both
	 * extensions grow with the piece's length. Returns false and queues nothing when both ends map
	 * to the same point.
	 */
	private final boolean addSegment(double x1, double y1, double x2, double y2, boolean patch3d)
	{
		final double a1[] =
		{ 0.0 };
		final double b1[] =
		{ 0.0 };
		final double a2[] =
		{ 0.0 };
		final double b2[] =
		{ 0.0 };
		GeoMath.toMercator(x1, y1, a1, b1);
		GeoMath.toMercator(x2, y2, a2, b2);
		final double dxAvg = b1[0] - b2[0];
		final double dyAvg = a2[0] - a1[0];
		if (dxAvg == 0.0 && dyAvg == 0.0)
			return false;
		final SegmentProjector pointC = new SegmentProjector(a2[0] - a1[0], b2[0] - b1[0], 0.0);
		final SegmentProjector pointA = new SegmentProjector(a1[0], b1[0], 0.0);
		final SegmentProjector pointB = new SegmentProjector(a2[0], b2[0], 0.0);
		final SegmentProjector pointD = new SegmentProjector();
		final SegmentProjector product = new SegmentProjector();
		final SegmentProjector scratch = new SegmentProjector();
		SegmentProjector.scale(scratch, pointC, scaleX);
		SegmentProjector.add(pointD, pointB, scratch);
		final SegmentProjector offset = new SegmentProjector(0.0, 0.0, 1.0);
		final SegmentProjector pointD2 = new SegmentProjector();
		SegmentProjector.cross(pointD2, pointC, offset);
		SegmentProjector.scale(pointD2, pointD2, scaleY);
		final double cornersA[] = new double[4];
		final double cornersB[] = new double[4];
		SegmentProjector.add(product, pointA, pointD2);
		cornersA[0] = product.x;
		cornersB[0] = product.y;
		SegmentProjector.add(product, pointD, pointD2);
		cornersA[1] = product.x;
		cornersB[1] = product.y;
		SegmentProjector.subtract(product, pointD, pointD2);
		cornersA[2] = product.x;
		cornersB[2] = product.y;
		SegmentProjector.subtract(product, pointA, pointD2);
		cornersA[3] = product.x;
		cornersB[3] = product.y;
		final MapProjection proj = new MapProjection(cornersA, cornersB, 1);
		// The flag from computeZoneOffset travels with the area so the receiver can tell whether
		// to request 3D data for it.
		proj.getAttributes().put("PARA_KEY_UMAP_3D_DOWNLOAD", new Boolean(patch3d));
		pendingTiles.addElement(proj);

		if (DebugConfig.errorEnabled)
		{
			final double[] projectedX = new double[4], projectedY = new double[4];
			GeoMath.normalizeAngles(cornersA, cornersB, projectedX, projectedY, 4);
			ConfigLog.writePrefetchArea1(x1, y1, x2, y2, projectedX[0], projectedY[0], projectedX[1], projectedY[1], projectedX[2], projectedY[2], projectedX[3], projectedY[3]);
		}

		return true;
	}

	/** True off the route: location tiles then, route and turn tiles only on it. */
	private boolean isUsable(NavigationStatus patchLocationFix)
	{
		return !patchLocationFix.isOnRoute();
	}

	/**
	 * Queues one tile for a roundabout turn; other turns, a NONE index or a missing step add
	 * nothing.
	 */
	private void fetchTilesForTurn(int patchTurn)
	{
		if (patchTurn == RouteTileLoader.NONE)
		{
			return;
		}

		final Maneuver patchTurn2 = renderContext.getRoute().getStep(patchTurn);

		if (patchTurn2 == null)
		{
			return;
		}

		if (!patchTurn2.isRoundabout())
			return;

		// The heading is measured over lookahead distance times speed factor; -999.0 is treated as
		// no result and skips the tile.
		heading = measureAlongRoute(patchTurn2, settings.getLookaheadDistance() * settings.getSpeedFactor());
		final double latitude;
		final double longitude;

		if (heading == -999.0)
		{
			return;
		}

		// Command type 3 centres the tile on the route's center location, every other type on the
		// step's start.
		if (CommandKinds.getCommandType(patchTurn2.getCommand()) == 3)
		{
			latitude = ((NavRoute) renderContext.getRoute()).getCenter().getLocation().getLatitude();
			longitude = ((NavRoute) renderContext.getRoute()).getCenter().getLocation().getLongitude();
		}
		else
		{
			latitude = patchTurn2.getStartLocation().lat;
			longitude = patchTurn2.getStartLocation().lon;
		}

		if (DebugConfig.DEBUG)
		{
			DebugLoggerFactory.log("Fetching tiles for turn: " + patchTurn, 4096L, (byte) 8);
		}

		tileRequest.setHeading(heading);
		tileRequest.setCenterX(latitude);
		tileRequest.setCenterY(longitude);
		final MapProjection tile = tileFactory.resolveNodeId(tileKind, tileRequest);
		pendingTiles.addElement(tile);

		if (DebugConfig.networkEnabled)
		{
			final double[] corners1 = new double[4];
			final double[] corners2 = new double[4];
			final double[] corners3 = new double[4];
			final double[] corners4 = new double[4];
			final double[] latParam = new double[1];
			final double[] longParam = new double[1];

			for (int index = 0; index < 4; index++)
			{
				tile.getPoint(index, latParam, longParam);
				corners1[index] = latParam[0];
				corners2[index] = longParam[0];
			}

			GeoMath.normalizeAngles(corners1, corners2, corners3, corners4, 4);
			ConfigLog.writePrefetchArea1(0.0, 0.0, 0.0, 0.0, corners3[0], corners4[0], corners3[1], corners4[1], corners3[2], corners4[2], corners3[3], corners4[3]);
		}

	}

	/**
	 * Must run before addSegment, which reads scaleX and scaleY. Both are cell sizes divided by a
	 * radius scaled by the cosine of the route center's latitude; at latitude 60 the cosine is
	 * 0.5, so the scales are twice those at the equator.
	 */
	private void updateProjection(NavContext patchNavContext)
	{
		cosLat = Math.cos(Math.toRadians(((NavRoute) patchNavContext.getRoute()).getCenter().getLocation().getLatitude()));
		localRadius = cosLat * 6.3661977236758135E06;
		scaleX = projector.getCellHeight() / localRadius;
		scaleY = projector.getCellDepth() / localRadius;
	}

	/**
	 * Returns how much of the piece from patchFrom to patchTo to keep so it does not cross an
	 * active zone edge, with 0 meaning keep it whole, and sets inZone for addSegment: true outside
	 * zones, false inside. With a zone from 200 to 500, a piece 100 to 300 returns 100 and true,
	 * the next piece 200 to 400 returns 0 and false, and a piece 450 to 600 returns 50 and false.
	 * The first overlapping zone in list order decides.
	 */
	private double computeZoneOffset(double patchFrom, double patchTo)
	{
		final boolean patch3d = renderContext.getRouteRequest().getPreferences().contains(PreferenceStoreImpl.WANT_CITY_MODELS);
		// With no zones or no wish for city models every piece is kept whole and flagged true.
		if (activeZones.isEmpty() || !patch3d)
		{
			inZone = true;
			return 0.0;
		}

		for (int index = 0; index < activeZones.size(); index++)
		{
			final RouteSegment zone = (RouteSegment) activeZones.elementAt(index);
			final double zoneStart = zone.getRangeStart();
			final double zoneEnd = zone.getRangeEnd();

			if (patchTo <= zoneStart || patchFrom >= zoneEnd)
			{
				continue;
			}

			if (patchFrom >= zoneStart && patchTo <= zoneEnd)
			{
				inZone = false;
				return 0.0;
			}
			else if (patchTo > zoneStart && patchFrom < zoneStart)
			{
				inZone = true;
				return zoneStart - patchFrom;
			}
			else
			{

				if (patchFrom >= zoneStart && patchFrom < zoneEnd)
				{
					inZone = false;
					return zoneEnd - patchFrom;
				}
			}
		}
		inZone = true;
		return 0.0;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public void render(NavContext patchNavContext, DrawCommand patchCmd)
	{
		// settings, renderContext and roadFilter are refreshed from the arguments on each call, so
		// the helpers below work on this frame's route and filter.
		settings = patchCmd.getSettings();
		renderContext = patchNavContext;
		roadFilter = patchCmd.getNavListener();
		clearPendingTiles();
		final NavigationStatus location = patchNavContext.getStatus();
		final boolean updateEnabled = settings.isLanesEnabled();

		if (updateEnabled)
		{

			updateRouteTiles(patchNavContext, patchCmd);

			if (isUsable(location))
			{
				double dist = 0.0;
				// -999.0 in both means no location area yet, so the first off-route call sends one
				// at once; dist stays 0 there, so the move check below does not send a second.
				if (lastX == -999.0 && lastY == -999.0)
				{
					lastX = location.getLatitude();
					lastY = location.getLongitude();

					if (DebugConfig.networkEnabled)
						ConfigLog.writePrefetchWindow(location.getLatitude(), location.getLongitude(), -999.0, -999.0, RouteTileLoader.NO_VALUE, RouteTileLoader.NO_VALUE);

					addTileAt(location.getLatitude(), location.getLongitude());
				}
				else
				{

					dist = GeoMath.losDistance(lastX, lastY, location.getLatitude(), location.getLongitude(), null);
				}

				// After that a new location area is sent only once the position is more than 100
				// from the centre of the last one.
				if (dist > 100.0)
				{
					if (DebugConfig.networkEnabled)
						ConfigLog.writePrefetchWindow(location.getLatitude(), location.getLongitude(), -999.0, -999.0, RouteTileLoader.NO_VALUE, RouteTileLoader.NO_VALUE);

					lastX = location.getLatitude();
					lastY = location.getLongitude();
					addTileAt(location.getLatitude(), location.getLongitude());
				}
			}
			else
			{
				// Clearing the anchor while on the route makes the next off-route frame send a
				// location area immediately.
				lastX = -999.0;
				lastY = -999.0;
			}
		}

		// Turn tiles are fetched when lanes are off, or when lanes are on and lookup is enabled.
		if (updateEnabled && settings.isLookupEnabled() || !updateEnabled)
		{

			fetchTurnTiles(patchNavContext, patchCmd);
		}

	}

	/**
	 * Sends the next stretch of route corridor once the vehicle nears the end of the last one,
	 * with a window that grows by stage. The first call at progress 0 moves to stage 0 and covers
	 * up to 1200; the next waits until progress reaches 1200 minus 300, so at 900 stage 1 covers
	 * up to 3900; at 3100, which is 3900 minus 800, stage 2 covers up to 9100, and stage 2 then
	 * repeats.
	 */
	protected void updateRouteTiles(NavContext patchNavContext, DrawCommand drawCommand)
	{
		clearPendingTiles();
		final NavigationStatus location = patchNavContext.getStatus();

		// Corridor tiles are built only on the route; off the route render sends location areas
		// instead.
		if (isUsable(location))
		{
			return;
		}

		// NO_VALUE marks that an earlier pass reached the route's end; nothing more is sent until
		// reset.
		if (distanceTraveled == RouteTileLoader.NO_VALUE)
		{
			return;
		}

		double along = location.getProgress();

		if (along < 0.0)
		{
			along = 0.0;
		}

		if (distanceTraveled > 0.0)
		{
			// The step of the stage used for the previous batch sets how close to the corridor end
			// progress must come before a refill.
			if (along < distanceTraveled - RouteTileLoader.DISTANCE_STEPS[stage])
			{
				return;
			}
		}

		updateActiveZones();

		if (stage < RouteTileLoader.MAX_STAGE)
			stage++;

		final NavRoute patchRoute = (NavRoute) patchNavContext.getRoute();
		updateProjection(patchNavContext);
		final double x1[] =
		{ 0.0 };
		final double y1[] =
		{ 0.0 };
		final double x2[] =
		{ 0.0 };
		final double y2[] =
		{ 0.0 };
		// The first segment starts at the current position and point index; later segments start
		// at their first point.
		final int segIndex = location.getPosition().getRouteIndex();
		final int ptIndex = location.getPosition().getStepIndex();
		int numSegs = patchRoute.getSegmentCount();
		boolean exhausted = true;
		distanceTraveled = along;
		// From here distanceTraveled doubles as the running position along the route while pieces
		// are added, ending at maxDist unless the route runs out first.
		final double maxDist = along + RouteTileLoader.DISTANCE_THRESHOLDS[stage];

		for (int s = segIndex; s < numSegs; s++)
		{
			if (distanceTraveled >= maxDist)
			{
				exhausted = false;
				break;
			}

			final Maneuver patchTurn = patchRoute.getStep(s);
			int startIndex;

			if (s == segIndex)
			{
				startIndex = ptIndex;
				x1[0] = location.getLatitude();
				y1[0] = location.getLongitude();
			}
			else
			{
				startIndex = 0;
				patchTurn.getRoad().getPointCoords(0, x1, y1, null, null);
			}

			final int numPts = patchTurn.getRoad().getPointCount();

			// the point index only advances once a segment's end point has been reached
			for (int p = startIndex; p < numPts - 1;)
			{
				if (distanceTraveled >= maxDist)
				{
					exhausted = false;
					break;
				}

				patchTurn.getRoad().getPointCoords(p + 1, x2, y2, null, null);
				double abs = GeoMath.losDistance(x1[0], y1[0], x2[0], y2[0], null);
				boolean acceptEnd = true;
				final double remaining = maxDist - distanceTraveled;

				// A piece longer than what remains is cut back by linear interpolation of its
				// coordinates; with 40 remaining of a 100-long piece, 40 percent of it is kept.
				if (abs > remaining)
				{
					final double ddx = x2[0] - x1[0];
					final double ddy = y2[0] - y1[0];
					x2[0] = x1[0] + ddx * (remaining / abs);
					y2[0] = y1[0] + ddy * (remaining / abs);
					abs = remaining;
					acceptEnd = false;
				}

				final double segFilter = computeZoneOffset(distanceTraveled, distanceTraveled + abs);

				// A zone edge cuts the piece again, measured along the possibly shortened piece.
				if (segFilter != 0.0)
				{
					final double ddx = x2[0] - x1[0];
					final double ddy = y2[0] - y1[0];
					x2[0] = x1[0] + ddx * (segFilter / abs);
					y2[0] = y1[0] + ddy * (segFilter / abs);
					abs = segFilter;
					acceptEnd = false;
				}

				// Only a whole piece moves on to the next point; after a cut, the loop resumes
				// from the cut point toward the same end point.
				if (acceptEnd)
					p++;

				distanceTraveled += abs;
				addSegment(x1[0], y1[0], x2[0], y2[0], inZone);
				x1[0] = x2[0];
				y1[0] = y2[0];
			}

		}

		// Running out of segments before maxDist marks the route as done.
		if (exhausted)
		{
			distanceTraveled = RouteTileLoader.NO_VALUE;
		}

		if (DebugConfig.networkEnabled)
			ConfigLog.writePrefetchWindow(location.getLatitude(), location.getLongitude(), x1[0], y1[0], along, distanceTraveled);

		// Batch kind 2; an empty batch is not sent.
		if (drawCommand.getTrafficProvider() != null && !pendingTiles.isEmpty())
		{
			drawCommand.getTrafficProvider().onDataReceived(pendingTilesArray(), (byte) 2);
		}

	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Queues tiles for a window of FETCH_SPAN turns. Off the route the window is turns 0 to 19; on
	 * the route it starts at the current route index and is renewed only after that index passes
	 * lastFetchIndex minus REFETCH_MARGIN, so a window ending at 19 is renewed when the index
	 * reaches 5, giving 5 to 24. Once a window reaches the last turn, lastFetchIndex becomes
	 * EXHAUSTED and no more turn tiles are fetched until reset.
	 */
	public void fetchTurnTiles(NavContext patchNavContext, DrawCommand drawCommand)
	{
		clearPendingTiles();
		final NavigationStatus location = patchNavContext.getStatus();
		if (lastFetchIndex == RouteTileLoader.EXHAUSTED)
			return;

		renderContext = patchNavContext;

		// Once any window has been fetched, off-route calls send nothing more.
		if (lastFetchIndex != RouteTileLoader.NONE && isUsable(location))
		{
			return;
		}
		int start = 0;
		int end = RouteTileLoader.FETCH_SPAN - 1;
		final NavRoute route = (NavRoute) patchNavContext.getRoute();
		final int numTurns = route.getSegmentCount();

		if (isUsable(location))
		{
			start = 0;
			end = RouteTileLoader.FETCH_SPAN - 1;
		}
		else
		{
			final int segIndex = renderContext.getStatus().getPosition().getRouteIndex();

			if (segIndex <= lastFetchIndex - RouteTileLoader.REFETCH_MARGIN)
				return;

			start = segIndex;
			end = segIndex + RouteTileLoader.FETCH_SPAN - 1;
		}

		if (numTurns - 1 <= end)
		{
			end = numTurns;
			lastFetchIndex = RouteTileLoader.EXHAUSTED;
		}
		else
		{
			lastFetchIndex = end;
		}

		// Non-maneuver commands are skipped, and the first null step or non-roundabout turn ends
		// the scan, so only the roundabouts before it get tiles.
		for (int t = start; t <= end; t++)
		{
			final Maneuver patchTurn = route.getStep(t);

			if (patchTurn == null)
			{
				break;
			}

			if (CommandKinds.isNonManeuver(patchTurn.getCommand()))
			{

				continue;
			}

			if (!patchTurn.isRoundabout())
			{
				break;
			}

			fetchTilesForTurn(t);
		}

		if (DebugConfig.networkEnabled)
			ConfigLog.writePrefetchWindow(location.getLatitude(), location.getLongitude(), -999.0, -999.0, renderContext.getStatus().getPosition().getRouteIndex(), lastFetchIndex);

		if (drawCommand.getTrafficProvider() != null && !pendingTiles.isEmpty())
		{
			// Batch kind 3.
			drawCommand.getTrafficProvider().onDataReceived(pendingTilesArray(), (byte) 3);
		}

	}

	@Override
	public void destroy()
	{
		super.destroy();
		session = null;
		settings = null;
		tileFactory = null;
		tileRequest = null;
		pendingTiles = null;
		projector = null;
		tileKind = null;
	}

	/**
	 * Replaces the pending batch with one area of half-span getMaxRecalcDistance around the point
	 * and sends it as kind 1 through the constructor's draw command, not the one passed to render.
	 */
	public void addTileAt(double x, double y)
	{
		clearPendingTiles();
		pendingTiles.addElement(createTileAt(x, y, settings.getMaxRecalcDistance()));

		if (session.getTrafficProvider() != null)
		{
			session.getTrafficProvider().onDataReceived(pendingTilesArray(), (byte) 1);
		}
	}

	/**
	 * Restarts both corridor staging and the turn window, so the next calls build from stage 0 and
	 * from the current turn again.
	 */
	@Override
	public void reset()
	{
		resetStage();
		resetFetchIndex();
	}

	private DrawCommand session;

	private LocationDataStore roadFilter;

	private GridDataParser projector;

	private NavigationConfig settings;

	private boolean enabled;

	private Vector pendingTiles = new Vector();

	/**
	 * With lastY, the centre of the last location area; -999.0 means none has been sent since the
	 * vehicle was last on the route.
	 */
	private double lastX = -999.0;

	private double lastY = -999.0;

	/**
	 * End of the last corridor along the route, in the units of getProgress; NO_VALUE once the
	 * route end has been reached.
	 */
	private double distanceTraveled = 0.0;

	/**
	 * Index into DISTANCE_THRESHOLDS and DISTANCE_STEPS, NONE before the first corridor batch and
	 * capped at MAX_STAGE.
	 */
	private int stage = RouteTileLoader.NONE;

	private double scaleX, scaleY;

	private double cosLat;

	private double localRadius;

	private double heading;

	/**
	 * Written by computeZoneOffset just before each addSegment call that reads it.
	 */
	private boolean inZone = false;

	private Vector activeZones = new Vector();

	private SpatialIndexer tileFactory = TileSchemes.create();

	private MapViewState2 tileRequest = new MapViewState2();
	private CameraGeometry tileKind;

	/**
	 * Last turn index of the most recent turn window, NONE before the first, EXHAUSTED once the
	 * last turn was covered.
	 */
	private int lastFetchIndex = RouteTileLoader.NONE;

	private static final double NO_VALUE = -1.0;

	private static final int NONE = -1;

	private static final int REFETCH_MARGIN = 15;

	private static final int FETCH_SPAN = 20;

	private static final int EXHAUSTED = -100;

	private static final int MAX_STAGE = 2;

	/**
	 * Corridor length ahead of the vehicle for stages 0, 1 and 2.
	 */
	private static final double[] DISTANCE_THRESHOLDS = new double[]
	{ 1200.0, 3000.0, 6000.0 };

	/**
	 * For each stage, how far before the corridor end a refill is triggered.
	 */
	private static final double[] DISTANCE_STEPS = new double[]
	{ 300.0, 800.0, 1400.0 };


}
