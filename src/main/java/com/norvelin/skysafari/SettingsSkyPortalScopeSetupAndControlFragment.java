/*
 * Runs a settings page for an open AUX-protocol mount. onCreateView finds the controls, registers
 * the fragment as their click and seek-bar listener, reads the mount's user settings and
 * configuration when such a mount is open, and hides controls the configuration rules out.
 * onResume copies the stored values into the controls, fills their labels, shows the battery
 * status and starts a five-second status poll. onClick and onProgressChanged write each edit
 * straight into userSettings, the scope's EquipmentSettings or the app-wide settings. onPause
 * stops the poll, sends pending edits to the mount only when needsSave is set, and then saves the
 * equipment settings.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelin.skysafari.scope.CEVOScopeStatus;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scope.UserSettings;
import com.norvelin.skysafari.scparse.EquipmentSettings;

/**
 * Settings page for a connected Celestron AUX mount. Values are split between UserSettings
 * (written to the mount in onPause) and EquipmentSettings (saved with the selected scope);
 * tilt-to-slew is the app's own Settings value, as on the general scope setup page.
 * needsSave records whether anything needs sending to the mount.
 */
public class SettingsSkyPortalScopeSetupAndControlFragment extends CustomTitleFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Values that live on the mount: lighting, backlash, approach direction, fast slew rate, guide
     * rates, RA limits and charge mode. onCreateView makes a new instance each time and fills it
     * from the mount only when one is open; onPause writes the whole object back with
     * storeCelestronUserSettings.
     */
    private UserSettings userSettings;
    /**
     * Equipment settings of the selected scope: tracking rate, alignment type, wedge flags,
     * hibernate, cord wrap, slew limits and home position. onCreateView assigns it when a mount is
     * connected, otherwise onResume does, and pinAndSave persists it in onPause.
     */
    private EquipmentSettings settings;
    /**
     * Capability flags from getTelescopeConfiguration; buildSections reads them to decide which
     * controls stay visible.
     */
    private TelescopeConfig telescopeConfig;

    /**
     * onCreateView sets skipSettings once it has fetched and adjusted settings for the connected
     * mount, so onResume does not fetch them again. User edits raise needsSave, and onPause clears
     * it after trying to send them.
     */
    private boolean skipSettings, needsSave;

    private TextView batteryStatusTV;

    private SeekBar trayLightingSeekBar, mountLightingSeekBar, externalPowerRatingSeekBar;
    private TextView trayLightingValueTV, mountLightingValueTV, externalPowerRatingValueTV;
    private RadioButton usbChargeModeAutoRB, usbChargeModeOnRB;
    private Button moveToSwitchesBtn, goToHomeBtn, setHomeBtn;
    /**
     * Range of the external power slider in amps, shown with two decimals: position 0 maps to 2.0
     * and position 99 to 5.0.
     */
    private static float EXT_POWER_MIN = 2.0f, EXT_POWER_MAX = 5.0f;

    private RadioButton trackingRateSiderealRB, trackingRateSolarRB, trackingRateLunarRB, trackingRateOffRB;
    private CheckBox trackRAOnlyCB;

    private RadioButton alignWithSkyAlignRB, alignWithManualAlignRB, alignWithEquatorialAlignRB,
                        alignWithWedgeAlignRB, alignWithStarSenseAutoRB, alignWithStarSenseManualRB;
    private CheckBox hibernateEnabledCB, alignWithStarSenseWedgeCB;

    private SeekBar slewLimitMaxSeekBar, slewLimitMinSeekBar;
    private TextView slewLimitMinValueTV, slewLimitMaxValueTV;

    private CheckBox raSlewLimitEnabledCB;
    private SeekBar raSlewLimitMinSeekBar, raSlewLimitMaxSeekBar;
    private TextView raSlewLimitMinValueTV, raSlewLimitMaxValueTV;
    /**
     * Range of both RA limit sliders; results are rounded to whole numbers, so position 33 gives
     * -20 + 60 * 33/99 = 0.
     */
    private static float RA_SLEW_LIMIT_MIN = -20.0f, RA_SLEW_LIMIT_MAX = 40.0f;

    private SeekBar backlashAltSeekBar, backlashAzmSeekBar;
    private TextView backlashAltValueTV, backlashAzmValueTV;

    private RadioButton raAzAxisApproachDefaultRB, raAzAxisApproachReversedRB,
                        decAltAxisApproachDefaultRB, decAltAxisApproachReversedRB;

    private CheckBox tiltToSlewCB, cordWrapEnabledCB;
    private CheckBox fastSlewRateEnabledCB;
    private SeekBar fastSlewRateSeekBar, raGuideRateSeekBar, decGuideRateSeekBar;
    private TextView fastSlewRateValueTV, raGuideRateValueTV, decGuideRateValueTV;
    /**
     * FAST_SLEW_RATE_MAX is static and onCreateView replaces it with userSettings.fastSlewRateMax
     * whenever it finds an open mount, so every instance shares the value and it outlives this
     * page.
     */
    private static float FAST_SLEW_RATE_MIN = 0.25f, FAST_SLEW_RATE_MAX = 6.0f;

    private TextView calibrationInfoTV;

    /**
     * Status poll: updateTimerTask reposts itself on updateTimer every 5000 ms for as long as
     * updateTimerRunning is true.
     */
    private Handler updateTimer;
    private Runnable updateTimerTask;
    private boolean updateTimerRunning;

    /**
     * Hides controls by capability. It dereferences the view fields, so it has to run after
     * onCreateView has found all of them. The utilities header stays when telIsCevoB is set or
     * when either group of utility buttons stays visible.
     */
    private void buildSections() {

        // telIsCevoB alone decides whether the cevoControls block is shown.
        boolean hasSettings = (telescopeConfig.telIsCevoB);
        if (!hasSettings) {
            mainView.findViewById(R.id.settingsCESetupAndControl_cevoControls).setVisibility(View.GONE);
        }

        // hasUtilities starts from telIsCevoB and becomes true when the switches button or the
        // home buttons stay visible.
        boolean hasUtilities = (telescopeConfig.telIsCevoB), isGem = telescopeConfig.telIsGemB;
        if (!telescopeConfig.telHasSwitchesB) {
            moveToSwitchesBtn.setVisibility(View.GONE);
        } else
            hasUtilities = true;
        if (!isGem) {
            goToHomeBtn.setVisibility(View.GONE);
            setHomeBtn.setVisibility(View.GONE);
        } else
            hasUtilities = true;

        if (!hasUtilities) {
            mainView.findViewById(R.id.settingsCESetupAndControl_utilitiesHeader).setVisibility(View.GONE);
        }

        // Track-RA-only is offered only on GEM mounts.
        if (!telescopeConfig.telIsGemB)
            trackRAOnlyCB.setVisibility(View.GONE);

        // Without telCanDoStarSenseB, the StarSense choices and the calibration text go away. A
        // GEM then keeps equatorial alignment and loses sky and manual; any other mount keeps sky
        // and manual and loses equatorial. Wedge alignment stays in either case only when
        // telCanDoWedgeB is set.
        if (!telescopeConfig.telCanDoStarSenseB) {

            calibrationInfoTV.setVisibility(View.GONE);
            alignWithStarSenseAutoRB.setVisibility(View.GONE);
            alignWithStarSenseManualRB.setVisibility(View.GONE);
            alignWithStarSenseWedgeCB.setVisibility(View.GONE);

            if (telescopeConfig.telIsGemB) {
                alignWithSkyAlignRB.setVisibility(View.GONE);
                alignWithManualAlignRB.setVisibility(View.GONE);
            } else {
                alignWithEquatorialAlignRB.setVisibility(View.GONE);
            }

            if (!telescopeConfig.telCanDoWedgeB)
                alignWithWedgeAlignRB.setVisibility(View.GONE);

        } else {

            // With telCanDoStarSenseB, all four non-StarSense alignment buttons are hidden, and
            // the StarSense wedge checkbox also needs telCanDoWedgeB.
            alignWithSkyAlignRB.setVisibility(View.GONE);
            alignWithManualAlignRB.setVisibility(View.GONE);
            alignWithWedgeAlignRB.setVisibility(View.GONE);
            alignWithEquatorialAlignRB.setVisibility(View.GONE);

            if (!telescopeConfig.telCanDoWedgeB)
                alignWithStarSenseWedgeCB.setVisibility(View.GONE);
        }

        // The RA limit checkbox and both RA limit cells need telHasRaLimitsB.
        if (!telescopeConfig.telHasRaLimitsB) {
            raSlewLimitEnabledCB.setVisibility(View.GONE);
            mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitsMinCell).setVisibility(View.GONE);
            mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitsMaxCell).setVisibility(View.GONE);
        }

        // The external power and USB charge cells also depend on telIsCevoB.
        if (!telescopeConfig.telIsCevoB) {
            mainView.findViewById(R.id.settingsCESetupAndControl_externalPowerCell).setVisibility(View.GONE);
            mainView.findViewById(R.id.settingsCESetupAndControl_usbChargeCell).setVisibility(View.GONE);
        }

        // Cord wrap is offered only on non-GEM mounts; the guide-rate cells below are offered only
        // on GEMs.
        if (telescopeConfig.telIsGemB)
            cordWrapEnabledCB.setVisibility(View.GONE);

        if (!telescopeConfig.telIsGemB) {
            mainView.findViewById(R.id.settingsCESetupAndControl_raGuideRateCell).setVisibility(View.GONE);
            mainView.findViewById(R.id.settingsCESetupAndControl_decGuideRateCell).setVisibility(View.GONE);
        }

        // The fast slew checkbox and its slider cell depend on telHasCustomRate9B.
        if (!telescopeConfig.telHasCustomRate9B) {
            fastSlewRateEnabledCB.setVisibility(View.GONE);
            mainView.findViewById(R.id.settingsCESetupAndControl_maxSlewRateCell).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Finds the clicked view by comparing it with the field references. Most branches write one
     * value and raise needsSave so onPause sends it; the three utility buttons act on the mount at
     * once instead.
     */
    public void onClick(View v) {

        if (v == moveToSwitchesBtn) {

            // The move-to-switches and goto-home commands are sent immediately and
            // popToFragmentNamed(null) is then called; neither branch changes needsSave.
            Telescope.celestronAuxMoveToSwitches();
            CommonFragment.popToFragmentNamed(null);

        } else if (v == goToHomeBtn) {

            // Goes to the home position that the setHomeBtn branch stored in settings.
            Telescope.celestronAuxAxisPositionGoto(settings.getScopeCEHomePositionRA(),
                    settings.getScopeCEHomePositionDec());

            CommonFragment.popToFragmentNamed(null);

        } else if (v == setHomeBtn) {

            // Store the current axis positions as the home position.
            MutableDouble ra = new MutableDouble();
            MutableDouble dec = new MutableDouble();

            // The two axis positions are read into the holders and only the settings copy changes.
            // needsSave is not raised; pinAndSave in onPause persists the new position.
            Telescope.celestronAuxAxisPositionGet(ra, dec);

            settings.setScopeCEHomePositionRA((float)ra.value);
            settings.setScopeCEHomePositionDec((float)dec.value);

        } else if (v == trackingRateSiderealRB) {

            // Tracking codes: 0 off, 1 sidereal, 2 solar, 3 lunar. onPause turns them into an
            // on/off flag and a rate index for celestronOnConnect.
            settings.setScopeCETrackingRate(1);
            needsSave = true;

        } else if (v == trackingRateSolarRB) {

            settings.setScopeCETrackingRate(2);
            needsSave = true;

        } else if (v == trackingRateLunarRB) {

            settings.setScopeCETrackingRate(3);
            needsSave = true;

        } else if (v == trackingRateOffRB) {

            settings.setScopeCETrackingRate(0);
            needsSave = true;

        } else if (v == raAzAxisApproachDefaultRB) {

            userSettings.reverseApproachDirectionAzm = false;
            needsSave = true;

        } else if (v == raAzAxisApproachReversedRB) {

            userSettings.reverseApproachDirectionAzm = true;
            needsSave = true;

        } else if (v == decAltAxisApproachDefaultRB) {

            userSettings.reverseApproachDirectionAlt = false;
            needsSave = true;

        } else if (v == decAltAxisApproachReversedRB) {

            userSettings.reverseApproachDirectionAlt = true;
            needsSave = true;

        } else if (v == usbChargeModeAutoRB) {

            userSettings.cevoChargePortMode = 0;
            needsSave = true;

        } else if (v == usbChargeModeOnRB) {

            userSettings.cevoChargePortMode = 1;
            needsSave = true;

        } else if (v == alignWithSkyAlignRB) {

            // Alignment codes: 0 sky, 1 manual, 2 equatorial, 3 StarSense auto, 4 StarSense
            // manual. Equatorial and wedge share code 2 and differ only in the wedge flag, which
            // every other choice clears.
            settings.setScopeCEAlignmentType(0);
            settings.setScopeCEWedgeAlignment(false);
            needsSave = true;

        } else if (v == alignWithManualAlignRB) {

            settings.setScopeCEAlignmentType(1);
            settings.setScopeCEWedgeAlignment(false);
            needsSave = true;

        } else if (v == alignWithEquatorialAlignRB) {

            settings.setScopeCEAlignmentType(2);
            settings.setScopeCEWedgeAlignment(false);
            needsSave = true;

        } else if (v == alignWithWedgeAlignRB) {

            settings.setScopeCEAlignmentType(2);
            settings.setScopeCEWedgeAlignment(true);
            needsSave = true;

        } else if (v == alignWithStarSenseAutoRB) {

            settings.setScopeCEAlignmentType(3);
            settings.setScopeCEWedgeAlignment(false);
            needsSave = true;

        } else if (v == alignWithStarSenseManualRB) {

            settings.setScopeCEAlignmentType(4);
            settings.setScopeCEWedgeAlignment(false);
            needsSave = true;

        } else if (v == alignWithStarSenseWedgeCB) {

            // The StarSense wedge flag is kept apart from the plain wedge flag; onPause uses one
            // or the other depending on telCanDoStarSenseB.
            settings.setScopeCEStarSenseWedgeEnabled(alignWithStarSenseWedgeCB.isChecked());
            needsSave = true;

        } else if (v == hibernateEnabledCB) {

            settings.setScopeCEHibernateEnabled(hibernateEnabledCB.isChecked());
            needsSave = true;

        } else if (v == fastSlewRateEnabledCB) {

            userSettings.fastSlewRateEnabled = fastSlewRateEnabledCB.isChecked();
            // The slider is enabled only while the checkbox is on; onResume applies the same rule,
            // so the two stay in step.
            fastSlewRateSeekBar.setEnabled(userSettings.fastSlewRateEnabled);
            needsSave = true;

        } else if (v == raSlewLimitEnabledCB) {

            userSettings.raLimitsEnabled = raSlewLimitEnabledCB.isChecked();
            // Both RA limit sliders follow the checkbox, which onResume also applies when the page
            // opens.
            raSlewLimitMinSeekBar.setEnabled(userSettings.raLimitsEnabled);
            raSlewLimitMaxSeekBar.setEnabled(userSettings.raLimitsEnabled);
            needsSave = true;

        } else if (v == trackRAOnlyCB) {

            settings.setScopeCETrackRAOnly(trackRAOnlyCB.isChecked());
            needsSave = true;

        } else if (v == tiltToSlewCB) {

            // Tilt-to-slew is stored in the app-wide settings, not in this scope's equipment
            // settings.
            SkySafariActivity.currentInstance.settings.setScopeTiltToSlew(tiltToSlewCB.isChecked());
            needsSave = true;

        } else if (v == cordWrapEnabledCB) {

            settings.setScopeCECordWrapEnabled(cordWrapEnabledCB.isChecked());
            needsSave = true;

        } else {

            // Any other view that reaches this listener only raises needsSave.
            needsSave = true;
        }
    }

    /**
     * Builds the page. Controls are found and registered before buildSections, which reads them,
     * and before onResume fills them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        helpFilename = "Celestron Wi-Fi.html";

        mainView = inflater.inflate(R.layout.settings_scopecesetupandcontrol,
                container, false);

        installCustomTitle(getString(R.string.cescope_title_setupcontrol));

        // New objects are made on each view creation; without an open AUX mount they keep whatever
        // their constructors set.
        userSettings = new UserSettings();
        telescopeConfig = new TelescopeConfig();

        // The mount is queried only if it is an open AUX mount; otherwise settings is not assigned
        // here and onResume fetches it.
        if ((Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX) && Telescope.isTelescopeOpen()) {

            Telescope.loadCelestronUserSettings(userSettings);
            Telescope.getTelescopeConfiguration(telescopeConfig);

            // This has to happen before onResume, which maps fastSlewRate onto its slider using
            // this maximum.
            FAST_SLEW_RATE_MAX = userSettings.fastSlewRateMax;

            settings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
            // Adjusts the stored equipment settings to what the connected mount reports before any
            // control is filled from them.
            settings.adjustSettingsForCelestronAuxConfig(telescopeConfig, userSettings);

            skipSettings = true;
        }

        batteryStatusTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_batteryStatusTV);
        trayLightingSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_trayLightingSeekBar);
        trayLightingValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_trayLightingValueTV);
        mountLightingSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_mountLightingSeekBar);
        mountLightingValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_mountLightingValueTV);
        moveToSwitchesBtn = (Button) mainView.findViewById(R.id.settingsCESetupAndControl_moveToSwitchesBtn);
        goToHomeBtn = (Button) mainView.findViewById(R.id.settingsCESetupAndControl_goToHomeBtn);
        setHomeBtn = (Button) mainView.findViewById(R.id.settingsCESetupAndControl_setHomeBtn);

        trayLightingSeekBar.setOnSeekBarChangeListener(this);
        mountLightingSeekBar.setOnSeekBarChangeListener(this);
        moveToSwitchesBtn.setOnClickListener(this);
        goToHomeBtn.setOnClickListener(this);
        setHomeBtn.setOnClickListener(this);

        trackingRateSiderealRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_trackingRateSiderealRB);
        trackingRateSolarRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_trackingRateSolarRB);
        trackingRateLunarRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_trackingRateLunarRB);
        trackingRateOffRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_trackingRateOffRB);
        trackRAOnlyCB = (CheckBox) mainView.findViewById(R.id.settingsCESetupAndControl_trackRAOnlyCB);

        trackingRateSiderealRB.setOnClickListener(this);
        trackingRateSolarRB.setOnClickListener(this);
        trackingRateLunarRB.setOnClickListener(this);
        trackingRateOffRB.setOnClickListener(this);
        trackRAOnlyCB.setOnClickListener(this);

        alignWithSkyAlignRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_alignWithSkyAlignRB);
        alignWithManualAlignRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_alignWithManualAlignRB);
        alignWithEquatorialAlignRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_alignWithEquatorialAlignRB);
        alignWithWedgeAlignRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_alignWithWedgeAlignRB);
        alignWithStarSenseAutoRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_alignWithStarSenseAutoRB);
        alignWithStarSenseManualRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_alignWithStarSenseManualRB);
        alignWithStarSenseWedgeCB = (CheckBox) mainView.findViewById(R.id.settingsCESetupAndControl_alignWithStarSenseWedgeCB);
        calibrationInfoTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_calibrationInfoTV);
        hibernateEnabledCB = (CheckBox) mainView.findViewById(R.id.settingsCESetupAndControl_hibernateEnabledCB);

        alignWithSkyAlignRB.setOnClickListener(this);
        alignWithManualAlignRB.setOnClickListener(this);
        alignWithEquatorialAlignRB.setOnClickListener(this);
        alignWithWedgeAlignRB.setOnClickListener(this);
        alignWithStarSenseAutoRB.setOnClickListener(this);
        alignWithStarSenseManualRB.setOnClickListener(this);
        alignWithStarSenseWedgeCB.setOnClickListener(this);
        hibernateEnabledCB.setOnClickListener(this);

        slewLimitMinSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_slewLimitMinSeekBar);
        slewLimitMaxSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_slewLimitMaxSeekBar);
        slewLimitMinValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_slewLimitMinValueTV);
        slewLimitMaxValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_slewLimitMaxValueTV);

        raSlewLimitEnabledCB = (CheckBox) mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitsEnabledCB);
        raSlewLimitMinSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitMinSeekBar);
        raSlewLimitMinValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitMinValueTV);
        raSlewLimitMaxSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitMaxSeekBar);
        raSlewLimitMaxValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_raSlewLimitMaxValueTV);

        raSlewLimitEnabledCB.setOnClickListener(this);
        slewLimitMinSeekBar.setOnSeekBarChangeListener(this);
        slewLimitMaxSeekBar.setOnSeekBarChangeListener(this);
        raSlewLimitMinSeekBar.setOnSeekBarChangeListener(this);
        raSlewLimitMaxSeekBar.setOnSeekBarChangeListener(this);

        backlashAltSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_backlashAltSeekBar);
        backlashAzmSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_backlashAzmSeekBar);
        backlashAltValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_backlashAltValueTV);
        backlashAzmValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_backlashAzmValueTV);

        backlashAltSeekBar.setOnSeekBarChangeListener(this);
        backlashAzmSeekBar.setOnSeekBarChangeListener(this);

        raAzAxisApproachDefaultRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_raAzAxisApproachDirectionDefaultRB);
        raAzAxisApproachReversedRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_raAzAxisApproachDirectionReversedRB);
        raAzAxisApproachDefaultRB.setOnClickListener(this);
        raAzAxisApproachReversedRB.setOnClickListener(this);

        decAltAxisApproachDefaultRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_decAltApproachDirectionDefaultRB);
        decAltAxisApproachReversedRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_decAltApproachDirectionReversedRB);
        decAltAxisApproachDefaultRB.setOnClickListener(this);
        decAltAxisApproachReversedRB.setOnClickListener(this);

        externalPowerRatingSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_externalPowerSeekBar);
        externalPowerRatingValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_externalPowerValueTV);
        usbChargeModeAutoRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_usbChargeModeAutoRB);
        usbChargeModeOnRB = (RadioButton) mainView.findViewById(R.id.settingsCESetupAndControl_usbChargeModeOnRB);
        tiltToSlewCB = (CheckBox) mainView.findViewById(R.id.settingsCESetupAndControl_tiltToSlewCB);
        cordWrapEnabledCB = (CheckBox) mainView.findViewById(R.id.settingsCESetupAndControl_cordWrapEnabledCB);
        fastSlewRateEnabledCB = (CheckBox) mainView.findViewById(R.id.settingsCESetupAndControl_maxSlewRateEnabledCB);
        fastSlewRateSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_maxSlewRateSeekBar);
        fastSlewRateValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_maxSlewRateValueTV);
        raGuideRateSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_raGuideRateSeekBar);
        raGuideRateValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_raGuideRateValueTV);
        decGuideRateSeekBar = (SeekBar) mainView.findViewById(R.id.settingsCESetupAndControl_decGuideRateSeekBar);
        decGuideRateValueTV = (TextView) mainView.findViewById(R.id.settingsCESetupAndControl_decGuideRateValueTV);

        externalPowerRatingSeekBar.setOnSeekBarChangeListener(this);
        usbChargeModeAutoRB.setOnClickListener(this);
        usbChargeModeOnRB.setOnClickListener(this);
        tiltToSlewCB.setOnClickListener(this);
        cordWrapEnabledCB.setOnClickListener(this);
        fastSlewRateEnabledCB.setOnClickListener(this);
        fastSlewRateSeekBar.setOnSeekBarChangeListener(this);
        raGuideRateSeekBar.setOnSeekBarChangeListener(this);
        decGuideRateSeekBar.setOnSeekBarChangeListener(this);

        // Runs once every control field is assigned, since it changes the visibility of those
        // controls.
        buildSections();

        // The no-argument Handler binds to the Looper of the thread running onCreateView, so the
        // status task runs there and can update views. The task checks updateTimerRunning first,
        // so a run that was already due when stopUpdateTimer cleared the flag neither updates nor
        // reposts.
        updateTimer = new Handler();
        updateTimerTask = new Runnable() {
            public void run() {
                if (updateTimerRunning) {
                    updateScopeStatus();
                    updateTimer.postDelayed(updateTimerTask, 5000);
                }
            }
        };

        return mainView;
    }

    /**
     * The poll stops first. Edits are sent only if some are pending and the AUX mount is still
     * open: user settings go first, and session settings follow only when that succeeds. Either
     * failure shows the same long toast near the top.
     */
    public void onPause() {

        super.onPause();
        stopUpdateTimer();

        if (needsSave && ((Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX) && Telescope.isTelescopeOpen())) {

            // A non-zero return counts as failure and skips celestronOnConnect.
            if(Telescope.storeCelestronUserSettings(userSettings) != 0) {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.cescope_error_telescopesettings) +
                        getString(R.string.cescope_error_checkpowerandconnection), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 150);
                toast.show();

            } else {

                // Maps the tracking code to a rate index: 2 solar gives 1, 3 lunar gives 2, and 1
                // sidereal or 0 off give 0. Off is passed separately as trackingRate != 0.
                int skyPortalRate, trackingRate = settings.getScopeCETrackingRate();

                skyPortalRate =
                        (trackingRate == 2) ? 1 :
                                (trackingRate == 3) ? 2 : 0;

                int alignType = settings.getScopeCEAlignmentType();

                // Reads the configuration again here rather than using telescopeConfig from
                // onCreateView.
                TelescopeConfig config = new TelescopeConfig();
                Telescope.getTelescopeConfiguration(config);

                // Example: when telCanDoStarSenseB is true, only the StarSense wedge checkbox
                // counts and the plain wedge flag is ignored; when it is false, only
                // isScopeCEWedgeAlignment counts.
                boolean wedgeAlignment = (config.telCanDoStarSenseB && settings.isScopeCEStarSenseWedgeEnabled()) ||
                        (!config.telCanDoStarSenseB && settings.isScopeCEWedgeAlignment());

                if(Telescope.celestronOnConnect(trackingRate != 0, skyPortalRate, alignType,
                        settings.isScopeCECordWrapEnabled(), settings.getScopeCESlewLimitMin(),
                        settings.getScopeCESlewLimitMax(), settings.isScopeCETrackRAOnly(), wedgeAlignment) != 0) {

                    Toast toast = Toast.makeText(getActivity(), getString(R.string.cescope_error_telescopesettings) +
                            getString(R.string.cescope_error_checkpowerandconnection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 150);
                    toast.show();
                }
            }

            // Cleared after the attempt whether or not it succeeded, so a failed send is not
            // retried on the next pause unless the user edits again.
            needsSave = false;
        }

        // Runs on every pause, so equipment-only changes such as the home position are persisted
        // even when needsSave is false or the mount is closed.
        settings.pinAndSave(null);
    }

    /**
     * One handler for every slider, called by the framework and directly by onResume. Each branch
     * stores the value and updates the slider's label; only user drags raise needsSave.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The argument is replaced by the bar's real position, so a stored float comes back in its
        // rounded form. Example: 3.01 A becomes position 33 and is written back as 3.00 A.
        progress = seekBar.getProgress();

        if (seekBar == backlashAltSeekBar) {
            userSettings.backlashAlt = progress;
            backlashAltValueTV.setText(String.valueOf(progress));

        } else if (seekBar == backlashAzmSeekBar) {
            userSettings.backlashAzm = progress;
            backlashAzmValueTV.setText(String.valueOf(progress));

        } else if (seekBar == slewLimitMinSeekBar) {
            // Slew limits are stored as whole degrees equal to the bar position, with no
            // conversion.
            settings.setScopeCESlewLimitMin(progress);
            slewLimitMinValueTV.setText(String.valueOf(progress) + "º");

        } else if (seekBar == slewLimitMaxSeekBar) {
            settings.setScopeCESlewLimitMax(progress);
            slewLimitMaxValueTV.setText(String.valueOf(progress) + "º");

        } else if (seekBar == trayLightingSeekBar) {
            userSettings.cevoTrayLighting = progress;
            trayLightingValueTV.setText(String.valueOf(progress));

        } else if (seekBar == mountLightingSeekBar) {
            userSettings.cevoMountlighting = progress;
            mountLightingValueTV.setText(String.valueOf(progress));

        } else if (seekBar == externalPowerRatingSeekBar) {
            // Example: position 66 gives 2 + 3 * 66/99 = 4.00A.
            float value = floatForSeekBarInt(progress, EXT_POWER_MIN, EXT_POWER_MAX);
            userSettings.cevoMaxCurrent = value;
            externalPowerRatingValueTV.setText(String.format("%.2fA", value));

        } else if (seekBar == fastSlewRateSeekBar) {
            // The range ends at FAST_SLEW_RATE_MAX, which may come from the mount; with the
            // default 6.0, position 99 shows 6.0.
            float value = floatForSeekBarInt(progress, FAST_SLEW_RATE_MIN, FAST_SLEW_RATE_MAX);
            userSettings.fastSlewRate = value;
            fastSlewRateValueTV.setText(String.format("%.1f", value));

        } else if (seekBar == raGuideRateSeekBar) {
            userSettings.guideRateRa = progress;
            raGuideRateValueTV.setText(String.format("%d", progress));

        } else if (seekBar == decGuideRateSeekBar) {
            userSettings.guideRateDec = progress;
            decGuideRateValueTV.setText(String.format("%d", progress));

        } else if (seekBar == raSlewLimitMinSeekBar) {
            // Example: position 50 gives -20 + 60 * 50/99 ≈ 10.30, which rounds to 10.
            int value = Math.round(floatForSeekBarInt(progress, RA_SLEW_LIMIT_MIN, RA_SLEW_LIMIT_MAX));
            userSettings.raLimitMin = value;
            raSlewLimitMinValueTV.setText(String.format("%d", value));

        } else if (seekBar == raSlewLimitMaxSeekBar) {
            int value = Math.round(floatForSeekBarInt(progress, RA_SLEW_LIMIT_MIN, RA_SLEW_LIMIT_MAX));
            userSettings.raLimitMax = value;
            raSlewLimitMaxValueTV.setText(String.format("%d", value));
        }

        // onResume and setProgress pass false, so refreshing the page never schedules a save.
        if (fromUser) {
            needsSave = true;
        }
    }

    /**
     * Fills every control from the current values. It runs after onCreateView when the page is
     * created and again each time the page comes back.
     */
    public void onResume() {
        super.onResume();

        // Fetches the selected scope's settings when onCreateView did not already do so for a
        // connected mount.
        if (!skipSettings) {
            settings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
            skipSettings = false;
        }

        // Float values are turned into slider positions before the bars are set; a value outside
        // its range gives a position that setProgress clamps.
        int progCevoMaxCurrent = seekBarIntForFloat(userSettings.cevoMaxCurrent, EXT_POWER_MIN, EXT_POWER_MAX);
        int progFastSlewRate = seekBarIntForFloat(userSettings.fastSlewRate, FAST_SLEW_RATE_MIN, FAST_SLEW_RATE_MAX);

        trayLightingSeekBar.setProgress(userSettings.cevoTrayLighting);
        mountLightingSeekBar.setProgress(userSettings.cevoMountlighting);
        externalPowerRatingSeekBar.setProgress(progCevoMaxCurrent);
        usbChargeModeAutoRB.setChecked(userSettings.cevoChargePortMode == 0);
        usbChargeModeOnRB.setChecked(userSettings.cevoChargePortMode == 1);

        // Alignment buttons are checked from the code and the wedge flag, matching onClick: code 2
        // checks equatorial or wedge depending on the flag.
        alignWithSkyAlignRB.setChecked(settings.getScopeCEAlignmentType() == 0);
        alignWithManualAlignRB.setChecked(settings.getScopeCEAlignmentType() == 1);
        alignWithEquatorialAlignRB.setChecked((settings.getScopeCEAlignmentType() == 2) && !settings.isScopeCEWedgeAlignment());
        alignWithWedgeAlignRB.setChecked((settings.getScopeCEAlignmentType() == 2) && settings.isScopeCEWedgeAlignment());
        alignWithStarSenseAutoRB.setChecked(settings.getScopeCEAlignmentType() == 3);
        alignWithStarSenseManualRB.setChecked(settings.getScopeCEAlignmentType() == 4);
        alignWithStarSenseWedgeCB.setChecked(settings.isScopeCEStarSenseWedgeEnabled());
        hibernateEnabledCB.setChecked(settings.isScopeCEHibernateEnabled());

        fastSlewRateEnabledCB.setChecked(userSettings.fastSlewRateEnabled);
        fastSlewRateSeekBar.setEnabled(userSettings.fastSlewRateEnabled);
        fastSlewRateSeekBar.setProgress(progFastSlewRate);

        raAzAxisApproachDefaultRB.setChecked(!userSettings.reverseApproachDirectionAzm);
        raAzAxisApproachReversedRB.setChecked(userSettings.reverseApproachDirectionAzm);

        decAltAxisApproachDefaultRB.setChecked(!userSettings.reverseApproachDirectionAlt);
        decAltAxisApproachReversedRB.setChecked(userSettings.reverseApproachDirectionAlt);

        // A tracking code outside 0..3 leaves all four buttons unchecked.
        int trackingRate = settings.getScopeCETrackingRate();
        trackingRateSiderealRB.setChecked(trackingRate == 1);
        trackingRateSolarRB.setChecked(trackingRate == 2);
        trackingRateLunarRB.setChecked(trackingRate == 3);
        trackingRateOffRB.setChecked(trackingRate == 0);

        trackRAOnlyCB.setChecked(settings.isScopeCETrackRAOnly());

        int progRALimitMin = seekBarIntForFloat(userSettings.raLimitMin, RA_SLEW_LIMIT_MIN,
                    RA_SLEW_LIMIT_MAX);
        int progRALimitMax = seekBarIntForFloat(userSettings.raLimitMax, RA_SLEW_LIMIT_MIN,
                RA_SLEW_LIMIT_MAX);

        backlashAltSeekBar.setProgress(userSettings.backlashAlt);
        backlashAzmSeekBar.setProgress(userSettings.backlashAzm);
        slewLimitMinSeekBar.setProgress(settings.getScopeCESlewLimitMin());
        slewLimitMaxSeekBar.setProgress(settings.getScopeCESlewLimitMax());
        raSlewLimitEnabledCB.setChecked(userSettings.raLimitsEnabled);
        raSlewLimitMinSeekBar.setProgress(progRALimitMin);
        raSlewLimitMinSeekBar.setEnabled(userSettings.raLimitsEnabled);
        raSlewLimitMaxSeekBar.setProgress(progRALimitMax);
        raSlewLimitMaxSeekBar.setEnabled(userSettings.raLimitsEnabled);
        tiltToSlewCB.setChecked(SkySafariActivity.currentInstance.settings.isScopeTiltToSlew());
        cordWrapEnabledCB.setChecked(settings.isScopeCECordWrapEnabled());

        raGuideRateSeekBar.setProgress(userSettings.guideRateRa);
        decGuideRateSeekBar.setProgress(userSettings.guideRateDec);

        // setProgress notifies the listener only when the position changes, so each slider goes
        // through onProgressChanged here to fill its label; fromUser false leaves needsSave
        // untouched.
        onProgressChanged(backlashAltSeekBar, backlashAltSeekBar.getProgress(), false);
        onProgressChanged(backlashAzmSeekBar, backlashAzmSeekBar.getProgress(), false);
        onProgressChanged(slewLimitMinSeekBar, slewLimitMinSeekBar.getProgress(), false);
        onProgressChanged(slewLimitMaxSeekBar, slewLimitMaxSeekBar.getProgress(), false);
        onProgressChanged(externalPowerRatingSeekBar, progCevoMaxCurrent, false);
        onProgressChanged(raSlewLimitMinSeekBar, progRALimitMin, false);
        onProgressChanged(raSlewLimitMaxSeekBar, progRALimitMax, false);
        onProgressChanged(raGuideRateSeekBar, raGuideRateSeekBar.getProgress(), false);
        onProgressChanged(decGuideRateSeekBar, decGuideRateSeekBar.getProgress(), false);
        onProgressChanged(trayLightingSeekBar, trayLightingSeekBar.getProgress(), false);
        onProgressChanged(mountLightingSeekBar, mountLightingSeekBar.getProgress(), false);
        onProgressChanged(fastSlewRateSeekBar, progFastSlewRate, false);

        // buildSections hides this view when telCanDoStarSenseB is false, and the centroid query
        // is then skipped.
        if (calibrationInfoTV.getVisibility() == View.VISIBLE) {

            MutableInt x = new MutableInt(), y = new MutableInt();

            Telescope.getStarSenseCalibratedCentroid(x, y);

            calibrationInfoTV.setText(String.format(getString(R.string.cescope_calibrationinfo),
                    x.value, y.value));
        }

        // Shows the status at once, because the poll's first run comes only after 5000 ms.
        updateScopeStatus();
        startUpdateTimer();
    }

    // Maps a value in [minValue, maxValue] onto the seek bar range 0..99.
    private int seekBarIntForFloat(float floatValue, float minValue, float maxValue) {
        // Example: 3.0 A over 2..5 gives round(99 * 1.0 / 3.0) = 33; a value below minValue gives
        // a negative position.
        return Math.round(99 * (floatValue - minValue) / (maxValue - minValue));
    }

    public void startUpdateTimer() {

        // The flag guard means repeated calls never queue a second task, and nothing is scheduled
        // before onCreateView has created the Handler.
        if (!updateTimerRunning) {
            if (updateTimer != null) {
                updateTimerRunning = true;
                updateTimer.postDelayed(updateTimerTask, 5000);
            }
        }
    }

    public void stopUpdateTimer() {

        if (updateTimerRunning) {
            // The flag is cleared and the pending task is removed; the task's own flag check
            // covers a run already under way.
            updateTimerRunning = false;
            updateTimer.removeCallbacks(updateTimerTask);
        }
    }

    /**
     * Reads the battery report when a mount is open and shows the not-connected text otherwise. A
     * code outside the known values gives an empty part; for example, batteryLevel 5 leaves the
     * brackets empty.
     */
    private void updateScopeStatus() {

        if (Telescope.isTelescopeOpen()) {

            String batteryStatusStr = "", batteryLevelStr = "";

            CEVOScopeStatus status = new CEVOScopeStatus();
            Telescope.getCEVOTelescopeStatus(status);

            batteryLevelStr = (status.batteryLevel == 0) ? getString(R.string.cescope_battery_low) :
                    (status.batteryLevel == 1) ? getString(R.string.cescope_battery_medium) :
                            (status.batteryLevel == 2) ? getString(R.string.cescope_battery_high) : "";

            batteryStatusStr = (status.batteryStatus == 0) ? getString(R.string.cescope_battery_discharging) :
                    (status.batteryStatus == 1) ? getString(R.string.cescope_battery_charging) :
                            (status.batteryStatus == 2) ? getString(R.string.cescope_battery_charged) :
                                    (status.batteryStatus == 3) ? getString(R.string.cescope_battery_fault) : "";

            // Example: batteryStatus 1, batteryLevel 2 and 12.3 V give the charging text, then " -
            // 12.30V (", the high text and ")".
            String str = String.format("%s - %.2fV (%s)", batteryStatusStr, status.batteryVoltage,
                    batteryLevelStr);
            batteryStatusTV.setText(str);
        } else {
            batteryStatusTV.setText(R.string.generic_app_notconnected);
        }
    }

    // Maps a seek bar position 0..99 back onto [minValue, maxValue].
    private float floatForSeekBarInt(int progress, float minValue, float maxValue) {
        // Example: position 33 over -20..40 gives -20 + 60 * 0.3333 = 0.0; position 0 returns
        // minValue exactly and position 99 returns maxValue.
        return minValue + ((maxValue - minValue) * (progress / 99.0f));

    }
}
