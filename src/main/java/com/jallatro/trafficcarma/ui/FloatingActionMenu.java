/*
 * Shows a root image at the bottom of a vertical column, with the items of an Android Menu as
 * clickable images stacked above it that fan out and fold back with animations. The item views
 * fill every child index before the root, in menu order, and the root is always the last child,
 * which each loop here relies on. setState is the one way to change state: it animates only
 * allowed transitions, holds a transitional value while animating and reports each step to an
 * optional callback. Tapping the root toggles collapsed and expanded. Tapping an item passes its
 * MenuItem to the listener, and a long press shows its title.
 */
package com.jallatro.trafficcarma.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.util.GraphicsUtils;

public class FloatingActionMenu extends LinearLayout {
    /**
     * COLLAPSED, EXPANDED and HIDDEN are resting states; the -ING values last only while an
     * animation runs and make the root ignore taps.
     */
    public enum State {
        COLLAPSED,
        COLLAPSING,
        EXPANDED,
        EXPANDING,
        HIDDEN,
        HIDING,
    }

    private Menu menu;

    private MenuItem.OnMenuItemClickListener menuItemClickListener;

    private ImageView menuRoot;

    private State state = State.COLLAPSED;

    /**
     * Bottom margin given to each item view; the root gets none.
     */
    private int spacing;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onPostCreate(context, attrs, defStyleAttr);
    }

    private void onPostCreate(Context context, AttributeSet attrs, int defStyleAttr) {
        setClipToPadding(false);
        // Centers each child horizontally in the column.
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);

        // The root is added before any attribute is read, so setImageDrawable and inflateMenu
        // below can use it, and items are inserted above it.
        addMenuRoot(context);

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionMenu, defStyleAttr, 0);

            int indexCount = attributes.getIndexCount();
            for (int index = 0 ; index < indexCount ; ++index) {
                int attribute = attributes.getIndex(index);

                // Indices within R.styleable.FloatingActionMenu: drawable, menu resource, spacing
                switch (attribute) {
                    case 0:
                        setImageDrawable(attributes.getDrawable(attribute));
                        break;

                    case 1:
                        inflateMenu(attributes.getResourceId(attribute, 0));
                        break;

                    case 2:
                        setSpacing(attributes.getDimensionPixelSize(attribute, 0));
                        break;
                }
            }

            attributes.recycle();
        }
    }

    private void onMenuChanged() {
        // Removes every child but the last, the root, before the item views are rebuilt.
        while (getChildCount() > 1) {
            removeViewAt(0);
        }

        setState(State.COLLAPSED);

        Menu menu = getMenu();
        // Items are added in reverse, each at index 0, so menu item 0 ends up on top. With three
        // items the order afterwards is item 0, item 1, item 2, root.
        for(int index = menu.size() - 1 ; index >= 0 ; --index) {
            addMenuItem(menu.getItem(index));
        }
    }

    private void onMenuCollapse(final IFloatingActionMenuCallback callback) {
        state = State.COLLAPSING;

        if(callback != null) {
            callback.onStateChanged(State.COLLAPSING);
        }

        // If the root image is a TransitionDrawable, its transition runs backwards in step with
        // the items folding away.
        Drawable background = menuRoot.getDrawable();
        if (background instanceof TransitionDrawable) {
            ((TransitionDrawable)background).reverseTransition(200);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder animatorSetBuilder = null;

        // Every child but the root shrinks to zero scale and alpha at once, over the set's 200 ms.
        for(int index = getChildCount() - 2 ; index >= 0 ; --index) {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    getChildAt(index),
                    PropertyValuesHolder.ofFloat("alpha", 0.0f),
                    PropertyValuesHolder.ofFloat("scaleX", 0.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.0f));

            if(animatorSetBuilder == null) {
                animatorSetBuilder = animatorSet.play(animator);
            }
            else {
                animatorSetBuilder.with(animator);
            }
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for(int index = getChildCount() - 2 ; index >= 0 ; --index) {
                    // GONE takes the hidden items out of the layout so the column shrinks back to
                    // the root.
                    getChildAt(index).setVisibility(View.GONE);
                }

                FloatingActionMenu.this.state = State.COLLAPSED;

                if(callback != null) {
                    callback.onStateChanged(State.COLLAPSED);
                }
            }
        });

        animatorSet.setDuration(200).start();
    }

    private void onMenuExpand(final IFloatingActionMenuCallback callback) {
        state = State.EXPANDING;

        if(callback != null) {
            callback.onStateChanged(State.EXPANDING);
        }

        Drawable background = menuRoot.getDrawable();
        if (background instanceof TransitionDrawable) {
            ((TransitionDrawable)background).startTransition(200);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet.Builder animatorSetBuilder = null;

        // size is the index of the item nearest the root, and each delay is (size - index) * 75 +
        // 50 ms, so items appear from the root upward. With three items, child 2 starts at 50 ms,
        // child 1 at 125 ms and child 0 at 200 ms.
        final int size = getChildCount() - 2;
        for(int index = size ; index >= 0 ; --index) {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                    getChildAt(index),
                    PropertyValuesHolder.ofFloat("alpha", 1.0f),
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f));

            animator.setStartDelay((size - index) * 75 + 50);

            if(animatorSetBuilder == null) {
                animatorSetBuilder = animatorSet.play(animator);
            }
            else {
                animatorSetBuilder.with(animator);
            }
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Items become VISIBLE at the start so they can grow from zero scale; until then
                // they stay GONE.
                for(int index = getChildCount() - 2 ; index >= 0 ; --index) {
                    getChildAt(index).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FloatingActionMenu.this.state = State.EXPANDED;

                if(callback != null) {
                    callback.onStateChanged(State.EXPANDED);
                }
            }
        });

        animatorSet.setDuration(200).start();
    }

    private void onMenuHide(final IFloatingActionMenuCallback callback) {
        state = State.HIDING;

        if(callback != null) {
            callback.onStateChanged(State.HIDING);
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                menuRoot,
                PropertyValuesHolder.ofFloat("alpha", 0.0f),
                PropertyValuesHolder.ofFloat("scaleX", 0.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the root has shrunk it is made GONE; onMenuShow makes it visible again
                // before growing it.
                menuRoot.setVisibility(View.GONE);

                FloatingActionMenu.this.state = State.HIDDEN;

                if(callback != null) {
                    callback.onStateChanged(State.HIDDEN);
                }
            }
        });
        animatorSet.setDuration(200).start();
    }

    private void onMenuItemClick(View menuItem) {
        if(menuItemClickListener != null) {
            // The tag holds the MenuItem set in addMenuItem. With no listener set, taps do
            // nothing.
            MenuItem menuItemAction = (MenuItem)menuItem.getTag();
            menuItemClickListener.onMenuItemClick(menuItemAction);
        }
    }

    private boolean onMenuItemLongClick(View menuItem) {
        MenuItem menuItemAction = (MenuItem)menuItem.getTag();

        Context context = getContext();
        DisplayMetrics metrics = GraphicsUtils.getDisplayMetrics(context);

        Toast toast = Toast.makeText(context, menuItemAction.getTitle(), Toast.LENGTH_SHORT);
        View view = toast.getView();

        int[] xy = new int[2];
        menuItem.getLocationOnScreen(xy);

        int x = xy[0];
        int y = xy[1];
        int height = menuItem.getHeight();

        // The toast view is measured against the screen size with no limit, so its width and
        // height are known before it is placed.
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.UNSPECIFIED));
        int toastWidth = view.getMeasuredWidth();
        int toastHeight = view.getMeasuredHeight();

        // Places the toast left of the item with a 16 dp gap. For an item at y 1000 that is 56 px
        // tall and a toast 100 px tall, toastY is 1000 - 28 - 44 = 928.
        int toastX = x - toastWidth - GraphicsUtils.dpToPixel(context, 16);
        int toastY = y - (height / 2) - (toastHeight - height);

        toast.setGravity(Gravity.TOP | Gravity.LEFT, toastX, toastY);
        toast.show();

        // Returning true consumes the long press so the item's click does not also fire.
        return true;
    }

    private void onMenuShow(final IFloatingActionMenuCallback callback) {
        // While the root grows back the state reads COLLAPSING, so taps on the root are ignored
        // until it settles on COLLAPSED.
        state = State.COLLAPSING;

        if(callback != null) {
            callback.onStateChanged(State.COLLAPSING);
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                menuRoot,
                PropertyValuesHolder.ofFloat("alpha", 1.0f),
                PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                menuRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FloatingActionMenu.this.state = State.COLLAPSED;

                if(callback != null) {
                    callback.onStateChanged(State.COLLAPSED);
                }
            }
        });
        animatorSet.setDuration(200).start();
    }

    private void onMenuToggle(View view) {
        // Only the two resting states toggle; a tap during any animation, or while hidden, does
        // nothing.
        if(state == State.COLLAPSED) {
            setState(State.EXPANDED);
        }
        else if(state == State.EXPANDED) {
            setState(State.COLLAPSED);
        }
    }

    private void addMenuRoot(Context context) {
        menuRoot = new ImageView(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuRoot.setLayoutParams(layoutParams);
        menuRoot.setOnClickListener(this::onMenuToggle);

        addView(menuRoot);
    }

    private void addMenuItem(MenuItem menuItem) {
        Context context = getContext();

        ImageView menuItemImage = new ImageView(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Uses the spacing known now; setSpacing updates views that were already added.
        layoutParams.bottomMargin = spacing;

        Drawable icon = menuItem.getIcon();

        // New items start at zero alpha and scale and GONE, which matches the collapsed look that
        // onMenuExpand animates from.
        menuItemImage.setAlpha(0.0f);
        menuItemImage.setImageDrawable(icon);
        menuItemImage.setLayoutParams(layoutParams);
        menuItemImage.setScaleX(0.0f);
        menuItemImage.setScaleY(0.0f);
        menuItemImage.setTag(menuItem);
        menuItemImage.setVisibility(View.GONE);
        menuItemImage.setOnClickListener(this::onMenuItemClick);
        menuItemImage.setOnLongClickListener(this::onMenuItemLongClick);

        addView(menuItemImage, 0);
    }

    private Menu getMenu() {
        if(menu == null) {
            // Created once and then reused, so each inflateMenu call adds to the items already
            // there.
            menu = new MenuBuilder(getContext());
        }

        return menu;
    }

    private MenuInflater getMenuInflater() {
        return new SupportMenuInflater(getContext());
    }

    public void inflateMenu(int menuId) {
        // Each call rebuilds every item view from the whole menu.
        getMenuInflater().inflate(menuId, getMenu());
        onMenuChanged();
    }

    public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setImageDrawable(Drawable drawable) {
        menuRoot.setImageDrawable(drawable);
    }

    public void setSpacing(int value) {
        spacing = value;
        // Stops one before the end so the root keeps no margin. The value is also kept for items
        // added later, so the order of the spacing and menu attributes does not matter.
        for (int index = 0 ; index < getChildCount() - 1 ; ++index) {
            LayoutParams layoutParams = (LayoutParams)getChildAt(index).getLayoutParams();
            layoutParams.bottomMargin = value;
        }
    }

    public void setState(State value) {
        setState(value, null);
    }

    public void setState(State value, final IFloatingActionMenuCallback callback) {
        // Only these five transitions do anything; any other request, including one made
        // mid-animation or one for the current state, is ignored.
        if(value == State.COLLAPSED && state == State.EXPANDED) {
            onMenuCollapse(callback);
        }
        else if(value == State.COLLAPSED && state == State.HIDDEN) {
            onMenuShow(callback);
        }
        else if(value == State.EXPANDED && state == State.COLLAPSED) {
            onMenuExpand(callback);
        }
        else if(value== State.HIDDEN && state == State.COLLAPSED) {
            onMenuHide(callback);
        }
        else if(value == State.HIDDEN && state == State.EXPANDED) {
            // From EXPANDED to HIDDEN the items fold first. An internal callback starts the hide
            // once COLLAPSED is reached, so the caller's callback sees only HIDING and HIDDEN.
            onMenuCollapse(new IFloatingActionMenuCallback() {
                @Override
                public void onStateChanged(State value) {
                    if(value == State.COLLAPSED) {
                        onMenuHide(callback);
                    }
                }
            });
        }
    }


}
