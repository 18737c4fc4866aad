/*
 * Bubble that holds its title and subtitle and creates the view-backed BubbleViewImpl lazily on
 * the first show. Until then, hide, remove and update do nothing, because they check for the
 * implementation instead of creating it.
 */
package com.evridor.map3d.internal.nbui;

import com.evridor.map3d.model.Bubble;

import java.text.DecimalFormat;

public class BubbleView implements Bubble {

    private BubbleViewImpl bubbleViewImpl = null;
    private String title = "TITLE";
    private String subTitle = "SUBTITLE";

    public BubbleView(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public BubbleView(double latitude, double longitude) {
        this.title = "Location";
        // Each coordinate gets at least one integer digit and exactly two decimals; for example,
        // 37.7749, -122.4194 becomes "37.77, -122.42".
        DecimalFormat df = new DecimalFormat("##0.00");
        this.subTitle = df.format(latitude) + ", " + df.format(longitude);
    }

    private void ensureImpl() {
        if (bubbleViewImpl == null) {
            // The context comes from BubbleViewMgr at the first show, and the stored title and
            // subtitle are pushed into the view once, here.
            bubbleViewImpl = new BubbleViewImpl(BubbleViewMgr.getBubbleViewMgrContext());
            bubbleViewImpl.setData(title, subTitle);
        }
    }

    public static BubbleView getBubble(double latitude, double longitude) {
        return new BubbleView(latitude, longitude);
    }

    public static BubbleView getStaticPoiBubble(String displayName, String country) {
        return new BubbleView(displayName, country);
    }    
    
    public static BubbleView getTrafficIncidentBubble(String description, int type, int severity, long startTime, long endTime, long updateTime, String tileX, String tileY, double latitude, double longitude) {
        return new BubbleView(tileY, tileX);
    }

    @Override
    public void hide() {
        if (bubbleViewImpl != null) { bubbleViewImpl.hidePinBubble(); }

    }

    @Override
    public void remove() {
        if (bubbleViewImpl != null) {
            bubbleViewImpl.removePinBubble();
        }

    }

    @Override
    public void show(float screenX, float screenY, int anchor) {

        ensureImpl();

        if (bubbleViewImpl != null) {
            bubbleViewImpl.showPinBubble(screenX, screenY, anchor);
        }
    }

    @Override
    public void update(float screenX, float screenY, int anchor) {
        if (bubbleViewImpl != null) {
            bubbleViewImpl.updatePinBubble(screenX, screenY, anchor);
        }

    }

}
