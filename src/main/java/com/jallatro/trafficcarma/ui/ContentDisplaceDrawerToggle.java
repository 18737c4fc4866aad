/*
 * Extends the action bar drawer toggle so the content frame moves sideways in step with the drawer
 * as it slides. It also holds a one-shot Runnable that runs after the drawer has fully closed.
 */
package com.jallatro.trafficcarma.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer toggle that slides the content beside the drawer as it opens, and runs the Runnable given
 * last once the drawer has closed.
 */
public class ContentDisplaceDrawerToggle extends ActionBarDrawerToggle {
    private final Activity activity;
    private final int contentFrameId;
    private final int gravity;
    private Runnable runnable;

    public ContentDisplaceDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                       int openDrawerContentDescRes, int closeDrawerContentDescRes,
                                       int contentFrameId, int gravity) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
        this.contentFrameId = contentFrameId;
        this.gravity = gravity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        // The content view is looked up on each slide; if no view has that id, only the toggle's
        // own behaviour runs.
        View content = activity.findViewById(contentFrameId);
        if (content != null) {
            // The offset is the drawer's width times the slide fraction. For example, a 300 px
            // drawer halfway open moves the content 150 px: to the right for a START drawer and to
            // the left for any other gravity.
            float offset = drawerView.getWidth() * slideOffset;
            content.setTranslationX(gravity == GravityCompat.START ? offset : -offset);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // The field is cleared before the runnable runs, so each runnable runs only once and may
        // itself call setRunnable for the next close.
        Runnable run = runnable;
        runnable = null;
        if (run != null) run.run();
    }

    /**
     * This replaces any runnable still waiting, so only the latest one runs on the next close.
     */
    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }
}
