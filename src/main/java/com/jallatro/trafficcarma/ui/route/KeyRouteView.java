/*
 * Draws a square tile split into two route halves, stacked or side by side, each filled with its
 * route's status colour, with a shadow strip along the dividing gap, a one-letter direction label,
 * the first route's icon and, for custom pairs, rounded corners and a clipped centred title.
 * init() derives the fractional lengths from size and builds the paints. setKeyRoutePair() then
 * recomputes the geometry through setStateFromKeyRoutePair(). onDraw(), onTouchEvent() and the
 * selection callbacks all read that geometry, so the half rectangles stay empty until a pair is
 * set. Taps are mapped to whichever half contains the point and passed to observers as a Route,
 * and a highlighted route gets an overlay plus the unselect text.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jallatro.mapcommon.common.routes.RouteStatus;
import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.data.route.RouteExtensionsKt;
import com.jallatro.trafficcarma.service.CachedImageService;
import com.jallatro.trafficcarma.ui.ApplicationFonts;
import com.jallatro.trafficcarma.util.GraphicsUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyRouteView extends RouteView {

    //region Static Variable


    private static Logger log = LoggerFactory.getLogger(KeyRouteView.class);

    private static final int lightFilterColor = 0x33FFFFFF;
    /**
     * Alpha out of 255 applied to the route icon on custom pairs, so the icon sits faintly behind
     * the title.
     */
    private static final int customRoutImageAlpha = 40;


    static final int titleMaxLines = 3;

    private static final float zero = 0f;
    private static final float radius = 20f;

    /**
     * Outer radii for RoundRectShape, in x/y pairs for the top-left, top-right, bottom-right and
     * bottom-left corners; stacked, route 1 rounds only its two top corners.
     */
    float[] route1UpDownRadius = new float[]{ radius, radius, radius, radius, zero, zero, zero, zero};
    /**
     * Side by side, route 1 is the left half, so only the top-left and bottom-left corners are
     * rounded.
     */
    float[] route1LeftRightRadius = new float[]{ radius, radius, zero, zero, zero, zero, radius, radius};

    /**
     * Stacked, route 2 is the bottom half and rounds only its bottom-right and bottom-left
     * corners.
     */
    float[] route2UpDownRadius = new float[]{ zero, zero, zero, zero, radius, radius, radius, radius};
    /**
     * Side by side, route 2 is the right half and rounds its top-right and bottom-right corners.
     */
    float[] route2LeftRightRadius = new float[]{ zero, zero, radius, radius, radius, radius, zero, zero};
    //endregion

    //region Instance Variables
    protected CachedImageService cachedImageService;

    protected int textSize;

    int titleTextSize;

    int titleShadowRadius;

    int titleShadowOffset;

    protected int shadowColor;

    protected int xColor;

    protected int fullHighlightColor;

    /**
     * Press tint set on a half's paint and drawable on ACTION_DOWN and cleared on up, cancel or
     * scroll.
     */
    private PorterDuffColorFilter filter;

    private Paint defaultPaint;
    private Paint route1BackgroundPaint;
    private Paint route2BackgroundPaint;
    private Paint shadowPaint;
    private Paint highlightPaint;
    private TextPaint textPaint;
    private Paint routeImagePaint;
    private Paint customRouteImagePaint;
    private TextPaint xTextPaint;
    private TextPaint titlePaint;
    /**
     * Title laid out once per pair at the width of titleRect; onDraw clips it to titleClipRect.
     */
    private StaticLayout titleStaticLayout;
    private ShapeDrawable route1RoundRect;
    private ShapeDrawable route1Highlight;
    private ShapeDrawable route2RoundRect;
    private ShapeDrawable route2Highlight;

    private Bitmap routeImage;
    private Rect routeImageSrcRect;
    private Rect routeImageDstRect;

    private String title;
    private RectF titleRect;
    private RectF titleClipRect;
    /**
     * Canvas y offset that vertically centres the clipped title block inside titleRect.
     */
    private float titleTopTranslate;

    private KeyRoutePair keyRoutePair;
    private RectF route1BackgroundRect;
    private RectF route1ShadowRect;
    private PointF route1TextPoint;
    private PointF route1XTextPoint;
    private RectF route2BackgroundRect;
    private RectF route2ShadowRect;
    private PointF route2TextPoint;
    private PointF route2XTextPoint;

    private enum Orientation{
        UpDown, LeftRight;

    }
    /**
     * Chosen from route 1's direction; decides whether the halves are stacked or side by side and
     * which text helper draws the unselect mark.
     */
    private Orientation orientation;

    private PointF centerPoint;

    private float eighthSize;
    private float halfSize;
    private float fifteenthSize;
    /**
     * Thickness of the gap kept between a highlight overlay and the centre line.
     */
    private float highlightWidth;
    /**
     * Half the highlight width plus routeSpacer; the highlight bounds stop this far short of the
     * centre. With size 120, highlightWidth is 4 and the spacer 3, so route 1's highlight ends at
     * y 57.
     */
    private float highlightSpacer;
    private int quarterSize;
    private float twoThirdsSize;

    /**
     * Pixels left empty on each side of the centre, giving a 2-pixel gap between the two halves.
     */
    private static final int routeSpacer = 1;
    /**
     * Text drawn over the highlighted half; it is never assigned here.
     */
    String strUnselect;


    //endregion


    public KeyRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyRouteView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // The parent's init must run first, because size and the colours read below come from it.
        super.init();

        // With size 120: eighthSize 15, halfSize 60, fifteenthSize 8, highlightWidth 4,
        // quarterSize 30.
        eighthSize = (float)size/8;
        halfSize = (float)size/2;
        fifteenthSize = (float)size/15;

        highlightWidth =(float)size/30;
        highlightSpacer = (highlightWidth/2) + routeSpacer;


        // Integer division, so any remainder is dropped; routeImageDstRect and titleRect use this
        // int value.
        quarterSize = size/4;

        twoThirdsSize = (float) size * 2/3;

        filter = new PorterDuffColorFilter(lightFilterColor, PorterDuff.Mode.SRC_ATOP);

        defaultPaint = new Paint();
        defaultPaint.setColor(successColor);
        defaultPaint.setStyle(Paint.Style.FILL);

        route1BackgroundPaint = new Paint();
        route1BackgroundPaint.setStyle(Paint.Style.FILL);
        route1BackgroundPaint.setAntiAlias(true);

        route2BackgroundPaint = new Paint();
        route2BackgroundPaint.setStyle(Paint.Style.FILL);
        route2BackgroundPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(fullHighlightColor);
        highlightPaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(darken20PercentColor);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTypeface(fonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS));
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // The shadow settings here also apply to the unselect and title paints below.
        textPaint.setShadowLayer(titleShadowRadius, titleShadowOffset, titleShadowOffset, shadowColor);

        xTextPaint =  new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        xTextPaint.setTypeface(fonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS_BOLD));
        xTextPaint.setColor(xColor);
        xTextPaint.setTextSize(textSize + 2);
        xTextPaint.setShadowLayer(titleShadowRadius, titleShadowOffset,
                titleShadowOffset, shadowColor);

        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        titlePaint.setColor(textColor);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setTypeface(fonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS_BOLD));
        titlePaint.setShadowLayer(titleShadowRadius, titleShadowOffset, titleShadowOffset, shadowColor);

        routeImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        customRouteImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // Only the custom-pair paint gets reduced alpha; routeImagePaint keeps full opacity.
        customRouteImagePaint.setAlpha(customRoutImageAlpha);

        // These rectangles and points are reused; setStateFromKeyRoutePair overwrites their fields
        // instead of allocating new ones.
        route1BackgroundRect = new RectF();
        route1ShadowRect = new RectF();
        route1TextPoint = new PointF();
        route1XTextPoint = new PointF();
        route2BackgroundRect = new RectF();
        route2ShadowRect = new RectF();
        route2TextPoint = new PointF();
        route2XTextPoint = new PointF();

        routeImageSrcRect = new Rect();
        // Centred square half the tile wide, where the route icon is scaled into.
        routeImageDstRect = new Rect(quarterSize,
                quarterSize, size - quarterSize, size - quarterSize);

        centerPoint = new PointF(halfSize, halfSize);
        // Same centred square as the icon; the custom title is laid out within its width and
        // centred in its height.
        titleRect = new RectF(quarterSize, quarterSize, size - quarterSize, size - quarterSize);
    }

    public KeyRoutePair getKeyRoutePair() {
        return keyRoutePair;
    }

    public void setKeyRoutePair(KeyRoutePair keyRoutePair) {
        this.keyRoutePair = keyRoutePair;
        // A null pair keeps the previous geometry, but onDraw then only fills the default colour.
        if (this.keyRoutePair != null) {
            setStateFromKeyRoutePair();
        }
        invalidate();
    }

    private void setStateFromKeyRoutePair() {

            // Cleared first so the previous pair's icon is not drawn while the new one loads.
            routeImage = null;
            // Captures the pair this request belongs to; if setKeyRoutePair is called again before
            // the load finishes, the reference check below drops the stale bitmap.
            final KeyRoutePair requestedPair = keyRoutePair;
            cachedImageService.getByUrl(keyRoutePair.route1.iconUrl).subscribe(routeImage -> {
                if (this.keyRoutePair != requestedPair) {
                    return;
                }
                this.routeImage = routeImage;
                // The source rectangle covers the whole bitmap, so drawBitmap scales all of it
                // into routeImageDstRect.
                routeImageSrcRect.set(0, 0, this.routeImage.getWidth(),
                        this.routeImage.getHeight());
                this.invalidate();
            }, error -> {
                // A failed load leaves the icon empty.
            });

        // NORTHBOUND and INNERLOOP stack the halves and WESTBOUND puts them side by side; any
        // other value falls back to stacked with a warning.
        switch (keyRoutePair.route1.direction) {
            case NORTHBOUND:
                orientation = Orientation.UpDown;
                break;
            case WESTBOUND:
                orientation = Orientation.LeftRight;
                break;
            case INNERLOOP:
                orientation = Orientation.UpDown;
                break;
            default:
                orientation = Orientation.UpDown;
                log.warn("Unexpected keyroute direction direction found.");
                break;
        }

        route1BackgroundPaint.setColor(routeUtils.getStatusColor(
                RouteStatus.forValue(keyRoutePair.route1.routeStatus.toValue())));
        route2BackgroundPaint.setColor(routeUtils.getStatusColor(
                RouteStatus.forValue(keyRoutePair.route2.routeStatus.toValue())));

        // Stacked layout: with size 120, route 1 spans y 0 to 59 and route 2 spans y 61 to 120,
        // with shadows at 51 to 59 and 61 to 69 hugging the gap.
        if (orientation == Orientation.UpDown) {
            route1BackgroundRect.top = 0;
            route1BackgroundRect.left = 0;
            route1BackgroundRect.bottom = halfSize- 1;
            route1BackgroundRect.right = size;

            route1RoundRect = new ShapeDrawable(new RoundRectShape(route1UpDownRadius, null, null));
            // Custom pairs get highlights with the same rounded corners as their halves; others
            // use plain rectangles.
            if (keyRoutePair.isCustom) {
                route1Highlight = new ShapeDrawable(new RoundRectShape(route1UpDownRadius, null, null));
            }
            else {
                route1Highlight = new ShapeDrawable(new RectShape());
            }
            route1Highlight.setBounds(0, 0, size, (int)(halfSize - highlightSpacer));

            route1ShadowRect.top = halfSize - 1 - fifteenthSize;
            route1ShadowRect.left = 0;
            route1ShadowRect.bottom = halfSize - 1;
            route1ShadowRect.right = size;
            route1TextPoint.x = halfSize;
            // Direction letter sits an eighth of the way in from route 1's outer edge, and the
            // unselect mark a quarter of the way in.
            route1TextPoint.y = eighthSize;
            route1XTextPoint.x = halfSize;
            route1XTextPoint.y = quarterSize;

            route2BackgroundRect.top = halfSize + 1;
            route2BackgroundRect.left = 0;
            route2BackgroundRect.bottom = size;
            route2BackgroundRect.right = size;
            route2RoundRect = new ShapeDrawable(new RoundRectShape(route2UpDownRadius, null, null));
            if (keyRoutePair.isCustom) {
                route2Highlight = new ShapeDrawable(new RoundRectShape(route2UpDownRadius, null, null));
            }
            else {
                route2Highlight = new ShapeDrawable(new RectShape());
            }
            route2Highlight.setBounds(0, (int)(halfSize + highlightSpacer), size, size);
            route2ShadowRect.top = halfSize + 1;
            route2ShadowRect.left = 0;
            route2ShadowRect.bottom = halfSize + 1 + fifteenthSize;
            route2ShadowRect.right = size;
            route2TextPoint.x = halfSize;
            route2TextPoint.y = size - eighthSize;
            route2XTextPoint.x = halfSize;
            route2XTextPoint.y = size - quarterSize;
        }
        else {
            route1BackgroundRect.top = 0;
            route1BackgroundRect.left = 0;
            route1BackgroundRect.bottom = size;
            route1BackgroundRect.right = halfSize - 1;
            route1RoundRect = new ShapeDrawable(new RoundRectShape(route1LeftRightRadius, null, null));

            if (keyRoutePair.isCustom) {
                route1Highlight = new ShapeDrawable(new RoundRectShape(route1LeftRightRadius, null, null));
            }
            else {
                route1Highlight = new ShapeDrawable(new RectShape());
            }
            route1Highlight.setBounds(0, 0, (int)(halfSize - highlightSpacer), size);
            route1ShadowRect.top = 0;
            route1ShadowRect.left = halfSize- 1 - fifteenthSize;
            route1ShadowRect.bottom = size;
            route1ShadowRect.right = halfSize- 1;
            route1TextPoint.x = eighthSize;
            route1TextPoint.y = halfSize;
            route1XTextPoint.x = quarterSize;
            route1XTextPoint.y = halfSize;

            route2BackgroundRect.top = 0;
            route2BackgroundRect.left = halfSize + 1;
            route2BackgroundRect.bottom = size;
            route2BackgroundRect.right = size;

            route2RoundRect = new ShapeDrawable(new RoundRectShape(route2LeftRightRadius, null, null));
            if (keyRoutePair.isCustom) {
                route2Highlight = new ShapeDrawable(new RoundRectShape(route2LeftRightRadius, null, null));
            }
            else {
                route2Highlight = new ShapeDrawable(new RectShape());
            }

            route2Highlight.setBounds((int)(halfSize + highlightSpacer), 0, size, size);
            route2ShadowRect.top = 0;
            route2ShadowRect.left = halfSize + 1;
            route2ShadowRect.bottom = size;
            route2ShadowRect.right = halfSize + 1 + fifteenthSize;
            route2TextPoint.x = size - eighthSize;
            route2TextPoint.y = halfSize;
            route2XTextPoint.x = size - quarterSize;
            route2XTextPoint.y = halfSize;
        }

        // Float bounds are truncated to int for the drawable.
        route1RoundRect.setBounds((int)route1BackgroundRect.left,
                (int)route1BackgroundRect.top,
                (int)route1BackgroundRect.right,
                (int)route1BackgroundRect.bottom);
        // Paint.set copies the settings as they are now, so later changes to route1BackgroundPaint
        // don't reach the drawable; this is why onTouchEvent sets the filter on both.
        route1RoundRect.getPaint().set(route1BackgroundPaint);



        route1Highlight.getPaint().set(highlightPaint);

        route2RoundRect.setBounds((int)route2BackgroundRect.left,
                (int)route2BackgroundRect.top,
                (int)route2BackgroundRect.right,
                (int)route2BackgroundRect.bottom);
        route2RoundRect.getPaint().set(route2BackgroundPaint);
        route2Highlight.getPaint().set(highlightPaint);

        //calcualte text clip and positioning
        title = keyRoutePair.name;
        // The pair's name must be non-null, since its length is read here.
        titleStaticLayout = new StaticLayout(title, 0, title.length(), titlePaint,
                (int)titleRect.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        // Average line height times three, computed with integer division before the multiply;
        // with 5 lines totalling 90 px this gives 18 * 3 = 54, so at most about three lines show.
        float yClip = titleStaticLayout.getHeight() / titleStaticLayout.getLineCount() * 3.0f;
        // With fewer than three lines the estimate overshoots, so it is capped at the layout
        // height: 2 lines of 40 px gives 60, capped to 40.
        yClip = (yClip > titleStaticLayout.getHeight()) ? titleStaticLayout.getHeight() :  yClip;
        titleClipRect = new RectF(0, 0, titleStaticLayout.getWidth(), yClip);
        // With size 120, titleRect runs from 30 to 90; a 54-px clip gives a top offset of 30 + 3 =
        // 33.
        titleTopTranslate = titleRect.top + (titleRect.height()- titleClipRect.height()) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always reports exactly size by size, whatever the parent offers.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (keyRoutePair == null) {
            // Without a pair the whole view is filled with the success colour and nothing else is
            // drawn.
            canvas.drawPaint(defaultPaint);
            return;
        }

        // Custom pairs draw the rounded drawables; others draw square rectangles with the
        // background paints directly.
        if (keyRoutePair.isCustom) {
            route1RoundRect.draw(canvas);
            route2RoundRect.draw(canvas);
        }
        else {
            canvas.drawRect(route1BackgroundRect, route1BackgroundPaint);
            canvas.drawRect(route2BackgroundRect, route2BackgroundPaint);
        }

        // Drawn after the backgrounds so the shadow strips show on top of them.
        canvas.drawRect(route1ShadowRect, shadowPaint);
        canvas.drawRect(route2ShadowRect, shadowPaint);
        
        // Shows only the first character of each direction's value, so that value must be
        // non-empty.
        GraphicsUtils.drawTextCentred(canvas, textPaint, keyRoutePair.route1.direction.toValue().substring(0, 1), route1TextPoint.x, route1TextPoint.y);
        GraphicsUtils.drawTextCentred(canvas, textPaint, keyRoutePair.route2.direction.toValue().substring(0, 1), route2TextPoint.x, route2TextPoint.y);
        if (routeImage != null) {
            Paint paint = keyRoutePair.isCustom ? customRouteImagePaint : routeImagePaint;
            canvas.drawBitmap(routeImage, routeImageSrcRect, routeImageDstRect, paint);

        }
        // Only custom pairs show a title; the translate and clip are undone by restore so later
        // drawing is unaffected.
        if (keyRoutePair.isCustom) {
            canvas.save();
            canvas.translate(titleRect.left, titleTopTranslate);
            canvas.clipRect(titleClipRect);
            titleStaticLayout.draw(canvas);
            canvas.restore();
        }
        // Drawn last so the highlight covers everything beneath it. Any highlighted id that isn't
        // route 1's highlights route 2.
        if (getHighlightedRouteId() != null) {
            if (getHighlightedRouteId().equals(keyRoutePair.route1.id)) {
                route1Highlight.draw(canvas);
                if (orientation == Orientation.UpDown) {
                    GraphicsUtils.drawTextCentred(canvas, xTextPaint, strUnselect, route1XTextPoint.x, route1XTextPoint.y);
                }
                else {
                    // Side by side, route 1's mark uses the left-side helper and route 2's the
                    // right-side one.
                    GraphicsUtils.drawTextCentredVerticalLeft(canvas, xTextPaint, strUnselect, route1XTextPoint.x, route1XTextPoint.y);
                }
            }
            else {
                route2Highlight.draw(canvas);
                if (orientation == Orientation.UpDown) {
                    GraphicsUtils.drawTextCentred(canvas, xTextPaint, strUnselect, route2XTextPoint.x, route2XTextPoint.y);
                }
                else {
                    GraphicsUtils.drawTextCentredVerticalRight(canvas, xTextPaint, strUnselect, route2XTextPoint.x, route2XTextPoint.y);
                }
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Only changes the press tint; tap handling itself is left to the parent, whose result is
        // returned.
        switch(event.getAction()) {

            case MotionEvent.ACTION_UP:
                route1BackgroundPaint.setColorFilter(null);
                route2BackgroundPaint.setColorFilter(null);
                route1RoundRect.setColorFilter(null);
                route2RoundRect.setColorFilter(null);
                invalidate();
                break;

            case MotionEvent.ACTION_DOWN:
                // A touch in the 2-pixel gap or outside both halves tints nothing. Filters go on
                // both the paint and the drawable because each holds its own copy of the paint.
                if (route1BackgroundRect.contains(event.getX(), event.getY())) {
                    route1BackgroundPaint.setColorFilter(filter);
                    route1RoundRect.setColorFilter(filter);
                }
                else if (route2BackgroundRect.contains(event.getX(), event.getY())) {
                    route2BackgroundPaint.setColorFilter(filter);
                    route2RoundRect.setColorFilter(filter);
                }

                invalidate();
                break;

            // Scroll and cancel clear both tints just as a lift does, so a tint never outlives the
            // gesture.
            case MotionEvent.ACTION_SCROLL:
            case MotionEvent.ACTION_CANCEL:
                route1BackgroundPaint.setColorFilter(null);
                route2BackgroundPaint.setColorFilter(null);
                route1RoundRect.setColorFilter(null);
                route2RoundRect.setColorFilter(null);

                invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onRouteSelection(PointF point) {

        if (keyRoutePair != null) {
            // Route 1 is tested first; a point in neither half, including the centre gap, notifies
            // no one.
            if (route1BackgroundRect.contains(point.x, point.y)) {
                notifyRouteSelectionObservers(RouteExtensionsKt.Route(keyRoutePair.route1));
            } else if (route2BackgroundRect.contains(point.x, point.y)) {
                notifyRouteSelectionObservers(RouteExtensionsKt.Route(keyRoutePair.route2));
            }
        }
    }

    @Override
    public void onRouteLongClick(PointF point) {

        if (keyRoutePair != null) {
            // Same hit test as selection, but observers are told about a long press instead.
            if (route1BackgroundRect.contains(point.x, point.y)) {
                notifyRouteLongClickObservers(RouteExtensionsKt.Route(keyRoutePair.route1));
            } else if (route2BackgroundRect.contains(point.x, point.y)) {
                notifyRouteLongClickObservers(RouteExtensionsKt.Route(keyRoutePair.route2));
            }
        }
    }
}
