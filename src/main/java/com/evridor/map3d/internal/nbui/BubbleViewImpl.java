/*
 * Draws a map pin's information bubble. It picks one of four placements around the pin from where
 * the pin sits on the map. It then renders a selected and a normal bitmap by stretching a
 * nine-patch background to fit the title and subtitle, and paints the bitmap for the current
 * selection state at the anchor plus that placement's offset. Show, move, hide, remove and start
 * requests are posted as runnables to the activity's UI thread. A touch inside the bubble's
 * rectangle switches it to the selected bitmap. Text must be set with setData before a placement
 * is first chosen, because rendering measures it and runs only when the placement changes.
 */
package com.evridor.map3d.internal.nbui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evridor.mapkit3d.R;

/**
 * Implementation BubbleView. This may contain View specific information.
 */
public class BubbleViewImpl extends FrameLayout {

    /**
     * Chosen by updateBubbleType from the pin's region of the map; in updateLayout each value
     * selects a background drawable and an offset from the anchor. NONE is the initial value and
     * renders nothing.
     */
    public static enum PinPosition {
        NONE, LEFT_BOTTOM, LEFT_TOP, RIGHT_BOTTOM, RIGHT_TOP
    }

    /**
     * Point in this view's coordinates to which bubble offsets are added, both for drawing and for
     * touch hit-testing.
     */
    PointF anchor;

    /**
     * Chooses which bitmap doDraw paints; a touch inside the bubble sets it to true, and nothing
     * in this class sets it back to false after construction.
     */
    boolean selected = false;
    
    /**
     * Fractions of map width and height that split the map into left/right and top/bottom regions
     * in updateBubbleType.
     */
    private static final float widthThreshold = 0.75f;
    
    private static final float heightThreshold = 0.2f;
    
    private Activity activity;
    
    private PinPosition bubbleType = PinPosition.NONE;
    
    private BubbleInfo normalBubbleInfo;
    
    private Bitmap normalBitmap;
    
    private BubbleInfo selectedBubbleInfo;
    
    private Bitmap selectedBitmap;

    private Paint paint;

    /**
     * The context is cast to Activity, so it must be one; its resources and UI thread are used
     * throughout. Both BubbleInfo objects get the same tail offsets from dimension resources, and
     * the view starts hidden.
     */
    public BubbleViewImpl(Context context) {
        super(context);
        anchor = new PointF(0, 0);
        activity = (Activity) context;
        selected = false;
        selectedBubbleInfo = new BubbleInfo(true);
        normalBubbleInfo = new BubbleInfo(false);
        int tailOffsetX = activity.getResources().getDimensionPixelSize(
                R.dimen.mapkit3d_bubble_offset_x);
        int tailOffsetY = activity.getResources().getDimensionPixelSize(
                R.dimen.mapkit3d_bubble_offset_y);
        selectedBubbleInfo.setTailOffsetX(tailOffsetX);
        selectedBubbleInfo.setTailOffsetY(tailOffsetY);
        normalBubbleInfo.setTailOffsetX(tailOffsetX);
        normalBubbleInfo.setTailOffsetY(tailOffsetY);
        setVisibility(View.GONE);
        invalidate();
        // do onDraw callback
        setWillNotDraw(false);
    }

