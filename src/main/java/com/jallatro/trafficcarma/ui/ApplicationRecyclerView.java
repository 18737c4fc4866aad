/*
 * A RecyclerView that takes an optional divider drawable and a layout-manager code from its layout
 * attributes while it is being constructed. onPostCreate walks the attributes that were set. It
 * routes a divider through setDivider, which adds a DividerItemDecoration, and routes a code
 * through the int overload of setLayoutManager, which turns it into a RecyclerView.LayoutManager.
 * The LayoutManager annotation lists the accepted codes, and that list is checked only at compile
 * time.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Recycler view that can be configured with a divider and layout manager from layout attributes
 */
public class ApplicationRecyclerView extends RecyclerView {
    /**
     * The only code that setLayoutManager(int) acts on. Any other value is ignored there.
     */
    public static final int LINEAR_LAYOUT_MANAGER = 0;

    /**
     * Quick annotation for the supported layout manager types
     */
    @IntDef(
            flag = false,
            value = {
                LINEAR_LAYOUT_MANAGER,
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutManager {
    }

    public ApplicationRecyclerView(Context context) {
        this(context, null);
    }

    public ApplicationRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ApplicationRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onPostCreate(context, attrs, defStyleAttr);
    }

    /**
     * Establish the divider and layout manager
     * @param context Android Application Context
     * @param attrs Our attribute set
     * @param defStyleAttr Our defined style or 0
     */
    private void onPostCreate(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // With no attribute set, neither a divider nor a layout manager is configured here, so the
        // caller has to supply a layout manager in code.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ApplicationRecyclerView, defStyleAttr, 0);
            int count = array.getIndexCount();

            for (int i = 0; i < count; i++) {
                int attr = array.getIndex(i);

                // The cases match positions in the styleable array, as returned by getIndex.
                switch (attr) {
                    case 0: // divider
                        int resourceId = array.getResourceId(attr, 0);
                        setDivider(AppCompatResources.getDrawable(context, resourceId));
                        break;
                    case 1: // layout manager
                        // The -1 fallback matches no case, so an unreadable value leaves the
                        // layout manager unset.
                        int type = array.getInt(attr, -1);
                        setLayoutManager(type);
                }
            }

            array.recycle();
        }
    }

    /**
     * Each call adds one more decoration instead of replacing the previous one, so repeated calls
     * stack dividers.
     */
    public void setDivider(Drawable drawable) {
        addItemDecoration(new DividerItemDecoration(1, drawable));
    }

    /**
     * Overloads RecyclerView's own setLayoutManager. For example, 0 installs a vertical,
     * non-reversed LinearLayoutManager, while an unknown code leaves the current manager
     * untouched.
     */
    public void setLayoutManager(@LayoutManager int layoutManager) {
        Context context = getContext();
        switch (layoutManager) {
            case LINEAR_LAYOUT_MANAGER:
                setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                break;
        }
    }

}
