/*
 * Shows the deep-sky drawing options and writes each change straight to SkyChart. onResume copies
 * SkyChart's current flags and numeric values into the checkboxes and the detail text of the value
 * rows. onClick then sets the matching SkyChart flag for a checkbox, or opens a LiveAdjustFragment
 * for a numeric property. enableButtons keeps sub-options usable only while their master checkbox
 * is checked. After every click, SettingsMainFragment.updateIfNeeded is called so the main
 * settings screen can refresh.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class SettingsDeepSkyFragment extends CustomTitleFragment implements View.OnClickListener {

    private CheckBox showObjectsCB;
    private CheckBox showImagesCB;
    private CheckBox showBestKnownOnlyCB;
    private CheckBox showInWideFieldsCB;
    private SSViewHolder magLimitVH;
    private SSViewHolder magLimitMaxVH;
    private SSViewHolder intensityVH;
    private CheckBox showNamesCB;
    private CheckBox properNamesCB;
    private SSViewHolder nameDensityVH;
    private CheckBox openClustersCB;
    private CheckBox globularClustersCB;
    private CheckBox brightNebulaeCB;
    private CheckBox darkNebulaeCB;
    private CheckBox planetaryNebulaeCB;
    private CheckBox galaxiesCB;
    private Settings settings;

    /**
     * Two master checkboxes gate the rest: "show objects" enables the filters, the three value
     * rows and the six object-type boxes, and "show names" enables proper names and name density.
     * showImagesCB is tied to neither and is never disabled here.
     */
    private void enableButtons() {
        // Disabling only greys out the controls; their SkyChart values are left as they are.
        boolean b = showObjectsCB.isChecked();
        showBestKnownOnlyCB.setEnabled(b);
        showInWideFieldsCB.setEnabled(b);
        magLimitVH.setEnabled(b);
        magLimitMaxVH.setEnabled(b);
        intensityVH.setEnabled(b);
        openClustersCB.setEnabled(b);
        globularClustersCB.setEnabled(b);
        brightNebulaeCB.setEnabled(b);
        darkNebulaeCB.setEnabled(b);
        planetaryNebulaeCB.setEnabled(b);
        galaxiesCB.setEnabled(b);

        b = showNamesCB.isChecked();
        properNamesCB.setEnabled(b);
        nameDensityVH.setEnabled(b);
    }

    public void onClick(View view) {
        if (view == showObjectsCB) {
            SkyChart.setDrawDeepSkyObjects(showObjectsCB.isChecked());
            // Re-run so the dependent controls follow the new master state at once, without
            // waiting for onResume.
            enableButtons();
        } else if (view == showImagesCB) {
            SkyChart.setDrawDeepSkyImages(showImagesCB.isChecked());
        } else if (view == showBestKnownOnlyCB) {
            SkyChart.setDrawMessierDeepSkyObjectsOnly(showBestKnownOnlyCB.isChecked());
        } else if (view == showInWideFieldsCB) {
            SkyChart.setDrawDeepSkyObjectsInWideFields(showInWideFieldsCB.isChecked());
        } else if (view == magLimitVH.itemView) {
            LiveAdjustFragment liveAdjustFragment = new LiveAdjustFragment();
            liveAdjustFragment.propertyName = "deepSkyMagnitudeLimit";
            liveAdjustFragment.title = getString(R.string.setdeep_magnitudelimit);
            CommonFragment.addFragment(liveAdjustFragment, containerResourceID);
        } else if (view == magLimitMaxVH.itemView) {
            LiveAdjustFragment liveAdjustFragment = new LiveAdjustFragment();
            liveAdjustFragment.propertyName = "deepSkyMagnitudeLimitMaximum";
            liveAdjustFragment.title = getString(R.string.generic_neverShowFainterThan);
            CommonFragment.addFragment(liveAdjustFragment, containerResourceID);
        } else if (view == intensityVH.itemView) {
            LiveAdjustFragment liveAdjustFragment = new LiveAdjustFragment();
            liveAdjustFragment.propertyName = "deepSkyIntensity";
            liveAdjustFragment.title = getString(R.string.setdeep_skyintensity);
            CommonFragment.addFragment(liveAdjustFragment, containerResourceID);
        } else if (view == showNamesCB) {
            SkyChart.setDrawDeepSkyLabels(showNamesCB.isChecked());
            // Updates only the two name controls; the object controls are reread too but keep
            // their state.
            enableButtons();
        } else if (view == properNamesCB) {
            SkyChart.setDrawDeepSkyProperNames(properNamesCB.isChecked());
        } else if (view == nameDensityVH.itemView) {
            LiveAdjustFragment liveAdjustFragment = new LiveAdjustFragment();
            liveAdjustFragment.propertyName = "deepSkyNameDensity";
            liveAdjustFragment.title = getString(R.string.setdeep_namedensity);
            CommonFragment.addFragment(liveAdjustFragment, containerResourceID);
        } else if (view == openClustersCB) {
            SkyChart.setDrawOpenClusters(openClustersCB.isChecked());
        } else if (view == globularClustersCB) {
            SkyChart.setDrawGlobularClusters(globularClustersCB.isChecked());
        } else if (view == brightNebulaeCB) {
            SkyChart.setDrawBrightNebulae(brightNebulaeCB.isChecked());
        } else if (view == darkNebulaeCB) {
            SkyChart.setDrawDarkNebulae(darkNebulaeCB.isChecked());
        } else if (view == planetaryNebulaeCB) {
            SkyChart.setDrawPlanetaryNebulae(planetaryNebulaeCB.isChecked());
        } else if (view == galaxiesCB) {
            // One checkbox drives three galaxy types at once, while onResume reads only the spiral
            // flag, so if the three were set apart elsewhere the box shows the spiral state.
            SkyChart.setDrawSpiralGalaxies(galaxiesCB.isChecked());
            SkyChart.setDrawEllipticalGalaxies(galaxiesCB.isChecked());
            SkyChart.setDrawIrregularGalaxies(galaxiesCB.isChecked());
        }

        // Runs for every click, including the row clicks that only open an adjuster.
        SettingsMainFragment.updateIfNeeded();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpFilename = "Deep Sky.html";
        mainView = inflater.inflate(R.layout.settings_deepsky, container, false);
        installCustomTitle(getString(R.string.setdeep_deepskytitle));
        showObjectsCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showObjects);
        showImagesCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showImages);
        showBestKnownOnlyCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showBestKnownOnly);
        showInWideFieldsCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showInWideFields);
        magLimitVH = new SSViewHolder(mainView.findViewById(R.id.settingsDeepSky_setMagLimitVH));
        magLimitMaxVH = new SSViewHolder(mainView.findViewById(R.id.settingsDeepSky_setMagLimitMaxVH));
        intensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsDeepSky_setIntensityVH));
        showNamesCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showNames);
        properNamesCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showProperNames);
        nameDensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsDeepSky_setNameDensityVH));
        openClustersCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showOpenClusters);
        globularClustersCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showGlobularClusters);
        brightNebulaeCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showBrightNebulae);
        darkNebulaeCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showDarkNebulae);
        planetaryNebulaeCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showPlanetaryNebulae);
        galaxiesCB = (CheckBox)mainView.findViewById(R.id.settingsDeepSky_showGalaxies);

        // The row labels are set once here; onResume fills only the detail text.
        magLimitVH.text.setText(getString(R.string.setdeep_magnitudelimit));
        magLimitMaxVH.text.setText(getString(R.string.generic_neverShowFainterThan));
        nameDensityVH.text.setText(R.string.setdeep_namedensity);
        intensityVH.text.setText(R.string.setdeep_skyintensity);

        showObjectsCB.setOnClickListener(this);
        showImagesCB.setOnClickListener(this);
        showBestKnownOnlyCB.setOnClickListener(this);
        showInWideFieldsCB.setOnClickListener(this);
        magLimitVH.itemView.setOnClickListener(this);
        magLimitMaxVH.itemView.setOnClickListener(this);
        intensityVH.itemView.setOnClickListener(this);
        showNamesCB.setOnClickListener(this);
        properNamesCB.setOnClickListener(this);
        nameDensityVH.itemView.setOnClickListener(this);
        openClustersCB.setOnClickListener(this);
        globularClustersCB.setOnClickListener(this);
        brightNebulaeCB.setOnClickListener(this);
        darkNebulaeCB.setOnClickListener(this);
        planetaryNebulaeCB.setOnClickListener(this);
        galaxiesCB.setOnClickListener(this);

        // In the Lite and Portal builds the type filters, best-known and wide-field options and
        // the maximum limit row are hidden, but their listeners stay attached and onResume still
        // sets their states.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
            mainView.findViewById(R.id.settingsDeepSky_objectTypeSelectionHeader).setVisibility(View.GONE);
            openClustersCB.setVisibility(View.GONE);
            globularClustersCB.setVisibility(View.GONE);
            brightNebulaeCB.setVisibility(View.GONE);
            darkNebulaeCB.setVisibility(View.GONE);
            planetaryNebulaeCB.setVisibility(View.GONE);
            galaxiesCB.setVisibility(View.GONE);
            showBestKnownOnlyCB.setVisibility(View.GONE);
            showInWideFieldsCB.setVisibility(View.GONE);
            magLimitMaxVH.itemView.setVisibility(View.GONE);
        }

        return mainView;
    }

    /**
     * Nothing needs committing on pause, because every change is applied when it is clicked.
     */
    public void onPause() {
        super.onPause();
    }


    public void onResume() {
        super.onResume();
        // settings is assigned here but is not read anywhere in this fragment.
        settings = SkySafariActivity.currentInstance.settings;

        showObjectsCB.setChecked(SkyChart.getDrawDeepSkyObjects());
        showImagesCB.setChecked(SkyChart.getDrawDeepSkyImages());
        showBestKnownOnlyCB.setChecked(SkyChart.getDrawMessierDeepSkyObjectsOnly());
        showInWideFieldsCB.setChecked(SkyChart.getDrawDeepSkyObjectsInWideFields());
        showNamesCB.setChecked(SkyChart.getDrawDeepSkyLabels());
        properNamesCB.setChecked(SkyChart.getDrawDeepSkyProperNames());
        openClustersCB.setChecked(SkyChart.getDrawOpenClusters());
        globularClustersCB.setChecked(SkyChart.getDrawGlobularClusters());
        brightNebulaeCB.setChecked(SkyChart.getDrawBrightNebulae());
        darkNebulaeCB.setChecked(SkyChart.getDrawDarkNebulae());
        planetaryNebulaeCB.setChecked(SkyChart.getDrawPlanetaryNebulae());
        galaxiesCB.setChecked(SkyChart.getDrawSpiralGalaxies());
        magLimitVH.detailText.setText(String.format(getString(R.string.generic_magnitudelimitformat), SkyChart.getDeepSkyMagnitudeLimit()));
        float limitMaximum = SkyChart.getDeepSkyMagnitudeLimitMaximum();
        // Any maximum at or above the app's greatest deep-sky magnitude reads as "unlimited"; for
        // example, a maximum equal to that greatest value shows "unlimited" rather than a number.
        if (limitMaximum >= SkySafariActivity.getMaxDeepSkyMagnitude())
            magLimitMaxVH.detailText.setText(getString(R.string.generic_unlimited));
        else magLimitMaxVH.detailText.setText(String.format(getString(R.string.generic_neverShowFainterThanFormat), limitMaximum));
        // Intensity and name density are stored as fractions and shown as percentages, so 0.75 is
        // displayed as 75.
        intensityVH.detailText.setText(String.format(getString(R.string.generic_intensityformat), SkyChart.getDeepSkyIntensity() * 100));
        nameDensityVH.detailText.setText(String.format(getString(R.string.generic_namedensityformat), SkyChart.getDeepSkyNameDensity() * 100));

        enableButtons();   // call this at end, to disable, e.g., label sub-options if labels are unchecked
    }
}
