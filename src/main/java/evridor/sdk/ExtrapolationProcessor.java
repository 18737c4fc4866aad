/*
 * Each location update builds a position from the navigation status and adds it to the context's
 * data cache. When the speed check passes, it projects a chain of future positions at fixed time
 * steps and stores them as the cache's schedule list. The speed estimator is fed each fix first,
 * and its speed and heading drive every projection. Settings are read once at construction, but
 * the speed threshold is refreshed on every call. Track state 8, or failing the speed check, sets
 * the status's stop-extrapolation flag.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataCache;
import com.jalnetec.nb.data.RoutePosition;
import com.jalnetec.nb.data.NavPosition;
import com.jalnetec.nb.navigation.internal.DrawCommand;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavigationStatus;
import com.jalnetec.nb.navigation.internal.NavRoute;

import java.util.Vector;

public class ExtrapolationProcessor extends BaseHandler {

	private static final String LOG_PREFIX = "[EXTRAPP] ";
	private int sampleRate = 5;
	private long maxExtrapolationMs = 3000;
	private RouteProjector extrapolationModel = new RouteProjector();
	private double minSpeedThreshold = 5.0;
	private long stopThresholdMs = 1000;

	private SpeedHeading currentEstimate;
	private DataProvider speedEstimator;

	public ExtrapolationProcessor(DrawCommand drawCommand) {
		super(drawCommand);
		loadSettings();
	}

	private boolean isDebugEnabled() {
	    return DebugLog3.debugEnabled;
	}

	private void createEstimator() {
		this.speedEstimator = new LocationHistory();
	}

	private void logError(Exception e) {
	    DebugLog3.logExceptionBit10Level1(e);
	}

	private void updateEstimator(LocationFix location, NavContext context) {
        speedEstimator.onItemUpdate(location, context.getStatus()
                .isOnRoute());
	}

	private void updateCurrentPosition(NavContext context) {
        SpeedHeading heading = speedEstimator.getData();
	    currentEstimate = (heading == null) ? new SpeedHeading(0.0, 0.0) : heading; // default when there is no estimate
	}

	/**
	 * Loads settings from the config
	 */
	private void loadSettings() {
		// sampleRate sets the projection step to 1000 / sampleRate ms, so a value of zero makes
		// that integer division at the step calculation throw.
		this.sampleRate = config.getRetryLimit();
		this.maxExtrapolationMs = config.getRefreshIntervalMs();
		this.minSpeedThreshold = config.getMinSpeedExtrapolationThreshold();
		this.stopThresholdMs = config.getTimeoutMs();
		createEstimator();
	}

	private void logDebug(Object string) {
	    DebugLog3.logDebug(LOG_PREFIX + string);
	}

	private void logInfo(Object string) {
        DebugLog3.logObjectBit10Level1(LOG_PREFIX + string);
	}

	private void logWarn(Object string) {
        DebugLog3.logObjectBit10Level4(LOG_PREFIX + string);
	}

	@Override
	public void process(LocationFix location, NavContext context,
			ResultCollector collector) throws NBException {
		super.process(location, context, collector);
		if (!this.config.isExtrapolationEnabled()) {
			// With extrapolation disabled, the largest double is passed to the speed check as the
			// threshold.
			this.minSpeedThreshold = Double.MAX_VALUE;
		} else {
			this.minSpeedThreshold = this.config
					.getMinSpeedExtrapolationThreshold();
		}
		DataCache buffer = context.getDataCache();
		// The estimator must take this fix before updateCurrentPosition reads its estimate, or the
		// projections would use the previous fix's speed.
		updateEstimator(location, context);
		updateCurrentPosition(context);
		if (LogFlags.errorEnabled) {
		    ConfigLog.writeExtrapolationSpeed(currentEstimate.getSpeed(), currentEstimate.getHeading());
		}

		final NavRoute route = (NavRoute) context.getRoute();
		NavigationStatus fix = context.getStatus();
		double currentCursorMile = fix.getProgress();
		long now = System.currentTimeMillis();
		// We try to extrapolate from current location
		final NavPosition root = new NavPosition(fix.getLatitude(),
				fix.getLongitude());
		root.setHeading(fix.getHeading());
		root.setSpeed(currentEstimate.getSpeed());
		root.setDistanceAlongRoute(currentCursorMile);
		root.setTime(now);
		root.setOnRoute(fix.isOnRoute());
		// The fix time is a long and is truncated to int here and on every projected position.
		root.setPositionTime((int)location.getTime());
		if (fix.isOnRoute()) {
			// need to update link in case if map-matched.
			RoutePosition currentLink = fix.getPosition();
			root.setStepIndex(currentLink.getRouteIndex());
			root.setPointIndex(currentLink.getStepIndex());
			root.setSegmentId(currentLink.getStepIndex());
		}
		// The current position is cached before the state check, so it is stored even when
		// extrapolation stops.
		buffer.addPosition(root);
		// track state 8: stop extrapolating and clear the extrapolated list
		if (fix.getState() == 8) {
		    context.getStatus().setStopExtrapolation(true);
		    if (buffer.getScheduleList() != null) {
    			buffer.setScheduleList(null);
		    }
			return;
		}
		if (isDebugEnabled()) {
			logDebug("Current Stop extrapolation:" + fix.isStopExtrapolation());
		}
		int currentLinkId = fix.getPosition().getRouteIndex();
		final Maneuver currentStep = route.getStep(root.getStepIndex());

		// The list is stored in the cache at the end of the method even when empty, so a slow or
		// stopped vehicle clears the earlier projections.
		Vector extrapolationList = new Vector(30);
		if (extrapolationModel.isSpeedAbove(fix.isOnRoute(), currentEstimate, minSpeedThreshold, stopThresholdMs)
				&& currentStep != null) {
			if (fix.isStopExtrapolation() == true && LogFlags.errorEnabled) {
			    ConfigLog.writeExtrapolationStatus(false, (byte) 0);
			}
			fix.setStopExtrapolation(false);
			if (currentEstimate.getSpeed() >= 0.0) {
				currentEstimate.getSpeed();
				// Example: sampleRate 5 gives 200 ms steps, or 0.2 seconds.
				final long timeToProjectMs = 1000 / sampleRate;
				final double timeToProjectSeconds = 1 * timeToProjectMs / 1000.;
				double distanceAccel =
						extrapolationModel.distanceAfterAccel(currentEstimate.getSpeed(),
								currentEstimate.getHeading(),
								timeToProjectSeconds);
				double acceleratedSpeed =
						extrapolationModel.speedAfter(currentEstimate.getSpeed(),
								currentEstimate.getHeading(),
								timeToProjectSeconds);

				int sample = 1;
                double previousDistance = 0;
				// each position is projected on from the previous one
				NavPosition interMedia = root;
				// The loop stops when the cumulative distance stops growing, when a projection
				// fails, or at the time limit. With 200 ms steps and a 3000 ms limit, samples 1 to
				// 14 are kept, and sample 15 (3000 ms) breaks.
				while (distanceAccel > previousDistance) {
					long elapsedMs = sample * timeToProjectMs;
					if (elapsedMs >= maxExtrapolationMs) {
						break;
					}
					// Each projection starts from the previous position, so only the increment
					// since the last sample is projected.
					double distanceToProject = distanceAccel - previousDistance;
					previousDistance = distanceAccel;
					if (this.config.getExtrapolateToNextManeuver()) {
                        interMedia = extrapolationModel.projectOnRoute(
                                interMedia, distanceToProject, route);

                    } else {
                        interMedia = extrapolationModel.projectOnLink(
                                interMedia, distanceToProject, currentStep,
                                currentLinkId);
                    }

					if (interMedia == null) {
						break;
					}

					extrapolationList.addElement(interMedia);

					// These fields are set after the element is added and apply to the same object
					// stored in the list.
					interMedia.setOnRoute(fix.isOnRoute());
					interMedia.setSpeed(acceleratedSpeed);
					interMedia.setTime(now + elapsedMs);
					interMedia.setPositionTime((int)location.getTime());
					sample++;
					// The sample count has already been incremented, so this computes the
					// cumulative distance and speed for the next step.
					final double elapsedSeconds = sample * timeToProjectMs / 1000.;
					distanceAccel =
							extrapolationModel.distanceAfterAccel(currentEstimate.getSpeed(),
									currentEstimate.getHeading(),
									elapsedSeconds);
					acceleratedSpeed =
							extrapolationModel.speedAfter(currentEstimate.getSpeed(),
									currentEstimate.getHeading(),
									elapsedSeconds);
					// previousDistance still holds this sample's cumulative distance here, because
					// distanceAccel was recomputed only for the next step.
					interMedia.setDistanceAlongRoute(currentCursorMile
							+ previousDistance);
				}
			}
		} else {
		    if (LogFlags.errorEnabled) {
    			if (fix.isOnRoute()) {
    			    ConfigLog.writeExtrapolationStatus(true, (byte) 1);
    			} else {
    			    ConfigLog.writeExtrapolationStatus(true, (byte) 2);
    			}
		    }
            fix.setStopExtrapolation(true);
		}

		if (isDebugEnabled()) {
			logDebug("New Stop extrapolation:" + fix.isStopExtrapolation());
		}
		buffer.setScheduleList(extrapolationList);

		if (isDebugEnabled()) {
			logDebug("End extrapolate process");
		}
	}

    @Override
    public void destroy() {
        // Dropping the context and config makes any later process call fail on the config access.
        navContext = null;
        config = null;
    }

    @Override
    public void onStateChanged(int newState) {
    }
}
