/*
 * Passes status 21 callbacks, whose data is an AbstractSearchResult2 and whose request is a
 * WeatherSearch, to an ItemResultListener after logging. Every other status goes to the
 * AppRequestAdapter superclass.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public class WeatherRequestListener extends AppRequestAdapter {
    public WeatherRequestListener(ItemResultListener weatherListener) {
        super(weatherListener);
    }

    protected void dispatchWeatherSearch(AbstractSearchResult2 result, WeatherSearch search) {
        // The message is logged even when no listener is set.
        logMessage("onWeatherSearch");
        if (listener != null)
            ((ItemResultListener) listener).onResult(result, search);
    }

    @Override
    public void onRequestStatusUpdate(
            com.jalnetec.nb.NBRequest request, int status,
            NBException e, int progress, Object data) {
        if (status == 21)
            dispatchWeatherSearch((AbstractSearchResult2) data, (WeatherSearch) request);
        else
            super.onRequestStatusUpdate(request, status,
                    e, progress, data);
    }
}
