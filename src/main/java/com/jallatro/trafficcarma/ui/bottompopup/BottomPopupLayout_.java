/*
 * Adds AndroidAnnotations wiring to BottomPopupLayout. Each constructor calls init_, which fills
 * the service and preference fields from their singleton instances. The static build methods
 * construct an instance and run onFinishInflate themselves, because no inflater does it for them.
 * onFinishInflate notifies the view-changed notifier only once, then continues with the parent.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jallatro.trafficcarma.service.DSRCWebSocketService_;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BottomPopupLayout_
        extends BottomPopupLayout
        implements HasViews {

    /**
     * Guards onFinishInflate so the notification happens once, whether build or inflation calls
     * it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BottomPopupLayout_(Context context) {
        super(context);
        init_();
    }

    public BottomPopupLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BottomPopupLayout_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static BottomPopupLayout build(Context context) {
        BottomPopupLayout_ instance = new BottomPopupLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static BottomPopupLayout build(Context context, AttributeSet attrs) {
        BottomPopupLayout_ instance = new BottomPopupLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BottomPopupLayout build(Context context, AttributeSet attrs, int defStyleAttr) {
        BottomPopupLayout_ instance = new BottomPopupLayout_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static notifier is swapped in only while the fields are filled. The previous
        // notifier is restored afterwards, so this instance's notifier does not stay installed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        applicationPreferences = ApplicationPreferences_.getInstance_(getContext());
        dsrcWebSocketService = DSRCWebSocketService_.getInstance_(getContext());
        audioPlayerService = AudioPlayerService_.getInstance_(getContext());
        applicationProperties = ApplicationProperties_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong T fails at the caller.
        return (T) findViewById(id);
    }

}
