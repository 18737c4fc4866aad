/*
 * List adapter over a fixed array of key route pairs. Each row is a KeyRouteSelector that shows
 * the pair's route icon and is checked when the pair is selected.
 */
package com.jallatro.trafficcarma.controller.route;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.ui.route.KeyRouteSelector;
import com.jallatro.trafficcarma.ui.route.KeyRouteSelector_;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyRouteArrayAdapter
    extends ArrayAdapter<KeyRoutePair>
{
    Logger log = LoggerFactory.getLogger(KeyRouteArrayAdapter.class);

    private final Context context;
    private final KeyRoutePair[] values;

    public KeyRouteArrayAdapter(Context context, KeyRoutePair[] values) {
        // The resource id is unused because getView builds every row itself.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        KeyRouteSelector keyRouteSelector;

        if (convertView == null)
            keyRouteSelector = KeyRouteSelector_.build(context);
        else {
            keyRouteSelector = (KeyRouteSelector) convertView;
            // A reused row still shows the previous pair's icon, so it is cleared before the new
            // one is set.
            keyRouteSelector.removeIcon();
        }

        keyRouteSelector.setRouteIconUrl(values[position].getRouteUrl());
        // Unchecked first because a reused row may still carry the previous row's checked state.
        keyRouteSelector.uncheck();

        if (values[position].selected)
            keyRouteSelector.check();

        return keyRouteSelector;
    }

    /**
     * Changes the data only; callers that need the row redrawn must trigger that themselves.
     */
    public void toggle(int position) {
        values[position].toggleSelected();
    }
}
