/*
 * Builds a settings screen that reads and writes the sky chart's horizon options through static
 * SkyChart calls. onCreateView binds the widgets and fills a radio group with panorama images from
 * bundled assets and from the panoramas directory, and onResume syncs every control from SkyChart.
 * One onClick handler serves all controls, telling them apart by view identity. The
 * horizon-altitude button switches the chart into temporary adjust settings and opens a
 * LiveAdjustFragment; restoreHorizon undoes them in the next onResume.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;

public class SettingsHorizonAndSkyFragment extends CustomTitleFragment implements Constants, View.OnClickListener {

    private CheckBox showHorizonAndSkyCB;
    private RadioButton asTransparentLineRB;
    private RadioButton asTranslucentAreaRB;
    private RadioButton asOpaqueAreRB;
    private RadioButton asPanoramicImageRB;
    private CheckBox showCardinalPointsCB;
    private CheckBox showDaylightCB;
    private CheckBox showHorizonGlowCB;
    private RadioGroup panoramaRadioGroup;

    private SSViewHolder setHorizonAltitudeBtn;

    private Settings settings;

    /**
     * Bare file names (with ".png") of bundled panoramas; onClick treats panorama-group children
     * at indexes below its length as standard.
     */
    private String[] stdPanoramas;
    /**
     * Raw entries of the panoramas directory, or null if listing fails; each is validated before
     * getting a button.
     */
    private String[] customPanoramas;

    /**
     * Set while the altitude adjuster is open, so the next onResume restores the coordinate system
     * and horizon line only once.
     */
    private boolean doingHorizonElevation;
    /**
     * Coordinate system to restore after altitude adjustment, or -1 when the chart was already in
     * system 2 and nothing needs restoring.
     */
    private int oldDisplayCoordSystem;

    /**
     * The show-horizon checkbox gates the style radios, the three other checkboxes and the
     * altitude button; panorama radios stay enabled.
     */
    private void enableButtons()
    {
        final boolean buttonsEnabled = showHorizonAndSkyCB.isChecked();
        asTransparentLineRB.setEnabled(buttonsEnabled);
        asTranslucentAreaRB.setEnabled(buttonsEnabled);
        asOpaqueAreRB.setEnabled(buttonsEnabled);
        asPanoramicImageRB.setEnabled(buttonsEnabled);
        showCardinalPointsCB.setEnabled(buttonsEnabled);
        showDaylightCB.setEnabled(buttonsEnabled);
        showHorizonGlowCB.setEnabled(buttonsEnabled);
        setHorizonAltitudeBtn.setEnabled(buttonsEnabled);
    }

    public void  onClick(final View v)
    {
        // Style, visibility and altitude changes call SettingsMainFragment.updateIfNeeded, while
        // the cardinal, daylight and glow toggles do not.
        if (v == showHorizonAndSkyCB) {

            SkyChart.setDrawHorizon(showHorizonAndSkyCB.isChecked());

            enableButtons();

            SettingsMainFragment.updateIfNeeded();

        } else if (v == asTransparentLineRB) {

            SkyChart.setHorizonStyle(1);

            SettingsMainFragment.updateIfNeeded();

        } else if (v == asTranslucentAreaRB) {

            SkyChart.setHorizonStyle(2);

            SettingsMainFragment.updateIfNeeded();

        } else if (v == asOpaqueAreRB) {

            SkyChart.setHorizonStyle(3);

            SettingsMainFragment.updateIfNeeded();

        } else if (v == asPanoramicImageRB) {

            SkyChart.setHorizonStyle(4);

            SettingsMainFragment.updateIfNeeded();

        } else if (v == showCardinalPointsCB) {

            SkyChart.setHorizonCardinalPoints(showCardinalPointsCB.isChecked());

        } else if (v == showDaylightCB) {

            SkyChart.setDrawDaylight(showDaylightCB.isChecked());

        } else if (v == showHorizonGlowCB) {

            SkyChart.setHorizonGlow(showHorizonGlowCB.isChecked());

        } else if (v == setHorizonAltitudeBtn.itemView) { //horizon altitude

            // switch to horizon coordinates while adjusting, remembering the previous system
            oldDisplayCoordSystem = -1;
            if (SkyChart.getCoordinates() != 2) {
                oldDisplayCoordSystem = SkyChart.getCoordinates();
                SkyChart.setCoordinates(2);
            }
            // Style 4 is the value tied to the panoramic-image radio; the line is forced on during
            // adjustment and restoreHorizon turns it off again.
            if (SkyChart.getHorizonStyle() == 4)
                SkyChart.setDrawHorizonLine(true);
            // Set before the fragment is added, because onResume runs restoreHorizon when this
            // fragment is shown again.
            doingHorizonElevation = true;

            final LiveAdjustFragment adjustmentView = new LiveAdjustFragment();
            adjustmentView.propertyName = "horizonAltitude";
            adjustmentView.title = getString(R.string.sethorizon_horizonaltitude);

            CommonFragment.addFragment(adjustmentView, containerResourceID);

        } else {

            // Any other view is looked up by position among the panorama radios to pick the
            // texture.
            final int numItems = panoramaRadioGroup.getChildCount();

            for (int i = 0; i < numItems; i++) {
                final View radioButton = panoramaRadioGroup.getChildAt(i);
                if (radioButton == v) {

                    // The label has no extension, so ".png" is added back: a custom button
                    // "Desert" at an index past the standard ones selects
                    // "${Documents}/Desert.png", a standard one just "Desert.png".
                    String name = ((RadioButton)v).getText() + ".png";
                    // Relies on refreshHorizonList adding every standard button before any custom
                    // one.
                    boolean isCustomTexture = (i >= stdPanoramas.length);
                    SkyChart.setHorizonTexture(isCustomTexture?"${Documents}/" + name: name);

                    break;

                }
            }

        }

    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Sets the help page name used by the base fragment.
        helpFilename = "Horizon & Sky.html";

        mainView = inflater.inflate(R.layout.settings_horizonandsky, container, false);

        installCustomTitle(getString(R.string.sethorizon_horizonsky));

        showHorizonAndSkyCB = (CheckBox)mainView.findViewById(R.id.settingsHorizonAndSky_showHorizonAndSky);
        asTransparentLineRB = (RadioButton)mainView.findViewById(R.id.settingsHorizonAndSky_asTransparentLine);
        asTranslucentAreaRB = (RadioButton)mainView.findViewById(R.id.settingsHorizonAndSky_asTranslucentArea);
        asOpaqueAreRB = (RadioButton)mainView.findViewById(R.id.settingsHorizonAndSky_asOpaqueArea);
        asPanoramicImageRB = (RadioButton)mainView.findViewById(R.id.settingsHorizonAndSky_asPanoramicImage);
        showCardinalPointsCB = (CheckBox)mainView.findViewById(R.id.settingsHorizonAndSky_showCardinalPoints);
        showDaylightCB = (CheckBox)mainView.findViewById(R.id.settingsHorizonAndSky_showDaylight);
        showHorizonGlowCB = (CheckBox)mainView.findViewById(R.id.settingsHorizonAndSky_showHorizonGlow);
        panoramaRadioGroup = (RadioGroup)mainView.findViewById(R.id.settingsHorizonAndSky_panoramaGroup);
        setHorizonAltitudeBtn = new SSViewHolder(mainView.findViewById(R.id.settingsHorizonAndSky_horizonAltitude));
        setHorizonAltitudeBtn.text.setText(R.string.sethorizon_horizonaltitude);

        showHorizonAndSkyCB.setOnClickListener(this);
        showHorizonAndSkyCB.setOnClickListener(this);
        asTransparentLineRB.setOnClickListener(this);
        asTranslucentAreaRB.setOnClickListener(this);
        asOpaqueAreRB.setOnClickListener(this);
        asPanoramicImageRB.setOnClickListener(this);
        showCardinalPointsCB.setOnClickListener(this);
        showDaylightCB.setOnClickListener(this);
        showHorizonGlowCB.setOnClickListener(this);
        setHorizonAltitudeBtn.itemView.setOnClickListener(this);

        // The altitude button is hidden in the Lite and SkyPortal builds, and its listener is
        // still attached.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
            setHorizonAltitudeBtn.itemView.setVisibility(View.GONE);

        // Builds the panorama radios right away so they exist before onResume marks the selected
        // one.
        refreshHorizonList();

        return mainView;

    }

    public void onPause()
    {

        super.onPause();

    }


    public void onResume()
    {

        super.onResume();


        // Settings is re-read on every resume from the activity's current instance.
        settings = SkySafariActivity.currentInstance.settings;

        showHorizonAndSkyCB.setChecked(SkyChart.getDrawHorizon());
        showCardinalPointsCB.setChecked(SkyChart.getHorizonCardinalPoints());
        showDaylightCB.setChecked(SkyChart.getDrawDaylight());
        showHorizonGlowCB.setChecked(SkyChart.getHorizonGlow());

        // Exactly one style radio is checked for styles 1 to 4; for any other value none is.
        asTransparentLineRB.setChecked(SkyChart.getHorizonStyle() == 1);
        asTranslucentAreaRB.setChecked(SkyChart.getHorizonStyle() == 2);
        asOpaqueAreRB.setChecked(SkyChart.getHorizonStyle() == 3);
        asPanoramicImageRB.setChecked(SkyChart.getHorizonStyle() == 4);

        enableButtons();

        refreshHorizonList();

        // The altitude is stored in radians and shown in degrees through the format resource.
        setHorizonAltitudeBtn.detailText.setText(
                String.format(getString(R.string.sethorizon_horizonaltitudeformat), AstroLib.RAD_TO_DEG(SkyChart.getHorizonAltitude())));

        // Runs after the refresh, so the altitude label shows the value just chosen in the
        // adjuster.
        restoreHorizon();

    }

    private void refreshHorizonList()
    {

        final SkySafariData assetViews = SkySafariData.getInstance();

        // Asset names may come with a directory prefix; only the part after the last "/" is kept.
        final String[] entries = assetViews.listAssetsForDir("SkyImages/Horizons/");

        if (entries != null) {

            ArrayList<String> elements = new ArrayList<String>();

            for (int i = 0; i < entries.length; i++) {

                String element = entries[i];
                int pos = element.lastIndexOf("/");
                if (pos >= 0)
                    element = element.substring(pos + 1);

                // Hidden files and anything not ending in ".png" are skipped, so
                // "SkyImages/Horizons/Desert.png" becomes "Desert.png" and "notes.txt" is dropped.
                if (element.startsWith(".") || !element.endsWith(".png"))
                    continue;

                elements.add(element);
            }

            stdPanoramas = elements.toArray(new String[0]);

        } else
            stdPanoramas = new String[0];

        File panoramasDir = Utility.panoramasDir();
        // Creates the directory on first use so that listing it can succeed.
        if (!panoramasDir.exists()) panoramasDir.mkdirs();
        customPanoramas = panoramasDir.list();

        if (stdPanoramas != null) {

            for (int i = 0; i < stdPanoramas.length; i++) {

                refreshButton("", stdPanoramas[i]);

            }

        } else
            return;

        if (customPanoramas != null) {
            for (int i = 0; i < customPanoramas.length; i++) {

                String element = customPanoramas[i];
                // Custom files need no ".png" suffix; SkyChart decides on the full path whether
                // each is a usable texture.
                if (SkyChart.isValidHorizonTexture(Utility.panoramasDir() + File.separator + element))
                    refreshButton("${Documents}/", element);

            } //for
        } //if

    }

    private void refreshButton(String prefix, final String file)
    {
        // An empty file name gives the "None" label from the ambient-sound menu string.
        String name = "";

        if (file.length() > 0)
            name = Utility.removeExtention(file);
        else
            name = getString(R.string.SettingsAmbientSoundNoneMenuItem);

        // The text search is a substring match, so hits whose tag or exact text differ are
        // removed, leaving only a match for this label and prefix.
        ArrayList<View> children = new ArrayList<View>();
        // An existing button with exactly this text and prefix is reused, so repeated refreshes from
        // onCreateView and onResume do not add duplicate buttons.
        panoramaRadioGroup.findViewsWithText(children, name, View.FIND_VIEWS_WITH_TEXT);
        for (int i = children.size() - 1; i >= 0; i--)
            if (!prefix.equals(children.get(i).getTag()) || !name.equals(((RadioButton) children.get(i)).getText().toString()))
                children.remove(i);
        RadioButton btn;

        if (children.size() == 0) {
            // New buttons are added to the end of the group; the tag stores the prefix so a
            // standard and a custom panorama with the same name stay apart.
            btn = new SSRadioButton(getActivity());
            panoramaRadioGroup.addView(btn);
            btn.setText(name);
            btn.setTag(prefix);
            btn.setOnClickListener(this);

        } else
            btn = (RadioButton) children.get(0);

        // A button is checked only when the chart's texture equals prefix plus file, e.g.
        // "${Documents}/Mine.png" for a custom Mine.png.
        btn.setChecked((SkyChart.getHorizonTexture().equals(prefix + file)));
    }

    private void restoreHorizon()
    {
        // Does nothing unless the altitude adjuster was opened, so a normal resume leaves the
        // coordinate system alone.
        if (doingHorizonElevation) {
            doingHorizonElevation = false;
            if (oldDisplayCoordSystem >= 0)
                SkyChart.setCoordinates(oldDisplayCoordSystem);
            if (SkyChart.getHorizonStyle() == 4)
                SkyChart.setDrawHorizonLine(false);
        }
    }


} //class
