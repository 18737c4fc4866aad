/*
 * Shows a frameless, undimmed arrival popup whose position, size, place text and choice of message
 * are set through setters and applied in onStart. Touches outside the popup pass through to the
 * screen behind and also cancel it. Each button, the close button and any cancel record an
 * ExitCondition before the dialog closes. A caller can read getExitCondition() from the dismiss or
 * cancel listener to learn how the user left.
 */
package com.jallatro.trafficcarma.controller.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.util.WindowCallbackImpl;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_arrival)
public class ArrivalDialogFragment extends DialogFragmentEx {
    /**
     * NONE is never assigned here. exitCondition starts as null and keeps its last value across
     * showings, since nothing in this class resets it.
     */
    public static enum ExitCondition {NONE, CANCLED, JUST_DRIVE, SAVE_ROUTE};

    /**
     * A null position or size leaves the window's own value in place. Each is read only in
     * onStart, so a change takes effect at the next start.
     */
    private Integer width;
    private Integer height;
    private Integer y;
    private Integer x;
    private String place;
    private boolean showSaveRouteMessage;
    private ExitCondition exitCondition;

    @ViewById
    ViewGroup newPlaceMessage;

    @ViewById
    ViewGroup saveRouteMessage;

    @ViewById
    ApplicationTextView placeTextView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style has to be in place before super builds the Dialog, because the Dialog takes
        // its theme when it is created.
        setStyle(STYLE_NO_FRAME, R.style.ArrivalDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams newAttributes = new WindowManager.LayoutParams();
        // Copying the current attributes keeps every window setting that this method does not
        // change.
        newAttributes.copyFrom(window.getAttributes());

        // Gravity decides what x and y mean. With x set, the window sits x pixels from the left,
        // otherwise it is centered horizontally; with y set, it sits y pixels from the top,
        // otherwise it is centered vertically. For example, x=40 and y=null gives
        // LEFT|CENTER_VERTICAL, 40 px from the left edge.
        int gravity = Gravity.CENTER_HORIZONTAL;
        if (x != null) {
            newAttributes.x = x;
            gravity = Gravity.LEFT;
        }

        if (y != null) {
            newAttributes.y = y;
            gravity |= Gravity.TOP;
        } else {
            gravity |= Gravity.CENTER_VERTICAL;
        }

        newAttributes.gravity = gravity;

        if (width != null) newAttributes.width = width;
        if (height != null) newAttributes.height = height;

        // Clearing this flag keeps the screen behind the popup undimmed.
        newAttributes.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // let touches outside the dialog reach the windows behind it and report them
        newAttributes.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        newAttributes.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        window.setAttributes(newAttributes);
        // The wrapper keeps the window's previous callback and adds only outside-touch handling,
        // so normal key and touch dispatch still reach that callback.
        window.setCallback(new WindowCallbackImpl(window.getCallback()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
                    ArrivalDialogFragment.this.cancel();
                }
                // The outside event is still passed on after canceling, so the previous callback
                // sees it too.
                return super.dispatchTouchEvent(event);
            }
        });

        // The views are already bound here, because the view is created before onStart. A null
        // place leaves the layout's own text.
        if (place != null)
            placeTextView.setText(place);

        // Exactly one of the two message groups stays visible.
        if (showSaveRouteMessage) {
            newPlaceMessage.setVisibility(View.GONE);
        } else {
            saveRouteMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The condition is set before super runs, so the cancel listener that the superclass calls
        // already sees CANCLED.
        exitCondition = ExitCondition.CANCLED;
        super.onCancel(dialog);
    }

    @Click
    protected void closeImageButton() {
        // cancel() goes on to call onCancel, which sets the same value again. It also stops any
        // pending timeout timer.
        exitCondition = ExitCondition.CANCLED;
        cancel();
    }

    @Click
    protected void okButton() {
        // OK and No thanks end with the same condition. dismiss() closes without marking the
        // dialog canceled.
        exitCondition = ExitCondition.JUST_DRIVE;
        dismiss();
    }

    @Click
    protected void noThanksButton() {
        exitCondition = ExitCondition.JUST_DRIVE;
        dismiss();
    }

    @Click
    protected void saveRouteButton() {
        exitCondition = ExitCondition.SAVE_ROUTE;
        dismiss();
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public boolean getShowSaveRouteMessage() {
        return showSaveRouteMessage;
    }

    public void setShowSaveRouteMessage(boolean showSaveRouteMessage) {
        this.showSaveRouteMessage = showSaveRouteMessage;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public ExitCondition getExitCondition() {
        return exitCondition;
    }

    public void setExitCondition(ExitCondition exitCondition) {
        this.exitCondition = exitCondition;
    }
}
