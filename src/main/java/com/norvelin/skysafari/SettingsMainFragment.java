/*
 * Builds the root settings screen: a list of section headings and setting rows whose contents
 * depend on build flags, each row showing a live summary of its current value. Choosing a row
 * opens that setting's fragment, either in a side pane (two-column mode) or in place of the list
 * (single-column mode). adjustLayout switches between the two modes when the view is created and
 * on configuration changes, restoring the row last opened in the side pane from shared
 * preferences. The fragment reads the activity's Settings object in onResume and writes it back in
 * onPause. A static instance lets other code refresh the row summaries through updateIfNeeded.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelin.skysafari.gpbl.GPBLManager;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserData;

import java.util.ArrayList;

/**
 * Acts as both the list's item-click listener and the click listener for the checkbox created in
 * the lite variant of onCreateView.
 */
public class SettingsMainFragment extends CustomTitleFragment implements Constants, AdapterView.OnItemClickListener,
		CheckBox.OnClickListener {
	/**
	 * Set in onCreateView and cleared in onDestroy, so updateIfNeeded only reaches a fragment
	 * whose view has been created and not yet destroyed.
	 */
	private static SettingsMainFragment instance;

	/**
	 * One list entry: a row with a positive tag that selects its summary text and target fragment,
	 * or a section heading marked by tag -1.
	 */
	private class SettingsInfo {
		String title;
		int tag;
		
		public SettingsInfo(String title, int tag) {
			this.title = title;
			this.tag = tag;
		}	

		/**
		 * Heading constructor; the -1 tag makes getView draw a section heading and makes isEnabled
		 * reject clicks on it.
		 */
		public SettingsInfo(String title) {
			this.title = title;
			this.tag = -1;
		}
	}
	
	/**
	 * Starts as the app tint color and is darkened to 70% brightness in onCreateView.
	 */
	private int selectedTintColor;
	/**
	 * True while the list and a child pane are shown side by side; it decides where onItemClick
	 * adds fragments, which row layout getView inflates, and whether the selected row is
	 * highlighted.
	 */
	private boolean masterChildLayout;
	/**
	 * Stays false until adjustLayout has applied a layout once, so the first call runs even when
	 * the wanted mode matches the default false.
	 */
	private boolean initialized;
	private static final String SELECTED_SETTINGS_ROW_KEY = "SelectedSettingsRowKey";
	/**
	 * Index into settingsList, not a tag, so it refers to a different row whenever the row list
	 * differs between build variants. It is saved to preferences under SELECTED_SETTINGS_ROW_KEY.
	 */
	private int selectedRow;
	private CheckBox ambientSoundCB;
	private ListView mainList;
	private ArrayList<SettingsInfo> settingsList;
	/**
	 * Null until onResume copies it from the activity; getSubtextForTag and onPause both check for
	 * null because onCreateView draws rows before onResume runs.
	 */
	private Settings settings;
	private SettingsListAdapter listAdapter;

	// Tags
	private static int kCosmosCollectionSettings;
	private static int kApolloMissionsSettings;
	private static int kAmbientSoundSettings;
	private static int kDateTimeSettings;
	private static int kLocationSettings;
	private static int kCoordinatesSettings;
	private static int kPrecessionSettings;
	private static int kFormatsSettings;
	private static int kAppearanceSettings;
	private static int kNotificationsSettings;
	private static int kHorizonSkySettings;
	private static int kSolarSystemSettings;
	private static int kStarsSettings;
	private static int kDeepSkySettings;
	private static int kMilkyWaySettings;
	private static int kConstellationSettings;
	private static int kGridsAndReferenceSettings;
	private static int kHRDiagramSettings;
	private static int kScopeSetupSettings;
	private static int kScopeCESetupAndControlSettings;
	private static int kSavedSettingsSettings;
	private static int kStorageSettings;
	private static int kScopePresetsSettings;
	private static int kScopeSettings;
	private static int kScopeCEVOCommunicationSettings;
	private static int kRevertToDefaults;
	private static int kLiveskyAccountSettings;
	private static int kStoreSettings;
	private static int kPrivacySettings;

	static {
		// Numbering starts at 1, so no row tag can equal the -1 used for headings. Each value
		// comes from the order of assignment here, not the declaration order above: date/time is
		// 1, store is 23, and privacy is 30 after the skipped value.
		int tagIdx = 1;
		kDateTimeSettings = tagIdx++;
		kLocationSettings = tagIdx++;
		kCoordinatesSettings = tagIdx++;
		kPrecessionSettings = tagIdx++;
		kFormatsSettings = tagIdx++;
		kAppearanceSettings = tagIdx++;
		kNotificationsSettings = tagIdx++;
		kHorizonSkySettings = tagIdx++;
		kSolarSystemSettings = tagIdx++;
		kStarsSettings = tagIdx++;
		kDeepSkySettings = tagIdx++;
		kMilkyWaySettings = tagIdx++;
		kConstellationSettings = tagIdx++;
		kGridsAndReferenceSettings = tagIdx++;
		kHRDiagramSettings = tagIdx++;
		kScopeSetupSettings = tagIdx++;
		kScopeCESetupAndControlSettings = tagIdx++;
		kSavedSettingsSettings = tagIdx++;
		kStorageSettings = tagIdx++;
		kScopeCEVOCommunicationSettings = tagIdx++;
		kRevertToDefaults = tagIdx++;
		kLiveskyAccountSettings = tagIdx++;
		kStoreSettings = tagIdx++;
		kCosmosCollectionSettings = tagIdx++;
		kApolloMissionsSettings = tagIdx++;
		kAmbientSoundSettings = tagIdx++;
		kScopePresetsSettings = tagIdx++;
		kScopeSettings = tagIdx++;
		tagIdx++;	// 29 is not used
		kPrivacySettings = tagIdx++;
	}

	/**
	 * Shows or hides the child pane and the Done button to match the activity's wanted layout,
	 * then redraws the rows, because row layout and highlighting depend on the mode.
	 */
	private void adjustLayout() {
		if (mainView == null)
			return;
		boolean wantsTwoColumns = AppActivity.currentActivity.wantMasterChildLayout();
		// After the first run, nothing is done unless the wanted mode differs from the current
		// one. This keeps a configuration change that leaves the mode the same from reopening the
		// saved row.
		if (initialized && wantsTwoColumns == masterChildLayout)	
			return;
		boolean wasTwoColumns = masterChildLayout;
		masterChildLayout = wantsTwoColumns;
		
		if (masterChildLayout) {	// two columns
			if (doneBtn != null)
				doneBtn.setVisibility(View.GONE);
			mainView.findViewById(R.id.mainSettings_childSeparator).setVisibility(View.VISIBLE);
			mainView.findViewById(R.id.mainSettings_childContentView).setVisibility(View.VISIBLE);
	
			// Select the saved row on the right
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Defaults to position 1 when nothing has been saved yet.
			selectedRow = pref.getInt(SELECTED_SETTINGS_ROW_KEY, 1);
			// Opens the restored row in the child pane; onItemClick only reads the position, so
			// the null view arguments are harmless. A position that holds a heading or the revert
			// row produces no fragment.
			onItemClick(null, null, selectedRow, 0);
			mainList.smoothScrollToPosition(selectedRow);
		} else {				// one column
			// Only a switch from two columns back to one pops child fragments; the first call in
			// single-column mode has none to pop.
			if (wasTwoColumns) {			// was two columns
				// Pop any fragments on child content view
				CommonFragment.popToFragmentNamed(this.getClass().getName());
			}
			if (doneBtn != null)
				doneBtn.setVisibility(View.VISIBLE);
			mainView.findViewById(R.id.mainSettings_childSeparator).setVisibility(View.GONE);
			mainView.findViewById(R.id.mainSettings_childContentView).setVisibility(View.GONE);
		}
		
		// The adapter ignores observer registration, so notifyDataSetChanged alone never reaches
		// the ListView. invalidateViews is what makes it call getView again.
		listAdapter.notifyDataSetChanged();
		mainList.invalidateViews();
		initialized = true;
	}
	
	/**
	 * Returns the short value summary shown under a row's title by testing the tag against each
	 * constant in turn. Unknown tags, and every tag while settings is still null, give an empty
	 * string.
	 */
	private String getSubtextForTag(int tag) {
		if (settings == null)
			return "";

		if (tag == kCosmosCollectionSettings)
			return GPBLManager.isGPBLPurchased("com.norvelin.skysafari5.cosmosbundle") ? getString(R.string.store_purchased) : getString(R.string.store_not_purchased);
		else if (tag == kApolloMissionsSettings)
			return GPBLManager.isGPBLPurchased("com.norvelin.skysafari6lite.apollo_missions") ? getString(R.string.store_purchased) : getString(R.string.store_not_purchased);
		else if (tag == kAmbientSoundSettings) {
			// After removeExtention, an empty name shows the "none" label. A name under the
			// documents prefix has its 13-character "${Documents}/" prefix cut, so
			// "${Documents}/Rain" becomes "Rain".
			String ambientSoundSetting = Utility.removeExtention(settings.getAmbientSound());
			if (ambientSoundSetting.length() == 0)
				ambientSoundSetting = getString(R.string.generic_none);
			else if (ambientSoundSetting.startsWith("${Documents}/"))
				ambientSoundSetting = ambientSoundSetting.substring(13);
			return ambientSoundSetting;
		} else if (tag == kDateTimeSettings) {
			String subtext = getString(R.string.settings_main_currenttime);
			// Real-time mode shows the fixed "current time" label; otherwise the chart's Julian
			// date is formatted as local date and time.
			if (!settings.isRealTime()) {
				double jd = SkyChart.getJulianDate();
				subtext = SkyChart.formatLocalDateTime(jd);
			}
			return subtext;
		} else if (tag == kLocationSettings)
			return settings.getLocationName();
		else if (tag == kCoordinatesSettings) {
			// In the lite variant this row shows the chart field angle instead of the coordinate
			// system, e.g. a converted value of 60 gives "60.0º".
			if (SkySafariApp.SKY_SAFARI_LITE)
				return String.format("%4.1f\u00ba", AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle()));
			int coords = SkyChart.getCoordinates();
			String coordsStr = "";
			// Codes 1 to 4 map to equatorial, horizon, ecliptic and galactic labels; any other
			// code leaves the summary empty.
			if (coords == 2)
				coordsStr = getString(R.string.generic_horizon);	
			else if (coords == 1)
				coordsStr = getString(R.string.generic_equatorial);
			else if (coords == 3)
				coordsStr = getString(R.string.generic_ecliptic);
			else if (coords == 4)
				coordsStr = getString(R.string.generic_galactic);
			return coordsStr;
		} else if (tag == kPrecessionSettings)
			return SkyChart.getDoPrecession() ? getString(R.string.settings_currentepoch) : String.format("%.1f", AstroLib.AAJDToJulianYear(SkyChart.getPrecessionEpoch()));
		else if (tag == kFormatsSettings) {
			String fmtStr = SkyChart.getLocalTimeFormat();
			// The AM/PM label is chosen only when the format contains "%p"; e.g. "%H:%M" shows the
			// 24-hour label, while "%I:%M %p" shows AM/PM.
			int textId = (!fmtStr.contains("%p")) ? R.string.settings_hourformat24 : R.string.settings_hourformatampm;
			return getString(textId);
		} else if (tag == kAppearanceSettings) {
			String colorStr = "";
			if (settings.getColorStyle() == 0)
				colorStr = getString(R.string.settings_colorchart);
			else if (settings.getColorStyle() == 1)
				colorStr = getString(R.string.settings_monochromechart);
			else if (settings.getColorStyle() == 2)
				colorStr = getString(R.string.settings_inversemonochrome);
			return colorStr;
		} else if (tag == kNotificationsSettings) {
			String notifStr = "";
			return notifStr;
		} else if (tag == kHorizonSkySettings) {
			String settingStr = "";
			if (!SkyChart.getDrawHorizon())
				settingStr = getString(R.string.generic_app_off);
			else if(SkyChart.getHorizonStyle() == 1)
				settingStr = getString(R.string.generic_app_transparent);
			else if (SkyChart.getHorizonStyle() == 2)
				settingStr = getString(R.string.generic_app_translucent);
			else if (SkyChart.getHorizonStyle() == 3)
				settingStr = getString(R.string.generic_app_opaque);
			else if (SkyChart.getHorizonStyle() == 4)
				settingStr = getString(R.string.generic_app_realistic);
			return settingStr;
		} else if (tag == kSolarSystemSettings) {
			// The first true test in this chain wins: off, then surfaces, grids, phases (shading
			// above 0) and names, else plain "on". A chart with textures and labels both on shows
			// only the surfaces label.
			String solarSystemStr = !SkyChart.getDrawPlanets() ? getString(R.string.generic_app_off) :
				SkyChart.getDrawPlanetTextures() ? getString(R.string.settings_solar_surfaces) :
				SkyChart.getDrawPlanetGrids() ? getString(R.string.settings_solar_grids) :
				SkyChart.getPlanetShading() > 0 ? getString(R.string.settings_solar_phases) :
				SkyChart.getDrawPlanetLabels() ? getString(R.string.settings_solar_names) :
					getString(R.string.generic_app_on_uppercase);
			return solarSystemStr;
		} else if (tag == kStarsSettings) {
			String starMess = !SkyChart.getDrawStars() ? getString(R.string.generic_app_off) :
				String.format(getString(R.string.settings_magnitude_format), SkyChart.getStarMagnitudeLimit());
			return starMess;
		} else if (tag == kDeepSkySettings) {
			String deepMess = !SkyChart.getDrawDeepSkyObjects() ? getString(R.string.generic_app_off) :
				String.format(getString(R.string.settings_magnitude_format), SkyChart.getDeepSkyMagnitudeLimit());
			return deepMess;
		} else if (tag == kMilkyWaySettings) {
			String settingStr = "";
			if (!SkyChart.getDrawMilkyWay())
				settingStr = getString(R.string.generic_app_off);
			else if (SkyChart.getMilkyWayStyle() == 1)
				settingStr = getString(R.string.settings_milky_framed);
			else if (SkyChart.getMilkyWayStyle() == 2)
				settingStr = getString(R.string.ettings_milky_filled);
			else if (SkyChart.getMilkyWayStyle() == 3)
				settingStr = getString(R.string.ettings_milky_realistic);
			else if (SkyChart.getMilkyWayStyle() == 4)
				settingStr = getString(R.string.ettings_milky_haplha);
			else if (SkyChart.getMilkyWayStyle() == 5)
				settingStr = getString(R.string.ettings_milky_2massir);
			else if (SkyChart.getMilkyWayStyle() == 7)
				settingStr = getString(R.string.ettings_milky_irasir);
			else if (SkyChart.getMilkyWayStyle() == 6)
				settingStr = getString(R.string.ettings_milky_wiseir);
			else if (SkyChart.getMilkyWayStyle() == 8)
				settingStr = getString(R.string.ettings_milky_microwave);
			else if (SkyChart.getMilkyWayStyle() == 9)
				settingStr = getString(R.string.ettings_milky_haslamradio);
			else if (SkyChart.getMilkyWayStyle() == 10)
				settingStr = getString(R.string.ettings_milky_labradio);
			else if (SkyChart.getMilkyWayStyle() == 11)
				settingStr = getString(R.string.ettings_milky_xray);
			else if (SkyChart.getMilkyWayStyle() == 12)
				settingStr = getString(R.string.settings_milky_gammaray);
			return settingStr;
		} else if (tag == kConstellationSettings) {
			String settingStr = "";
			// Joins each enabled line or figure style with '+', e.g. traditional lines plus
			// boundaries gives the two labels joined as "A+B". If drawing is on but all four
			// styles are off, the "none" label is shown.
			if (!SkyChart.getDrawConstellations())
				settingStr = getString(R.string.generic_app_off);
			else {
				if (SkyChart.getDrawConstellationTraditionalLines())
					settingStr += getString(R.string.settings_constallations_traditional);
				if (SkyChart.getDrawConstellationModernLines()) {
					if (settingStr.length() != 0)
						settingStr += '+';
					settingStr += getString(R.string.settings_constallations_modern);
				}
				if (SkyChart.getDrawConstellationImages()) {
					if (settingStr.length() != 0)
						settingStr += '+';
					settingStr += getString(R.string.settings_constallations_mythical);
				}
				if (SkyChart.getDrawConstellationBoundaries()) {
					if (settingStr.length() != 0)
						settingStr += '+';
					settingStr += getString(R.string.settings_constallations_boundaries);
				}
				if (settingStr.length() == 0)
					settingStr = getString(R.string.generic_app_none);
			}
			return settingStr;			
		} else if (tag == kGridsAndReferenceSettings) {
			String gridsStr = "";
			
			// Only the first enabled grid is named, in the order horizon, equatorial, ecliptic,
			// galactic. With grids on but none of the four enabled, the summary is empty.
			if (!SkyChart.getDrawGrids())
				gridsStr = getString(R.string.generic_app_off);
			else if (SkyChart.getDrawHorizonGrid())
				gridsStr = getString(R.string.settings_grid_horizon);
			else if (SkyChart.getDrawEquatorialGrid())
				gridsStr = getString(R.string.settings_grid_equatorial);
			else if (SkyChart.getDrawEclipticGrid())
				gridsStr = getString(R.string.settings_grid_ecliptic);
			else if (SkyChart.getDrawGalacticGrid())
				gridsStr = getString(R.string.settings_grid_galactic);
			
			return gridsStr;
		} else if (tag == kHRDiagramSettings) {
			// The two axis settings come back through MutableInt out-parameters filled by
			// getHRDiagramProperties.
			MutableInt xAxisSettingMI = new MutableInt();
			MutableInt yAxisSettingMI = new MutableInt();
			SkyChart.getHRDiagramProperties(xAxisSettingMI, yAxisSettingMI);
			String xRes = "";
			if (xAxisSettingMI.value == 0)
				xRes = getString(R.string.setHRDiagram_color);
			else if (xAxisSettingMI.value == 1)
				xRes = getString(R.string.setHRDiagram_temperature);
			else if (xAxisSettingMI.value == 2)
				xRes = getString(R.string.setHRDiagram_spectrum);
			
			String yRes = yAxisSettingMI.value == 0 ? getString(R.string.setHRDiagram_absoluteMagnitude) : 
				yAxisSettingMI.value == 1 ? getString(R.string.setHRDiagram_visualMagnitude) :
				yAxisSettingMI.value == 2 ? getString(R.string.setHRDiagram_luminosity) : "";
			// Shows the y axis first, e.g. y=0 and x=1 give the absolute-magnitude label, " / ",
			// then the temperature label. An unknown code leaves that side blank.
			return String.format("%s / %s", yRes, xRes);
		} else if (tag == kScopePresetsSettings) {
			EquipmentSettings selScopeSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();		
			return selScopeSettings.getName();
		} else if (tag == kScopeSetupSettings) {
			if (settings.isScopeTiltToSlew())
				return getString(R.string.setscope_tiltToSlew);
			else if (settings.isScopeSaveLogFile())
				return getString(R.string.setscope_savelogfile);
			else
				return "";
		} else if (tag == kScopeCESetupAndControlSettings) {
			EquipmentSettings selScopeSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();		
			return selScopeSettings.setupAndControlStr();					
		} else if (SCParse.doesParse() && (tag == kSavedSettingsSettings)) {
			int numSettings = UserData.currentUserData().getSavedSettings().size();
			return String.format(getString(R.string.settings_mess_savedsettings), numSettings);	
		} else if (tag == kStorageSettings) {
			return getString(SCParse.inst().getUserNotBackingUp() ?  R.string.setstorage_notBackingUp : R.string.setstorage_backingUp);
		} else if (SCParse.doesParse() && (tag == kLiveskyAccountSettings)) {
			SCParseUser user = SCParseUser.currentUser();
			return user.isSignedUp() ? user.getEmail() : getString(R.string.settings_mess_signUpForLiveSky);
		} else if (tag == kStoreSettings) {
			// Shows the number of purchased SKUs through a format string, e.g. 2 purchases fill
			// the format with 2.
			int numPurchases = GPBLManager.getPurchasedSKUs().size();
			return String.format(getString(R.string.store_numPurchases), numPurchases);	
		}			
		
		return "";
	}
	
	public boolean isMasterChildLayout() {
		return masterChildLayout;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Published before any rows exist. updateIfNeeded only refreshes in two-column mode, which
		// adjustLayout sets at the end of this method.
		instance = this;
        mainView = inflater.inflate(R.layout.main_settings, container, false);
        installCustomTitle(getString(R.string.settings_title));
        
        SavedSettingsMgr.scanForSavedSettings();
       
        // Each row's position here is what onItemClick and the saved preference refer to, so
        // inserting or removing a row shifts which row a stored position reopens. A heading entry
        // (title only) starts each section.
        settingsList = new ArrayList<SettingsInfo>();
               // Three variants build different row sets: the lite flag, the portal flag, and the
               // full list. Inside the full list, the store and HR diagram rows are added only for
               // the plus and pro flags.
               if (SkySafariApp.SKY_SAFARI_LITE) {
    		ambientSoundCB = new CheckBox(getActivity());
    		ambientSoundCB.setText(getString(R.string.SettingsAmbientSoundFragmentTitle));
    		ambientSoundCB.setOnClickListener(this);
    		
        	settingsList.add(new SettingsInfo(getString(R.string.settings_opt_apolloMissions), kApolloMissionsSettings));
        	settingsList.add(new SettingsInfo(getString(R.string.settings_opt_cosmosCollection), kCosmosCollectionSettings));
        	settingsList.add(new SettingsInfo(getString(R.string.settings_opt_ambientSound), kAmbientSoundSettings));

            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_timeloc)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_datetime), kDateTimeSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_location), kLocationSettings));
            
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_displayopt)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_appearencebehav), kAppearanceSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_horizonsky), kHorizonSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_solarsystem), kSolarSystemSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_stars), kStarsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_deepsky), kDeepSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_milkyway), kMilkyWaySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_constellations), kConstellationSettings));
            
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_userdata)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_saverestoresettings), kSavedSettingsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_storage), kStorageSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_account)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_livesky), kLiveskyAccountSettings));
        } else if (SkySafariApp.SKY_PORTAL) {
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_timeloc)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_datetime), kDateTimeSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_location), kLocationSettings));
            
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_displayopt)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_appearencebehav), kAppearanceSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_horizonsky), kHorizonSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_solarsystem), kSolarSystemSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_stars), kStarsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_deepsky), kDeepSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_milkyway), kMilkyWaySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_constellations), kConstellationSettings));
            
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_telescope)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_setupcontrol), kScopeCESetupAndControlSettings));
            if (SkySafariApp.SKY_PORTAL)
            	settingsList.add(new SettingsInfo(getString(R.string.settings_opt_communication), kScopeCEVOCommunicationSettings));
            
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_userdata)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_saverestoresettings), kSavedSettingsSettings));
       } else {
            if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO)
             	settingsList.add(new SettingsInfo(getString(R.string.settings_opt_store), kStoreSettings));
            
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_timecoordinates)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_datetime), kDateTimeSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_location), kLocationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_coordinates), kCoordinatesSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_precession), kPrecessionSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_formats), kFormatsSettings));
            
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_displayopt)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_appearencebehav), kAppearanceSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_notifications), kNotificationsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_horizonsky), kHorizonSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_solarsystem), kSolarSystemSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_stars), kStarsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_deepsky), kDeepSkySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_milkyway), kMilkyWaySettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_constellations), kConstellationSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_gridreference), kGridsAndReferenceSettings));
            if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO)
            	settingsList.add(new SettingsInfo(getString(R.string.settings_opt_hrdiagram), kHRDiagramSettings));

            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_telescope)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_presets), kScopePresetsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_telsettings), kScopeSettings));
          
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_userdata)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_saverestoresettings), kSavedSettingsSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_storage), kStorageSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_account)));	// new section
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_livesky), kLiveskyAccountSettings));
            settingsList.add(new SettingsInfo(getString(R.string.settings_opt_privacy), kPrivacySettings));
           
            settingsList.add(new SettingsInfo(getString(R.string.setsaved_revertcharttofactory), kRevertToDefaults));
        }
               
        // The built-in dividers are removed. Rows are clickable through this fragment's
        // onItemClick, but headings are blocked by the adapter's isEnabled.
        mainList = (ListView) mainView.findViewById(R.id.mainSettings_mainList);
        mainList.setDivider(null);
        mainList.setOnItemClickListener(this);
        listAdapter = new SettingsListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);
  
        // Darken the tint color for the selected row
        float[] hsv = new float[3];
        selectedTintColor = AppActivity.getTintColor();
		Color.colorToHSV(selectedTintColor, hsv);
        // Scales the HSV value to 70% and keeps hue and saturation, e.g. a brightness of 0.8
        // becomes 0.56.
        hsv[2] *= 0.7f;
		int newColor = Color.HSVToColor(hsv);
		selectedTintColor = newColor;
		
		// Must run after mainList and listAdapter exist, because adjustLayout may call onItemClick
		// and refresh the list.
		adjustLayout();
        
        return mainView;
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		// Lets the activity refresh its UI from the current settings once this screen is gone; it
		// is skipped if the activity has no settings object.
		if (SkySafariActivity.currentInstance.settings != null)
			SkySafariActivity.currentInstance.settings.updateUIAfterReadingSettings(false);
	}

	@Override 
	public void onItemClick(AdapterView<?> av, View v, final int position, long resid) {
		CustomTitleFragment fragment = null;
    	// Header rows reach this method only through adjustLayout's direct call; their -1 tag
    	// matches no branch, so nothing is opened.
    	int tag = settingsList.get(position).tag;
       
		if (tag == kCosmosCollectionSettings)
			fragment = new CosmosCollectionFragment();
		else if (tag == kApolloMissionsSettings)
			fragment = new ApolloMissionsStoreFragment();
		else if (tag == kAmbientSoundSettings)
			fragment = new SettingsAmbientSoundFragment();
		else if (tag == kDateTimeSettings)
        	fragment = new SettingsTimeDateFragment();
        else if (tag == kLocationSettings) {
        	// In orbit mode the location screen is refused with an alert and the method returns
        	// before any fragment or selection change.
        	if (SkyChart.inOrbitMode()) {
        		Utility.showAlert(getActivity(), getString(R.string.settings_err_locationinOrbit), null);
        		return;
        	} else
        		fragment = new SettingsLocationFragment();
		} else if (tag == kCoordinatesSettings)
        	fragment = new SettingsCoordinatesFragment();
        else if (tag == kPrecessionSettings)
        	fragment = new SettingsPrecessionFragment();
        else if (tag == kFormatsSettings)
        	fragment = new SettingsFormatsFragment();
        else if (tag == kAppearanceSettings)
        	fragment = new SettingsAppearanceFragment();
        else if (tag == kNotificationsSettings)
        	fragment = new SettingsNotificationsFragment();
        else if (tag == kHorizonSkySettings) {
        	if (SkyChart.inOrbitMode()) {
        		Utility.showAlert(getActivity(), getString(R.string.settings_err_horizoninorbit), null);
        		return;
        	} else
    			fragment = new SettingsHorizonAndSkyFragment();
        } else if (tag == kSolarSystemSettings)
        	fragment = new SettingsSolarSystemFragment();
        else if (tag == kStarsSettings)
        	fragment = new SettingsStarsFragment();
        else if (tag == kDeepSkySettings)
        	fragment = new SettingsDeepSkyFragment();
        else if (tag == kMilkyWaySettings)
        	fragment = new SettingsMilkyWayFragment();
        else if (tag == kConstellationSettings)
        	fragment = new SettingsConstellationsFragment();
        else if (tag == kGridsAndReferenceSettings)
        	fragment = new SettingsGridsAndRefFragment();
        else if (tag == kHRDiagramSettings)
        	fragment = new SettingsHRDiagramFragment();
        else if (tag == kScopePresetsSettings)
        	fragment = new EquipmentSettingsListFragment();
        else if (tag == kScopeSettings)
        	fragment = new SettingsScopeSetupFragment();
        else if (tag == kScopeCESetupAndControlSettings) {
        	// Opens only when an open telescope of the ScopeType tested here is connected.
        	// Otherwise an alert is shown, fragment stays null and the selection is unchanged.
        	if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX && Telescope.isTelescopeOpen())
        		fragment = new SettingsSkyPortalScopeSetupAndControlFragment();
        	else 		
        		Utility.showAlert(getActivity(), getString(R.string.settings_err_notconnectedtoscope), null);
 		} else if (tag == kScopeCEVOCommunicationSettings)
        	fragment = new ScopeSkyPortalCommunicationFragment();
    	else if (tag == kSavedSettingsSettings)
    		fragment = new SavedSettingsFragment();
    	else if (tag == kStorageSettings)
    		fragment = new SettingsStorageFragment();
        else if (tag == kRevertToDefaults)
        	Utility.revertToDefaults(this);
       else if (tag == kLiveskyAccountSettings)
    	   fragment = new LiveSkyAccountFragment();
       else if (tag == kStoreSettings)
    	   fragment = new StoreFragment();
       else if (tag == kPrivacySettings)
      	   fragment = new PrivacySettingsFragment();
        
        // The revert row and rejected cases leave fragment null, so they neither change the
        // selection nor push anything.
        if (fragment != null) {
        	if (masterChildLayout) {
        		// Clears whatever is already in the child pane so only one child fragment sits
        		// beside the list at a time.
        		CommonFragment.popToFragmentNamed(this.getClass().getName());
        		CommonFragment.addFragment(fragment, R.id.mainSettings_childContentView);
        		selectedRow = position;
        		SharedPreferences  pref = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        		SharedPreferences.Editor editor = pref.edit();
        		editor.putInt(SELECTED_SETTINGS_ROW_KEY, selectedRow);
        		// commit writes synchronously, so the row is stored before a layout change could
        		// call adjustLayout and read it back.
        		editor.commit();
        		// Redraws every row so the highlight moves from the old selected position to the
        		// new one.
        		listAdapter.notifyDataSetChanged();
            	mainList.invalidateViews();
       		} else
        		CommonFragment.addFragment(fragment, R.id.mainSettings_mainContentView);
       }
 	}
	
	// List adapter for the settings rows and section headings
	private class SettingsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return settingsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
        	// A fresh view is inflated for every call and convertView is never reused. Because of
        	// this, rows that are not selected need no explicit color reset.
        	LayoutInflater inflater = getActivity().getLayoutInflater();
            View v; 
            
            final SettingsInfo settingInfo = settingsList.get(position);
            // A negative tag marks a section heading, matching the single-argument SettingsInfo
            // constructor.
            boolean isMainHeader = settingInfo.tag < 0;
            
    		if (isMainHeader) {
				v = inflater.inflate(R.layout.list_section_heading, null, true);
				TextView textView = (TextView) v.findViewById(R.id.listSection_mainText);				
				textView.setText(settingInfo.title);
				// Enlarges the text by 10% on this flag, e.g. 20px becomes 22px.
				if (SkySafariApp.FOR_CHROME)
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize()*1.1f);
    		} else if (settingInfo.tag == kRevertToDefaults) {
				v = inflater.inflate(R.layout.revert_to_default_row, null, true);
				SSButton btn = (SSButton) v.findViewById(R.id.mainSettings_revertToDefaults);
				// The revert row carries its own button, which runs the same revert that
				// onItemClick does for this tag.
				btn.setOnClickListener(  button -> Utility.revertToDefaults(SettingsMainFragment.this));
			} else {
				// Two-column mode uses a separate row layout; this is why adjustLayout must redraw
				// the rows after a mode switch.
				if (masterChildLayout)
					v = inflater.inflate(R.layout.main_settings_row_tablet, null, true);
				else
					v = inflater.inflate(R.layout.main_settings_row, null, true);
				TextView textView = (TextView) v.findViewById(R.id.ssviewholder_item_text);
				TextView detailView = (TextView) v.findViewById(R.id.ssviewholder_item_detail_text);
				ImageView iv = (ImageView) v.findViewById(R.id.ssviewholder_item_icon);
				
	            textView.setText(settingInfo.title);

	            // Recomputed on every getView call, so a redrawn row always shows the current
	            // value.
	            detailView.setText(getSubtextForTag(settingInfo.tag));
	            
	    		if (masterChildLayout) {
	    			// The highlight is drawn only in two-column mode, where the selected row
	    			// matches what the child pane shows.
	    			if (position == selectedRow) {
	    				v.setBackgroundColor(Utility.colorFromAttr(R.attr.colorCustomOutlineDark));
	    				textView.setTextColor(getResources().getColor(R.color.color_onprimary_csl, getActivity().getTheme()));
	    				detailView.setTextColor(getResources().getColor(R.color.color_onprimary_alpha87_csl, getActivity().getTheme()));
	    			}
	    		} 
				if (SkySafariApp.FOR_CHROME) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize()*1.1f);			
					detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailView.getTextSize()*1.1f);
				}

				// Only the two purchasable-content rows show an icon; all other rows hide the
				// image view.
				if (settingInfo.tag == kCosmosCollectionSettings)
					iv.setImageDrawable(SkySafariActivity.currentInstance.getResources().getDrawable(R.drawable.menu_icon_gyroscope));
				else if (settingInfo.tag == kApolloMissionsSettings)
					iv.setImageDrawable(SkySafariActivity.currentInstance.getResources().getDrawable(R.drawable.store_apollo_missions));
				else
					iv.setVisibility(View.GONE);
			}
            return v;
        }
 
        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled for each position, which is how
            // heading rows are made unclickable.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows with a tag of 0 or above are clickable; headings with -1 are not.
			return settingsList.get(position).tag >= 0 ? true : false;
		}

		/**
		 * Registration is dropped, so data-change notifications never reach the ListView; callers
		 * pair notifyDataSetChanged with invalidateViews.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getItemViewType(int position) {
			// -1 is the ListView value for ignoring a view type, so rows are never handed back as
			// convertView, which fits getView inflating every row.
			return -1;
		}
    }

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		// Rotation or resizing may switch between one and two columns; adjustLayout returns early
		// if the mode is unchanged.
		adjustLayout();
	}

    @Override
    public void onPause() {
       super.onPause();
     // Writes the shared settings back when the screen is paused; it is skipped before the first
     // onResume has set settings.
     if (settings != null)
			settings.saveToDefaults();
 	}			

	@Override
	public void onResume() {
	  super.onResume();
	  // Takes the activity's current Settings object, then redraws so every summary is recomputed
	  // against it.
	  settings = SkySafariActivity.currentInstance.settings;
	  listAdapter.notifyDataSetChanged();
      mainList.invalidateViews();
	}

	/**
	 * Lets other screens refresh the row summaries. It acts only while this fragment exists and is
	 * in two-column mode; in single-column mode the refresh happens in onResume instead.
	 */
	public static void updateIfNeeded() {
		if (instance != null && instance.isMasterChildLayout()) {
			instance.listAdapter.notifyDataSetChanged();
			instance.mainList.invalidateViews();
		}
		
	}
}
