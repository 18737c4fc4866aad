/*
 * Tracks the countdown of one signal group for display. It is built from a SpatData reading: the
 * color and state names are parsed into enums, and the reported seconds become milliseconds left,
 * minus the time since the reading's source date. Callers then count it down with
 * decrementRemainingTimeBySecond, set its status as updates arrive or stop, and read
 * getFormattedRemainingTime for the text to show. startTime holds the remaining time as it stood
 * right after the reading was applied.
 */
package com.jallatro.trafficcarma.data.dsrc;

import android.graphics.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * SpatSignalInfo is a holder of the data for the time remaining on the traffic signal that is being tracked.
 */
public class SpatSignalInfo {

    public enum SignalStatus {
        NEW,
        UPDATE,
        PENDINGNEXTUPDATE,
        STALE,
        NODATA,
        DISABLED // Set when the signal color is disabled
    }

    /**
     * Maps a color name from the feed to an Android color int.
     */
    public enum SignalColor {
        RED("red", Color.rgb(202, 6, 6)),
        GREEN("green", Color.rgb(9, 187, 55)),
        YELLOW("yellow", Color.rgb(202, 149, 6)),
        GRAY("gray", Color.GRAY),
        DISABLED("disabled", Color.rgb(165, 165, 165)),
        UNKNOWN("unknown", Color.WHITE);

        String name;
        public int color;

        SignalColor( String name, int color ) {
            this.name = name;
            this.color = color;
        }

        /**
         * Matches the name field, not the constant name, ignoring case. Null or an unmatched name
         * gives UNKNOWN.
         */
        public static SignalColor findByName( String name ) {
            for( SignalColor color : SignalColor.values() ) {
                if( color.name.equalsIgnoreCase( name ) ) return color;
            }
            return SignalColor.UNKNOWN;
        }
    }

    public enum SignalState {
        STOP_THEN_PROCEED("stop-Then-Proceed"),
        STOP_AND_REMAIN("stop-And-Remain"),
        PREMOVEMENT("pre-Movement"),
        PERMISSIVEMOVEMENT("permissive-Movement-Allowed"),
        PROTECTEDMOVEMENT("protected-Movement-Allowed"),
        DARK("dark"),
        UNAVAILABLE("unavailable");

        String name;

        SignalState( String signalName ) {
            name = signalName;
        }

        /**
         * Matches the feed's hyphenated names ignoring case, so "STOP-AND-REMAIN" gives
         * STOP_AND_REMAIN. Anything else, null included, gives UNAVAILABLE.
         */
        public static SignalState findByName( String name ) {
            for( SignalState state : SignalState.values() ) {
                if( state.name.equalsIgnoreCase( name ) ) {
                    return state;
                }
            }

            return SignalState.UNAVAILABLE;
        }
    }

    private ZonedDateTime serverTime; // Source date of the signal data
    /**
     * Set to serverTime on each initialize; setFailTime can move it afterwards.
     */
    private ZonedDateTime failTime;
    private SignalColor signalColor;
    private SignalStatus signalStatus;
    private SignalState signalState;
    private String signalID;
    /**
     * startTime and remainingTime are both in milliseconds.
     */
    private long startTime;
    private long remainingTime;


    private ServiceVehicle serviceVehicle;

    /**
     * Milliseconds per second; the timing in SpatData is given in seconds.
     */
    public static final long SECSINMILLIES = 1000;
    private Logger log = LoggerFactory.getLogger(SpatSignalInfo.class);

    public SpatSignalInfo () {}

    public SpatSignalInfo(SpatData spatData, ServiceVehicle vehicle) {
        signalID = spatData.getSignalGroupKey();
        serviceVehicle = vehicle;

        initialize(SignalColor.findByName(spatData.getColor()),SignalState.findByName(spatData.getState()),SignalStatus.NEW, spatData.getSourceDate(), spatData.getTiming());
    }

    /**
     * When the color is DISABLED, the status becomes DISABLED whatever status is passed in.
     */
    private void initialize(SignalColor color, SignalState state, SignalStatus status, String sourceDate, long timing) {
        signalColor = color;
        if (signalColor == SignalColor.DISABLED)
            signalStatus = SignalStatus.DISABLED;
        else
            signalStatus = status;
        signalState = state;
        // ZonedDateTime.parse expects an ISO zoned date-time string and throws
        // DateTimeParseException for anything else.
        serverTime = ZonedDateTime.parse(sourceDate);
        failTime = serverTime;
        remainingTime = timing * SECSINMILLIES;

        // The clock adjustment runs before startTime is set, so startTime gets the reduced value.
        // Example: timing 20 with a source date 3.5 s in the past gives 20000 - 3500 = 16500 for
        // both remainingTime and startTime.
        adjustRemainingTimeByNowTime();

        startTime = remainingTime;
    }

