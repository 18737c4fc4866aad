/*
 * Turns each location fix into navigation status. The fix is optionally smoothed, rejected if
 * repeated, too inaccurate or arriving during a route update, and then projected onto nearby route
 * segments, where the best segment match is picked. From that match the off-route counters,
 * maneuver and destination distances and times, announcement windows, lane guidance, overhead-sign
 * data and texts are written to the shared NavigationStatus. process is the entry point and sets
 * navState, routeData, guidanceManager and stateListener, which every other method reads.
 * GuidanceGroup objects built from voice prompts feed setupAnnounceState, whose AnnounceState
 * decides where the prepare, continue and turn messages may play.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.navigation.internal.DataSourceException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Some matching state carries over from one process call to the next: firstPosition,
 * smoothedSpeed, lowSpeedCount, stackSoundFlag, pendingIndex and the guidance groups. One instance
 * therefore follows the fixes of one route in order.
 */
public class PositionProcessor extends BaseHandler {
    private static final int MAX_SEGMENT_MATCHES = 16;
    /**
     * These are one-element out-parameters for Polyline2.getPoint and SegmentProjector.project.
     * They are static, so every instance shares them and each call overwrites them. A value is
     * meaningful only right after the call that filled it. isHeadingWithinTolerance reads
     * projectedDistance as the last projection left it.
     */
    private static final double[] segStartLat = new double[1];
    private static final double[] segStartLon = new double[1];
    private static final double[] segEndLat = new double[1];
    private static final double[] segEndLon = new double[1];
    private static final double[] segStartBearing = new double[1];
    private static final double[] segHeading = new double[1];
    private static final double[] segEndBearing = new double[1];
    private static final double[] segEndHeading = new double[1];
    private static final double[] projectedLat = new double[1];
    private static final double[] projectedLon = new double[1];
    private static final double[] projectedDistance = new double[1];
    /**
     * This receives the distance total from computeTotals. It is read right after each call,
     * either as the destination distance or as part of the remaining total in the speed estimate.
     */
    private static final double[] lateralDistance = new double[1];
    /**
     * This is the out-flag of pickBetterMatch. findBestMatchIndex clears it before every
     * comparison, so a stale true from an earlier pair cannot move the best index.
     */
    private static final boolean[] bestFlag = new boolean[1];
    /**
     * computeTotals writes two time parts here. The destination time is their sum, in
     * updateRouteSegment and in handleOffRouteStart.
     */
    private static final long[] timeOut = new long[2];
    /**
     * navState, routeData, guidanceManager and stateListener are replaced at the start of every
     * process call. The private helpers assume process has already set them.
     */
    private com.jalnetec.nb.navigation.internal.NavContext navState;
    private com.jalnetec.nb.navigation.internal.NavRoute routeData;
    private com.jalnetec.nb.navigation.internal.NavStateHolder guidanceManager;
    private LocationFix processedFix;
    private ResultCollector stateListener;
    /**
     * pre2Group, continueGroup and turnGroup are rebuilt together by resetGuidanceGroups.
     * setupAnnounceState multiplies their play distances by speed, so it reads all three and needs
     * them loaded first.
     */
    GuidanceGroup pre2Group;
    GuidanceGroup continueGroup;
    GuidanceGroup turnGroup;
    /**
     * prepareGroup is loaded only while firstPosition is true; otherwise it is null.
     * updateAnnouncements computes preferSkipPrepare only when it is present.
     */
    GuidanceGroup prepareGroup;
    /**
     * destinationGroup is set only by updateDestinationGuidance while the current maneuver index
     * is -3. It is null otherwise.
     */
    GuidanceGroup destinationGroup;
    AnnounceState announceState;
    /**
     * This stays true until the first complete on-route updateManeuverState. While it is true,
     * resetGuidanceGroups also loads the special -6 prompt group, and the start-of-route switch to
     * maneuver -6 is allowed.
     */
    private boolean firstPosition = true;
    /**
     * 0 means not yet seeded. process seeds it from the first usable fix, with the minimum speed
     * as a floor. onManeuverChanged restarts it on every step change. updateAnnouncements weighs
     * it one part to four against the road speed.
     */
    private double smoothedSpeed = 0.0;
    /**
     * This counts consecutive fixes whose getAltitude value is at or below the trailing distance.
     * A larger value resets it to 0. preprocessFix compares it with the recent count to set the
     * poor-signal flag.
     */
    private int lowSpeedCount;
    /**
     * setupAnnounceState copies this from turnGroup. onManeuverChanged consumes it once, to decide
     * whether the new step becomes pendingIndex.
     */
    private boolean stackSoundFlag;
    /**
     * -1 means no pending step. Otherwise it holds the step index reached right after leaving a
     * step whose turn group had stack sound available. setupAnnounceState passes it on through
     * AnnounceState.
     */
    private int pendingIndex;
    /**
     * This is a reusable pool of 16 match objects. findSegmentMatches overwrites entries from
     * index 0 on each fix, so only the first count entries it returns belong to the current fix.
     */
    private com.jalnetec.nb.navigation.internal.SegMatchInfo[] segmentMatches;
    /**
     * This is created only when the speeding flag is set. preprocessFix checks the same flag
     * before using it, so it is never read while null.
     */
    private HeadingSmoother fixFilter;
    private com.jalnetec.nb.navigation.internal.VoicePromptSelector routeRequester;
    /**
     * This cache is passed to resolvePrompts and getPlayTime when guidance groups are built, so
     * prompt segments resolve against the same shared table.
     */
    private Hashtable segmentCache;

    /**
     * The match pool is filled up front so matching a fix allocates no SegMatch objects. config is
     * an inherited field that is read right after super(command).
     */
    PositionProcessor(com.jalnetec.nb.navigation.internal.DrawCommand command,
            com.jalnetec.nb.navigation.internal.VoicePromptSelector routeRequester, Hashtable segmentCache) {
        super(command);
        int i = 0;
        this.lowSpeedCount = 0;
        this.stackSoundFlag = false;
        // pendingIndex starts at -1, meaning no pending step, until onManeuverChanged sets it.
        this.pendingIndex = -1;
        this.segmentMatches = new com.jalnetec.nb.navigation.internal.SegMatchInfo[16];
        int length = this.segmentMatches.length;
        for (; i < length; i++) {
            this.segmentMatches[i] = new com.jalnetec.nb.navigation.internal.SegMatch();
        }

        // Without the speeding flag, fixFilter stays null and preprocessFix passes fixes through
        // unchanged.
        if (this.config.isSpeedingEnabledFlag()) {
            this.fixFilter = new HeadingSmoother(this.config.getSpeedRatio(), this.config.getConfidenceFactor(),
                    this.config.getLowSpeedLimit(), this.config.getMinWaitMs(), this.config.isLineEnabled());
        }

        this.routeRequester = routeRequester;
        this.segmentCache = segmentCache;
    }

    /**
     * Builds the ManeuverData for step index: a place name, the distance to the first step of its
     * pass-through run, optional instruction texts, and the location and exit heading of the step
     * where the named road ends. It returns null when the step, or the step reached by walking
     * forward, does not exist. The flags choose the texts: bit 2 asks the session for the audio
     * mode, 65536 adds plain text and 131072 adds formatted text. Both callers pass 196611, which
     * sets 65536, 131072, 2 and 1.
     */
    private com.jalnetec.nb.navigation.internal.ManeuverData buildGuidanceInfo(int index, int flags) {
        com.jalnetec.nb.navigation.internal.NavigationSession session = this.navState.getSession();
        Maneuver maneuver = this.routeData.getStep(index);
        com.jalnetec.nb.data.Place2 destination = this.navState.getRouteRequest().getDestination();
        if (maneuver == null) {
            return null;
        } else {
            PlaceReference place;
            double latitude;
            double longitude;
            double exitHeading;
            // Command type 3 and destination steps skip the walk. They take the place, coordinates
            // and exit heading from the route request's destination and from the step itself.
            if (com.jalnetec.nb.navigation.internal.CommandKinds.getCommandType(maneuver.getCommand()) != 3
                    && !maneuver.isDestination()) {
                // Walk forward over pass-through maneuvers, remembering the last named road
                int step = index;
                place = null;
                Maneuver target;
                // The walk stops at the first step whose end point is not unnamed, or when getStep
                // returns null past the route end. place keeps the last non-empty primary name
                // seen and stays null if none is found. For example, if step 4 is unnamed with an
                // empty name and step 5 is named Oak, place becomes Oak and the coordinates come
                // from step 5.
                while (true) {
                    target = this.routeData.getStep(step);
                    step++;
                    if (target != null && target.getEndPoint().getPrimary().length() > 0) {
                        place = new PlaceReference(target.getEndPoint().getPrimary(), target.getEndPoint().getSecondary());
                    }
                    if (target == null || !target.getEndPoint().isUnnamed()) {
                        break;
                    }
                }

                // A null target means the walk ran off the route end without reaching a named end
                // point, so there is no guidance to build.
                if (target == null) {
                    return null;
                }

                // The coordinates are the start of the step the walk stopped on. The exit heading
                // comes from casting that step to RouteManeuver, so every route step must be of
                // that type.
                latitude = target.getStartLocation().lat;
                longitude = target.getStartLocation().lon;
                exitHeading = ((com.jalnetec.nb.navigation.internal.RouteManeuver) target).getEndHeading();
            } else {
                place = new PlaceReference(this.navState.getRouteRequest().getDestination());
                latitude = destination.getLocation().getLatitude();
                longitude = destination.getLocation().getLongitude();
                exitHeading = ((com.jalnetec.nb.navigation.internal.RouteManeuver) maneuver).getEndHeading();
            }

            // This steps back from index while the previous step is not routable, so the distance
            // is measured to the first step of a run of pass-through steps. For example, index 7
            // with non-maneuvers at steps 5 and 6 and a routable step 4 gives 5. Indexes of 0 or
            // below are kept as they are.
            int routable;
            for (routable = index; routable != -1 && routable > 0 && !this.isManeuverRoutable(routable - 1); --routable) {
            }

            double distance = 0.0;

            // A data source failure leaves the distance at 0 rather than failing the whole
            // guidance build.
            try {
                distance = session.getDistanceToManeuver(routable);
            } catch (DataSourceException e) {
            }

            String formattedText = null;
            String instruction = null;
            String text = null;
            // 196608 is 65536 plus 131072, so texts are built only when at least one text kind is
            // requested. The unformatted instruction is then always produced. Without flag bit 2
            // the announcement level stays at 5.
            if ((flags & 196608) != 0) {
                int level = 5;
                if ((flags & 2) != 0) {
                    try {
                        level = session.getAudioMode(index);
                    } catch (DataSourceException e) {
                    }

                    // With shortcuts enabled, audio mode 2 is promoted to 3 before the texts are
                    // built.
                    if (this.config.isShortcutEnabled() && level == 2) {
                        level = 3;
                    }
                }

                if ((flags & 65536) != 0) {
                    text = this.getInstructionTextFormatted(index, level, false);
                }

                if ((flags & 131072) != 0) {
                    formattedText = this.getInstructionTextFormatted(index, level, true);
                }

                instruction = this.getInstructionText(index, level);
            }

            return new com.jalnetec.nb.navigation.internal.ManeuverData(place, distance, text, formattedText,
                    instruction, latitude, longitude, exitHeading);
        }
    }

    /**
     * The session's announcement kind is set before the text lookup and cleared after it, because
     * the segment and image-set lookups take the session as input. A negative index picks segment
     * 0 but still passes the original index to getText. When the segment has no text, the image
     * set is asked instead.
     */
    private String getInstructionText(int index, int type) {
        this.navState.getSession().setAnnouncementKind(type);
        String text = this.navContext.getState().getSegment(index < 0 ? 0 : index, this.navState)
                .getText(index, this.navState.getSession());
        if (text == null) {
            text = this.navContext.getState().getImageSet().getText(index,
                    this.navState.getSession());
        }

        this.navState.getSession().clearAnnouncementKind();
        return text;
    }

