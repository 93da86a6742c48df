/*
 * Stores a snapshot-mode flag in default SharedPreferences under one key and shows a switch that
 * reads and writes it. The static helpers take AppActivity.primaryActivity as their context, so
 * they work without a fragment. A switch click saves the new state first and then notifies the
 * base class listener.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;

public class SnapShotModeOptionsFragment extends AdvancedCameraSettingsFragmentBase implements View.OnClickListener {

    /**
     * Initialised from the stored preference each time the view is created.
     */
    SwitchMaterial snapShotModeSwitch;

    /*
        User preference methods
     */

    public static void enableSnapShotMode() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        // If no preferences object is returned, nothing is saved.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("KeyOriginSnapShotMode", true);
            // apply() updates the in-memory preferences at once and writes to disk later, so
            // snapShotModeFromUserPrefs sees the new value immediately.
            editor.apply();
        }
    }

    public static void disableSnapShotMode() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("KeyOriginSnapShotMode", false);
            editor.apply();
        }
    }

    public static boolean snapShotModeFromUserPrefs() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (settings == null) {
            return false;
        }
        // Returns false when the key has never been written.
        return settings.getBoolean("KeyOriginSnapShotMode", false);
    }

    /*
        UI methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.snapshot_mode_options, container, false);

        mainView = view;

        setupBaseButtons();

        snapShotModeSwitch = view.findViewById(R.id.snapShotModeOptions_switch);
        // The switch is set to the stored value before the click listener is attached.
        snapShotModeSwitch.setChecked(snapShotModeFromUserPrefs());
        snapShotModeSwitch.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == snapShotModeSwitch) {
            // By the time onClick runs, the switch has already toggled, so isChecked returns the
            // new state.
            boolean snapshotModeSelected = snapShotModeSwitch.isChecked();
            if (snapshotModeSelected) {
                enableSnapShotMode();
            }
            else {
                disableSnapShotMode();
            }
            // The listener is optional; the preference is saved even when no listener is set.
            if (getListener() != null) {
                getListener().snapShotModeChanged(snapshotModeSelected);
            }
        }
    }

}
