package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * A place with its weather: a summary, current conditions and daily forecasts, in reply order.
 */
public class WeatherPlace extends Place2 {
    private Vector weather = new Vector(1);

    public void addWeather(Object item) { weather.addElement(item); }

    public int getWeatherCount() { return weather.size(); }

    public Object getWeather(int index) { return weather.elementAt(index); }
}
