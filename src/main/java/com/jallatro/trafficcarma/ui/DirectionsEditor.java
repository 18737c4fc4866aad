/*
 * Edits a route's start and end through two location selectors and passes a change in either on to
 * the editor's own observers. A subclass fills in the child views and the hint and error strings,
 * and must then call init() before anything else is used. collapse() animates the view's right and
 * bottom edges in to the expand button's corner and, once that finishes, hides everything but the
 * button; expand() shows the contents and animates the saved edges back out.
 */
package com.jallatro.trafficcarma.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallatro.trafficcarma.data.iface.ILocationChangedObserver;
import com.jallatro.trafficcarma.data.place.google.Address;

import java.util.ArrayList;

public class DirectionsEditor extends RelativeLayout implements ILocationChangedObserver, Animator.AnimatorListener {
    private static final int ANIMATION_DURATION = 1000;

    protected LocationSelector fromLocationSelector;
    protected LocationSelector toLocationSelector;
    protected ApplicationButton expandButton;
    protected ApplicationImageButton reverseRouteButton;
    protected LinearLayout background;

    protected String invalidAddress;
    protected String hintFrom;
    protected String hintTo;

    /**
     * Flipped only when rightAnimator ends, so it still reads false during a collapse and true
     * during an expand.
     */
    private boolean isCollapsed;

    private ArrayList<ILocationChangedObserver> locationChangedObservers = new ArrayList<>();
    /**
     * Expanded edges saved by collapse() in parent coordinates and restored by expand(); since
     * isCollapsed starts false, expand() cannot run before they are set.
     */
    private int right;
    private int bottom;
    private ObjectAnimator rightAnimator = new ObjectAnimator();
    private ObjectAnimator bottomAnimator = new ObjectAnimator();

    public DirectionsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Dereferences the selectors, so it must run after they are assigned. Only rightAnimator gets
     * this listener, so each paired run toggles isCollapsed once. The "right" and "bottom" names
     * make ObjectAnimator call setRight and setBottom, changing the bounds directly.
     */
    protected void init() {
        fromLocationSelector.setHint(hintFrom);
        fromLocationSelector.addLocationChangedObserver(this);

        toLocationSelector.setHint(hintTo);
        toLocationSelector.addLocationChangedObserver(this);

        rightAnimator.addListener(this);
        rightAnimator.setDuration(ANIMATION_DURATION);
        rightAnimator.setTarget(this);
        rightAnimator.setPropertyName("right");

        bottomAnimator.setDuration(ANIMATION_DURATION);
        bottomAnimator.setTarget(this);
        bottomAnimator.setPropertyName("bottom");
    }

    public void reverse() {
        // From's values are captured first because the next lines overwrite them.
        Address fromAddress = fromLocationSelector.getAddress();
        String fromText = fromLocationSelector.getText();

        fromLocationSelector.setText(toLocationSelector.getText());
        fromLocationSelector.setAddress(toLocationSelector.getAddress());

        toLocationSelector.setText(fromText);
        toLocationSelector.setAddress(fromAddress);
    }

    public void clear() {
        // Null addresses make both validate methods fail until new places are chosen.
        fromLocationSelector.setText("");
        fromLocationSelector.setAddress(null);

        toLocationSelector.setText("");
        toLocationSelector.setAddress(null);
    }

    public String getFromText() {
        return fromLocationSelector.getText();
    }

    public String getToText() {
        return toLocationSelector.getText();
    }

    public Address getFromAddress() {
        return fromLocationSelector.getAddress();
    }

    public Address getToAddress() {
        return toLocationSelector.getAddress();
    }

    /**
     * Only a resolved Address counts; typed text alone fails and puts the error on the selector.
     */
    public boolean validateFromAddress() {
        if(fromLocationSelector.getAddress() == null) {
            fromLocationSelector.setError(invalidAddress);
            return false;
        }

        return true;
    }

    public boolean validateToAddress() {
        if(toLocationSelector.getAddress() == null) {
            toLocationSelector.setError(invalidAddress);
            return false;
        }

        return true;
    }

    /**
     * Duplicates are kept, so an observer added twice is notified twice, and remove drops one
     * occurrence.
     */
    public void addLocationChangedObserver(ILocationChangedObserver l) {
        locationChangedObservers.add(l);
    }

    public void removeLocationChangedObserver(ILocationChangedObserver l) {
        locationChangedObservers.remove(l);
    }

    @Override
    public void onLocationChanged() {
        for(ILocationChangedObserver l : locationChangedObservers) {
            l.onLocationChanged();
        }
    }

    public void collapse() {
        // isCollapsed changes only at the end, so the isRunning check stops a second call
        // mid-animation from saving the shrinking edges as the expanded size.
        if(isCollapsed || rightAnimator.isRunning()) {
            return;
        }

        right = getRight();
        bottom = getBottom();

        // The button's edges are relative to this view, so getLeft and getTop bring them into
        // parent coordinates. With left 0, top 100, right 1080, bottom 500 and the button ending
        // at 150, 120, right goes 1080 to 150 and bottom 500 to 220.
        rightAnimator.setIntValues(right, getLeft() + expandButton.getRight());
        bottomAnimator.setIntValues(bottom, getTop() + expandButton.getBottom());
        rightAnimator.start();
        bottomAnimator.start();
    }

    public void expand() {
        if(!isCollapsed) {
            return;
        }

        expandButton.setVisibility(View.INVISIBLE);

        fromLocationSelector.setVisibility(View.VISIBLE);
        toLocationSelector.setVisibility(View.VISIBLE);
        reverseRouteButton.setVisibility(View.VISIBLE);
        background.setVisibility(View.VISIBLE);

        rightAnimator.setIntValues(getRight(), right);
        bottomAnimator.setIntValues(getBottom(), bottom);
        rightAnimator.start();
        bottomAnimator.start();
    }

    protected void expandButton() {
        expand();
    }

    protected void reverseRouteButton() {
        reverse();
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Fires only for rightAnimator. After a collapse the flag becomes true and everything but
        // the expand button is hidden. After an expand there is nothing left to do.
        isCollapsed = !isCollapsed;

        if(isCollapsed) {
            expandButton.setVisibility(View.VISIBLE);

            background.setVisibility(View.INVISIBLE);
            fromLocationSelector.setVisibility(View.INVISIBLE);
            toLocationSelector.setVisibility(View.INVISIBLE);
            reverseRouteButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
