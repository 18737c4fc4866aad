/*
 * Shows a bottom popup with traffic signal countdowns for an intersection's merged signal groups,
 * and an emergency service vehicle image with looping audio. The constructor derives the groups
 * from the lanes. afterViews then sets the title and the default countdown states, applies any
 * initial signal info and subscribes to the SPaT stream. Each stream update is reduced to one
 * entry per group position and passed to onSpatDataChanged, which routes entry i to countdown view
 * i (only indices 0 to 2 have views) and updates the vehicle display. onDetachedFromWindow undoes
 * the listener registration and the subscription and stops the animation and audio.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.dsrc.ServiceVehicle;
import com.jallatro.trafficcarma.data.dsrc.SignalIntersection;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.dsrc.SpatSignalInfo;
import com.jallatro.trafficcarma.service.DSRCWebSocketService;
import com.jallatro.trafficcarma.service.SignalIntersectionService;
import com.jallatro.trafficcarma.service.TestDriveService;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.DSRCUtils;
import com.jallatro.trafficcarma.util.ResourcesUtils;
import com.jallatro.trafficcarma.util.StringUtils;
import com.jallatro.trafficcarma.util.collection.IdentityList;
import com.jallatro.trafficcarma.util.monitoring.TimeStamper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSRCPopup extends BottomPopup {

    private static final String tag = "DSRCPopup";

    private static Logger log = LoggerFactory.getLogger(tag);

    protected SignalIntersectionService signalIntersectionService;

    protected DSRCWebSocketService dsrcWebSocketService;

    protected AudioPlayerService audioPlayerService;

    protected TestDriveService testDriveService;

    protected ApplicationPreferences preferences;

    protected ApplicationTextView title;

    protected SpatCountDownView spatCountDownView1;

    protected SpatCountDownView spatCountDownView2;

    protected SpatCountDownView spatCountDownView3;

    /**
     * Image to display Emergency Service Vehicle
     */
    protected ImageView serviceVehicle;

    protected ImageView popupStack;

    protected TextView popupCount;

    /** last known emergency service vehicle type */
    private ServiceVehicle.VechicleType lastServiceVehicleType;

    private String audioUrl;

    /**
     * Passed with every loop request in startAudio.
     */
    private final long EMV_AUDIO_DURATION_MILLIS = 5000;

    /**
     * When null, setDefaultUIState returns before setting the title or the signal IDs.
     */
    private List<SignalLane> lanes;

    private List<SpatSignalInfo> signalInfoList;

    /**
     * Keys are sets of signal IDs and values are the integer passed to setDefaultState.
     * setDefaultUIState, showCountdownViews and the stream mapping all walk this same map, so
     * position i refers to the same group and countdown view in each.
     */
    private Map<Set<String>, Integer> mergedSignalGroups;

    /**
     * Assigned in afterViews and disposed in onDetachedFromWindow, which therefore expects
     * afterViews to have run.
     */
    private Disposable spatDataDisposable;

    /**
     * Fires only for the signal-ID preference key and reapplies label visibility to one view per
     * group. The switch ignores groups past the third because only three views exist.
     */
    ApplicationPreferences.PreferenceListenerFilterAdapter preferenceListener =
            new ApplicationPreferences.PreferenceListenerFilterAdapter((sharedPreferences, key)-> {
            for (int i = 0; i < mergedSignalGroups.size() ; i++) {
                switch (i) {
                    case 0:
                        spatCountDownView1.showLabel(preferences.showDSRCSignalID());
                        break;
                    case 1:
                        spatCountDownView2.showLabel(preferences.showDSRCSignalID());
                        break;
                    case 2:
                        spatCountDownView3.showLabel(preferences.showDSRCSignalID());
                        break;
                }
            }
        }, getResources().getString(R.string.dsrc_signal_id_key));

    /**
     * Leaves signalInfoList null, so the initial onSpatDataChanged call in afterViews returns
     * without changing anything.
     */
    public DSRCPopup(Context context, List<SignalLane> lanes, BottomPopupLayout container) {
        super(context);
        setContainer(container);
        this.lanes = lanes;
        mergedSignalGroups = DSRCUtils.getMergedSignalGroups(lanes);

        lastServiceVehicleType = null;
        audioUrl = null;
    }

    /**
     * Supplies SPaT data that is shown right away in afterViews, before the stream emits anything.
     */
    public DSRCPopup(Context context, List<SignalLane> lanes, List<SpatSignalInfo> signalInfoList, BottomPopupLayout container) {
        this(context, lanes, container);
        this.signalInfoList = signalInfoList;
    }

    /**
     * Called once the views are bound and the services are injected.
     */
    protected void afterViews() {
        // Paired with the unregister call in onDetachedFromWindow.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        setDefaultUIState();
        // Applied before subscribing so the countdowns show known data until the first stream item
        // arrives.
        onSpatDataChanged(signalInfoList);
        showCountdownViews();

        TimeStamper.mark(tag, "POPUP SUBSCRIBING TO FLOWABLE");
        spatDataDisposable = dsrcWebSocketService.getSpatConnection()
                .map(spatSignalInfoList -> {
                    // from signalGroups and spatSignalInfoList create the list of spatSignalInfo to display
                    List<SpatSignalInfo> spatSignalInfosToDisplay = new ArrayList<>();
                    // Picks one entry per group by the priority rule. A group with no match adds
                    // null, so each entry keeps its group's position; with no match at all the
                    // list is empty.
                    mergedSignalGroups.forEach((signalIdSet, range) -> {
                        List<SpatSignalInfo> spatForGroup = DSRCUtils.getSpatSignalInfoListForIDs(signalIdSet, spatSignalInfoList);
                        spatSignalInfosToDisplay.add(DSRCUtils.getSpatSignalInfoByPriorityRule(spatForGroup).orElse(null));
                    });
                    // Collapsing an all-null list to an empty one makes onSpatDataChanged ignore
                    // the update, so the previous display is kept. For example, two groups with no
                    // matching IDs give [null, null], which becomes [].
                    return spatSignalInfosToDisplay.stream().allMatch(s -> s == null) ? new ArrayList<SpatSignalInfo>() : spatSignalInfosToDisplay;
                })
                .subscribe(spatSignalInfoList -> onSpatDataChanged(spatSignalInfoList), error -> {
                    // After an error the subscription ends and no more updates arrive for this
                    // popup, so the countdowns show stale and the vehicle display is cleared.
                    log.debug(error.getMessage(), error);
                    spatCountDownView1.setStale();
                    spatCountDownView2.setStale();
                    spatCountDownView3.setStale();
                    setServiceVehicleDisplayState(new ArrayList<>());
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        // After dispose, no more updates reach this popup, so none can restart the audio or
        // animation that are stopped here.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        spatCountDownView1.setVisibility(View.INVISIBLE);
        spatCountDownView2.setVisibility(View.INVISIBLE);
        spatCountDownView3.setVisibility(View.INVISIBLE);
        stopServiceVehicleAnimation(serviceVehicle.getDrawable());
        serviceVehicle.setVisibility(View.INVISIBLE);
        spatDataDisposable.dispose();
        stopAudio();
        super.onDetachedFromWindow();
        TimeStamper.mark(tag, "DSRC POPUP Window DETACHED/INVISIBLE");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TimeStamper.mark(tag, "DSRC POPUP Window ATTACHED/VISIBLE");
    }

    private void setDefaultUIState() {
        if (lanes == null) return;

        // sets the title
        if (!lanes.isEmpty()) {
            // The title comes from the intersection of the first lane only.
            IdentityList signalIntersectionList = (IdentityList) signalIntersectionService.getCurrent();
            SignalIntersection intersection = (SignalIntersection) signalIntersectionList.getById(lanes.get(0).intersectionId);

            if (intersection != null) {
                if (!StringUtils.isNullOrEmpty(intersection.street1ShortName) && !StringUtils.isNullOrEmpty(intersection.street2ShortName)) {
                    // The title is set, for example "Main & 5th", only when both short names are
                    // non-empty; otherwise it keeps whatever it had.
                    title.setText(String.format("%s & %s", intersection.street1ShortName, intersection.street2ShortName));
                    // During a GPX test drive, the same title text is recorded as the metadata
                    // name.
                    if (testDriveService.isGpxEnabled()) {
                        testDriveService.setMetaDataName(title.getText().toString());
                        TimeStamper.mark(tag, String.format("Intersection Detected: %s", title.getText().toString()));
                    }
                }
            }
        }
        // sets the signal ids
        List<Set<String>> signalKeys = new ArrayList<>(mergedSignalGroups.keySet());
        for (int i = 0; i < signalKeys.size(); i++) {
            // The label is the first ID in the set's iteration order, so every group set must be
            // non-empty.
            List<String> ids = new ArrayList<>(signalKeys.get(i));
            boolean showSignalIDs = preferences.showDSRCSignalID();
            switch (i) {
                case 0:
                    spatCountDownView1.setDefaultState(ids.get(0), mergedSignalGroups.get(signalKeys.get(i)));
                    spatCountDownView1.showLabel(showSignalIDs);
                    break;
                case 1:
                    spatCountDownView2.setDefaultState(ids.get(0), mergedSignalGroups.get(signalKeys.get(i)));
                    spatCountDownView2.showLabel(showSignalIDs);
                    break;
                case 2:
                    spatCountDownView3.setDefaultState(ids.get(0), mergedSignalGroups.get(signalKeys.get(i)));
                    spatCountDownView3.showLabel(showSignalIDs);
                    break;
                default:
            }
        }
    }

    private void showCountdownViews() {
        // Counts from 1 and makes visible one view per group, up to three.
        for (int i = 1; i <= mergedSignalGroups.size(); i++) {
            switch (i) {
                case 1:
                    spatCountDownView1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    spatCountDownView2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    spatCountDownView3.setVisibility(View.VISIBLE);
                    break;
                default:
            }
        }
    }

    private void onSpatDataChanged(List<SpatSignalInfo> spatSignalInfoList) {
        // Because of this early return, a null or empty list also leaves the service vehicle
        // display untouched.
        if (spatSignalInfoList == null || spatSignalInfoList.size() == 0) {
            TimeStamper.mark(tag, "signalInfoList null or size = 0");
            return;
        }

        setServiceVehicleDisplayState(spatSignalInfoList);

        for (int i = 0; i < spatSignalInfoList.size(); i++) {
            SpatSignalInfo spat = spatSignalInfoList.get(i);
            // A null entry is a group with no match in this update, and its view keeps its
            // previous state.
            if (spat == null) continue;

            // STALE and NODATA also force the view visible. Other statuses only update its
            // content.
            switch(spat.getSignalStatus()) {
                case STALE:
                case NODATA:
                    // stale or missing data also makes the view visible
                    switch (i) {
                        case 0:
                            setDisplayState(spatCountDownView1, spat);
                            spatCountDownView1.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            setDisplayState(spatCountDownView2, spat);
                            spatCountDownView2.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            setDisplayState(spatCountDownView3, spat);
                            spatCountDownView3.setVisibility(View.VISIBLE);
                            break;
                        default:
                    }
                    break;
                default:
                    switch (i) {
                        case 0:
                            setDisplayState(spatCountDownView1, spat);
                            break;
                        case 1:
                            setDisplayState(spatCountDownView2, spat);
                            break;
                        case 2:
                            setDisplayState(spatCountDownView3, spat);
                            break;
                        default:
                    }
            }
        }
    }

    private void setServiceVehicleDisplayState(List<SpatSignalInfo> spatSignalInfos) {
        ServiceVehicle vehicle = null;
        // The loop stops at the first entry that carries a vehicle, so the earliest group position
        // wins.
        for (int i = 0; vehicle == null && i < spatSignalInfos.size(); i++) {
            vehicle = spatSignalInfos.get(i) == null ? null : spatSignalInfos.get(i).getServiceVehicle();
            if (vehicle != null) {
                // The image, audio and animation restart only when the image is hidden or the
                // vehicle type has changed. Repeated updates for the same visible vehicle do
                // nothing.
                if (serviceVehicle.getVisibility() != View.VISIBLE || // emv drawable not shown
                        (lastServiceVehicleType != null &&
                        lastServiceVehicleType != vehicle.getType())) // service vehicle type change
                {
                    stopServiceVehicleAnimation(serviceVehicle.getDrawable());
                    TimeStamper.mark(tag, String.format("Showing new EMV %s", vehicle.getType().name()));
                    serviceVehicle.setImageDrawable(getContext().getDrawable(ResourcesUtils.getServiceVehicleDrawableResourceId(vehicle.getType())));
                    serviceVehicle.setVisibility(View.VISIBLE);
                    lastServiceVehicleType = vehicle.getType();
                    startAudio(vehicle.getType());
                    startServiceVehicleAnimation(serviceVehicle.getDrawable());
                }
            }
        }
        // Resetting lastServiceVehicleType makes the next vehicle that appears trigger a full
        // restart.
        if (vehicle == null) {
            stopAudio();
            stopServiceVehicleAnimation(serviceVehicle.getDrawable());
            if (serviceVehicle.getVisibility() != View.INVISIBLE)
                serviceVehicle.setVisibility(View.INVISIBLE);
            lastServiceVehicleType = null;
        }

    }

    /**
     * Only an AnimatedVectorDrawable is animated. Other drawables stay static.
     */
    private void startServiceVehicleAnimation(Drawable drawable) {
        if (drawable != null &&
                drawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable anim = (AnimatedVectorDrawable) drawable;
            if (!anim.isRunning()) {
                anim.start();
                TimeStamper.mark(tag, "Service Vehicle Animation STARTED");
            }
        }
    }

    private void stopServiceVehicleAnimation(Drawable drawable) {
        if (drawable != null &&
                drawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable anim = (AnimatedVectorDrawable) drawable;
            if (anim.isRunning()) {
                anim.stop();
                TimeStamper.mark(tag, "Service Vehicle Animation STOPPED");
            }
        }
    }

    private void startAudio(ServiceVehicle.VechicleType vechicleType) {
        // The URL is stored even when nothing plays, so stopAudio can still check it later.
        audioUrl = ResourcesUtils.getServiceVehicleAudioUrl(vechicleType);
         // Audio plays only while this popup is on top of its container.
         if (getContainer().isPopupOnTop(this)) audioPlayerService.loopUrl(audioUrl, EMV_AUDIO_DURATION_MILLIS);
    }

    private void stopAudio() {
        // Pauses the player only when it is playing this popup's URL.
        if (audioUrl != null)
            if (audioPlayerService.isPlaying(audioUrl)) {
                audioPlayerService.pause(false);
            }
    }

    private void setDisplayState(SpatCountDownView spatCountDownView, SpatSignalInfo spatSignalInfo) {
        // DISABLED uses setOther, while the other live statuses use setSignalInfo; both set the
        // shortened label. NODATA and STALE keep the existing label.
        switch(spatSignalInfo.getSignalStatus()) {
            case NODATA:
                spatCountDownView.setNoData();
                break;
            case STALE:
                spatCountDownView.setStale();
                break;
            case DISABLED:
                spatCountDownView.setOther(spatSignalInfo);
                spatCountDownView.setLabel(getFormattedSignalID(spatSignalInfo.getSignalID()));
                break;
            default:
                spatCountDownView.setSignalInfo(spatSignalInfo);
                spatCountDownView.setLabel(getFormattedSignalID(spatSignalInfo.getSignalID()));
                break;
        }
    }

    private String getFormattedSignalID(String signal) {
        // Keeps the last three colon-separated parts, so "a:b:c:d:e" becomes "c:d:e". An ID with
        // fewer than three parts throws ArrayIndexOutOfBoundsException.
        String[] parts = signal.split(":");
        return String.format("%s:%s:%s", parts[parts.length - 3], parts[parts.length - 2], parts[parts.length - 1]);
    }

    protected void closeButton() {
        close();
    }

    @Override
    void showPopupStack(boolean isHead) {
        if (isHead) {
            popupStack.setVisibility(View.VISIBLE);
            // With four popups in the container, the string is formatted with 1 and 3.
            String formatted = getResources().getString(R.string.label_popup_count, 1, getContainer().getChildCount() - 1);
            popupCount.setText(formatted);
            popupCount.setVisibility(View.VISIBLE);
        }
        else {
            popupStack.setVisibility(View.INVISIBLE);
            popupCount.setVisibility(View.GONE);
        }
    }
}
