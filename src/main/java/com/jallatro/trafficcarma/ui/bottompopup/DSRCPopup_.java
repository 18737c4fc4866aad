/*
 * Wires DSRCPopup to its services and views. The constructors fetch the service singletons, and
 * build() then inflates the layout, which calls onViewChanged. That method binds the views,
 * attaches the close handler and finally calls afterViews, so afterViews runs with both the
 * services and the views in place.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.dsrc.SpatSignalInfo;
import com.jallatro.trafficcarma.service.DSRCWebSocketService_;
import com.jallatro.trafficcarma.service.SignalIntersectionService_;
import com.jallatro.trafficcarma.service.TestDriveService_;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;

import java.util.List;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DSRCPopup_
    extends DSRCPopup
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes repeated onFinishInflate calls skip inflation and view binding.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DSRCPopup_(Context context, List<SignalLane> lanes, BottomPopupLayout container) {
        super(context, lanes, container);
        init_();
    }

    public DSRCPopup_(Context context, List<SignalLane> lanes, List<SpatSignalInfo> signalInfoList, BottomPopupLayout container) {
        super(context, lanes, signalInfoList, container);
        init_();
    }

    /**
     * The returned popup is already inflated and has already run afterViews and subscribed.
     */
    public static DSRCPopup build(Context context, List<SignalLane> lanes, BottomPopupLayout container) {
        DSRCPopup_ instance = (DSRCPopup_) new DSRCPopup_(context, lanes, container);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.bottompopup_dsrc, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the listener registration lands on it. The previous
        // notifier is restored at the end so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These are set before inflation, so afterViews can use them.
        signalIntersectionService = SignalIntersectionService_.getInstance_(getContext());
        dsrcWebSocketService = DSRCWebSocketService_.getInstance_(getContext());
        audioPlayerService = AudioPlayerService_.getInstance_(getContext());
        testDriveService = TestDriveService_.getInstance_(getContext());
        preferences = ApplicationPreferences_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DSRCPopup build(Context context, List<SignalLane> lanes, List<SpatSignalInfo> signalInfoList, BottomPopupLayout container) {
        DSRCPopup_ instance = (DSRCPopup_) new DSRCPopup_(context, lanes, signalInfoList, container);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = (ApplicationTextView) hasViews.internalFindViewById(R.id.title);
        spatCountDownView1 = (SpatCountDownView) hasViews.internalFindViewById(R.id.spatCountDownView1);
        spatCountDownView2 = (SpatCountDownView) hasViews.internalFindViewById(R.id.spatCountDownView2);
        spatCountDownView3 = (SpatCountDownView) hasViews.internalFindViewById(R.id.spatCountDownView3);
        serviceVehicle = (ImageView) hasViews.internalFindViewById(R.id.serviceVehicle);
        popupStack = (ImageView) hasViews.internalFindViewById(R.id.popup_stack);
        popupCount = (TextView) hasViews.internalFindViewById(R.id.count);
        View view_closeButton = hasViews.internalFindViewById(R.id.closeButton);
        // A layout without a close button binds without error.
        if (view_closeButton!= null) {
            view_closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DSRCPopup_.this.closeButton();
                }
            }
            );
        }
        // Called last, after every view field is assigned, because afterViews uses all of them.
        afterViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
