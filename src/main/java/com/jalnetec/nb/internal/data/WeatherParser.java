/*
 * Maps the attributes of weather nodes from the TPS tree onto three result objects: a summary,
 * current conditions and a day's forecast. Each parser creates a fresh object, then for each known
 * attribute present on the node copies its value through the Float, Integer or String reader that
 * matches the field. Absent attributes leave the field at whatever the result class initialises it
 * to. The methods share no state and may be called in any order.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.CurrentWeather;
import com.jalnetec.nb.data.DailyForecast;
import com.jalnetec.nb.data.WeatherSummary;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.FloatAttr;
import com.jalnetec.tps.attrio.IntegerAttr;
import com.jalnetec.tps.attrio.StringAttr;

public class WeatherParser
{
    /**
     * Reads temperature, condition, condition code, the 24-hour extremes and the UTC offset.
     */
    public static WeatherSummary parseWeatherSummary(TpsNode node)
    {
        WeatherSummary result = new WeatherSummary();

        if (node.hasAttr("temperature"))
        {
            result.temperature = FloatAttr.get(node, "temperature");
        }

        if (node.hasAttr("condition"))
        {
            result.condition = StringAttr.get(node, "condition");
        }

        if (node.hasAttr("condition-code"))
        {
            result.conditionCode = IntegerAttr.get(node, "condition-code");
        }

        if (node.hasAttr("max-temp-24hr"))
        {
            result.maxTemp24hr = FloatAttr.get(node, "max-temp-24hr");
        }

        if (node.hasAttr("min-temp-24hr"))
        {
            result.minTemp24hr = FloatAttr.get(node, "min-temp-24hr");
        }

        if (node.hasAttr("utc-offset"))
        {

            // The offset is read as text, trimmed and parsed, so " -5 " gives -5 and a null
            // reading becomes "0" and so 0; text that is not a whole number, such as "5.5", makes
            // Integer.parseInt throw NumberFormatException.
            String s = StringAttr.get(node, "utc-offset");
            if (s == null)
            {
                s = "0";
            }
            result.utcOffset = Integer.parseInt(s.trim());
        }

        return result;
    }

    /**
     * Reads the fullest attribute set of the three parsers, covering temperature, wind, pressure,
     * sky, visibility, snow, the 6- and 24-hour extremes and precipitation, update time and the
     * UTC offset.
     */
    public static CurrentWeather parseCurrentWeather(TpsNode node)
    {

        CurrentWeather result = new CurrentWeather();

        if (node.hasAttr("temperature"))
        {
            result.temperature = FloatAttr.get(node, "temperature");
        }

        if (node.hasAttr("dew-point"))
        {
            result.dewPoint = FloatAttr.get(node, "dew-point");
        }

        if (node.hasAttr("rel-humidity"))
        {
            // Relative humidity, wind direction, visibility, condition code and update time are
            // read as integers; the remaining numeric readings are floats.
            result.relHumidity = IntegerAttr.get(node, "rel-humidity");
        }

        if (node.hasAttr("wind-speed"))
        {
            result.windSpeed = FloatAttr.get(node, "wind-speed");
        }

        if (node.hasAttr("wind-direction"))
        {
            result.windDirection = IntegerAttr.get(node, "wind-direction");
        }

        if (node.hasAttr("wind-gust"))
        {
            result.windGust = FloatAttr.get(node, "wind-gust");
        }

        if (node.hasAttr("pressure"))
        {
            result.pressure = FloatAttr.get(node, "pressure");
        }

        if (node.hasAttr("condition"))
        {
            result.condition = StringAttr.get(node, "condition");
        }

        if (node.hasAttr("condition-code"))
        {
            result.conditionCode = IntegerAttr.get(node, "condition-code");
        }

        if (node.hasAttr("sky"))
        {
            result.sky = StringAttr.get(node, "sky");
        }

        if (node.hasAttr("ceiling"))
        {
            result.ceiling = FloatAttr.get(node, "ceiling");
        }

        if (node.hasAttr("visibility"))
        {
            result.visibility = IntegerAttr.get(node, "visibility");
        }

        if (node.hasAttr("heat-index"))
        {
            result.heatIndex = FloatAttr.get(node, "heat-index");
        }

        if (node.hasAttr("wind-chill"))
        {
            result.windChill = FloatAttr.get(node, "wind-chill");
        }

        if (node.hasAttr("snow-depth"))
        {
            result.snowDepth = FloatAttr.get(node, "snow-depth");
        }

        // The 6-hour and 24-hour extremes are independent attributes, and a node may carry any
        // subset of them.
        if (node.hasAttr("max-temp-6hr"))
        {
            result.maxTemp6hr = FloatAttr.get(node, "max-temp-6hr");
        }

        if (node.hasAttr("max-temp-24hr"))
        {
            result.maxTemp24hr = FloatAttr.get(node, "max-temp-24hr");
        }

        if (node.hasAttr("min-temp-6hr"))
        {
            result.minTemp6hr = FloatAttr.get(node, "min-temp-6hr");
        }

        if (node.hasAttr("min-temp-24hr"))
        {
            result.minTemp24hr = FloatAttr.get(node, "min-temp-24hr");
        }

        if (node.hasAttr("precipitation-3hr"))
        {
            result.precipitation3hr = FloatAttr.get(node, "precipitation-3hr");
        }

        if (node.hasAttr("precipitation-6hr"))
        {
            result.precipitation6hr = FloatAttr.get(node, "precipitation-6hr");
        }

        if (node.hasAttr("precipitation-24hr"))
        {
            result.precipitation24hr = FloatAttr.get(node, "precipitation-24hr");
        }

        if (node.hasAttr("update-time"))
        {

            result.updateTime = IntegerAttr.get(node, "update-time");
        }

        if (node.hasAttr("utc-offset"))
        {
            // Handled the same way as in parseWeatherSummary: null becomes 0, surrounding spaces
            // are trimmed and non-integer text throws.
            String s = StringAttr.get(node, "utc-offset");
            if (s == null)
            {
                s = "0";
            }
            result.utcOffset = Integer.parseInt(s.trim());
        }
        return result;
    }

    /**
     * Forecast nodes use "relative-humidity" where current nodes use "rel-humidity", and carry no
     * UTC offset.
     */
    public static DailyForecast parseDailyForecast(TpsNode node)
    {

        DailyForecast result = new DailyForecast();

        if (node.hasAttr("date"))
        {
            // The date is read as an integer, with no conversion to a calendar type.
            result.date = IntegerAttr.get(node, "date");
        }

        if (node.hasAttr("high-temperature"))
        {
            result.highTemperature = FloatAttr.get(node, "high-temperature");
        }

        if (node.hasAttr("low-temperature"))
        {
            result.lowTemperature = FloatAttr.get(node, "low-temperature");
        }

        if (node.hasAttr("relative-humidity"))
        {
            result.relHumidity = IntegerAttr.get(node, "relative-humidity");
        }

        if (node.hasAttr("wind-speed"))
        {
            result.windSpeed = FloatAttr.get(node, "wind-speed");
        }

        if (node.hasAttr("wind-direction"))
        {
            result.windDirection = IntegerAttr.get(node, "wind-direction");
        }

        if (node.hasAttr("precipitation-probability"))
        {
            // Precipitation probability and the UV index are taken as integers exactly as sent,
            // with no range check.
            result.precipitationProbability = IntegerAttr.get(node, "precipitation-probability");
        }

        if (node.hasAttr("condition"))
        {
            result.condition = StringAttr.get(node, "condition");
        }

        if (node.hasAttr("condition-code"))
        {
            result.conditionCode = IntegerAttr.get(node, "condition-code");
        }

        if (node.hasAttr("uv-index"))
        {
            result.uvIndex = IntegerAttr.get(node, "uv-index");
        }

        if (node.hasAttr("uv-description"))
        {
            result.uvDescription = StringAttr.get(node, "uv-description");
        }

        if (node.hasAttr("sunrise"))
        {
            // Sunrise, sunset, moonrise and moonset stay as the raw attribute strings, with no
            // time parsing.
            result.sunrise = StringAttr.get(node, "sunrise");
        }

        if (node.hasAttr("sunset"))
        {
            result.sunset = StringAttr.get(node, "sunset");
        }

        if (node.hasAttr("moonrise"))
        {
            result.moonrise = StringAttr.get(node, "moonrise");
        }

        if (node.hasAttr("moonset"))
        {
            result.moonset = StringAttr.get(node, "moonset");
        }

        if (node.hasAttr("moon-phase"))
        {
            // Moon phase is an integer code, stored without interpretation.
            result.moonPhase = IntegerAttr.get(node, "moon-phase");
        }

        if (node.hasAttr("update-time"))
        {
            // As in the current-weather parser, update time is read as an integer.
            result.updateTime = IntegerAttr.get(node, "update-time");
        }

        return result;
    }

}
