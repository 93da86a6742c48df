/*
 * Lets the user change one chart display setting with a seek bar while the chart itself stays
 * visible above the bar. The setting is chosen by the propertyName string, and for field rotation
 * by the fovIndicator field; both are set on the fragment before it resumes. onResume borrows the
 * activity's chart view, then sets the labels, the value range [minSeek, maxSeek] and the thumb
 * position from the current SkyChart value. onProgressChanged maps each user drag back into that
 * range, writes the value to SkyChart, updates the label and asks for a redraw. onPause restores
 * the telescope settings saved for field rotation and hands the chart view back to the activity.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelin.skysafari.scparse.FOVIndicator;

public class LiveAdjustFragment extends CustomTitleFragment implements Constants, SeekBar.OnSeekBarChangeListener
{
    /**
     * Title shown in the custom title bar; null is shown as an empty title.
     */
    String title;
    /**
     * Key selecting which setting the bar edits. When null, onResume shows a toast and
     * onProgressChanged ignores every drag.
     */
    String propertyName;

    /**
     * Chart view taken from the activity in onResume and given back in onPause, so it is never
     * shown in two places at once.
     */
    private ChartView chartView;

    // seekbar properties
    private SeekBar seekBar;
    private TextView propertyNameLabel;
    private TextView propertyValueLabel;

    private FrameLayout chartViewHolder;

    /**
     * Bounds of the bar in the setting's own units, set per property in onResume. Both
     * getSeekBarValue and setSeekBarValue map through them, so they must be set before the thumb
     * is positioned or read.
     */
    private float minSeek;
    private float maxSeek;

    /**
     * Number of bar steps. With the planet range of 0 to 25, one step is 0.0025 magnitudes.
     */
    private static int SEEK_BAR_MAX = 10000;

    private Settings settings;

    /**
     * Maps progress linearly onto [minSeek, maxSeek]. For example, progress 4000 of 10000 with a
     * range of 0 to 25 gives 0.4 × 25 = 10.0.
     */
    private float getSeekBarValue() {
        float fractionalValue = (float)seekBar.getProgress()/seekBar.getMax();
        return minSeek + fractionalValue*(maxSeek-minSeek);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment hands the view back to its host instead of
        // adding it to the container itself.
        mainView = inflater.inflate(R.layout.liveadjust, container, false );

        installCustomTitle(title == null ? "" : title);

        chartViewHolder = (FrameLayout)mainView.findViewById(R.id.chartViewHolder);

        propertyNameLabel = (TextView) mainView.findViewById(R.id.liveAdjust_propertyNameLabel);
        propertyValueLabel = (TextView) mainView.findViewById(R.id.liveAdjust_propertyValueLabel);
        seekBar = (SeekBar) mainView.findViewById(R.id.liveAdjust_seekBar);

        propertyNameLabel.setTextColor(SkySafariActivity.getTintColor());
        propertyValueLabel.setTextColor(SkySafariActivity.getTintColor());

        // The maximum is set here, before onResume calls setSeekBarValue, so the fraction maps
        // onto all 10000 steps.
        seekBar.setMax(LiveAdjustFragment.SEEK_BAR_MAX);
        seekBar.setOnSeekBarChangeListener(this);

        // Cached from the activity. It supplies the displayed field of view and holds the scope
        // flags that field rotation changes and restores.
        settings = SkySafariActivity.currentInstance.settings;

        return mainView;
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Property key compared with propertyName in both onResume and onProgressChanged.
     */
    public static String JUPITER_GRS_LONGITUDE_OVERRIDE_KEY = "JupiterGRSLongitudeOverride";

    /**
     * Passed as the first argument to SkyChart.getMagnitudeLimit when the upper end of the star
     * range is computed. The deep sky constant below plays the same role for deep sky objects.
     */
    public static Float kMaxMagNoFloodStar = 9.0f;
    public static Float kMaxMagNoFloodDeepSkyObject = 12.0f;

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // setSeekBarValue calls setProgress while onResume sets up the bar, which fires this
        // callback with fromUser false. Returning here keeps that initial placement, and its
        // rounding, from being written back into SkyChart.
        if (!fromUser) return;
        if (propertyName == null) return;

        // The label reads the value back from SkyChart rather than showing the bar value, so it
        // shows whatever SkyChart actually stored.
        if (propertyName.equals("starMagnitudeLimit")) {
            SkyChart.setStarMagnitudeLimit(getSeekBarValue());
            propertyValueLabel.setText(String.format(
                    "%.1f", SkyChart.getStarMagnitudeLimit()));
            SettingsMainFragment.updateIfNeeded();
        } else if (propertyName.equals("starMagnitudeLimitMaximum")) {
            float magLimitMax = getSeekBarValue();
            // maxSeek for this property is getMaxStarMagnitude, so only a thumb at the very end
            // reaches this branch. It stores HUGE_VAL and shows "unlimited".
            if (magLimitMax >= SkySafariActivity.getMaxStarMagnitude()) {
                magLimitMax = AstroLib.HUGE_VAL();
                propertyValueLabel.setText(getString(R.string.generic_unlimited));
            } else
                propertyValueLabel.setText(String.format("%.1f", magLimitMax));
            SkyChart.setStarMagnitudeLimitMaximum(magLimitMax);
        } else if (propertyName.equals("starNameDensity")) {
            SkyChart.setStarLabelDensity(getSeekBarValue());
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarLabelDensity() * 100.f));
        } else if (propertyName.equals("planetMagnitudeLimit")) {
            float planetMagLimit = getSeekBarValue();
            // 25 equals maxSeek set in onResume, so only the full right position stores positive
            // infinity.
            if (planetMagLimit >= 25) { // then use unlimited
                SkyChart.setSolarSystemMagnitudeLimit(Float.POSITIVE_INFINITY);
                propertyValueLabel.setText(getString(R.string.generic_unlimited));
            } else {
                SkyChart.setSolarSystemMagnitudeLimit(planetMagLimit);
                propertyValueLabel.setText(String.format("%.1f", planetMagLimit));
            }
            SkyChart.setNeedsComputation(true);

        } else if (propertyName.equals("planetMagnification")) {
            // The bar is logarithmic: a bar value s gives 10^(s/10). With the 0 to 40 range, s =
            // 20 gives 100x and the far end gives 10000x. The moon's 0 to 20 range covers 1x to
            // 100x.
            float newMag = (float) Math.pow(10.0, getSeekBarValue() / 10.0);
            SkyChart.setPlanetMagnification(newMag);
            SkyChart.setNeedsComputation(true);
            propertyValueLabel.setText(String.format("%.0fx", newMag));
        } else if (propertyName.equals("moonMagnification")) {
            float newMag = (float) Math.pow(10.0, getSeekBarValue() / 10.0);
            SkyChart.setMoonMagnification(newMag);
            SkyChart.setNeedsComputation(true);
            propertyValueLabel.setText(String.format("%.0fx", newMag));
        } else if (propertyName.equals("deepSkyMagnitudeLimit")) {
            SkyChart.setDeepSkyMagnitudeLimit(getSeekBarValue());
            propertyValueLabel.setText(String.format("%.1f", SkyChart.getDeepSkyMagnitudeLimit()));
            SettingsMainFragment.updateIfNeeded();
        } else if (propertyName.equals("deepSkyMagnitudeLimitMaximum")) {
            float dsoMaglimMax = getSeekBarValue();
            if (dsoMaglimMax >= SkySafariActivity.getMaxDeepSkyMagnitude()) {
                dsoMaglimMax = AstroLib.HUGE_VAL();
                propertyValueLabel.setText(getString(R.string.generic_unlimited));
            } else
                propertyValueLabel.setText(String.format("%.1f", dsoMaglimMax));
            SkyChart.setDeepSkyMagnitudeLimitMaximum(dsoMaglimMax);
        } else if (propertyName.equals("deepSkyIntensity")) {
            SkyChart.setDeepSkyIntensity(getSeekBarValue());
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getDeepSkyIntensity() * 100.f));
        } else if (propertyName.equals("deepSkyNameDensity")) {
            SkyChart.setDeepSkyNameDensity(getSeekBarValue());
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getDeepSkyNameDensity() * 100.f));
        } else if (propertyName.equals("milkyWayIntensity")) {
            SkyChart.setMilkyWayIntensity(getSeekBarValue());
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getMilkyWayIntensity() * 100.f));
        } else if (propertyName.equals("constellationIntensity")) {
            SkyChart.setConstellationIntensity(getSeekBarValue());
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getConstellationIntensity() * 100.f));
        } else if (propertyName.equals("fieldWidth")) {
            // The bar works in degrees and SkyChart takes radians. The label shows
            // settings.getDisplayFOV() instead of the raw bar value.
            SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(getSeekBarValue()));
            propertyValueLabel.setText(String.format("%.1fº", settings.getDisplayFOV()));
        } else if (propertyName.equals("starScale")) {
            SkyChart.setStarSymbolScale(getSeekBarValue());
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarSymbolScale() * 100.f));
        } else if (propertyName.equals("starColorIntensity")) {
            SkyChart.setStarColorIntensity(getSeekBarValue());
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarColorIntensity() * 100.f));

        } else if (propertyName.equals("scopeFieldRotation")) {
            // Does nothing without an indicator, matching onResume, which sets no range in that
            // case. applyFOVs pushes the new angle through the settings.
            if (fovIndicator != null) {
                fovIndicator.setRotationAngle(getSeekBarValue());
                propertyValueLabel.setText(String.format("%.0fº", fovIndicator.getRotationAngle()));
                settings.applyFOVs();
            }
        } else if (propertyName.equals("horizonAltitude")) {
            // Horizon altitude is set in radians, and the label converts the stored value back to
            // whole degrees.
            SkyChart.setHorizonAltitude(AstroLib.DEG_TO_RAD(getSeekBarValue()));
            propertyValueLabel.setText(String.format("%.0fº", AstroLib.RAD_TO_DEG(SkyChart.getHorizonAltitude())));
        } else if (propertyName.equals(JUPITER_GRS_LONGITUDE_OVERRIDE_KEY)) {
            // The override is stored directly in degrees. Moving the bar replaces the calculated
            // value that onResume displayed.
            SkyChart.setJupiterGRSLongitudeOverride(getSeekBarValue());
            propertyValueLabel.setText(String.format("%.1fº", SkyChart.getJupiterGRSLongitudeOverride()));
        }
        // Runs after any branch, including one that matched no key, so every user drag requests a
        // redraw.
        chartView.setNeedsDisplay();

    }

    /**
     * Telescope field indicator used only by scopeFieldRotation. A null value disables that
     * property.
     */
    public FOVIndicator fovIndicator;
    /**
     * Snapshot taken in the scopeFieldRotation branch of onResume and written back in onPause.
     */
    boolean wasFOVEnabled;
    boolean wasScopeLabelFOVs;
    boolean wasScopeDrawWhenDisconnected;
    double oldDisplayFOV;

    public void onResume()
    {
        super.onResume();
        // override this so we can set up the view

        chartView = SkySafariActivity.currentInstance.uninstallChartView();

        // Full width, with height wrapping the chart's own measured size.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        chartViewHolder.addView(chartView, lp);


        // With no property, the range and thumb stay unset. The code still falls through to
        // setDoingLiveAdjust below.
        if (propertyName == null) {
            Toast.makeText(getActivity().getBaseContext(), R.string.liveadjust_nopropertypassed, Toast.LENGTH_LONG).show();
        } else if (propertyName.equals("starMagnitudeLimit")) {

            float maxMag = SkySafariActivity.getMaxStarMagnitude();
            float globalMaxMag = SkyChart.getStarMagnitudeLimit();
            // The computed limit for the current field angle, capped at the app's maximum star
            // magnitude.
            float currentMaxMag = Math.min(SkyChart.getMagnitudeLimit(kMaxMagNoFloodStar.floatValue(),
                    SkyChart.getFieldAngle(), 1.0f), maxMag);

            // set up the label, min, and max.
            propertyNameLabel.setText(R.string.liveadjust_starmagnitudelimit);
            propertyValueLabel.setText(String.format("%.1f", SkyChart.getStarMagnitudeLimit()));
            minSeek = 0;
            // Taking the larger of the computed and current limits keeps the current value inside
            // the range. For example, a current limit of 11.5 with a computed 8.0 gives a range of
            // 0 to 11.5, with the thumb at the end.
            maxSeek = Math.max(currentMaxMag, globalMaxMag);
            setSeekBarValue(SkyChart.getStarMagnitudeLimit());


        } else if (propertyName.equals("starMagnitudeLimitMaximum")) {
            propertyNameLabel.setText(R.string.liveadjust_starmagnitudelimitMax);
            float currentVal = SkyChart.getStarMagnitudeLimitMaximum();
            // A stored HUGE_VAL from "unlimited" lands here. Its fraction exceeds 1, and the
            // progress clamps to the bar's maximum, putting the thumb at the end.
            if (currentVal >= SkySafariActivity.getMaxStarMagnitude())
                propertyValueLabel.setText(getString(R.string.generic_unlimited));
            else
                propertyValueLabel.setText(String.format("%.1f", currentVal));
            minSeek = 0;
            maxSeek = SkySafariActivity.getMaxStarMagnitude();
            setSeekBarValue(SkyChart.getStarMagnitudeLimitMaximum());


        } else if (propertyName.equals("starNameDensity")) {
            propertyNameLabel.setText(R.string.liveadjust_starnamedensity);
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarLabelDensity() * 100.f));
            minSeek = 0;
            maxSeek = 1;
            setSeekBarValue(SkyChart.getStarLabelDensity());

        } else if (propertyName.equals("planetMagnitudeLimit")) {
            propertyNameLabel.setText(R.string.liveadjust_planetmagnitudelimit);
            float magLimit = SkyChart.getSolarSystemMagnitudeLimit();
            if (magLimit >= 25) {
                propertyValueLabel.setText(getString(R.string.setsolar_magnitudelimitunlimited));
            } else
                propertyValueLabel.setText(String.format("%.1f", magLimit));
            minSeek = 0;
            maxSeek = 25;
            // If the limit is infinite, the float-to-int cast in setSeekBarValue saturates and the
            // progress clamps to the end of the bar.
            setSeekBarValue(magLimit);


        } else if (propertyName.equals("planetMagnification")) {
            propertyNameLabel.setText(R.string.liveadjust_planetmagnification);
            float mag = SkyChart.getPlanetMagnification();
            // Inverse of the exponential mapping in onProgressChanged. For example, 100x gives 10
            // × log10(100) = 20.
            float planetmagseekbarvalue = (float) (10.0 * Math.log10(mag));
            propertyValueLabel.setText(String.format("%.0fx", mag));
            minSeek = 0;
            maxSeek = 40;
            setSeekBarValue(planetmagseekbarvalue);

        } else if (propertyName.equals("moonMagnification")) {
            propertyNameLabel.setText(R.string.liveadjust_moonmagnification);
            float mag = SkyChart.getMoonMagnification();
            float moonmagseekbarvalue = (float) (10.0 * Math.log10(mag));
            propertyValueLabel.setText(String.format("%.0fx", mag));
            minSeek = 0;
            maxSeek = 20;
            setSeekBarValue(moonmagseekbarvalue);

        } else if (propertyName.equals("deepSkyMagnitudeLimit")) {
            float maxMag = SkySafariActivity.getMaxDeepSkyMagnitude();
            float globalMaxMag = SkyChart.getDeepSkyMagnitudeLimit();
            float currentMaxMag = Math.min(SkyChart.getMagnitudeLimit(kMaxMagNoFloodDeepSkyObject.floatValue(),
                    SkyChart.getFieldAngle(), 1.0f), maxMag);
            // set up the label, min, and max.
            propertyNameLabel.setText(R.string.liveadjust_deepskymagnitude);
            propertyValueLabel.setText(String.format("%.1f", SkyChart.getDeepSkyMagnitudeLimit()));
            minSeek = 0;
            maxSeek = Math.max(currentMaxMag, globalMaxMag);
            setSeekBarValue(SkyChart.getDeepSkyMagnitudeLimit());


        } else if (propertyName.equals("deepSkyMagnitudeLimitMaximum")) {
            propertyNameLabel.setText(R.string.liveadjust_deepskymagnitudelimitMax);
            float currentVal = SkyChart.getDeepSkyMagnitudeLimitMaximum();
            if (currentVal >= SkySafariActivity.getMaxDeepSkyMagnitude())
                propertyValueLabel.setText(getString(R.string.generic_unlimited));
            else
                propertyValueLabel.setText(String.format("%.1f", currentVal));

            minSeek = 0;
            maxSeek = SkySafariActivity.getMaxDeepSkyMagnitude();
            setSeekBarValue(SkyChart.getDeepSkyMagnitudeLimitMaximum());


        } else if (propertyName.equals("deepSkyIntensity")) {
            propertyNameLabel.setText(R.string.liveadjust_deepskyintensity);
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getDeepSkyIntensity() * 100.f));
            minSeek = 0;
            maxSeek = 1;
            setSeekBarValue(SkyChart.getDeepSkyIntensity());


        } else if (propertyName.equals("deepSkyNameDensity")) {
            propertyNameLabel.setText(R.string.liveadjust_deepskynamedensity);
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getDeepSkyNameDensity() * 100.f));
            minSeek = 0;
            maxSeek = 1;
            setSeekBarValue(SkyChart.getDeepSkyNameDensity());

        } else if (propertyName.equals("milkyWayIntensity")) {
            propertyNameLabel.setText(R.string.liveadjust_milkywayintensity);
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getMilkyWayIntensity() * 100.f));
            minSeek = 0;
            maxSeek = 1;
            setSeekBarValue(SkyChart.getMilkyWayIntensity());

        } else if (propertyName.equals("constellationIntensity")) {
            propertyNameLabel.setText(R.string.liveadjust_constellationintensity);
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getConstellationIntensity() * 100.f));
            minSeek = 0;
            maxSeek = 1;
            setSeekBarValue(SkyChart.getConstellationIntensity());

        } else if (propertyName.equals("fieldWidth")) {
            propertyNameLabel.setText(R.string.liveadjust_fieldwidth);
            propertyValueLabel.setText(String.format("%.1fº", settings.getDisplayFOV()));

            // The field width ranges from 0.1° to 180°. The nonzero lower end keeps the field
            // angle from being set to zero.
            minSeek = 0.1f;
            maxSeek = 180;
            // SkyChart holds the field angle in radians, but the bar works in degrees.
            setSeekBarValue((float) AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle()));

        } else if (propertyName.equals("starScale")) {
            propertyNameLabel.setText(R.string.liveadjust_symbolsize);
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarSymbolScale() * 100.0f));
            minSeek = 0;
            maxSeek = 2;
            setSeekBarValue(SkyChart.getStarSymbolScale());

        } else if (propertyName.equals("starColorIntensity")) {
            propertyNameLabel.setText(R.string.liveadjust_colorintensity);
            propertyValueLabel.setText(String.format("%.0f%%", SkyChart.getStarColorIntensity() * 100.0f));
            minSeek = 0;
            maxSeek = 1;
            setSeekBarValue(SkyChart.getStarColorIntensity());

        } else if (propertyName.equals("scopeFieldRotation")) {
            if (fovIndicator != null) {
                propertyNameLabel.setText(R.string.liveadjust_fieldrotation);
                propertyValueLabel.setText(String.format("%.0fº", fovIndicator.getRotationAngle()));
                minSeek = 0;
                maxSeek = 360;
                setSeekBarValue(fovIndicator.getRotationAngle());


                // MAKE TELESCOPE TEMPORARILY SAFE FOR THIS...

                wasFOVEnabled = fovIndicator.getFOVOn();
                // These flags are saved before they are forced on below, so onPause can put them
                // back.
                wasScopeLabelFOVs = settings.isScopeLabelFOVs();
                wasScopeDrawWhenDisconnected = settings.isScopeDrawWhenDisconnected();
                // Saved because the next steps change the chart's field angle for the duration of
                // the adjustment.
                oldDisplayFOV = SkyChart.getFieldAngle();


                fovIndicator.setFOVOn(true);
                settings.setScopeLabelFOVs(true);
                settings.setScopeDrawWhenDisconnected(true);
                // Zooms the chart to twice the indicator's field, so the rotated field fills about
                // half the width. For example, a 1° field gives a 2° chart.
                SkyChart.setFieldAngle(2.0 * AstroLib.DEG_TO_RAD(fovIndicator.getFOV()));
            }

        } else if (propertyName.equals("horizonAltitude")) {
            double curAltDegrees = AstroLib.RAD_TO_DEG(SkyChart.getHorizonAltitude());

            propertyNameLabel.setText(R.string.liveadjust_horizonaltitude);
            propertyValueLabel.setText(String.format("%.0fº", curAltDegrees));
            minSeek = 0;
            maxSeek = 45;
            setSeekBarValue((float) curAltDegrees);

        } else if (propertyName.equals(JUPITER_GRS_LONGITUDE_OVERRIDE_KEY)) {
            float jovGRSLong = SkyChart.getJupiterGRSLongitudeOverride();
            // The sentinel means no override is in effect, so the longitude is computed from the
            // chart's Julian date for display only.
            if (jovGRSLong == SkyChart.kJupiterGRSLongitudeUseCalculated) {
                jovGRSLong = (float) AstroLib.RAD_TO_DEG(AstroLib.AAJupiterGRSLongitude(SkyChart.getJulianDate()));
                // we don't set the native value, in case it's still changing due to it being the live date.
                // saves to the native value when the seekbar value has changed
            }
            propertyNameLabel.setText(R.string.liveadjust_jupitergrsoverride);
            propertyValueLabel.setText(String.format("%.1fº", jovGRSLong));

            minSeek = 0;
            maxSeek = 360;
            setSeekBarValue(jovGRSLong);

        } else {
            // An unknown key leaves the range unset, and the toast appends the key to the message.
            Toast.makeText(getActivity().getBaseContext(), getString(R.string.liveadjust_errornotrecognizingproperty) + propertyName, Toast.LENGTH_LONG).show();
        }

        // Set for every outcome above, including the error cases. onPause clears it only when it
        // returns the view.
        chartView.setDoingLiveAdjust(true);

    }

    // sets the progress bar position based on the value
    private void setSeekBarValue(float value)
    {
        // Inverse of getSeekBarValue, truncated to whole steps. For example, 90° with a range of
        // 0.1 to 180 gives 89.9 / 179.9 ≈ 0.4997, which is progress 4997.
        float value01 = (value-minSeek)/(maxSeek-minSeek );
        int progressValue = (int)(value01*seekBar.getMax());
        seekBar.setProgress(progressValue);
    }

    public void onPause()
    {
        // Our view needs to go away..
        super.onPause();

        // get rid of the FOV.
        if (fovIndicator != null)
        {
            // Puts back the indicator state, scope flags and field angle that the
            // scopeFieldRotation branch of onResume saved.
            fovIndicator.setFOVOn(wasFOVEnabled);
            settings.setScopeLabelFOVs(wasScopeLabelFOVs);
            settings.setScopeDrawWhenDisconnected(wasScopeDrawWhenDisconnected);
            SkyChart.setFieldAngle(oldDisplayFOV);
        }

        // pass the chartview back to the main activity
        if (chartView.getParent() == chartViewHolder)
        {
            chartView.setDoingLiveAdjust(false);
            // Removal must come before installChartView because an Android view can have only one
            // parent at a time.
            chartViewHolder.removeView(chartView);
            SkySafariActivity.currentInstance.installChartView(chartView);
        }
    }
}
