/*
 * Bottom-anchored dialog that lets the user choose between the gallery and the camera and reports
 * the choice to its target fragment. Each button first asks PermissionsService for the permissions
 * it needs. It passes a callback that, when run, calls onActivityResult with the stored request
 * type, RESULT_OK and a boolean "gallery" extra, then dismisses the dialog. The request type and a
 * target fragment must be set before a button is pressed.
 */
package com.jallatro.trafficcarma.controller.incident;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.PermissionsService;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class cameraPickerFragment extends DialogFragment {
    Logger log = LoggerFactory.getLogger(cameraPickerFragment.class);
    /**
     * Echoed back as the requestCode so the target can identify this result; it stays 0 unless
     * setRequestType is called.
     */
    private int requestType;
    PermissionsService permissionsService;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before the superclass builds the dialog, so the dialog is created with
        // no title and the FlyUpDialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FlyUpDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override public void onStart() {
        super.onStart();

        // Window settings are applied in onStart, once the dialog exists, to pin it full-width at
        // the bottom of the screen.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawableResource(R.drawable.blank_dialog);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    void galleryButton() {

        // The callback returns Unit.INSTANCE because the permission handler takes a Kotlin
        // function returning Unit.
        permissionsService.handleStoragePermission(getActivity(), () -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("gallery",true);

            // The result goes straight to the target fragment rather than through an activity;
            // "gallery" true marks the gallery choice, and false from the camera button marks the
            // camera.
            getTargetFragment().onActivityResult(requestType, Activity.RESULT_OK, returnIntent);
            dismiss();
            return Unit.INSTANCE;
        });

    }

    void cameraButton() {
        permissionsService.handleCameraAndStoragePermission(getActivity(), () -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("gallery",false);
            getTargetFragment().onActivityResult(requestType, Activity.RESULT_OK, returnIntent);

            dismiss();
            return Unit.INSTANCE;
        });

    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }
}
