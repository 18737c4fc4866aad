/*
 * A mutable record of public fields with no constructor or checks, so any field never set stays 0
 * or null. Readings are floats, while the condition code, visibility, humidity, wind direction and
 * both times are ints.
 */
package com.jalnetec.nb.data;

/**
 * Current weather conditions at a place ("weather-conditions").
 */
public class CurrentWeather {
    public float temperature;
    public float dewPoint;
    public int relHumidity;
    public float windSpeed;
    public int windDirection;
    public float windGust;
    public float pressure;
    public String condition;
    public int conditionCode;
    public String sky;
    public float ceiling;
    public int visibility;
    public float heatIndex;
    public float windChill;
    public float snowDepth;
    public float maxTemp6hr;
    public float maxTemp24hr;
    public float minTemp6hr;
    public float minTemp24hr;
    public float precipitation3hr;
    public float precipitation6hr;
    public float precipitation24hr;
    public int updateTime;
    public int utcOffset;
}
