/*
 * Abstract entry point for weather searches. The create method checks its inputs and returns the
 * concrete WeatherSearchImpl, which a caller then runs through execute.
 */
package evridor.sdk;

import com.jalnetec.nb.search.BaseSearchRequest;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.search.weather.internal.WeatherSearchImpl;

/**
 * API for searching weather.
 * 
 */

public abstract class WeatherSearch extends BaseSearchRequest {
       
    protected WeatherSearch() {
        super();
    }
    public abstract void execute(WeatherSearch2 request) throws IllegalStateException;
    public static WeatherSearch create(ItemResultListener listener, NBContext context) throws IllegalArgumentException {
        // The context is checked before the listener. When both are bad, the exception reports the
        // invalid context.
        if (null == context || !context.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }
        if (null == listener) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        return new WeatherSearchImpl(listener, context);
    }
}
