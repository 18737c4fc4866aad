/*
 * Turns navigation fixes into spoken announcements. process runs once per fix: it refreshes cached
 * references from the NavContext through setRouteData, then tries maneuver instructions, speed
 * limit alerts, speed camera alerts and traffic alerts, in that order. Each announcing path asks
 * the VoicePromptSelector for a vector of prompt identifiers. playAnnouncement resolves those
 * identifiers against the shared audioCache, wraps them in an Announcement and hands it to the
 * MapLayerListener. The Announcer from the context holds the announcement now playing and the
 * flags for stages already spoken, and the current announcement's type decides whether a new one
 * may replace it. The NavigationSession carries per-request options that callers set just before a
 * prompt request, and most of them are cleared again afterwards.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.nb.internal.data.TrafficRegion;
import com.jalnetec.nb.navigation.internal.Announcement;
import com.jalnetec.nb.navigation.internal.CommandKinds;
import com.jalnetec.nb.navigation.internal.DataSourceImpl;
import com.jalnetec.nb.navigation.internal.DrawCommand;
import com.jalnetec.nb.navigation.internal.ManeuverPoint;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavRoute;
import com.jalnetec.nb.navigation.internal.NavigationSession;
import com.jalnetec.nb.navigation.internal.NavigationStatus;
import com.jalnetec.nb.navigation.internal.SpeedLimitRegion;
import com.jalnetec.nb.navigation.internal.TrafficContext;
import com.jalnetec.nb.navigation.internal.VoicePromptSelector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>AnnouncementProcessor</code> - Plays the audio for the announcements.
 * The announcing methods check the mute configurations (speed limit, traffic
 * etc.) to decide whether to play audio, fetch the prompts from the selector
 * and pass them to the audio layer.
 */

public class AnnouncementProcessor extends BaseHandler {

    private static final int STATE_UNSET = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_DONE = 2;

    /**
     * Latest context passed to setRouteData; routeStatus, routeData, announceContext and playState
     * below are all taken from it in the same call, and destroy clears them.
     */
    private NavContext navState;
    private NavRoute routeData;
    /**
     * Fix from the most recent process call, stored even when announcements are disabled;
     * sendTrafficAnnouncement packs it into the GPS payload.
     */
    private LocationFix location;
    private NavigationStatus routeStatus;
    private NavigationSession announceContext;
    /**
     * Announcer of the context: holds the current Announcement and the continue, prepare and turn
     * flags that stop playInstructions from choosing a stage already spoken.
     */
    private Announcer playState;
    /**
     * Source of all prompt vectors; while it is null the announcing methods skip the prompt
     * request and play nothing.
     */
    private VoicePromptSelector audioProvider;
    /**
     * Receives each played announcement through onLayerEvent, or only its type through
     * onLayerState when a general announcement is played while suppressed.
     */
    private MapLayerListener audioPlayer;
    /**
     * Maps prompt identifiers to AudioProperty entries; playAnnouncement and fillAudioData read
     * it, and startAnnouncing hands it to the session when the session has none.
     */
    private Hashtable audioCache;

    /**
     * Only stores the collaborators; the navigation references stay null until setRouteData runs
     * from process, startAnnouncing or another caller.
     */
    AnnouncementProcessor(DrawCommand ctl, VoicePromptSelector audioProvider,
            MapLayerListener audioPlayer, Hashtable audioCache) {
        super(ctl);
        this.audioProvider = audioProvider;
        this.audioPlayer = audioPlayer;
        this.audioCache = audioCache;
    }