    /**
     * Re-renders both bitmaps for the current bubbleType and sets offsets so the anchor lands on
     * the tail corner. For LEFT_BOTTOM with a bubble 80 px high and the anchor at y 300, offsetY
     * is -80, so the bubble spans y 220 to 300 to the right of the anchor. RIGHT types shift left
     * by the full width, and TOP types hang below the anchor. NONE recycles but renders nothing.
     */
    private void updateLayout() {
        recycleBubbleInfos();
        switch (bubbleType) {
        case LEFT_BOTTOM:
            selectedBubbleInfo = renderBubble(R.drawable.bubble_left_up_on,
                    selectedBubbleInfo);
            normalBubbleInfo = renderBubble(R.drawable.bubble_left_up_off,
                    normalBubbleInfo);
            selectedBubbleInfo.setOffsetX(0);
            selectedBubbleInfo.setOffsetY(-selectedBubbleInfo.getHeight());
            normalBubbleInfo.setOffsetX(0);
            normalBubbleInfo.setOffsetY(-normalBubbleInfo.getHeight());
            break;
        case LEFT_TOP:
            selectedBubbleInfo = renderBubble(R.drawable.bubble_left_down_on,
                    selectedBubbleInfo);
            normalBubbleInfo = renderBubble(R.drawable.bubble_left_down_off,
                    normalBubbleInfo);
            selectedBubbleInfo.setOffsetX(0);
            selectedBubbleInfo.setOffsetY(0);
            normalBubbleInfo.setOffsetX(0);
            normalBubbleInfo.setOffsetY(0);
            break;
        case RIGHT_BOTTOM:
            selectedBubbleInfo = renderBubble(R.drawable.bubble_right_up_on,
                    selectedBubbleInfo);
            normalBubbleInfo = renderBubble(R.drawable.bubble_right_up_off,
                    normalBubbleInfo);
            selectedBubbleInfo.setOffsetX(-selectedBubbleInfo.getWidth());
            selectedBubbleInfo.setOffsetY(-selectedBubbleInfo.getHeight());
            normalBubbleInfo.setOffsetX(-normalBubbleInfo.getWidth());
            normalBubbleInfo.setOffsetY(-normalBubbleInfo.getHeight());
            break;
        case RIGHT_TOP:
            selectedBubbleInfo = renderBubble(R.drawable.bubble_right_down_on,
                    selectedBubbleInfo);
            normalBubbleInfo = renderBubble(R.drawable.bubble_right_down_off,
                    normalBubbleInfo);
            selectedBubbleInfo.setOffsetX(-selectedBubbleInfo.getWidth());
            selectedBubbleInfo.setOffsetY(0);
            normalBubbleInfo.setOffsetX(-normalBubbleInfo.getWidth());
            normalBubbleInfo.setOffsetY(0);
            break;
        default:
            break;

        }
    }
    
    /**
     * Calls recycle on both infos when present; once either reports isRecycled, doDraw skips
     * drawing.
     */
    final void recycleBubbleInfos(){
        if(selectedBubbleInfo != null){
            selectedBubbleInfo.recycle();
        }
        if(normalBubbleInfo != null){
            normalBubbleInfo.recycle();
        }
    }
    
    private void recycleBitmaps(){
        if(selectedBitmap != null && !selectedBitmap.isRecycled()){
            selectedBitmap.recycle();
        }
        if(normalBitmap != null && !normalBitmap.isRecycled()){
            normalBitmap.recycle();
        }
    }

    /**
     * Example: on a 1000 by 800 map, a pin at (700, 150) is left of 750 and above 160, giving
     * LEFT_TOP; a pin at (800, 500) gives RIGHT_BOTTOM. Map size comes from the container of the
     * most recently created BubbleViewMgr.
     */
    final void updateBubbleType(float pinX, float pinY){
        float mapW = BubbleViewMgr.getMapWidth();
        float mapH = BubbleViewMgr.getMapHeight();
        if (pinX < widthThreshold * mapW) {
            if ((pinY < heightThreshold * mapH)) {
                setBubbleType(PinPosition.LEFT_TOP);
            } else {
                setBubbleType(PinPosition.LEFT_BOTTOM);
            }
        } else {
            if ((pinY < heightThreshold * mapH)) {
                setBubbleType(PinPosition.RIGHT_TOP);
            } else {
                setBubbleType(PinPosition.RIGHT_BOTTOM);
            }
        }
    }
    
