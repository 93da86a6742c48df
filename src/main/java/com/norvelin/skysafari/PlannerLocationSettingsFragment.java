/*
 * Lets the planner use the current location, any location, or one of the user's observing sites,
 * each offered as a radio button in one group. Every click updates useCurrentLocation and
 * selectedSite and tells planner at once, so planner must be set before the view is shown. Site
 * buttons are tagged with the site's unique ID. A click finds the site again by that tag, and when
 * the view is rebuilt the same tag locates the button to check.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.UserData;

import java.util.ArrayList;

public class PlannerLocationSettingsFragment extends CustomTitleFragment implements View.OnClickListener {
    private RadioGroup radioGroup;
    private SSRadioButton currentLocationRB;
    private SSRadioButton anyLocationRB;
    public PlannerFragment planner;

    /**
     * A null value means current or any location, and useCurrentLocation decides which.
     */
    public ObservingSite selectedSite = null;

    @Override
    public void onClick(View view) {
        if (view == currentLocationRB) {
            selectedSite = null;
            useCurrentLocation = true;
            planner.setSiteToCurrentLocation();
        } else if (view == anyLocationRB) {
            selectedSite = null;
            useCurrentLocation = false;
            planner.setSiteToAnyLocation();
        } else {
            // Any other clicked view is a site button. If no current site has its tag, nothing
            // changes and planner is not called.
            SSRadioButton rb;
            rb = (SSRadioButton) view;
            String siteId = (String) rb.getTag();
            ArrayList<ObservingSite> observingSites = UserData.currentUserData().getObservingSites();
            for (ObservingSite site : observingSites) {
                if (site.getUniqueId().compareTo(siteId) == 0) {
                    selectedSite = site;
                    useCurrentLocation = false;
                    planner.setSiteForPlanner(site);
                    break;
                }
                continue;
            }
        }
    }

    public boolean useCurrentLocation = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.planner_location_settings, container, false);
        radioGroup = (RadioGroup) mainView.findViewById(R.id.planner_location_settings_sitesRG);
        currentLocationRB = (SSRadioButton)mainView.findViewById(R.id.planner_location_settings_currentRB);
        anyLocationRB = (SSRadioButton)mainView.findViewById(R.id.planner_location_settings_anyRB);
        currentLocationRB.setOnClickListener(this);
        anyLocationRB.setOnClickListener(this);
        installCustomTitle(getString(R.string.planner_location_settings_title));
        // Site buttons must exist before updateUIToMatchParams runs, so that initToSite can find
        // the tagged button.
        addUserObservingSites();
        updateUIToMatchParams();
        return mainView;
    }

    private void updateUIToMatchParams() {
        // useCurrentLocation takes precedence over selectedSite; any location is the fallback when
        // neither applies.
        if ( useCurrentLocation ) {
            initToCurrentLocation();
        } else if ( selectedSite != null ){
            initToSite(selectedSite);
        } else
            initToAnyLocation();
    }

    private void initToCurrentLocation() {
        currentLocationRB.setChecked(true);
    }

    private void initToAnyLocation() {
        anyLocationRB.setChecked(true);
    }

    private void initToSite(ObservingSite site) {
        SSRadioButton rb = (SSRadioButton)radioGroup.findViewWithTag(site.getUniqueId());
        // If the site is no longer among the user's sites, no button has its tag and none is
        // checked.
        if ( rb != null )
            rb.setChecked(true);
    }

    private void addUserObservingSites() {
        ArrayList<ObservingSite> observingSites = UserData.currentUserData().getObservingSites();
        for ( ObservingSite site : observingSites ) {
            SSRadioButton rb = new SSRadioButton(getActivity());
            rb.setText(site.getName());
            rb.setTag(site.getUniqueId());
            rb.setOnClickListener(this);
            radioGroup.addView(rb);
        }
    }
}