    /**
     * This is the signature for the routine that continuously evaluates
     * incoming new fixes, and decides what announcements to make.
     **/
    @Override
    public void process(LocationFix loc, NavContext data, ResultCollector result)
            throws NBException {

        // Base handling runs before the location is stored and before the enabled check, so it
        // happens on every fix.
        super.process(loc, data, result);

        // Stored before the enabled check, so even a disabled fix replaces the location later used
        // for analytics.
        location = loc;
        DebugLog3.logObjectBit11Level8("AnnouncementProcessor.process");

        // config is inherited from BaseHandler. With announcements disabled the method returns
        // before setRouteData, so the cached references keep the values from the last enabled fix.
        if (!config.isAnnounceEnabled()) {
            return;
        }

        // update internal data structures
        setRouteData(data);

        // States 5, 4, 2 and 7 enter instruction handling. State 3 stops all handling for this
        // fix. Any other state goes straight to the speed limit section.
        final short routeStatusEnded = routeStatus.getState();

        if (routeStatusEnded == 3) {
            return;
        } else if (routeStatusEnded == 5
                || routeStatusEnded == 4
                || routeStatusEnded == 2
                || routeStatusEnded == 7) {

            // A current maneuver index of -6 forces the next-instruction flag, so kind 71 is used
            // instead of the automatic kind 70.
            if (-6 == routeStatus
                    .getCurrentManeuverIndex()) {
                playState.setInstructOnNext(true);
            }
            // After a kind 71 instruction the flag is cleared and the method returns, so no speed
            // limit, camera or traffic announcement is tried on the same fix.
            if (playState.isInstructOnNext()) {
                DebugLog3.logObjectBit11Level8("Instruct on next");
                playInstructions((short) 71);
                playState.setInstructOnNext(false);
                return;
            } else if (routeStatus.isOnRoute()) {
                playInstructions((short) 70);
            }
        }

        // Handle Speed limit announcements
        AnnouncementSource playingSl = playState.getCurrent();
        // Each section reads the current announcement again, because the section before may have
        // just set one through playAnnouncement; an unfinished one blocks every later section for
        // this fix.
        if (playingSl == null || playingSl.isFinished()) {
            boolean speedLimitAnnounced = false;
            // Play current SpeedLimit Segment if ready

            SpeedLimitRegion currentSpeedLimitRegion = (SpeedLimitRegion)playState
                    .getSpeedingSign();

            // A ready warning from getSpeedingSign (type 10) wins over a ready sign from
            // getWarningSign (type 11); at most one of them is announced per fix. The region's
            // playWarning or playSign is called before its prompts are requested.
            if (currentSpeedLimitRegion != null
                    && currentSpeedLimitRegion.isWarningReady()) {

                // Pick up the SpeedLimitSegment
                currentSpeedLimitRegion.playWarning();
                speedLimitAnnounced = true;
                announceSpeedLimit(currentSpeedLimitRegion,
                        (byte) 10, location);
            }

            if (!speedLimitAnnounced) {
                SpeedLimitRegion speedLimitAhead = (SpeedLimitRegion)playState
                        .getWarningSign();

                if (speedLimitAhead != null && speedLimitAhead.isSignReady()) {
                    speedLimitAhead.playSign();
                    speedLimitAnnounced = true;
                    announceSpeedLimit(speedLimitAhead,
                            (byte) 11, location);
                }
            }
        }
        // Handle Speed Camera Announcements
        AnnouncementSource playingSpcm = playState.getCurrent();
        if (playingSpcm == null || playingSpcm.isFinished()) {
            // Both camera branches need hasArrived() true and a route point. The approach alert
            // (index -4, type 20) is checked first, then the speeding alert (index -5, type 21),
            // which is skipped when the edge has speedingWarningDisabled set.
            NavigationState _myNaviState = data.getNavigationState();

            ManeuverPoint pm = _myNaviState.getRoute();

            if (_myNaviState.hasArrived() && pm != null
                    && pm.getEdge().isApproachPending()) {
                DebugLog3
                        .logObjectBit11Level8("Auto instruction: camera");

                // The pending flag is cleared before playing, so this alert is attempted once even
                // if playAnnouncement refuses it.
                pm.getEdge().setApproachPending(false);

                speedCamera(-4);
            } else if (_myNaviState.hasArrived() && pm != null
                    && !pm.getEdge().speedingWarningDisabled
                    && pm.getEdge().isSpeedingPending()) {
                pm.getEdge().setSpeedingPending(false);
                // The speeding branch also clears the arrived flag, so neither camera branch runs
                // again until that flag is set anew.
                _myNaviState.setArrived(false);
                DebugLog3
                        .logObjectBit11Level8("Auto instruction: camera speeding");

                speedCamera(-5);
            }
        }

        // Handle Traffic Announcements
        AnnouncementSource playingTraffic = playState.getCurrent();
        if (playingTraffic == null || playingTraffic.isFinished()) {
            // Traffic candidates are tried in a fixed order: the initial announcement (only when
            // traffic announcements are configured), a pending update, a pending incident,
            // congestion ahead, then in-congestion. At most one is attempted per fix.
            if (!playState.isInitialTrafficDone()) {
                if (config.isTrafficAnnouncements()) {
                    // initial announcement (short)
                    DebugLog3.logObjectBit11Level8("Traffic Initial Announcement");
                    if (!announceTraffic(
                            (short) 14,
                            audioPlayer, (byte) 30)) {
                        // A refused initial announcement is recorded as skipped; this method does
                        // not set the done flag itself.
                        playState.setInitialTrafficSkipped(true);
                    }
                }
            } else if (playState.isTrafficUpdatePending()) {
                // update announcement (longer)
                DebugLog3.logObjectBit11Level8("Traffic Update Announcement");
                if (!announceTraffic(
                        (short) 14, audioPlayer,
                        (byte) 34)) {
                    // A refused update clears the pending flag, so it is not retried on later
                    // fixes.
                    playState.setTrafficUpdatePending(false);
                }
            } else if (playState.getPendingIncident() != null) {

                DebugLog3
                        .logObjectBit11Level8("Traffic Incident Announcement");
                announceIncident(playState.getPendingIncident());
            } else if (playState.getPendingCongestionAhead() != null) {
                DebugLog3
                        .logObjectBit11Level8("Traffic Congestion Announcement");
                // false, false means congestion ahead and not forced, so announceCongestion drops
                // it if the alert was already announced.
                announceCongestion(playState.getPendingCongestionAhead(), false, false);
            } else if (playState.getPendingInCongestion() != null) {
                DebugLog3
                        .logObjectBit11Level8("Traffic In congestion Announcement");
                // true selects trigger 3, type 32 and the alert's separate in-congestion flag.
                announceCongestion(playState.getPendingInCongestion(), true, false);
            }
        }

    } // end of process

    /**
     * Looks ahead for the nearer of a congestion and an incident. The chosen one is announced when
     * its distance is above 150 and at most config.getExtraDistance(). Does nothing before a
     * context has been set.
     */
    void checkUpcomingEvents() {
        if (navState == null) {
            return;
        }
        int manNo = navState.getStatus().getCurrentManeuverIndex();
        // Negative maneuver indexes are searched from maneuver 0.
        if (manNo < 0) {
            manNo = 0;
        }
        double progress = 0;
        Maneuver nextMan = routeStatus.getCurrentManeuver();
        if (nextMan != null) {
            // progress is the route total minus the current maneuver's distance and remaining
            // distance, e.g. 10000 - (600 + 400) = 9000; without a current maneuver it stays 0.
            progress = routeData.getTotalDistance()
                    - (nextMan.getDistance() + nextMan.getDistanceRemaining());
        }
        LocationFix2 latestFakeFix = navState.getAlertTracker();
        double distTT = 0;

        TrafficRegion alert;
        alert = ((TrafficContext)navState.getTrafficInfo())
                .findCongestion(manNo, progress,
                        31, true);
        if (alert != null) {
            // Distance from the current progress to the start of the congestion.
            distTT = alert.getStartFromTrip() - progress;
        }

        TrafficIncident2 ti;

        double distTI = 0;

        ti = ((TrafficContext)navState.getTrafficInfo()).findIncident(
                manNo, progress, true, false);

        if (ti != null) {
            distTI = ti.getLatitude() - progress;
        }

        // The congestion is chosen when there is no incident or when it is strictly nearer;
        // otherwise the incident branch runs. Example with extra distance 2000: a congestion at
        // 900 and an incident at 1200 announce the congestion. A congestion at 100 is nearer but
        // below 150, so nothing is announced and the incident is not tried.
        if (alert != null && (ti == null || distTT < distTI)) {
            if ((alert != null) && (distTT > 150)
                    && (distTT <= config.getExtraDistance())) {
                // fake the latestFakeFix's data
                latestFakeFix.setLatitude(distTT);
                // The tracker receives the congestion's distance, maneuver number, severity and
                // length. isFake true makes announceCongestion play the alert even if it was
                // announced before.
                latestFakeFix.setHeading(alert.getManeuverNumber());
                latestFakeFix.setCode(alert.getCongestionSeverity());
                latestFakeFix.setLongitude(alert.getLength());

                announceCongestion(alert, false, true);
            }
        } else {
            if ((ti != null) && (distTI > 150)
                    && (distTI <= config.getExtraDistance())) {
                // For an incident the tracker receives distance, severity and delay instead.
                int severity = ti.getSeverity();
                // fake the latestFakeFix's data
                latestFakeFix.setAccuracy(distTI);
                latestFakeFix.setSatellites(severity);
                latestFakeFix.setSpeed(ti.getDelay());

                announceIncident(ti);
            }
        }
    }