    /**
     * Subtitle text uses the default typeface and the subtitle size. Its colour depends on whether
     * the bitmap being rendered is the selected one.
     */
    private TextPaint createSubTitlePaint(boolean isSelected) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(activity.getResources().getDimensionPixelSize(
                R.dimen.mapkit3d_bubble_sub_tittle_test_size));
        textPaint.setAntiAlias(true);
        if (isSelected) {
            textPaint.setColor(this.getResources().getColor(
                    R.color.bubble_selected_text_color));
        } else {
            textPaint.setColor(this.getResources().getColor(
                    R.color.bubble_text_color));
        }
        return textPaint;
    }

    /**
     * Same as the subtitle paint, but bold and sized from the title dimension.
     */
    private TextPaint createTitlePaint(boolean isSelected) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(activity.getResources().getDimensionPixelSize(
                R.dimen.mapkit3d_bubble_tittle_test_size));
        textPaint.setAntiAlias(true);
        if (isSelected) {
            textPaint.setColor(this.getResources().getColor(
                    R.color.bubble_selected_text_color));
        } else {
            textPaint.setColor(this.getResources().getColor(
                    R.color.bubble_text_color));
        }
        return textPaint;
    }

    /**
     * updateLayout runs only here, and only when the type differs from the current one. Calling it
     * again with the same type keeps the existing bitmaps even if setData has changed the text.
     */
    private void setBubbleType(PinPosition ptype) {
        if (bubbleType != ptype) {
            bubbleType = ptype;
            updateLayout();
        }
    }

    /**
     * Draws nothing if either info reports recycled. Otherwise it paints the selected or normal
     * icon with its top-left corner at the anchor plus that info's offset.
     */
    public void doDraw(Canvas canvas, Paint paint) {
        if (selectedBubbleInfo.isRecycled() || normalBubbleInfo.isRecycled()) {
            return;
        }
        BubbleInfo bubbleInfo;
        if (selected) {
            bubbleInfo = selectedBubbleInfo;
        } else {
            bubbleInfo = normalBubbleInfo;
        }
        float x = anchor.x + bubbleInfo.getOffsetX();
        float y = anchor.y + bubbleInfo.getOffsetY();
        canvas.drawBitmap(bubbleInfo.getIcon(), x, y, paint);
    }

    public void hidePinBubble() {
        activity.runOnUiThread(new BubbleViewHideRunnable(this));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The Paint is created on the first draw and reused afterwards.
        if(paint == null){
            paint = new Paint();
        }
        doDraw(canvas, paint);
    }

    public void onStart() {
        activity.runOnUiThread(new BubbleViewDismissRunnable(this));
    }

    /**
     * Hit-tests against the selected bubble's rectangle even while the normal one is shown; the
     * two can differ in size when their background drawables differ. A hit consumes the event, and
     * the view is redrawn only on the first switch to selected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(selectedBubbleInfo == null){
            return super.onTouchEvent(event);
        }
        float x = anchor.x + selectedBubbleInfo.getOffsetX();
        float y = anchor.y + selectedBubbleInfo.getOffsetY();
        RectF rect = new RectF(x, y, x + selectedBubbleInfo.getWidth(), y
                + selectedBubbleInfo.getHeight());
        boolean cantains = rect.contains(event.getX(), event.getY());
        if (cantains) {
            if (!selected) {
                selected = true;
                invalidate();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void removePinBubble() {
        activity.runOnUiThread(new BubbleViewRemoveRunnable(this));
    }

    /**
     * Returns without effect if either info is null. Both strings go to both infos and must be
     * non-null before rendering, since renderBubble calls length() on them.
     */
    public void setData(String title, String shortAddress) {
        if (selectedBubbleInfo == null || normalBubbleInfo == null) {
            return;
        }
        selectedBubbleInfo.setTitle(title);
        selectedBubbleInfo.setSubTitle(shortAddress);
        normalBubbleInfo.setTitle(title);
        normalBubbleInfo.setSubTitle(shortAddress);
    }

    public void showPinBubble(float pinX, float pinY, int iconId) {
        activity.runOnUiThread(new BubbleViewShowRunnable(this, pinX, pinY));
    }

    public void updatePinBubble(float pinX, float pinY, int iconId) {
        activity.runOnUiThread(new BubbleViewMoveRunnable(this, pinX, pinY));
    }

    /**
     * Builds the bubble bitmap for one info. The decoded bitmap is used only for its natural size
     * and is recycled right after; the nine-patch drawable of the same resource is stretched to
     * the final size. Width is the wider text line plus its side margins, plus the tail offset,
     * but never less than the background width. Example: a 100 px title with 10 px margins gives
     * 120, a 90 px subtitle with 8 px margins gives 106, and a 12 px tail gives 132; a 60 px
     * background leaves 132.
     */
    private BubbleInfo renderBubble(int res, BubbleInfo info) {
        Bitmap backgroud = BitmapFactory.decodeResource(getResources(), res);
        NinePatchDrawable ninePatch = (NinePatchDrawable) getResources()
                .getDrawable(res);
        TextPaint titilePaint = createTitlePaint(info.isSelected());
        TextPaint subTitlePaint = createSubTitlePaint(info.isSelected());
        Rect titileRect = new Rect();
        titilePaint.getTextBounds(info.getTitle(), 0, info.getTitle().length(),
                titileRect);
        Rect subTitileRect = new Rect();
        subTitlePaint.getTextBounds(info.getSubTitle(), 0, info.getSubTitle()
                .length(), subTitileRect);
        int titleMarginLeftRight = activity.getResources()
                .getDimensionPixelSize(
                        R.dimen.mapkit3d_bubble_tittle_margin_left_right);
        int subTitleMarginLeftRight = activity.getResources()
                .getDimensionPixelSize(
                        R.dimen.mapkit3d_bubble_sub_tittle_margin_left_right);
        int titleBorder = activity.getResources().getDimensionPixelSize(
                R.dimen.mapkit3d_bubble_tittle_border);
        int titleMarginTopBottom = activity.getResources()
                .getDimensionPixelSize(
                        R.dimen.mapkit3d_bubble_tittle_margin_top_bottom);
        int titileWidth = titileRect.width() + titleMarginLeftRight * 2;
        int subTitileWidth = subTitileRect.width() + subTitleMarginLeftRight
                * 2;
        int wordsWidth = titileWidth > subTitileWidth ? titileWidth
                : subTitileWidth;
        int wordsHeight = titileRect.height() + subTitileRect.height();
        int backWidth = backgroud.getWidth();
        int backHeight = backgroud.getHeight();
        int width = wordsWidth + info.getTailOffsetX();
        // Height stacks both text heights, the top and bottom margins, the gap between lines and
        // the tail, again never less than the background height.
        int height = wordsHeight + titleMarginTopBottom * 2 + titleBorder
                + info.getTailOffsetY();

        width = backWidth > width ? backWidth : width;
        height = backHeight > height ? backHeight : height;
        info.setWidth(width);
        info.setHeight(height);

        Bitmap bubble = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        backgroud.recycle();
        Canvas canvas = new Canvas(bubble);
        ninePatch.setBounds(0, 0, width, height);
        ninePatch.draw(canvas);

        int startDrawY = 0;
        int startSubDrawY = 0;
        // Text y values are baselines. When the bubble hangs below the anchor, the tail is at the
        // top, so both lines move down by the tail height. The subtitle baseline sits one border
        // plus its own height below the title baseline.
        if (bubbleType == PinPosition.LEFT_TOP
                || bubbleType == PinPosition.RIGHT_TOP) {
            startDrawY = titleMarginTopBottom + titileRect.height()
                    + info.getTailOffsetY();
            startSubDrawY = startDrawY + titleBorder + subTitileRect.height();
        } else {
            startDrawY = titleMarginTopBottom + titileRect.height();
            startSubDrawY = startDrawY + titleBorder + subTitileRect.height();
        }
        int startDrawX = titleMarginLeftRight;
        int startSubDrawX = subTitleMarginLeftRight;
        // Left types have the tail on the left edge, so the text shifts right by the tail width.
        if (bubbleType == PinPosition.LEFT_TOP
                || bubbleType == PinPosition.LEFT_BOTTOM) {
            startDrawX += info.getTailOffsetX();
            startSubDrawX += info.getTailOffsetX();
        }
        canvas.drawText(info.getTitle(), startDrawX, startDrawY, titilePaint);
        canvas.drawText(info.getSubTitle(), startSubDrawX, startSubDrawY,
                subTitlePaint);
        recycleBitmaps();
        info.setIcon(bubble);
        return info;
    }

}
