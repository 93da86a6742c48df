/*
 * Lets the user pick a manual camera ISO of 100, 200 or 2000 with a toggle group, and stores the
 * choice in the default SharedPreferences under manualISOKey. When the view is created, the stored
 * value checks the matching button, and any other value checks 200. Checking a button updates the
 * title, saves the value and tells the listener from the base class, if there is one.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButtonToggleGroup;

public class IsoSettingsFragment extends AdvancedCameraSettingsFragmentBase implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    private SSTextView title;
    private MaterialButtonToggleGroup isoValueToggleGroup;

    public static String manualISOKey(){
        return  ("Camera_GetCaptureParameters_ManualISO");
    }
    /**
     * Returns 200 when nothing is stored or the preferences are unavailable.
     */
    public static int manualISOFromUserPreferences(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (prefs != null)
            return prefs.getInt(manualISOKey(),200);

        return 200;
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.iso_settings, container, false);


        title = (SSTextView) mainView.findViewById(R.id.title);


        isoValueToggleGroup =        mainView.findViewById(R.id.iso_settings_value_grp);

        setupBaseButtons();

        int currentValue=manualISOFromUserPreferences();
        if(isoValueToggleGroup!=null)
        {
            // The listener is added before check is called, so the initial selection also runs
            // onButtonChecked. For example, a stored 400 checks the 200 button, and 200 is then
            // written back.
            isoValueToggleGroup.addOnButtonCheckedListener(this);
            if(currentValue==100)
                isoValueToggleGroup.check(R.id.iso_settings_value_100);
            else if(currentValue==2000)
            {

                isoValueToggleGroup.check(R.id.iso_settings_value_2000);
            }
            else
                isoValueToggleGroup.check(R.id.iso_settings_value_200);

        }

        return mainView;
    }

    void updateUI() {     }


    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {

        if(group== isoValueToggleGroup)
       if (isChecked) {
            // Any checked id other than the 100 or 2000 buttons maps to 200.
            int isoValue=200;

            if(checkedId==R.id.iso_settings_value_100)
                isoValue=100;

           if(checkedId==R.id.iso_settings_value_2000)
               isoValue=2000;


            title.setText(String.format(getString(R.string.origin_iso_value),isoValue));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(manualISOKey(), isoValue);
                // apply writes asynchronously, but the value can be read from the preferences
                // right away.
                editor.apply();
            }
            if (getListener() != null)
                getListener().isoValueUpdated(isoValue);

        }

    }


}
