/*
 * Represents one audio announcement for an Announcer: it holds the audio items, their names and a
 * type code, and records the tracker's maneuver distance and the wall time when it is created.
 * start only marks it started. onAudioPlayed does four things in order: it applies a type-specific
 * effect to the object given through setCustomData or to the player, logs guidance metrics when
 * network logging is on, releases the player's current slot, and marks the announcement finished.
 * The type code also decides isAvailable and the category sent with the metrics, so setCustomData
 * must supply the object the type expects before onAudioPlayed runs.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.SpeedCamera;
import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.nb.internal.data.TrafficRegion;

import java.util.Enumeration;
import java.util.Vector;

import evridor.sdk.AnnouncementSource;
import evridor.sdk.Announcer;
import evridor.sdk.DebugLog2;
import evridor.sdk.LogFlags;
import evridor.sdk.NavLogger;

public class Announcement
        implements AnnouncementSource {
    /**
     * Type code that selects the side effect in onAudioPlayed, the category from getCategory and
     * the result of isAvailable; CommandKinds.getName turns it into a log label.
     */
    private byte announcementType;
    private Vector audioFileNames;
    private Vector audioFiles;
    /**
     * Maneuver distance read from the tracker at construction; it stays 0.0 without a tracker and
     * is subtracted from the later maneuver distance when metrics are logged.
     */
    private double startDistance;
    /**
     * Wall-clock milliseconds at construction, the base for the elapsed seconds logged after
     * playback.
     */
    private long startTime;
    /**
     * onAudioPlayed casts this by type: a SpeedLimitRegion for 10 and 11, a SpeedCamera for 20, a
     * Vector of TrafficRegion for 31 and 32, and a TrafficIncident2 for 33. A mismatched object
     * raises ClassCastException, which the method's catch logs.
     */
    private Object customData;
    /**
     * Set by start and never cleared, so isInProgress stays true after playback ends.
     */
    private boolean started;
    /**
     * Set at the end of onAudioPlayed even when its handling threw.
     */
    private boolean finished;
    private Announcer player;
    private NavigationStatus distanceTracker;

    public Announcement(Vector audioFiles, Vector audioFileNames,
                        byte announcementType, Announcer player, NavigationStatus tracker) {
        this.audioFiles = audioFiles;
        this.audioFileNames = audioFileNames;
        this.announcementType = announcementType;
        this.player = player;
        this.distanceTracker = tracker;
        if (LogFlags.DEBUG) {
            DebugLog2.logMessage(new StringBuilder().append("Announcement ")
                            .append(audioFileNames).toString(),
                    2048L, (byte) 8);
        }

        // Capturing the distance here means the logged distance covers the span from creation to
        // the end of playback.
        if (tracker != null) {
            this.startDistance = tracker.getManeuverDistance();
        }

        this.startTime = System.currentTimeMillis();
    }

    @Override
    public boolean isAvailable() {
        byte annType = this.getAnnouncementType();
        // Only types 30 to 34 are available, the same types getCategory maps to category 3.
        return annType == 31 ||
                annType == 32 ||
                annType == 33 ||
                annType == 30 ||
                annType == 34;
    }

    @Override
    public Vector getItems() {
        return this.audioFiles;
    }

    @Override
    public String getTitle() {
        return "audio/MP4";
    }

    public byte getCategory() {
        byte annType = this.getAnnouncementType();
        // Nested switches map ranges of types to categories. Types 0 to 8 give 1, 10 and 11 give
        // 4, 20 and 21 give 2, and 30 to 34 give 3. Every other value, 9 included, falls through
        // each default to 0; for example, type 21 passes the outer and middle defaults and returns
        // 2.
        switch (annType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return 1;
            case 9:
            default:
                switch (annType) {
                    case 10:
                    case 11:
                        return 4;
                    default:
                        switch (annType) {
                            case 20:
                            case 21:
                                return 2;
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 34:
                                return 3;
                            default:
                                return 0;
                        }
                }
        }
    }

    @Override
    public byte getAnnouncementType() {
        return this.announcementType;
    }

    @Override
    public Enumeration getAudioFileNames() {
        return this.audioFileNames.elements();
    }

    public Object getCustomData() {
        return this.customData;
    }

    @Override
    public boolean isInProgress() {
        return this.started;
    }

    @Override
    public void start() {
        this.started = true;
    }


    @Override
    public void onAudioPlayed() {
        try {
            if (LogFlags.DEBUG) {
                DebugLog2.logMessage(new StringBuilder().append("On Audio Played ")
                                .append(CommandKinds.getName(this.announcementType)).toString(),
                        2048L, (byte) 8);
            }
            // Types 10, 11, 20, 31, 32 and 33 change the object in customData and skip when it is
            // null; 30 and 34 change the player; any other type has no side effect.
            switch (this.announcementType) {
                case 10:
                    if (this.customData != null) {
                        if (LogFlags.DEBUG) {
                            DebugLog2.logMessage(new StringBuilder().append(CommandKinds.getName(this.announcementType))
                                            .append(" ").append((SpeedLimitRegion) this.customData).toString(),
                                    2048L, (byte) 8);
                        }
                        ((SpeedLimitRegion) this.customData).finishWarning();
                    }
                    break;
                case 11:
                    if (this.customData != null) {
                        if (LogFlags.DEBUG) {
                            DebugLog2.logMessage(new StringBuilder().append(CommandKinds.getName(this.announcementType))
                                            .append(" ").append((SpeedLimitRegion) this.customData).toString(),
                                    2048L, (byte) 8);
                        }
                        ((SpeedLimitRegion) this.customData).finishSign();
                    }
                    break;
                case 20:
                    if (this.customData != null) {
                        if (LogFlags.DEBUG) {
                            DebugLog2.logMessage(new StringBuilder().append(CommandKinds.getName(this.announcementType))
                                            .append(" ").append((SpeedCamera) this.customData).toString(),
                                    2048L, (byte) 8);
                        }
                        ((SpeedCamera) this.customData).alerted = true;
                    }
                    break;
                case 30:
                    this.player.setSpeaking(true);
                    break;
                case 31:
                    if (this.customData != null) {
                        Vector regions = (Vector) this.customData;
                        int i = 0;

                        for (int l = regions.size(); i < l; ++i) {
                            TrafficRegion r;
                            if (LogFlags.DEBUG) {
                                r = (TrafficRegion) regions.elementAt(i);
                                DebugLog2.logMessage(new StringBuilder().append(CommandKinds.getName(this.announcementType))
                                                .append(" ").append(r).toString(),
                                        2048L, (byte) 8);
                            }

                            // Fetched again here because the debug block assigns r only when
                            // logging is on.
                            r = (TrafficRegion) regions.elementAt(i);
                            r.setStarted(true);
                        }
                    }
                    break;
                case 32:
                    if (this.customData != null) {
                        Vector regions = (Vector) this.customData;
                        int i = 0;

                        for (int l = regions.size(); i < l; ++i) {
                            TrafficRegion r;
                            if (LogFlags.DEBUG) {
                                r = (TrafficRegion) regions.elementAt(i);
                                DebugLog2.logMessage(new StringBuilder().append(CommandKinds.getName(this.announcementType))
                                                .append(" ").append(r).toString(),
                                        2048L, (byte) 8);
                            }

                            r = (TrafficRegion) regions.elementAt(i);
                            r.setStarted(true);
                            // Type 32 marks each region both started and finished, whereas type 31
                            // marks it only started.
                            r.setFinished(true);
                        }
                    }
                    break;
                case 33:
                    if (this.customData != null) {
                        if (LogFlags.DEBUG) {
                            DebugLog2.logMessage(new StringBuilder().append(CommandKinds.getName(this.announcementType))
                                            .append(" ").append((TrafficIncident2) this.customData).toString(),
                                    2048L, (byte) 8);
                        }
                        ((TrafficIncident2) this.customData).visible = true;
                    }
                    break;
                case 34:
                    this.player.setSuppressed(false);
            }

            if (LogFlags.networkEnabled) {
                // For example, created at 10000 ms and finished at 12500 ms gives 2.5 seconds.
                double seconds = (System.currentTimeMillis() - this.startTime) / 1000.0D;
                double playDistance = -1.0D;
                double distance = -1.0D;
                if (this.distanceTracker != null) {
                    // A failing tracker leaves both distances at -1, so the metrics are still
                    // logged.
                    try {
                        playDistance = this.distanceTracker.getPlayDistance();
                        // For example, a maneuver distance of 400 at creation and 310 now gives
                        // -90.
                        distance = this.distanceTracker.getManeuverDistance() - this.startDistance;
                    } catch (Exception e) {
                        DebugLog2.logInfo("Fail to get playDistance");
                        DebugLog2.logException(e);
                    }
                }

                NavLogger.logGuidancePlayed((byte) 0, this.getCategory(),
                        playDistance, seconds, distance, this.audioFileNames);
            }
        } catch (Exception ex) {
            DebugLog2.logExceptionLevel(ex, 2048L, (byte) 4);
        } finally {
            // The player's current slot is cleared, and the end time recorded, only if it still
            // holds this announcement, so a newer one already installed stays.
            if (this.player != null && this.player.getCurrent() == this) {
                this.player.setCurrent((AnnouncementSource) null);
                this.player.setLastTime(System.currentTimeMillis());
            }

            this.finished = true;
        }
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }
}
