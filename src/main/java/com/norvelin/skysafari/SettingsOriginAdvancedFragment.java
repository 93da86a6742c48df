/*
 * Builds and runs an advanced settings screen for a connected Origin scope, with sections for
 * mount, lighting, fans, focuser, dew heater, camera imaging, environment sensor, logs, update
 * channel and experimental options. Every widget callback comes back to the fragment itself. The
 * callback either stores a local preference or sends an OriginApi command, usually followed by a
 * request to read the value back. Replies arrive through onOriginMessage, which is registered in
 * onResume and removed in onPause. Most replies trigger updateAllSections, which repaints every
 * section from values that OriginApi keeps cached, using one flag for "connected" and one for
 * "idle". Log files are downloaded by an AsyncTask once the scope reports them ready, then handed
 * to an email app.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One instance listens for every switch, button, slider, toggle group, text field and Origin
 * message on the screen. Each callback below therefore compares the incoming view or group against
 * the stored fields to find which control fired. Views are looked up once in onCreateView and kept
 * in fields. Most are null-checked before use, so a layout may leave them out; the exceptions are
 * noted where they occur.
 */
@SuppressWarnings("AccessStaticViaInstance")
public class
SettingsOriginAdvancedFragment extends CustomTitleFragment
implements Constants, View.OnClickListener, SeekBar.OnSeekBarChangeListener, MaterialButtonToggleGroup.OnButtonCheckedListener, TextWatcher, View.OnFocusChangeListener, Origin.OnMessageListener
{
    /**
     * Log tag, used when the saved core version JSON cannot be parsed.
     */
    private static final String TAG = "SettingsOriginAdvancedFragment";
    /**
     * Aggression shown on the automatic dew heater slider when the cached dew heater status has no
     * aggression set. The slider's progress is sent to the scope without scaling, so this is in
     * the same unit the scope reports.
     */
    private static final int kMaxAggression = 10;
    /**
     * Fallback manual dew heater power when nothing is cached. It is a fraction, so 1.0 puts the
     * manual slider at progress 100.
     */
    private static final double kMaxPowerLevel = 1.0;
    private static final double kDefaultFocusAfterTemp = 5.0;

    /**
     * Pull-to-refresh container. Its spinner is turned off only in onOriginMessage, when a type 2
     * message that repaints the screen arrives.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private SecondarySettingsView slewLimitsSSV;

    /**
     * These imaging switches only read and write local shared preferences; none sends a command to
     * the scope. Several are hidden when SkySafariApp.DOES_AI_PROCESSING is false, but their
     * stored values are still loaded in updateCameraAndImagingSection.
     */
    private SwitchMaterial saveImagesForReplaySwitch;
    private SwitchMaterial showLiveImagesInSkySwitch;
    private SwitchMaterial aiPostProcessImagesSwitch;
    private SwitchMaterial saveRawImagesSwitch;
    private SwitchMaterial denoiseLiveImagesSwitch;
    private SwitchMaterial denoiseFinalImagesSwitch;
    private SwitchMaterial deconvolveImagesSwitch;
    private SwitchMaterial removeImageGradientSwitch;
    private SwitchMaterial autoCropImagesSwitch;
    /**
     * Checks in this group are routed through onButtonChecked to eqWedgeNSToggled. Its row view is
     * kept alongside it.
     */
    private MaterialButtonToggleGroup eqWedgeNSCellToggleGroup;
    private ViewGroup eqWedgeNSCellToggleVg;

    /**
     * Three-way choice. The checked button is stored as Low, Normal or High under
     * KeyOriginDenoiseAmount, and read back by setDenoiseControlFromUserDefaults.
     */
    private MaterialButtonToggleGroup denoisingAmountToggleGroup;

    /**
     * Each fan switch sends its own EnvironmentSetFansCommandPayload that sets only that fan.
     * Their checked state is repainted from the environment status cache.
     */
    private SwitchMaterial otaFanSwitch;
    private SwitchMaterial cpuFanSwitch;

    private SwitchMaterial eqWedgeSwitch;

    /**
     * Temperature-change autofocus controls. The switch turns the feature on and off. The
     * threshold row below is enabled only while the cached setting says the feature is on and a
     * scope is connected.
     */
    private SwitchMaterial autofocusOnTempDropSwitch;
    private ViewGroup autofocusTempChangeManualVg;
    private SSSeekBar autofocusTempChangeManualSlider;
    private SSTextView autofocusTempChangeManualLabel;
    private SwitchMaterial autofocusOnGotoObjectSwitch;

    /**
     * Visible and enabled only when SkySafariApp.DOES_ORIGIN_SIMULATOR is true. Its value lives in
     * the KeyOriginUseSimulator preference.
     */
    private SwitchMaterial connectToSimulatorSwitch;

    /**
     * Calibration frame buttons are enabled only while the cached Origin state is idle. Their
     * captions change while darks (state 8) or flats (state 9) are being generated.
     */
    private SSButton flatFrameButton;
    private SSButton restoreFlatFramesButton;
    private SSButton darkFrameButton;
    private SSButton restoreDarkFramesButton;
    /**
     * The dark frame ISO choice and exposure field are read only by recaptureDarkFrames, after the
     * user confirms a new capture.
     */
    private ViewGroup darkFrameISOVg;
    private MaterialButtonToggleGroup darkFrameISOToggleGroup;
    private ViewGroup darkFrameExposureVg;
    private SSEditText darkFrameExposureEditText;

    /**
     * Buttons that act on the whole scope. Each one opens a confirmation alert before doing
     * anything.
     */
    private SSButton reInitScopeNowButton;
    private SSButton powerOffScopeNowButton;
    private SSButton recalibrateSensorNowButton;

    /**
     * Two brightness rows: the first drives the LED ring, the second the lamp controller. Each
     * slider shows its progress as a percentage and sends it as a fraction when released.
     */
    private ViewGroup scopeLightingVg;
    private SSSeekBar scopeLightingSlider;
    private SSTextView scopeLightingLabel;
    private ViewGroup scopeLightingVgMount;
    private SSSeekBar scopeLightingMountSlider;
    private SSTextView scopeLightingMountLabel;

    /**
     * Manual dew heater power row. It is enabled only when the cached dew heater mode is Manual.
     */
    private ViewGroup dewHeaterManualVg;
    private SSSeekBar dewHeaterManualSlider;
    private SSTextView dewHeaterManualLabel;

    /**
     * Automatic dew heater aggressiveness row. It is enabled only when a cached mode exists and is
     * not Manual.
     */
    private ViewGroup dewHeaterAutoVg;
    private SSSeekBar dewHeaterAutoSlider;
    private SSTextView dewHeaterAutoLabel;

    /**
     * Auto/Manual selector. It is checked from the cached mode and disabled while no mode has been
     * reported.
     */
    private ViewGroup dewHeaterAutoManualToggleVg;
    private MaterialButtonToggleGroup dewHeaterAutoManualToggleGroup;

    /**
     * Enabled whenever connected in any state other than -1. The checks inside demoModeTapped
     * decide what a tap actually does.
     */
    private SSButton demoModeInitButton;

    /**
     * Filled at run time by rebuildUpdateChannelsSection with one radio button per channel. Each
     * button is tagged with its channel name.
     */
    private RadioGroup softwareUpdateRG;

    /**
     * Set when code 17015 arrives and cleared on the next code 17007. The version check therefore
     * runs once per such pair, not on every channel read-back.
     */
    private boolean pendingUpdateChannelChangeVersionCheck;

    /**
     * Channel names in display order, always starting with stable.
     * updateSoftwareUpdateChannelsSection walks this list to find each radio button by tag.
     */
    ArrayList<String> softwareUpdateChannels;

    /**
     * The first button starts the Origin log request; its caption and enabled state follow the
     * request, the preparation progress and the download. The second sends the app's own log
     * through Utility.emailLogFile and does not involve the scope.
     */
    private SSButton emailLogsButton;
    private SSButton emailAndroidLogsButton;

    @Override
    public View onCreateView(LayoutInflater bf, ViewGroup container, Bundle savedInstanceState)
    {
        // mainView is inherited and must be set before installCustomTitle and before every
        // findViewById below.
        mainView = bf.inflate(R.layout.settings_origin_advanced, container, false);
        installCustomTitle(getString(R.string.origin_settings_advanced));

        swipeRefreshLayout = (SwipeRefreshLayout)mainView.findViewById(R.id.swipeRefresh);
        // A pull either re-reads the settings from a connected scope or starts a connection. The
        // spinner stays visible until a repainting Origin message arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() { updateAdvancedSettingsFromScope(); }
        });

        slewLimitsSSV = (SecondarySettingsView)mainView.findViewById(R.id.settingsOriginAdvanced_mount_slewlimits);
        if(null != slewLimitsSSV) { slewLimitsSSV.setOnClickListener(this); }

        otaFanSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_fans_telescopefan);
        if(null != otaFanSwitch) { otaFanSwitch.setOnClickListener(this); }
        cpuFanSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_fans_cpufan);
        if(null != cpuFanSwitch) { cpuFanSwitch.setOnClickListener(this); }

        aiPostProcessImagesSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_aipostprocess);
        if(null != aiPostProcessImagesSwitch)
        {
            aiPostProcessImagesSwitch.setOnClickListener(this);
            // Hiding only removes the switch from the screen. It stays wired to onClick, and its
            // preference is still loaded on every repaint.
            if(!SkySafariApp.DOES_AI_PROCESSING) { aiPostProcessImagesSwitch.setVisibility(View.GONE); }
        }

        saveRawImagesSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_saverawimages);
        if(null != saveRawImagesSwitch) { saveRawImagesSwitch.setOnClickListener(this); }

        saveImagesForReplaySwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_imagestackingreplay);
        if(null != saveImagesForReplaySwitch)
        {
            saveImagesForReplaySwitch.setOnClickListener(this);
            // Replay saving is shown only when SkySafariApp.DOES_VIDEO_REPLAY is true. Unlike the
            // AI switches, its visibility is set in both directions.
            if(SkySafariApp.DOES_VIDEO_REPLAY) { saveImagesForReplaySwitch.setVisibility(View.VISIBLE); }
            else { saveImagesForReplaySwitch.setVisibility(View.GONE); }
        }

        showLiveImagesInSkySwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_showliveimagesinsky);
        if(null != showLiveImagesInSkySwitch) { showLiveImagesInSkySwitch.setOnClickListener(this); }

        autoCropImagesSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_autocropliveimages);
        if(null != autoCropImagesSwitch)
        {
            autoCropImagesSwitch.setOnClickListener(this);
            if(!SkySafariApp.DOES_AI_PROCESSING) { autoCropImagesSwitch.setVisibility(View.GONE); }
        }

        denoiseLiveImagesSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_denoiseliveimages);
        if(null != denoiseLiveImagesSwitch)
        {
            denoiseLiveImagesSwitch.setOnClickListener(this);
            if(!SkySafariApp.DOES_AI_PROCESSING) { denoiseLiveImagesSwitch.setVisibility(View.GONE); }
        }

        denoiseFinalImagesSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_denoisefinalimages);
        if(null != denoiseFinalImagesSwitch)
        {
            denoiseFinalImagesSwitch.setOnClickListener(this);
            if(!SkySafariApp.DOES_AI_PROCESSING) { denoiseFinalImagesSwitch.setVisibility(View.GONE); }
        }

        deconvolveImagesSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_deconvolveimages);
        if(null != deconvolveImagesSwitch)
        {
            deconvolveImagesSwitch.setOnClickListener(this);
            if(!SkySafariApp.DOES_AI_PROCESSING) { deconvolveImagesSwitch.setVisibility(View.GONE); }
        }

        removeImageGradientSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_removeimagegradients);
        if(null != removeImageGradientSwitch)
        {
            removeImageGradientSwitch.setOnClickListener(this);
            if(!SkySafariApp.DOES_AI_PROCESSING) { removeImageGradientSwitch.setVisibility(View.GONE); }
        }

        autofocusOnTempDropSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_autofocus_ontemperaturechange);
        if(null != autofocusOnTempDropSwitch) { autofocusOnTempDropSwitch.setOnClickListener(this); }

        autofocusOnGotoObjectSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_autofocus_aftergotoanyobject);
        if(null != autofocusOnGotoObjectSwitch) { autofocusOnGotoObjectSwitch.setOnClickListener(this); }

        connectToSimulatorSwitch = (SwitchMaterial)mainView.findViewById(R.id.settingsOriginAdvanced_experimental_simulator);
        if(null != connectToSimulatorSwitch) { connectToSimulatorSwitch.setOnClickListener(this); }

        eqWedgeNSCellToggleVg = (ViewGroup)mainView.findViewById(R.id.settingsOriginAdvanced_mount_eqwedgens_row);
        eqWedgeNSCellToggleGroup = (MaterialButtonToggleGroup)mainView.findViewById(R.id.settingsOriginAdvanced_mount_eqwedgens_togglegroup);
        // Toggle groups report through onButtonChecked, not onClick. They fire for the button
        // being unchecked as well as for the one being checked.
        if(null != eqWedgeNSCellToggleGroup) { eqWedgeNSCellToggleGroup.addOnButtonCheckedListener(this); }

        dewHeaterAutoManualToggleVg = (ViewGroup)mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_automanual_row);
        dewHeaterAutoManualToggleGroup = (MaterialButtonToggleGroup)mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_automanual_togglegroup);
        if(null != dewHeaterAutoManualToggleGroup) { dewHeaterAutoManualToggleGroup.addOnButtonCheckedListener(this); }

        denoisingAmountToggleGroup = (MaterialButtonToggleGroup)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_denoising_togglegroup);
        if(null != denoisingAmountToggleGroup) { denoisingAmountToggleGroup.addOnButtonCheckedListener(this); }

        scopeLightingVg = (ViewGroup)mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_row);
        scopeLightingSlider = (SSSeekBar)mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_seekBar);
        // Sliders report through two callbacks: onProgressChanged refreshes their labels, and
        // onStopTrackingTouch sends the command to the scope.
        if(null != scopeLightingSlider) { scopeLightingSlider.setOnSeekBarChangeListener(this); }
        scopeLightingLabel = (SSTextView)mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_label);

        scopeLightingVgMount = (ViewGroup)mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_row_mount);
        scopeLightingMountSlider = (SSSeekBar)mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_mount_seekBar);
        if(null != scopeLightingMountSlider) { scopeLightingMountSlider.setOnSeekBarChangeListener(this); }
        scopeLightingMountLabel = (SSTextView)mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_mount_label);

        dewHeaterManualVg = (ViewGroup)mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_power_row);
        dewHeaterManualSlider = (SSSeekBar)mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_power_seekBar);
        dewHeaterManualLabel = (SSTextView)mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_power_label);
        if(null != dewHeaterManualSlider) { dewHeaterManualSlider.setOnSeekBarChangeListener(this); }

        dewHeaterAutoVg = (ViewGroup)mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_aggressiveness_row);
        dewHeaterAutoSlider = (SSSeekBar)mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_aggressiveness_seekBar);
        if(null != dewHeaterAutoSlider) { dewHeaterAutoSlider.setOnSeekBarChangeListener(this); }
        dewHeaterAutoLabel = (SSTextView)mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_aggressiveness_label);

        autofocusTempChangeManualVg = (ViewGroup)mainView.findViewById(R.id.settingsOriginAdvanced_autofocus_changeafter_row);
        autofocusTempChangeManualSlider = (SSSeekBar)mainView.findViewById(R.id.settingsOriginAdvanced_autofocus_changeafter_seekBar);
        if(null != autofocusTempChangeManualSlider) { autofocusTempChangeManualSlider.setOnSeekBarChangeListener(this); }
        autofocusTempChangeManualLabel = (SSTextView)mainView.findViewById(R.id.settingsOriginAdvanced_autofocus_changeafter_label);

        flatFrameButton = (SSButton)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_recaptureflatframes);
        if(null != flatFrameButton) { flatFrameButton.setOnClickListener(this); }

        restoreFlatFramesButton = (SSButton)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_restoreflatframes);
        if(null != restoreFlatFramesButton) { restoreFlatFramesButton.setOnClickListener(this); }

        darkFrameButton = (SSButton)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_recapturedarkframes);
        if(null != darkFrameButton) { darkFrameButton.setOnClickListener(this); }

        restoreDarkFramesButton = (SSButton)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_restoredarkframes);
        if(null != restoreDarkFramesButton) { restoreDarkFramesButton.setOnClickListener(this); }

        darkFrameISOVg = (ViewGroup)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_darkframeiso_row);
        darkFrameISOToggleGroup = (MaterialButtonToggleGroup)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_darkframeiso_tg);
        // Called right after the lookup with no null check, so the layout must contain the ISO
        // toggle group. Medium maps to ISO 200 in recaptureDarkFrames.
        setDarkFrameISOtoDefault();

        darkFrameExposureVg = (ViewGroup)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_darkframeexposure_row);
        darkFrameExposureEditText = (SSEditText)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_darkframeexposure_edit);
        if(null != darkFrameExposureEditText)
        {
            // The text watcher and focus listener methods are empty. The exposure value is read
            // only when a dark frame capture is confirmed.
            darkFrameExposureEditText.addTextChangedListener(this);
            darkFrameExposureEditText.setOnFocusChangeListener(this);
            // In manual imaging mode start from the manual exposure time, otherwise use 10 seconds.
            double exposureTime = (AdvancedCameraSettingsMenu.isManualImagingMode() ? ExposureSettingsFragment.manualExposureTimeInSecondsFromUserDefaults() : 10.0);
            // Formatted with one decimal place. For example, 10.0 is shown when not in manual
            // imaging mode, and 2.5 when the stored manual exposure is 2.5 seconds.
            darkFrameExposureEditText.setText(String.format(Locale.US, "%.1f", exposureTime));
        }

        powerOffScopeNowButton = (SSButton)mainView.findViewById(R.id.settingsOriginAdvanced_mount_power_off);
        if(null != powerOffScopeNowButton) { powerOffScopeNowButton.setOnClickListener(this); }
        reInitScopeNowButton = (SSButton)mainView.findViewById(R.id.settingsOriginAdvanced_mount_reinitializenow);
        if(null != reInitScopeNowButton) { reInitScopeNowButton.setOnClickListener(this); }
        recalibrateSensorNowButton = (SSButton)mainView.findViewById(R.id.settingsOriginAdvanced_environment_recalibratesensor);
        if(null != recalibrateSensorNowButton) { recalibrateSensorNowButton.setOnClickListener(this); }

        emailLogsButton = (SSButton)mainView.findViewById(R.id.settingsOriginAdvanced_logs_downloademail);
        if(null != emailLogsButton) { emailLogsButton.setOnClickListener(this); }
        emailAndroidLogsButton = (SSButton)mainView.findViewById(R.id.origin_settings_advanced_logs_androidemail);
        if(null != emailAndroidLogsButton) { emailAndroidLogsButton.setOnClickListener(this); }

        demoModeInitButton = (SSButton)mainView.findViewById(R.id.settingsOriginAdvanced_experimental_demoModeBtn);
        if(null != demoModeInitButton) { demoModeInitButton.setOnClickListener(this); }

        softwareUpdateRG = (RadioGroup)mainView.findViewById(R.id.origin_settings_advanced_coreupdatechannelRG);
        // The channel buttons must exist before updateAllSections runs, because it looks them up
        // by tag. softwareUpdateRG is used here without a null check.
        rebuildUpdateChannelsSection();
        // The first paint uses whatever OriginApi already has cached. Fresh values are requested
        // in onResume and repaint the screen as their replies arrive.
        updateAllSections();

        return mainView;
    }

    @Override
    public void onPause()
    {
        // Stops Origin callbacks, so no reply repaints this screen while it is not in the
        // foreground.
        super.onPause();

        pauseOriginMessageListening();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Listeners are registered before the requests below go out, so no reply can arrive
        // unheard. Each reply later repaints the screen through onOriginMessage.
        resumeOriginMessageListening();

        OriginApi.send_FocuserGetFocuserAdvancedSettings();
        OriginApi.send_MountGetMountConfig();
        OriginApi.send_LedRingGetBrightnessLevel();
        OriginApi.send_LampControllerGetBrightnessLevel();
        OriginApi.send_FocuserIsCalibrationComplete();
        // Unlike the pull-to-refresh path, onResume also asks for fan state, dew heater status and
        // the update channel.
        OriginApi.send_EnvironmentGetFans();
        OriginApi.send_DewHeaterGetStatus();
        OriginApi.send_SystemGetUpdateChannel();
    }

    /**
     * Rebuilds the update channel radio buttons from the core version JSON saved under
     * KeyOriginLatestCoreVersionInfo. stable is always first. Each other top-level key except
     * updatedAt is added when its value is an object whose public flag is true. Example: keys
     * updatedAt, stable, chA with public true and chB with public false give the list stable, chA.
     * A missing string leaves only stable. A parse error is logged and keeps the channels added
     * before it.
     */
    void rebuildUpdateChannelsSection()
    {
        String jsonString = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).getString("KeyOriginLatestCoreVersionInfo", null);

        softwareUpdateChannels = new ArrayList<>();
        softwareUpdateChannels.add("stable");

        if(jsonString!=null)
        {
            try
            {
                // Add any other public channels.
                JSONObject jsonobj = new JSONObject(jsonString);
                Iterator<String> keys = jsonobj.keys();
                String key;
                JSONObject versionobj;
                while(keys.hasNext())
                {
                    key = keys.next();
                    // Skipping keys already in the list keeps stable from being added a second
                    // time when the JSON contains it.
                    if(key.equals("updatedAt") || softwareUpdateChannels.contains(key)) { continue; }
                    versionobj = jsonobj.optJSONObject(key);
                    // optJSONObject returns null for a value that is not an object, and optBoolean
                    // returns false for a missing flag. Such keys are dropped without throwing.
                    if(versionobj!=null && versionobj.optBoolean("public")) { softwareUpdateChannels.add(key); }
                }
            }
            catch(Exception e) { Log.w(TAG, e.toString()); }
        }

        // Add the buttons to the radio group
        softwareUpdateRG.removeAllViews();
        // The old buttons were removed just above, so repeated calls do not stack duplicates. Each
        // new button carries its channel as both tag and text; the tag is what onClick and
        // updateSoftwareUpdateChannelsSection match on.
        for(String updateChannel : softwareUpdateChannels)
        {
            SSRadioButton updateChannelBtn = new SSRadioButton(SkySafariActivity.currentInstance);
            updateChannelBtn.setTag(updateChannel);
            updateChannelBtn.setText(updateChannel);
            updateChannelBtn.setOnClickListener(this);
            softwareUpdateRG.addView(updateChannelBtn);
        }
        // New buttons start unchecked, so the button for the cached channel is checked right away.
        updateSoftwareUpdateChannelsSection();
    }

    //**************************************************************************
    /**
     * Start a bunch of back-to-back background requests to re-read the current
     * Origin advanced settings. The GUI is updated as the responses come back.
     * If no scope is connected, start connecting to Origin instead.
     *************************************************************************/
    void updateAdvancedSettingsFromScope()
    {
        // Only five of the eight requests sent in onResume are repeated here. Fans, dew heater
        // status and update channel are not re-read by a pull.
        if(Telescope.isTelescopeOpen())
        {
            OriginApi.send_FocuserGetFocuserAdvancedSettings();
            OriginApi.send_MountGetMountConfig();
            OriginApi.send_LedRingGetBrightnessLevel();
            OriginApi.send_LampControllerGetBrightnessLevel();
            OriginApi.send_FocuserIsCalibrationComplete();
        }
        else
        {
            // When not connected, no settings request is made. The refresh spinner is left for a
            // later Origin message to stop.
            SkySafariActivity.scopeControl.connectOrigin();
        }
    }

    //**************************************************************************
    /*!
     * @name        eqWedgeToggled
     * @brief       EQ wedge switch toggled. The mount config is not sent.
     * @return      void.
     *************************************************************************/
    void eqWedgeToggled(CompoundButton rb)
    {
        OriginApi.MountSetMountConfigCommandPayload payload = new OriginApi.MountSetMountConfigCommandPayload();
    }

    //**************************************************************************
    /*!
     * @name        eqWedgeNSToggled
     * @brief       One of the EQ wedge N/S toggle buttons got toggled. The
     *              mount config is not sent.
     * @param       id is the R.id.* value of the toggle button selected
     * @return      void.
     *************************************************************************/
    void eqWedgeNSToggled(int id, boolean isChecked)
    {
        OriginApi.MountSetMountConfigCommandPayload payload = new OriginApi.MountSetMountConfigCommandPayload();
    }

    //**************************************************************************
    /*!
     * @name        binLiveImageToggled
     * @brief       Bin live image toggled. The mount config is not sent.
     * @return      void.
     *************************************************************************/
    void binLiveImageToggled(CompoundButton rb)
    {
        OriginApi.MountSetMountConfigCommandPayload payload = new OriginApi.MountSetMountConfigCommandPayload();
    }

    //**************************************************************************
    /*!
     * @name        saveImagesForReplayToggled
     * @brief       Save the saveImagesForReplay user pref
     * @return      void.
     *************************************************************************/
    void saveImagesForReplayToggled(CompoundButton rb)
    {
        // A local preference only. It is written whether or not a scope is connected.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KeyOriginSaveImagesForReplayVideo", rb.isChecked());
        editor.apply();
    }

    //**************************************************************************
    /*!
     * @name        dewHeaterAutoManualToggled
     * @brief       dew heater auto/manual toggle button toggled. Update the GUI
     *              and send message to Origin.
     * @return      void.
     *************************************************************************/
    void dewHeaterAutoManualToggled(int id, boolean isChecked)
    {
        // Runs for both the newly checked and the newly unchecked button. The unchecked one
        // disables its row; the checked one enables its row and sends its mode. While no scope is
        // open nothing happens, so the rows keep whatever updateDewHeaterSection last set.
        if(Telescope.isTelescopeOpen())
        {
            if(id == R.id.settingsOriginAdvanced_dewheater_manual)
            {
                enableViewGroup(dewHeaterManualVg, isChecked);
                if(isChecked)
                {
                    // Sends the current manual slider value as the power level with manual mode
                    // on, provided Manual is the group's checked button.
                    dewHeaterManualSliderFinished();
                }
            }
            else if(id == R.id.settingsOriginAdvanced_dewheater_auto)
            {
                enableViewGroup(dewHeaterAutoVg, isChecked);
                if(isChecked)
                {
                    // Restore the manual slider from the cached manual power level
                    Double brightness = OriginApi.DewHeaterGetStatusResponseNotificationPayload.getManualPowerLevelFromCache();
                    if(brightness != null)
                    {
                        dewHeaterManualSlider.setProgress((int)(brightness*100));
                    }
                    else
                    {
                        dewHeaterManualSlider.setProgress(0);
                    }
                    // Sends the automatic slider's aggression with auto mode on, provided Auto is
                    // the group's checked button, then asks for the dew heater status.
                    dewHeaterAutomaticSliderFinished();
                }
            }
        }
    }

    //**************************************************************************
    /*!
     * @name        setDenoiseControlFromUserDefaults()
     * @brief       set the denoising toggle button state.
     *************************************************************************/
    void setDenoiseControlFromUserDefaults()
    {
        int buttonId = R.id.settingsOriginAdvanced_cameraimaging_denoising_medium;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        String denoiseAmount = "Normal";
        if(prefs.contains("KeyOriginDenoiseAmount")) { denoiseAmount = prefs.getString("KeyOriginDenoiseAmount", "Normal"); }

        // Any stored string other than Low, Normal or High leaves the medium button chosen.
        switch(denoiseAmount)
        {
            case "Low":
                buttonId = R.id.settingsOriginAdvanced_cameraimaging_denoising_low;
                break;
            case "Normal":
                buttonId = R.id.settingsOriginAdvanced_cameraimaging_denoising_medium;
                break;
            case "High":
                buttonId = R.id.settingsOriginAdvanced_cameraimaging_denoising_high;
                break;
        }

        // No null check, so the layout must contain this group. When the check changes the
        // selection, onButtonChecked runs denoisingAmountChanged, which writes the matching string
        // back; an unknown stored value therefore becomes Normal.
        denoisingAmountToggleGroup.check(buttonId);
    }

    /**
     * Maps the checked button id back to the preference string. An id outside the three buttons
     * stores Normal. Only check events reach this method; see onButtonChecked.
     */
    void denoisingAmountChanged(int checkedId)
    {
        String denoiseAmount = "Normal";

        if(checkedId == R.id.settingsOriginAdvanced_cameraimaging_denoising_low)
        {
            denoiseAmount = "Low";
        }
        else if(checkedId == R.id.settingsOriginAdvanced_cameraimaging_denoising_medium)
        {
            denoiseAmount = "Normal";
        }
        else if(checkedId == R.id.settingsOriginAdvanced_cameraimaging_denoising_high)
        {
            denoiseAmount = "High";
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KeyOriginDenoiseAmount", denoiseAmount);
        editor.apply();
    }

    //**************************************************************************
    /*!
     * @name        setDarkFrameISOtoDefault()
     * @brief       set the dark frame ISO toggle button to medium
     * @return      void.
     *************************************************************************/
    void setDarkFrameISOtoDefault()
    {
        // No listener is attached to this group. Only recaptureDarkFrames reads its state.
        darkFrameISOToggleGroup.check(R.id.settingsOriginAdvanced_cameraimaging_darkframeiso_medium_btn);
    }

    //**************************************************************************
    /*!
     * @name        autofocusOnTempDropSwitchToggled()
     * @brief       Set auto-focusing when the local temperature changes
     * @return      void.
     *************************************************************************/
    void autofocusOnTempDropSwitchToggled(CompoundButton rb)
    {
        // Sends the on/off state with the second flag false and a threshold of 0.0, so only the
        // enabled state changes here. The threshold is sent from the slider on release, in
        // autoFocusTempChangeSliderFinished. Without a connection, the row is disabled and nothing
        // is sent; the next repaint sets the switch from the cache when a cached value exists.
        if(Telescope.isTelescopeOpen())
        {
            OriginApi.send_FocuserAutoFocusOnTemperatureChange(rb.isChecked(), false, 0.0);
            enableViewGroup(autofocusTempChangeManualVg, rb.isChecked()); // respond right away so user can interact
            OriginApi.send_FocuserGetFocuserAdvancedSettings(); // read the settings back from the scope
        }
        else
        {
            enableViewGroup(autofocusTempChangeManualVg, false);
        }
    }

    //**************************************************************************
    /*!
     * @name        autofocusOnGotoObjectSwitchToggled()
     * @brief       Set auto-focusing after each GoTo
     * @return      void.
     *************************************************************************/
    void autofocusOnGotoObjectSwitchToggled(CompoundButton rb)
    {
        if(Telescope.isTelescopeOpen())
        {
            // The read-back request lets the next repaint show the value the scope actually holds.
            OriginApi.send_FocuserAutoFocusAfterGoto(rb.isChecked());
            OriginApi.send_FocuserGetFocuserAdvancedSettings();
        }
    }

    //**************************************************************************
    /*!
     * @name        otaFanSwitchToggled
     * @brief       Toggle the OTA fan on or off.
     * @return      void.
     *************************************************************************/
    void otaFanSwitchToggled(CompoundButton rb)
    {
        if(Telescope.isTelescopeOpen())
        {
            // A fresh payload with only the OTA fan field set is built and sent on each toggle.
            OriginApi.EnvironmentSetFansCommandPayload payload = new OriginApi.EnvironmentSetFansCommandPayload();
            payload.setOtaFanOn(rb.isChecked());
            payload.send();
        }
    }

    //**************************************************************************
    /*!
     * @name        cpuFanSwitchToggled
     * @brief       Toggle the CPU fan on or off.
     * @return      void.
     *************************************************************************/
    void cpuFanSwitchToggled(CompoundButton rb)
    {
        if(Telescope.isTelescopeOpen())
        {
            OriginApi.EnvironmentSetFansCommandPayload payload = new OriginApi.EnvironmentSetFansCommandPayload();
            payload.setCpuFanOn(rb.isChecked());
            payload.send();
        }
    }

    //**************************************************************************
    /*!
     * @name        showLiveImagesToggled
     * @brief       Save the show live images user pref
     * @return      void.
     *************************************************************************/
    void showLiveImagesToggled(CompoundButton rb)
    {
        // Stored locally even when no scope is connected. updateCameraAndImagingSection reads the
        // same key.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KeyShowOriginLiveImageInSky", rb.isChecked());
        editor.apply();

        // Clear the image when turning off so it doesn't keep displaying until the next image comes in.
        if(!rb.isChecked()) { SkyChart.clearTelescopeCameraImage(); }
    }

    //**************************************************************************
    /*!
     * @name        connectToSimulatorChanged
     * @brief       Save the user pref and disconnect from the scope.
     * @return      void.
     *************************************************************************/
    void connectToSimulatorChanged(CompoundButton rb)
    {
        // When the simulator feature flag is off, nothing is done, not even the save. In that case
        // updateExperimentalSection also hides and disables the switch.
        if(!SkySafariApp.DOES_ORIGIN_SIMULATOR) { return; }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KeyOriginUseSimulator", rb.isChecked());
        editor.apply();

        // The preference is written before any open connection is dropped, so it is already in
        // place for the next connection.
        if(Telescope.isTelescopeOpen()) { SkySafariActivity.scopeControl.disconnectScope(); }

        if(!rb.isChecked())
        {
            // Turning the simulator off also clears the stored device URL.
            Telescope.setDeviceURL("");
        }
    }

    //**************************************************************************
    /*!
     * @name        demoModeTapped
     * @brief       user wants to activate demo mode. Send a celestronOriginRunInitialization()
     *              request if the user OK's it through the alert.
     * @return      void.
     *************************************************************************/
    void demoModeTapped()
    {
        // If no scope is open, the tap does nothing. It also does nothing in any state other than
        // idle (0) when demo mode is not already active.
        if(Telescope.isTelescopeOpen())
        {
            // Is demo mode already active?
            if(Origin.getCachedOriginIsFakeInitialized())
            {
                String title = getString(R.string.settingsOriginAdvanced_demo_mode_active_title);
                String message = getString(R.string.settingsOriginAdvanced_demo_mode_is_already_active_msg);
                Utility.showAlert(getContext(), title, message, null);
                return;
            }

            // Must be in idle state to turn on demo mode.
            if(Origin.stateEnumFromCache() == 0)
            {
                String title = getString(R.string.settingsOriginAdvanced_activate_demo_mode_title);
                String message = getString(R.string.settingsOriginAdvanced_activate_demo_mode_msg);
                String btn = getString(R.string.settingsOriginAdvanced_activate_demo_mode_btn);
                String cancel = getString(R.string.generic_app_cancel);
                Utility.showAlertOKCancel(getContext(), title, message, btn, cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the positive button starts initialization, and it passes true.
                        if(which == DialogInterface.BUTTON_POSITIVE) { Telescope.celestronOriginRunInitialization(true); }
                    }
                });
            }
        }
    }

    //**************************************************************************
    /*!
     * @name        brightnessSliderFinished
     * @brief       The user released the finger from the slider. Update the scope.
     * @return      void.
     *************************************************************************/
    void brightnessSliderFinished()
    {
        // Progress becomes a fraction of the slider span; for example, progress 40 on a 0 to 100
        // slider sends 0.4. updateLightingSection maps a cached fraction back by multiplying by
        // 100. Because progress is not offset by the minimum, a full slider gives 1.0 only when
        // the minimum is 0.
        if(Telescope.isTelescopeOpen())
        {
            OriginApi.send_LedRingSetBrightnessLevel(scopeLightingSlider.getProgress()/(double)(scopeLightingSlider.getMax()-scopeLightingSlider.getMin()));
            OriginApi.send_LedRingGetBrightnessLevel(); // read back the new level
        }
    }

    void brightnessMountSliderFinished()
    {
        if(Telescope.isTelescopeOpen())
        {
            // Same conversion as the LED ring slider, sent to the lamp controller and then read
            // back.
            OriginApi.send_LampControllerSetBrightnessLevel(scopeLightingMountSlider.getProgress()/(double)(scopeLightingMountSlider.getMax()-scopeLightingMountSlider.getMin()));
            OriginApi.send_LampControllerGetBrightnessLevel(); // read back the new level
        }
    }

    //**************************************************************************
    /*!
     * @name        dewHeaterManualSliderFinished
     * @brief       The user released the finger from the manual dew heater slider.
     *              Update the scope if Manual mode is selected.
     * @return      void.
     *************************************************************************/
    void dewHeaterManualSliderFinished()
    {
        // Sends only while Manual is the checked mode, so releasing the manual slider in Auto mode
        // changes nothing on the scope. Example: progress 75 on a 0 to 100 slider sends 0.75.
        // updateDewHeaterSection shows a cached 0.75 as progress 75.
        if(Telescope.isTelescopeOpen() && (dewHeaterAutoManualToggleGroup.getCheckedButtonId() == R.id.settingsOriginAdvanced_dewheater_manual))
        {
            OriginApi.send_DewHeaterEnableManual(true, dewHeaterManualSlider.getProgress()/(double)(dewHeaterManualSlider.getMax()-dewHeaterManualSlider.getMin()));
            OriginApi.send_DewHeaterGetStatus();
        }
    }

    //**************************************************************************
    /*!
     * @name        dewHeaterAutomaticSliderFinished
     * @brief       The user released the finger from the automatic dew heater slider.
     *              Update the scope if Auto mode is selected.
     * @return      void.
     *************************************************************************/
    void dewHeaterAutomaticSliderFinished()
    {
        // Aggression is sent as the raw slider progress, not as a fraction; for example, 7 sends
        // 7. The matching label shows the number without a percent sign.
        if(Telescope.isTelescopeOpen() && (dewHeaterAutoManualToggleGroup.getCheckedButtonId() == R.id.settingsOriginAdvanced_dewheater_auto))
        {
            OriginApi.send_DewHeaterEnableAuto(true, dewHeaterAutoSlider.getProgress());
            OriginApi.send_DewHeaterGetStatus();
        }
    }

    //**************************************************************************
    /*!
     * @name        autoFocusTempChangeSliderFinished
     * @brief       The user released the finger from the auto-focus slider.
     *              Update the scope if auto-focus is turned on for temp changes.
     * @return      void.
     *************************************************************************/
    void autoFocusTempChangeSliderFinished()
    {
        // Sends the threshold only while the switch is on, with both flags true. Progress is in
        // hundredths of a degree: progress 250 sends 2.5, and updateFocuserSection maps a cached
        // 2.5 back to 250.
        if (Telescope.isTelescopeOpen())
        {
            if(autofocusOnTempDropSwitch.isChecked())
            {
                OriginApi.send_FocuserAutoFocusOnTemperatureChange(true, true, autofocusTempChangeManualSlider.getProgress()/100.0);

                OriginApi.send_FocuserGetFocuserAdvancedSettings();
            }
        }
    }

    //**************************************************************************
    /*!
     * @name        recaptureDarkFrames
     * @brief         initiate a recaptureDarkFrames user action
     * @return      void.
     *************************************************************************/
    void recaptureDarkFrames()
    {
        // The confirmation is shown first. The connection is checked only when the user confirms,
        // so a disconnect while the alert is open sends nothing.
        String message = getString(R.string.origin_capturenewdarkframes_alertmsg);
        String title = getString(R.string.origin_capturenewdarkframes_alerttitle);
        String btn = getString(R.string.origin_capturenow_btntext);
        String cancel = getString(R.string.generic_app_cancel);
        Utility.showAlertOKCancel(getContext(), title, message, btn, cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(which == DialogInterface.BUTTON_POSITIVE) // OK button user action
                {
                    if(Telescope.isTelescopeOpen())
                    {
                        OriginApi.TaskControllerRunGenerateNewDarksCommandPayload payload = new OriginApi.TaskControllerRunGenerateNewDarksCommandPayload();

                        try
                        {
                            int iso;
                            // ISO comes from the checked toggle: low gives 100, high gives 2000,
                            // and medium or no checked button gives 200.
                            int checkedButtonId = darkFrameISOToggleGroup.getCheckedButtonId();

                            if(checkedButtonId == R.id.settingsOriginAdvanced_cameraimaging_darkframeiso_low_btn)
                            {
                                iso = 100;
                            }
                            else if(checkedButtonId == R.id.settingsOriginAdvanced_cameraimaging_darkframeiso_high_btn)
                            {
                                iso = 2000;
                            }
                            else
                            {
                                iso = 200;
                            }
                            payload.setISO(iso);
                        }
                        catch(NumberFormatException e) { }

                        try // leave the exposure time unset if the text isn't a number
                        {
                            // String.valueOf turns a null text into "null", which fails to parse
                            // like any other non-number. Text such as 12.5 becomes 12.5.
                            payload.setExposureTime(Double.parseDouble(String.valueOf(darkFrameExposureEditText.getText())));
                        }
                        catch(NumberFormatException e) { }

                        // The command is sent whether or not the exposure time could be set.
                        payload.send();
                    }
                }
            }
        });
    }

    //**************************************************************************
    /*!
     * @name        restoreFactoryDarkFrames
     * @brief         initiate a restoreFactoryDarkFrames user action
     * @return      void.
     *************************************************************************/
    void restoreFactoryDarkFrames()
    {
        // After confirmation, the restore request is sent with no parameters taken from this
        // screen.
        String message = getString(R.string.origin_restorefactorydarkframes_alertmsg);
        String title = getString(R.string.origin_restorefactorydarkframes_alerttitle);
        String btn = getString(R.string.origin_restorefactorydarkframes_restorebtn);
        String cancel = getString(R.string.generic_app_cancel);
        Utility.showAlertOKCancel(getContext(), title, message, btn, cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(which == DialogInterface.BUTTON_POSITIVE) // OK button user action
                {
                    if(Telescope.isTelescopeOpen())
                    {
                        OriginApi.send_TaskControllerRestoreDarksToFactory();
                    }
                }
            }
        });
    }

    //**************************************************************************
    /*!
     * @name        recaptureFlatFrames
     * @brief       initiate a recaptureFlatFrames user action
     * @return      void.
     *************************************************************************/
    void recaptureFlatFrames()
    {
        // Flat capture takes no parameters from this screen, unlike dark frame capture.
        String message = getString(R.string.origin_capturenewflatframes_alertmsg);
        String title = getString(R.string.origin_capturenewflatframes_alerttitle);
        String btn = getString(R.string.origin_capturenow_btntext);
        String cancel = getString(R.string.generic_app_cancel);
        Utility.showAlertOKCancel(getContext(), title, message, btn, cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(which == DialogInterface.BUTTON_POSITIVE) // OK button user action
                {
                    if(Telescope.isTelescopeOpen())
                    {
                        OriginApi.send_TaskControllerRunGenerateNewFlat();
                    }
                }
            }
        });
    }

    //**************************************************************************
    /*!
     * @name        restoreFactoryFlatFrames
     * @brief       initiate a restoreFactoryFlatFrames user action
     * @return      void.
     *************************************************************************/
    void restoreFactoryFlatFrames()
    {
        String message = getString(R.string.origin_restorefactoryflatframes_alertmsg);
        String title = getString(R.string.origin_restorefactoryflatframes_alerttitle);
        String btn = getString(R.string.origin_restorefactoryflatframes_restorebtn);
        String cancel = getString(R.string.generic_app_cancel);
        Utility.showAlertOKCancel(getContext(), title, message, btn, cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(which == DialogInterface.BUTTON_POSITIVE) // OK button user action
                {
                    if(Telescope.isTelescopeOpen())
                    {
                        OriginApi.send_TaskControllerRestoreFlatsToFactory();
                    }
                }
            }
        });
    }

    //**************************************************************************
    /*!
     * @name        reInitializeScopeNowButtonTapped
     * @brief       initiate a reinitialize telescope user action
     * @return      void.
     *************************************************************************/
    void reInitializeScopeNowButtonTapped()
    {
        String message = getString(R.string.origin_reinitializetelescope_alertmsg);
        String title = getString(R.string.origin_reinitializetelescope_alerttitle);
        String btn = getString(R.string.origin_reinitializenow_btntext);
        String cancel = getString(R.string.generic_app_cancel);
        Utility.showAlertOKCancel(getContext(), title, message, btn, cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(which == DialogInterface.BUTTON_POSITIVE) // OK button user action
                {
                    if(Telescope.isTelescopeOpen()) { Telescope.celestronOriginRunInitialization(); }
                    // The screen is closed on confirmation even when no scope is open. In that
                    // case no initialization is started.
                    CommonFragment.popFragment();
                }
            }
        });
    }

    //**************************************************************************
    /*!
     * @name        powerOffScopeNowButtonTapped
     * @brief       initiate a power down Origin user action
     * @return      void.
     *************************************************************************/
    void powerOffScopeNowButtonTapped()
    {
        // Shows a busy alert when not connected or not idle (state 0), using the cached state at
        // tap time. On confirmation the connection is checked again, but the state is not.
        int originState = Origin.stateEnumFromCache();

        if(!Telescope.isTelescopeOpen() || (originState != 0)) // not idle
        {
            String message = getString(R.string.origin_powerdown_busy);
            String title = getString(R.string.origin_is_busy_title);
            Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
        }
        else
        {
            String message = getString(R.string.origin_powerdown_alertmsg);
            String title = getString(R.string.origin_powerdown_alerttitle);
            String btn = getString(R.string.origin_powerdown_btntext);
            String cancel = getString(R.string.generic_app_cancel);
            Utility.showAlertOKCancel(getContext(), title, message, btn, cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(which == DialogInterface.BUTTON_POSITIVE) // OK button user action
                    {
                        if(Telescope.isTelescopeOpen())
                        {
                            OriginApi.send_SystemPowerDownOrigin();
                        }

                        // The screen closes after confirmation whether or not the power-down
                        // command was sent.
                        CommonFragment.popFragment();
                    }
                }
            });
        }
    }

    //**************************************************************************
    /*!
     * @name        recalibrateSensorNowButtonTapped
     * @brief       Tell Origin to recalibrate the environment sensor
     * @return      void.
     *************************************************************************/
    void recalibrateSensorNowButtonTapped()
    {
        // updateEnvironmentSection disables this button while the cached status says a
        // recalibration is running. Confirming also closes the screen.
        String message = getString(R.string.origin_recalibratesensor_alertmsg);
        String title = getString(R.string.origin_recalibratesensor_alerttitle);
        String btn = getString(R.string.origin_recalibratenow_btntext);
        String cancel = getString(R.string.generic_app_cancel);
        Utility.showAlertOKCancel(getContext(), title, message, btn, cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(which == DialogInterface.BUTTON_POSITIVE) // OK button user action
                {
                    if(Telescope.isTelescopeOpen()) { OriginApi.send_EnvironmentRecalibrateEnvironmentSensor(); }

                    CommonFragment.popFragment();
                }
            }
        });
    }

    //**************************************************************************
    /*!
     * @name        downloadAndEmailLogsButtonTapped
     * @brief       Ask Origin for its logs. The download starts when the
     *              logs-ready message comes back.
     * @return      void.
     *************************************************************************/
    void downloadAndEmailLogsButtonTapped()
    {
        // First step of the log flow. On confirmation it disables the button, shows the requesting
        // caption and asks Origin for its logs. The next step runs from onOriginMessage: a type 1
        // message with code 17010 calls downloadAndEmailOriginLogs.
        String message = getString(R.string.origin_downloadandemaillogfiles_alertmsg);
        String title = getString(R.string.origin_downloadandemaillogfiles_alerttitle);
        String btn = getString(R.string.origin_downloadandemaillogfiles_btntext);
        String cancel = getString(R.string.generic_app_cancel);
        Utility.showAlertOKCancel(getContext(), title, message, btn, cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(which == DialogInterface.BUTTON_POSITIVE) // OK button user action
                {
                    if(Telescope.isTelescopeOpen())
                    {
                        emailLogsButton.setText(R.string.origin_downloadandemaillogfiles_requesting_btntext);
                        emailLogsButton.setEnabled(false);
                        OriginApi.send_SystemGetLogs();
                    }
                }
            }
        });
    }

    //**************************************************************************
    /*!
     * @name        downloadAndEmailOriginLogs
     * @brief       Download the logs and then fire off an email.
     * @return      void.
     *************************************************************************/
    void downloadAndEmailOriginLogs()
    {
        // Reads the link left in the logs-ready cache and turns it into a URI through
        // originImageURLWithPath. With no link or no URI, the button gets its normal caption back
        // and is enabled. Otherwise LogsDownloader runs and restores the button in onPostExecute.
        emailLogsButton.setEnabled(false);
        String logFileLink = OriginApi.SystemLogsReadyNotificationPayload.getDownloadLinkFromCache();
        Uri downloadURI = null;

        if(logFileLink!=null)
        {
            downloadURI = SkySafariAppOrigin.getInstance().originImageURLWithPath(logFileLink);
            if(downloadURI!=null)
            {
                emailLogsButton.setText(R.string.origin_downloadandemaillogfiles_downloading_btntext);
                // The download runs off the main thread. The caption shows the downloading text
                // until it finishes.
                new LogsDownloader().execute(downloadURI);
            }
            else
            {
                emailLogsButton.setText(R.string.origin_settings_advanced_logs_downloademail);
                emailLogsButton.setEnabled(true);
            }
        }
        else
        {
            emailLogsButton.setText(R.string.origin_settings_advanced_logs_downloademail);
            emailLogsButton.setEnabled(true);
        }
    }

    //**************************************************************************
    /*!
     * @name        updateAllSections
     * @brief       Update all GUI items with values from the global structs.
     * @return      void.
     *************************************************************************/
    void updateAllSections()
    {
        // State -1 is disconnected, 0 is idle.
        boolean enable = (Telescope.isTelescopeOpen() && (Origin.stateEnumFromCache() != -1));
        // enable is true when connected in any state except -1. enableIfIdle also requires state
        // 0. For example, state 8 gives enable true and enableIfIdle false: sliders and switches
        // stay usable while frame, power and update channel controls are disabled.
        boolean enableIfIdle = (Telescope.isTelescopeOpen() && (Origin.stateEnumFromCache() == 0));

        // Each section reads only its own cached values. A section whose cache is empty disables
        // its controls instead of showing defaults as real values.
        updateMountSection(enable, enableIfIdle);
        updateLightingSection(enable, enableIfIdle);
        updateFansSection(enable, enableIfIdle);
        updateFocuserSection(enable, enableIfIdle);
        updateDewHeaterSection(enable, enableIfIdle);
        updateCameraAndImagingSection(enable, enableIfIdle);
        updateEnvironmentSection(enable, enableIfIdle);
        updateLoggingSection(enable, enableIfIdle);
        updateSoftwareUpdateChannelsSection(enable, enableIfIdle);
        updateExperimentalSection(enable, enableIfIdle);
    }

    void updateMountSection(boolean enable, boolean enableIfIdle)
    {
        OriginApi.MountGetMountConfigResponsePayload payload;
        payload = new OriginApi.MountGetMountConfigResponsePayload();
        payload.initializeFromCache();

        // Slew limits need only a connection. Reinitializing and powering off need the idle state.
        if(null != slewLimitsSSV) { slewLimitsSSV.setEnabled(enable); }

        if(null != reInitScopeNowButton) { reInitScopeNowButton.setEnabled(enableIfIdle); }
        if(null != powerOffScopeNowButton) { powerOffScopeNowButton.setEnabled(enableIfIdle); }
    }
    void updateLightingSection(boolean enable, boolean enableIfIdle)
    {
        if(null != scopeLightingSlider && null != scopeLightingVg)
        {
            // A cached brightness fraction becomes progress, so 0.4 becomes 40. When the progress
            // changes, the slider listener also updates the label to 40%. With nothing cached, the
            // row is disabled and the slider keeps its old position.
            Double brightness = OriginApi.LedRingGetBrightnessLevelResponsePayload.getBrightnessLevelFromCache();

            if( brightness != null )
            {
                scopeLightingSlider.setProgress((int)(brightness*100));
                enableViewGroup(scopeLightingVg, enable);
            }
            else
            {
                enableViewGroup(scopeLightingVg, false);
            }
        }
        if(null != scopeLightingMountSlider && null != scopeLightingVgMount)
        {
            Double brightness = OriginApi.LampControllerGetBrightnessLevelResponsePayload.getBrightnessLevelFromCache();

            if( brightness != null )
            {
                scopeLightingMountSlider.setProgress((int)(brightness*100));
                enableViewGroup(scopeLightingVgMount, enable);
            }
            else
            {
                enableViewGroup(scopeLightingVgMount, false);
            }
        }
    }
    void updateFansSection(boolean enable, boolean enableIfIdle)
    {
        if(null != otaFanSwitch)
        {
            // A fan switch shows the cached state when one exists. Otherwise it is disabled and
            // its check is left as it was.
            Boolean val = OriginApi.EnvironmentGetStatusResponseNotificationPayload.getOtaFanOnFromCache();

            if(val != null)
            {
                otaFanSwitch.setChecked(val);
                otaFanSwitch.setEnabled(enable);
            }
            else
            {
                otaFanSwitch.setEnabled(false);
            }
        }
        if(null != cpuFanSwitch)
        {
            Boolean val = OriginApi.EnvironmentGetStatusResponseNotificationPayload.getCpuFanOnFromCache();

            if(val != null)
            {
                cpuFanSwitch.setChecked(val);
                cpuFanSwitch.setEnabled(enable);
            }
            else
            {
                cpuFanSwitch.setEnabled(false);
            }
        }
    }
    void updateFocuserSection(boolean enable, boolean enableIfIdle)
    {
        Boolean b;
        Double multiPurposeVal;

        // The cached temperature-shift flag decides both the switch and whether the threshold row
        // may be used. The row is enabled only when connected, the flag is known and the flag is
        // true.
        Boolean tempShiftEnabled = OriginApi.FocuserGetFocuserAdvancedSettingsResponsePayload.getTemperatureShiftAutoFocusIsEnabledFromCache();
        boolean valid = (tempShiftEnabled != null);

        if(null != autofocusOnTempDropSwitch)
        {
            if (valid)
            {
                autofocusOnTempDropSwitch.setChecked(tempShiftEnabled);
                autofocusOnTempDropSwitch.setEnabled(enable);
            }
            else
            {
                autofocusOnTempDropSwitch.setEnabled(false);
            }
        }

        if(null != autofocusTempChangeManualSlider && null != autofocusTempChangeManualVg)
        {
            multiPurposeVal = OriginApi.FocuserGetFocuserAdvancedSettingsResponsePayload.getThresholdTemperatureCFromCache();

            if(multiPurposeVal != null)
            {
                // The threshold in degrees C is stored on the slider as hundredths. For example,
                // 3.2 becomes 320, and the label shows it rounded to 3 °C.
                autofocusTempChangeManualSlider.setProgress((int)(multiPurposeVal * 100));

                boolean enableAF = false; // temperature auto-focus is enabled and we are connected
                if(enable && valid && tempShiftEnabled) { enableAF = true; }
                enableViewGroup(autofocusTempChangeManualVg, enableAF);
            }
            else
            {
                enableViewGroup(autofocusTempChangeManualVg, false);
            }
        }

        if(null != autofocusOnGotoObjectSwitch)
        {
            b = OriginApi.FocuserGetFocuserAdvancedSettingsResponsePayload.getAutoFocusAfterGotoIsEnabledFromCache();

            if(b != null)
            {
                autofocusOnGotoObjectSwitch.setChecked(b);
                autofocusOnGotoObjectSwitch.setEnabled(enable);
            }
            else
            {
                autofocusOnGotoObjectSwitch.setEnabled(false);
            }
        }
    }
    void updateDewHeaterSection(boolean enable, boolean enableIfIdle)
    {
        boolean isManualMode = false;

        // One status payload is built from the cache and everything below comes from it. Mode
        // Manual selects the manual row, any other set mode selects the automatic row, and an
        // unset mode disables all three rows.
        OriginApi.DewHeaterGetStatusResponseNotificationPayload payload = new OriginApi.DewHeaterGetStatusResponseNotificationPayload();
        payload.initializeFromCache();

        if(payload.isModeSet()) { isManualMode = payload.getMode().equals("Manual"); }

        if(null != dewHeaterAutoSlider && null != dewHeaterAutoVg)
        {
            int val;

            if(payload.isAggressionSet()) { val = payload.getAggression(); } else { val = kMaxAggression; }

            dewHeaterAutoSlider.setProgress(val);
            // Called directly because SeekBar does not call the listener when setProgress leaves
            // the value unchanged. This keeps the aggression label filled on the first paint.
            onProgressChanged(dewHeaterAutoSlider, val, false);

            boolean enableToggle = enable && payload.isModeSet() && (isManualMode == false);
            enableViewGroup(dewHeaterAutoVg, enableToggle);
        }

        if(null != dewHeaterManualSlider && null != dewHeaterManualVg)
        {
            double val;

            if(payload.isManualPowerLevelSet()) { val = payload.getManualPowerLevel(); } else { val = kMaxPowerLevel; }

            // The power fraction becomes progress; for example, 0.3 becomes 30. With nothing
            // cached, the slider goes to 100.
            dewHeaterManualSlider.setProgress((int)(val*100));

            boolean enableToggle = enable && payload.isModeSet() && isManualMode;
            enableViewGroup(dewHeaterManualVg, enableToggle);
        }

        if(null != dewHeaterAutoManualToggleGroup && null != dewHeaterAutoManualToggleVg)
        {
            if(payload.isModeSet())
            {
                // When this changes the selection, onButtonChecked runs
                // dewHeaterAutoManualToggled. With a scope open, that sends the mode and slider
                // value back to the scope.
                if(isManualMode) { dewHeaterAutoManualToggleGroup.check(R.id.settingsOriginAdvanced_dewheater_manual); }
                else             { dewHeaterAutoManualToggleGroup.check(R.id.settingsOriginAdvanced_dewheater_auto);   }

                enableViewGroup(dewHeaterAutoManualToggleVg, enable);
            }
            else
            {
                enableViewGroup(dewHeaterAutoManualToggleVg, false);
            }
        }
    }
    void updateCameraAndImagingSection(boolean enable, boolean enableIfIdle)
    {
        // Switch states come only from local preferences. The AI processing steps default to on;
        // live-in-sky, raw saving and replay saving default to off. These keys must match those
        // written in onClick, including KeylOriginDenoiseLiveImages exactly as spelled.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);

        if(null != showLiveImagesInSkySwitch) { showLiveImagesInSkySwitch.setChecked(prefs.getBoolean("KeyShowOriginLiveImageInSky", false)); }
        if(null != aiPostProcessImagesSwitch) { aiPostProcessImagesSwitch.setChecked(prefs.getBoolean("ScopeAutomaticPostProcessImages", true)); }
        if(null != saveRawImagesSwitch) { saveRawImagesSwitch.setChecked(prefs.getBoolean("KeySaveRawImagesOnOriginScope", false)); }
        if(null != saveImagesForReplaySwitch) { saveImagesForReplaySwitch.setChecked(prefs.getBoolean("KeyOriginSaveImagesForReplayVideo", false)); }
        if(null != denoiseLiveImagesSwitch) { denoiseLiveImagesSwitch.setChecked(prefs.getBoolean("KeylOriginDenoiseLiveImages", true)); }
        if(null != deconvolveImagesSwitch) { deconvolveImagesSwitch.setChecked(prefs.getBoolean("KeyOriginDeconvolveImage", true)); }
        if(null != removeImageGradientSwitch) { removeImageGradientSwitch.setChecked(prefs.getBoolean("KeyOriginRemoveImageGradients", true)); }
        if(null != autoCropImagesSwitch) { autoCropImagesSwitch.setChecked(prefs.getBoolean("KeyOriginAutoCropImage", true)); }
        if(null != denoiseFinalImagesSwitch) { denoiseFinalImagesSwitch.setChecked(prefs.getBoolean("KeyOriginDenoiseFinalImages", true)); }
        setDenoiseControlFromUserDefaults();

        if(null != darkFrameButton)
        {
            // Dark and flat frame buttons, and the exposure field, are enabled only in the idle
            // state.
            darkFrameButton.setEnabled(enableIfIdle);

            // Show progress text while darks are being generated (state 8).
            if(Origin.stateEnumFromCache() == 8) { darkFrameButton.setText(getString(R.string.origin_status_generatingdarks)+"\u2026"); }
            else { darkFrameButton.setText(getString(R.string.origin_settings_advanced_cameraimaging_recapturedarkframes)); }
        }
        if(null != restoreDarkFramesButton)
        {
            restoreDarkFramesButton.setEnabled(enableIfIdle);

            // Show progress text while darks are being generated (state 8).
            if(Origin.stateEnumFromCache() == 8) { restoreDarkFramesButton.setText(getString(R.string.origin_status_generatingdarks)+"\u2026"); }
            else { restoreDarkFramesButton.setText(getString(R.string.origin_settings_advanced_cameraimaging_restoredarkframes)); }
        }
        if(null != darkFrameExposureEditText)
        {
            darkFrameExposureEditText.setEnabled(enableIfIdle);
        }

        if(null != flatFrameButton)
        {
            flatFrameButton.setEnabled(enableIfIdle);

            // Show progress text while flats are being generated (state 9).
            if(Origin.stateEnumFromCache() == 9) { flatFrameButton.setText(getString(R.string.origin_status_generatingflats)+"\u2026"); }
            else { flatFrameButton.setText(getString(R.string.origin_settings_advanced_cameraimaging_recaptureflatframes)); }
        }
        if(null != restoreFlatFramesButton)
        {
            restoreFlatFramesButton.setEnabled(enableIfIdle);

            // Show progress text while flats are being generated (state 9).
            if(Origin.stateEnumFromCache() == 9) { restoreFlatFramesButton.setText(getString(R.string.origin_status_generatingflats)+"\u2026"); }
            else { restoreFlatFramesButton.setText(getString(R.string.origin_settings_advanced_cameraimaging_restoreflatframes)); }
        }
    }
    void updateEnvironmentSection(boolean enable, boolean enableIfIdle)
    {
        // A null recalibrating flag is treated like false: the button is enabled only when idle
        // and shows its normal caption. True disables the button and shows the in-progress
        // caption, whatever the connection state. No null check, so the layout must contain this
        // button.
        Boolean b = OriginApi.EnvironmentGetStatusResponseNotificationPayload.getRecalibratingFromCache();

        if( b != null && b == false )
        {
            recalibrateSensorNowButton.setEnabled(enableIfIdle);
            recalibrateSensorNowButton.setText(R.string.origin_settings_advanced_environment_recalibratesensor);
        }
        else if( b != null && b == true )
        {
            recalibrateSensorNowButton.setEnabled(false);
            recalibrateSensorNowButton.setText(R.string.origin_settings_advanced_environment_recalibrateinprogress);
        }
        else
        {
            recalibrateSensorNowButton.setEnabled(enableIfIdle);
            recalibrateSensorNowButton.setText(R.string.origin_settings_advanced_environment_recalibratesensor);
        }
    }
    void updateLoggingSection(boolean enable, boolean enableIfIdle)
    {
        // A transfer percentage from 1 to 98 counts as in progress while connected. The button is
        // then disabled and shows the preparing caption with the number, for example 45. Null, 0,
        // 99 or above, or no connection fall through to the idle rule and the normal caption.
        Integer inprogress = OriginApi.TaskControllerFileTransferStatusNotificationPayload.getPercentageCompleteFromCache();

        boolean enableDownload = true;
        if( (inprogress != null) && (inprogress > 0) && (inprogress < 99) ) { enableDownload = false; }

        if(enable && enableDownload == false)
        {
            emailLogsButton.setEnabled(false);
            emailLogsButton.setText(String.format(getString(R.string.origin_downloadandemaillogfiles_preparing_btntext), inprogress));
        }
        else
        {
            emailLogsButton.setEnabled(enableIfIdle);
            emailLogsButton.setText(R.string.origin_settings_advanced_logs_downloademail);
        }
    }
    /**
     * Overload for callers that have no precomputed flags. It uses the same rules as
     * updateAllSections.
     */
    void updateSoftwareUpdateChannelsSection()
    {
        boolean enable = (Telescope.isTelescopeOpen() && (Origin.stateEnumFromCache() != -1));
        boolean enableIfIdle = (Telescope.isTelescopeOpen() && (Origin.stateEnumFromCache() == 0));
        updateSoftwareUpdateChannelsSection(enable, enableIfIdle);
    }
    void updateSoftwareUpdateChannelsSection(boolean enable, boolean enableIfIdle)
    {
        // A null or empty cached channel counts as stable. Checks change only while idle, so in
        // busy states the buttons keep their last check but are disabled. A listed channel with no
        // button carrying that tag is skipped.
        String updateChannel = OriginApi.SystemGetUpdateChannelResponsePayload.getValueFromCache();
        if(updateChannel==null || updateChannel.length()<1) { updateChannel = "stable"; }
        View rb;
        for(String availableChannel : softwareUpdateChannels)
        {
            rb = softwareUpdateRG.findViewWithTag(availableChannel);
            if(rb instanceof SSRadioButton)
            {
                if(enableIfIdle) { ((SSRadioButton)rb).setChecked(availableChannel.equals(updateChannel)); }
                rb.setEnabled(enableIfIdle);
            }
        }
    }
    void updateExperimentalSection(boolean enable, boolean enableIfIdle)
    {
        // Runs on every repaint, so the simulator switch always shows the stored preference.
        // Neither this switch nor the demo button is null-checked.
        connectToSimulatorSwitch.setVisibility(SkySafariApp.DOES_ORIGIN_SIMULATOR ? View.VISIBLE : View.GONE);
        connectToSimulatorSwitch.setEnabled(SkySafariApp.DOES_ORIGIN_SIMULATOR);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        connectToSimulatorSwitch.setChecked(prefs.getBoolean("KeyOriginUseSimulator", false));

        demoModeInitButton.setText(R.string.settingsOriginAdvanded_demo_mode_initialize_btn);
        demoModeInitButton.setEnabled(enable);
    }

    /**
     * Enables or disables every descendant of the group, depth first. The group itself is left
     * unchanged, so every label and slider inside a row greys out together. vg must not be null.
     */
    void enableViewGroup(ViewGroup vg, boolean enable)
    {
        int len = vg.getChildCount();

        View view;
        for (int i = 0; i < len; i++)
        {
            view = vg.getChildAt(i);
            view.setEnabled(enable);
            if( view instanceof ViewGroup )
            {
                enableViewGroup( (ViewGroup)view, enable );
            }
        }
    }

    /*********************************************************************************
     Origin Message Listening Methods:
     *********************************************************************************/
    /**
     * Receives response and notification messages from Origin and refreshes
     * this screen as needed.
     *
     * @param   type    message type
     * @param   id      message id
     * @param   code    message code
     * @param   detail  detail value
     * @param   text1   first string argument
     * @param   text2   second string argument
     */
    @Override
    public void onOriginMessage(int type, int id, int code, int detail, String text1, String text2)
    {
        // Dispatches on type and code only; id, detail and the two strings are not read here.
        if(type == 2)
        {
            // Code 17015 starts a two-step check: it asks for the current update channel and marks
            // that the reply should trigger a version check.
            if(code == 17015)
            {
                // Re-read the update channel, then check for a newer version
                pendingUpdateChannelChangeVersionCheck = true;
                OriginApi.send_SystemGetUpdateChannel();
            }
            else if(code == 17007)
            {
                if(pendingUpdateChannelChangeVersionCheck)
                {
                    pendingUpdateChannelChangeVersionCheck = false; // reset first to prevent recursion

                    // When a newer core is available, the screen is closed through the title's
                    // done button, and the same check is then called again with true.
                    if(SkySafariAppOrigin.getInstance().isNewerVersionOfOriginCoreAvailableForUpdate())
                    {
                        doneBtn.callOnClick();
                        SkySafariAppOrigin.getInstance().isNewerVersionOfOriginCoreAvailableForUpdate(true);
                    }
                }
            }
            else if(code == 17011)
            {
                SkySafariActivity.scopeControl.disconnectScope();
            }
            else if(code != 3000 && code != 3001 && code != 5004 && code != 8001 && code != 12001 && code != 11001 && code != 14012)
            {
                // Every other type 2 code, apart from the ones listed, repaints all sections and
                // stops the pull-to-refresh spinner. The listed codes are ignored.
                updateAllSections();
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        else if(type == 1)
        {
            if(code == 17010)
            {
                // The logs-ready message starts the download step. The full repaint that follows
                // runs the logging section's own caption rules.
                downloadAndEmailOriginLogs();
                updateAllSections();
            }
            else if(code == 18003)
            {
                // Only the logging section is repainted, using the same enable rules as
                // updateAllSections.
                updateLoggingSection( (Telescope.isTelescopeOpen() && (Origin.stateEnumFromCache() != -1)), (Telescope.isTelescopeOpen() && (Origin.stateEnumFromCache() == 0)) );
            }
            else if(code == 18005)
            {
                updateAllSections();
            }
        }
    }

    @Override
    public void pauseOriginMessageListening()
    {
        // -1 is the same value passed when adding in resumeOriginMessageListening, so the same
        // registrations are removed.
        SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, -1);
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, -1);
    }

    @Override
    public void resumeOriginMessageListening()
    {
        SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, -1);
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, -1);
    }
    /*********************************************************************************/

    @Override
    public void onClick(View view)
    {
        // Dispatch is by identity against the stored fields. The shared editor is used only by the
        // branches that write a preference inline. Any view that matches no field falls through to
        // the update channel radio buttons.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = prefs.edit();

        // Opens another settings fragment in this fragment's container.
        if(view == slewLimitsSSV) { CommonFragment.addFragment(new SettingsSkyPortalScopeSetupAndControlFragment(), containerResourceID); }
        else
        if(view == otaFanSwitch) { otaFanSwitchToggled(otaFanSwitch); }
        else
        if(view == cpuFanSwitch) { cpuFanSwitchToggled(cpuFanSwitch); }
        else
        if(view == aiPostProcessImagesSwitch) { editor.putBoolean("ScopeAutomaticPostProcessImages", aiPostProcessImagesSwitch.isChecked()); editor.apply(); }
        else
        if(view == saveRawImagesSwitch) { editor.putBoolean("KeySaveRawImagesOnOriginScope", saveRawImagesSwitch.isChecked()); editor.apply(); }
        else
        if(view == saveImagesForReplaySwitch) { saveImagesForReplayToggled(saveImagesForReplaySwitch); }
        else
        if(view == showLiveImagesInSkySwitch) { showLiveImagesToggled(showLiveImagesInSkySwitch); }
        else
        if(view == autoCropImagesSwitch) { editor.putBoolean("KeyOriginAutoCropImage", autoCropImagesSwitch.isChecked()); editor.apply(); }
        else
        if(view == denoiseLiveImagesSwitch) { editor.putBoolean("KeylOriginDenoiseLiveImages", denoiseLiveImagesSwitch.isChecked()); editor.apply(); }
        else
        if(view == denoiseFinalImagesSwitch) { editor.putBoolean("KeyOriginDenoiseFinalImages", denoiseFinalImagesSwitch.isChecked()); editor.apply(); }
        else
        if(view == deconvolveImagesSwitch) { editor.putBoolean("KeyOriginDeconvolveImage", deconvolveImagesSwitch.isChecked()); editor.apply(); }
        else
        if(view == removeImageGradientSwitch) { editor.putBoolean("KeyOriginRemoveImageGradients", removeImageGradientSwitch.isChecked()); editor.apply(); }
        else
        if(view == autofocusOnTempDropSwitch) { autofocusOnTempDropSwitchToggled(autofocusOnTempDropSwitch); }
        else
        if(view == autofocusOnGotoObjectSwitch) { autofocusOnGotoObjectSwitchToggled(autofocusOnGotoObjectSwitch); }
        else
        if(view == connectToSimulatorSwitch) { connectToSimulatorChanged(connectToSimulatorSwitch); }
        else
        if(view == flatFrameButton) { recaptureFlatFrames(); }
        else
        if(view == restoreFlatFramesButton) { restoreFactoryFlatFrames(); }
        else
        if(view == darkFrameButton) { recaptureDarkFrames(); }
        else
        if(view == restoreDarkFramesButton) { restoreFactoryDarkFrames(); }
        else
        if(view == powerOffScopeNowButton) { powerOffScopeNowButtonTapped(); }
        else
        if(view == reInitScopeNowButton) { reInitializeScopeNowButtonTapped(); }
        else
        if(view == recalibrateSensorNowButton) { recalibrateSensorNowButtonTapped(); }
        else
        if(view == emailLogsButton) { downloadAndEmailLogsButtonTapped(); }
        else
        if(view == emailAndroidLogsButton) { Utility.emailLogFile(getActivity()); }
        else
        if(view == demoModeInitButton) { demoModeTapped(); }
        else
        {
            // A tap counts as a channel pick only for a radio button whose parent is
            // softwareUpdateRG and whose tag is a String.
            if(view.getParent() == softwareUpdateRG && view instanceof SSRadioButton)
            {
                if(view.getTag() instanceof String)
                {
                    final String updateChannel = (String)view.getTag();


                    if(updateChannel==null || updateChannel.length()<1) { return; }

                    // Without a connection nothing is sent.
                    if(!Telescope.isTelescopeOpen()) { return; }


                    String currentUpdateChannel = OriginApi.SystemGetUpdateChannelResponsePayload.getValueFromCache();

                    if(updateChannel.equals(currentUpdateChannel)) { return; } // No change to the selected radio button.


                    // Switching to stable needs no warning. Any other channel goes through a
                    // confirmation that names stable as the alternative.
                    if(updateChannel.equals("stable"))
                    {
                        OriginApi.send_SystemSetUpdateChannel(updateChannel);
                    }
                    else
                    {
                        String warningMsg = String.format(getString(R.string.settings_origin_advanced_use_test_software_msg), "stable");

                        // setCancelable(false) is applied to the alert, so it closes through one
                        // of its two buttons. Either the command is sent or the radio checks are
                        // restored.
                        Utility.showAlertOKCancel(SkySafariActivity.currentInstance, getString(R.string.settings_origin_advanced_use_test_software_title), warningMsg,
                                getString(R.string.settings_origin_advanced_use_test_software_btn), getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        if(which == DialogInterface.BUTTON_POSITIVE)  { OriginApi.send_SystemSetUpdateChannel(updateChannel); }
                                        else { updateSoftwareUpdateChannelsSection(); } // put the radio buttons back to the current channel
                                    }
                                }).setCancelable(false);
                    }
                }
            }
        }
    }

    /*********************************************************************************
       Toggle groups:
     *********************************************************************************/
    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked)
    {
        // The dew heater and EQ wedge groups get both check and uncheck events. The denoise group
        // passes on only checks, so the uncheck of the previous button stores nothing.
        if(group == dewHeaterAutoManualToggleGroup)        { dewHeaterAutoManualToggled(checkedId, isChecked); }
        else if(group == eqWedgeNSCellToggleGroup)         { eqWedgeNSToggled(checkedId, isChecked); }
        else if(group == denoisingAmountToggleGroup && isChecked) { denoisingAmountChanged(checkedId); }
    }

    /*********************************************************************************
       SeekBar Listeners:
     *********************************************************************************/
    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Updates labels only, on every change, including changes made in code; nothing is sent
        // until the touch ends. Lighting and dew power show a percent such as 40%, and aggression
        // shows a bare number. The autofocus threshold turns hundredths into whole degrees, so 320
        // shows 3 °C.
        if(seekBar == scopeLightingSlider && null != scopeLightingLabel) { scopeLightingLabel.setText(String.format("%d%%", progress)); }
        else if(seekBar == scopeLightingMountSlider && null != scopeLightingMountLabel) { scopeLightingMountLabel.setText(String.format("%d%%", progress)); }
        else if(seekBar == dewHeaterManualSlider && null != dewHeaterManualLabel) { dewHeaterManualLabel.setText(String.format("%d%%", progress)); }
        else if(seekBar == dewHeaterAutoSlider && null != dewHeaterAutoLabel) { dewHeaterAutoLabel.setText(String.format("%d", progress)); }
        else if(seekBar == autofocusTempChangeManualSlider && null != autofocusTempChangeManualLabel) { autofocusTempChangeManualLabel.setText(String.format("%.0f \u00b0C", progress / 100.0)); }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Commands are sent once, when the finger lifts, so a long drag produces a single command
        // per slider.
        if(seekBar == scopeLightingSlider) { brightnessSliderFinished(); }
        else if(seekBar == scopeLightingMountSlider) { brightnessMountSliderFinished(); }
        else if(seekBar == dewHeaterManualSlider) { dewHeaterManualSliderFinished(); }
        else if(seekBar == dewHeaterAutoSlider) { dewHeaterAutomaticSliderFinished(); }
        else if(seekBar == autofocusTempChangeManualSlider) { autoFocusTempChangeSliderFinished(); }
    }

    /*********************************************************************************
     TextWatchers:
     *********************************************************************************/
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    /**
     * Required by the text watcher and focus listener interfaces. None of them acts, so edits to
     * the exposure field have no effect until a capture is confirmed.
     */
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override public void afterTextChanged(Editable s) {}
    @Override public void onFocusChange(View v, boolean hasFocus) {}
    /*********************************************************************************/

    /*********************************************************************************
     ASync Tasks:
     *********************************************************************************/
    //**************************************************************************
    /*!
     * LogsDownloader subclasses AsyncTask, and it runs in a background thread.
     * It downloads the Origin log file into the cache directory and then
     * offers it for e-mailing.
     *************************************************************************/
    private class LogsDownloader extends AsyncTask<Uri, Void, File>
    {
        /**
         * Downloads the first URI into the activity's cache directory, under the URI's last path
         * segment, waiting up to 60 seconds. Returns the file on success, and null when
         * Utility.downloadURL reports failure.
         */
        @Override
        protected File doInBackground(Uri... params)
        {
            Uri uri = params[0];
            String URI = uri.toString();

            // getActivity is called on the background thread, so the fragment must still be
            // attached when the task runs.
            File dlFile = new File(SettingsOriginAdvancedFragment.this.getActivity().getCacheDir(), uri.getLastPathSegment());
            if(Utility.downloadURL(URI, dlFile.getAbsolutePath(), 60 * 1000, null)) { return dlFile; } // Timeout is 60 seconds.

            return null;
        }

        @Override
        protected void onPostExecute(File result)
        {
            super.onPostExecute(result);
            // A null result or a missing file skips the email step, but the button is still reset
            // below.
            if(result != null && result.exists())
            {
                // The email goes to a fixed support recipient with a subject formatted with
                // Origin. It is typed as zip and titled as a zip of Origin log files.
                Intent msg = new Intent(Intent.ACTION_SEND);
                msg.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@scope-support.example"});
                msg.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.origin_downloadandemaillogfiles_email_subject), "Origin"));
                msg.setType("application/zip");
                msg.putExtra(Intent.EXTRA_TITLE, "OriginLogFiles.zip");
                // The attachment URI is built from CachedFileProvider.AUTHORITY and the file name
                // alone. The read and write grant flags pass access to the receiving app.
                msg.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + result.getName()));
                msg.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                msg.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                selectorIntent.setData(Uri.parse("mailto:"));
                // The mailto selector limits the choice to apps that handle email, while the send
                // intent still carries the attachment.
                msg.setSelector(selectorIntent);

                try
                {
                    SettingsOriginAdvancedFragment.this.startActivity(msg);
                }
                catch(Exception ex)
                {
                    try
                    {
                        // If no app matches the selector, the selector is removed and
                        // Utility.getSelectiveIntentChooser builds a chooser instead. If that also
                        // fails, a toast reports that no email client was found.
                        msg.setSelector(null);
                        Intent selectiveIntentChooser = Utility.getSelectiveIntentChooser(SkySafariActivity.currentInstance, selectorIntent, msg, null);
                        SettingsOriginAdvancedFragment.this.startActivity(selectiveIntentChooser);
                    }
                    catch(Exception e) { Toast.makeText(SkySafariActivity.currentInstance, R.string.no_email_clients_found, Toast.LENGTH_SHORT).show(); }
                }
            }
            // The button is restored in every case, ending the log flow started in
            // downloadAndEmailLogsButtonTapped.
            emailLogsButton.setText(R.string.origin_settings_advanced_logs_downloademail);
            emailLogsButton.setEnabled(true);
        }
    }
    /*********************************************************************************/
}