    /**
     * Plays the first instruction of a session. Without curNavData it uses the references from an
     * earlier setRouteData. The session's start flag is set only for this call, and the finally
     * block clears it even when announcing throws.
     */
    public void startAnnouncing(int manIndex,
            NavContext curNavData) {
        DebugLog3.logObjectBit11Level8("announce start");
        if (curNavData != null) {
            setRouteData(curNavData);
        }
        if (announceContext.getAudioCache() == null) {
            announceContext.setAudioCache(audioCache);
        }
        if (config != null) {
            announceContext
                    .setPromptOption(config.getNavigationLevel());
            announceContext
                    .setCueOption(config.getLaneLevel());
        }
        announceContext.setStartAnnouncement(true);
        try {
            // Negative indexes other than -6 and -3 take the button path (kind 72), which picks
            // the stage from distances. All other indexes announce instruction 5 with title 73 for
            // manIndex directly.
            boolean settingUp = manIndex < 0
                    && (manIndex != -6)
                    && (manIndex != -3);

            if (settingUp) {
                playInstructions((short) 72);
            } else {
                announceInstruction(manIndex,
                        (short) 5,
                        (short) 73,
                        config.navTrafficMode, true);
            }

        } finally {
            announceContext.setStartAnnouncement(false);
        }

    }

    /**
     * Play Current Instruction This routine is called to replay an instruction
     * and the type of instruction is given by annKind
     * 
     * @param annKind type of instruction to be rendered
     */

    public void playInstruction(short annKind) {
        // A null registry makes announceWithListener use the current session, or a fresh
        // DataSourceImpl when none is set yet.
        announceWithListener(annKind, (ServiceRegistry)null);
    }

