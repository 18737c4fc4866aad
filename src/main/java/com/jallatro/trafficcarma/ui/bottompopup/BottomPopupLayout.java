/*
 * Stacks popup views as children of a bottom sheet, where the highest index is drawn on top.
 * addViewByRule places incident popups above the key route popup, a DSRC popup above the incidents
 * and a TIMS popup above that. The public add and remove methods keep the incident map, the single
 * DSRC and TIMS popups, audio playback and the sheet state in step. When a popup forces a
 * collapsed sheet open, wasCollapsed records it so the matching removal collapses the sheet again.
 * Removals animate out before the child leaves. Each insertion or removal refreshes the stack
 * indicator on the top popup.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jallatro.mapcommon.common.incident.Incident;
import com.jallatro.mapcommon.common.incident.IncidentMedia;
import com.jallatro.mapcommon.common.incident.IncidentMediaType;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.dsrc.SignalLane;
import com.jallatro.trafficcarma.data.dsrc.SpatSignalInfo;
import com.jallatro.trafficcarma.data.iface.IApplicationObserver;
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication;
import com.jallatro.trafficcarma.service.DSRCWebSocketService;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService;
import com.jallatro.trafficcarma.ui.BottomSheetLayout;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.monitoring.TimeStamper;

import io.reactivex.disposables.Disposable;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BottomPopupLayout extends BottomSheetLayout {
    private static final String tag = "BottomPopupLayout";

    protected AudioPlayerService audioPlayerService;
    protected DSRCWebSocketService dsrcWebSocketService;
    ApplicationPreferences applicationPreferences;
    protected ApplicationProperties applicationProperties;

    private Logger log = LoggerFactory.getLogger(tag);

    private Disposable spatDataDisposable;

    private DSRCPopup dsrcPopup;
    /**
     * Incident popups keyed by incident id, so an id is shown at most once. The map's size is the
     * count each popup displays.
     */
    private HashMap<Integer, IncidentPopup> incidentPopups = new HashMap<Integer, IncidentPopup>();
    /**
     * Popup opened by a click. At most one exists at a time, and it has no timed close.
     */
    private IncidentPopup clickedIncidentPopup;
    private KeyRouteBottomPopup keyRoutePopup;
    /**
     * A single flag shared by the incident, DSRC and TIMS flows, set when this layout expanded a
     * collapsed sheet.
     */
    private boolean wasCollapsed;
    /**
     * Message id of a TIMS popup the user closed. That id is not shown again while no TIMS popup
     * is present. -1 means none.
     */
    private int disabledTIMSID = -1;

    private ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener =
            new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    // Runs after a child has actually left, so the new top popup re-evaluates its
                    // stack indicator.
                    showStackIndicator();
                }
            };

    /**
     * Clears the play queue when the app pauses. Registered once, by the first incident popup
     * that plays audio, and removed when the layout leaves its window.
     */
    private final IApplicationObserver audioPauseObserver = new IApplicationObserver.SimpleApplicationObserver() {
        @Override
        public void onPaused() {
            super.onPaused();
            audioPlayerService.pause(true);
        }
    };

    public BottomPopupLayout(Context context) {
        super(context);
    }

    public BottomPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomPopupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A closed TIMS message is forgotten on each attach, so it can be shown again.
        disabledTIMSID = -1;
        setOnHierarchyChangeListener(onHierarchyChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ((ITrafficCarmaApplication)getContext().getApplicationContext()).removeObserver(audioPauseObserver);
    }

    /**
     * Inserts view one index above targetView. A null or absent target gives -1 + 1 = 0, the
     * bottom. Without force, nothing happens if a child of the same simple class name exists. Only
     * a popup landing on top animates in; otherwise the indicator is refreshed at once.
     */
    private void addViewInFronOf(BottomPopup view, boolean force, BottomPopup targetView){
        if (force || !containsPopupOfType(view)) {
            int prevIndex = super.indexOfChild(targetView) + 1;
            log.debug(String.format("addViewInFronOf %s (before)", view.getClass().getSimpleName()));
            dumpChildList();
            super.addView(view, prevIndex);
            log.debug(String.format("addViewInFronOf %s (after)", view.getClass().getSimpleName()));
            dumpChildList();
            if (isPopupOnTop(view)) {
                Animation animation =
                        AnimationUtils.loadAnimation(getContext(), R.anim.bottom_popup);

                animation.setAnimationListener(new AnimationListener(null,
                        ()->  {
                            showStackIndicator();
                        }
                ));

                view.startAnimation(animation);
            } else {
                showStackIndicator();
            }
        }
    }

    /**
     * Inserts at the target's own index, pushing the target up. With [KeyRoute, IncidentA], adding
     * IncidentB gives [KeyRoute, IncidentB, IncidentA]. A null target gives index -1, which
     * ViewGroup treats as appending on top.
     */
    private void addViewBehind(BottomPopup view, boolean force, BottomPopup targetView){
        if (force || !containsPopupOfType(view)) {
            int prevIndex = super.indexOfChild(targetView);
            log.debug(String.format("addViewBehind %s, (before)", view.getClass().getSimpleName()));
            dumpChildList();
            super.addView(view, prevIndex);
            log.debug(String.format("addViewBehind %s, (after)", view.getClass().getSimpleName()));
            dumpChildList();
            if (isPopupOnTop(view)) {
                Animation animation =
                        AnimationUtils.loadAnimation(getContext(), R.anim.bottom_popup);

                animation.setAnimationListener(new AnimationListener(null,
                        ()-> {
                            showStackIndicator();
                        }
                ));

                view.startAnimation(animation);
            } else {
                showStackIndicator();
            }
        }
    }

    private void dumpChildList() {
        int count = super.getChildCount();
        for(int i = 0; i < count; i++) {
            log.debug(String.format("[%d] %s", i, super.getChildAt(i).getClass().getSimpleName()));
        }
    }

    /**
     * Compares simple class names ignoring case.
     */
    private boolean containsPopupOfType(BottomPopup view) {
        String classSimpleName = view.getClass().getSimpleName();
        boolean contains = false;
        for(int i = 0; !contains && i < super.getChildCount(); i++) {
            View b = super.getChildAt(i);
            contains = classSimpleName.compareToIgnoreCase(b.getClass().getSimpleName()) == 0;
        }
        return contains;
    }

    /**
     * Scans upward from index 0 and returns the lowest child whose class is exactly type;
     * subclasses do not match. Every child is cast to BottomPopup.
     */
    private  BottomPopup lastPopupOfType(Class type) {
        BottomPopup targetPopup = null;
        for(int i = 0; targetPopup == null && i < super.getChildCount(); i++){
            BottomPopup b =  (BottomPopup) super.getChildAt(i);
            if (b.getClass().equals(type))
                targetPopup = b;
        }
        return targetPopup;
    }

    /**
     * Scans downward from the top index and returns the topmost child of exactly this class, or
     * null.
     */
    private  BottomPopup firstPopupOfType(Class type){
        BottomPopup targetPopup = null;
        for(int i = super.getChildCount() - 1; targetPopup == null && i >= 0; i--) {
            BottomPopup b =  (BottomPopup) super.getChildAt(i);
            if (b.getClass().equals(type))
                targetPopup = (BottomPopup) getChildAt(i);
        }
        return targetPopup;
    }

    /**
     * True only when view is a child at the highest index.
     */
    public boolean isPopupOnTop(BottomPopup view){
        boolean onTop = false;
        if (view != null) {
            int index = super.indexOfChild(view);
            if (index > -1)
                onTop = index == super.getChildCount() - 1;
        }

        return onTop;
    }

    /**
     * Picks the insertion point from the popups already present. Trace: with [KeyRoute,
     * IncidentA], a DSRCPopup_ goes above the topmost incident, giving [KeyRoute, IncidentA,
     * DSRC]. A later TIMSPopup_ goes above the DSRC popup, on top. A class other than the three
     * matched below is not added.
     */
    public void addViewByRule(BottomPopup view) {
        Class clazz = view.getClass();

        BottomPopup keyRoutePopupView =  firstPopupOfType(KeyRouteBottomPopup_.class);
        BottomPopup lastIncidentPopupView =  lastPopupOfType(IncidentPopup_.class);
        BottomPopup firstIncidentPopupView =  firstPopupOfType(IncidentPopup_.class);
        BottomPopup firstDSRCPopup =  firstPopupOfType(DSRCPopup_.class);
        BottomPopup lastTIMSPopupView =  lastPopupOfType(TIMSPopup_.class);

        String type = clazz.getSimpleName().toLowerCase();

        switch (type) {
            case "incidentpopup_":
                // force is true, so several incidents coexist. A new one slides in under the
                // lowest existing incident, and the top popup stays in place.
                if (lastIncidentPopupView != null)
                    addViewBehind(view, true, lastIncidentPopupView);
                else
                    addViewInFronOf(view, true, keyRoutePopupView);
                break;

            case "dsrcpopup_":
                // Without force, a second DSRC popup is ignored.
                if (firstIncidentPopupView != null)
                    addViewInFronOf(view, false, firstIncidentPopupView);
                else
                    addViewInFronOf(view, false, keyRoutePopupView);
                break;

            case "timspopup_":
                // An existing TIMS popup is removed at once, without the exit animation.
                if (lastTIMSPopupView != null)
                    super.removeView(lastTIMSPopupView);

                if (firstDSRCPopup != null) {
                    addViewInFronOf(view, false, firstDSRCPopup);
                } else if (firstIncidentPopupView != null)
                    addViewInFronOf(view, false, firstIncidentPopupView);
                else
                    addViewInFronOf(view, false, keyRoutePopupView);
                break;
        }
    }

    /**
     * Clears the top popup's stack indicator as the pop-down animation starts. The child is
     * removed only after the animation ends, posted so it happens outside the animation callback.
     * Until then the popup still counts as a child.
     */
    private void removeView(BottomPopup popup) {
        Animation animation=
                AnimationUtils.loadAnimation(getContext(), R.anim.bottom_popdown);

        animation.setAnimationListener(new AnimationListener(
                ()-> {
                    clearStackIndicator();
                },
                ()->{
                    post(()-> super.removeView(popup));
                }));

        popup.startAnimation(animation);
        log.debug(String.format("view %s, (delete)",popup.getClass().getSimpleName()));
        dumpChildList();
    }

    /**
     * Only incident popups close; DSRC, TIMS and key route popups stay, and wasCollapsed is left
     * unchanged. Countdowns are stopped first so none fires on a popup already leaving.
     */
    public void closeAll() {
        for (IncidentPopup popup : incidentPopups.values()) {
            popup.setTimedClose(false);
            removeView(popup);
        }
        clickedIncidentPopup = null;
        incidentPopups.clear();
    }

    /**
     * Called from BottomPopup.close and routed by type. A TIMS popup closed this way keeps its
     * message id disabled, so that message does not reappear.
     */
    public void requestClose(BottomPopup popup) {
        if (popup instanceof IncidentPopup) {
            removeIncidentPopup(((IncidentPopup) popup).getIncident());
            updateIncidentCount();
        } else if (popup instanceof DSRCPopup) {
            removeDSRCPopup();
        } else if (popup instanceof TIMSPopup) {
            removeTIMSPopup(false);
        }
    }

    private IncidentPopup addIncidentPopup(Incident incident, boolean opened) {
        IncidentPopup incidentPopup = IncidentPopup_.build(getContext());
        incidentPopup.setContainer(this);
        incidentPopup.setIncident(incident);

        // The popup is put in the map before the size check below, so only the first incident
        // popup expands a collapsed sheet.
        incidentPopups.put(incident.id, incidentPopup);
        addViewByRule(incidentPopup);

        if (incidentPopups.size() == 1 && !isExpanded()) {
            wasCollapsed = true;
            setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        boolean play = incident.getAutoPlayAudio();

        if (play) {
            String audioUrl = null;
            // Only the first AUDIO media item is played.
            for (IncidentMedia item: incident.incidentMedia) {
                if (item.incidentMediaType == IncidentMediaType.AUDIO) {
                    audioUrl = item.url;
                    break;
                }
            }

            if (audioUrl != null) {
                ITrafficCarmaApplication application = (ITrafficCarmaApplication)getContext().getApplicationContext();
                // Removing before adding keeps the pause observer registered once, however many
                // incidents play audio.
                application.removeObserver(audioPauseObserver);
                application.addObserver(audioPauseObserver);
                audioPlayerService.playUrl(audioUrl);
            }
        }
        return incidentPopup;
    }

    private IncidentPopup addIncidentPopup(Incident incident) {
        return this.addIncidentPopup(incident, false);
    }

    private void removeIncidentPopup(Incident incident) {
        boolean stop = true;
        // Audio is dropped even when no popup exists for this incident.
        audioPlayerService.removeFromPlay(stop, incident.audioReportUrl);

        IncidentPopup incidentPopup = incidentPopups.remove(incident.id);
        // Compared by incident, since the map entry is already gone.
        if (clickedIncidentPopup != null && clickedIncidentPopup.getIncident().equals(incident))
            clickedIncidentPopup = null;
        if (incidentPopup == null)
            return;
        incidentPopup.setTimedClose(false);
        // Collapses only if this layout opened the sheet and no incident popup remains.
        if (wasCollapsed && incidentPopups.isEmpty()) {
            wasCollapsed = false;
            setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        removeView(incidentPopup);
    }

    /**
     * With one popup, it hides the count and stops. Otherwise every popup shows the total, for
     * example 3 with three popups. An empty map changes nothing.
     */
    private void updateIncidentCount() {
        int count = incidentPopups.size();
        for (IncidentPopup popup: incidentPopups.values()) {

            if (count == 1) {
                popup.setIncidentCount(1);
                popup.setShowIncidentCount(false);
                break;
            }

            popup.setIncidentCount(count);
            popup.setShowIncidentCount(true);
        }
    }

    /**
     * A popup already shown for this incident has its countdown stopped and is raised to the top.
     * The earlier clicked popup is removed only after the new one is in the map. That keeps the
     * map from emptying in between, so the sheet is not collapsed.
     */
    public void addClickedIncident(Incident incident) {
        if (clickedIncidentPopup != null && incident.equals(clickedIncidentPopup.getIncident()))
            return;

        IncidentPopup popUp = incidentPopups.get(incident.id);
        if (popUp != null) {
            popUp.setTimedClose(false);
            popUp.bringToFront();
        } else
            popUp = addIncidentPopup(incident, true);

        if (clickedIncidentPopup != null)
            removeIncidentPopup(clickedIncidentPopup.getIncident());

        clickedIncidentPopup = popUp;
        updateIncidentCount();
    }

    public void addInRangeIncidents(Collection<Incident> incidents) {
        for (Incident incident: incidents)
            if(!incidentPopups.containsKey(incident.id))
                addIncidentPopup(incident).setTimedClose(true);
        updateIncidentCount();
    }

    public void removeOutOfRangeIncidents(Collection<Incident> incidents) {
        for (Incident incident: incidents)
            removeIncidentPopup(incident);
        updateIncidentCount();
    }

    private void addDSRCPopup(List<SignalLane> signalLanes, List<SpatSignalInfo> signalInfos) {
        // Only one DSRC popup exists; further calls while it is present do nothing.
        if (dsrcPopup == null) {
            dsrcPopup = DSRCPopup_.build(getContext(), signalLanes, signalInfos, this);
            addViewByRule(dsrcPopup);

            if (!isExpanded()) {
                wasCollapsed = true;
                setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            TimeStamper.mark(tag, "Popup added");
        }
    }

    public void addDSRCPopup(List<SignalLane> signalLanes) {
        // Only the first SPaT message is used: the handler builds the popup and then disposes its
        // own subscription. Errors are only logged.
        spatDataDisposable = dsrcWebSocketService.getSpatConnection().subscribe(spatSignalInfos -> {
            addDSRCPopup(signalLanes, spatSignalInfos);

            spatDataDisposable.dispose();
        }, e -> {
            log.debug(e.getMessage(), e);
        });
    }

    public void removeDSRCPopup() {
        // Disposing a pending subscription keeps a popup from appearing after removal was
        // requested.
        if (spatDataDisposable != null && !spatDataDisposable.isDisposed())
            spatDataDisposable.dispose();
        if (dsrcPopup != null) {
            removeView(dsrcPopup);
            dsrcPopup = null;
            if (wasCollapsed) {
                wasCollapsed = false;
                setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            TimeStamper.mark(tag, "Removed popup");
        }
    }

    /**
     * Three cases. With no TIMS popup, add unless this id is disabled. With another id showing,
     * drop that popup without animation, clear the disabled id and add. With the same id showing,
     * do nothing.
     */
    public void addTIMSPopup(ITIMSDisplayMessage message) {
        BottomPopup popup = lastPopupOfType(TIMSPopup_.class);

        boolean addView = false;
        if (popup == null) {
            if (disabledTIMSID != message.getMessageID())
                addView = true;
        }
        else if (((TIMSPopup_)popup).getMessageID() != message.getMessageID()) {
            disableTIMSPopup(false);
            super.removeView(popup);
            addView = true;
        }

        if(addView) {
            TIMSPopup timsPopup = TIMSPopup_.build(getContext())
                    .setMessageID(message.getMessageID())
                    .setTitle(message.getIntersectionName())
                    .setSpeedLimit(message.getSpeedLimit().first)
                    .setOutterWarning(message.getOutterWarning())
                    .setInnerWarning(message.getInnerWarning())
                    .setWarningShieldImage(message.getWarningShield())
                    .setTitleBarIcon(message.getTitleBarIcon());

            timsPopup.setContainer(this);

            addViewByRule(timsPopup);

            // Each TIMS popup closes itself after 20 seconds.
            timsPopup.setTimedClose(true);

            if (message.getAudio_url() != null)
                audioPlayerService.queueUrlInsertTop(message.getAudio_url());

            if (!isExpanded()) {
                wasCollapsed = true;
                setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            TimeStamper.mark(tag, "Popup added");
        }
    }

    public void removeTIMSPopup(boolean removeMesssage) {
        // false keeps the shown message id disabled; true clears it.
        disableTIMSPopup(!removeMesssage);
        BottomPopup popup = lastPopupOfType(TIMSPopup_.class);

        if (popup != null) {
            removeView(popup);
            // The leaving popup stays a child until its animation ends; the key route popup stays
            // under the others. Neither counts as another popup.
            if (super.getChildCount() - (keyRoutePopup == null ? 0 : 1) <= 1 && wasCollapsed) {
                wasCollapsed = false;
                setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            TimeStamper.mark(tag, "Removed popup");
        }
    }

    /**
     * With keepId, records the shown TIMS popup's id, or keeps the old value if none is shown.
     * Otherwise resets to -1.
     */
    public void disableTIMSPopup(boolean keepId) {
        if (keepId) {
            BottomPopup popup = lastPopupOfType(TIMSPopup_.class);

            if (popup != null)
                disabledTIMSID = ((TIMSPopup_) popup).getMessageID();
        }
        else
            disabledTIMSID = -1;
    }

    /**
     * Returns an existing popup instead of adding another. Plain addView appends it on top of
     * whatever is present; popups added later by rule go above it.
     */
    public KeyRouteBottomPopup addKeyRoutePopup() {
        if (keyRoutePopup != null)
            return keyRoutePopup;

        keyRoutePopup = KeyRouteBottomPopup_.build(getContext());
        keyRoutePopup.setContainer(this);
        addView(keyRoutePopup);
        return keyRoutePopup;
    }

    private void showStackIndicator() {
        int count = getChildCount();

        // More than two children are needed. Exceptions from the popup are logged and ignored.
        if (count > 2) {
            BottomPopup current = (BottomPopup)getChildAt(count - 1);
            try {
                current.showPopupStack(true);
            } catch (Exception e) {
                log.debug(e.getMessage(), e);
            }
        }
    }

    private void clearStackIndicator() {
        int count = getChildCount();
        // Hides the indicator on the top child when at least two children exist.
        if (count > 1) {
            BottomPopup second = (BottomPopup) getChildAt(count - 1);
            second.showPopupStack(false);
        }
    }

    /**
     * Adapts two optional Runnables to animation callbacks; either may be null. Exceptions they
     * throw are logged, not propagated.
     */
    class AnimationListener implements  Animation.AnimationListener {
        Runnable animationStartListener = null;
        Runnable animationEndListener = null;

        public AnimationListener(Runnable animationStartListener, Runnable animationEndListener) {
            this.animationStartListener = animationStartListener;
            this.animationEndListener = animationEndListener;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if(animationStartListener != null) {
                try {
                    animationStartListener.run();
                } catch (Exception e) {
                    log.debug(e.getMessage(), e);
                }
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(animationEndListener != null) {
                try {
                    animationEndListener.run();
                } catch (Exception e) {
                    log.debug(e.getMessage(), e);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
