/*
 * Lets the user choose the sky chart's coordinate system, flip the display, open an adjuster for
 * field width, and type the display center in the current coordinate system. onCreateView looks up
 * the controls and routes their events to this fragment, and onResume copies the chart and
 * settings state into them. Typing only sets textHasChanged. parseCenterCoords commits the text
 * when a field loses focus, when Done is pressed, or on pause, and then calls updateCenterCoords
 * to reformat it. Because updateCenterCoords calls setText, which fires afterTextChanged, it
 * clears textHasChanged last so its own text is not parsed again as an edit.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class SettingsCoordinatesFragment extends CustomTitleFragment implements Constants, View.OnClickListener, View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener {

    private RadioButton horizonCoordsRB;
    private RadioButton equatorialCoordsRB;
    private RadioButton eclipticCoordsRB;
    private RadioButton galacticCoordsRB;
    private TextView azimuthLabel;
    private EditText azimuthTF;
    private TextView altitudeLabel;
    private EditText altitudeTF;
    private CheckBox flipHorizontallyCB;
    private CheckBox flipVerticallyCB;
    private Settings settings;
    /**
     * Set by afterTextChanged on any change to either center field, including changes made by
     * setText in updateCenterCoords; parseCenterCoords does nothing while it is false.
     */
    private boolean textHasChanged;
    private SSViewHolder fieldWidthRowVH;

    // Coordinate types: 1 = equatorial, 2 = horizon, 3 = ecliptic, 4 = galactic
    public void onClick (View view) {
        if (view == horizonCoordsRB) {
            SkyChart.setCoordinates(2);
            updateCenterCoords();
        } else if (view == equatorialCoordsRB) {
            SkyChart.setCoordinates(1);
            updateCenterCoords();
        } else if (view == eclipticCoordsRB) {
            SkyChart.setCoordinates(3);
            updateCenterCoords();
        } else if (view == galacticCoordsRB) {
            SkyChart.setCoordinates(4);
            updateCenterCoords();
        } else if (view == fieldWidthRowVH.itemView) {
            LiveAdjustFragment liveAdjustInnerFrag = new LiveAdjustFragment();
            liveAdjustInnerFrag.propertyName = "fieldWidth";
            liveAdjustInnerFrag.title = getString(R.string.setcoord_fieldwidthtitle);
            CommonFragment.addFragment(liveAdjustInnerFrag, containerResourceID);
        } else if (view == flipHorizontallyCB) {
            // A CheckBox has already toggled when its click listener runs, so isChecked gives the
            // new state.
            SkyChart.setHorizontalFlip(flipHorizontallyCB.isChecked());
        }else if (view == flipVerticallyCB) {
            SkyChart.setVerticalFlip(flipVerticallyCB.isChecked());
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpFilename = "Coordinates.html";
        mainView = inflater.inflate(R.layout.settings_coordinates, container, false);
        // The title depends on the build flags, so the same layout serves a field-of-view screen
        // in two builds and a location screen in the others.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
            installCustomTitle(getString(R.string.setcoord_fieldviewsettings));
        else installCustomTitle(getString(R.string.generic_location));
        horizonCoordsRB = (RadioButton)mainView.findViewById(R.id.settingsCoordinates_horizonCoords);
        equatorialCoordsRB = (RadioButton)mainView.findViewById(R.id.settingsCoordinates_equatorialCoords);
        eclipticCoordsRB = (RadioButton)mainView.findViewById(R.id.settingsCoordinates_eclipticCoords);
        galacticCoordsRB = (RadioButton)mainView.findViewById(R.id.settingsCoordinates_galacticCoords);
        azimuthLabel = (TextView)mainView.findViewById(R.id.settingsCoordinates_azimuthLabel);
        azimuthTF = (EditText)mainView.findViewById(R.id.settingsCoordinates_azimuthTF);
        altitudeLabel = (TextView)mainView.findViewById(R.id.settingsCoordinates_altitudeLabel);
        altitudeTF = (EditText)mainView.findViewById(R.id.settingsCoordinates_altitudeTF);
        fieldWidthRowVH = new SSViewHolder(mainView.findViewById(R.id.settingsCoordinates_setFieldWidth));
        fieldWidthRowVH.text.setText(R.string.setcoord_fieldwithangle);
        flipHorizontallyCB = (CheckBox)mainView.findViewById(R.id.settingsCoordinates_flipHorizontally);
        flipVerticallyCB = (CheckBox)mainView.findViewById(R.id.settingsCoordinates_flipVertically);
        // In orbit mode the coordinate buttons stay visible and checked as onResume sets them, but
        // they cannot be changed.
        if (SkyChart.inOrbitMode()) {
            horizonCoordsRB.setEnabled(false);
            equatorialCoordsRB.setEnabled(false);
            eclipticCoordsRB.setEnabled(false);
            galacticCoordsRB.setEnabled(false);
        }

        horizonCoordsRB.setOnClickListener(this);
        equatorialCoordsRB.setOnClickListener(this);
        eclipticCoordsRB.setOnClickListener(this);
        galacticCoordsRB.setOnClickListener(this);
        fieldWidthRowVH.itemView.setOnClickListener(this);
        flipHorizontallyCB.setOnClickListener(this);
        flipVerticallyCB.setOnClickListener(this);
        azimuthTF.setOnFocusChangeListener (this);
        altitudeTF.setOnFocusChangeListener (this);
        azimuthTF.addTextChangedListener(this);
        altitudeTF.addTextChangedListener(this);
        azimuthTF.setOnEditorActionListener(this);
        altitudeTF.setOnEditorActionListener(this);

        // The Lite build hides the center fields, but their listeners remain attached, so
        // parseCenterCoords can still run if they ever get edited.
        if (SkySafariApp.SKY_SAFARI_LITE) {
            mainView.findViewById(R.id.settingsCoordinates_coordTypeHeader).setVisibility(View.GONE);
            mainView.findViewById(R.id.settingsCoordinates_coordTypeGroup).setVisibility(View.GONE);
            mainView.findViewById(R.id.settingsCoordinates_centerCoordsHeader).setVisibility(View.GONE);
            mainView.findViewById(R.id.settingsCoordinates_centerCoordsAzimuthView).setVisibility(View.GONE);
            mainView.findViewById(R.id.settingsCoordinates_centerCoordsAltitudeView).setVisibility(View.GONE);
            flipHorizontallyCB.setVisibility(View.GONE);
            flipVerticallyCB.setVisibility(View.GONE);
        }
        else if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS) {
            galacticCoordsRB.setVisibility(View.GONE);
        }
        return mainView;
    }

    public void onPause() {
        super.onPause();
        // Leaving the screen may not take focus away from a field, so an edit still pending is
        // committed here.
        if (textHasChanged)
            parseCenterCoords();
    }


    public void onResume() {
        super.onResume();
        // settings is only assigned here, and updateCenterCoords and parseCenterCoords read it, so
        // both need onResume to have run first.
        settings = SkySafariActivity.currentInstance.settings;
        int coordType = SkyChart.getCoordinates();
        // Only one button is checked for a code from 1 to 4; any other code leaves all four
        // unchecked.
        horizonCoordsRB.setChecked(coordType == 2);
        equatorialCoordsRB.setChecked(coordType == 1);
        eclipticCoordsRB.setChecked(coordType == 3);
        galacticCoordsRB.setChecked(coordType == 4);
        flipHorizontallyCB.setChecked(settings.isDisplayFlippedHorizontally());
        flipVerticallyCB.setChecked(settings.isDisplayFlippedVertically());
        double displayFOV = settings.getDisplayFOV();
        fieldWidthRowVH.detailText.setText(String.format(getString(R.string.setcoord_fieldwithangleformat), displayFOV));
        updateCenterCoords();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void afterTextChanged(Editable s) {
        textHasChanged = true;
    }
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    public void onFocusChange (View v, boolean hasFocus) {
        // Note that this may be called twice when the focus changes, once with hasFocus = true (when the focus is arriving),
        // and once with hasFocus false when the focus is leaving.  This can happen, for instance, if the keyboard Next button
        // is pressed, as the focus moves to the next text field.  Therefore we might get parseCenterCoords called twice in a
        // row in some circumstances.  That's okay.  Because textHasChanged is cleared, the second time we don't do anything.
        if (!hasFocus) {
            parseCenterCoords();
        }
    }
    public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            parseCenterCoords();
        }
        // Returning false leaves the action unconsumed, so the system still performs its default
        // handling for the key.
        return false;
    }

    private void parseCenterCoords() {
        if (textHasChanged) {
            // Both fields are always parsed and stored together, so editing only one still
            // rewrites the other from its current text.
            double longitude = SkyChart.parseAngle(Utility.replaceDegreeSign(azimuthTF.getText().toString()));
            // Right ascension is entered in hours
            if (SkyChart.getCoordinates() == 1)
                longitude *= 15;
            double latitude = SkyChart.parseAngle(Utility.replaceDegreeSign(altitudeTF.getText().toString()));
            settings.setDisplayCenterLon((float)longitude);
            settings.setDisplayCenterLat((float)latitude);
            SkyChart.setSelectedObjectLocked(false);
            SkyChart.setTelescopeLocked(false);
            // Rewrites both fields in canonical form for the current system; updateCenterCoords
            // also clears textHasChanged, which the next line does again.
            updateCenterCoords();
            textHasChanged = false;

        }
    }

    private void updateCenterCoords() {
        int coordType = SkyChart.getCoordinates();
        // Settings keep the center in degrees, and the format calls below receive radians.
        final double centerLon = AstroLib.DEG_TO_RAD(settings.getDisplayCenterLon());
        final double centerLat = AstroLib.DEG_TO_RAD(settings.getDisplayCenterLat());
        if (coordType == 2) {
            azimuthLabel.setText(R.string.generic_app_azimuth);
            altitudeLabel.setText(R.string.generic_app_altitude);
            String azimuth = SkyChart.formatAzimuth(centerLon);
            String altitude = SkyChart.formatAltitude(centerLat);
            azimuthTF.setText(azimuth);
            altitudeTF.setText(altitude);
        } else if (coordType == 1) {
            // The equatorial labels carry the precession epoch converted to a Julian year, so the
            // user sees which equinox the RA and Dec refer to.
            double year = AstroLib.AAJDToJulianYear(SkyChart.getPrecessionEpoch());
            azimuthLabel.setText(String.format(getString(R.string.setcoord_raformat), year));
            altitudeLabel.setText(String.format(getString(R.string.setcoord_decformat), year));
            String ra = SkyChart.formatRightAscension(centerLon);
            String dec = SkyChart.formatDeclination(centerLat);
            azimuthTF.setText(ra);
            altitudeTF.setText(dec);
        } else if (coordType == 3) {
            azimuthLabel.setText(R.string.setcoord_eclipticlong);
            altitudeLabel.setText(R.string.setcoord_eclipticlat);
            final String longitude = SkyChart.formatEclipticLongitude(centerLon);
            final String latitude = SkyChart.formatEclipticLatitude(centerLat);
            azimuthTF.setText(longitude);
            altitudeTF.setText(latitude);
        } else if (coordType == 4) {
            azimuthLabel.setText(R.string.setcoord_galacticlon);
            altitudeLabel.setText(R.string.setcoord_galacticlat);
            String longitude = SkyChart.formatGalacticLongitude(centerLon);
            String latitude = SkyChart.formatGalacticLatitude(centerLat);
            azimuthTF.setText(longitude);
            altitudeTF.setText(latitude);
        }
        // Lets the main settings screen refresh its summary after any change of center or
        // coordinate system.
        SettingsMainFragment.updateIfNeeded();
        // This must come after the setText calls above, which set the flag through
        // afterTextChanged; otherwise the next focus loss would re-parse the formatted text and
        // clear the object and telescope locks.
        textHasChanged = false;
    }
}
