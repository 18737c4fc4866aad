/*
 * A route tile that fills its whole canvas with a background color and draws an add icon centred
 * at half the tile's size. It ignores where the tile is selected and notifies route-selection
 * observers with null instead of a route. The fields addDrawable and backgroundColor, and the size
 * used by init, must be set before init runs.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class AddRouteView extends RouteView {

    protected Drawable addDrawable;
    protected int backgroundColor;
    private Paint backgroundPaint;
    int quarterSize;

    /**
     * Returns the resource-loading subclass; unlike AddRouteView_.build, it does not call
     * onFinishInflate.
     */
    public static AddRouteView Create(Context context) {
        return new AddRouteView_(context);
    }

    public AddRouteView(Context context) {
        super(context);
    }

    public AddRouteView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void init(){
        super.init();

        // Integer division insets the icon by a quarter on every side, e.g. a size of 200 gives
        // bounds 50..150; 202 gives 50..152.
        quarterSize = size/4;

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        addDrawable.setBounds(quarterSize, quarterSize, (size - quarterSize), (size - quarterSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawPaint floods the whole clip, so the background covers the full view, not only the
        // icon bounds.
        canvas.drawPaint(backgroundPaint);
        addDrawable.draw(canvas);
    }

    @Override
    public void onRouteSelection(PointF point) {
        notifyRouteSelectionObservers(null);
    }
}
