/*
 * Base screen for editing routes. It holds the toolbar, title, recycler and add button plus an
 * injected color, divider and beans, and it builds a layout manager and divider decoration once
 * those are injected. Once views are bound, it makes the toolbar an up-navigating action bar.
 * Selecting an item starts a contextual action mode whose icons are tinted and whose hide, edit
 * and delete actions call hooks that are empty here. The mode is stopped when the activity pauses.
 */
package com.jallatro.trafficcarma.controller.route;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.controller.SelectableItemAdapter;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.DividerItemDecoration;
import com.jallatro.trafficcarma.util.GraphicsUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;

public abstract class EditRoutesActivity
    extends ApplicationActivity
    implements
        SelectableItemAdapter.OnItemSelectListener,
        androidx.appcompat.view.ActionMode.Callback
{
    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.title)
    protected ApplicationTextView title;

    @ViewById(R.id.recycler)
    protected RecyclerView recycler;

    @ViewById(R.id.addRouteButton)
    protected FloatingActionButton addRouteButton;

    @ColorRes(R.color.actionModeTint)
    protected int actionModeTint;

    @DrawableRes(R.drawable.divider_small)
    protected Drawable divider;

    @Bean
    protected ActivitySpinner activitySpinner;

    @Bean
    protected ApplicationToast toast;

    protected LinearLayoutManager linearLayoutManager;

    protected DividerItemDecoration verticalDivider;

    @AfterInject
    protected void afterInject() {
        // Runs after injection because the divider decoration needs the injected divider drawable.
        linearLayoutManager = new LinearLayoutManager(this);
        verticalDivider = new DividerItemDecoration(LinearLayoutManager.VERTICAL, divider);
    }

    @AfterViews
    protected void afterViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar can return null, so the up arrow is only enabled when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends any contextual mode so it does not remain when the user comes back to the screen.
        stopSupportActionMode();
    }

    @OptionsItem(android.R.id.home)
    protected void homeButton() {
        onBackPressed();
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder viewHolder) {
        // With no active mode, any call starts one. With a mode active, a null holder means
        // deselection and ends the mode, and a new selection only invalidates the options menu.
        if (actionMode == null)
            startSupportActionMode(this);
        else if (viewHolder == null)
            stopSupportActionMode();
        else
            supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        // Stored so onItemSelect can tell that a mode is active.
        actionMode = mode;
        mode.setTitle("1");
        mode.getMenuInflater().inflate(R.menu.activity_edit_routes_cab, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        for (int index=0; index<menu.size(); index++) {
            Drawable drawable = menu.getItem(index).getIcon();

            if (drawable != null) {
                // mutate gives this icon its own state, so the tint does not spread to other uses
                // of the same drawable resource.
                drawable.mutate();
                GraphicsUtils.setTint(drawable, actionModeTint);
            }
        }

        // Returning false tells the action mode that this call did not change the menu.
        return false;
    }

    @Override
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.hide:
                hideSelectedItem();
                return true;

            case R.id.edit:
                editSelectedItem();
                return true;

            case R.id.delete:
                deleteSelectedItem();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) { }

    /**
     * Empty by default, so the action items above do nothing until a subclass supplies these.
     */
    protected void deleteSelectedItem() { }

    protected void editSelectedItem() { }

    protected void hideSelectedItem() { }
}