    /**
     * Plays nav instruction for the given kind of instruction If navigation has
     * ended or is in start up it will instruct the play the corresponding
     * instruction other wise play general instruction based on manPos. Manpos
     * is nothing but current maneuver position which specifies whether we are
     * in turn , perpare or continue state for the current maneuver. After that
     * it also checks availability of the corresponding ready segment and calls
     * AnnounceInstruction interface.
     * 
     * @param annKind
     */
    void playInstructions(short annKind) {
        DebugLog3.logObjectBit11Level8("playInstructions start");
        boolean doAnnounce = false;
        // This method needs a current maneuver and a last fix on routeStatus; the road class and
        // speeds are read without null checks.
        Maneuver curMan = routeStatus.getCurrentManeuver();
        double maneuverRemainDist = routeStatus.getManeuverRemainingDistance();
        short manPos;
        short speedRange = CommandKinds.getSpeedRange(config.getRoadClassProfiles(), curMan.getRoadClass());
        AnnounceLimits timingStateRecord = (AnnounceLimits) routeStatus.getAnnounceLimits();
        double showTurnDist;
        double anncDist;
        double playPrepDist;
        double playPrepMinDist;
        double playInstDist;
        double usedSpeed;
        double timingTurnGap;
        double timingTurnLen;
        double timingPrepLen;
        double timingContinueGap;

        boolean canPlayPrepare = false;
        boolean preparedGuidanceUsed = false;
        boolean turnGuidanceUsed = false;
        int fixGenId = -1;
        boolean canPlayStartUp = false;
        boolean canPlayContinue = false;
        boolean canPlayTurn = false;
        boolean canPlayTurnGap = false;
        boolean canPlayPrepareGap = false;

        // The larger of the fix speed and the maneuver speed picks all five distances from the
        // config for the road's speed range. For example, a fix speed of 12 and a maneuver speed
        // of 20 make every lookup use 20.
        usedSpeed = Math.max(routeStatus.getLastFix()
                .getSpeed(), curMan.getSpeed());
        showTurnDist = CommandKinds.getAnnounceDistance(config, usedSpeed,
                speedRange, (short) 3);
        anncDist = CommandKinds.getAnnounceDistance(config, usedSpeed,
                speedRange,
                (short) 2);
        playPrepDist = CommandKinds.getAnnounceDistance(config, usedSpeed,
                speedRange,
                (short) 4);
        playPrepMinDist = CommandKinds.getAnnounceDistance(config,
                usedSpeed, speedRange,
                (short) 5);
        playInstDist = CommandKinds.getAnnounceDistance(config, usedSpeed,
                speedRange,
                (short) 6);

        if (DebugLog3.debugEnabled) {

            DebugLog3
                    .logObjectBit11Level8("Announcement distances:"
                            + "maneuverRemainDist=" + maneuverRemainDist
                            + ",showTurnDist=" + showTurnDist + "," + "anncDist="
                            + anncDist + ",playPrepDist=" + playPrepDist + ","
                            + "playPrepMinDist=" + playPrepMinDist + ","
                            + "playInstDist=" + playInstDist);
        }

        // Without a timing record every guidance flag is enabled, the continue gap is the
        // show-turn distance, and the turn distance falls back to the minimum prepare distance.
        // With a record, every distance and flag comes from it.
        if (null == timingStateRecord) {
            canPlayPrepare = true;
            canPlayContinue = true;
            canPlayTurn = true;
            canPlayTurnGap = true;
            canPlayPrepareGap = true;
            timingContinueGap = showTurnDist;
            timingPrepLen = 0;
            timingTurnLen = 0;
            timingTurnGap = 0;
            anncDist = playPrepMinDist;
        } else {

            timingContinueGap = timingStateRecord.getContinueNear();
            playPrepDist = timingStateRecord.getPrepareNear();
            playPrepMinDist = timingStateRecord.getPrepareFar();
            anncDist = timingStateRecord.getAnnounceNear();
            timingTurnGap = timingStateRecord.getAnnounceFar();
            timingTurnLen = timingStateRecord.getBaseDistance();
            timingPrepLen = timingStateRecord.getOffsetDistance();
            preparedGuidanceUsed = timingStateRecord.isEnablePrepare();
            turnGuidanceUsed = timingStateRecord.isEnableTurn();
            canPlayContinue = timingStateRecord.isEnableTurnGuidance();
            canPlayPrepare = timingStateRecord.isEnableLane();
            canPlayTurn = timingStateRecord.isEnableDestination();
            canPlayTurnGap = timingStateRecord.isEnableStackSound();
            canPlayPrepareGap = timingStateRecord.isEnableStackDest();
            fixGenId = timingStateRecord.getPendingIndex();
            canPlayStartUp = timingStateRecord.isLateAnnounce();
        }
        if (DebugLog3.debugEnabled) {

            DebugLog3
                    .logObjectBit11Level8("Announcement TimingData:"
                            + "maneuverRemainDist=" + maneuverRemainDist + ","
                            + "UseSpeed=" + usedSpeed + "," + "ContinueGap="
                            + timingContinueGap + "," + "Prepare=" + playPrepDist
                            + "," + "PrepareGap=" + playPrepMinDist + ","
                            + "PrepareLength=" + timingPrepLen + "," + "Turn="
                            + anncDist + "," + "TurnGap=" + timingTurnGap + ","
                            + "TurnLength=" + timingTurnLen + ","
                            + "PreparedGuidanceUsed=" + preparedGuidanceUsed
                            + "," + "TurnGuidanceUsed=" + turnGuidanceUsed);

        }
        // manPos starts as the route's announce stage; kinds 72 and 71 replace it below.
        manPos = routeStatus.getAnnounceStage();

        DebugLog3.logObjectBit11Level8("ManPos="
                + CommandKinds.manPosName(manPos));
        boolean isRecalculating = false;
        Announcer ps = navState
                .getAnnouncer();
        int instTo = -1;
        switch (annKind) {
            // For a button press the stage follows the distance bands. With a prepare distance of
            // 800 and a turn distance of 200: 900 remaining gives continue (2), 500 gives prepare
            // (4) and 150 gives turn (5). State 4 always gives 5.
            case 72:
                if ((routeStatus.getState() == 4)) {
                    DebugLog3
                            .logObjectBit11Level8("Button instruction: start up");
                    manPos = 5;
                } else if ((maneuverRemainDist >= playPrepDist)) {
                    DebugLog3
                            .logObjectBit11Level8("Button instruction: continue");
                    manPos = 2;
                } else if ((maneuverRemainDist < playPrepDist)
                        && (maneuverRemainDist >= anncDist)) {
                    DebugLog3
                            .logObjectBit11Level8("Button instruction: prepare");
                    manPos = 4;
                } else if ((maneuverRemainDist < anncDist)) {
                    DebugLog3.logObjectBit11Level8("Button instruction: turn");
                    manPos = 5;
                }
                // a button request is always announced
                doAnnounce = true;
                if (LogFlags.networkEnabled) {
                    double distanceToCamera = navState.getNavigationState().getRoute() != null
                            ? navState.getNavigationState().getRoute().getLongitude() : 0;
                    NavLogger.logGuidanceTrigger(
                            (byte) 2,
                            (byte) 1,
                            showTurnDist, maneuverRemainDist,
                            usedSpeed, distanceToCamera);
                }
                break;
            // A recalc instruction speaks only a stage not yet flagged in the Announcer. instTo
            // records which flag to set afterwards: 0 for continue, 1 for prepare, 2 for turn.
            case 71:
                if ((routeStatus.getState() == 4)) {
                    // In state 4 it speaks only when the timing record allows a late announcement;
                    // without a record canPlayStartUp stays false.
                    if (canPlayStartUp) {
                        instTo = 2;
                        manPos = 5;
                        doAnnounce = true;
                        DebugLog3
                                .logObjectBit11Level8("Recalc instruction: start up");
                    }
                } else if (-6 == routeStatus
                        .getCurrentManeuverIndex()) {
                    // At index -6 the stage comes from the announce stage alone: below 4 gives
                    // continue, otherwise prepare, with no distance check.
                    if (routeStatus.getAnnounceStage() < 4) {
                        doAnnounce = !ps.isContinueAnnounced();
                        manPos = 2;
                        instTo = 0;
                    } else {
                        doAnnounce = !ps.isPrepareAnnounced();
                        manPos = 4;
                        instTo = 1;
                    }
                    DebugLog3
                            .logObjectBit11Level8("Recalc instruction: navigating");
                } else if (maneuverRemainDist < anncDist) {
                    doAnnounce = !ps.isTurnAnnounced();
                    DebugLog3.logObjectBit11Level8("Recalc instruction: turn");
                    manPos = 5;
                    instTo = 2;
                } else if ((maneuverRemainDist < playPrepDist)
                        && (maneuverRemainDist >= playPrepMinDist)) {
                    // With hold enabled, the prepare band produces nothing for this call.
                    if (config.isHoldEnabled()) {
                        return;
                    }
                    instTo = 1;
                    doAnnounce = !ps.isPrepareAnnounced();
                    DebugLog3
                            .logObjectBit11Level8("Recalc instruction: prepare");
                    manPos = 4;
                } else if (maneuverRemainDist >= timingContinueGap) {
                    doAnnounce = !ps.isContinueAnnounced();
                    DebugLog3
                            .logObjectBit11Level8("Recalc instruction: continue");
                    manPos = 2;
                    instTo = 0;
                }
                break;

            case 70:
                // Automatic announcements follow the announce stage. Stages 2 and 3 become
                // continue when at least the continue gap remains. Stage 4 becomes prepare when at
                // least the prepare minimum remains. Stage 5 becomes turn inside the turn
                // distance. Each fires only while its Announcer flag is unset.
                switch (manPos) {
                    case 2:
                    case 3:
                        if (!ps.isContinueAnnounced()
                                && (maneuverRemainDist >= timingContinueGap)) {
                            instTo = 0;
                            doAnnounce = true;

                            DebugLog3
                                    .logObjectBit11Level8("Auto instruction: continue");
                        }
                        manPos = 2;
                        break;
                    case 4:
                        if ((maneuverRemainDist >= playPrepMinDist)
                                && !ps.isPrepareAnnounced()) {
                            if (config.isHoldEnabled()) {
                                return;
                            }
                            // When the timing record's pending index equals the current maneuver,
                            // the prepare is skipped, as the log line states, because of the
                            // previous maneuver's stacked announcement.
                            if (fixGenId != navState
                                    .getStatus().getCurrentManeuverIndex()) {
                                instTo = 1;
                                doAnnounce = true;

                                DebugLog3
                                        .logObjectBit11Level8("Auto instruction: prepare");
                            } else {
                                DebugLog3
                                        .logObjectBit11Level8("Prepare announcement is skiped due to stack announcement of previous maneuver.");
                                return;
                            }

                        }
                        break;
                    case 5:
                        if ((maneuverRemainDist < anncDist)
                                && !ps.isTurnAnnounced()) {
                            instTo = 2;
                            doAnnounce = true;
                            DebugLog3
                                    .logObjectBit11Level8("Auto instruction: turn");
                        }
                        break;
                    default:
                }
                // The logged region is the distance band that matches instTo.
                if (doAnnounce && LogFlags.networkEnabled) {
                    double region = 0;
                    if (instTo == 0) {
                        region = showTurnDist;
                    } else if (instTo == 1) {
                        region = playPrepDist;
                    } else if (instTo == 2) {
                        region = anncDist;
                    }
                    double distanceToCamera = navState.getNavigationState().getRoute() != null
                            ? navState.getNavigationState().getRoute().getLongitude() : 0;
                    NavLogger.logGuidanceTrigger(
                            (byte) 0,
                            (byte) 1, region,
                            maneuverRemainDist, usedSpeed, distanceToCamera);
                }
                break;

        }
        if (doAnnounce) {
            if (playState != null) {
                // toAnnouncementType maps manPos to the type the new announcement would get. If
                // that type is greater than the current one's (127 when none is current), the
                // instruction is dropped, mirroring the check in playAnnouncement.
                byte oldType = toAnnouncementType(manPos, -2);
                byte toBeType = playState.getCurrent() == null ? (byte)127 : playState
                        .getCurrent().getAnnouncementType();
                if (oldType > toBeType) {
                    return;
                }
            }
            // Guidance-point use comes from the timing record only for the prepare and turn
            // stages.
            if (manPos == 4) {
                isRecalculating = preparedGuidanceUsed;

            } else if (manPos == 5) {
                isRecalculating = turnGuidanceUsed;
            } else {
                isRecalculating = false;
            }

            // Set timing flags for the turn announcement
            if (manPos == 5) {
                announceContext.setLaneGuidanceEnabled(canPlayPrepare);
                announceContext.setGlobalGuidanceEnabled(canPlayContinue);
                announceContext.setDestinationEnabled(canPlayTurn);
                announceContext.setStackEnabled(canPlayTurnGap);
                announceContext.setStackTurnDestinationEnabled(canPlayPrepareGap);
                // The session flags are reset in finally, so they never reach a later
                // announcement, even if announceInstruction throws.
                try {
                    announceInstruction(-2, manPos, annKind, config.navTrafficMode,
                            isRecalculating);
                } finally {
                    announceContext.resetLaneGuidance();
                    announceContext.resetGlobalGuidance();
                    announceContext.resetDestination();
                    announceContext.resetStack();
                }
            } else {
                announceInstruction(-2, manPos, annKind, config.navTrafficMode,
                        isRecalculating);
            }
            // Marks the spoken stage in the Announcer so kinds 70 and 71 do not choose it again.
            if (instTo == 0) {
                ps.setContinueAnnounced(true);
            } else if (instTo == 1) {
                ps.setPrepareAnnounced(true);
            } else if (instTo == 2) {
                ps.setTurnAnnounced(true);
            }
        }
    }