    /**
     * Picks an announce distance between minOffset and distance using the cross-street offsets,
     * skipping element 0. A candidate is distance minus a street's offset. It must be above
     * minOffset, below the best so far and at least 75 past minOffset, and the smallest such
     * candidate wins; with none, distance itself is returned. Example: distance 500, minOffset 100
     * and offsets 300 and 380 give candidates 200 and 120. 120 is only 20 past 100, so 200 wins. A
     * non-null soundEnableOffset replaces the result.
     */
    private double findStreetCountOffset(double minOffset, Vector crossStreets, Float soundEnableOffset, double distance) {
        double offset = distance;
        try {
            if (crossStreets != null && !crossStreets.isEmpty()) {
                for (int i = 1; i < crossStreets.size(); ++i) {
                    double candidate = distance
                            - ((com.jalnetec.nb.data.CrossStreet) crossStreets.elementAt(i)).getOffset();
                    if (candidate > minOffset && candidate < offset && candidate - minOffset >= 75.0D) {
                        offset = candidate;
                    }
                }
            }

            if (soundEnableOffset != null) {
                offset = soundEnableOffset.doubleValue();
            }
        } catch (Exception ex) {
            DebugLog3.error(ex);
        }

        if (DebugLog3.debugEnabled) {
            DebugLog3.debug("Find StreetCountGP SoundEnableOffset:" + offset);
        }

        return offset;
    }

