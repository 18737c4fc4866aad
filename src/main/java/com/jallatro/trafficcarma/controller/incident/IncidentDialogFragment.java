/*
 * Shows the add-incident dialog as a sheet at the bottom of the screen, with a child
 * IncidentMediaFragment holding any attached media. setLocation must be called before
 * createIncident, which stamps that position, the nearest market and the media paths onto the
 * incident, submits it and closes both this dialog and the dialog tagged "ReportActivity". The
 * service, toast and message string fields are filled in by a subclass before onCreate.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.dialog.DialogFragmentEx;
import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.trafficcarma.service.IncidentService;
import com.jallatro.trafficcarma.service.MarketService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.util.monitoring.UAirshipWrapper;

public class IncidentDialogFragment extends DialogFragmentEx {

    protected MarketService marketService;
    protected IncidentService service;
    protected ApplicationToast toast;
    protected ActivitySpinner activitySpinner;

    String incidentSuccess;
    String noLocationError;

    protected IncidentMediaFragment mediaFragment;

    protected Location location;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, because the base class reads the
        // theme when it builds the Dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FlyUpDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.drawable.blank_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        UAirshipWrapper.recordEvent("visits_add_incident");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After re-creation the child fragment manager has already restored the media fragment;
        // reusing it keeps a second copy from being added to the same container.
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.bottomLinearLayout);
        if (existing instanceof IncidentMediaFragment) {
            mediaFragment = (IncidentMediaFragment) existing;
            return;
        }
        mediaFragment = new IncidentMediaFragment_();
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.bottomLinearLayout, mediaFragment)
                .commitAllowingStateLoss();
    }

    protected void closeImageButton() {
        dismiss();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    protected void createIncident(Incident incident) {
        // Without a location only an error toast is shown; nothing is sent and the dialog stays
        // open.
        if (location == null) {
            toast.error(noLocationError);
            return;
        }
        incident.marketId = marketService.getClosestMarket(location).id;
        incident.direction = location.getBearing();
        incident.setLatitude(location.getLatitude());
        incident.setLongitude(location.getLongitude());
        incident.speed = 0.0;

        // Slots 0, 1 and 2 hold the image, video and audio paths, so localMedia must have at least
        // three entries.
        incident.localMedia[0] = mediaFragment.getImagePath();
        incident.localMedia[1] = mediaFragment.getVideoPath();
        incident.localMedia[2] = mediaFragment.getAudioPath();

        // The outcome is reported only through these callbacks, as an info toast on success or
        // errorOnFail on error; the dismissals below do not wait for it.
        service.create(incident)
                .subscribe(s -> toast.info(incidentSuccess), e -> toast.errorOnFail(e));

        Fragment fragment = getFragmentManager().findFragmentByTag("ReportActivity");
        if (fragment != null) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
        dismiss();
    }
}
