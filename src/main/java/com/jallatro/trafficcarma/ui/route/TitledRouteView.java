/*
 * Draws a square route tile: a status-colored background with an optional border and highlight
 * frame, a centered title of up to three lines in the top two thirds, and either the travel time
 * or an on-route label in the bottom third. setRoute takes the title and background color from a
 * Route, or placeholders when it is null. setTravelTime then turns the minutes into number and
 * unit strings, and setDrawDependencies measures them and rebuilds the title layout, so onDraw
 * only paints precomputed values. init must run after size, colors, text sizes and fonts are
 * assigned, because it builds every rect and paint from them. A touch lightens the background
 * while pressed, and selection and long-click events reach observers only when a route is set.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jallatro.mapcommon.common.routes.MyRoute;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.ApplicationFonts;
import com.jallatro.trafficcarma.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TitledRouteView extends RouteView {

    private static final Logger log = LoggerFactory.getLogger(TitledRouteView.class);

    /**
     * Number of title lines left visible; setDrawDependencies sizes titleClipRect to this many
     * line heights, so longer titles are cut off below the third line.
     */
    static final int titleMaxLines = 3;

    /**
     * Shadow offset and radius in pixels, shared by the title, travel-time, unit and on-route text
     * paints; they must hold their values before init copies them into the paints.
     */
    int titleShadowOffset;
    int titleShadowRadius;

    /**
     * Whether onDraw strokes the border frame; it is true unless the attrs constructor reads false
     * from the TitledRouteView styleable.
     */
    private boolean showBorder;

    private String title;
    private RectF borderRect;
    private RectF titleRect;
    private RectF titleClipRect;

    private TextPaint titlePaint;
    /**
     * Rebuilt by setDrawDependencies each time a travel time is set, using whatever title is
     * current at that moment.
     */
    private StaticLayout titleStaticLayout;

    // travel time
    private RectF ttBounds;
    private RectF ttClipRect;
    private String ttHours;
    /**
     * While a touch is down, onTouchEvent puts this color on the background paint as an SRC_ATOP
     * filter.
     */
    private static final int lightFilterColor = 0x33ffffff;
    private PorterDuffColorFilter filter;
    private Paint backgroundPaint;
    private Paint onRoutePaint;
    private Paint highlightPaint;
    private Paint borderPaint;
    private TextPaint ttPaint;
    int ttTextSize;
    private String ttMins;
    private TextPaint ttUnitPaint;
    int unitTextSize;
    private Rect ttHoursRect;
    private Rect ttHourUnitRect;
    private Rect ttMinRect;
    private Rect ttMinUnitRect;
    /**
     * Left x of the travel-time run, computed in setDrawDependencies so that the numbers and units
     * are centered in ttBounds.
     */
    private int ttBeginX;
    private String ttHourUnit;
    private String ttMinUnit;
    private Route route;

    int titleTextSize;

    private int letterSpacing;

    protected int shadowColor;

    protected String via;

    // on route layout
    protected int offRouteColor;
    private Paint onRouteTextPaint;
    protected String onRouteText;
    int onRouteTextSize;
    /**
     * When true, onDraw fills with onRoutePaint and shows onRouteText in place of the travel time.
     */
    private boolean onRoute;

    /**
     * Builds all geometry and paints from size, colors, text sizes, shadow values and fonts, so
     * those fields must already be set. It ends with setRoute(null), which leaves the view
     * drawable before any route is assigned.
     */
    @Override
    protected void init() {

        super.init();

        letterSpacing = 8;

        // For size 160, borderWidth is 10, the inner value is 5 and the split falls at about
        // 106.7. borderRect is inset by half the stroke so the 10-pixel stroke stays inside the
        // view. titleRect spans 14..146 by 14..106.7, and ttBounds spans 14..146 by 106.7..146.
        float borderWidth = size/16f;
        float borderWidthInner = borderWidth/2f;
        float titleAndTTSplit = size * 2 / 3f;
        borderRect = new RectF(borderWidthInner, borderWidthInner, size-borderWidthInner, size-borderWidthInner);
        titleRect = new RectF(borderWidth+4f, borderWidth+4f, size-(borderWidth+4f), titleAndTTSplit);
        // Starts at the origin because onDraw translates the canvas to titleRect's corner before
        // clipping; setDrawDependencies replaces its bottom with three line heights.
        titleClipRect = new RectF(0, 0, titleRect.width(), titleRect.height());
        ttBounds = new RectF(titleRect.left, titleAndTTSplit, titleRect.right, size-(borderWidth+4f));

        // this is to leave room for shadows
        ttClipRect = new RectF(ttBounds.left, ttBounds.top, ttBounds.right+1f, ttBounds.bottom+1f);
        ttHoursRect = new Rect();
        ttHourUnitRect = new Rect();
        ttMinRect = new Rect();
        ttMinUnitRect = new Rect();

        filter = new PorterDuffColorFilter(lightFilterColor, PorterDuff.Mode.SRC_ATOP);

        onRoutePaint = new Paint();
        onRoutePaint.setStyle(Paint.Style.FILL);
        onRoutePaint.setColor(offRouteColor);

        onRouteTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
        onRouteTextPaint.setColor(textColor);
        onRouteTextPaint.setTextSize(onRouteTextSize);
        onRouteTextPaint.setTypeface(fonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS_BOLD));
        onRouteTextPaint.setShadowLayer(titleShadowRadius, titleShadowOffset, titleShadowOffset, shadowColor);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(darken20PercentColor);
        borderPaint.setStrokeWidth(borderWidth);

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setStrokeWidth(borderWidthInner);

        titlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
        titlePaint.setColor(textColor);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setTypeface(fonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS_BOLD));
        titlePaint.setShadowLayer(titleShadowRadius, titleShadowOffset, titleShadowOffset, shadowColor);

        ttPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
        ttPaint.setColor(textColor);
        ttPaint.setTextSize(ttTextSize);
        ttPaint.setTypeface(fonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS_BOLD));
        ttPaint.setShadowLayer(titleShadowRadius, titleShadowOffset, titleShadowOffset, shadowColor);

        ttUnitPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
        ttUnitPaint.setColor(textColor);
        ttUnitPaint.setTextSize(unitTextSize);
        ttUnitPaint.setTypeface(fonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS_BOLD));
        ttUnitPaint.setShadowLayer(titleShadowRadius, titleShadowOffset, titleShadowOffset, shadowColor);

        setRoute(null);
    }

    /**
     * Views created with only a context always draw the border.
     */
    public TitledRouteView(Context context) {
        super(context);
        this.showBorder = true;
    }


    public TitledRouteView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Reads the first TitledRouteView attribute as showBorder, defaulting to true; the finally
        // block recycles the TypedArray even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitledRouteView, 0, 0);
        try {
            this.showBorder = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }
    }

    /**
     * Placeholder state for a null route: the success color, a fixed title and zero minutes, which
     * shows as 0 MIN.
     */
    private void setDefaultState()
    {
        backgroundPaint.setColor(successColor);
        title = "Title";
        setTravelTime(0f);
    }

    /**
     * The background color comes from the route status. The title is route.name, replaced for a
     * MyRoute by its non-empty name, or else by its non-empty description inserted into the via
     * pattern. A null travelTime keeps the previous travel strings and title layout, because
     * setTravelTime returns early.
     */
    private void setStateFromRoute()
    {
        backgroundPaint.setColor(routeUtils.getStatusColor(route.routeStatus));
        title = route.name;
        if (route instanceof MyRoute){
            MyRoute myRoute = (MyRoute) route;
            if (!StringUtils.isNullOrEmpty(myRoute.name)) {
                title = myRoute.name;
            } else if (!StringUtils.isNullOrEmpty(myRoute.description)) {
                title = String.format(via, ((MyRoute) route).description);
            }
        }
        setTravelTime(route.travelTime);
    }

    /**
     * Precomputes what onDraw needs: a centered title layout that is ellipsized at the end to one
     * title width, and the measured sizes of the four travel-time strings. It is reached only
     * through setTravelTime, so those strings are already set.
     */
    private void setDrawDependencies() {

        // Make the title
        titleStaticLayout = new StaticLayout(title, 0, title.length(), titlePaint, (int) titleRect.width(),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false, TextUtils.TruncateAt.END, (int) titleRect.width());
        // Average line height of the layout, used to clip the title to titleMaxLines lines; for
        // example, a 90-pixel layout of three lines gives 30 and a clip bottom of 90.
        float lineHeight = titleStaticLayout.getHeight() / titleStaticLayout.getLineCount();
        titleClipRect.bottom = lineHeight * titleMaxLines;

        // Get travel time string dimensions
        ttPaint.getTextBounds(ttHours, 0, ttHours.length(), ttHoursRect);
        ttUnitPaint.getTextBounds(ttHourUnit, 0, ttHourUnit.length(), ttHourUnitRect);
        ttPaint.getTextBounds(ttMins, 0, ttMins.length(), ttMinRect);
        ttUnitPaint.getTextBounds(ttMinUnit, 0, ttMinUnit.length(), ttMinUnitRect);

        // The gaps mirror onDraw: with hours there are three, after the hours, the hour unit and
        // the minutes; without hours there is only the one before the minute unit. For example,
        // widths 20+10+12+10 = 52 plus 3*8 = 76, so with centerX 80 the run starts at 42.
        int ttTotalWidth = ttHoursRect.width() + ttHourUnitRect.width() + ttMinRect.width() + ttMinUnitRect.width();

        if (!ttHours.isEmpty())
            ttTotalWidth += 2 * letterSpacing;

        ttTotalWidth += letterSpacing;
        ttBeginX = (int) (ttBounds.centerX() - ttTotalWidth / 2);

    }

    /**
     * Stores the route, which may be null, then rebuilds the title, background color and travel
     * time from it; the log line reports 0 for a missing id or travel time.
     */
    public void setRoute(Route route) {
        this.route = route;
        log.debug(String.format("Current route set %d %f", route == null || route.id == null ? 0 : route.id.intValue(), route == null || route.travelTime == null ? 0f : route.travelTime.floatValue()));
        if (route == null)
            setDefaultState();
        else
            setStateFromRoute();
    }

    /**
     * Rounds to the nearest whole minute and splits the result into hours and minutes. 125.4
     * becomes 125, shown as 2 H 5 M; 59.6 becomes 60, shown as 1 H 0 M; 42.3 becomes 42 MIN with
     * empty hour strings. Null is ignored and keeps the current strings.
     */
    public void setTravelTime(Float minutes) {
        if (minutes == null) {
            return;
        }

        int val = (int) (minutes + 0.5);
        int hours = val / 60;
        if (hours > 0) {
            ttHours = String.format("%d", hours);
            ttHourUnit = "H";
            ttMins = String.format("%d", (val % 60));
            ttMinUnit = "M";
        } else {
            ttHours = "";
            ttHourUnit = "";
            ttMins = String.format("%d", val);
            ttMinUnit = "MIN";
        }

        setDrawDependencies();
        invalidate();
    }

    /**
     * Invalidates only on a real change, so repeated calls with the same value cause no redraw.
     */
    public void setOnRoute(boolean onRoute) {
        if (this.onRoute == onRoute)
            return;

        this.onRoute = onRoute;
        this.invalidate();
    }

    public Route getRoute() {
        return route;
    }

    /**
     * Paints the background first, then the border and highlight frames, the title and finally the
     * bottom area. The title is drawn on a saved, translated and clipped canvas, so the text after
     * it uses untranslated coordinates.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPaint(onRoute ? onRoutePaint : backgroundPaint);
        if (showBorder) {
            canvas.drawRect(borderRect, borderPaint);
        }

        // Any non-null highlighted id draws the highlight frame over the border; the id is not
        // compared with this route.
        if (getHighlightedRouteId() != null)
            canvas.drawRect(borderRect, highlightPaint);

        canvas.save();

        // translate to top-left, clipped
        canvas.translate(titleRect.left, titleRect.top);
        canvas.clipRect(titleClipRect);
        titleStaticLayout.draw(canvas);
        canvas.restore();

        // On route, the label replaces the travel time at the bottom-left corner of ttBounds,
        // inset by 2 pixels.
        if (onRoute) {
            // bottom left
            canvas.drawText(onRouteText, ttBounds.left + 2, ttBounds.bottom - 2, onRouteTextPaint);
        } else {
            // This clip is never restored; that works only because nothing else is drawn after the
            // travel time.
            canvas.clipRect(ttClipRect);

            // Hours
            int x = ttBeginX;
            // Every travel-time part uses ttBounds.bottom as its baseline and advances x by its
            // measured width plus letterSpacing, matching the total used to compute ttBeginX.
            if (!ttHours.isEmpty()) {
                canvas.drawText(ttHours, x, ttBounds.bottom, ttPaint);
                x += ttHoursRect.width() + letterSpacing;
                canvas.drawText(ttHourUnit, x, ttBounds.bottom, ttUnitPaint);
                x += ttHourUnitRect.width() + letterSpacing;
            }

            // Mins
            canvas.drawText(ttMins, x, ttBounds.bottom, ttPaint);
            x += ttMinRect.width() + letterSpacing;
            canvas.drawText(ttMinUnit, x, ttBounds.bottom, ttUnitPaint);
        }
    }

    /**
     * Down applies the light filter to the background, while up, cancel and scroll clear it. Each
     * case redraws, and the event still goes to the superclass so its own handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                backgroundPaint.setColorFilter(null);
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                backgroundPaint.setColorFilter(filter);
                invalidate();
                break;
            case MotionEvent.ACTION_SCROLL:
                backgroundPaint.setColorFilter(null);
                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Observers receive this tile's route; the touch location is not used, and nothing is sent
     * while the route is null.
     */
    @Override
    public void onRouteSelection(PointF location) {
        if (route != null) {
            notifyRouteSelectionObservers(route);
        }
    }

    /**
     * Long clicks follow the same rule: observers are notified only when a route is set.
     */
    @Override
    public void onRouteLongClick(PointF location) {
        if (route != null){
            notifyRouteLongClickObservers(route);
        }
    }
}
