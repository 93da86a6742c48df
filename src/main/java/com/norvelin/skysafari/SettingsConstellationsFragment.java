/*
 * Constellation display settings screen in which each checkbox mirrors one SkyChart drawing flag.
 * onResume reads every flag into its box, and each click writes a single flag back. Clicks on the
 * show-constellations box and the four style boxes also call SettingsMainFragment.updateIfNeeded.
 * enableButtons greys out options that depend on another box. The intensity row opens a
 * LiveAdjustFragment instead of toggling anything.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class SettingsConstellationsFragment extends CustomTitleFragment implements View.OnClickListener {

    private CheckBox showConstellationsCB;
    private CheckBox asTraditionalOutlinesRB;
    private CheckBox asModernOutlinesRB;
    private CheckBox asMythicalFiguresRB;
    private CheckBox asOfficialBoundriesRB;
    private CheckBox showZodiacOnlyCB;
    private CheckBox tapToSelectCB;
    private CheckBox showNamesCB;
    private CheckBox useAbbreviationsCB;
    private CheckBox showAsterismsCB;
    private CheckBox showAsterismNamesCB;
    private SSViewHolder setIntensityVH;

    private Settings settings;

    /**
     * The four outline-style boxes and the intensity row follow the master show box, and
     * abbreviations follow show names.
     */
    private void enableButtons() {
        boolean enabled = showConstellationsCB.isChecked();
        asTraditionalOutlinesRB.setEnabled(enabled);
        asModernOutlinesRB.setEnabled(enabled);
        asMythicalFiguresRB.setEnabled(enabled);
        asOfficialBoundriesRB.setEnabled(enabled);
        setIntensityVH.setEnabled(enabled);
        enabled = showNamesCB.isChecked();
        useAbbreviationsCB.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        if (view == showConstellationsCB) {
            // The flag is written before the main settings screen is asked to update, and the
            // dependent options are re-enabled or greyed to match.
            SkyChart.setDrawConstellations(showConstellationsCB.isChecked());
            enableButtons();
            SettingsMainFragment.updateIfNeeded();
        } else if (view == asTraditionalOutlinesRB) {
            // The style boxes flip the current SkyChart value instead of reading the box state, so
            // a box and its flag agree only as long as they agreed at resume; for example, a true
            // flag becomes false on one click.
            SkyChart.setDrawConstellationTraditionalLines(!SkyChart.getDrawConstellationTraditionalLines());
            SettingsMainFragment.updateIfNeeded();
        } else if (view == asModernOutlinesRB) {
            SkyChart.setDrawConstellationModernLines(!SkyChart.getDrawConstellationModernLines());
            SettingsMainFragment.updateIfNeeded();
        } else if (view == asMythicalFiguresRB) {
            SkyChart.setDrawConstellationImages(!SkyChart.getDrawConstellationImages());
            SettingsMainFragment.updateIfNeeded();
        } else if (view == asOfficialBoundriesRB) {
            SkyChart.setDrawConstellationBoundaries(!SkyChart.getDrawConstellationBoundaries());
            SettingsMainFragment.updateIfNeeded();
        } else if (view == setIntensityVH.itemView) {
            // A new adjuster fragment is created on each tap, identified by the string
            // propertyName, and added to this fragment's own container.
            LiveAdjustFragment liveAdjustFragment = new LiveAdjustFragment();
            liveAdjustFragment.propertyName = "constellationIntensity";
            liveAdjustFragment.title = getString(R.string.setconst_instensitytitle);
            CommonFragment.addFragment(liveAdjustFragment, containerResourceID);
        } else if (view == showZodiacOnlyCB) {
            // The options from here on change only SkyChart and do not ask the main settings
            // screen to update.
            SkyChart.setShowZodiacConstellationsOnly(showZodiacOnlyCB.isChecked());
        } else if (view == tapToSelectCB) {
            SkyChart.setSelectConstellations(tapToSelectCB.isChecked());
        } else if (view == showNamesCB) {
            SkyChart.setDrawConstellationLabels(showNamesCB.isChecked());
            enableButtons();
        } else if (view == useAbbreviationsCB) {
            SkyChart.setDrawConstellationAbbreviations(useAbbreviationsCB.isChecked());
        } else if (view == showAsterismsCB) {
            SkyChart.setDrawAsterismLines(showAsterismsCB.isChecked());
            enableButtons();
        } else if (view == showAsterismNamesCB) {
            SkyChart.setDrawAsterismLabels(showAsterismNamesCB.isChecked());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Name of the help page for this screen, stored in a field of the base class.
        helpFilename = "Constellations.html";
        mainView = inflater.inflate(R.layout.settings_constellations, container, false);
        installCustomTitle(getString(R.string.setconst_title));
        showConstellationsCB = (CheckBox)mainView.findViewById(R.id.settingsConstellations_showConstellations);
        asTraditionalOutlinesRB = (CheckBox)mainView.findViewById(R.id.settingsConstellations_asTraditionalOutlines);
        asModernOutlinesRB = (CheckBox)mainView.findViewById(R.id.settingsConstellations_asModernOutlines);
        asMythicalFiguresRB = (CheckBox)mainView.findViewById(R.id.settingsConstellations_asMythicalFigures);
        asOfficialBoundriesRB = (CheckBox)mainView.findViewById(R.id.settingsConstellations_asOfficialBoundries);
        // The intensity row is wrapped in a holder so its text and detail views can be reached
        // directly.
        setIntensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsConstellations_setIntensity));
        showZodiacOnlyCB = (CheckBox)mainView.findViewById(R.id.settingsConstellations_showZodiacOnly);
        tapToSelectCB = (CheckBox)mainView.findViewById(R.id.settingsConstellations_tapToSelect);
        showNamesCB = (CheckBox)mainView.findViewById(R.id.settingsConstellations_showNames);
        useAbbreviationsCB = (CheckBox)mainView.findViewById(R.id.settingsConstellations_useAbbreviations);
        showAsterismsCB = (CheckBox)mainView.findViewById(R.id.settingsConstellations_showAsterisms);
        showAsterismNamesCB = (CheckBox)mainView.findViewById(R.id.settingsConstellations_showAsterismNames);

        showConstellationsCB.setOnClickListener(this);
        asTraditionalOutlinesRB.setOnClickListener(this);
        asModernOutlinesRB.setOnClickListener(this);
        asMythicalFiguresRB.setOnClickListener(this);
        asOfficialBoundriesRB.setOnClickListener(this);
        setIntensityVH.itemView.setOnClickListener(this);
        showZodiacOnlyCB.setOnClickListener(this);
        tapToSelectCB.setOnClickListener(this);
        showNamesCB.setOnClickListener(this);
        useAbbreviationsCB.setOnClickListener(this);
        showAsterismsCB.setOnClickListener(this);
        showAsterismNamesCB.setOnClickListener(this);


        // The row title is set once here, while its value text is refreshed in onResume.
        setIntensityVH.text.setText(R.string.setconst_instensitytitle);
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        settings = SkySafariActivity.currentInstance.settings;
        showConstellationsCB.setChecked(SkyChart.getDrawConstellations());
        asTraditionalOutlinesRB.setChecked(SkyChart.getDrawConstellationTraditionalLines());
        asModernOutlinesRB.setChecked(SkyChart.getDrawConstellationModernLines());
        asMythicalFiguresRB.setChecked(SkyChart.getDrawConstellationImages());
        asOfficialBoundriesRB.setChecked(SkyChart.getDrawConstellationBoundaries());
        showZodiacOnlyCB.setChecked(SkyChart.getShowZodiacConstellationsOnly());
        tapToSelectCB.setChecked(SkyChart.getSelectConstellations());
        showNamesCB.setChecked(SkyChart.getDrawConstellationLabels());
        useAbbreviationsCB.setChecked(SkyChart.getDrawConstellationAbbreviations());
        showAsterismsCB.setChecked(SkyChart.getDrawAsterismLines());
        showAsterismNamesCB.setChecked(SkyChart.getDrawAsterismLabels());
        // The intensity is scaled by 100 before formatting, so 0.75 is passed to the format string
        // as 75.0.
        setIntensityVH.detailText.setText(String.format(getString(R.string.setconst_intensityvalue), SkyChart.getConstellationIntensity()*100));
        // Called after every box is restored, so the enabled states match the restored values
        // rather than stale ones.
        enableButtons();
    }
}
