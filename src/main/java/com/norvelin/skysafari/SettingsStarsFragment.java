/*
 * Shows the star display settings screen and keeps it in step with the chart's star drawing
 * options held by SkyChart. onCreateView finds the checkboxes and SSViewHolder rows and routes
 * every click to onClick. Checkbox clicks write straight into SkyChart, while the numeric rows
 * each push a LiveAdjustFragment into the same container. onResume rereads all values from
 * SkyChart and redoes the enabled state, so the screen refreshes each time it returns to the
 * front.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class SettingsStarsFragment extends CustomTitleFragment implements View.OnClickListener {
    private Settings settings;

    private CheckBox showStarsCB;
    private SSViewHolder magLimitVH;
    private SSViewHolder magLimitMaxVH;
    private CheckBox showNamesCB;
    private CheckBox properNamesCB;
    private CheckBox greekSymbolsCB;
    private SSViewHolder nameDensityVH;
    private CheckBox doubleStarsCB;
    private SSViewHolder symbolSizeVH;
    private SSViewHolder colorIntensityVH;

    /**
     * Greys out options whose parent toggle is off. Stars gate every row, and the three name rows
     * also need names on. For example, with stars on and names off, proper names, Greek symbols
     * and name density are disabled, but double stars stays enabled because it only follows the
     * stars toggle.
     */
    private void enableButtons() {
        boolean enableStars = showStarsCB.isChecked();
        boolean enableNames = showNamesCB.isChecked();
        magLimitVH.setEnabled(enableStars);
        magLimitMaxVH.setEnabled(enableStars);
        showNamesCB.setEnabled(enableStars);
        symbolSizeVH.setEnabled(enableStars);
        colorIntensityVH.setEnabled(enableStars);
        properNamesCB.setEnabled(enableStars && enableNames);
        greekSymbolsCB.setEnabled(enableStars && enableNames);
        nameDensityVH.setEnabled(enableStars && enableNames);
        doubleStarsCB.setEnabled(enableStars);
    }

    @Override
    public void onClick(View v) {
        // The checkbox has already flipped by the time the click listener runs, so isChecked()
        // gives the new state to store. Only the stars and names toggles call enableButtons,
        // because they are the only ones that gate other rows.
        if (v == showStarsCB) {
            SkyChart.setDrawStars(showStarsCB.isChecked());
            enableButtons();
            // Only the master stars toggle makes this call; the other checkboxes don't.
            SettingsMainFragment.updateIfNeeded();
        } else if (v == showNamesCB) {
            SkyChart.setDrawStarLabels(showNamesCB.isChecked());
            enableButtons();
        } else if (v == properNamesCB) {
            SkyChart.setDrawStarProperNames(properNamesCB.isChecked());
        } else if (v == greekSymbolsCB) {
            SkyChart.setDrawStarGreekSymbols(greekSymbolsCB.isChecked());
        } else if (v == doubleStarsCB) {
            SkyChart.setDrawDoubleStarLabels(doubleStarsCB.isChecked());
        } else if (v == magLimitVH.itemView) {
            LiveAdjustFragment fragment = new LiveAdjustFragment();
            fragment.propertyName = "starMagnitudeLimit";
            fragment.title = getString(R.string.setstars_magnitudelimit);
            CommonFragment.addFragment(fragment, containerResourceID);
        } else if (v == magLimitMaxVH.itemView) {
            LiveAdjustFragment fragment = new LiveAdjustFragment();
            fragment.propertyName = "starMagnitudeLimitMaximum";
            fragment.title = getString(R.string.generic_neverShowFainterThan);
            CommonFragment.addFragment(fragment, containerResourceID);
        } else if (v == nameDensityVH.itemView) {
            LiveAdjustFragment fragment = new LiveAdjustFragment();
            fragment.propertyName = "starNameDensity";
            fragment.title = getString(R.string.setstars_namedensity);
            CommonFragment.addFragment(fragment, containerResourceID);
        } else if (v == symbolSizeVH.itemView) {
            LiveAdjustFragment fragment = new LiveAdjustFragment();
            fragment.propertyName = "starScale";
            fragment.title = getString(R.string.setstars_symbolsize);
            CommonFragment.addFragment(fragment, containerResourceID);
        } else if (v == colorIntensityVH.itemView) {
            LiveAdjustFragment fragment = new LiveAdjustFragment();
            fragment.propertyName = "starColorIntensity";
            fragment.title = getString(R.string.setstars_colorintensity);
            CommonFragment.addFragment(fragment, containerResourceID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpFilename = "Stars.html";
        mainView = inflater.inflate(R.layout.settings_stars, container, false);
        installCustomTitle(getString(R.string.setstars_starstitle));
        // The view IDs must exist in settings_stars, or findViewById returns null and later calls
        // on these fields throw.
        showStarsCB = (CheckBox) mainView.findViewById(R.id.settingsStars_showStarsCB);
        magLimitVH = new SSViewHolder(mainView.findViewById(R.id.settingsStars_setMagnitudeLimitVH));
        magLimitMaxVH = new SSViewHolder(mainView.findViewById(R.id.settingsStars_setMagnitudeLimitMaxVH));
        showNamesCB = (CheckBox) mainView.findViewById(R.id.settingsStars_showNamesCB);
        properNamesCB = (CheckBox) mainView.findViewById(R.id.settingsStars_showProperNamesCB);
        greekSymbolsCB = (CheckBox) mainView.findViewById(R.id.settingsStars_showGreekSymbolsCB);
        nameDensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsStars_setNameDensityVH));
        doubleStarsCB = (CheckBox) mainView.findViewById(R.id.settingsStars_showDoubleStarsCB);
        symbolSizeVH = new SSViewHolder(mainView.findViewById(R.id.settingsStars_setSymbolSizeVH));
        colorIntensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsStars_setColorIntensityVH));

        magLimitVH.text.setText(R.string.setstars_magnitudelimit);
        magLimitMaxVH.text.setText(R.string.generic_neverShowFainterThan);
        nameDensityVH.text.setText(R.string.setstars_namedensity);
        symbolSizeVH.text.setText(R.string.setstars_symbolsize);
        colorIntensityVH.text.setText(R.string.setstars_colorintensity);

        showStarsCB.setOnClickListener(this);
        magLimitVH.itemView.setOnClickListener(this);
        magLimitMaxVH.itemView.setOnClickListener(this);
        showNamesCB.setOnClickListener(this);
        properNamesCB.setOnClickListener(this);
        greekSymbolsCB.setOnClickListener(this);
        nameDensityVH.itemView.setOnClickListener(this);
        doubleStarsCB.setOnClickListener(this);
        symbolSizeVH.itemView.setOnClickListener(this);
        colorIntensityVH.itemView.setOnClickListener(this);

        // In the Lite and Portal builds the double star and maximum magnitude rows are hidden.
        // They are still wired up and filled in, just not visible.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
            doubleStarsCB.setVisibility(View.GONE);
            magLimitMaxVH.itemView.setVisibility(View.GONE);
        }

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checkboxes are set before enableButtons so that the enabled states follow the
        // current SkyChart values, not the state left over from the last visit.
        settings = SkySafariActivity.currentInstance.settings;
        showStarsCB.setChecked(SkyChart.getDrawStars());
        showNamesCB.setChecked(SkyChart.getDrawStarLabels());
        properNamesCB.setChecked(SkyChart.getDrawStarProperNames());
        greekSymbolsCB.setChecked(SkyChart.getDrawStarGreekSymbols());
        doubleStarsCB.setChecked(SkyChart.getDrawDoubleStarLabels());
        enableButtons();
        magLimitVH.detailText.setText(String.format(getString(R.string.generic_magnitudelimitformat), SkyChart.getStarMagnitudeLimit()));
        // At or above the app's maximum star magnitude, the cap shows as unlimited rather than as
        // a number.
        if (SkyChart.getStarMagnitudeLimitMaximum() >= SkySafariActivity.getMaxStarMagnitude()) {
            magLimitMaxVH.detailText.setText(getString(R.string.generic_unlimited));
        } else
            magLimitMaxVH.detailText.setText(String.format(getString(R.string.generic_neverShowFainterThanFormat), SkyChart.getStarMagnitudeLimitMaximum()));
        // Density, symbol scale and color intensity are stored as fractions and shown as
        // percentages, so 0.5 becomes 50.
        nameDensityVH.detailText.setText(String.format(getString(R.string.generic_namedensityformat), SkyChart.getStarLabelDensity() * 100f));
        symbolSizeVH.detailText.setText(String.format(getString(R.string.generic_symbolsizeformat), SkyChart.getStarSymbolScale() * 100f));
        colorIntensityVH.detailText.setText(String.format(getString(R.string.setstars_colorintensityformat), SkyChart.getStarColorIntensity() * 100f));
    }

}
