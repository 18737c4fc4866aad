/*
 * A selectable tile whose height is set to a third of the display width, showing a route icon and
 * a check mark. The width is measured in the constructor and applied as the height once the view
 * is attached. check and uncheck switch between a dimmed, blue-backed state and a plain one. The
 * icon is loaded by URL through an injected image service and scaled to half the tile width.
 */
package com.jallatro.trafficcarma.ui.route;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallatro.trafficcarma.service.CachedImageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyRouteSelector extends RelativeLayout {

    ImageView keyRouteImageView;
    ImageView checkImageView;

    CachedImageService cachedImageService;
    int blue;

    /**
     * A third of the display width in pixels, e.g. 1080 gives 360; used as the tile height and,
     * halved, as the icon size.
     */
    int width;

    Logger log = LoggerFactory.getLogger(KeyRouteSelector.class);

    public KeyRouteSelector(Context context) {
        this(context, null);
    }

    public KeyRouteSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must be an Activity, because the cast below is used to reach its window
        // manager.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        width = displayMetrics.widthPixels/3;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Layout params exist only once the view has a parent, so the height is applied here
        // rather than in the constructor.
        getLayoutParams().height = width;
        requestLayout();
    }

    public void uncheck(){
        // INVISIBLE keeps the check mark's space, so the tile layout does not shift between
        // states.
        checkImageView.setVisibility(View.INVISIBLE);
        setAlpha(1.0f);
        setBackground(null);
    }

    public void check(){
        checkImageView.setVisibility(VISIBLE);
        setAlpha(0.75f);
        setBackgroundColor(blue);
    }

    public void removeIcon(){
        keyRouteImageView.setImageDrawable(null);
    }

    /**
     * cachedImageService and keyRouteImageView are assigned by the subclass, so this must run
     * after construction and inflation.
     */
    public void setRouteIconUrl(String routeIconUrl){
        cachedImageService.getByUrl(routeIconUrl)
            .subscribe((bitmap) -> {
                // Always scaled to a square of width/2, e.g. 180x180 for a width of 360, whatever
                // the source aspect ratio.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width/2, width/2, true);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaled);

                keyRouteImageView.setImageDrawable(bitmapDrawable);
            }, error -> {
                // A failed load leaves the icon empty.
            });
    }

}