    /**
     * Copies every field except log by reference. The ZonedDateTime values are immutable, and
     * serviceVehicle is shared between the two objects.
     */
    public SpatSignalInfo copy() {
        SpatSignalInfo ret = new SpatSignalInfo();
        ret.signalID = this.signalID;
        ret.signalColor = this.signalColor;
        ret.signalStatus = this.signalStatus;
        ret.signalState = this.signalState;
        ret.startTime = this.startTime;
        ret.remainingTime = this.remainingTime;
        ret.serverTime = this.serverTime;
        ret.failTime = this.failTime;
        ret.serviceVehicle = this.serviceVehicle;

        return ret;
    }

    private void update(SpatData spatData) {
        initialize(SignalColor.findByName(spatData.getColor()),SignalState.findByName(spatData.getState()),SignalStatus.UPDATE, spatData.getSourceDate(), spatData.getTiming());
    }

    private SpatSignalInfo adjustRemainingTimeByNowTime() {
        // Uses the current time in UTC. until measures between instants for a time unit such as
        // MILLIS, so the offset of the source date does not skew the difference.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.of("Z"));

        // Find out how far it is behind from the start so we taper down
        long diff = serverTime.until(now, ChronoUnit.MILLIS);

        // A source date in the future makes diff negative and adds time; a result below 0 is held
        // at 0.
        remainingTime = remainingTime - diff;
        if( remainingTime < 0 ) {
            remainingTime = 0;
        }

        return this;
    }

    public SpatSignalInfo decrementRemainingTimeBySecond() {
        // Held at 0, so ticks after the end leave the value at 0.
        remainingTime = remainingTime - SpatSignalInfo.SECSINMILLIES;
        if( remainingTime < 0 ) {
            remainingTime = 0;
        }

        return this;
    }

    public SpatSignalInfo markPending() {
        signalStatus = SignalStatus.PENDINGNEXTUPDATE;
        return this;
    }

    public SpatSignalInfo markUpdate() {
        signalStatus = SignalStatus.UPDATE;
        return this;
    }


    public long getStartTime() {
        return startTime;
    }

    public SpatSignalInfo setStartTime(long startTime) {
        // Takes the new value only when it is above the current remainingTime; a lower or equal
        // value is ignored.
        if( startTime > remainingTime ) this.startTime = startTime;
        return this;
    }

    public String getSignalID() {
        return signalID;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public SpatSignalInfo setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
        return this;
    }

    /**
     * NODATA shows "ND" and STALE shows "SD". Otherwise the whole seconds left, a part second
     * counting as one: 25000 ms shows "25", 14700 ms shows "15", 300 ms shows "1" and 0 shows "0".
     */
    public String getFormattedRemainingTime() {
        if (getSignalStatus() == SignalStatus.NODATA)
            return "ND";
        else if (getSignalStatus() == SignalStatus.STALE)
            return "SD";

        // Convert from milliseconds to seconds
        long tempRemainingTime = remainingTime / SECSINMILLIES;

        // A part second left counts as one more
        if( remainingTime % SECSINMILLIES > 0 ) tempRemainingTime++;

        return String.valueOf(tempRemainingTime);
    }


    public SignalColor getSignalColor() {
        return signalColor;
    }

    public SpatSignalInfo setSignalColor(SignalColor signalColor) {
        this.signalColor = signalColor;
        return this;
    }

    public SignalStatus getSignalStatus() {
        return signalStatus;
    }

    public SpatSignalInfo setSignalStatus(SignalStatus signalStatus) {
        this.signalStatus = signalStatus;
        return this;
    }

    public boolean equals( SpatSignalInfo info2 ) {
        // Takes a SpatSignalInfo, so it overloads rather than overrides Object.equals. Two infos
        // with the same remainingTime count as equal whatever their signal.
        return this.remainingTime == info2.remainingTime;
    }

    public ZonedDateTime getFailTime() {
        return failTime;
    }

    public SpatSignalInfo setFailTime(ZonedDateTime failTime) {
        this.failTime = failTime;
        return this;
    }

    public ZonedDateTime getServerTime() {
        return serverTime;
    }

    public ServiceVehicle getServiceVehicle() {
        return serviceVehicle;
    }

    public SpatSignalInfo setServiceVehicle(ServiceVehicle serviceVehicle) {
        this.serviceVehicle = serviceVehicle;
        return this;
    }

    public SignalState getSignalState() {
        return signalState;
    }

    public SpatSignalInfo setSignalState(SignalState signalState) {
        this.signalState = signalState;
        return this;
    }

    @Override public String toString() {
        // Goes through getFormattedRemainingTime, so NODATA and STALE show as their two-letter
        // codes here. serviceVehicle appears by its type name, or as "none".
        return String.format( "signalID:\n%s\nstartTime=%d\nremainingTime=%d\nrtFormatted=%s\n," +
                "signalColor=%s\nsignalState=%s," +
                "signalStatus=%s\nserviceVehicle=%s",
                signalID, startTime,
                remainingTime, getFormattedRemainingTime(),
                signalColor, signalState,
                signalStatus,
                serviceVehicle != null ? serviceVehicle.getType().name() : "none");
    }
}