    /**
     * Returns 1 when neither coordinate equals -999 and the newer of the fix time and lastGpsTime
     * is at most maxAge seconds old on the GPS clock; otherwise it returns 0. For example, with
     * maxAge 30, a newest time 20 seconds ago gives 1 and one 40 seconds ago gives 0. The int
     * result goes straight to setFixFresh.
     */
    private int isFixFresh(long maxAge, LocationFix fix, long lastGpsTime) {
        long newest = Math.max(lastGpsTime, fix.getTime());
        // Current time in seconds since the GPS epoch
        if (fix.getLatitude() != -999.0D && fix.getLongitude() != -999.0D
                && System.currentTimeMillis() / 1000L - 315964800L - newest <= maxAge) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Collects candidate positions for fix on the route. The scan starts at the status's matched
     * maneuver, so earlier steps are never revisited. Every step whose road has at least two
     * points and lies within the search radius is scanned segment by segment. The matched step
     * starts at the matched segment, later steps at segment 0. Nearby segments are projected onto,
     * and accepted matches fill segmentMatches from index 0; the count, 0 with no match, is
     * returned. When a usable previous match exists, each match also gets an implied travel speed.
     */
    private int findSegmentMatches(LocationFix fix, double heading, com.jalnetec.nb.data.RouteMatch lastMatch,
            com.jalnetec.nb.navigation.internal.NavigationStatus status) {
        DebugLog3.info("Finding segment matches: heading=" + heading);
        int stepCount = this.routeData.getSegmentCount();
        int maneuverIndex = this.navState.getStatus()
                .getMatchedManeuver();
        boolean headingMatched = false;
        int matchCount = 0;
        // Step scanning stops once 15 matches are stored. The segment loop admits a plain match
        // while fewer than 16 are stored, and the turn match needs fewer than 15, so writes stay
        // within the 16 slots of the pool.
        while (maneuverIndex < stepCount && matchCount < 15) {
            Maneuver maneuver = this.routeData.getStep(maneuverIndex);
            if (maneuver != null) {
                Maneuver nextManeuver = this.routeData.getStep(maneuverIndex + 1);
                int pointCount = maneuver.getRoad().getPointCount();
                if (pointCount >= 2 && maneuver.getRoad().isNear(fix.getLatitude(), fix.getLongitude(),
                        this.config.getSearchRadius())) {
                    // Only the matched step resumes from the matched segment. Any later step
                    // starts at its first segment.
                    int segment = maneuverIndex == this.navState
                            .getStatus().getMatchedManeuver() ? status.getMatchedSegment() : 0;
                    while (segment < pointCount - 1 && matchCount < 16) {
                        com.jalnetec.nb.data.Polyline2 road = maneuver.getRoad();
                        if (road.isSegmentNear(segment, fix.getLatitude(), fix.getLongitude(),
                                this.config.getSearchRadius())) {
                            // The start point's heading becomes the segment heading used for
                            // direction checks. The end point's heading is the exit heading used
                            // by the turn test.
                            road.getPoint(segment, segStartLat, segStartLon, segStartBearing, segHeading);
                            road.getPoint(segment + 1, segEndLat, segEndLon, segEndBearing, segEndHeading);
                            // When the road's last point has no heading (-999), the heading of the
                            // next step's first point replaces it, so the turn test at a road end
                            // still has an exit heading.
                            if (segEndHeading[0] == -999.0D && nextManeuver != null
                                    && nextManeuver.getRoad().getPointCount() > 1) {
                                nextManeuver.getRoad().getPoint(0, null, null, segEndBearing, segEndHeading);
                            }

                            // Segments whose two end points coincide are skipped, because there is
                            // no line to project onto.
                            if (segStartLat[0] != segEndLat[0] || segStartLon[0] != segEndLon[0]) {
                                // project writes the foot point and the distance to it into the
                                // static arrays. side is 0 when the fix projects onto the segment
                                // and negative or positive otherwise, and match type 1, 3 or 4 is
                                // chosen from it.
                                int side = SegmentProjector.project(fix.getLatitude(), fix.getLongitude(),
                                        segStartLat[0], segStartLon[0], segEndLat[0], segEndLon[0], projectedLat,
                                        projectedLon, projectedDistance);
                                // With the grid flag the error radius is the projection error;
                                // otherwise it is the fix's getAltitude value. It is then clamped
                                // into the threshold's range: with a minimum of 10 and a maximum
                                // of 50, 5 becomes 10 and 80 becomes 50.
                                double errorRadius;
                                if (this.config.isGridFlag()) {
                                    errorRadius = com.jalnetec.nb.navigation.internal.CommandKinds.projectionError(fix,
                                            projectedLat[0], projectedLon[0]);
                                } else {
                                    errorRadius = fix.getAltitude();
                                }

                                NavigationConfig.OffRouteThreshold threshold = this.config.getOffRouteThreshold();
                                DebugLog3.info(threshold);
                                if (errorRadius < threshold.getMinErrorRadius()) {
                                    errorRadius = threshold.getMinErrorRadius();
                                }

                                if (errorRadius > threshold.getMaxErrorRadius()) {
                                    errorRadius = threshold.getMaxErrorRadius();
                                }

                                // A segment is accepted if the fix lies within the clamped error
                                // radius, or if some heading and distance pair in
                                // isHeadingWithinTolerance accepts it, or if rerouting is enabled
                                // and the fix is within the distance margin. The && of the last
                                // clause binds before the ||.
                                if (projectedDistance[0] <= errorRadius
                                        || this.isHeadingWithinTolerance(heading, segHeading, threshold)
                                        || this.config.isReroutingEnabled()
                                        && projectedDistance[0] < this.config.getDistanceMargin()) {
                                    com.jalnetec.nb.navigation.internal.SegMatchInfo match = this.segmentMatches[matchCount++];
                                    match.setTime(fix.getTime());
                                    match.setTravelSpeed(-1.0D);
                                    match.setManeuver(maneuverIndex);
                                    match.setSegment(segment);
                                    match.setRemain(GeoUtils.losDistance(segEndLat[0], segEndLon[0],
                                            projectedLat[0], projectedLon[0], null));
                                    match.setDistance(projectedDistance[0]);
                                    match.setProjLat(projectedLat[0]);
                                    match.setProjLon(projectedLon[0]);
                                    match.setHeading(segHeading[0]);
                                    match.setDirMatch(com.jalnetec.nb.navigation.internal.CommandKinds
                                            .isHeadingWithin(heading, segHeading[0], this.config.getHeadingMargin(), null));
                                    // A projection onto the segment gives type 1, one before it
                                    // gives 3 and one after it gives 4. pickBetterMatch ranks
                                    // these types, and matchToRoute maps them again.
                                    match.setMatchType(side == 0 ? (short) 1 : side < 0 ? (short) 3 : (short) 4);
                                    // headingMatched remembers whether this segment's plain match
                                    // agreed with the heading. The turn test below needs it false,
                                    // so a segment already matched in the travel direction gets no
                                    // extra turn match.
                                    headingMatched = match.isDirMatch();
                                }

                                // At the end of the maneuver's road, also consider a turn onto the next road
                                if (this.routeData.hasFlag(maneuverIndex) && road.isLastSegment(segment)
                                        && (matchCount < 15 && !headingMatched && segEndHeading[0] != -999.0D
                                        && projectedDistance[0] < this.config.getNearDistance()
                                        && GeoUtils.losDistance(fix.getLatitude(), fix.getLongitude(), segEndLat[0],
                                        segEndLon[0], null) < this.config.getNearDistance())
                                        && com.jalnetec.nb.navigation.internal.CommandKinds.isApproachingTurn(segHeading[0],
                                        segEndHeading[0], heading, this.config.getLookaheadAngle())) {
                                    com.jalnetec.nb.navigation.internal.SegMatchInfo match = this.segmentMatches[matchCount++];
                                    match.setTime(fix.getTime());
                                    match.setTravelSpeed(-1.0D);
                                    match.setManeuver(maneuverIndex);
                                    match.setSegment(segment);
                                    match.setRemain(GeoUtils.losDistance(segEndLat[0], segEndLon[0],
                                            projectedLat[0], projectedLon[0], null));
                                    match.setDistance(projectedDistance[0]);
                                    match.setProjLat(projectedLat[0]);
                                    match.setProjLon(projectedLon[0]);
                                    match.setHeading(segHeading[0]);
                                    match.setDirMatch(true);
                                    match.setMatchType((short) 2);
                                }
                            }
                        }

                        // The flag is cleared after every segment and every step, so only the
                        // current segment's plain match can suppress a turn match.
                        ++segment;
                        headingMatched = false;
                    }
                }
            }

            ++maneuverIndex;
            headingMatched = false;
        }

        // Estimate the speed implied by each match relative to the previous route match
        if (matchCount > 1 && lastMatch.getMatchType() != 0 && lastMatch.getManeuverIndex() != -1
                && lastMatch.getSegmentIndex() != -1 && lastMatch.getTime() <= fix.getTime()) {
            for (int i = 0; i < matchCount; ++i) {
                com.jalnetec.nb.navigation.internal.SegMatchInfo match = this.segmentMatches[i];
                double remaining = com.jalnetec.nb.navigation.internal.CommandKinds.getRemainingDistance(
                        match.getManeuver(), match.getSegment(), match.getRemain(), this.routeData);
                com.jalnetec.nb.navigation.internal.CommandKinds.computeTotals(this.config, this.navState,
                        match.getManeuver(), lateralDistance, null);
                // total is what remains from this match: the distance left on its step plus the
                // total from computeTotals. Speed is the previous remaining total minus this
                // total, divided by the elapsed time. Example: a previous 1200 plus 300 against a
                // new 1440 over 2 gives 30. An elapsed time of 0 is raised to 1 so the division
                // stays finite.
                double total = remaining + lateralDistance[0];
                long elapsed = match.getTime() - lastMatch.getTime();
                if (elapsed == 0L) {
                    elapsed = 1L;
                }

                match.setTravelSpeed((lastMatch.getDestinationDistance() + lastMatch.getManeuverDistance() - total)
                        / elapsed);
            }
        }

        return matchCount;
    }

    /**
     * Returns the index of the best of the first count matches, or -1 when count is 0 or less.
     * Match 0 starts as best, and each later match replaces it when pickBetterMatch reports an
     * improvement. On a tie the earlier match stays.
     */
    private int findBestMatchIndex(com.jalnetec.nb.navigation.internal.SegMatchInfo[] matches, int count) {
        int best;
        if (count > 0) {
            com.jalnetec.nb.navigation.internal.SegMatchInfo current = matches[0];
            best = 0;

            for (int i = 1; i < count; ++i) {
                bestFlag[0] = false;
                current = this.pickBetterMatch(matches[i], current, true, bestFlag);
                if (bestFlag[0]) {
                    best = i;
                }
            }
        } else {
            best = -1;
        }

        return best;
    }

    /**
     * Returns the preferred match and reports through improved[0] whether candidate won. With
     * checkSpeed, a current at or below 55 keeps its place against a candidate at 55 or more, and
     * a current above 55 loses to any candidate at or below 55. Otherwise, a direction-matched
     * type 1 or 2 candidate beats a type 3 or 4 current or a type 1 current without direction. A
     * type 2 current loses to a direction-matched type 1. A nearer candidate wins between
     * direction-matched type 1 matches, and against a non-direction current when it is a
     * non-direction type 1.
     */
    private com.jalnetec.nb.navigation.internal.SegMatchInfo pickBetterMatch(
            com.jalnetec.nb.navigation.internal.SegMatchInfo candidate,
            com.jalnetec.nb.navigation.internal.SegMatchInfo current, boolean checkSpeed, boolean[] improved) {
        if (checkSpeed && current.getTravelSpeed() <= 55.0D && candidate.getTravelSpeed() >= 55.0D) {
            improved[0] = false;
        } else if (checkSpeed && current.getTravelSpeed() > 55.0D && candidate.getTravelSpeed() <= 55.0D
                || (current.getMatchType() == 3 || current.getMatchType() == 4) && candidate.getMatchType() == 1
                && candidate.isDirMatch()
                || (current.getMatchType() == 3 || current.getMatchType() == 4) && candidate.getMatchType() == 2
                && candidate.isDirMatch()
                || current.getMatchType() == 1 && !current.isDirMatch() && candidate.getMatchType() == 2
                && candidate.isDirMatch()
                || current.getMatchType() == 2 && candidate.getMatchType() == 1 && candidate.isDirMatch()
                || current.getMatchType() == 1 && !current.isDirMatch() && candidate.getMatchType() == 1
                && candidate.isDirMatch()
                || current.getMatchType() == 1 && current.isDirMatch() && candidate.getMatchType() == 1
                && candidate.isDirMatch() && candidate.getDistance() < current.getDistance()
                || current.getMatchType() != 0 && !current.isDirMatch() && candidate.getMatchType() == 1
                && !candidate.isDirMatch() && candidate.getDistance() < current.getDistance()) {
            current = candidate;
            improved[0] = true;
        } else {
            improved[0] = false;
        }

        return current;
    }

    /**
     * Prepares the session for announcement kind type and the given guidance parts, then fetches
     * the voice prompts for the current step. The finally block resets the traffic flag, the
     * announcement kind and the five guidance or stack flags set here, even when the fetch throws.
     * The prompts are resolved against segmentCache, and their play time becomes distance, which
     * callers multiply by speed. announceEnabled and stackSoundFlag are read from the session
     * after that reset; the other flags echo the arguments.
     */
    private PositionProcessor.GuidanceGroup loadGuidanceGroup(short type, boolean enableGuidancePoint,
            boolean enableGlobalGuidance, boolean enableLane, boolean enableDestination, boolean enableStack,
            boolean enableStackTurnDest) {
        com.jalnetec.nb.navigation.internal.NavigationSession session = this.navState.getSession();
        session.setAnnouncementKind(type);
        // Traffic prompts are enabled only when navTrafficMode is 1. The flag is turned off again
        // in the finally block.
        session.setTrafficEnabled(this.config.navTrafficMode == 1);
        session.setRealisticSignEnabled(false);
        session.setReminderEnabled(false);
        session.setGuidancePointEnabled(enableGuidancePoint);
        session.setGlobalGuidanceEnabled(enableGlobalGuidance);
        session.setLaneGuidanceEnabled(enableLane);
        session.setDestinationEnabled(enableDestination);
        session.setStackEnabled(enableStack);
        session.setStackTurnDestinationEnabled(enableStackTurnDest);

        Vector prompts;
        try {
            prompts = this.routeRequester.getPrompts(session.getCurrentIndex(), this.config.navTrafficMode, false,
                    false, session);
        } finally {
            session.setTrafficEnabled(false);
            session.clearAnnouncementKind();
            session.resetGuidancePoint();
            session.resetGlobalGuidance();
            session.resetLaneGuidance();
            session.resetDestination();
            session.resetStack();
        }

        PositionProcessor.GuidanceGroup group = new PositionProcessor.GuidanceGroup();
        group.segments = com.jalnetec.nb.navigation.internal.CommandKinds.resolvePrompts(prompts, this.segmentCache);
        group.distance = com.jalnetec.nb.navigation.internal.CommandKinds.getPlayTime(group.segments,
                this.segmentCache, this.navState.getRoute());
        group.announceEnabled = session.isRetryPending();
        group.turnFlag = enableGlobalGuidance;
        group.laneFlag = enableLane;
        group.destinationFlag = enableDestination;
        group.stackSoundFlag = session.isStackSoundAvailable();
        group.stackDestFlag = enableStackTurnDest;
        if (LogFlags.networkEnabled) {
            NavLogger.logGuidanceRetrievedAt(group.distance, group.segments);
        }

        return group;
    }

    /**
     * Checks whether the windows from setupAnnounceState leave time for each message, and when
     * they do not, drops natural guidance or rebuilds the groups with fewer parts. The first two
     * branches handle the case where neither continue nor prepare has played. Otherwise each later
     * check switches off one more part when its window is too short: prepare guidance point, turn
     * guidance point, global guidance, lane, stack destination, stack sound, destination.
     */
    private void updateAnnouncements(double speed, double roadSpeed,
            com.jalnetec.nb.navigation.internal.NavigationStatus status, short commandType) {
        double distance = status.getManeuverDistance();
        com.jalnetec.nb.navigation.internal.RegionSnapshot snapshot = this.routeData
                .summarizeFrom(status.getCurrentManeuverIndex(), true);
        Maneuver endPoint = snapshot.getEndPoint();
        // Road speed weighs four times smoothedSpeed: a road speed of 20 and a smoothed speed of
        // 10 give 18. The continue window is the pre2 play time plus the max speed ratio, times
        // that speed: (4 + 2) × 18 = 108.
        double averageSpeed = (4.0D * roadSpeed + this.smoothedSpeed) / 5.0D;
        double continueWindow = (this.pre2Group.distance + this.config.getMaxSpeedRatio()) * averageSpeed;
        // preferSkipPrepare is set when the distance left after playing the prepare group, plus 3
        // more, at the current speed still exceeds announceNear. Example: 900 − (5 + 3) × 20 =
        // 740, which beats an announceNear of 300.
        if (this.prepareGroup != null) {
            double remaining = snapshot.getStartPoint().getDistance() + snapshot.getDistance()
                    - (this.prepareGroup.distance + 3.0D) * speed;
            this.announceState.preferSkipPrepare = remaining > this.announceState.announceNear;
        }

        double prepareGap = snapshot.getStartPoint().getDistance() + snapshot.getDistance()
                - this.announceState.prepareNear;
        String message;
        // The fix is already inside the continue range but not yet past prepareNear. There is no
        // time for continue, so continue is disabled and prepareNear moves out to continueNear.
        if (distance < this.announceState.continueNear && distance >= this.announceState.prepareNear
                && !this.navState.getAnnouncer().isContinueAnnounced()
                && !this.navState.getAnnouncer().isPrepareAnnounced()) {
            this.continueGroup.announceEnabled = false;
            this.announceState.enablePrepare = false;
            this.announceState.prepareNear = this.announceState.continueNear;
            message = "No time to announce continue message, disable natural guidance and move prepare message to maneuver start";
        } else if (prepareGap < continueWindow && distance >= this.announceState.prepareNear
                && !this.navState.getAnnouncer().isContinueAnnounced()
                && !this.navState.getAnnouncer().isPrepareAnnounced()) {
            this.continueGroup.announceEnabled = false;
            this.announceState.enablePrepare = false;
            this.announceState.prepareNear = distance + 1.0D;
            message = "The interval between prepare and continue announcements is too short, disable natural guidance and move prepare message to maneuver start";
        } else {
            // The prepare guidance point is dropped when the fix is inside the prepare range and
            // the distance left after the continue offset falls short of the previous sign's
            // offset from the maneuver point.
            if (distance >= this.announceState.prepareFar && distance <= this.announceState.prepareNear
                    && !this.navState.getAnnouncer().isPrepareAnnounced() && this.announceState.enablePrepare
                    && endPoint.getPreviousSign() != null
                    && distance - this.announceState.offsetDistance < endPoint.getPreviousSign().getManeuverPointOffset()) {
                this.resetGuidanceGroups(false, true, true, true, true, true, true);
                this.setupAnnounceState(status, commandType, speed, roadSpeed);
                DebugLog3.debug("No time to announce prepare guidance point, disable it");
            }

            // Likewise, the turn guidance point is dropped when the distance left after the turn's
            // base distance is below the next sign's offset.
            if (distance >= this.announceState.announceFar && distance <= this.announceState.announceNear
                    && !this.navState.getAnnouncer().isTurnAnnounced() && this.announceState.enableTurn
                    && endPoint.getNextSign() != null) {
                double signOffset = endPoint.getNextSign().getManeuverPointOffset();
                if (distance - this.announceState.baseDistance < signOffset) {
                    this.resetGuidanceGroups(false, false, true, true, true, true, true);
                    this.setupAnnounceState(status, commandType, speed, roadSpeed);
                    DebugLog3.debug("No time to announce turn guidance point, disable it");
                }
            }

            // Every rebuild replaces announceState through setupAnnounceState. Each following
            // check therefore tests the newly narrowed window and flags, not the ones present on
            // entry.
            if (this.isWithinAnnounceRange(distance, this.announceState) && this.announceState.enableTurnGuidance) {
                this.resetGuidanceGroups(this.announceState.enablePrepare, false, false, true, true, true, true);
                this.setupAnnounceState(status, commandType, speed, roadSpeed);
                DebugLog3.debug("No time to announce turn, disable guidance point.");
            }

            if (this.isWithinAnnounceRange(distance, this.announceState) && this.announceState.enableLane) {
                this.resetGuidanceGroups(this.announceState.enablePrepare, this.announceState.enableTurn, false, false,
                        true, true, true);
                this.setupAnnounceState(status, commandType, speed, roadSpeed);
                DebugLog3.debug("No time to announce turn, disable lane guidance.");
            }

            if (this.isWithinAnnounceRange(distance, this.announceState) && this.announceState.enableStackDest) {
                this.resetGuidanceGroups(this.announceState.enablePrepare, this.announceState.enableTurn, false, false,
                        true, true, false);
                this.setupAnnounceState(status, commandType, speed, roadSpeed);
                DebugLog3.debug("No time to announce turn, disable stack destination.");
            }

            if (this.isWithinAnnounceRange(distance, this.announceState) && this.announceState.enableStackDest) {
                this.resetGuidanceGroups(this.announceState.enablePrepare, this.announceState.enableTurn, false, false,
                        true, true, false);
                this.setupAnnounceState(status, commandType, speed, roadSpeed);
                DebugLog3.debug("No time to announce turn, disable stack destination.");
            }

            if (this.isWithinAnnounceRange(distance, this.announceState) && this.announceState.enableStackSound) {
                this.resetGuidanceGroups(this.announceState.enablePrepare, false, false, false, true, false, false);
                this.setupAnnounceState(status, commandType, speed, roadSpeed);
                DebugLog3.debug("No time to announce turn, disable stack sound.");
            }

            if (this.isWithinAnnounceRange(distance, this.announceState) && this.announceState.enableDestination) {
                this.resetGuidanceGroups(this.announceState.enablePrepare, false, false, false, false, false, false);
                this.setupAnnounceState(status, commandType, speed, roadSpeed);
                DebugLog3.debug("No time to announce turn, disable destination.");
            }

            // Returning here keeps the shared log line below for the two continue-message
            // branches.
            return;
        }

        DebugLog3.debug(message);
    }

    /**
     * Resets per-maneuver announcement state when the matched step changes. It does nothing when
     * the status command is type 3 and the turn has been announced. Before the initial route
     * match, all announcement flags are set to true so nothing plays while unmatched. After it,
     * the flags are cleared only when the old step is missing or is a real maneuver; leaving a
     * stack-advised non-maneuver step also keeps the stack-advised flag. With a matched step,
     * speed tracking, the matched maneuver and smoothedSpeed restart from it.
     */
    private void onManeuverChanged(int oldManeuver, com.jalnetec.nb.navigation.internal.NavigationStatus status) {
        if (com.jalnetec.nb.navigation.internal.CommandKinds.getCommandType(status.getCommand()) == 3
                && this.navState.getAnnouncer().isTurnAnnounced()) {
            return;
        }

        DebugLog3.info("Maneuver changed: oldManeuver=" + oldManeuver);
        Maneuver maneuver = this.routeData.getStep(oldManeuver);
        boolean keepPending;
        if (status.isInitialRouteMatch()) {
            if (maneuver == null || !maneuver.getStackAdvise()
                    || !com.jalnetec.nb.navigation.internal.CommandKinds.isNonManeuver(maneuver.getCommand())) {
                status.setStackAdvised(false);
                if (maneuver == null
                        || !com.jalnetec.nb.navigation.internal.CommandKinds.isNonManeuver(maneuver.getCommand())) {
                    DebugLog3.info("Setting all announcement flags to false");
                    this.navState.getAnnouncer().setContinueAnnounced(false);
                    this.navState.getAnnouncer().setPrepareAnnounced(false);
                    this.navState.getAnnouncer().setTurnAnnounced(false);
                    this.navState.getAnnouncer().setCurrent((AnnouncementSource) null);
                    status.setAnnouncementsReset(true);
                    // The stack sound flag is consumed here. The new step becomes pending only
                    // when an old step existed and its turn group had stack sound available.
                    keepPending = maneuver != null && this.stackSoundFlag;
                    this.stackSoundFlag = false;
                } else {
                    keepPending = false;
                }
            } else {
                keepPending = false;
            }
        } else {
            DebugLog3.info("Initial route match not done, setting all announcement flags to true");
            status.setStackAdvised(false);
            this.navState.getAnnouncer().setContinueAnnounced(true);
            this.navState.getAnnouncer().setPrepareAnnounced(true);
            this.navState.getAnnouncer().setTurnAnnounced(true);
            keepPending = false;
        }

        com.jalnetec.nb.data.RouteMatch match = status.getRouteMatch();
        if (match.getManeuverIndex() != -1) {
            int maneuverIndex = match.getManeuverIndex();
            // The matched index comes from a route match, so getStep is expected to return a step
            // here.
            status.getSpeedTracker().reset(this.routeData.getStep(maneuverIndex).getSpeed());
            status.setMatchedManeuver(maneuverIndex);
            if (this.config.isSoundEnabled()) {
                this.navContext.getLocationProcessor().setPending(true);
            }

            status.setManeuverUpdated(true);
            // smoothedSpeed restarts from the last speed, floored at the minimum speed, so a stop
            // at a turn does not stretch the new step's announcement windows.
            this.smoothedSpeed = Math.max(status.getLastSpeed(), this.config.getMinSpeed());
            if (keepPending) {
                this.pendingIndex = maneuverIndex;
            } else {
                this.pendingIndex = -1;
            }
        }
    }

    /**
     * Fills the distance, time and road-speed fields of a match that has both indexes; a match
     * missing either is left alone. The distance to the maneuver is the remaining distance of the
     * step from the segment on. If the status holds a smaller override for the same step, that
     * override is used instead: a computed 420 against an override of 380 gives 380.
     */
    private void updateRouteSegment(com.jalnetec.nb.data.RouteMatch match,
            com.jalnetec.nb.navigation.internal.NavigationStatus status) {
        if (match.getSegmentIndex() != -1 && match.getManeuverIndex() != -1) {
            Maneuver maneuver = this.routeData.getStep(match.getManeuverIndex());
            if (maneuver == null) {
                return;
            }

            match.setRoadSpeed(maneuver.getSpeed());
            match.setManeuverDistance(com.jalnetec.nb.navigation.internal.CommandKinds.getRemainingDistance(
                    match.getManeuverIndex(), match.getSegmentIndex(), match.getSegmentRemaining(), this.routeData));
            match.setMaxInstructionDistance(
                    ((com.jalnetec.nb.navigation.internal.RouteManeuver) maneuver).getMaxInstructionDistance());
            com.jalnetec.nb.navigation.internal.CommandKinds.computeTotals(this.config, this.navState,
                    match.getManeuverIndex(), lateralDistance, timeOut);
            match.setDestinationDistance(lateralDistance[0]);
            match.setDestinationTime(timeOut[0] + timeOut[1]);
            if (match.getManeuverDistance() > status.getOverrideDistance()
                    && match.getManeuverIndex() == status.getOverrideManeuver()) {
                match.setManeuverDistance(status.getOverrideDistance());
            }
        }
    }

    /**
     * Runs only when the stage changes. It acts at the destination step in stage 4, or at a
     * stack-advised step followed by the destination in stage 5. The route extent then becomes the
     * line-of-sight distance from the last fix to the route center, capped at the via-point
     * radius: a distance of 800 with a radius of 500 gives 500.
     */
    private void updateStackDestination(com.jalnetec.nb.navigation.internal.NavigationStatus status, int index,
            int stage, Maneuver maneuver) {
        int next = index + 1;
        if (maneuver.isDestination() && stage == 4 || maneuver.getStackAdvise()
                && next < this.routeData.getSegmentCount() && this.routeData.getStep(next).isDestination()
                && stage == 5) {
            LocationFix lastFix = status.getLastFix();
            com.jalnetec.nb.data.GeoPoint location = this.routeData.getCenter().getLocation();
            double distance = GeoUtils.losDistance(lastFix.getLatitude(), lastFix.getLongitude(),
                    location.getLatitude(), location.getLongitude(), null);
            double maxRadius = this.config.getViaPointRadius();
            ((com.jalnetec.nb.navigation.internal.NavRoute) this.navState.getRoute())
                    .setExtentMaxLat(!(distance > maxRadius) ? distance : maxRadius);
            if (LogFlags.networkEnabled) {
                ConfigLog.writeNavStartUpRegion(location.getLatitude(), location.getLongitude(), distance, distance);
            }
        }
    }

    /**
     * Prepares the realistic sign image for the step's overhead sign. A missing sign clears any
     * sign shown, an empty id stops, and an empty portrait id only logs. Images already on the
     * descriptor are reused; otherwise both are read from the location data store, and a newly
     * read main image is logged and reported. The sign is marked ready only when the main image,
     * and the portrait image if it has a portrait id, are present. An invalid descriptor clears
     * the shown sign.
     */
    private void updateOverheadSign(com.jalnetec.nb.navigation.internal.NavigationStatus status, Maneuver maneuver) {
        DebugLog3.info("PP updateOverheadSignInfo");
        LocationDataStore dataStore = this.navContext.getNavListener();
        OverheadSign sign = maneuver.getManeuver();
        if (sign == null) {
            this.resetOverheadSign(status, true);
            return;
        }

        if (StringUtils2.stringEmpty(sign.getId())) {
            DebugLog3.warn("PP OverheadSign available but the name is emtpy");
            return;
        }

        if (StringUtils2.stringEmpty(sign.getPortraitId())) {
            DebugLog3.warn("PP OverheadSignPortrait available but the name is emtpy");
        }

        // Overhead signs are cast to SoundDescriptor to reach the image data, so each sign object
        // must be of that type.
        com.jalnetec.nb.navigation.internal.SoundDescriptor descriptor = (com.jalnetec.nb.navigation.internal.SoundDescriptor) sign;
        if (descriptor.isValid()) {
            String message;
            if (dataStore != null) {
                DebugLog3.info("PP Show OverheadSign");
                byte[] image = descriptor.getDataBytes();
                byte[] portraitImage = descriptor.getExtraBytes();
                // Only when both images are cached are reads skipped. If either is missing, the
                // main image and any portrait are read again.
                if (image != null && portraitImage != null) {
                    DebugLog3.info("PP OverheadSign already fetched");
                } else {
                    image = dataStore.read(
                            com.jalnetec.nb.data.DataItem.create((byte) 4, descriptor.getDatasetId(), descriptor.getId()), false);
                    if (!StringUtils2.stringEmpty(sign.getPortraitId())) {
                        portraitImage = dataStore.read(
                                com.jalnetec.nb.data.DataItem.create((byte) 4, descriptor.getDatasetId(), descriptor.getPortraitId()), false);
                    }

                    if (image != null) {
                        if (LogFlags.networkEnabled) {
                            ConfigLog.writeRealisticSignState(descriptor.getId(), (byte) 1, status.getLatitude(),
                                    status.getLongitude());
                        }

                        EventReporter.recordStrings("realistic signs", descriptor.getDatasetId(),
                                descriptor.getVersion(), new String[]{descriptor.getId()}, maneuver.getCountryCode());
                    }
                }

                if (image == null || !StringUtils2.stringEmpty(descriptor.getPortraitId()) && portraitImage == null) {
                    DebugLog3.warn("PP OverheadSign not present in DataManager cache");
                    return;
                }

                descriptor.setDataBytes(image);
                if (portraitImage != null) {
                    descriptor.setExtraBytes(portraitImage);
                }

                status.setOverheadSignReady(true);
                status.setOverheadSign(sign);
                message = "PP OverheadSign ready to show";
            } else {
                message = "PP OverheadSign available but no datamanager set.";
            }

            DebugLog3.info(message);
        } else {
            this.resetOverheadSign(status, false);
        }
    }

    /**
     * Rebuilds announceState from the guidance groups and the speed. Play times become distances
     * by multiplying by speed. baseDistance is the turn play time × speed. announceFar adds 1 ×
     * speed, and announceNear adds playInstDist, capped by the step's maximum instruction
     * distance. Example: a turn of 4 at speed 15 gives a base of 60, a far of 75 and a near of 60
     * + 200 = 260, which a maximum of 220 lowers to 220.
     */
    private void setupAnnounceState(com.jalnetec.nb.navigation.internal.NavigationStatus status, short commandType,
            double speed, double roadSpeed) {
        double playInstDist = com.jalnetec.nb.navigation.internal.CommandKinds.getAnnounceDistance(this.config,
                roadSpeed, commandType, (short) 6);
        double prepareDist = com.jalnetec.nb.navigation.internal.CommandKinds.getAnnounceDistance(this.config,
                roadSpeed, commandType, (short) 4);
        this.announceState = new PositionProcessor.AnnounceState();
        this.announceState.baseDistance = this.turnGroup.distance * speed;
        this.announceState.announceFar = this.announceState.baseDistance + 1.0D * speed;
        this.announceState.announceNear = this.announceState.baseDistance + playInstDist;
        com.jalnetec.nb.navigation.internal.RouteManeuver maneuver = (com.jalnetec.nb.navigation.internal.RouteManeuver) status
                .getCurrentManeuver();
        double maxInstDist = maneuver.getMaxInstructionDistance();
        if (maxInstDist > 0.0D && this.announceState.announceNear > maxInstDist) {
            DebugLog3.debug("Overriding playInstDist:" + playInstDist + " with MaxInstDist:" + maxInstDist);
            this.announceState.announceNear = maxInstDist;
        }

        double extendedOffset = -1.0D;
        GuidancePoint point;
        double streetCountOffset;
        double signOffset;
        // When the turn is enabled and the next sign is of type 5, announceNear comes from
        // findStreetCountOffset. An offset at or below the default near is used as is. Otherwise
        // the sign offset plus (turn play time + 3) × speed replaces the default only if it lies
        // from the default up to the street offset. Default 260, street offset 400, sign 200, turn
        // 4, speed 15 give 305; a sign of 100 gives 205, so 260 stays.
        if (this.turnGroup.announceEnabled && (point = maneuver.getNextSign()) != null && point.getType() == 5) {
            signOffset = point.getManeuverPointOffset();
            streetCountOffset = this.findStreetCountOffset(signOffset, maneuver.getShapePoints(),
                    maneuver.getSpeedLimit(), maneuver.getDistance());
            double defaultNear = this.announceState.baseDistance + playInstDist;
            if (streetCountOffset <= defaultNear) {
                this.announceState.announceNear = streetCountOffset;
            } else {
                extendedOffset = signOffset + (this.turnGroup.distance + 3.0D) * speed;
                if (extendedOffset < streetCountOffset && !(defaultNear > extendedOffset)) {
                    defaultNear = extendedOffset;
                }

                this.announceState.announceNear = defaultNear;
            }

            DebugLog3.debug("Overriding playInstDist:" + playInstDist + " with Street count special value:"
                    + this.announceState.announceNear);
        } else {
            streetCountOffset = -1.0D;
            signOffset = -1.0D;
            extendedOffset = -1.0D;
        }

        // The prepare window sits beyond the turn window by the continue play distance. Example:
        // announceNear 260, continue 3 at speed 15 gives an offset of 45 and prepareFar 260 + 45 +
        // 30 = 335. A prepareDist of 500 gives prepareNear 545, which leaves prepareFar at 335,
        // and a pre2 of 4 gives continueNear 545 + 90 = 635.
        this.announceState.offsetDistance = this.continueGroup.distance * speed;
        this.announceState.prepareFar = this.announceState.announceNear + this.announceState.offsetDistance
                + speed * 2.0D;
        this.announceState.prepareNear = prepareDist + this.announceState.offsetDistance;
        this.announceState.prepareFar = this.announceState.prepareNear < this.announceState.prepareFar
                ? this.announceState.prepareNear : this.announceState.prepareFar;
        this.announceState.continueNear = this.announceState.prepareNear + speed * (this.pre2Group.distance + 2.0D);
        // The enable flags are copied from the groups just loaded. stackSoundFlag is refreshed
        // too, so onManeuverChanged sees the latest turn group.
        this.announceState.enablePrepare = this.continueGroup.announceEnabled;
        this.announceState.enableTurn = this.turnGroup.announceEnabled;
        this.announceState.enableTurnGuidance = this.turnGroup.turnFlag;
        this.announceState.enableLane = this.turnGroup.laneFlag;
        this.announceState.enableDestination = this.turnGroup.destinationFlag;
        this.announceState.enableStackSound = this.turnGroup.stackSoundFlag;
        this.announceState.enableStackDest = this.turnGroup.stackDestFlag;
        this.announceState.pendingIndex = this.pendingIndex;
        this.stackSoundFlag = this.turnGroup.stackSoundFlag;
        if (LogFlags.networkEnabled) {
            NavLogger.logTrafficState(status.getManeuverDistance(), this.announceState.announceFar,
                    this.announceState.announceNear, this.announceState.prepareFar, this.announceState.prepareNear,
                    this.announceState.continueNear, this.announceState.baseDistance,
                    this.announceState.offsetDistance, this.announceState.enablePrepare, this.announceState.enableTurn,
                    speed, roadSpeed, maxInstDist, playInstDist, prepareDist, streetCountOffset, signOffset,
                    extendedOffset);
        }
    }

    /**
     * Clears the status sign only when one is set, logging the sign with a state code chosen by
     * noSign. With no sign set it has no effect.
     */
    private void resetOverheadSign(com.jalnetec.nb.navigation.internal.NavigationStatus status, boolean noSign) {
        OverheadSign sign = status.getOverheadSign();
        if (sign != null) {
            DebugLog3.info("PP Reset Overhead Sign info");
            status.setOverheadSign((OverheadSign) null);
            status.setOverheadSignReady(false);
            if (LogFlags.networkEnabled) {
                ConfigLog.writeRealisticSignState(sign.getId(), noSign ? (byte) 2 : (byte) 3, status.getLatitude(),
                        status.getLongitude());
            }
        }
    }

    /**
     * A fix outside the error tolerance is dropped only after a fix has already been received, so
     * the first fix is processed even when inaccurate. applyLastGoodFix clears the candidate match
     * before matchToRoute fills it, and applyMatchResult then reads it through
     * updateOffRouteState.
     */
    private void processFix(LocationFix fix, com.jalnetec.nb.navigation.internal.NavigationStatus status)
            throws NBException {
        boolean valid = this.isFixWithinTolerance(this.config, fix);
        if (status.isFixReceived() && !valid) {
            DebugLog3.warn("Bad fix received, aborting position processing" + fix);
        } else {
            this.applyLastGoodFix(status);
            this.applyMatchResult(fix, status, this.matchToRoute(fix, status));
            this.stateListener.removeItem(this.navState);
        }
    }

    /**
     * Applies one fix's match result. It stores the on-route flag, runs the off-route logic that
     * may promote the candidate to the route match, updates the ferry state and matched indexes,
     * and resets per-maneuver state on a change. It then updates the speed samples and fills the
     * status in one of three ways: full maneuver data, guidance to the route start, or the raw
     * position only.
     */
    private void applyMatchResult(LocationFix fix, com.jalnetec.nb.navigation.internal.NavigationStatus status,
            boolean matched) throws NBException {
        status.setOnRoute(matched);
        short oldMatchType = status.getRouteMatch().getMatchType();
        int oldManeuver = status.getRouteMatch().getManeuverIndex();
        this.updateOffRouteState(this.navState);
        com.jalnetec.nb.data.RouteMatch match = status.getRouteMatch();
        int maneuverIndex = match.getManeuverIndex();
        short matchType = match.getMatchType();
        Maneuver maneuver = this.routeData.getStep(maneuverIndex);
        if (maneuverIndex >= 0 && maneuver != null) {
            // The ferry state follows the matched step's command. FX. gives 0 and any other
            // command gives -1. FE. gives 1 once the fix is within 500 of the step start, and
            // otherwise leaves the state unchanged.
            if ("FX.".equalsIgnoreCase(maneuver.getCommand())) {
                status.setFerryState(0);
            } else if ("FE.".equalsIgnoreCase(maneuver.getCommand())) {
                com.jalnetec.nb.data.GeoPoint2 point = maneuver.getStartLocation();
                if (GeoUtils.losDistance(point.lat, point.lon, fix.getLatitude(), fix.getLongitude(), null) <= 500.0D) {
                    status.setFerryState(1);
                }
            } else {
                status.setFerryState(-1);
            }
        }

        // For match types other than 1 and 2, the matched maneuver and segment go back to 0, so
        // the next scan in findSegmentMatches covers the route from its first step.
        if (matchType != 1 && matchType != 2) {
            status.setRouteManeuver(-1);
            status.setManeuverRemainingDistance(0.0D);
            status.setMatchedManeuver(0);
            status.setMatchedSegment(0);
        } else {
            status.setRouteManeuver(match.getManeuverIndex());
            status.setManeuverRemainingDistance(match.getManeuverDistance());
            status.setMatchedManeuver(match.getManeuverIndex());
            status.setMatchedSegment(match.getSegmentIndex());
        }

        status.setManeuverUpdated(false);
        status.setAnnouncementsReset(false);
        // Outside state 7, per-maneuver state is reset when nothing is matched, the step index
        // changed, a type 1 or 2 match became type 3, or the route was just changed.
        if (status.getState() != 7 && (maneuverIndex == -1 || oldManeuver != maneuverIndex
                || oldMatchType == 1 && matchType == 3 || oldMatchType == 2 && matchType == 3
                || status.isRouteChanged())) {
            this.onManeuverChanged(oldManeuver, status);
        }

        status.getSpeedTracker().addSample(fix.getSpeed(), fix.getTime(), fix.hasAccuracy());
        // Full maneuver data needs a match on this fix, the initial route match, and a step.
        // Before the initial match with no step, the user is guided to the route start. Every
        // other case only records the raw position.
        if (matched && status.isInitialRouteMatch() && maneuverIndex != -1) {
            this.updateManeuverState(fix, status);
        } else if (maneuverIndex == -1 && !status.isInitialRouteMatch()) {
            this.handleOffRouteStart(fix, status);
        } else {
            this.updateOffRouteFix(fix, status);
        }
    }

    /**
     * Reloads every guidance group, each one a prompt fetch from the session. pre2 always has all
     * parts enabled. continue controls only its guidance point, and the turn group takes every
     * flag. prepareGroup is reloaded only while firstPosition is true and is null afterwards.
     */
    private void resetGuidanceGroups(boolean enablePreGP, boolean enableTGP, boolean enableGloGP, boolean enableTLane,
            boolean enableTDest, boolean enableStack, boolean enableStackTurnDest) {
        if (DebugLog3.debugEnabled) {
            DebugLog3.debug("ResetGuidanceAnnounce enablePreGP:" + enablePreGP + " enableTGP:" + enableTGP
                    + " enableGloGP:" + enableGloGP + " enableTLane:" + enableTLane + " enableTDest:" + enableTDest
                    + " enableStack:" + enableStack + " enableStackTurnDest:" + enableStackTurnDest);
        }

        this.prepareGroup = this.firstPosition ? this.loadSpecialGroup(-6) : null;
        this.pre2Group = this.loadGuidanceGroup((short) 2, true, true, true, true, true, true);
        this.continueGroup = this.loadGuidanceGroup((short) 4, enablePreGP, true, true, true, true, true);
        this.turnGroup = this.loadGuidanceGroup((short) 5, enableTGP, enableGloGP, enableTLane, enableTDest,
                enableStack, enableStackTurnDest);
    }

    /**
     * Returns false once the turn has been announced. Otherwise the distance must be at or below
     * both announceNear and announceFar. With near 260 and far 75, a distance of 70 passes and 100
     * fails.
     */
    private boolean isWithinAnnounceRange(double distance, AnnounceLimits limits) {
        if (this.navState.getAnnouncer().isTurnAnnounced()) {
            return false;
        }
        if (distance > limits.getAnnounceNear()) {
            return false;
        }
        return distance <= limits.getAnnounceFar();
    }

    /**
     * Returns true at the first threshold entry whose heading margin accepts the heading and whose
     * distance covers projectedDistance. In travel mode 0 the margin is doubled and the distance
     * quadrupled: an entry of 20 and 15 becomes 40 and 60. projectedDistance is the static result
     * of the latest projection, so this must run right after it.
     */
    private boolean isHeadingWithinTolerance(double heading, double[] segmentHeading,
            NavigationConfig.OffRouteThreshold threshold) {
        DebugLog3.info("Checking for tolerance: user heading=" + heading + ", seg heading=" + segmentHeading[0] + ", "
                + threshold);
        int travelMode = this.navState.getStatus().getTravelMode();
        int headingFactor = travelMode == 0 ? 2 : 1;
        int distanceFactor = travelMode == 0 ? 4 : 1;
        Vector thresholds = threshold.getDistanceThresholds();
        for (int i = 0; i < thresholds.size(); ++i) {
            NavigationConfig.OffRouteThreshold.DistanceThreshold entry = (NavigationConfig.OffRouteThreshold.DistanceThreshold) thresholds
                    .elementAt(i);
            if (com.jalnetec.nb.navigation.internal.CommandKinds.isHeadingWithin(heading, segmentHeading[0],
                    headingFactor * entry.getHeadingMargin(), null)
                    && projectedDistance[0] <= entry.getDistance() * distanceFactor) {
                DebugLog3.info("Matched: " + entry);
                return true;
            }
        }

        return false;
    }

    /**
     * The fix's getAltitude value is used as its error. It is accepted from 0 up to and including
     * the off-route maximum distance; negative or larger values are rejected.
     */
    private boolean isFixWithinTolerance(NavigationConfig navConfig, LocationFix fix) {
        if (!(fix.getAltitude() < 0.0D) && !(fix.getAltitude() > navConfig.getOffRouteMaxDistance())) {
            return true;
        }

        DebugLog3.info("Fix error beyond tolerance=" + navConfig.getOffRouteMaxDistance());
        return false;
    }

    /**
     * A window distance of 0 makes the result depend on the stage alone: only stages 4 and 5
     * count. Otherwise the distance must be strictly below the window, so a distance equal to the
     * window is outside it.
     */
    private boolean isInAnnounceWindow(short stage, double windowDistance, double distance) {
        boolean inWindow = false;
        if (windowDistance == 0.0D) {
            if (stage == 4 || stage == 5) {
                inWindow = true;
            }
        } else if (distance < windowDistance) {
            inWindow = true;
        }

        return inWindow;
    }

    /**
     * Acts only while the current maneuver is -3, which handleOffRouteStart sets, and otherwise
     * drops destinationGroup. It loads the destination and turn groups and builds announceState as
     * setupAnnounceState does, but from route step 0. lateAnnounce is set when the distance to the
     * route start plus the first region, less (destination play time + 1) × speed, exceeds
     * announceNear. The limits are then published on the status.
     */
    private void updateDestinationGuidance(short commandType, double speed, double roadSpeed) {
        if (-3 == this.navState.getStatus().getCurrentManeuverIndex()) {
            this.destinationGroup = this.loadSpecialGroup(-3);
            this.turnGroup = this.loadGuidanceGroup((short) 5, true, true, true, true, true, true);
            double playInstDist = com.jalnetec.nb.navigation.internal.CommandKinds.getAnnounceDistance(this.config,
                    roadSpeed, commandType, (short) 6);
            com.jalnetec.nb.navigation.internal.CommandKinds.getAnnounceDistance(this.config, roadSpeed, commandType,
                    (short) 4);
            this.announceState = new PositionProcessor.AnnounceState();
            this.announceState.baseDistance = this.turnGroup.distance * speed;
            this.announceState.announceFar = this.announceState.baseDistance + speed * 1.0D;
            this.announceState.announceNear = this.announceState.baseDistance + playInstDist;
            com.jalnetec.nb.navigation.internal.RouteManeuver maneuver = (com.jalnetec.nb.navigation.internal.RouteManeuver) this.navState
                    .getRoute().getStep(0);
            double maxInstDist = maneuver.getMaxInstructionDistance();
            if (maxInstDist > 0.0D && this.announceState.announceNear > maxInstDist) {
                this.announceState.announceNear = maxInstDist;
            }

            if (this.turnGroup.announceEnabled) {
                GuidancePoint point = maneuver.getNextSign();
                if (point != null && point.getType() == 5) {
                    double signOffset = point.getManeuverPointOffset();
                    double streetCountOffset = this.findStreetCountOffset(signOffset, maneuver.getShapePoints(),
                            maneuver.getSpeedLimit(), maneuver.getDistance());
                    double defaultNear = playInstDist + this.announceState.baseDistance;
                    if (streetCountOffset <= defaultNear) {
                        this.announceState.announceNear = streetCountOffset;
                    } else {
                        double extendedOffset = signOffset + (this.turnGroup.distance + 3.0D) * speed;
                        if (extendedOffset < streetCountOffset && !(defaultNear > extendedOffset)) {
                            defaultNear = extendedOffset;
                        }

                        this.announceState.announceNear = defaultNear;
                    }
                }
            }

            // The line-of-sight distance from the last fix to the route start is added to the
            // first region, because the user is not yet on the route.
            double latitude = this.navState.getRoute().getStartPoint().getLocation().getLatitude();
            double longitude = this.navState.getRoute().getStartPoint().getLocation().getLongitude();
            double distanceToStart = GeoUtils.losDistance(this.navState.getStatus().getLastFix().getLatitude(),
                    this.navState.getStatus().getLastFix().getLongitude(), latitude, longitude, new double[]{0.0});
            com.jalnetec.nb.navigation.internal.RegionSnapshot snapshot = this.routeData.summarizeFrom(0, true);
            double remaining = distanceToStart + snapshot.getStartPoint().getDistance() + snapshot.getDistance()
                    - (this.destinationGroup.distance + 1.0D) * speed;
            this.announceState.lateAnnounce = remaining > this.announceState.announceNear;
            this.navState.getStatus()
                    .setAnnounceLimits(this.announceState);
            return;
        }

        this.destinationGroup = null;
    }

    /**
     * Rejects a fix with the same GPS time as the last one once a fix has been received, and any
     * fix while the route state is 3. When the state is 1, the guidance manager is moved to state
     * 2 and the fix is accepted.
     */
    private boolean checkFixUsable(LocationFix fix, com.jalnetec.nb.navigation.internal.NavigationStatus status) {
        String message;
        if (status.getLastFix() == null || !status.isFixReceived() || !fix.isSameFixAs(status.getLastFix())) {
            short routeState = status.getState();
            if (routeState == 1) {
                this.guidanceManager.setState((short) 2);
                return true;
            }
            if (routeState != 3) {
                return true;
            }
            message = "Route update in progress";
        } else {
            message = "Fix with same gps time given for processing";
        }

        DebugLog3.warn(message);
        return false;
    }

    /**
     * Works like getInstructionText, with formatted passed through to choose between the plain and
     * the formatted text of the segment or image set.
     */
    private String getInstructionTextFormatted(int index, int type, boolean formatted) {
        this.navState.getSession().setAnnouncementKind(type);
        String text = this.navContext.getState().getSegment(index < 0 ? 0 : index, this.navState)
                .getTextWithFlag(index, formatted, this.navState.getSession());
        if (text == null) {
            text = this.navContext.getState().getImageSet().getTextWithFlag(index, formatted,
                    this.navState.getSession());
        }

        this.navState.getSession().clearAnnouncementKind();
        return text;
    }

    /**
     * The first accepted fix becomes the last fix. The GPS time only ever moves forward, and a
     * heading is stored only when valid, so matchToRoute can fall back to the last good one. The
     * candidate match and the sign-ready flag are cleared for each fix.
     */
    private void applyLastGoodFix(com.jalnetec.nb.navigation.internal.NavigationStatus status) {
        if (!status.isFixReceived()) {
            status.setLastFix(this.processedFix);
            status.setFixReceived(true);
        }

        status.setGpsTime(Math.max(status.getGpsTime(), this.processedFix.getTime()));
        if (com.jalnetec.nb.navigation.internal.CommandKinds.isHeadingValid(this.config, this.processedFix)) {
            DebugLog3.info("Valid heading received");
            status.setLastHeading(this.processedFix.getHeading());
            status.setLastHeadingTime(this.processedFix.getTime());
        }

        status.getCandidateMatch().clear();
        status.setOverheadSignReady(false);
    }

    /**
     * Fills the status for the matched step. summarizeFrom groups the current step with the
     * pass-through steps after it, and endPoint is the maneuver being guided to. The maneuver
     * distance adds the distance left on the matched step to the rest of the region. The announce
     * stage is chosen from the windows set up here. Lane guidance, the overhead sign, destination
     * totals, texts, stack texts and alert distances follow.
     */
    private void updateManeuverState(LocationFix fix, com.jalnetec.nb.navigation.internal.NavigationStatus status) {
        com.jalnetec.nb.data.RouteMatch match = status.getRouteMatch();
        int maneuverIndex = match.getManeuverIndex();
        if (this.routeData.getStep(maneuverIndex) != null) {
            Maneuver previous = status.getCurrentManeuver();
            com.jalnetec.nb.navigation.internal.RegionSnapshot snapshot = this.routeData.summarizeFrom(maneuverIndex,
                    true);
            double routeDistance = snapshot.getDistance();
            int snapshotTime = snapshot.getIndex();
            double offsetTime = snapshot.getOffset();
            boolean hasAnchor = snapshot.isEnabled();
            Maneuver startPoint = snapshot.getStartPoint();
            Maneuver endPoint = snapshot.getEndPoint();
            // Both the current index and the guided maneuver are stored. updateManeuverState
            // compares the previous maneuver object with endPoint on the next fix.
            status.setCurrentManeuver(maneuverIndex);
            status.setCurrentManeuver(endPoint);
            double anchorOffset = snapshot.getRatio();
            Maneuver anchor = snapshot.getAnchor();
            int anchorSlot = snapshot.getSlot();
            ((com.jalnetec.nb.navigation.internal.RouteManeuver) startPoint).updateTrafficTimes(status.getProgress());
            short commandType = com.jalnetec.nb.navigation.internal.CommandKinds
                    .classifyCommand(this.config.getKeywordDescriptions(), endPoint.getCommand());
            status.setCurrentStreet(startPoint.getStartPoint().getPrimary());
            status.setCurrentStreetNumber(startPoint.getStartPoint().getSecondary());
            status.setCommand(endPoint.getCommand());
            status.setNextStreet(endPoint.getEndPoint().getPrimary());
            status.setNextStreetNumber(endPoint.getEndPoint().getSecondary());
            status.setStackManeuver(-1);
            status.setStackDistance(0.0D);
            // effectiveSpeed takes the higher of the fix speed and the road speed, so a slow or
            // stopped fix still gives usable stack and stage distances.
            double effectiveSpeed = Math.max(fix.getSpeed(), match.getRoadSpeed());
            status.setManeuverDistance(match.getManeuverDistance() + routeDistance);
            // Travel time is 0 without a road speed. Without traffic data it is distance over road
            // speed (600 at 15 gives 40); otherwise it is the start point's traffic time left.
            int travelTime = match.getRoadSpeed() != 0.0D ? (int) (startPoint.isTunnel()
                    ? match.getManeuverDistance() / match.getRoadSpeed() : startPoint.getDistanceToNext()) : 0;
            int extraTime = (int) offsetTime;
            status.setManeuverTime(travelTime + snapshotTime + extraTime);
            // With an anchor, the step is stack-advised once the maneuver distance falls below
            // announce distance kind 7. The stack maneuver and its distance are filled only if the
            // status already reports a stack maneuver.
            if (anchor != null && hasAnchor) {
                if (status.getManeuverDistance() < com.jalnetec.nb.navigation.internal.CommandKinds
                        .getAnnounceDistance(this.config, effectiveSpeed, commandType, (short) 7)) {
                    status.setStackAdvised(true);
                }

                if (status.hasStackManeuver()) {
                    status.setStackManeuver(anchorSlot);
                    status.setStackDistance(anchor.getDistance() + anchorOffset);
                }
            }

            // The groups are reloaded only when the status asks for it. Otherwise the groups from
            // earlier fixes are reused by setupAnnounceState.
            if (status.needsGuidanceReset()) {
                this.resetGuidanceGroups(true, true, true, true, true, true, true);
            }

            // The fix speed is floored at the minimum speed, so a stopped fix still gives non-zero
            // window sizes.
            this.setupAnnounceState(status, commandType, Math.max(fix.getSpeed(), this.config.getMinSpeed()),
                    match.getRoadSpeed());
            this.updateAnnouncements(Math.max(fix.getSpeed(), this.config.getMinSpeed()), match.getRoadSpeed(), status,
                    commandType);
            status.setAnnounceLimits(this.announceState);
            double distance = status.getManeuverDistance();
            int recalcCount = status.getRecalcCount();
            // The default stage is 2. Stage 6 applies after a recalculation once near enough, or
            // for a turn match. Below distance kind 3 the stage is 3 at or beyond prepareNear, 4
            // at or beyond announceNear, and 5 otherwise. With prepareNear 545 and announceNear
            // 260, a distance of 700 gives 3, 400 gives 4 and 100 gives 5.
            int newStage = 2;
            if (recalcCount > 0 && distance <= this.config.getOffRouteMinDistance() || match.getMatchType() == 2) {
                newStage = 6;
            } else if (!(distance >= com.jalnetec.nb.navigation.internal.CommandKinds.getAnnounceDistance(
                    this.config, effectiveSpeed, commandType, (short) 3))) {
                if (distance >= this.announceState.prepareNear) {
                    newStage = 3;
                } else if (distance >= this.announceState.announceNear) {
                    newStage = 4;
                } else {
                    newStage = 5;
                }
            }

            short currentStage = status.getAnnounceStage();
            short stage;
            // Never move back to an earlier stage for the same maneuver
            if (previous != null && previous.equals(endPoint) && currentStage > 0 && currentStage <= 6
                    && newStage < currentStage) {
                stage = currentStage;
            } else {
                stage = (short) newStage;
            }

            // Only a change of stage can adjust the route extent in updateStackDestination, so it
            // runs at most once per stage.
            if (stage != currentStage) {
                this.updateStackDestination(status, maneuverIndex, stage, endPoint);
                status.setAnnounceStage(stage);
            }

            // Lane guidance starts inside window kind 9 when endPoint has a signpost. It then
            // stays on for the same maneuver until the maneuver changes.
            if (this.isInAnnounceWindow(stage, com.jalnetec.nb.navigation.internal.CommandKinds.getAnnounceDistance(
                    this.config, effectiveSpeed, commandType, (short) 9), distance) && endPoint.getSignpost() != null
                    || previous != null && previous.equals(endPoint) && status.isLaneGuidanceActive()) {
                status.setLaneGuidanceActive(true);
                status.setLaneGuidance(endPoint.getSignpost());
            } else {
                status.setLaneGuidanceActive(false);
                status.setLaneGuidance((LaneGuidance) null);
            }

            // Overhead signs are kept only in stages 4 and 5 and only when the route request asks
            // for realistic road signs; in every other case they are cleared.
            if (stage != 4 && stage != 5
                    || !this.navState.getRouteRequest().getPreferences().contains(PreferenceStoreImpl.WANT_REALISTIC_ROAD_SIGNS)) {
                this.resetOverheadSign(status, true);
            } else {
                this.updateOverheadSign(status, endPoint);
            }

            status.setManeuverLatitude(endPoint.getStartLocation().lat);
            status.setManeuverLongitude(endPoint.getStartLocation().lon);
            // The region distance cancels out, leaving the match's step distance plus its
            // destination total. For example, 300 left on the step, a region of 500 and a total of
            // 4000 give a maneuver distance of 800 and a destination distance of 4300.
            status.setDestinationDistance(status.getManeuverDistance() + match.getDestinationDistance() - routeDistance);
            status.setDestinationTime(status.getManeuverTime() + match.getDestinationTime() - snapshotTime - extraTime);
            status.setManeuverLength((long) this.routeData.getStepDistance(this.navState.getStatus().getCurrentManeuverIndex()));
            status.setHeading(match.getHeading());
            status.setSpeed(fix.getSpeed());
            status.setEffectiveSpeed(effectiveSpeed);
            status.setLatitude(fix.getLatitude());
            status.setLongitude(fix.getLongitude());
            status.setFixFresh(this.isFixFresh(this.config.getMaxCacheAge(), fix, status.getGpsTime()));
            status.setMatchedLatitude(match.getProjectedLatitude());
            status.setMatchedLongitude(match.getProjectedLongitude());
            status.setOnRoute(true);
            // The guidance is built for the step after the summarized region, with all text flags
            // set.
            com.jalnetec.nb.navigation.internal.ManeuverData data = this.buildGuidanceInfo(snapshot.getCount(), 196611);
            PlaceReference place;
            // Command type 3 always shows the route destination. Otherwise the place comes from
            // the guidance data and is left unchanged when that data is null.
            if (commandType == 3) {
                place = new PlaceReference(this.navState.getRouteRequest().getDestination());
                status.setPlace(place);
            } else if (data != null) {
                place = data.getManeuver();
                status.setPlace(place);
            }

            if (data != null) {
                status.setPrimaryText(data.getPrimaryText());
                status.setSecondaryText(data.getSecondaryText());
                status.setImageText(data.getImageTTF());
            }

            if (status.hasStackManeuver()) {
                String stackText = this.getInstructionTextFormatted(status.getStackManeuver(), 5, true);
                String stackInstruction = this.getInstructionText(status.getStackManeuver(), 5);
                status.setStackText(stackText);
                status.setStackInstruction(stackInstruction);
            } else {
                status.setStackText(null);
                status.setStackInstruction(null);
            }

            // The alert and display distances come from the road-class profile at the guided
            // command type, in metric or imperial units as configured.
            short endType = com.jalnetec.nb.navigation.internal.CommandKinds.getCommandType(endPoint.getCommand());
            double displayDistance;
            if (this.config.isMetric()) {
                status.setAlertDistance(this.config.getRoadClassProfiles()[endType].getMetricAlertDistance());
                displayDistance = this.config.getRoadClassProfiles()[endType].getMetricDisplayDistance();
            } else {
                status.setAlertDistance(this.config.getRoadClassProfiles()[endType].getImperialAlertDistance());
                // Feet to meters
                displayDistance = this.config.getRoadClassProfiles()[endType].getImperialDisplayDistance() / 3.2808399D;
            }

            status.setNearDistance(displayDistance);
            // nearManeuver turns on once the maneuver distance is at or below the display distance
            // just set.
            status.setNearManeuver(status.getManeuverDistance() <= status.getNearDistance());
            boolean approaching = status.getManeuverDistance() <= com.jalnetec.nb.navigation.internal.CommandKinds
                    .getAnnounceDistance(this.config, status.getSpeed(), endType, (short) 8);
            status.setApproachAlert(this.config.isVibrateEnabled() && approaching);
            // On the first position, this switches the current maneuver to -6, the index of
            // prepareGroup's prompts. It requires that the region is the route's first region, the
            // stage is below 5, nothing has played yet, preferSkipPrepare is set, and this is the
            // first announcement.
            if (this.firstPosition && this.routeData.summarizeFrom(0, true).getCount() == snapshot.getCount()
                    && status.getAnnounceStage() < 5
                    && !this.navState.getSession().isPreparePlayed()
                    && !this.navState.getSession().isContinuePlayed()
                    && this.announceState.preferSkipPrepare && this.navState.getSession().isFirstAnnouncement()) {
                status.setCurrentManeuver(-6);
            }

            // This is cleared only after a complete on-route update, so the special start handling
            // applies to that first update alone.
            this.firstPosition = false;
        }
    }

    /**
     * Used before the initial route match when no step is matched; it guides toward the start of
     * step 0. The line-of-sight distance and bearing go from the last fix to the first point of
     * that step's road. The maneuver is set to -3, which updateDestinationGuidance acts on. The
     * maneuver time is that distance over the smoothed speed: 600 at 12 gives 50. The alert
     * distances use road-class profile 4.
     */
    private void handleOffRouteStart(LocationFix fix, com.jalnetec.nb.navigation.internal.NavigationStatus status) {
        Maneuver first = this.routeData.getStep(0);
        if (first != null) {
            double[] latitude = new double[]{0.0D};
            double[] longitude = new double[]{0.0D};
            double[] pointDistance = new double[]{0.0D};
            double[] bearing = new double[]{0.0D};
            first.getRoad().getPoint(0, latitude, longitude, pointDistance, bearing);
            status.setManeuverDistance(GeoUtils.losDistance(status.getLastFix().getLatitude(),
                    status.getLastFix().getLongitude(), latitude[0], longitude[0], bearing));
            status.setBearingToRoute(bearing[0]);
            status.setPlace(new PlaceReference(first.getStartPoint().getPrimary(), null));
            status.setCommand(((com.jalnetec.nb.navigation.internal.NavRoute) this.navState.getRoute()).getTurnPrefix());
            status.setNextStreet(first.getStartPoint().getPrimary());
            status.setNextStreetNumber(first.getStartPoint().getSecondary());
            status.setCurrentManeuver(-3);
            status.setStackManeuver(-1);
            status.setAnnounceStage((short) 5);
            status.setManeuverLatitude(first.getStartLocation().lat);
            status.setManeuverLongitude(first.getStartLocation().lon);
            // A smoothed speed of 0 makes this division Infinity, which the long cast turns into
            // Long.MAX_VALUE.
            status.setManeuverTime((long) (status.getManeuverDistance() / status.getSpeedTracker().getSmoothedValue()));
            com.jalnetec.nb.navigation.internal.CommandKinds.computeTotals(this.config, this.navState, -3,
                    lateralDistance, timeOut);
            status.setDestinationDistance(lateralDistance[0]);
            status.setDestinationTime(timeOut[0] + timeOut[1]);
            status.setManeuverLength((long) this.routeData.getStepDistance(status.getCurrentManeuverIndex()));
            status.setHeading(com.jalnetec.nb.navigation.internal.CommandKinds.isHeadingValid(this.config, fix)
                    ? fix.getHeading() : -999.0D);
            status.setSpeed(fix.getSpeed());
            status.setLatitude(fix.getLatitude());
            status.setLongitude(fix.getLongitude());
            status.setMatchedLatitude(fix.getLatitude());
            status.setMatchedLongitude(fix.getLongitude());
            status.setFixFresh(this.isFixFresh(this.config.getMaxCacheAge(), fix, status.getGpsTime()));
            status.setOnRoute(false);
            status.setPrimaryText(null);
            status.setImageText(null);
            com.jalnetec.nb.navigation.internal.ManeuverData data = this.buildGuidanceInfo(-3, 196611);
            status.setImageText(data == null ? "" : data.getImageTTF());
            status.setStackInstruction(null);
            status.setStackText(null);
            status.setSignInfo(null);
            status.setStackInstruction(null);
            double displayDistance;
            if (this.config.isMetric()) {
                status.setAlertDistance(this.config.getRoadClassProfiles()[4].getMetricAlertDistance());
                displayDistance = this.config.getRoadClassProfiles()[4].getMetricDisplayDistance();
            } else {
                status.setAlertDistance(this.config.getRoadClassProfiles()[4].getImperialAlertDistance());
                displayDistance = this.config.getRoadClassProfiles()[4].getImperialDisplayDistance() / 3.2808399D;
            }

            status.setNearDistance(displayDistance);
            status.setNearManeuver(false);
            status.setApproachAlert(false);
            // This runs last because updateDestinationGuidance reads the -3 index and the last fix
            // stored above.
            this.updateDestinationGuidance(
                    com.jalnetec.nb.navigation.internal.CommandKinds.classifyCommand(this.config.getKeywordDescriptions(),
                            first.getCommand()),
                    Math.max(fix.getSpeed(), this.config.getMinSpeed()), this.navState.getRoute().getStep(0).getSpeed());
        }
    }

    /**
     * Without a route match, only the raw position is recorded. The matched coordinates equal the
     * fix, and the heading is -999 when not valid.
     */
    private void updateOffRouteFix(LocationFix fix, com.jalnetec.nb.navigation.internal.NavigationStatus status) {
        status.setHeading(com.jalnetec.nb.navigation.internal.CommandKinds.isHeadingValid(this.config, fix)
                ? fix.getHeading() : -999.0D);
        status.setSpeed(fix.getSpeed());
        status.setLatitude(fix.getLatitude());
        status.setLongitude(fix.getLongitude());
        status.setMatchedLatitude(fix.getLatitude());
        status.setMatchedLongitude(fix.getLongitude());
        status.setFixFresh(this.isFixFresh(this.config.getMaxCacheAge(), fix, status.getGpsTime()));
        status.setOnRoute(false);
    }

    /**
     * -3, the pre-route index, counts as routable. A missing step does not count. Any other step
     * counts unless its command is a non-maneuver.
     */
    private boolean isManeuverRoutable(int step) {
        if (step == -3) {
            return true;
        }
        Maneuver maneuver = this.routeData.getStep(step);
        if (maneuver == null) {
            return false;
        }
        return !com.jalnetec.nb.navigation.internal.CommandKinds.isNonManeuver(maneuver.getCommand());
    }

    /**
     * Loads a prompt group for one of the two special indexes: -6 uses announcement kind 2 and
     * prompt index -6, and any other type uses kind 5 and index -3. Only the segments and their
     * play time are set; every enable flag keeps its default false.
     */
    private PositionProcessor.GuidanceGroup loadSpecialGroup(int type) {
        com.jalnetec.nb.navigation.internal.NavigationSession session = this.navState.getSession();
        session.setAnnouncementKind(-6 == type ? 2 : 5);
        Vector prompts;
        try {
            prompts = this.routeRequester.getPrompts(-6 == type ? -6 : -3, this.config.navTrafficMode, false, false,
                    session);
        } finally {
            session.setTrafficEnabled(false);
            session.clearAnnouncementKind();
            session.resetGuidancePoint();
            session.resetGlobalGuidance();
            session.resetLaneGuidance();
            session.resetDestination();
            session.resetStack();
        }

        PositionProcessor.GuidanceGroup group = new PositionProcessor.GuidanceGroup();
        group.segments = com.jalnetec.nb.navigation.internal.CommandKinds.resolvePrompts(prompts, this.segmentCache);
        group.distance = com.jalnetec.nb.navigation.internal.CommandKinds.getPlayTime(group.segments,
                this.segmentCache, this.navState.getRoute());
        return group;
    }

    /**
     * Updates the off-route counters from the candidate match and decides whether to recalculate.
     * onRoute is the flag applyMatchResult stored just before this call. On route, before the
     * initial match, each right-way matched candidate counts matchCountdown down; reaching 0 or a
     * just-changed route sets the match. A wrong-way candidate adds to wrongWayCount, and
     * recalculation is requested once matched and the count reaches the limit. Off route, outside
     * state 8, each fix after the initial match adds to recalcCount; with a limit of 3, the third
     * fix requests it.
     */
    private void updateOffRouteState(com.jalnetec.nb.navigation.internal.NavContext context) {
        RouteInfo2 route = context.getRoute();
        com.jalnetec.nb.navigation.internal.NavigationStatus status = context
                .getStatus();
        int matchCountdown = status.getMatchCountdown();
        int recalcCount = status.getRecalcCount();
        boolean initialMatch = status.isInitialRouteMatch();
        int wrongWayCount = status.getWrongWayCount();
        com.jalnetec.nb.data.RouteMatch candidate = status.getCandidateMatch();
        com.jalnetec.nb.data.RouteMatch match = status.getRouteMatch();
        boolean justDidRecalc = status.isRouteChanged();
        // The lane level goes high after a recalculation that had been pending. It returns to
        // default on a right-way on-route fix, unless the route was just changed.
        if (status.hasPendingRecalc() && justDidRecalc) {
            this.config.setLaneLevelHigh();
        }

        boolean onRoute = status.isOnRoute();
        boolean recalc = true;
        int alertType;
        if (onRoute) {
            if (initialMatch) {
                matchCountdown = 0;
            } else if (!candidate.isWrongWay() && candidate.isMatched()) {
                --matchCountdown;
            }

            if (matchCountdown <= 0 || justDidRecalc) {
                status.setRouteMatched(true);
                initialMatch = true;
            }

            if (candidate.isWrongWay()) {
                ++wrongWayCount;
                if (!initialMatch || wrongWayCount < this.config.getRecalcLimit()) {
                    recalc = false;
                }
                alertType = 5;
            } else {
                if (!justDidRecalc) {
                    this.config.setLaneLevelDefault();
                }
                alertType = 0;
                recalcCount = 0;
                wrongWayCount = 0;
                recalc = false;
            }
        } else if (context.getStatus().getState() != 8) {
            DebugLog3.info("Off route: initialRouteMatch=" + initialMatch + ",recalcCount=" + recalcCount
                    + ",justDidRecalc=" + status.isRouteChanged());
            if (initialMatch) {
                ++recalcCount;
                if (recalcCount < this.config.getRecalcLimit() && !status.isRouteChanged()) {
                    recalc = false;
                }
            } else {
                recalc = false;
            }
            alertType = 0;
        } else {
            alertType = 0;
            recalc = false;
        }

        // The candidate becomes the route match only on route with both counters at zero after the
        // initial match. Wrong-way and off-route fixes therefore keep the previous match. A
        // recalculation right after a route change with no match clears the match, marks no fix
        // received so the next fix is processed even if inaccurate, and sets a route error.
        if (!recalc) {
            if (status.isOnRoute() && recalcCount == 0 && wrongWayCount == 0 && initialMatch) {
                match.copyFrom(candidate);
            }
        } else if (justDidRecalc && match.getMatchType() == 0) {
            match.clear();
            status.setFixReceived(false);
            ((com.jalnetec.nb.navigation.internal.NavRoute) route).setRouteError((short) 3008);
        }

        // routeChanged is cleared on every fix, so justDidRecalc holds for exactly one fix after a
        // route change.
        status.setMatchCountdown(matchCountdown);
        status.setRecalcCount(recalcCount);
        status.setWrongWayCount(wrongWayCount);
        status.setInitialRouteMatch(initialMatch);
        status.setRecalcNeeded(recalc);
        status.setAlertType(alertType);
        status.setRouteChanged(false);
        String state;
        if (recalc) {
            state = "RECALC";
        } else if (justDidRecalc) {
            state = "NEW";
        } else {
            state = "NONE";
        }

        if (recalcCount != 0 || wrongWayCount != 0 || recalc || justDidRecalc) {
            DebugLog3.info("Offroute:" + state + ",recalcCount=" + recalcCount + ",wrongWayCount=" + wrongWayCount);
            if (LogFlags.networkEnabled) {
                NavLogger.logOffRoute((byte) recalcCount, (byte) wrongWayCount, state);
            }
        }

        if (LogFlags.networkEnabled) {
            ConfigLog.logRouteMatch(match, (short) ((byte) recalcCount), (short) ((byte) wrongWayCount), state);
        }
    }

    /**
     * Finds the best segment match for fix and copies it into the candidate. It uses the last good
     * heading when the fix heading is not valid. Type 2 becomes 3 at the destination step and 2
     * elsewhere. Type 4 becomes 2 or 3 at the last segment of a flagged step, and 1 otherwise.
     * Every other type becomes 1. Returns true when any match was found.
     */
    private boolean matchToRoute(LocationFix fix, com.jalnetec.nb.navigation.internal.NavigationStatus status) {
        double lastHeading = status.getLastHeading();
        com.jalnetec.nb.data.RouteMatch candidate = status.getCandidateMatch();
        com.jalnetec.nb.data.RouteMatch match = status.getRouteMatch();
        boolean headingValid = com.jalnetec.nb.navigation.internal.CommandKinds.isHeadingValid(this.config, fix);
        double heading;
        if (headingValid) {
            heading = fix.getHeading();
        } else {
            heading = lastHeading;
        }

        if (!headingValid) {
            DebugLog3.info("Current heading is not valid, using last known good heading=" + lastHeading);
        }

        int count = this.findSegmentMatches(fix, heading, match, status);
        int best = this.findBestMatchIndex(this.segmentMatches, count);
        boolean matched = false;
        // The match list is logged only when debug or network logging is on, marking the chosen
        // index.
        if (LogFlags.DEBUG || LogFlags.networkEnabled) {
            if (count > 0) {
                DebugLog3.info(count + " segment matches found");

                for (int i = 0; i < count; ++i) {
                    if (LogFlags.networkEnabled) {
                        ConfigLog.writeSegMatch(this.segmentMatches[i], best == i);
                    }

                    DebugLog3.info((best == i ? "Best " : "") + "SegMatch " + i + this.segmentMatches[i]);
                }
            } else {
                DebugLog3.info("No segment matches found");
            }
        }

        if (best != -1) {
            com.jalnetec.nb.navigation.internal.SegMatchInfo bestMatch = this.segmentMatches[best];
            candidate.setTime(bestMatch.getTime());
            candidate.setSegmentIndex(bestMatch.getSegment());
            candidate.setManeuverIndex(bestMatch.getManeuver());
            candidate.setSegmentRemaining(bestMatch.getRemain());
            candidate.setDistance(bestMatch.getDistance());
            candidate.setProjectedLatitude(bestMatch.getProjLat());
            candidate.setProjectedLongitude(bestMatch.getProjLon());
            candidate.setHeading(bestMatch.getHeading());
            candidate.setHeadingValid(headingValid);
            Maneuver maneuver = this.routeData.getStep(candidate.getManeuverIndex());
            short matchType = bestMatch.getMatchType();
            if (matchType == 2) {
                if (maneuver != null && maneuver.isDestination()) {
                    candidate.setMatchType((short) 3);
                } else {
                    candidate.setMatchType((short) 2);
                }
            } else if (matchType == 4) {
                if (maneuver != null) {
                    if (this.routeData.hasFlag(candidate.getManeuverIndex()) && candidate.getManeuverIndex() != -1
                            && maneuver.getRoad().isLastSegment(candidate.getSegmentIndex())) {
                        if (maneuver.isDestination()) {
                            candidate.setMatchType((short) 3);
                        } else {
                            candidate.setMatchType((short) 2);
                        }
                    } else {
                        candidate.setMatchType((short) 1);
                    }
                }
            } else {
                candidate.setMatchType((short) 1);
            }

            // A valid heading outside the margin, on a non-turn match and with no route change
            // just made, clears the match speed to -1. It also marks the candidate as wrong-way
            // unless rerouting is enabled.
            if (!com.jalnetec.nb.navigation.internal.CommandKinds.isHeadingWithin(heading, candidate.getHeading(),
                    this.config.getHeadingMargin(), null) && candidate.getMatchType() != 2 && headingValid
                    && !status.isRouteChanged()) {
                candidate.setMatchSpeed(-1.0D);
                if (!this.config.isReroutingEnabled()) {
                    candidate.setWrongWay(true);
                } else {
                    candidate.setWrongWay(false);
                }
            } else {
                candidate.setMatchSpeed(fix.getSpeed());
                candidate.setWrongWay(false);
            }

            // The candidate's distances and totals are filled here, so updateOffRouteState can
            // copy a complete match into the route match.
            this.updateRouteSegment(candidate, status);
            matched = true;
        }

        return matched;
    }

    /**
     * Smooths the fix when enabled, reports it, and tracks signal quality. A getAltitude value
     * above the trailing distance resets lowSpeedCount; anything else adds one. Poor signal is
     * cleared once the count reaches the recent count: with a recent count of 3, the third
     * consecutive such fix clears it. The processed fix is also appended to the route request's
     * fix history, if it has one.
     */
    private void preprocessFix(LocationFix fix) {
        if (this.config.isSpeedingEnabledFlag()) {
            this.processedFix = this.fixFilter.smooth(fix);
            if (LogFlags.networkEnabled) {
                ConfigLog.logGpsFixAlt(this.processedFix);
            }
        } else {
            this.processedFix = fix;
        }

        if (InternalManager.getInstance().isEnabled(15)) {
            EventReporter.reportLocationDefault(this.processedFix);
        }

        if (this.processedFix.getAltitude() > this.config.getTrailingDistance()) {
            this.lowSpeedCount = 0;
        } else {
            ++this.lowSpeedCount;
        }

        if (this.lowSpeedCount >= this.config.getRecentCount()) {
            this.navState.getStatus().setPoorSignal(false);
        } else {
            this.navState.getStatus().setPoorSignal(true);
        }

        FixHistory fixHistory = this.navState.getRouteRequest().getViaPoints();
        if (fixHistory != null) {
            fixHistory.addFix(this.processedFix);
        }
    }

    /**
     * Entry point for each fix. It binds the context for this call, preprocesses the fix and
     * checks that it is usable. It then seeds smoothedSpeed on the first usable fix, records the
     * current fix and runs the processing chain. A rejected fix changes no route-match state.
     */
    @Override
    public void process(LocationFix locationFix, com.jalnetec.nb.navigation.internal.NavContext navState,
            ResultCollector stateListener) throws NBException {
        super.process(locationFix, navState, stateListener);
        DebugLog3.info("PositionProcessor.process");
        this.navState = navState;
        this.guidanceManager = this.navContext.getNavState();
        this.guidanceManager.setContext(navState);
        this.routeData = (com.jalnetec.nb.navigation.internal.NavRoute) navState.getRoute();
        this.stateListener = stateListener;
        this.preprocessFix(locationFix);
        com.jalnetec.nb.navigation.internal.NavigationStatus status = navState
                .getStatus();
        if (!this.checkFixUsable(this.processedFix, status)) {
            DebugLog3.warn("Aborting position processing");
        } else {
            if (this.smoothedSpeed == 0.0D) {
                this.smoothedSpeed = Math.max(this.processedFix.getSpeed(), this.config.getMinSpeed());
            }

            status.setCurrentFix(this.processedFix);
            this.processFix(this.processedFix, status);
        }
    }

    /**
     * Releases the references. process needs config and navContext again, so the instance cannot
     * be used for further fixes afterwards.
     */
    @Override
    public void destroy() {
        this.navContext = null;
        this.processedFix = null;
        this.fixFilter = null;
        this.stateListener = null;
        this.guidanceManager = null;
        this.config = null;
        this.routeData = null;
        this.segmentMatches = null;
        this.navState = null;
    }

    /**
     * Forwards to the collector stored by the most recent process call, so it needs process to
     * have run first.
     */
    @Override
    public void onStateChanged(int nType) {
        this.stateListener.setMaxResults(nType);
    }

    /**
     * One voice-prompt group. segments holds the resolved prompts, and distance is their play
     * time, which callers multiply by speed. announceEnabled and stackSoundFlag come from the
     * session; the other flags record which guidance parts were enabled when the group was loaded.
     */
    private static class GuidanceGroup {
        public Vector segments = null;
        public double distance;
        public boolean announceEnabled = false;
        public boolean turnFlag = false;
        public boolean laneFlag = false;
        public boolean destinationFlag = false;
        public boolean stackDestFlag = false;
        public boolean stackSoundFlag = false;

        public GuidanceGroup() {
        }
    }

    /**
     * The announcement windows measured as distance to the maneuver, plus the enable flags. It is
     * published to the status through AnnounceLimits. setupAnnounceState and
     * updateDestinationGuidance always build a new instance rather than changing a published one.
     */
    private static class AnnounceState implements AnnounceLimits {
        double baseDistance;
        double offsetDistance;
        double announceFar;
        double announceNear;
        double prepareFar;
        double prepareNear;
        double continueNear;
        boolean enablePrepare;
        boolean enableTurn;
        boolean enableTurnGuidance;
        boolean enableLane;
        boolean enableDestination;
        boolean enableStackSound;
        boolean enableStackDest;
        int pendingIndex;
        boolean preferSkipPrepare;
        boolean lateAnnounce;

        public AnnounceState() {
        }

        @Override
        public double getAnnounceFar() {
            return this.announceFar;
        }

        @Override
        public double getAnnounceNear() {
            return this.announceNear;
        }

        @Override
        public double getPrepareFar() {
            return this.prepareFar;
        }

        @Override
        public double getPrepareNear() {
            return this.prepareNear;
        }

        @Override
        public double getContinueNear() {
            return this.continueNear;
        }

        @Override
        public double getBaseDistance() {
            return this.baseDistance;
        }

        @Override
        public double getOffsetDistance() {
            return this.offsetDistance;
        }

        @Override
        public boolean isEnablePrepare() {
            return this.enablePrepare;
        }

        @Override
        public boolean isEnableTurn() {
            return this.enableTurn;
        }

        @Override
        public boolean isEnableLane() {
            return this.enableLane;
        }

        @Override
        public boolean isEnableTurnGuidance() {
            return this.enableTurnGuidance;
        }

        @Override
        public boolean isEnableDestination() {
            return this.enableDestination;
        }

        @Override
        public boolean isEnableStackDest() {
            return this.enableStackDest;
        }

        @Override
        public boolean isEnableStackSound() {
            return this.enableStackSound;
        }

        @Override
        public int getPendingIndex() {
            return this.pendingIndex;
        }

        @Override
        public boolean isLateAnnounce() {
            return this.lateAnnounce;
        }
    }
}
