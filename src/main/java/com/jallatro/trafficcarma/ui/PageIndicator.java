/*
 * Draws a horizontal row of pageCount circles and fills the one at selectedIdx with the "selected"
 * paints, as a page position marker. Colors, spacing and page count come from XML attributes in
 * init and can later be changed through setters that update the matching Paint and redraw. Circle
 * size is derived in onMeasure from an exact height, and onDraw reuses the radius and circleOffset
 * saved there. Changes that alter width (spacing, page count) also request a new layout.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jallatro.trafficcarma.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageIndicator extends View {

    private static final Logger log = LoggerFactory.getLogger(PageIndicator.class);
    /**
     * Used both as the field default and as the fallback when the spacing attribute is absent.
     */
    private static final int DEFAULT_SPACING = 15;
    private static final int STROKE_WIDTH = 4;

    // Public
    protected int unselectedOutlineColor = Color.BLACK;
    protected int unselectedFillColor = Color.WHITE;
    protected int selectedOutlineColor = Color.BLACK;
    protected int selectedFillColor = Color.BLACK;
    protected int spacing = DEFAULT_SPACING;
    protected int pageCount = 1;

    // Painters
    private Paint selectedOutlinePaint = new Paint();
    private Paint selectedFillPaint = new Paint();
    private Paint unselectedOutlinePaint = new Paint();
    private Paint unselectedFillPaint = new Paint();

    // State
    private int selectedIdx = 0;
    /**
     * Set only in onMeasure when the height is EXACTLY; until then it is 0, so circles are drawn
     * with zero radius.
     */
    private int radius;
    /**
     * Distance between neighbouring circle centers: one diameter plus the gap.
     */
    private int circleOffset;

    public PageIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    // Set default values and apply attributes
    private void init(Context context, AttributeSet attrs) {

        // Apply attributes
        if (attrs != null) {
            // Only the theme and attrs are consulted; style arguments given to the constructors
            // are not passed on here.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.PageIndicator,
                    0, 0);

            try {
                // Each fallback equals the field's initializer, so an attribute missing from XML
                // leaves that setting unchanged.
                unselectedOutlineColor = a.getColor(5, Color.BLACK);
                unselectedFillColor = a.getColor(4, Color.WHITE);
                selectedOutlineColor = a.getColor(3, Color.BLACK);
                selectedFillColor = a.getColor(2, Color.BLACK);
                spacing = a.getDimensionPixelSize(0, DEFAULT_SPACING);
                pageCount = a.getInteger(1, 1);
            } finally {
                // Recycled in finally so the TypedArray is returned even if a read throws.
                a.recycle();
            }
        }

        // Makes sure the framework calls onDraw for this view.
        this.setWillNotDraw(false);

        // Setup painters
        selectedOutlinePaint.setStyle(Paint.Style.STROKE);
        selectedOutlinePaint.setStrokeWidth(STROKE_WIDTH);
        selectedOutlinePaint.setColor(selectedOutlineColor);

        selectedFillPaint.setStyle(Paint.Style.FILL);
        selectedFillPaint.setColor(selectedFillColor);

        unselectedOutlinePaint.setStyle(Paint.Style.STROKE);
        unselectedOutlinePaint.setStrokeWidth(STROKE_WIDTH);
        unselectedOutlinePaint.setColor(unselectedOutlineColor);

        unselectedFillPaint.setStyle(Paint.Style.FILL);
        unselectedFillPaint.setColor(unselectedFillColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int suggestedHeight;

        // Without an exact height there is nothing to size the circles from, so the default
        // measurement is used and radius/circleOffset are not updated.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Fall back to the suggested size when not given Exactly
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Example: height 40 with top and bottom padding 4 gives usable height 32, radius 16 and,
        // with spacing 15, circleOffset 47.
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Account for padding
        suggestedHeight = height - (this.getPaddingTop() + this.getPaddingBottom());

        // Setup circle sizing
        radius = suggestedHeight / 2;
        circleOffset = spacing + (radius * 2);

        // Determine suggested width
        int totalCircles = pageCount;
        // Each circle takes one diameter (the usable height) of width. With 3 pages, zero side
        // padding and the numbers above: 32*3 = 96 plus 15*2 = 30 gaps gives a width of 126.
        int requiredWidth = this.getPaddingLeft() + this.getPaddingRight() + (suggestedHeight * totalCircles);
        int requiredSpacing = spacing * (totalCircles - 1);
        int suggestedWidth = requiredWidth + requiredSpacing;

        int widthSpec = MeasureSpec.makeMeasureSpec(suggestedWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        setMeasuredDimension(widthSpec, heightSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Determine first circle position
        int startX = (canvas.getWidth() / 2) - (this.getMeasuredWidth() / 2);
        // The row starts half the measured width left of the canvas center, then moves in by left
        // padding and one radius so startX is the first circle's center.
        startX = startX + this.getPaddingLeft() + radius;
        int yPos = this.getPaddingTop() + radius;
        int xPos = startX;

        // Fill is drawn before outline so the stroke stays visible on top; circles are spaced
        // circleOffset apart.
        for (int i = 0; i < pageCount; i++) {

            // selectedIdx is not bounds-checked, so a value outside 0..pageCount-1 leaves every
            // circle drawn unselected.
            if (i == selectedIdx) {
                canvas.drawCircle(xPos, yPos, radius, selectedFillPaint);
                canvas.drawCircle(xPos, yPos, radius, selectedOutlinePaint);
            } else {
                canvas.drawCircle(xPos, yPos, radius, unselectedFillPaint);
                canvas.drawCircle(xPos, yPos, radius, unselectedOutlinePaint);
            }

            xPos += circleOffset;
        }
    }

    // Getters/Setter
    public int getUnselectedOutlineColor() {
        return unselectedOutlineColor;
    }

    public void setUnselectedOutlineColor(int unselectedOutlineColor) {
        // Color setters only invalidate, since a color change does not alter size.
        this.unselectedOutlineColor = unselectedOutlineColor;
        unselectedOutlinePaint.setColor(unselectedOutlineColor);
        invalidate();
    }

    public int getUnselectedFillColor() {
        return unselectedFillColor;
    }

    public void setUnselectedFillColor(int unselectedFillColor) {
        this.unselectedFillColor = unselectedFillColor;
        unselectedFillPaint.setColor(unselectedFillColor);
        invalidate();
    }

    public int getSelectedOutlineColor() {
        return selectedOutlineColor;
    }

    public void setSelectedOutlineColor(int selectedOutlineColor) {
        this.selectedOutlineColor = selectedOutlineColor;
        selectedOutlinePaint.setColor(selectedOutlineColor);
        invalidate();
    }

    public int getSelectedFillColor() {
        return selectedFillColor;
    }

    public void setSelectedFillColor(int selectedFillColor) {
        this.selectedFillColor = selectedFillColor;
        selectedFillPaint.setColor(selectedFillColor);
        invalidate();
    }

    public int getSpacing() {
        return spacing;
    }

    /**
     * Spacing feeds both measured width and circleOffset, so a layout pass is requested along with
     * the redraw.
     */
    public void setSpacing(int spacing) {
        if (spacing < 0)
            throw new IllegalArgumentException("Must be greater than or equal to 0");

        this.spacing = spacing;
        invalidate();
        requestLayout();
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        if (pageCount < 1)
            throw new IllegalArgumentException("Must be greater than or equal to 1");

        // Setting the current count is a no-op and keeps the present selection.
        if (pageCount == this.pageCount)
            return;

        this.pageCount = pageCount;
        // A new count resets the selection to the first circle, so the old index can't exceed the
        // new range.
        selectedIdx = 0;
        invalidate();
        requestLayout();
    }

    public int getSelectedIdx() {
        return selectedIdx;
    }

    public void setSelectedIdx(int selectedIdx) {
        // Only redraws; the row's size does not depend on the selection.
        this.selectedIdx = selectedIdx;
        invalidate();
    }
}
