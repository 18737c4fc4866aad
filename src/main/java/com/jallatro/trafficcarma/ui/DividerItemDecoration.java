/*
 * Draws a divider after each RecyclerView child, below it in a vertical list or to its right in a
 * horizontal one, and reserves that space for every item through getItemOffsets. The divider's
 * thickness is its drawable's intrinsic height or width. The size-based constructors therefore
 * wrap a ColorDrawable that reports the given size.
 */
package com.jallatro.trafficcarma.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = 0;

    private Drawable mDivider;

    public static final int VERTICAL_LIST = 1;

    private int mOrientation;

    public DividerItemDecoration(final int orientation, Drawable divider) {
        mDivider = divider;

        setOrientation(orientation);
    }

    // Transparent divider of the given size
    public DividerItemDecoration(final int orientation, int size) {
        this(orientation, 0, size);
    }

    public DividerItemDecoration(final int orientation, int color, int size) {
        // A plain ColorDrawable has no intrinsic size, so both dimensions are overridden to return
        // size.
        this(orientation, new ColorDrawable(color) {
            @Override
            public int getIntrinsicWidth() {
                return size;
            }

            @Override
            public int getIntrinsicHeight() {
                return size;
            }
        });
    }

    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted; anything else throws, also when it comes through the
        // constructors.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (this.mOrientation == VERTICAL_LIST) {
            this.drawVertical(c, parent);
        } else {
            this.drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider sits just past the child's bottom margin, inside the space
            // getItemOffsets added. A child ending at 300 with an 8-pixel margin and a 2-pixel
            // divider gets a rectangle from 308 to 310, spanning the parent between its paddings.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The same placement turned sideways: it starts after the right margin, is
            // getIntrinsicWidth wide and spans the parent's height between top and bottom padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (this.mOrientation == VERTICAL_LIST) {
            // Applied to every item, the last one included, so the list ends with one divider's
            // worth of space.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
