/*
 * Draws a two-line map marker bitmap that compares one route against a baseline route. The
 * constructor inflates a small layout, hands it to IconGenerator as content and keeps its two text
 * views; the line accessors style those views directly. init applies fonts and colors and needs
 * applicationFonts and black set first, which RouteInfoIconGenerator_ does before calling it.
 * makeIcon(Route, Route) fills text and colors for either the baseline itself or an alternative,
 * then renders the current view into a Bitmap.
 */
package com.jallatro.trafficcarma.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.maps.android.ui.IconGenerator;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.ApplicationFonts;
import com.jallatro.trafficcarma.util.RouteUtils;

public class RouteInfoIconGenerator
        extends IconGenerator
{
    /**
     * Assigned by the subclass before init runs; init dereferences it, so it must be set by then.
     */
    protected ApplicationFonts applicationFonts;
    protected RouteUtils routeUtils;
    protected int black;
    /**
     * Format pattern that receives the minute difference as an int argument.
     */
    protected String strMin;
    protected String strFaster;
    protected String strSlower;
    protected String strSimilar;

    private Context context;
    private View container;
    private TextView line1;
    private TextView line2;

    public RouteInfoIconGenerator(Context context)
    {
        super(context);

        this.context = context;

        // Inflated with no parent; IconGenerator measures and draws it as its content view.
        container = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.marker_route_info_icon, null);

        setContentView(container);

        line1 = (TextView) container.findViewById(R.id.line1);
        line2 = (TextView) container.findViewById(R.id.line2);
    }

    protected void init()
    {
        setLine1Typeface(applicationFonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS_BOLD));
        setLine1BackgroundColor(Color.TRANSPARENT);
        setLine1TextColor(black);
        setLine2Typeface(applicationFonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS));
        setLine2BackgroundColor(Color.TRANSPARENT);
        setLine2TextColor(black);
    }

    public Typeface getLine2Typeface()
    {
        return line2.getTypeface();
    }

    public void setLine2Typeface(Typeface typeface)
    {
        line2.setTypeface(typeface);
    }

    public float getLine2TextSize()
    {
        return line2.getTextSize();
    }

    /**
     * getTextSize returns pixels while setTextSize(float) takes scaled pixels, so passing one into
     * the other changes the size wherever the font scale is not 1.
     */
    public void setLine2TextSize(float size)
    {
        line2.setTextSize(size);
    }

    public int getLine2TextColor()
    {
        return line2.getCurrentTextColor();
    }

    public void setLine2TextColor(int color)
    {
        line2.setTextColor(color);
    }

    /**
     * Returns TRANSPARENT whenever the background is null or anything other than a ColorDrawable,
     * so the result need not match what is drawn.
     */
    public int getLine2BackgroundColor()
    {
        Drawable background = line2.getBackground();
        if (background instanceof ColorDrawable)
        {
            return ((ColorDrawable) background).getColor();
        }
        return Color.TRANSPARENT;
    }

    public String getLine2Text()
    {
        return line2.getText().toString();
    }

    public void setLine2Text(String text)
    {
        line2.setText(text);
    }

    public void setLine2BackgroundColor(int color)
    {
        line2.setBackgroundColor(color);
    }

    public Typeface getLine1Typeface()
    {
        return line1.getTypeface();
    }

    public void setLine1Typeface(Typeface typeface)
    {
        line1.setTypeface(typeface);
    }

    public float getLine1TextSize()
    {
        return line1.getTextSize();
    }

    public void setLine1TextSize(float size)
    {
        line1.setTextSize(size);
    }

    public int getLine1TextColor()
    {
        return line1.getCurrentTextColor();
    }

    public void setLine1TextColor(int color)
    {
        line1.setTextColor(color);
    }

    public int getLine1BackgroundColor()
    {
        Drawable background = line1.getBackground();
        if (background instanceof ColorDrawable)
        {
            return ((ColorDrawable) background).getColor();
        }
        return Color.TRANSPARENT;
    }

    public void setLine1BackgroundColor(int color)
    {
        line1.setBackgroundColor(color);
    }

    public String getLine1Text()
    {
        return line1.getText().toString();
    }

    public void setLine1Text(String text)
    {
        line1.setText(text);
    }

    /**
     * Route ids choose the branch. Equal ids show the route's own travel time, distance and status
     * color. Otherwise the lines show the travel-time difference from the baseline.
     */
    public Bitmap makeIcon(Route baseline, Route route)
    {
        if (baseline.id == route.id)
        {
            setLine1Text(routeUtils.getTravelTimeString(route));
            setLine2Text(routeUtils.getDistanceString(route));
            setLine1TextColor(routeUtils.getStatusColor(route.routeStatus));
            // White is the generator's default background, which a new generator draws here too.
            setColor(Color.WHITE);
            setLine2TextColor(black);
        }
        else
        {
            // A positive value means the route is slower. Example: baseline 20 and route 27.5 give
            // 7.5, which prints as 7 with the slower label. Route 16.4 gives -3.6, which prints as
            // -3 with the faster label, because the int cast truncates toward zero.
            float dif = route.travelTime - baseline.travelTime;

            setLine1Text(String.format(strMin, (int) dif));
            String difStr = dif < 0 ? strFaster : strSlower;
            // Only an exact zero picks the similar label, so a difference of 0.4 prints 0 in line
            // one yet still reads slower.
            setLine2Text(dif == 0 ? strSimilar : difStr);

            // This background color stays on the generator afterwards; the same-id branch resets
            // it.
            setColor(0xFFCCCCCC);
            setLine1TextColor(Color.WHITE);
            setLine2TextColor(Color.WHITE);
        }

        // Renders with whatever colors and text the chosen branch left on the generator and its
        // text views.
        return makeIcon();
    }
}
