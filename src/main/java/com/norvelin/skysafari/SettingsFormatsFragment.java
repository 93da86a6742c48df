/*
 * A settings screen where the user picks how times, dates and five coordinate systems are shown,
 * with each choice written straight into static SkyChart setters. onCreateView inflates the
 * layout, looks up the twenty-five radio buttons and routes all their clicks to onClick, which
 * maps the clicked button to a format string or integer code. onResume reads the current formats
 * back from SkyChart and checks the matching buttons, so the screen reflects values changed
 * elsewhere. Time is two independent choices, 12/24-hour and with/without seconds, folded into one
 * format string, so each time branch keeps the other choice by inspecting the current string.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

public class SettingsFormatsFragment extends CustomTitleFragment implements Constants, View.OnClickListener
    {
    /**
     * Reassigned from the running activity on each onResume.
     */
    private Settings settings;

    /**
     * Assigned in onCreateView; onClick compares against them and onResume checks them, so both
     * rely on onCreateView having run first.
     */
    private RadioButton time12HourRB, time24HourRB, timeHHMMSSRB, timeHHMMRB, dateMmmDDYYYYRB, dateYYYYMmmDDRB,
            dateDDMMYYYYRB, dateMMDDYYYYRB, dateYYYYMMDDRB, dateYYYYDDMMRB, latLonWithSecsRB, latLonWithoutSecsRB,
            latLonDecimalRB, altAzWithSecsRB, altAzWithoutSecsRB, altAzDecimalRB, raDecWithSecsRB, raDecWithoutSecsRB,
            raDecDecimalRB, eclipticWithSecsRB, eclipticWithoutSecsRB, eclipticDecimalRB, galacticWithSecsRB,
            galacticWithoutSecsRB, galacticDecimalRB;

    @Override
    public void onClick(View v)
        {
        if (v == time12HourRB)
            {
            // Keeps the current seconds choice while switching to 12-hour: for example "%H:%M:%S"
            // contains "%S", so it becomes "%I:%M:%S %p".
            if (!SkyChart.getLocalTimeFormat().contains("%S"))
                SkyChart.setLocalTimeFormat("%I:%M %p");
            else
                SkyChart.setLocalTimeFormat("%I:%M:%S %p");
            // Only the two 12/24-hour branches call this; the seconds branches below do not.
            SettingsMainFragment.updateIfNeeded();
            }
        else if (v == time24HourRB)
            {
            if (!SkyChart.getLocalTimeFormat().contains("%S"))
                SkyChart.setLocalTimeFormat("%H:%M");
            else
                SkyChart.setLocalTimeFormat("%H:%M:%S");
            SettingsMainFragment.updateIfNeeded();
            }
        else if (v == timeHHMMSSRB)
            {
            // Keeps the current hour clock by testing for "%H": "%I:%M %p" lacks it, so choosing
            // seconds yields "%I:%M:%S %p", while "%H:%M" yields "%H:%M:%S".
            if (!SkyChart.getLocalTimeFormat().contains("%H"))
                SkyChart.setLocalTimeFormat("%I:%M:%S %p");
            else
                SkyChart.setLocalTimeFormat("%H:%M:%S");
            }
        else if (v == timeHHMMRB)
            {
            if (!SkyChart.getLocalTimeFormat().contains("%H"))
                SkyChart.setLocalTimeFormat("%I:%M %p");
            else
                SkyChart.setLocalTimeFormat("%H:%M");
            }
        else if (v == dateMmmDDYYYYRB)
            {
            // Each date branch writes a complete string that onResume matches with equals, so any
            // edit here must be mirrored in the onResume checks or no date button will appear
            // checked.
            SkyChart.setLocalDateFormat("%a %b %d, %Y BC");
            }
        else if (v == dateYYYYMmmDDRB)
            {
            SkyChart.setLocalDateFormat("%a %Y, %b %d BC");
            }
        else if (v == dateDDMMYYYYRB)
            {
            SkyChart.setLocalDateFormat("%a %d/%m/%Y BC");
            }
        else if (v == dateMMDDYYYYRB)
            {
            SkyChart.setLocalDateFormat("%a %m/%d/%Y BC");
            }
        else if (v == dateYYYYMMDDRB)
            {
            SkyChart.setLocalDateFormat("%a %Y/%m/%d BC");
            }
        else if (v == dateYYYYDDMMRB)
            {
            SkyChart.setLocalDateFormat("%a %Y/%d/%m BC");
            }
        else if (v == latLonWithSecsRB)
            {
            // Longitude and latitude always receive the same code, but onResume reads back only
            // the longitude code.
            SkyChart.setLongitudeFormat(11);
            SkyChart.setLatitudeFormat(11);
            }
        else if (v == latLonWithoutSecsRB)
            {
            SkyChart.setLongitudeFormat(10);
            SkyChart.setLatitudeFormat(10);
            }
        else if (v == latLonDecimalRB)
            {
            SkyChart.setLongitudeFormat(8);
            SkyChart.setLatitudeFormat(8);
            }
        else if (v == altAzWithSecsRB)
            {
            // Unlike latitude/longitude, each pair here uses two different codes (3/7, 2/6, 0/4),
            // and onResume tests only the first code of the pair, so the altitude code is written
            // here but never read back on this screen.
            SkyChart.setAzimuthFormat(3);
            SkyChart.setAltitudeFormat(7);
            }
        else if (v == altAzWithoutSecsRB)
            {
            SkyChart.setAzimuthFormat(2);
            SkyChart.setAltitudeFormat(6);
            }
        else if (v == altAzDecimalRB)
            {
            SkyChart.setAzimuthFormat(0);
            SkyChart.setAltitudeFormat(4);
            }
        else if (v == raDecWithSecsRB)
            {
            // Same code pairs as the alt/az group; onResume reads only the RA code.
            SkyChart.setRAFormat(3);
            SkyChart.setDecFormat(7);
            }
        else if (v == raDecWithoutSecsRB)
            {
            SkyChart.setRAFormat(2);
            SkyChart.setDecFormat(6);
            }
        else if (v == raDecDecimalRB)
            {
            SkyChart.setRAFormat(0);
            SkyChart.setDecFormat(4);
            }
        else if (v == eclipticWithSecsRB)
            {
            // Same code pairs again; only the ecliptic longitude code is read back in onResume.
            SkyChart.setEclipticLongitudeFormat(3);
            SkyChart.setEclipticLatitudeFormat(7);
            }
        else if (v == eclipticWithoutSecsRB)
            {
            SkyChart.setEclipticLongitudeFormat(2);
            SkyChart.setEclipticLatitudeFormat(6);
            }
        else if (v == eclipticDecimalRB)
            {
            SkyChart.setEclipticLongitudeFormat(0);
            SkyChart.setEclipticLatitudeFormat(4);
            }
        else if (v == galacticWithSecsRB)
            {
            // Same code pairs; these buttons stay wired even when their group is hidden in
            // onCreateView.
            SkyChart.setGalacticLongitudeFormat(3);
            SkyChart.setGalacticLatitudeFormat(7);
            }
        else if (v == galacticWithoutSecsRB)
            {
            SkyChart.setGalacticLongitudeFormat(2);
            SkyChart.setGalacticLatitudeFormat(6);
            }
        else if (v == galacticDecimalRB)
            {
            SkyChart.setGalacticLongitudeFormat(0);
            SkyChart.setGalacticLatitudeFormat(4);
            }
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        // helpFilename and mainView are assigned here but not declared in this class, so they come
        // from CustomTitleFragment.
        helpFilename = "Formats.html";
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.settings_formats, container, false);
        installCustomTitle(getString(R.string.setformats_title));

        // Each cast assumes the id names a RadioButton in settings_formats; an id absent from the
        // layout gives null and fails at its setOnClickListener call below.
        time12HourRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_time12Hour);
        time24HourRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_time24Hour);
        timeHHMMSSRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_timeHHMMSS);
        timeHHMMRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_timeHHMM);
        dateMmmDDYYYYRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateMmmDDYYYY);
        dateYYYYMmmDDRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateYYYYMmmDD);
        dateDDMMYYYYRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateDDMMYYYY);
        dateMMDDYYYYRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateMMDDYYYY);
        dateYYYYMMDDRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateYYYYMMDD);
        dateYYYYDDMMRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateYYYYDDMM);
        latLonWithSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_latLonWithSecs);
        latLonWithoutSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_latLonWithoutSecs);
        latLonDecimalRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_latLonDecimal);
        altAzWithSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_altAzWithSecs);
        altAzWithoutSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_altAzWithoutSecs);
        altAzDecimalRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_altAzDecimal);
        raDecWithSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_raDecWithSecs);
        raDecWithoutSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_raDecWithoutSecs);
        raDecDecimalRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_raDecDecimal);
        eclipticWithSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_eclipticWithSecs);
        eclipticWithoutSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_eclipticWithoutSecs);
        eclipticDecimalRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_eclipticDecimal);
        galacticWithSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_galacticWithSecs);
        galacticWithoutSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_galacticWithoutSecs);
        galacticDecimalRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_galacticDecimal);

        // The fragment itself is the single listener for every button, which is why onClick must
        // tell them apart by identity.
        time12HourRB.setOnClickListener(this);
        time24HourRB.setOnClickListener(this);
        timeHHMMSSRB.setOnClickListener(this);
        timeHHMMRB.setOnClickListener(this);
        dateMmmDDYYYYRB.setOnClickListener(this);
        dateYYYYMmmDDRB.setOnClickListener(this);
        dateDDMMYYYYRB.setOnClickListener(this);
        dateMMDDYYYYRB.setOnClickListener(this);
        dateYYYYMMDDRB.setOnClickListener(this);
        dateYYYYDDMMRB.setOnClickListener(this);
        latLonWithSecsRB.setOnClickListener(this);
        latLonWithoutSecsRB.setOnClickListener(this);
        latLonDecimalRB.setOnClickListener(this);
        altAzWithSecsRB.setOnClickListener(this);
        altAzWithoutSecsRB.setOnClickListener(this);
        altAzDecimalRB.setOnClickListener(this);
        raDecWithSecsRB.setOnClickListener(this);
        raDecWithoutSecsRB.setOnClickListener(this);
        raDecDecimalRB.setOnClickListener(this);
        eclipticWithSecsRB.setOnClickListener(this);
        eclipticWithoutSecsRB.setOnClickListener(this);
        eclipticDecimalRB.setOnClickListener(this);
        galacticWithSecsRB.setOnClickListener(this);
        galacticWithoutSecsRB.setOnClickListener(this);
        galacticDecimalRB.setOnClickListener(this);

        // For these app flags only the galactic header and group views are hidden; their buttons
        // are still looked up, wired and set in onResume.
        if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS)
            {
            mainView.findViewById(R.id.settingsFormats_galacticGroupHeader).setVisibility(View.GONE);
            mainView.findViewById(R.id.settingsFormats_galacticGroup).setVisibility(View.GONE);
            }

        return mainView;
        }

    @Override
    public void onPause()
        {
        super.onPause();
        }


    @Override
    public void onResume()
        {
        super.onResume();

        // Refreshed on every resume rather than cached once in onCreateView.
        settings = SkySafariActivity.currentInstance.settings;

        // One string sets both button pairs: "%I:%M %p" contains "%p" but not "%S", so it checks
        // 12-hour and HH:MM and unchecks 24-hour and HH:MM:SS.
        String fmt = SkyChart.getLocalTimeFormat();
        time12HourRB.setChecked(fmt.contains("%p"));
        time24HourRB.setChecked(!fmt.contains("%p"));
        timeHHMMSSRB.setChecked(fmt.contains("%S"));
        timeHHMMRB.setChecked(!fmt.contains("%S"));
        // Exact comparison: a stored date format matching none of the six strings leaves every
        // date button unchecked.
        fmt = SkyChart.getLocalDateFormat();
        dateMmmDDYYYYRB.setChecked(fmt.equals("%a %b %d, %Y BC"));
        dateYYYYMmmDDRB.setChecked(fmt.equals("%a %Y, %b %d BC"));
        dateDDMMYYYYRB.setChecked(fmt.equals("%a %d/%m/%Y BC"));
        dateMMDDYYYYRB.setChecked(fmt.equals("%a %m/%d/%Y BC"));
        dateYYYYMMDDRB.setChecked(fmt.equals("%a %Y/%m/%d BC"));
        dateYYYYDDMMRB.setChecked(fmt.equals("%a %Y/%d/%m BC"));

        // Only the longitude code is consulted; a code other than 11, 10 or 8 leaves all three
        // buttons unchecked.
        int lonFmt = SkyChart.getLongitudeFormat();
        latLonWithSecsRB.setChecked(lonFmt == 11);
        latLonWithoutSecsRB.setChecked(lonFmt == 10);
        latLonDecimalRB.setChecked(lonFmt == 8);
        // Only azimuth is tested, with 3, 2 or 0, matching the first code written by each alt/az
        // branch in onClick.
        int azFmt = SkyChart.getAzimuthFormat();
        altAzWithSecsRB.setChecked(azFmt == 3);
        altAzWithoutSecsRB.setChecked(azFmt == 2);
        altAzDecimalRB.setChecked(azFmt == 0);
        // RA alone decides the group; the Dec code is not compared.
        int raDecFmt = SkyChart.getRAFormat();
        raDecWithSecsRB.setChecked(raDecFmt == 3);
        raDecWithoutSecsRB.setChecked(raDecFmt == 2);
        raDecDecimalRB.setChecked(raDecFmt == 0);
        int eclipticFmt = SkyChart.getEclipticLongitudeFormat();
        eclipticWithSecsRB.setChecked(eclipticFmt == 3);
        eclipticWithoutSecsRB.setChecked(eclipticFmt == 2);
        eclipticDecimalRB.setChecked(eclipticFmt == 0);
        // Runs even when the galactic group is hidden, keeping its buttons in step with SkyChart.
        int galacticFmt = SkyChart.getGalacticLongitudeFormat();
        galacticWithSecsRB.setChecked(galacticFmt == 3);
        galacticWithoutSecsRB.setChecked(galacticFmt == 2);
        galacticDecimalRB.setChecked(galacticFmt == 0);
        }
    }
