/*
 * Controls an HR diagram overlay on the sky chart: whether it is shown, its region labels,
 * main-sequence and gridline options, and which colour and magnitude scheme it plots, all kept in
 * static SkyChart state. onCreateView binds the ten widgets and routes their clicks to onClick.
 * onResume loads the SkyChart values into them, syncs their enabled states and then replays the
 * gridlines click so that setting is pushed back to SkyChart. Turning the diagram on from off, or
 * re-ticking it while it sits mostly off screen, places it at a default rectangle chosen by
 * orientation and by tablet versus phone.
 */
package com.norvelin.skysafari;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class SettingsHRDiagramFragment extends CustomTitleFragment implements Constants, View.OnClickListener {

    /* Shared instance data */
    private Settings settings;
    /* UI widgets */
    private CheckBox showHRDiagramCB, showRegionLabelsCB, showMainSequenceCB, showGridLinesCB;
    private RadioButton colorRB, temperatureRB, spectrumRB, absoluteMagnitudeRB, visualMagnitudeRB, luminosityRB;

    /**
     * Enables the three option checkboxes and the colour and magnitude radio buttons to follow
     * the diagram checkbox.
     */
    private void enableButtons() {
        // Enables the same nine widgets as onClick's diagram branch. onResume calls it once the
        // diagram checkbox holds its loaded value.
        boolean showHR = showHRDiagramCB.isChecked();
        showRegionLabelsCB.setEnabled(showHR);
        showMainSequenceCB.setEnabled(showHR);
        showGridLinesCB.setEnabled(showHR);
        colorRB.setEnabled(showHR);
        temperatureRB.setEnabled(showHR);
        spectrumRB.setEnabled(showHR);
        absoluteMagnitudeRB.setEnabled(showHR);
        visualMagnitudeRB.setEnabled(showHR);
        luminosityRB.setEnabled(showHR);
    }

    public void onClick(View v) {
        if (v == showHRDiagramCB) {
            boolean showDiagram = showHRDiagramCB.isChecked();
            // Read before the setter below so the code can tell an off-to-on change from a click
            // that leaves the diagram visible.
            boolean oldShowHR = SkyChart.isHRDiagramVisible();
            SkyChart.setHRDiagramVisible(showDiagram);
            showRegionLabelsCB.setEnabled(showDiagram);
            showMainSequenceCB.setEnabled(showDiagram);
            showGridLinesCB.setEnabled(showDiagram);
            colorRB.setEnabled(showDiagram);
            temperatureRB.setEnabled(showDiagram);
            spectrumRB.setEnabled(showDiagram);
            absoluteMagnitudeRB.setEnabled(showDiagram);
            visualMagnitudeRB.setEnabled(showDiagram);
            luminosityRB.setEnabled(showDiagram);

            // Defaults are installed on an off-to-on change. If the diagram was already visible,
            // they are installed only when less than a quarter of its width or height remains on
            // screen.
            boolean installHRDefaults = false;
            // if diagram just becomes visible, set up some defaults
            if (SkyChart.getHRDiagramVisible() && !oldShowHR) {
                installHRDefaults = true;
                // Luminosity class mirrors the main-sequence box, set to 8 when ticked and 0
                // otherwise. onResume treats exactly 8 as ticked.
                SkyChart.setHRDiagramLuminosityClass(showMainSequenceCB.isChecked() ? 8 : 0);
                SkyChart.setHRDiagramStarScale(0.5f);
                SkyChart.setHRDiagramGridlines(showGridLinesCB.isChecked());
            }
            // else if it was dragged right off the screen, ensure that we can still access it
            else if (showDiagram) {
                MutableFloat x = new MutableFloat();
                MutableFloat y = new MutableFloat();
                MutableFloat width = new MutableFloat();
                MutableFloat height = new MutableFloat();
                SkyChart.getHRDiagramRect(true, x, y, width, height);
                int screenWidth = SkySafariActivity.currentInstance.chartView.getWidth();
                int screenHeight = SkySafariActivity.currentInstance.chartView.getHeight();
                // Each test asks whether less than a quarter of the diagram's size is left on
                // screen on that side. For example, width 400 with x = -320 gives a right edge at
                // 80, below 100, so the diagram is reset. On a 1080-pixel-wide view, x = 1000
                // leaves 80 pixels visible, which also resets it.
                installHRDefaults = installHRDefaults ||
                        (x.value + width.value < width.value / 4f) ||  /* dragged just mostly off the left edge */
                        (screenWidth - x.value < width.value / 4f) || /* dragged just mostly off the right edge */
                        (y.value + height.value < height.value / 4f) || /* dragged just mostly off the top */
                        (screenHeight - y.value < height.value / 4f); /* dragged just mostly off the bottom */
            }
            if (installHRDefaults) {
                // These values are fractions, passed with false, where the rectangle read above
                // was compared against pixel sizes. Portrait places the diagram near the top, and
                // landscape uses a narrower box. Phones get a larger share than tablets, for
                // example 0.9 wide in portrait against 0.5.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // portrait -putting near top
                    if (SkySafariActivity.isRunningOnTablet())
                        SkyChart.setHRDiagramRect(
                                false,
                                .05f, .1f, .5f, .2f);           // fracX, fracY, fracWidth, fracHeight
                    else // phone
                        SkyChart.setHRDiagramRect(
                                false,
                                .05f, .15f, .9f, .3f);           // fracX, fracY, fracWidth, fracHeight
                }
                else { // landscape -putting closer to center
                    if (SkySafariActivity.isRunningOnTablet())
                        SkyChart.setHRDiagramRect(
                                false,
                                .05f, .1f, .3f, .2f);           // fracX, fracY, fracWidth, fracHeight
                    else
                        SkyChart.setHRDiagramRect(
                                false,
                                .075f, .15f, .3f, .3f);
                }
            }
            // Runs for every diagram-checkbox click, whether or not defaults were installed.
            SettingsMainFragment.updateIfNeeded();
        }
        else if (v == showRegionLabelsCB) {
            SkyChart.setHRDiagramRegionLabels(showRegionLabelsCB.isChecked());
            SettingsMainFragment.updateIfNeeded();
        }
        else if (v == showMainSequenceCB) {
            SkyChart.setHRDiagramLuminosityClass(showMainSequenceCB.isChecked() ? 8 : 0);
            SettingsMainFragment.updateIfNeeded();
        }
        else if (v == showGridLinesCB) {
            SkyChart.setHRDiagramGridlines(showGridLinesCB.isChecked());
            SettingsMainFragment.updateIfNeeded();
        }
        else { // one of the colors or magnitude options
            // Reached only by the six radio buttons, since every other registered view is matched
            // above. Colour buttons map to 0, 1 and 2 for colour, temperature and spectrum, and
            // magnitude buttons to 0, 1 and 2 for absolute, visual and luminosity. onResume maps
            // them back the same way. Both modes are sent together, so clicking a magnitude button
            // re-sends the current colour mode unchanged.
            int colorMode = temperatureRB.isChecked() ? 1 :
                            spectrumRB.isChecked() ? 2 :
                            0;
            int magnitudeMode = visualMagnitudeRB.isChecked() ? 1 :
                                luminosityRB.isChecked() ? 2 :
                                0;
            SkyChart.setHRDiagramProperties(colorMode, magnitudeMode);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		helpFilename = "HR Diagram.html";
		mainView = inflater.inflate(R.layout.hr_diagram, container, false);
		installCustomTitle(getString(R.string.setHRDiagram_title));

        showHRDiagramCB = (CheckBox) mainView.findViewById(R.id.setHRDiagram_showHRDiagramCB);
        showRegionLabelsCB = (CheckBox) mainView.findViewById(R.id.setHRDiagram_showRegionLabelsCB);
        showMainSequenceCB = (CheckBox) mainView.findViewById(R.id.setHRDiagram_showMainSequenceCB);
        showGridLinesCB = (CheckBox) mainView.findViewById(R.id.setHRDiagram_showGridLinesCB);
        colorRB = (RadioButton) mainView.findViewById(R.id.setHRDiagram_colorRB);
        temperatureRB = (RadioButton) mainView.findViewById(R.id.setHRDiagram_temperatureRB);
        spectrumRB = (RadioButton) mainView.findViewById(R.id.setHRDiagram_spectrumRB);
        absoluteMagnitudeRB = (RadioButton) mainView.findViewById(R.id.setHRDiagram_absoluteMagnitudeRB);
        visualMagnitudeRB = (RadioButton) mainView.findViewById(R.id.setHRDiagram_visualMagnitudeRB);
        luminosityRB = (RadioButton) mainView.findViewById(R.id.setHRDiagram_luminosityRB);

        showHRDiagramCB.setOnClickListener(this);
        showRegionLabelsCB.setOnClickListener(this);
        showMainSequenceCB.setOnClickListener(this);
        showGridLinesCB.setOnClickListener(this);
        colorRB.setOnClickListener(this);
        temperatureRB.setOnClickListener(this);
        spectrumRB.setOnClickListener(this);
        absoluteMagnitudeRB.setOnClickListener(this);
        visualMagnitudeRB.setOnClickListener(this);
        luminosityRB.setOnClickListener(this);

		return mainView;
	}

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();

        settings = SkySafariActivity.currentInstance.settings;
        // Filled by getHRDiagramProperties through these holders, because one call returns both
        // modes.
        MutableInt colorMode = new MutableInt();
        MutableInt magnitudeMode = new MutableInt();

        // install all settings
        SkyChart.getHRDiagramProperties(colorMode, magnitudeMode);
        // setChecked does not fire an OnClickListener, so loading these values neither runs
        // onClick nor writes anything back.
        showHRDiagramCB.setChecked(SkyChart.getHRDiagramVisible());
        showRegionLabelsCB.setChecked(SkyChart.getHRDiagramRegionLabels());
        showMainSequenceCB.setChecked(SkyChart.getHRDiagramLuminosityClass() == 8);
        showGridLinesCB.setChecked(SkyChart.getHRDiagramGridlines());
        colorRB.setChecked(colorMode.value == 0);
        temperatureRB.setChecked(colorMode.value == 1);
        spectrumRB.setChecked(colorMode.value == 2);
        absoluteMagnitudeRB.setChecked(magnitudeMode.value == 0);
        visualMagnitudeRB.setChecked(magnitudeMode.value == 1);
        luminosityRB.setChecked(magnitudeMode.value == 2);
        // Run after showHRDiagramCB holds the loaded value so the nine dependent widgets match it.
        enableButtons();

        // Replays a gridlines click, which writes that checkbox's just-loaded value to SkyChart
        // and calls SettingsMainFragment.updateIfNeeded. No other option is re-sent.
        onClick(showGridLinesCB);
    }
}
