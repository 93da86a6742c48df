/*
 * Appearance and behaviour settings screen. onCreateView finds the widgets, hides those the
 * current edition or platform lacks, and routes every click to onClick; onResume loads the current
 * values into the widgets; onClick writes back the one value a click changed. Chart and display
 * options go to the shared Settings object, while the rest go to the default SharedPreferences
 * under string keys that onResume reads with its own defaults, so each key must match in both
 * places. The settings field and the initial use-English state are set in onResume, which
 * therefore has to run before any click is handled.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.util.Locale;

public class SettingsAppearanceFragment extends CustomTitleFragment 
                    implements View.OnClickListener, Constants {

    private Settings settings;
    
    private RadioButton colorChartRB;
    private RadioButton monochromeChartRB;
    private RadioButton inverseMonochromeRB;
    private RadioButton fontRegularRB;
    private RadioButton fontLargeRB;
    private RadioButton fontLargerRB;
    
    private CheckBox useEnglishCB;
    private CheckBox showHUDAlwaysCB;
    private CheckBox displayLocationAndDateCB;
    private CheckBox displayZoomButtonsCB;
    private CheckBox displayOnscreenInfoButtonCB;
    private SSViewHolder customizeToolbarVH;
    private CheckBox centerSelectionOnLongPressCB;
    private CheckBox useVoiceControlCB;
    private CheckBox soundEffectsCB;
    private CheckBox chartAnimationsCB;
    private CheckBox allowAutoRotationCB;
    private CheckBox showFPSCB;
    private CheckBox preventSleepCB;
    private CheckBox tiltForCompassCB;
    private CheckBox showRedKeyboardOverlayCB;
    private Button currentDoNotDisturbBtn;
    
    /**
     * Checkbox state at the last resume. onClick shows the restart notice only when the box
     * differs from it, so checking and then unchecking the box in one visit shows the notice on
     * the first click only.
     */
    private boolean initialUseEnglishState;
    private SSViewHolder ambientSoundVH;

    
    @Override
    public void onClick(View view) {
        // Opens the ambient sound chooser in this fragment's container. The detail text on this
        // row is refilled from Settings in onResume.
        if (view == ambientSoundVH.itemView) {
            CommonFragment.addFragment(new SettingsAmbientSoundFragment(), containerResourceID);
        } else if (view == soundEffectsCB) {
            CheckBox cb = (CheckBox)view;
            settings.setSoundEffects(cb.isChecked());
        } else if (view == chartAnimationsCB) {
            CheckBox cb = (CheckBox)view;
            settings.setShowAnimation(cb.isChecked());
        } else if (view == colorChartRB) {
            // Color style codes are 0 for color, 1 for monochrome and 2 for inverse monochrome,
            // the same values onResume tests. Only color style changes call
            // SettingsMainFragment.updateIfNeeded.
            settings.setColorStyle(0);
            SettingsMainFragment.updateIfNeeded();
        } else if (view == monochromeChartRB) {
            settings.setColorStyle(1);
            SettingsMainFragment.updateIfNeeded();
        } else if (view == fontRegularRB) {
            // Font scale codes 1 to 3 match the checks in onResume.
            settings.setFontScale(1);
        } else if (view == fontLargeRB) {
            settings.setFontScale(2);
        } else if (view == fontLargerRB) {
            settings.setFontScale(3);
        } else if (view == inverseMonochromeRB) {
            settings.setColorStyle(2);
            SettingsMainFragment.updateIfNeeded();
        } else if (view == allowAutoRotationCB) {
            CheckBox cb = (CheckBox)view;
            settings.setAllowRotation(cb.isChecked());
        } else if (view == showFPSCB) {
            CheckBox cb = (CheckBox)view;
            settings.setShowFPS(cb.isChecked());
        } else if (view == preventSleepCB) {
            CheckBox cb = (CheckBox)view;
            settings.setPreventAutoLock(cb.isChecked());
        } else if (view == showHUDAlwaysCB) {
            settings.setShowHUDAlways(showHUDAlwaysCB.isChecked());
        } else if (view == tiltForCompassCB) {
            settings.setTiltForCompass(tiltForCompassCB.isChecked());
        } else {			// non-settings
            // Every view not matched above lands here, including the customize-toolbar row. Each
            // such click therefore commits the editor and reapplies the theme, even when no key
            // was written.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor edit = prefs.edit();
            if (view == showRedKeyboardOverlayCB)
            	edit.putBoolean("showRedKeyboardOverlay", showRedKeyboardOverlayCB.isChecked());
            else if (view == useEnglishCB)
                edit.putBoolean("UseEnglishLanguage", useEnglishCB.isChecked());
            else if (view == customizeToolbarVH.itemView) {
            	CommonFragment.addFragment(new SettingsConfigureToolbarFragment(), containerResourceID);
            }
            else if (view == displayLocationAndDateCB) 
                edit.putBoolean("DisplayLocationAndDate", displayLocationAndDateCB.isChecked());
            else if (view == displayZoomButtonsCB) 
                edit.putBoolean("DisplayZoomButtons", displayZoomButtonsCB.isChecked());
            else if (view == displayOnscreenInfoButtonCB) 
                edit.putBoolean("DisplayOnscreenInfoButton", displayOnscreenInfoButtonCB.isChecked());
            else if (view == centerSelectionOnLongPressCB) 
                edit.putBoolean("CenterSelectionOnLongPress", centerSelectionOnLongPressCB.isChecked());
            else if (view == useVoiceControlCB) 
                edit.putBoolean("VoiceControlEnabled", useVoiceControlCB.isChecked());
            // commit writes synchronously, so the new value is stored before the theme is
            // reapplied below.
            edit.commit();

            // Runs after every click in this branch, whichever key changed.
            SkySafariActivity.currentInstance.adjustUIForAppTheme();

            // notify user to restart the app to switch language
        	if (view == useEnglishCB && useEnglishCB.isChecked() != initialUseEnglishState) {
        		Locale systemLocale = SkySafariApp.getSystemLocale();
	        	// Picks the language named in the notice: the system locale when the box is now
	        	// unchecked and that locale is known, otherwise English. For example, on a French
	        	// system, checking the box names English and unchecking it names French.
	        	Locale appLocale = !useEnglishCB.isChecked() && systemLocale != null? SkySafariApp.getSystemLocale(): new Locale("en");
	        	// The format takes the app name first and the language name second.
	        	String msgStr = String.format(getString(R.string.settingsAppear_msgRestartToSwitchLanguage), getString(R.string.app_name), appLocale.getDisplayLanguage());
        		Utility.showAlert(getActivity(), msgStr, null);
        	}
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        helpFilename = "Appearance.html";
        mainView = inflater.inflate(
                                    R.layout.settings_appearance, container, false);

        installCustomTitle(getString(R.string.setappear_appearancebehaviourtitle));

        colorChartRB = (RadioButton)mainView.findViewById(R.id.settingsAppearance_colorChart);
        monochromeChartRB = (RadioButton)mainView.findViewById(R.id.settingsAppearance_monochromeChart);
        inverseMonochromeRB = (RadioButton)mainView.findViewById(R.id.settingsAppearance_inverseMonochromeChart);
        fontRegularRB = (RadioButton)mainView.findViewById(R.id.settingsAppearance_fontRegular);
        fontLargeRB = (RadioButton)mainView.findViewById(R.id.settingsAppearance_fontLarge);
        fontLargerRB = (RadioButton)mainView.findViewById(R.id.settingsAppearance_fontLarger);
        useEnglishCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_useEnglish);
        showHUDAlwaysCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_showHUDAlways);
        displayLocationAndDateCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_displayLocationAndDate);
        displayZoomButtonsCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_displayZoomButtons);
        displayOnscreenInfoButtonCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_displayOnscreenInfoButton);
        customizeToolbarVH = new SSViewHolder(mainView.findViewById(R.id.settingsAppearance_customizeToolbarBtn));
        customizeToolbarVH.text.setText(R.string.setappear_customizeToolbar);
        ambientSoundVH = new SSViewHolder(mainView.findViewById(R.id.settingsAppearance_ambientSound));
        centerSelectionOnLongPressCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_centerSelectionOnLongPress);
        useVoiceControlCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_useVoiceControl);
        soundEffectsCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_soundEffects);
        chartAnimationsCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_chartAnimations);
        allowAutoRotationCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_allowAutoRotation);
        showFPSCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_showFPS);
        preventSleepCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_preventSleep);
        tiltForCompassCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_tiltForCompass);
        showRedKeyboardOverlayCB = (CheckBox)mainView.findViewById(R.id.settingsAppearance_showRedKeyboardOverlay);

        // The red keyboard overlay checkbox is hidden under the same condition as the toolbar row.
        if (!SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO && !SkySafariApp.STAR_SEEK && !SkySafariApp.STELLA_ACCESS) {		// only these editions have the toolbar
            customizeToolbarVH.itemView.setVisibility(View.GONE);
            showRedKeyboardOverlayCB.setVisibility(View.GONE);
        }

        // The Chrome build hides the tilt, sleep and rotation options.
        if (SkySafariApp.FOR_CHROME) {
        	tiltForCompassCB.setVisibility(View.GONE);
        	preventSleepCB.setVisibility(View.GONE);
        	allowAutoRotationCB.setVisibility(View.GONE);
        }
        
        // The use-English option is offered only when the system locale is not already English.
        if (LocaleHelper.isSystemLocaleEnglish())
        	useEnglishCB.setVisibility(View.GONE);
        
        // Every widget shares this one listener, and onClick tells them apart by identity.
        colorChartRB.setOnClickListener(this);
        monochromeChartRB.setOnClickListener(this); 
        inverseMonochromeRB.setOnClickListener(this);
        fontRegularRB.setOnClickListener(this);	
        fontLargeRB.setOnClickListener(this); 
        fontLargerRB.setOnClickListener(this);
        useEnglishCB.setOnClickListener(this);
        showHUDAlwaysCB.setOnClickListener(this);
        displayLocationAndDateCB.setOnClickListener(this);
        displayZoomButtonsCB.setOnClickListener(this);
        displayOnscreenInfoButtonCB.setOnClickListener(this);
        customizeToolbarVH.itemView.setOnClickListener(this);
        ambientSoundVH.itemView.setOnClickListener(this);
        centerSelectionOnLongPressCB.setOnClickListener(this);
        useVoiceControlCB.setOnClickListener(this);
        soundEffectsCB.setOnClickListener(this);
        chartAnimationsCB.setOnClickListener(this);
        allowAutoRotationCB.setOnClickListener(this);
        showFPSCB.setOnClickListener(this);
        preventSleepCB.setOnClickListener(this);
        tiltForCompassCB.setOnClickListener(this);
        showRedKeyboardOverlayCB.setOnClickListener(this);

        // Each visibility rule here only hides, so a widget caught by any of them stays hidden.
        if (SkySafariApp.SKY_SAFARI_LITE) {
            ambientSoundVH.itemView.setVisibility(View.GONE);
            displayOnscreenInfoButtonCB.setVisibility(View.GONE);
        }
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
            chartAnimationsCB.setVisibility(View.GONE);
            preventSleepCB.setVisibility(View.GONE);
            showFPSCB.setVisibility(View.GONE);
        }
        
        // Together with the Lite rule above, the ambient sound row stays visible only when Lite is
        // not set and one of Plus, Pro, Star Seek or Stella Access is.
        if (!SkySafariApp.SKY_SAFARI_LITE && !SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO && !SkySafariApp.STAR_SEEK && !SkySafariApp.STELLA_ACCESS)
            ambientSoundVH.itemView.setVisibility(View.GONE);
        
		SensorManager sensorMgr = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Without a magnetic field sensor the tilt option stays visible but cannot be changed;
		// onResume still sets its checked state.
		if (sensor == null)
			tiltForCompassCB.setEnabled(false);

        return mainView;
    }

    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Fetched on every resume so the widgets reflect the current activity's Settings object.
        settings = SkySafariActivity.currentInstance.settings;
        // A color style outside 0 to 2, or a font scale outside 1 to 3, leaves every button of
        // that group unchecked.
        colorChartRB.setChecked(settings.getColorStyle() == 0);
        monochromeChartRB.setChecked(settings.getColorStyle() == 1);
        inverseMonochromeRB.setChecked(settings.getColorStyle() == 2);
        fontRegularRB.setChecked(settings.getFontScale() == 1);
        fontLargeRB.setChecked(settings.getFontScale() == 2);
        fontLargerRB.setChecked(settings.getFontScale() == 3);
        soundEffectsCB.setChecked(settings.isSoundEffects());
        chartAnimationsCB.setChecked(settings.isShowAnimation());
        allowAutoRotationCB.setChecked(settings.isAllowRotation());
        showFPSCB.setChecked(settings.isShowFPS());
        preventSleepCB.setChecked(settings.isPreventAutoLock());
        tiltForCompassCB.setChecked(settings.isTiltForCompass());
        showHUDAlwaysCB.setChecked(settings.isShowHUDAlways());
        
        // The extension is removed before the documents prefix is checked. An empty result shows
        // the generic none text, and a sound from the documents folder shows only its file name,
        // without the prefix.
        String removeExtSound = Utility.removeExtention(settings.getAmbientSound());
        if (removeExtSound.length() == 0)
        	removeExtSound = getString(R.string.generic_none);
        else if (removeExtSound.startsWith("${Documents}/"))
        	removeExtSound = removeExtSound.substring("${Documents}/".length());
        ambientSoundVH.text.setText(R.string.settings_opt_ambientSound);
        ambientSoundVH.detailText.setText(removeExtSound);
        
        // Defaults use the same keys onClick writes: use-English defaults to off and every other
        // option to on, so a key onClick never wrote still shows those values.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        showRedKeyboardOverlayCB.setChecked(prefs.getBoolean("showRedKeyboardOverlay", true));
        useEnglishCB.setChecked(prefs.getBoolean("UseEnglishLanguage", false));
        initialUseEnglishState = useEnglishCB.isChecked();
        displayLocationAndDateCB.setChecked(prefs.getBoolean("DisplayLocationAndDate", true));
        displayZoomButtonsCB.setChecked(prefs.getBoolean("DisplayZoomButtons", true));
        centerSelectionOnLongPressCB.setChecked(prefs.getBoolean("CenterSelectionOnLongPress", true));
        displayOnscreenInfoButtonCB.setChecked(prefs.getBoolean("DisplayOnscreenInfoButton", true));
        useVoiceControlCB.setChecked(prefs.getBoolean("VoiceControlEnabled", true));
    }
}
