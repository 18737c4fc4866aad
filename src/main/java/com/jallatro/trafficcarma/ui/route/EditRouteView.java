/*
 * A row showing a route's text and a drag handle that can be shown or hidden. Both child views
 * stay null until the subclass inflates its layout and binds them, so the setters must not be
 * called before then.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EditRouteView extends RelativeLayout {

    TextView routeTextView;
    ImageView dragImageView;

    public void setRouteText(String text){
        routeTextView.setText(text);
    }

    public void setDragVisibility(boolean visible){
        if(visible){
            dragImageView.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, also removes the handle's space from the layout.
            dragImageView.setVisibility(View.GONE);
        }
    }

    public EditRouteView(Context context) {
        this(context, null);
    }

    public EditRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