    /**
     * Types 10 and 11, the speed limit types passed on by announceSpeedLimit, are not general.
     * While playback is suppressed, playAnnouncement reduces only general announcements to a state
     * notice.
     */
    private boolean isGeneralAnnouncement(byte type) {
        if (type == 10
                || type == 11) {
            return false;
        }
        return true;

    }

    /**
     * -1 stands for a missing status in the log record.
     */
    private double getDistanceRemaining() {
        // get current Distance remaining from the system
        if (routeStatus == null) {
            return -1;
        }
        return routeStatus.getManeuverRemainingDistance();
    }

    /**
     * Returns false for a null or empty playlist, or when the new type is greater than the current
     * announcement's type. For example, with a type 31 announcement current, a type 10 replaces it
     * but a type 33 is refused. With nothing current, 127 is used, so every byte type passes.
     */
    private boolean playAnnouncement(byte type, Object customData,
            byte source, byte guidanceType, Vector playlist) {

        if (playlist == null || playlist.size() == 0) {
            return false;
        }
        // Identifiers are resolved against the cache once, and both the log and the items below
        // use that same list.
        Vector prompts = CommandKinds.resolvePrompts(playlist, audioCache);
        if (LogFlags.networkEnabled) {
            NavLogger.logGuidanceRetrievedWithPosition(source,
                    guidanceType,
                    prompts,
                    getDistanceRemaining(),
                    getSpeed(),
                    CommandKinds.getPlayTime(prompts, audioCache,
                            routeData));
        }
        Vector vpdArray = new Vector();
        // One AudioProperty per resolved prompt, in order; see fillAudioData.
        fillAudioData(vpdArray, prompts);
        Announcement announcement;
        announcement = new Announcement(vpdArray, prompts, type, playState,
                routeStatus);
        announcement.setCustomData(customData);
        byte oldType = (playState != null && playState.getCurrent() != null) ? playState
                .getCurrent().getAnnouncementType() : (byte)127;
        if (LogFlags.DEBUG) {
            DebugLog2.logMessage("Will play audio:", 2048L,
                    (byte) 8);

            // print vpd
            for (int c = 0; c < prompts.size(); c++) {
                String filename = (String)prompts.elementAt(c);
                DebugLog2.logMessage(filename + "--" + audioCache.get(filename),
                        2048L, (byte) 8);
            }
            DebugLog2.logMessage(
                    "On Audio Start "
                            + CommandKinds.getName(announcement
                                    .getAnnouncementType())
                            + " "
                            + announcement.getCustomData(),
                    2048L, (byte) 8);
            DebugLog2.logInfo("oldAnnouncementType=" + oldType
                    + ", announcementType=" + type);
        }
        if (oldType >= type) {
            if (playState != null) {
                // The new announcement becomes current before dispatch, so the next section of
                // process sees it as unfinished.
                playState.setCurrent(announcement);
            }
            if (playState != null && playState.isSuppressed()
                    && isGeneralAnnouncement(type)) {
                // While suppressed, a general announcement is started and marked played at once,
                // and the player receives only its type.
                announcement.start();
                audioPlayer.onLayerState(type);
                announcement.onAudioPlayed();

            } else {
                // Available announcements are reported to analytics before the player event.
                if (announcement.isAvailable()) {
                    sendTrafficAnnouncement(announcement);
                }
                audioPlayer.onLayerEvent(announcement);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds an analytics record for a played announcement from a GPS payload of the last fix, a
     * traffic color and type, one key/value pair per audio file name, and the joined spoken text.
     * Returns without logging when there is no route, no location or no announcement.
     */
    private void sendTrafficAnnouncement(Announcement announcement) {
        if (routeData == null || location == null || announcement == null) {
            return;
        }
        Position position = new Position();
        // set gps payload
        GpsPayload gpsPayload = new GpsPayload();
        gpsPayload.setPacked(ByteConverter.packGpsFix(location));
        position.setVariant("gps");
        position.setGpsPosition(gpsPayload);

        // create traffic payload
        String trafficColor = routeData
                .getTrafficColor();
        // Route color letters map case-insensitively: r gives 3, y gives 2, g gives 1; an empty or
        // other value stays 0.
        int color = 0;
        if (!StringUtils2
                .stringEmpty(trafficColor)) {
            if (trafficColor.equalsIgnoreCase("r")) {
                color = 3;
            } else if (trafficColor.equalsIgnoreCase("y")) {
                color = 2;
            } else if (trafficColor.equalsIgnoreCase("g")) {
                color = 1;
            }
        }
        TrafficAnnouncementInfo trafficEvent = new TrafficAnnouncementInfo();
        trafficEvent.setTrafficColor(color);

        // Announcement type 31 gives 1, 33 gives 2 and 32 gives 3; every other type gives 0.
        int trafficType = 0;
        if (announcement.getAnnouncementType() == 31) {
            trafficType = 1;
        } else if (announcement.getAnnouncementType() == 33) {
            trafficType = 2;

        } else if (announcement.getAnnouncementType() == 32) {
            trafficType = 3;
        }

        trafficEvent.setType(trafficType);

        // audio file identifiers
        Enumeration fns = announcement.getAudioFileNames();

        if (fns != null) {
            while (fns.hasMoreElements()) {
                ConfigPair pair = new ConfigPair();

                String identifier = (String)fns.nextElement();
                pair.setKey(identifier);

                // A pair's value is the cached entry's text (or its default). Without a cache
                // entry it is the route's voice file as a string. A cached null entry or a missing
                // voice file leaves the value unset.
                if (audioCache.containsKey(identifier)) {
                    AudioProperty data = (AudioProperty)audioCache
                            .get(identifier);
                    if (data != null) {
                        pair.setValue(data.getAudioTextOrDefault());
                    }
                } else if (routeData != null) {
                    if (routeData.getVoiceFile(identifier) != null) {
                        pair.setValue(routeData.getVoiceFile(identifier)
                                .toString());
                    }
                } else {
                    pair.setValue("");
                }
                trafficEvent.addPair(pair);
            }
        }
        String wavName = "";

        Vector vpd = announcement.getItems();
        StringBuffer textStr = new StringBuffer();
        // Texts of all items, with span tags stripped, joined by single spaces and trimmed; e.g.
        // items "Turn" and "left" give "Turn left".
        for (int j = 0; j < vpd.size(); j++) {

            AudioProperty property = (AudioProperty)vpd.elementAt(j);

            if (property.getAudioText() != null) {
                textStr
                        .append(StringUtils2.stripSpanTags(property
                                .getAudioText()));
                textStr.append(" ");
            }

        }
        wavName = textStr.toString().trim();

        // get driving mode and speed
        int drivingMode = navState
                .getStatus().getTravelMode();
        float speed = (float)navState
                .getStatus().getSpeed();

        AnalyticsLogger.logLocationAction(position, trafficEvent, wavName,
                drivingMode, speed);
    }

    /**
     * Updates the internal structures from the latest nav data
     * @param curNavData - The latest nav data
     */
    private void setRouteData(NavContext curNavData) {

        // Must run before any method that reads routeStatus, routeData, announceContext or
        // playState. Each call replaces all five references from the same context.
        this.navState = curNavData;
        this.routeStatus = curNavData
                .getStatus();
        this.routeData = (NavRoute)curNavData
                .getRoute();
        this.announceContext = curNavData
                .getSession();
        this.playState = curNavData.getAnnouncer();
    }

    /**
     * Announce traffic regardless whether Navigation is on or off or depending
     * on proximity.
     * 
     * @param type - announcement type to play
     */
    private boolean announceTraffic(short kind,
            MapLayerListener fireEvent,
            byte type) {
        // Refused only when announcements are disabled and the route's traffic delay is below 50%
        // of the remaining time (getTrafficColor's yellow threshold).
        if (!config.isAnnounceEnabled()
                && routeData.getDistance2() < 50) {
            return false;
        }
        // The kind is set on the session only for this prompt request and cleared right after it.
        announceContext.setAnnouncementKind(kind);
        boolean playBegin = false;
        if (audioProvider != null) {
            Vector prompts = audioProvider
                    .getPrompts(-1, config.getNavTrafficMode(), false, false, announceContext);
            announceContext.clearAnnouncementKind();

            // Traffic is refused too close to the last playback or to the next guidance band; see
            // isEnoughGapForTraffic. The result is true only when playAnnouncement accepted the
            // announcement.
            if (!isEnoughGapForTraffic(prompts)) {
                return false;
            }
            if (prompts != null) {
                playBegin = playAnnouncement(type, null,
                        (byte) 0, (byte) 3, prompts);
            }
        }
        return playBegin;
    }

    /**
     * Requests and plays the prompts for one instruction. instruction is a stage value: 5 from
     * startAnnouncing, manPos from playInstructions. Instruction 5 needs voice enabled and 4 needs
     * guidance enabled. A playmode of 0 plays nothing.
     */
    private void announceInstruction(int manIndex, short instruction,
            short title, short playmode, boolean isRecalculating) {
        // first check configs
        if ((instruction == 5)
                && !config.isVoiceEnabled()) {
            return;
        }
        if ((instruction == 4)
                && !config.isGuidanceEnabled()) {
            return;
        }
        if (playmode == 0) {
            return;
        }
        if (manIndex == -2) { // take the index from the announce context
            manIndex = announceContext
                    .getCurrentIndex();
        }
        // Off route, index -1 becomes -3 before the prompt request; the speed limit and traffic
        // methods make the same substitution.
        if (!routeStatus.isOnRoute()
                && manIndex == -1) {
            manIndex = -3;
        }

        announceContext
                .setAnnouncementKind(instruction);
        // Brief mode (playmode 1) and the button flag (title 72) apply only to the prompt request
        // and are cleared when it returns.
        announceContext.setBriefMode(playmode == 1);
        announceContext.setButtonPressed(title == 72);
        announceContext
                .setGuidancePointEnabled(isRecalculating);

        if (audioProvider != null) {
            Vector prompts = audioProvider.getPrompts(manIndex, playmode,
                    title == 73, title == 72,
                    announceContext);
            announceContext
                    .setBriefMode(false);
            announceContext.setButtonPressed(false);
            if (prompts != null) {
                // Logged service type: 0 for title 70, 2 for title 72, and 3 for any other title,
                // such as 71 or 73.
                int serviceType = 3;
                if (title == 70) {
                    serviceType = 0;
                } else if (title == 72) {
                    serviceType = 2;
                }

                byte type = toAnnouncementType(instruction, manIndex);

                // Camera types 20 and 21 carry the route point's edge as custom data, or null when
                // there is no route point.
                Object customData = (type == 20 || type == 21) ? (navState
                        .getNavigationState().getRoute() == null ? null
                                : navState.getNavigationState()
                                .getRoute().getEdge())
                        : null;
                playAnnouncement(type, customData, (byte) serviceType,
                        (byte) 1, prompts);

            } else {
                NavLogger.logAppState("Failed to retrieve voice data");

            }
        }
        announceContext.clearAnnouncementKind();
        announceContext.resetGuidancePoint();
    }

    /**
     * Type 10 needs the speed limit alert setting and type 11 the school zone setting. Without a
     * prompt source the call only logs and returns.
     */
    private void announceSpeedLimit(SpeedLimitRegion currentSegment,
            byte annType, LocationFix loc) {
        if (!config.isAnnounceEnabled()) {
            return;
        }
        if (!config.isSpeedLimitAlertEnabled()
                && annType == 10) {
            // return if speed limit crossed audio disabled
            return;
        }

        if (!config.isSchoolZoneAlertEnabled()
                && annType == 11) {
            // return if speed limit hot zone audio disabled
            return;
        }

        if (audioProvider == null) {
            NavLogger.logAppState("Failed to retrieve speed limit voice data");
            return;
        }
        int hotzoneIndex = announceContext.getCurrentIndex();
        if (!routeStatus.isOnRoute()
                && hotzoneIndex == -1) {
            hotzoneIndex = -3;
        }
        announceContext
                .setAnnouncementKind(speedLimitType(annType));
        // Type 10 uses the highlight warning type and logs state 2; type 11 uses the plain warning
        // type and logs state 1.
        int type = currentSegment.getHighlightWarningType();
        int sl = 2;

        if (annType == 11) {
            type = currentSegment.getWarningType();
            sl = 1;
        }
        Vector prompts = audioProvider.getSpeedLimitPrompts(type, hotzoneIndex,
                true, announceContext);
        if (LogFlags.networkEnabled) {
            ConfigLog.writeSpeedLimitState(
                    (byte)sl,
                    currentSegment.getSignId(),
                    loc.getLatitude(), loc.getLongitude(),
                    currentSegment
                            .getStartManIndex(),
                    currentSegment
                            .getStartManOffset(),
                    currentSegment.getSpeedLimit(),
                    currentSegment.getZoneTypeCode());

        }
        // The region itself becomes the announcement's custom data.
        playAnnouncement(annType, currentSegment,
                (byte) 0, (byte) 1, prompts);
    }

    /**
     * Maps announcement type to session kind: 11 gives 18, 10 gives 17, anything else 0.
     */
    private int speedLimitType(int annkind) {
        int type = 0;
        switch (annkind) {
            case 11:
                type = 18;
                break;
            case 10:
                type = 17;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Last fix speed, or -1 without a fix, raised to at least config.getMinSpeed(); e.g. 3 with a
     * minimum of 5 gives 5. Only a missing status returns -1 unraised.
     */
    private double getSpeed() {
        if (routeStatus == null) {
            return -1;
        }

        double currentSpeed = -1;
        if (routeStatus.getLastFix() != null) {
            currentSpeed = routeStatus.getLastFix().getSpeed();
        }

        return Math.max(currentSpeed, config.getMinSpeed());
    }

    private boolean isEnoughGapForTraffic(Vector prompts) {
        if (playState != null) {
            // Traffic is refused within 1000 ms of the end of the last playback; this check comes
            // before the timing record is read.
            if (System.currentTimeMillis() - playState.getLastDonePlayTime() < 1000) {
                DebugLog3
                        .logObjectBit11Level8("Time From last done play time is less than 1 second, should not announce traffic.");
                return false;
            }
            DebugLog3
                    .logObjectBit11Level8("Time From last done play time is more than 1 second, should announce traffic.");
        }
        double Speed = getSpeed();

        // The prompts' play time plus one.
        double PlayTime = CommandKinds.getPlayTime(CommandKinds.resolvePrompts(prompts, audioCache),
                audioCache, navState.getRoute()) + 1.0d;

        AnnounceLimits timingStateRecord = (AnnounceLimits) routeStatus.getAnnounceLimits();

        // Without a timing record there are no band edges to check, so the play passes.
        if (null == timingStateRecord) {
            DebugLog3
                    .logObjectBit11Level4("TimingData is null. Return true");
            return true;
        }

        if (DebugLog3.debugEnabled) {

            DebugLog3.logObjectBit11Level8("IsEnoughGapForTraffic, PlayTime:"
                    + PlayTime + " speed:" + Speed);
        }
        String logText = null;
        double distTravelled = routeStatus
                .getManeuverRemainingDistance();
        // Speed times play time must not carry the remaining distance across the next band edge.
        // Example: remaining 1500, prepare edge 1000, speed 20, play time 6 + 1: 1500 - 140 = 1360
        // > 1000, so it passes. With 1100 remaining, 960 is below the edge and the play is
        // refused.
        if (distTravelled > timingStateRecord.getPrepareNear()) {
            if (distTravelled - Speed * PlayTime > timingStateRecord.getPrepareNear()) {
                return true;
            } else {
                logText = "IsEnoughGapForTraffic, Not enough distance between continue and prepare.";
            }
        } else if (distTravelled > timingStateRecord.getAnnounceNear()) {
            if (distTravelled - Speed * PlayTime > timingStateRecord.getAnnounceNear()) {
                return true;
            } else {
                logText = "IsEnoughGapForTraffic, Not enough distance between prepare and turn.";
            }
        } else {
            // At or inside the turn distance, traffic is always refused.
            logText = "IsEnoughGapForTraffic, Within turn distance.";
        }

        DebugLog3.logObjectBit11Level8(logText);
        return false;
    }

    private void announceCongestion(TrafficRegion alert, boolean inCongestion,
            boolean isFake) {
        if (LogFlags.DEBUG) {
            DebugLog2.logMessage(
                    "Ann. Processor : Congestion " + inCongestion,
                    2048L, (byte) 8);
        }
        // Null alerts and disabled announcements are ignored.
        if (!config.isAnnounceEnabled() || alert == null) {
            return;
        }

        // An already announced congestion is only repeated when forced
        if (isFake
                || (!inCongestion && !alert.isAnnounced())
                || (inCongestion && !alert
                        .isInCongestionAnnounced()))
        {
            try {
                int hotZoneIndex = announceContext
                        .getCurrentIndex();
                if (!routeStatus
                        .isOnRoute()
                        && hotZoneIndex == -1) {
                    hotZoneIndex = -3;
                }
                // In-congestion uses trigger 3 and type 32; congestion ahead uses trigger 2 and
                // type 31. createCongestionData turns the alert into custom data.
                if (inCongestion) {
                    announceContext
                            .setTrafficTrigger(3);
                } else {
                    announceContext
                            .setTrafficTrigger(2);
                }
                if (audioProvider != null) {
                    if (LogFlags.DEBUG) {
                        DebugLog2.logMessage(
                                "Congestion.. Getting Data",
                                2048L,
                                (byte) 8);
                    }
                    Vector prompts = audioProvider.getTrafficPrompts(
                            hotZoneIndex, true, true,
                            announceContext);
                    // A failed gap check ends the call without playing.
                    if (!isEnoughGapForTraffic(prompts)) {
                        return;
                    }
                    if (prompts != null) {
                        playAnnouncement(
                                inCongestion ? (byte) 32
                                        : (byte) 31,
                                ((TrafficContext)navState
                                        .getTrafficInfo()).createCongestionData(alert),
                                (byte) 0,
                                (byte) 3, prompts);
                    }
                }
            } catch (Exception e) {

            }
        } else {
            if (LogFlags.DEBUG) {
                DebugLog2.logMessage(
                        "Congestion already announced and not user triggered, ignoring it."
                                + inCongestion, 2048L,
                        (byte) 8);
            }
        }

    }

    /**
     * Returns true only when playback of type 33 was accepted.
     */
    private boolean announceIncident(TrafficIncident2 ti) {
        if (LogFlags.DEBUG) {
            DebugLog2.logMessage("Announce Traffic Incident",
                    2048L, (byte) 8);
        }

        boolean doAnnouncement = false;

        if (!config.isAnnounceEnabled()) {
            return false;
        }

        try {
            int manIndex = announceContext
                    .getCurrentIndex();
            // Incidents use trigger 1; congestion uses 2 and 3.
            announceContext
                    .setTrafficTrigger(1);

            if (!routeStatus.isOnRoute()
                    && manIndex == -1) {
                manIndex = -3;
            }
            if (audioProvider != null) {
                // The incident stays on the session only for the prompt request. Each exit after
                // this point, including a thrown exception, clears it again.
                announceContext.setIncident(ti);
                Vector prompts = audioProvider.getTrafficPrompts(manIndex,
                        true, true, announceContext);
                if (LogFlags.DEBUG) {
                    DebugLog2.logMessage("Getting Incident Annoucement Data",
                            2048L, (byte) 8);
                }
                if (!isEnoughGapForTraffic(prompts)) {
                    announceContext
                            .setIncident((TrafficIncident2)null);
                    return false;
                }
                if (prompts != null) {
                    doAnnouncement = playAnnouncement(
                            (byte) 33, ti,
                            (byte) 0,
                            (byte) 3, prompts);
                }

                announceContext
                        .setIncident((TrafficIncident2)null);
            }
        } catch (Exception e) {
            if (announceContext != null) {
                announceContext
                        .setIncident((TrafficIncident2)null);
            }
        }
        return doAnnouncement;
    }

    /*
     * When camera is approaching or Exceeds speed limit
     */
    private void speedCamera(int kind) {

        // Kind -4 plays as type 20, any other kind as type 21, with the route point's edge as
        // custom data. Brief mode is reset after the request.
        if (audioProvider != null) {
            Vector prompts = audioProvider.getPrompts(kind, config.getNavTrafficMode(),
                    false, false, announceContext);
            announceContext
                    .setBriefMode(false);
            if (prompts != null) {
                byte type = kind == -4 ? (byte) 20 : (byte) 21;
                Object customData = (type == 20 || type == 21) ? (navState
                        .getNavigationState().getRoute() == null ? null
                                : navState.getNavigationState()
                                .getRoute().getEdge())
                        : null;

                playAnnouncement(type, customData,
                        (byte) 0,
                        (byte) 1, prompts);

            } else {
                NavLogger.logAppState("Failed to retrieve speed camera voice data");

            }
        }
    }

    /**
     * Converts the speed camera manIndex values (-4 and -5) to their
     * announcement types, any other manIndex by the announcement kind.
     * 
     * @param kind navigation service id for announcement
     * @param manIndex maneuver index
     */
    private byte toAnnouncementType(short kind, int manIndex) {

        // playInstructions passes -2 here, so its stage value always goes through the CommandKinds
        // mapping.
        if (manIndex == -4) {
            return (byte) 20;
        }
        if (manIndex == -5) {
            return (byte) 21;
        }
        return CommandKinds.toAnnouncementType(kind);
    }

    /**
     * Cache hits are reused. Misses get a new AudioProperty filled from the route's voice data,
     * left bare when there is no route. Such entries are not added to audioCache, so they are
     * rebuilt on every play.
     */
    private void fillAudioData(Vector audioField, Vector prompts) {
        // go through the voice file list and check whether it is processible
        for (int i = 0; i < prompts.size(); i++) {
            AudioProperty data = (AudioProperty)audioCache
                    .get(prompts.elementAt(i));
            if (data == null) {
                String identifier = (String)prompts.elementAt(i);
                data = new AudioProperty(identifier);
                if (routeData != null) {
                    data.setPhonetic(routeData.isVoiceReady(identifier));

                    data.setPhoneticNotation(routeData.getPhonetics(identifier));
                    data.setLanguage(routeData.getVoiceLanguage(identifier));

                    data.setPhoneticsFormat(routeData.getVoiceFormat(identifier));

                    data.setAudioText(routeData.getSpokenText(identifier));

                }
                audioField.addElement(data);
            } else {
                audioField.addElement(data);
            }
        }
    }

    @Override
    public void destroy() {
        // Clears the cached references. A later process call restores the navigation ones through
        // setRouteData, but audioPlayer and audioProvider stay null.
        navState = null;
        audioPlayer = null;
        playState = null;
        announceContext = null;
        routeStatus = null;
        routeData = null;

        audioProvider = null;
    }

    // begin public method

    public void announceWithListener(short kind, ServiceRegistry context) {
        // Plays a one-off announcement of the given kind with no maneuver index (-1), passing true
        // in the position where announceInstruction passes its title 72 flag.
        if (!config.isAnnounceEnabled()) {
            return;
        }
        Vector prompts = null;
        NavigationSession announce = announceContext;
        // Before any setRouteData, a temporary DataSourceImpl is used, built from context when one
        // is given; it is not kept.
        if (announce == null) {
            announce = context == null ? new DataSourceImpl()
                    : new DataSourceImpl(
                            (NavContext)context);
        }
        announce.setAnnouncementKind(kind);
        if (audioProvider != null) {
            prompts = audioProvider.getPrompts(-1, config.getNavTrafficMode(), false,
                    true, announce);
        }
        announce.clearAnnouncementKind();
        if (prompts != null) {
            // The type comes straight from CommandKinds, with service type and guidance type 0.
            playAnnouncement(CommandKinds.toAnnouncementType(kind), null,
                    (byte) 0,
                    (byte) 0, prompts);
        }
    }

    // end public method

    public String replaceAll(String str, String pattern, String replace) {
        // Replaces every occurrence of pattern, scanning left to right; an empty pattern returns
        // str unchanged.
        StringBuffer sb = new StringBuffer(str);
        if (pattern.length() == 0) {
            return sb.toString();
        }
        String outputString = sb.toString();
        int newIndex = outputString.indexOf(pattern);
        // Example: replaceAll("aa", "a", "aa") gives "aaa" after the first match, resumes at index
        // 2 and ends as "aaaa" instead of looping.
        while (newIndex != -1) {
            // A null replace inserts the text "null", and its length of 4 is used to resume the
            // search.
            sb.delete(newIndex, newIndex + pattern.length());
            sb.insert(newIndex, replace);
            outputString = sb.toString();
            // continue after the inserted text so it is not matched again
            newIndex = outputString.indexOf(pattern,
                    newIndex + String.valueOf(replace).length());
        }
        return sb.toString();
    } // replaceAll

}
