/*
 * Runs a caller's action once a set of Android runtime permissions is held. If all are already
 * granted, the action runs at once; otherwise a headless RequestFragment is added to the activity
 * and asks for only the missing ones. When the answer comes, the fragment removes itself and runs
 * the action if every permission was granted; if not, it opens the app's details settings page.
 * initialize must run before any handle call, because it builds the settings Uri that the fragment
 * receives.
 */
package com.jallatro.trafficcarma.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs an action once the permissions it needs are granted. Missing ones are asked for; when the
 * user refuses, the app's settings page is opened with REQUEST_CODE, and the caller checks again
 * when it comes back.
 */
public class PermissionsService {
    /**
     * The same code is used for the permission request and for the settings activity, so the
     * caller can recognise a return from settings by it.
     */
    public static final int REQUEST_CODE = 100;
    /**
     * handleCameraAndStoragePermission reuses this pair by index, so their order matters there.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected Context rootContext;
    private Uri settingsUri;

    void initialize() {
        // Gives a Uri of the form package:<this app's package name>, which the settings intent
        // uses to open this app's page.
        settingsUri = Uri.fromParts("package", rootContext.getPackageName(), null);
    }

    public void handleLocationAndPhonePermission(Activity activity, Function0<Unit> onGranted) {
        handle(activity, onGranted, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    public void handleAudioPermission(Activity activity, Function0<Unit> onGranted) {
        handle(activity, onGranted, Manifest.permission.RECORD_AUDIO);
    }

    public void handleStoragePermission(Activity activity, Function0<Unit> onGranted) {
        handle(activity, onGranted, STORAGE);
    }

    public void handleCameraAndStoragePermission(Activity activity, Function0<Unit> onGranted) {
        handle(activity, onGranted, Manifest.permission.CAMERA, STORAGE[0], STORAGE[1]);
    }

    /**
     * Only permissions not yet granted go to the fragment. For example, with fine location granted
     * but coarse location and phone state not, the request asks for just those two. The activity
     * must be a FragmentActivity, since it is cast to one to add the fragment.
     */
    private void handle(Activity activity, Function0<Unit> onGranted, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onGranted.invoke();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.onGranted = onGranted;
        fragment.settingsUri = settingsUri;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /**
     * Headless fragment that asks for the permissions and receives the answer.
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        Function0<Unit> onGranted;
        Uri settingsUri;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fields are set only by handle and are not kept in saved state, so a fragment the
            // system recreates has no permissions. It then removes itself without asking.
            if (permissions == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself before acting on the answer, on both the granted and
            // refused paths.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty result array counts as refused; otherwise every entry must be
            // PERMISSION_GRANTED for granted to stay true.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                onGranted.invoke();
            } else {
                // On refusal onGranted is not called here. The settings result comes back to the
                // activity with REQUEST_CODE, and the activity must check again.
                requireActivity().startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsUri), REQUEST_CODE);
            }
        }
    }
}
