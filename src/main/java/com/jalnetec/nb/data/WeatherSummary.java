package com.jalnetec.nb.data;

/**
 * Summary of the weather at a place ("weather-conditions-summary").
 */
public class WeatherSummary {
    public float temperature;
    public String condition;
    public int conditionCode;
    public float maxTemp24hr;
    public float minTemp24hr;
    public int utcOffset;
}
