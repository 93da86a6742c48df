/*
 * Offers one checkbox that turns the highlighting of tonight's best objects on or off. onResume
 * loads the checkbox state from the "ShowHighlightedObjects" preference, which defaults to
 * checked. A click writes the new state back and sets or clears the activity's highlighted list,
 * but only when SkySafariApp.CELESTRON_ORIGIN is set.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class SettingsOriginHighlightedObjectsFragment
        extends CustomTitleFragment
        implements View.OnClickListener {

    private CheckBox showTonightsBestCB;

    @Override
    public void onClick(View view) {
        if (view == showTonightsBestCB) {
            boolean showTonightsBestList = showTonightsBestCB.isChecked();
            // When the flag is off, a click changes only the checkbox and nothing is saved, though
            // SettingsMainFragment.updateIfNeeded still runs.
            if (SkySafariApp.CELESTRON_ORIGIN) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("ShowHighlightedObjects", showTonightsBestList);
                // apply updates the in-memory preferences at once, so a later onResume reading the
                // same default preferences sees the new value.
                editor.apply();
                if (showTonightsBestList) {
                    SkySafariActivity.currentInstance.setHighlightedList(ObjectListMgr.kTonightsBestList);
                } else {
                    SkySafariActivity.currentInstance.setHighlightedList(null);
                }
            }
            SettingsMainFragment.updateIfNeeded();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        helpFilename = "TonightsBestOrigin.html";
        mainView = inflater.inflate(R.layout.settings_originhighlightedobjects, container, false);
        installCustomTitle(getString(R.string.settings_originhighlightedobjects_title));

        // The checkbox must be bound here, because onResume runs after onCreateView and reads into
        // it.
        showTonightsBestCB = (CheckBox)mainView.findViewById(R.id.settingsOriginHighlightedObjects_showTonightsBestCB);
        showTonightsBestCB.setOnClickListener(this);

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        // A missing preference counts as true, so highlighting starts enabled. setChecked does not
        // fire the click listener, so restoring the state writes nothing back.
        boolean showTonightsBestList = prefs.getBoolean("ShowHighlightedObjects", true);
        showTonightsBestCB.setChecked(showTonightsBestList);
    }
}
