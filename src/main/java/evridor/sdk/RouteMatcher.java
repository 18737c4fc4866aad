/*
 * Matches each incoming location fix to a segment of a navigation route and keeps the on-route
 * status up to date. updateMatch stores the fix, and handleFix validates it. prepareFix then
 * refreshes the per-fix status, and matchToRoute gathers nearby segments with
 * collectSegmentMatches. It ranks them through findBestCandidateIndex and pickBetterCandidate and
 * copies the winner into the candidate match. Last, applyMatchResult runs updateRouteState to move
 * the counters and the matched flag. The candidate array and the static one-element arrays are
 * reused as out-parameters, so isWithinTolerance depends on the distance left by the latest
 * projection. Distances and times to the destination come from sumRouteRange, which sums the steps
 * after a maneuver.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.util.Vector;

public class RouteMatcher {
	private com.jalnetec.nb.navigation.internal.NavRoute route;
	/**
	 * Most recent fix, set by updateFixHistory and read again by prepareFix.
	 */
	private LocationFix lastFix;
	private com.jalnetec.nb.navigation.internal.NavigationStatus routeState;	
	private FixHistory fixSmoother;
	/**
	 * Set true by applyMatchResult and never reset to false within this class.
	 */
	private boolean routeLost = false;
	/**
	 * Counts consecutive fixes whose getAltitude() is at or below the trailing distance; any
	 * higher value resets it to zero.
	 */
	private int lowSpeedCount = 0;
	private NavigationConfig options;
	
	/**
	 * Preallocated candidate slots reused for every fix; only the first count returned by
	 * collectSegmentMatches hold this fix's data.
	 */
	private com.jalnetec.nb.navigation.internal.SegMatchInfo[] candidates;
	
	private static final int maxCandidates = 16;
	
	/**
	 * One-element out-parameters filled by Polyline2, SegmentProjector and sumRouteRange; being
	 * static, they are shared by every RouteMatcher instance.
	 */
	private static final double[] segStartLat = new double[1];
	private static final double[] segStartLon = new double[1];
	private static final double[] segEndLat = new double[1];
	private static final double[] segEndLon = new double[1];
	private static final double[] segStartHeading = new double[1];
	private static final double[] segHeading = new double[1];
	private static final double[] nextSegStartHeading = new double[1];
	private static final double[] nextSegHeadingDelta = new double[1];
	private static final double[] projectedLat = new double[1];
	private static final double[] projectedLon = new double[1];
	private static final double[] matchDistance = new double[1];
	private static final double[] segmentCostScratch = new double[1];
	private static final boolean[] tieFlagScratch = new boolean[1];
	/**
	 * Index 0 receives the summed step cost and index 1 the summed delay from sumRouteRange.
	 */
	private static final long[] segmentTimeScratch = new long[2];

	public RouteMatcher(NavigationConfig config) {
	    this.options = config;
        // All slots are created up front so collectSegmentMatches overwrites fields in place
        // instead of allocating on every fix.
        this.candidates = new com.jalnetec.nb.navigation.internal.SegMatchInfo[maxCandidates];
        
        for (int i = 0, size = this.candidates.length; i < size; i++) {
            this.candidates[i] = new com.jalnetec.nb.navigation.internal.SegMatch();
        }
	}
	
	/**
	 * Advances the match counters from the candidate match and writes every result back to
	 * routeState. isOnRoute must already hold this fix's outcome, which applyMatchResult sets
	 * before calling here.
	 */
	private void updateRouteState() {		
		int pendingCount = this.routeState.getMatchCountdown();
		int recalcCount = this.routeState.getRecalcCount();
		boolean initialRouteMatch = this.routeState.isInitialRouteMatch();
		int matchCounter = this.routeState.getMatchCounter();
		com.jalnetec.nb.data.RouteMatch currentSegment = this.routeState.getCandidateMatch();
		com.jalnetec.nb.data.RouteMatch previousSegment = this.routeState.getRouteMatch();
		boolean justDidRecalc = this.routeState.isRouteChanged();
		int matchStage = 0;
		boolean routeMatched;
		
		if (!this.routeState.isOnRoute()) {
			// State 8 leaves every counter unchanged and reports no match.
			if (this.routeState.getState() == 8) {
			    matchStage = 0;
			    routeMatched = false;				
			} else {
				DebugLog3.log("Off route: initialRouteMatch=" + initialRouteMatch + ",recalcCount=" + recalcCount + ",justDidRecalc=" + this.routeState.isRouteChanged());
				
				matchStage = 0;
				routeMatched = false;
				
				// Off route after the initial match, each call raises recalcCount; once it reaches
				// getRecalcLimit(), or the route has just changed, routeMatched becomes true. For
				// example, with a limit of 3 and a count of 2 on entry, the count becomes 3 and
				// the flag is set.
				if (initialRouteMatch) {
					recalcCount++;
					
					if (!(recalcCount < this.options.getRecalcLimit() && !this.routeState.isRouteChanged())) {
						routeMatched = true;
					}
				}
			}
		}else{
			matchStage = 5;

			// The countdown drops only for fixes whose candidate is unmatched but near a segment;
			// at zero, or right after a recalculation, the initial match is set. For example, a
			// countdown of 1 with such a fix becomes 0 and sets it.
			if (initialRouteMatch) {
				pendingCount = 0;
			} else if (!currentSegment.isMatched() && currentSegment.isNearSegment()) {
				pendingCount--;
			}
			
		    if (pendingCount <= 0 || justDidRecalc) {
		    	initialRouteMatch = true;
		    }
			
		    if (currentSegment.isMatched()) {
				matchCounter++;
				
				// A match needs the initial match and at least getRecentCount() on-segment fixes
				// in a row. For example, with a minimum of 3 the third such fix matches.
				if (!initialRouteMatch || !(matchCounter >= this.options.getRecentCount())) {
				    routeMatched = false;
				} else {
					routeMatched = true;
				}
			} else {
				// An unmatched candidate resets both counters and the alert stage, so the
				// consecutive run counted above starts over.
				routeMatched = false;
				matchCounter = 0;
				recalcCount = matchCounter;
				matchStage = 0;
			}
		}
		
		if (!routeMatched) {
			// A matched candidate leaves matchCounter at 1 or more, so this copy into the route
			// match runs only after the unmatched branch has reset both counters while the initial
			// match is set.
			if (this.routeState.isOnRoute() && recalcCount == 0 && matchCounter == 0 && initialRouteMatch) {
				previousSegment.copyFrom(currentSegment);
			}
		} else if (justDidRecalc && previousSegment.getMatchType() == 0) {
			previousSegment.clear();
			this.routeState.setFixReceived(false);
			this.route.setRouteError((short) 3008);
		}
		
		this.routeState.setMatchCountdown(pendingCount);
		this.routeState.setRecalcCount(recalcCount);
		this.routeState.setMatchCounter(matchCounter);
		this.routeState.setInitialRouteMatch(initialRouteMatch);
		this.routeState.setRouteMatched(routeMatched);
		this.routeState.setAlertType(matchStage);
		// Clearing the flag here means the recalculation is consumed by this one update.
		this.routeState.setRouteChanged(false);
	}
	
	/**
	 * Fills candidates with route segments near the fix and returns how many slots it filled. It
	 * starts from the cached matched maneuver and segment, so the search never goes back before
	 * the last match.
	 */
	private int collectSegmentMatches(LocationFix fix, double fixHeading,
			com.jalnetec.nb.data.RouteMatch cacheSegment, com.jalnetec.nb.navigation.internal.NavigationStatus cacheFix) {
		DebugLog3.log("Finding segment matches: heading=" + fixHeading);

		int routeSize = this.route.getSegmentCount();
		int segStartIndex = cacheFix.getMatchedManeuver();
		double startLat;
		int currentCandidate = 0;
		int s = segStartIndex;
		
		// The outer loop stops at maxCandidates - 1 filled slots and the inner one at
		// maxCandidates, so the primary plus the optional second candidate never write past the
		// array.
		for (int startIndex; s < routeSize && currentCandidate < maxCandidates - 1; s++) {
			startIndex = 0;
			Maneuver step = this.route.getStep(s);
			
			if (step == null) {
			    //nothing to do
			} else {
				Maneuver nextStep = this.route.getStep(s + 1);
				int stepSize = step.getRoad().getPointCount();
				
				// Null steps, steps with fewer than two points, and steps whose road lies outside
				// the search radius add nothing.
				if (stepSize >= 2 && step.getRoad().isNear(fix.getLatitude(), fix.getLongitude(), this.options.getSearchRadius())) {
				    // Only the first searched step resumes from the cached segment index; later
				    // steps start at segment 0.
				    if (s == segStartIndex) {
						startIndex = cacheFix.getMatchedSegment();
					}
					
					int p = startIndex;
					
					while (p < stepSize - 1 && currentCandidate < maxCandidates) {
						com.jalnetec.nb.data.Polyline2 road = step.getRoad();
						
						// Segments outside the search radius just advance p; a near segment reads
						// its start point at p and its end point at p + 1.
						if (!road.isSegmentNear(p, fix.getLatitude(), fix.getLongitude(), this.options.getSearchRadius())) {
						    p++;
						} else {
							road.getSegmentInfo(p, RouteMatcher.segStartLat, RouteMatcher.segStartLon, 
									RouteMatcher.segStartHeading, RouteMatcher.segHeading);
							road.getSegmentInfo(p + 1, RouteMatcher.segEndLat, RouteMatcher.segEndLon, 
									RouteMatcher.nextSegStartHeading, RouteMatcher.nextSegHeadingDelta);
							
							// the last point of a step carries no heading; take it from the next step
							if (RouteMatcher.nextSegHeadingDelta[0] == -999.0
									&& nextStep != null && nextStep.getRoad().getPointCount() > 1) {
								nextStep.getRoad().getSegmentInfo(0, null, null, RouteMatcher.nextSegStartHeading, 
										RouteMatcher.nextSegHeadingDelta);
							}
							
							// Zero-length segments, whose start and end coincide, are never
							// projected and add no candidate.
							if (RouteMatcher.segStartLat[0] != RouteMatcher.segEndLat[0] || RouteMatcher.segStartLon[0] != RouteMatcher.segEndLon[0]) {
								// The returned sign picks the candidate kind below: 0 gives kind
								// 1, a negative value gives kind 3 and a positive value gives kind
								// 4.
								int sign = SegmentProjector.project(fix.getLatitude(), fix.getLongitude(), RouteMatcher.segStartLat[0], 
										RouteMatcher.segStartLon[0], RouteMatcher.segEndLat[0], RouteMatcher.segEndLon[0], 
										RouteMatcher.projectedLat, RouteMatcher.projectedLon, RouteMatcher.matchDistance);
								double altValue;
								
								// The error radius is the projection error or the fix's
								// getAltitude() value, clamped to the threshold range. For
								// example, with a range of 10 to 50, a value of 5 becomes 10 and
								// 80 becomes 50.
								if (this.options.isGridFlag()) {
								    altValue = com.jalnetec.nb.navigation.internal.CommandKinds.projectionError(fix, RouteMatcher.projectedLat[0], RouteMatcher.projectedLon[0]);
								} else {
									altValue = fix.getAltitude();
								}
								
								NavigationConfig.OffRouteThreshold offRouteThreshold = this.options.getOffRouteThreshold();
								DebugLog3.log(offRouteThreshold);
								
								if (altValue < offRouteThreshold.getMinErrorRadius()) {
									altValue = offRouteThreshold.getMinErrorRadius();
								}
								
								if (altValue > offRouteThreshold.getMaxErrorRadius()) {
								    altValue = offRouteThreshold.getMaxErrorRadius();
								}
								
								boolean useForMatch = false;
								boolean headingMatchedCandidate = false;
								
								// A segment qualifies when the projected distance is within the
								// clamped radius, or when a tier in isWithinTolerance accepts it.
								// With rerouting on, it also qualifies when the distance is below
								// the margin.
								if (RouteMatcher.matchDistance[0] <= altValue 
										|| this.isWithinTolerance(fixHeading, RouteMatcher.segHeading, offRouteThreshold) 
										|| (this.options.isReroutingEnabled() && RouteMatcher.matchDistance[0] < this.options.getDistanceMargin())) {
								    useForMatch = true;
								}
								
								if (useForMatch) {
									com.jalnetec.nb.navigation.internal.SegMatchInfo candidate = this.candidates[currentCandidate++];
									candidate.setTime(fix.getTime());
									// -1 marks the speed as not yet estimated; when both compared
									// candidates hold -1, neither speed rule in
									// pickBetterCandidate fires and the kinds decide.
									candidate.setTravelSpeed(-1.0);
									candidate.setManeuver(s);
									candidate.setSegment(p);
									// The remaining distance is the straight-line distance from
									// the projected point to the segment's end point.
									candidate.setRemain(GeoUtils.losDistance(RouteMatcher.segEndLat[0], 
											RouteMatcher.segEndLon[0], RouteMatcher.projectedLat[0], RouteMatcher.projectedLon[0], null));
									candidate.setDistance(RouteMatcher.matchDistance[0]);
									candidate.setProjLat(RouteMatcher.projectedLat[0]);
									candidate.setProjLon(RouteMatcher.projectedLon[0]);
									candidate.setHeading(RouteMatcher.segHeading[0]);
									
									boolean headingTolerance = com.jalnetec.nb.navigation.internal.CommandKinds.isHeadingWithin(fixHeading, RouteMatcher.segHeading[0], this.options.getHeadingMargin(), null);
									candidate.setDirMatch(headingTolerance);
									
									if (sign == 0) {
									    candidate.setMatchType((short) 1);
									} else if (sign < 0) {
										candidate.setMatchType((short) 3);
									} else {
									    candidate.setMatchType((short) 4);
									}
									
									headingMatchedCandidate = candidate.isDirMatch();
								}
								
								// A second candidate of kind 2 is added only on the last segment
								// of a flagged step, when the primary candidate is not
								// heading-matched and the next heading is known. The maxCandidates
								// - 1 bound keeps the array from overflowing.
								if (this.route.hasFlag(s) && road.isLastSegment(p) && currentCandidate < maxCandidates - 1
										&& !headingMatchedCandidate && RouteMatcher.nextSegHeadingDelta[0] != -999.0
										&& RouteMatcher.matchDistance[0] < this.options.getNearDistance()) {
									// The second candidate also needs the fix itself within
									// getNearDistance() of the segment end, and isApproachingTurn
									// must accept the turn toward the next heading.
									startLat = GeoUtils.losDistance(fix.getLatitude(), fix.getLongitude(), RouteMatcher.segEndLat[0], RouteMatcher.segEndLon[0], null);
									
									if (startLat < this.options.getNearDistance() && com.jalnetec.nb.navigation.internal.CommandKinds.isApproachingTurn(RouteMatcher.segHeading[0], RouteMatcher.nextSegHeadingDelta[0], fixHeading, this.options.getLookaheadAngle())) {
										com.jalnetec.nb.navigation.internal.SegMatchInfo candidate = this.candidates[currentCandidate++];
										candidate.setTime(fix.getTime());
										candidate.setTravelSpeed(-1.0);
										candidate.setManeuver(s);
										candidate.setSegment(p);
										candidate.setRemain(GeoUtils.losDistance(RouteMatcher.segEndLat[0], RouteMatcher.segEndLon[0], RouteMatcher.projectedLat[0], RouteMatcher.projectedLon[0], null));
										candidate.setDistance(RouteMatcher.matchDistance[0]);
										candidate.setProjLat(RouteMatcher.projectedLat[0]);
										candidate.setProjLon(RouteMatcher.projectedLon[0]);
										candidate.setHeading(RouteMatcher.segHeading[0]);
										// Because it is always heading-matched, this candidate can
										// beat kind 3, kind 4 and unmatched kind 1 candidates in
										// pickBetterCandidate.
										candidate.setDirMatch(true);
										candidate.setMatchType((short) 2);
									}
								}
							}
							
							p++;
						}
					}
				}
			}
		}
		
		// Speeds are estimated only with two or more candidates and a usable cached match no newer
		// than this fix. Each candidate's remaining route is its distance along its maneuver plus
		// all later steps. The speed is how far that falls below the cached total, per unit of
		// getTime(); for example, a cached 1000 plus 200, a candidate total of 1150 and a gap of 5
		// give 10.0.
		if (currentCandidate > 1 && cacheSegment.getMatchType() != 0 && cacheSegment.getManeuverIndex() != -1 
				&& cacheSegment.getSegmentIndex() != -1 && cacheSegment.getTime() <= fix.getTime()) {
			for (int index = 0; index < currentCandidate; index++) {
				com.jalnetec.nb.navigation.internal.SegMatchInfo candidate = this.candidates[index];
				double routeDistance = com.jalnetec.nb.navigation.internal.CommandKinds.distanceAlongRoute(candidate.getManeuver(), 
						candidate.getSegment(), candidate.getRemain(), this.route);
				sumRouteRange(this.options, this.route, candidate.getManeuver(), RouteMatcher.segmentCostScratch, null);
				routeDistance += RouteMatcher.segmentCostScratch[0];
				long timeDelta = candidate.getTime() - cacheSegment.getTime();
				
				if (timeDelta == 0L) {
				    // Equal timestamps are treated as a gap of 1 so the estimate stays finite.
				    timeDelta = 1L;
				}
				
				double speedEstimate = (cacheSegment.getDestinationDistance() + cacheSegment.getManeuverDistance() - routeDistance) / timeDelta;
				candidate.setTravelSpeed(speedEstimate);
			}
		}
		
		return currentCandidate;
	}
	
	/**
	 * Looks up command in the parallel lane and delay arrays; the lane array must be at least as
	 * long as the delays. An exact match returns its delay. A null or empty lane entry becomes the
	 * fallback, returned at once when command is also empty. Otherwise the last such entry wins,
	 * or 0 if there is none. For example, lanes {"", "A"} with delays {3, 7} give 7 for "A", 3 for
	 * "B" and 3 for an empty command.
	 */
	private int getCommandCost(NavigationConfig profile, String command) {
		String[] commands = profile.getAvailableLanes();
		int[] costs = profile.getLaneDelays();
		int defaultCost = 0;
		int index = 0;
		
		for (int size = costs.length; index < size; index++) {
			if (commands[index] == null || commands[index].length() == 0) {
			    defaultCost = costs[index];
				if (command == null || command.length() == 0) {
				    return defaultCost;
				}
			} else if (commands[index].equals(command)) {
			    return costs[index];
			}
		}
		
		return defaultCost;
	}
	
	/**
	 * Folds the candidates pairwise from slot 0 and keeps the index of the last one
	 * pickBetterCandidate chose as a replacement; it returns -1 when count is 0. Strict is always
	 * passed here, so the speed rules are tried first.
	 */
	private int findBestCandidateIndex(com.jalnetec.nb.navigation.internal.SegMatchInfo[] candidates, int count) {
        int bestIndex = -1;
		
		if (count > 0) {
		    com.jalnetec.nb.navigation.internal.SegMatchInfo best = candidates[0];
			bestIndex = 0;
		
			for (int index = 1; index < count; index++) {
				RouteMatcher.tieFlagScratch[0] = false;
				best = this.pickBetterCandidate(candidates[index], best, true, RouteMatcher.tieFlagScratch);
				if (RouteMatcher.tieFlagScratch[0]) {
				    bestIndex = index;
				}
			}
		}
		
		return bestIndex;
	}
	
	// Returns the preferred of the two candidates; tie[0] is set when the candidate replaces best.
	private com.jalnetec.nb.navigation.internal.SegMatchInfo pickBetterCandidate(com.jalnetec.nb.navigation.internal.SegMatchInfo candidate,
			com.jalnetec.nb.navigation.internal.SegMatchInfo best, boolean strict, boolean[] tie) {
		// The rules below are tried in order and the first that fits decides. A heading-matched
		// kind 1 or 2 beats kind 3 or 4. A heading-matched kind 2 beats an unmatched kind 1, and a
		// heading-matched kind 1 beats kind 2.
		com.jalnetec.nb.navigation.internal.SegMatchInfo result = best;

		// With strict set, the 55 speed-estimate checks come first and override every kind rule. If
		// both estimates are exactly 55, the current best is kept.
		if (strict && best.getTravelSpeed() <= 55.0
				&& candidate.getTravelSpeed() >= 55.0) {
			tie[0] = false;
		} else if (strict && best.getTravelSpeed() > 55.0
				&& candidate.getTravelSpeed() <= 55.0) {
			result = candidate;
			tie[0] = true;
		} else if ((best.getMatchType() == 3 || best.getMatchType() == 4)
				&& candidate.getMatchType() == 1 && candidate.isDirMatch()) {
			result = candidate;
			tie[0] = true;
		} else if ((best.getMatchType() == 3 || best.getMatchType() == 4)
				&& candidate.getMatchType() == 2 && candidate.isDirMatch()) {
			result = candidate;
			tie[0] = true;
		} else if (best.getMatchType() == 1 && !best.isDirMatch() && candidate.getMatchType() == 2
				&& candidate.isDirMatch()) {
			result = candidate;
			tie[0] = true;
		} else if (best.getMatchType() == 2 && candidate.getMatchType() == 1
				&& candidate.isDirMatch()) {
			result = candidate;
			tie[0] = true;
		} else if (best.getMatchType() == 1 && !best.isDirMatch() && candidate.getMatchType() == 1
				&& candidate.isDirMatch()) {
			result = candidate;
			tie[0] = true;
		} else if (best.getMatchType() == 1 && best.isDirMatch()
				&& candidate.getMatchType() == 1 && candidate.isDirMatch()
				&& candidate.getDistance() < best.getDistance()) {
			// Between two heading-matched kind 1 candidates the nearer wins; equal distances keep
			// the current best, so the earlier slot stays.
			result = candidate;
			tie[0] = true;
		} else if ((best.getMatchType() != 0) && (!best.isDirMatch())
				&& (candidate.getMatchType() == 1) && (!candidate.isDirMatch())
				&& (candidate.getDistance() < best.getDistance())) {
			// A nearer unmatched kind 1 replaces any unmatched best of nonzero kind.
			result = candidate;
			tie[0] = true;
		} else {
			// Apart from the second speed rule, a kind 3 or 4 candidate never replaces the best.
			tie[0] = false;
		}

		return result;
	}

	/**
	 * Fills the distance and time fields of a match whose maneuver and segment indexes are both
	 * set; otherwise, or when the step is missing, the fields keep their values. The step is cast
	 * to RouteManeuver, so a step of another type raises ClassCastException.
	 */
	private void updateSegmentInfo(com.jalnetec.nb.data.RouteMatch segment, com.jalnetec.nb.navigation.internal.NavigationStatus fix) {
		if ((segment.getSegmentIndex() != -1) && (segment.getManeuverIndex() != -1)) {
			Maneuver step = this.route.getStep(segment.getManeuverIndex());
			
			if (step == null) {
			    return;
			}
			
			segment.setRoadSpeed(step.getSpeed());
			double routeDistance = com.jalnetec.nb.navigation.internal.CommandKinds.distanceAlongRoute(segment.getManeuverIndex(), segment
					.getSegmentIndex(), segment.getSegmentRemaining(), this.route);
			segment.setManeuverDistance(routeDistance);
			segment.setMaxInstructionDistance(((com.jalnetec.nb.navigation.internal.RouteManeuver)step).getMaxInstructionDistance());
			
			// The destination distance sums the steps after this maneuver, and the destination
			// time adds their summed cost and delay.
			sumRouteRange(this.options, this.route, segment.getManeuverIndex(), RouteMatcher.segmentCostScratch, RouteMatcher.segmentTimeScratch);
			segment.setDestinationDistance(RouteMatcher.segmentCostScratch[0]);
			segment.setDestinationTime(RouteMatcher.segmentTimeScratch[0] + RouteMatcher.segmentTimeScratch[1]);
			// When the override names this maneuver, the maneuver distance is capped at the
			// override distance; for example, 300 with an override of 250 becomes 250.
			if (segment.getManeuverDistance() > fix.getOverrideDistance() && segment.getManeuverIndex() == fix.getOverrideManeuver()) {
			    segment.setManeuverDistance(fix.getOverrideDistance());
			}

		}
	}
	 
	/**
	 * The on-route flag must be set first because updateRouteState reads isOnRoute. The route is
	 * flagged lost when, after that update, the route match still has no maneuver and the initial
	 * match has not been reached.
	 */
	private void applyMatchResult(LocationFix fix, com.jalnetec.nb.navigation.internal.NavigationStatus cacheFix, boolean matchComplete) throws NBException {
		cacheFix.setOnRoute(matchComplete);
		this.updateRouteState();
		com.jalnetec.nb.data.RouteMatch segment = cacheFix.getRouteMatch();
		if (segment.getManeuverIndex() == -1 && !cacheFix.isInitialRouteMatch()) {
		    this.routeLost = true;
		}

	}

	/**
	 * Sums distance, cost and delay over the steps after startIndex, where cost is the lane cost
	 * plus the time to next. With -3 it covers all steps, and -1 likewise starts at step 0. Every
	 * step in that range must be non-null. For example, in a 5-step route a startIndex of 2 sums
	 * steps 3 and 4. Null outputs are skipped, and timeOut[1] is written only when the array has
	 * two slots.
	 */
	private void sumRouteRange(NavigationConfig profile, com.jalnetec.nb.navigation.internal.NavRoute navRoute, int startIndex,
			double[] distanceOut, long[] timeOut) {
		int routeSize = navRoute.getSegmentCount();
		int s;
		
		if (startIndex == -3) {
		    s = 0;
		} else {
			s = startIndex + 1;
		}
		
		double totalDistance = 0.0;
		int totalCost = 0;
		int totalDelay = 0;

		for (; s < routeSize; s++) {
			Maneuver step = navRoute.getStep(s);
			totalDistance += step.getDistance();
			// Each step's time to next and its delay are truncated to int before being added.
			totalCost += getCommandCost(profile, step.getCommand()) + (int)step.getTimeToNext();
			totalDelay += (int)step.getTotalDelay();
		}

		if (distanceOut != null) {
		    distanceOut[0] = totalDistance;
		}
		
		if (timeOut != null) {
			timeOut[0] = totalCost;
			
			if (timeOut.length >= 2) {
			    timeOut[1] = totalDelay;
			}
		}
	}
	
	/**
	 * Tries each distance tier in order and returns true at the first whose heading margin and
	 * distance both fit. It reads the distance from matchDistance[0], so it is meaningful only
	 * right after the projection in collectSegmentMatches.
	 */
	private boolean isWithinTolerance(double heading, double[] segmentHeading, NavigationConfig.OffRouteThreshold thresholds) {
		DebugLog3.log("Checking for tolerance: user heading=" + heading + ", seg heading=" + segmentHeading[0] + ", " + thresholds);
		int type = this.routeState.getTravelMode();
		int headingMultiplier;
		int distanceMultiplier;
		
		// Travel mode 0 (on a ferry) widens each tier. For example, a margin of 20 and a distance of 30
		// become 40 and 120.
		if (type != 0) {
		    headingMultiplier = 1;
			distanceMultiplier = 1;
		} else {
			headingMultiplier = 2;
			distanceMultiplier = 4;
		}
		
		Vector distanceThresholds = thresholds.getDistanceThresholds();
		int index = 0;
		
		for (; index < distanceThresholds.size(); index++) {
			NavigationConfig.OffRouteThreshold.DistanceThreshold distanceThreshold = (NavigationConfig.OffRouteThreshold.DistanceThreshold)distanceThresholds.elementAt(index);
			
			if (com.jalnetec.nb.navigation.internal.CommandKinds.isHeadingWithin(heading, segmentHeading[0], headingMultiplier
					* distanceThreshold.getHeadingMargin(), null) && RouteMatcher.matchDistance[0] <= distanceThreshold.getDistance() * distanceMultiplier) {
				DebugLog3.log("Matched: " + distanceThreshold);
			    return true;
			}
		}
		
		return false;
	}
	
	public boolean isRouteLost() {
		return this.routeLost;
	}
	
	/**
	 * Entry point for each new fix. The status object is rebuilt from navContext on every call, so
	 * the counters read by updateRouteState carry over only through navContext. The stored fix,
	 * the low-value run and the lost flag persist in this object.
	 */
	public void updateMatch(LocationFix fix, com.jalnetec.nb.navigation.internal.NavRoute navRoute, 
			com.jalnetec.nb.navigation.internal.NavContext navContext) throws NBException {
		this.route = navRoute; 
		this.routeState = new com.jalnetec.nb.navigation.internal.NavigationStatus(navContext);
		this.updateFixHistory(fix, this.routeState);
		this.routeState.setCurrentFix(this.lastFix);
		this.handleFix(this.lastFix, this.routeState);
	}
	
	/**
	 * Both tests are negated comparisons, so a NaN value passes them and counts as valid.
	 */
	private boolean isFixValid(NavigationConfig profile, LocationFix fix) {
		// The fix's getAltitude() value must lie in [0, getOffRouteMaxDistance()], inclusive.
		if (!(fix.getAltitude() < 0.0) && !(fix.getAltitude() > profile.getOffRouteMaxDistance())) {
		    return true;
		} else {
		    DebugLog3.log("Fix error beyond tolerance=" + profile.getOffRouteMaxDistance());
			return false;
		}
	}
	
	/**
	 * Records the first fix once and keeps the GPS time from moving backwards. It stores the
	 * heading only when isHeadingValid accepts it, and it clears the candidate match so a fix with
	 * no candidates leaves it empty.
	 */
	private void prepareFix(com.jalnetec.nb.navigation.internal.NavigationStatus cacheFix) {
		if (!cacheFix.isFixReceived()) {
			cacheFix.setLastFix(this.lastFix);
			cacheFix.setFixReceived(true);
		}
		
		cacheFix.setGpsTime(Math.max(cacheFix.getGpsTime(), this.lastFix.getTime()));
		
		if (com.jalnetec.nb.navigation.internal.CommandKinds.isHeadingValid(this.options, this.lastFix)) {
			DebugLog3.log("Valid heading received");
			cacheFix.setLastHeading(this.lastFix.getHeading());
			cacheFix.setLastHeadingTime(this.lastFix.getTime());
		}
		
		cacheFix.getCandidateMatch().clear();
		cacheFix.setOverheadSignReady(false);
	}
	
	/**
	 * Returns true only when at least one candidate was found. With an invalid heading it ranks by
	 * the last stored heading, and the previous route match serves as the reference for speed
	 * estimates.
	 */
	private boolean matchToRoute(LocationFix fix, com.jalnetec.nb.navigation.internal.NavigationStatus cacheFix) {
		double previousHeading = cacheFix.getLastHeading();
		com.jalnetec.nb.data.RouteMatch currentSegment = cacheFix.getCandidateMatch();
		com.jalnetec.nb.data.RouteMatch previousSegment = cacheFix.getRouteMatch();
		boolean fixHeadingOk = com.jalnetec.nb.navigation.internal.CommandKinds.isHeadingValid(this.options, fix);
		double effectiveHeading;
		if (fixHeadingOk) {
		    effectiveHeading = fix.getHeading();
		} else {
		    effectiveHeading = previousHeading;
		}

		if (!fixHeadingOk) {
			DebugLog3.log("Current heading is not valid, using last known good heading=" + previousHeading);
		}

		int candidateCount = this.collectSegmentMatches(fix, effectiveHeading, previousSegment, cacheFix);
		int bestIndex = this.findBestCandidateIndex(this.candidates, candidateCount);
		boolean madeMatch = false;

		if (bestIndex != -1) {
			com.jalnetec.nb.navigation.internal.SegMatchInfo best = this.candidates[bestIndex];
			currentSegment.setTime(best.getTime());
			currentSegment.setSegmentIndex(best.getSegment());
			currentSegment.setManeuverIndex(best.getManeuver());
			currentSegment.setSegmentRemaining(best.getRemain());
			currentSegment.setDistance(best.getDistance());
			currentSegment.setProjectedLatitude(best.getProjLat());
			currentSegment.setProjectedLongitude(best.getProjLon());
			currentSegment.setHeading(best.getHeading());
			currentSegment.setHeadingValid(fixHeadingOk);
			Maneuver step = this.route.getStep(currentSegment.getManeuverIndex());
			int kind = best.getMatchType();
			// Candidate kind 4 becomes segment kind 2 or 3 only on the last segment of a flagged step;
			// kind 2 becomes 3 at the destination; all other kinds become 1. If the step is
			// missing for kind 4, the kind stays as cleared.
			switch (kind) {
			case 4:
				if (step != null) {
					if (this.route.hasFlag(currentSegment.getManeuverIndex()) && currentSegment.getManeuverIndex() != -1
							&& step.getRoad().isLastSegment(currentSegment.getSegmentIndex())) {
						if (step.isDestination()) {
							currentSegment.setMatchType((short) 3);
						} else {
							currentSegment.setMatchType((short) 2);
						}
					} else {
						currentSegment.setMatchType((short) 1);
					}
				}
				break;
			case 2:
				if (step != null && step.isDestination()) {
					currentSegment.setMatchType((short) 3);
				} else {
					currentSegment.setMatchType((short) 2);
				}
				break;
			default:
				currentSegment.setMatchType((short) 1);
				break;
			}
			// The match keeps the fix speed when the heading agrees, the kind is 2, the heading is
			// invalid or the route just changed. Otherwise the speed becomes -1, and wrong way is
			// set only while rerouting is off.
			if (com.jalnetec.nb.navigation.internal.CommandKinds.isHeadingWithin(effectiveHeading, currentSegment.getHeading(), this.options.getHeadingMargin(), null)
					|| currentSegment.getMatchType() == 2
					|| !fixHeadingOk || cacheFix.isRouteChanged()) {
				currentSegment.setMatchSpeed(fix.getSpeed());
				currentSegment.setWrongWay(false);
			} else {
				currentSegment.setMatchSpeed(-1.0);
				if (this.options.isReroutingEnabled()) {
					currentSegment.setWrongWay(false);
				} else {
					currentSegment.setWrongWay(true);
				}
			}
			this.updateSegmentInfo(currentSegment, cacheFix);
			madeMatch = true;
		}
		return madeMatch;
	}
				
	/**
	 * Stores the fix and updates the poor-signal flag, which clears only after getRecentCount()
	 * consecutive fixes whose getAltitude() is at or below the trailing distance. For example,
	 * with a count of 3 the third such fix clears it, and any higher value starts the run over.
	 */
	private void updateFixHistory(LocationFix latestFix, com.jalnetec.nb.navigation.internal.NavigationStatus cacheFix) {
		this.lastFix = latestFix;
		if (this.lastFix.getAltitude() > this.options.getTrailingDistance()) {
			this.lowSpeedCount = 0;
		} else {
		    this.lowSpeedCount++;
		}
		
		if (this.lowSpeedCount >= this.options.getRecentCount()) {
		    cacheFix.setPoorSignal(false);
		} else {
			cacheFix.setPoorSignal(true);
		}
		
		// A new history is created on each call, so it holds only the latest fix.
		this.fixSmoother = new FixHistory(this.options.getHistoryLimit());
		
		if (this.fixSmoother != null) {
			this.fixSmoother.addFix(this.lastFix);
		}
	}

	/**
	 * Once a fix has been received, an invalid one is logged and dropped without touching the
	 * match state; a fix arriving before that is processed even if invalid.
	 */
	private void handleFix(LocationFix fix, com.jalnetec.nb.navigation.internal.NavigationStatus cacheFix) throws NBException {
		boolean validFix = this.isFixValid(this.options, fix);
		if (cacheFix.isFixReceived() && !validFix) {
			DebugLog3.logObjectBit10Level4("Bad fix received, aborting startup processing" + fix);
		} else {
		    this.prepareFix(cacheFix);
			boolean matchResult = this.matchToRoute(fix, cacheFix);
			this.applyMatchResult(fix, cacheFix, matchResult);
		}
	}
	
	/**
	 * State changes are ignored.
	 */
	public void onStateChanged(int newState) {
	}
}
