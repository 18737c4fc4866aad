/*
 * A mutable record of one day's forecast as public fields; numbers never set stay 0 and strings
 * stay null. Sun and moon times are strings, while date and updateTime are ints.
 */
package com.jalnetec.nb.data;

/**
 * One day's weather forecast ("weather-forecast").
 */
public class DailyForecast {
    public int date;
    public float highTemperature;
    public float lowTemperature;
    public int relHumidity;
    public float windSpeed;
    public int windDirection;
    public int precipitationProbability;
    public String condition;
    public int conditionCode;
    public int uvIndex;
    public String uvDescription;
    public String sunrise;
    public String sunset;
    public String moonrise;
    public String moonset;
    public int moonPhase;
    public int updateTime;
}
