/*
 * Drives each settings section that affects the sky chart through its screen, and checks the
 * result twice. It checks once at once in SkyChart's static state, and again later in the
 * section's summary row and in its controls when the section is reopened. SettingsScreenTest's
 * helpers open sections and rows and find views; the helpers here read a control's checked,
 * enabled or text state and move the LiveAdjust slider. A slider lives on a LiveAdjust screen
 * pushed over the chart, so a test opens it from a row, slides, then goes back, after which the
 * row shows the new value. Several tests set SkyChart values first, so a click flips a known
 * state.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import org.junit.Test;

/**
 * The settings sections that change what the sky chart draws and how it
 * writes coordinates, each changed on its screen and read back after the screen is closed. The
 * LiveAdjust slider over the chart serves several of them.
 */
public class SettingsChartTest extends SettingsScreenTest {

    /**
     * The view from onScreen is cast, so asking for a view of the wrong type throws
     * ClassCastException.
     */
    private boolean checked(int id) {
        return ((CompoundButton) onScreen(id)).isChecked();
    }

    private boolean enabled(int id) {
        return onScreen(id).isEnabled();
    }

    private String text(int id) {
        return ((TextView) onScreen(id)).getText().toString();
    }

    /** Moves the LiveAdjust slider on top to a fraction of its range, as the user's finger does. */
    private void slide(float fraction) {
        SeekBar bar = onScreen(R.id.liveAdjust_seekBar);
        // Rounds the fraction to a whole step. For example, with a max of 1000, 0.5 gives 500 and
        // 1 gives the full 1000.
        int progress = Math.round(fraction * bar.getMax());
        bar.setProgress(progress);
        // setProgress alone reports the change as not made by the user, so the listener is called
        // again with fromUser true, as a finger drag reports it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    @Test
    public void coordinatesTakeTheSystemTheTypedCentreAndTheFlip() {
        start();
        openSection(R.string.settings_opt_coordinates);
        // Equatorial sets the coordinate system to 1 and relabels the first field for right
        // ascension.
        click(R.id.settingsCoordinates_equatorialCoords);
        assertEquals(1, SkyChart.getCoordinates());
        assertTrue(text(R.id.settingsCoordinates_azimuthLabel).startsWith("RA"));

        EditText ra = onScreen(R.id.settingsCoordinates_azimuthTF);
        EditText dec = onScreen(R.id.settingsCoordinates_altitudeTF);
        ra.setText("6h 30m");
        dec.setText("-20 15");
        // Done on the declination field applies both fields. 6h 30m is 6.5 h × 15 = 97.5°, and -20
        // 15 is -(20 + 15/60) = -20.25°.
        dec.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(97.5, Math.toDegrees(SkyChart.getCenterLongitude()), 1e-4);
        assertEquals(-20.25, Math.toDegrees(SkyChart.getCenterLatitude()), 1e-4);
        // The typed RA is rewritten in the app's own RA format.
        assertEquals(SkyChart.formatRightAscension(SkyChart.getCenterLongitude()), ra.getText().toString());

        click(R.id.settingsCoordinates_flipHorizontally);
        assertTrue(SkyChart.getHorizontalFlip());
        done();

        openSettings();
        // Reopened, the row reads equatorial and both choices are kept. The declination field is
        // also shown in the app's format.
        assertEquals(activity.getString(R.string.generic_equatorial), subtext(R.string.settings_opt_coordinates));
        tapRow(R.string.settings_opt_coordinates);
        assertTrue(checked(R.id.settingsCoordinates_equatorialCoords));
        assertTrue(checked(R.id.settingsCoordinates_flipHorizontally));
        assertEquals(SkyChart.formatDeclination(SkyChart.getCenterLatitude()), text(R.id.settingsCoordinates_altitudeTF));
    }

    @Test
    public void fieldWidthIsSetOnTheLiveChart() {
        start();
        openSection(R.string.settings_opt_coordinates);
        // This row opens the LiveAdjust screen, with a ChartView as the first child of the chart
        // holder found.
        click(R.id.settingsCoordinates_setFieldWidth);
        assertTrue(topFragment() instanceof LiveAdjustFragment);
        assertTrue(((ViewGroup) onScreen(R.id.chartViewHolder)).getChildAt(0) instanceof ChartView);
        slide(0.5f);
        // Half the slider gives 0.1 + 0.5 × (180 − 0.1) = 90.05°, to within 0.05. This puts the
        // range from 0.1° to 180°.
        assertEquals(0.1 + 0.5 * (180 - 0.1), Math.toDegrees(SkyChart.getFieldAngle()), 0.05);

        back();   // the chart goes back to the main screen
        // Back returns the same ChartView instance to the main screen's holder.
        assertTrue(activity.chartView.getParent() == activity.findViewById(R.id.chartViewHolder));
        // The row's detail text shows the displayed field of view in the row's format string.
        assertEquals(String.format(activity.getString(R.string.setcoord_fieldwithangleformat), activity.settings.getDisplayFOV()),
                ((TextView) onScreen(R.id.settingsCoordinates_setFieldWidth).findViewById(R.id.ssviewholder_item_detail_text)).getText().toString());
    }

    @Test
    public void precessionTakesATypedEpoch() {
        start();
        // Starts with the current epoch in use, so its checkbox is checked and the epoch field is
        // locked.
        SkyChart.setPrecession(AstroLib.AAJulianYearToJD(2000), true, false);
        openSection(R.string.settings_opt_precession);
        assertTrue(checked(R.id.settingsPrecession_useCurrentEpoch));
        assertFalse(enabled(R.id.settingsPrecession_epochTF));

        // Unchecking the current epoch turns precession off in SkyChart and unlocks the typed
        // epoch.
        click(R.id.settingsPrecession_useCurrentEpoch);
        assertFalse(SkyChart.getDoPrecession());
        assertTrue(enabled(R.id.settingsPrecession_epochTF));
        ((EditText) onScreen(R.id.settingsPrecession_epochTF)).setText("1950");
        click(R.id.settingsPrecession_includeNutation);
        click(R.id.settingsPrecession_refraction);
        done();

        // The typed year is stored as a Julian Date; converting it back must give 1950 to within
        // 1e-9.
        assertEquals(1950.0, AstroLib.AAJDToJulianYear(SkyChart.getFixedPrecessionEpoch()), 1e-9);
        assertTrue(SkyChart.getDoNutation());
        assertTrue(SkyChart.getRefraction());
        openSettings();
        // The row and the field both show the epoch with one decimal.
        assertEquals("1950.0", subtext(R.string.settings_opt_precession));
        tapRow(R.string.settings_opt_precession);
        assertEquals("1950.0", text(R.id.settingsPrecession_epochTF));
    }

    @Test
    public void formatsChooseTwelveHourSecondsAndDateOrder() {
        start();
        // Starts from a known 24-hour, minutes-only format.
        SkyChart.setLocalTimeFormat("%H:%M");
        openSection(R.string.settings_opt_formats);
        click(R.id.settingsFormats_time12Hour);
        assertEquals("%I:%M %p", SkyChart.getLocalTimeFormat());
        click(R.id.settingsFormats_timeHHMMSS);
        assertEquals("%I:%M:%S %p", SkyChart.getLocalTimeFormat());
        click(R.id.settingsFormats_time24Hour);
        assertEquals("%H:%M:%S", SkyChart.getLocalTimeFormat());
        // Back to 12-hour with the seconds kept, so the row below reads am/pm.
        click(R.id.settingsFormats_time12Hour);
        click(R.id.settingsFormats_dateYYYYMMDD);
        click(R.id.settingsFormats_raDecDecimal);
        done();

        openSettings();
        assertEquals(activity.getString(R.string.settings_hourformatampm), subtext(R.string.settings_opt_formats));
        tapRow(R.string.settings_opt_formats);
        assertTrue(checked(R.id.settingsFormats_time12Hour));
        assertTrue(checked(R.id.settingsFormats_timeHHMMSS));
        assertTrue(checked(R.id.settingsFormats_dateYYYYMMDD));
        assertTrue(checked(R.id.settingsFormats_raDecDecimal));
        // The decimal and with-seconds RA/Dec formats exclude each other.
        assertFalse(checked(R.id.settingsFormats_raDecWithSecs));
    }

    @Test
    public void horizonStyleAndAltitude() {
        start();
        // Starts in coordinate system 1, so the switch to horizon coordinates and its undoing can
        // both be seen.
        SkyChart.setCoordinates(1);
        openSection(R.string.settings_opt_horizonsky);
        // Opaque stays disabled until the horizon is shown; choosing it sets style 3.
        assertFalse(enabled(R.id.settingsHorizonAndSky_asOpaqueArea));
        click(R.id.settingsHorizonAndSky_showHorizonAndSky);
        assertTrue(SkyChart.getDrawHorizon());
        assertTrue(enabled(R.id.settingsHorizonAndSky_asOpaqueArea));
        click(R.id.settingsHorizonAndSky_asOpaqueArea);
        assertEquals(3, SkyChart.getHorizonStyle());

        // The altitude is set over the chart in horizon coordinates; the chart's own system returns.
        click(R.id.settingsHorizonAndSky_horizonAltitude);
        // Opening the altitude slider switches the chart to horizon coordinates (2).
        assertEquals(2, SkyChart.getCoordinates());
        slide(0.5f);
        // Half the slider gives 22.5°, to within 0.01.
        assertEquals(22.5, Math.toDegrees(SkyChart.getHorizonAltitude()), 0.01);
        back();
        // Back restores the chart's own system, 1.
        assertEquals(1, SkyChart.getCoordinates());
        assertEquals(String.format(activity.getString(R.string.sethorizon_horizonaltitudeformat), Math.toDegrees(SkyChart.getHorizonAltitude())),
                ((TextView) onScreen(R.id.settingsHorizonAndSky_horizonAltitude).findViewById(R.id.ssviewholder_item_detail_text)).getText().toString());

        // A second back leaves the section for the list, whose row now reads opaque.
        back();
        assertEquals(activity.getString(R.string.generic_app_opaque), subtext(R.string.settings_opt_horizonsky));
        // Done closes the list, and reopening the section shows opaque still checked.
        click(R.id.doneTitleBar_doneButton);
        openSection(R.string.settings_opt_horizonsky);
        assertTrue(checked(R.id.settingsHorizonAndSky_asOpaqueArea));
    }

    @Test
    public void solarSystemOptionsFollowShowPlanets() {
        start();
        openSection(R.string.settings_opt_solarsystem);
        // The grids option stays disabled until planets are shown.
        assertFalse(enabled(R.id.settingsSolarSystem_withGrids));
        click(R.id.settingsSolarSystem_showPlanets);
        assertTrue(SkyChart.getDrawPlanets());
        assertTrue(enabled(R.id.settingsSolarSystem_withGrids));
        click(R.id.settingsSolarSystem_withGrids);
        click(R.id.settingsSolarSystem_showComets);
        assertTrue(SkyChart.getDrawPlanetGrids());
        assertTrue(SkyChart.getDrawComets());

        // The planet magnitude limit at the far end of its slider means no limit.
        click(R.id.settingsSolarSystem_magnitudeLimit);
        // The far end of the slider is stored as positive infinity and shown as unlimited.
        slide(1f);
        assertEquals(Float.POSITIVE_INFINITY, SkyChart.getSolarSystemMagnitudeLimit(), 0);
        back();
        assertEquals(activity.getString(R.string.setsolar_magnitudelimitunlimited),
                ((TextView) onScreen(R.id.settingsSolarSystem_magnitudeLimit).findViewById(R.id.ssviewholder_item_detail_text)).getText().toString());

        // Without the sky data there are no orbital elements to update.
        click(R.id.settingsSolarSystem_updateOrbitalElements);
        // The refusal comes as an alert with the update-results title and the download-first
        // message.
        AlertDialog refused = latestAlert();
        assertEquals(activity.getString(R.string.setsolar_updateresults), titleOf(refused));
        assertEquals(activity.getString(R.string.setsolar_downloadfirstmessage), messageOf(refused));
        refused.dismiss();

        back();
        // With planets and grids on, the row names grids.
        assertEquals(activity.getString(R.string.settings_solar_grids), subtext(R.string.settings_opt_solarsystem));
    }

    @Test
    public void starsShowNamesAndMagnitudeLimit() {
        start();
        openSection(R.string.settings_opt_stars);
        // Each option is enabled only once the one above it is on: names after stars, then proper
        // names after names.
        assertFalse(enabled(R.id.settingsStars_showNamesCB));
        click(R.id.settingsStars_showStarsCB);
        assertTrue(SkyChart.getDrawStars());
        assertTrue(enabled(R.id.settingsStars_showNamesCB));
        assertFalse(enabled(R.id.settingsStars_showProperNamesCB));
        click(R.id.settingsStars_showNamesCB);
        assertTrue(SkyChart.getDrawStarLabels());
        assertTrue(enabled(R.id.settingsStars_showProperNamesCB));

        // The starting limit is saved, because half the slider is expected to give half of it, to
        // within 0.01.
        float limit = SkyChart.getStarMagnitudeLimit();
        click(R.id.settingsStars_setMagnitudeLimitVH);
        slide(0.5f);
        assertEquals(limit / 2, SkyChart.getStarMagnitudeLimit(), 0.01);
        // Two backs: the first leaves the slider for the section, the second leaves the section
        // for the list.
        back();
        back();
        assertEquals(String.format(activity.getString(R.string.settings_magnitude_format), limit / 2),
                subtext(R.string.settings_opt_stars));
    }

    @Test
    public void deepSkyTypesAndNameOptions() {
        start();
        // Objects and labels start on, so the clicks below turn them off.
        SkyChart.setDrawDeepSkyObjects(true);
        SkyChart.setDrawDeepSkyLabels(true);
        openSection(R.string.settings_opt_deepsky);
        click(R.id.settingsDeepSky_showGalaxies);
        assertTrue(SkyChart.getDrawSpiralGalaxies());
        click(R.id.settingsDeepSky_showNames);
        // Turning names off disables the proper-names and density options.
        assertFalse(SkyChart.getDrawDeepSkyLabels());
        assertFalse(enabled(R.id.settingsDeepSky_showProperNames));
        assertFalse(enabled(R.id.settingsDeepSky_setNameDensityVH));
        click(R.id.settingsDeepSky_showObjects);
        // Turning objects off disables the type choices.
        assertFalse(SkyChart.getDrawDeepSkyObjects());
        assertFalse(enabled(R.id.settingsDeepSky_showGalaxies));
        done();

        openSettings();
        // The row reads off, yet reopening shows the galaxy and names choices kept.
        assertEquals(activity.getString(R.string.generic_app_off), subtext(R.string.settings_opt_deepsky));
        tapRow(R.string.settings_opt_deepsky);
        assertTrue(checked(R.id.settingsDeepSky_showGalaxies));
        assertFalse(checked(R.id.settingsDeepSky_showNames));
    }

    @Test
    public void milkyWayStyleAndItsOptionsFollowShowMilkyWay() {
        start();
        openSection(R.string.settings_opt_milkyway);
        int[] styles = {R.id.settingsMilkyWay_asFramedOutline, R.id.settingsMilkyWay_asFilledArea,
                R.id.settingsMilkyWay_asRealisticImage, R.id.settingsMilkyWay_asHAlphaImage,
                R.id.settingsMilkyWay_as2MASSInfraredImage, R.id.settingsMilkyWay_asIRASInfraredImage,
                R.id.settingsMilkyWay_asWISEInfraredImage, R.id.settingsMilkyWay_asPlanckMicrowaveImage,
                R.id.settingsMilkyWay_as408MHzRadioImage, R.id.settingsMilkyWay_as21cmRadioImage,
                R.id.settingsMilkyWay_asROSATXRayImage, R.id.settingsMilkyWay_asFermiGammaRayImage};
        // Every style and the fade-in option are disabled while the Milky Way is hidden.
        for (int style : styles) assertFalse(enabled(style));
        assertFalse(enabled(R.id.settingsMilkyWay_fadeInSmallFields));

        click(R.id.settingsMilkyWay_showMilkyWay);
        for (int style : styles) assertTrue(enabled(style));
        click(R.id.settingsMilkyWay_asHAlphaImage);
        // Choosing H-alpha sets style 4, and the row and radio button show it after back.
        assertEquals(4, SkyChart.getMilkyWayStyle());
        back();
        assertEquals(activity.getString(R.string.ettings_milky_haplha), subtext(R.string.settings_opt_milkyway));
        tapRow(R.string.settings_opt_milkyway);
        assertTrue(checked(R.id.settingsMilkyWay_asHAlphaImage));
    }

    @Test
    public void constellationOutlinesAreListedTogether() {
        start();
        // Constellations start on, so the outline choices are enabled.
        SkyChart.setDrawConstellations(true);
        openSection(R.string.settings_opt_constellations);
        click(R.id.settingsConstellations_asTraditionalOutlines);
        click(R.id.settingsConstellations_asModernOutlines);
        assertTrue(SkyChart.getDrawConstellationTraditionalLines());
        assertTrue(SkyChart.getDrawConstellationModernLines());
        assertFalse(enabled(R.id.settingsConstellations_useAbbreviations));
        click(R.id.settingsConstellations_showNames);
        assertTrue(enabled(R.id.settingsConstellations_useAbbreviations));
        back();
        // The row joins both chosen outline styles with a plus sign.
        assertEquals(activity.getString(R.string.settings_constallations_traditional) + "+"
                + activity.getString(R.string.settings_constallations_modern), subtext(R.string.settings_opt_constellations));
        tapRow(R.string.settings_opt_constellations);
        // Turning constellations off disables the outline choices and makes the row read off.
        click(R.id.settingsConstellations_showConstellations);
        assertFalse(enabled(R.id.settingsConstellations_asModernOutlines));
        back();
        assertEquals(activity.getString(R.string.generic_app_off), subtext(R.string.settings_opt_constellations));
    }

    @Test
    public void gridDrawsOneCoordinateSystemAtATime() {
        start();
        // The horizon grid starts on, to show equatorial replacing it.
        SkyChart.setDrawHorizonGrid(true);
        openSection(R.string.settings_opt_gridreference);
        assertFalse(enabled(R.id.settingsGridsAndReference_withEquatorialCoords));
        click(R.id.settingsGridsAndReference_showGrid);
        assertTrue(SkyChart.getDrawGrids());
        click(R.id.settingsGridsAndReference_withEquatorialCoords);
        assertTrue(SkyChart.getDrawEquatorialGrid());
        // Choosing equatorial clears the horizon grid, since only one system is drawn at a time.
        assertFalse(SkyChart.getDrawHorizonGrid());
        click(R.id.settingsGridsAndReference_showMeridianLine);
        assertTrue(SkyChart.getDrawMeridianLine());
        back();
        assertEquals(activity.getString(R.string.settings_grid_equatorial), subtext(R.string.settings_opt_gridreference));
        tapRow(R.string.settings_opt_gridreference);
        assertTrue(checked(R.id.settingsGridsAndReference_withEquatorialCoords));
        assertFalse(checked(R.id.settingsGridsAndReference_withHorizonCoords));
        assertTrue(checked(R.id.settingsGridsAndReference_showMeridianLine));
    }

    @Test
    public void hrDiagramShowsWithTheChosenAxes() {
        start();
        openSection(R.string.settings_opt_hrdiagram);
        click(R.id.setHRDiagram_showHRDiagramCB);
        assertTrue(SkyChart.getHRDiagramVisible());
        click(R.id.setHRDiagram_temperatureRB);
        click(R.id.setHRDiagram_luminosityRB);
        click(R.id.setHRDiagram_showMainSequenceCB);
        // The test expects luminosity class 8 once the main sequence is shown with these axes.
        assertEquals(8, SkyChart.getHRDiagramLuminosityClass());
        back();
        // The row names luminosity first, then temperature.
        assertEquals(activity.getString(R.string.setHRDiagram_luminosity) + " / " + activity.getString(R.string.setHRDiagram_temperature),
                subtext(R.string.settings_opt_hrdiagram));
        tapRow(R.string.settings_opt_hrdiagram);
        assertTrue(checked(R.id.setHRDiagram_temperatureRB));
        assertTrue(checked(R.id.setHRDiagram_luminosityRB));
        assertTrue(checked(R.id.setHRDiagram_showMainSequenceCB));

        // Hiding the diagram disables its grid-line and axis options.
        click(R.id.setHRDiagram_showHRDiagramCB);
        assertFalse(SkyChart.getHRDiagramVisible());
        assertFalse(enabled(R.id.setHRDiagram_showGridLinesCB));
        assertFalse(enabled(R.id.setHRDiagram_colorRB));
    }

    @Test
    public void settingsRowsSummarizeWhatTheChartDraws() {
        start();
        // Values are set straight on SkyChart, with no screen involved, to check each row's
        // summary.
        SkyChart.setCoordinates(4);
        SkyChart.setPrecession(0, true, false);
        SkyChart.setDrawHorizon(true);
        SkyChart.setHorizonStyle(4);
        SkyChart.setDrawPlanets(true);
        SkyChart.setDrawPlanetTextures(true);
        SkyChart.setDrawPlanetGrids(true);
        SkyChart.setDrawMilkyWay(true);
        SkyChart.setMilkyWayStyle(7);
        SkyChart.setDrawConstellations(true);
        SkyChart.setDrawGrids(true);
        SkyChart.setDrawHorizonGrid(true);
        SkyChart.setDrawEquatorialGrid(true);
        SkyChart.setHRDiagramProperties(2, 1);
        openSettings();
        // In the test's settings, coordinates 4 reads galactic, horizon style 4 reads realistic,
        // Milky Way style 7 reads IRAS, and planet textures read surfaces even with grids on.
        assertEquals(activity.getString(R.string.generic_galactic), subtext(R.string.settings_opt_coordinates));
        assertEquals(activity.getString(R.string.settings_currentepoch), subtext(R.string.settings_opt_precession));
        assertEquals(activity.getString(R.string.generic_app_realistic), subtext(R.string.settings_opt_horizonsky));
        assertEquals(activity.getString(R.string.settings_solar_surfaces), subtext(R.string.settings_opt_solarsystem));
        assertEquals(activity.getString(R.string.ettings_milky_irasir), subtext(R.string.settings_opt_milkyway));
        // With constellations on and no outline style set here, the row reads none. With both
        // horizon and equatorial grids on, the row names horizon.
        assertEquals(activity.getString(R.string.generic_app_none), subtext(R.string.settings_opt_constellations));
        assertEquals(activity.getString(R.string.settings_grid_horizon), subtext(R.string.settings_opt_gridreference));
        // HR diagram properties (2, 1) read visual magnitude, then spectrum.
        assertEquals(activity.getString(R.string.setHRDiagram_visualMagnitude) + " / " + activity.getString(R.string.setHRDiagram_spectrum),
                subtext(R.string.settings_opt_hrdiagram));

        // A section changed on its screen shows in its row as soon as the list is back.
        tapRow(R.string.settings_opt_milkyway);
        // Choosing WISE changes only this row, which updates as soon as the list is back.
        click(R.id.settingsMilkyWay_asWISEInfraredImage);
        back();
        assertEquals(activity.getString(R.string.ettings_milky_wiseir), subtext(R.string.settings_opt_milkyway));
    }
}
