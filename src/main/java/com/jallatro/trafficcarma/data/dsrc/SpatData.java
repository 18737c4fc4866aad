/*
 * Holds one signal group's SPaT reading as Jackson binds it: the key, color, timing, source date
 * strings and state, ignoring unknown JSON properties. Each string field starts as an empty string
 * and timing starts at 0, so a missing property leaves that default in place.
 */
package com.jallatro.trafficcarma.data.dsrc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true)
public class SpatData {

    private String signalGroupKey = "";
    private String color = "";
    private int timing = 0;
    private String sourceDate = "";
    private String sourceDateISO = "";
    private String state = "";

    public String getSignalGroupKey() {
        return signalGroupKey;
    }

    public void setSignalGroupKey(String signalGroupKey) {
        // A null key is stored as an empty string, so getSignalGroupKey never returns null. The
        // other setters store null as given.
        if( signalGroupKey == null ) {
            this.signalGroupKey = "";
        } else {
            this.signalGroupKey = signalGroupKey;
        }
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getTiming() {
        return timing;
    }

    public void setTiming(int timing) {
        this.timing = timing;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSourceDate() {
        return sourceDate;
    }

    public void setSourceDate(String sourceDate) {
        this.sourceDate = sourceDate;
    }

    public String getSourceDateISO() {
        return sourceDateISO;
    }

    /**
     * Unlike the other setters, this one returns this for chaining.
     */
    public SpatData setSourceDateISO( String sourceDateISO ) {
        this.sourceDateISO = sourceDateISO;
        return this;
    }

    /**
     * sourceDateISO is left out of this text.
     */
    @Override public String toString() {
        return "SpatData{" +
                "signalGroupKey='" + signalGroupKey + '\'' +
                ", color='" + color + '\'' +
                ", timing=" + timing +
                ", sourceDate='" + sourceDate + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
