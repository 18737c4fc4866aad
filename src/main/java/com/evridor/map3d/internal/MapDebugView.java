package com.evridor.map3d.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the map's debug information (map_toolbar layout); update may be called from any thread.
 */
public class MapDebugView extends TextView {

    public MapDebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(String info) {
        post(new TextUpdater(this, info));
    }
}
