/*
 * Settings screen for how the solar system is drawn. onCreateView finds the widgets, makes this
 * fragment the one click listener for all of them and hides rows according to the build flags.
 * onResume copies every current value from SkyChart into the widgets. onClick writes each change
 * straight back to SkyChart, or opens a LiveAdjustFragment for numeric values. A button starts an
 * orbital elements download: prepareBtnForUpdate saves the button label in oldText and registers
 * this fragment as the downloader's callback, and elementsDownloadDone later puts the label back
 * and refreshes the last-update text.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvelin.skysafari.scparse.UserData;

public class SettingsSolarSystemFragment extends CustomTitleFragment implements View.OnClickListener, ElementsDownloaderCallback {
        
    private CheckBox showPlanetsCB;
    private CheckBox withGridsCB;
    private CheckBox withAxesCB;
    private CheckBox withPhasesCB;
    private CheckBox withAtmospheresCB;
    private CheckBox withSurfacesCB;
    private CheckBox withSurfaceFeaturesCB;
    private CheckBox showAsteroidsCB;
    private CheckBox showCometsCB;
    private CheckBox showSatellitesCB;
    private CheckBox withNamesCB;
    private CheckBox withMinorBodyNamesCB;
    private CheckBox withMinorMoonsCB;
    private CheckBox withPlanetOrbitsCB;
    private CheckBox withMoonOrbitsCB;
    private CheckBox withOrbitIfSelectedCB;
    private CheckBox withPathIfSelectedCB;
    private CheckBox showShadowCirclesCB;
    /**
     * One row holding a checkbox, a detail text and a right icon. The checkbox switches the Great
     * Red Spot longitude override on or off, and tapping the rest of the row opens the adjuster.
     */
    private SSViewHolder overrideJupiterGRSVH;
    private SSViewHolder magLimitVH;
    private SSViewHolder planetScaleVH;
    private SSViewHolder moonScaleVH;
    private Button updateOrbitalElementsBtn;
    private TextView lastUpdateTimeLabel;
    
    private CharSequence oldText;   // Used to preserve previous button text
    
    /**
     * Non-null only from the moment updateOrbitalElements starts a download here until
     * elementsDownloadDone.
     */
    private ElementsDownloader elementsDownloader;
    
    // True while this fragment is registered as the downloader's callback
    private boolean callbackRegistered;
    
    private Settings settings;  // Reference to main settings object
    
    public SettingsSolarSystemFragment() {
    }
    
    /**
     * Every planet sub-option follows the showPlanets checkbox, but the asteroid, comet,
     * satellite, orbit-if-selected and shadow checkboxes do not. For example, with planets shown
     * and orbit mode on, all planet options are enabled except path-if-selected.
     */
    private void enableButtons(){
    	boolean planetsGridsAxesVisible;
    	planetsGridsAxesVisible = showPlanetsCB.isChecked();
    	withGridsCB.setEnabled(planetsGridsAxesVisible);
        withAxesCB.setEnabled(planetsGridsAxesVisible);
        withPhasesCB.setEnabled(planetsGridsAxesVisible);
        withAtmospheresCB.setEnabled(planetsGridsAxesVisible);
        withSurfacesCB.setEnabled(planetsGridsAxesVisible);
        withSurfaceFeaturesCB.setEnabled(planetsGridsAxesVisible);
        withPlanetOrbitsCB.setEnabled(planetsGridsAxesVisible);
        withNamesCB.setEnabled(planetsGridsAxesVisible);
        withMoonOrbitsCB.setEnabled(planetsGridsAxesVisible);
        withMinorMoonsCB.setEnabled(planetsGridsAxesVisible);
        // Path-if-selected also needs SkyChart to be out of orbit mode, so it is enabled only when
        // both conditions hold.
        boolean shouldEnabledPath = true;
        if (SkyChart.inOrbitMode()){
        	shouldEnabledPath = false;
        }
        withPathIfSelectedCB.setEnabled(planetsGridsAxesVisible && shouldEnabledPath);
    }
    
    /**
     * The clicked view is matched by identity against the stored widgets. A checkbox has already
     * toggled when its click arrives, so isChecked() gives the new value. Only the planets, grids,
     * phases and names branches also call SettingsMainFragment.updateIfNeeded.
     */
    public void onClick(View v) {
        if (v == showPlanetsCB){
        	SkyChart.setDrawPlanets(showPlanetsCB.isChecked());
        	// Runs after setDrawPlanets so that the dependent checkboxes are enabled or disabled
        	// to match at once.
        	enableButtons();
        	SettingsMainFragment.updateIfNeeded();
        } else if (v == withGridsCB) {
        	SkyChart.setDrawPlanetGrids(withGridsCB.isChecked());
        	SettingsMainFragment.updateIfNeeded();
        } else if (v == withAxesCB){ //planet axes
        	SkyChart.setDrawPlanetAxes(withAxesCB.isChecked());
        } else if (v == withPhasesCB){ //planet shading
            // Shading is stored as an int: checked writes 1 and unchecked writes 0. onResume
            // treats any value above 0 as checked.
            SkyChart.setPlanetShading(withPhasesCB.isChecked() ? 1 : 0);
            SettingsMainFragment.updateIfNeeded();
        } else if (v == withAtmospheresCB){
            SkyChart.setDrawPlanetAtmospheres(withAtmospheresCB.isChecked());
        } else if (v == withSurfacesCB){
            SkyChart.setDrawPlanetTextures(withSurfacesCB.isChecked());
        } else if (v == withSurfaceFeaturesCB){
            SkyChart.setDrawPlanetFeatures(withSurfaceFeaturesCB.isChecked());
        } else if (v == withNamesCB){
            SkyChart.setDrawPlanetLabels(withNamesCB.isChecked());
            SettingsMainFragment.updateIfNeeded();
        } else if (v == withMinorMoonsCB){
            SkyChart.setDrawMinorMoons(withMinorMoonsCB.isChecked());
        } else if (v == overrideJupiterGRSVH.cb){
        	boolean override = overrideJupiterGRSVH.cb.isChecked();
        	float longitude = SkyChart.kJupiterGRSLongitudeUseCalculated;
        	// Calculated for the chart's current Julian date and converted from radians to
        	// degrees. It is worked out on every click, even when a stored override is used.
        	float longitudeDefault = (float) AstroLib.RAD_TO_DEG(AstroLib.AAJupiterGRSLongitude(SkyChart.getJulianDate()));
        	if (override){
                longitude = SkyChart.getJupiterGRSLongitudeOverride();
                if (longitude == SkyChart.kJupiterGRSLongitudeUseCalculated) 
                	longitude = longitudeDefault;
                SkyChart.setJupiterGRSLongitudeOverride(longitude);
        	} else {
        		SkyChart.setJupiterGRSLongitudeOverride(longitude);
        		// Show the calculated longitude when not overriding
        		longitude = longitudeDefault;
        	}
        	// The icon and detail text are enabled only while the override is on, which matches
        	// how onResume sets them.
        	overrideJupiterGRSVH.rightIcon.setEnabled(override);
        	overrideJupiterGRSVH.detailText.setEnabled(override);
        	overrideJupiterGRSVH.detailText.setText(String.format(getString(R.string.setsolar_jupiterGRSLongitudeFormat), longitude));
        } else if (v == overrideJupiterGRSVH.itemView){
            LiveAdjustFragment laf = new LiveAdjustFragment();
            laf.propertyName = LiveAdjustFragment.JUPITER_GRS_LONGITUDE_OVERRIDE_KEY;
            laf.title = getString(R.string.setsolar_jupiterGRSLongitude);
            CommonFragment.addFragment(laf, containerResourceID);
        } else if (v == showAsteroidsCB){
            SkyChart.setDrawAsteroids(showAsteroidsCB.isChecked());
        } else if (v == showCometsCB){
            SkyChart.setDrawComets(showCometsCB.isChecked());
        } else if (v == showSatellitesCB){
            SkyChart.setDrawSatellites(showSatellitesCB.isChecked());
        } else if (v == withMinorBodyNamesCB){
            SkyChart.setDrawMinorBodyLabels(withMinorBodyNamesCB.isChecked());
        } else if (v == withPlanetOrbitsCB){
            SkyChart.setDrawPlanetOrbits(withPlanetOrbitsCB.isChecked());
        } else if (v == withMoonOrbitsCB){
            SkyChart.setDrawMoonOrbits(withMoonOrbitsCB.isChecked());
        } else if (v == withOrbitIfSelectedCB){
            SkyChart.setDrawSelectedObjectOrbit(withOrbitIfSelectedCB.isChecked());
        } else if (v == withPathIfSelectedCB){
            SkyChart.setDrawSelectedObjectPath(withPathIfSelectedCB.isChecked());
        } else if (v == showShadowCirclesCB){
            SkyChart.setDrawEarthMoonShadowCircles(showShadowCirclesCB.isChecked());
        } else if (v == magLimitVH.itemView){
            LiveAdjustFragment laf = new LiveAdjustFragment();
            laf.propertyName = "planetMagnitudeLimit";
            laf.title = getString(R.string.setsolar_planetmagnitudelimit);
            CommonFragment.addFragment(laf, containerResourceID);
        } else if (v == planetScaleVH.itemView){
        	LiveAdjustFragment laf = new LiveAdjustFragment();
            laf.propertyName = "planetMagnification";
            laf.title = getString(R.string.setsolar_planetmagnification);
        	CommonFragment.addFragment(laf, containerResourceID);
        } else if (v == moonScaleVH.itemView){
        	LiveAdjustFragment laf = new LiveAdjustFragment();
            laf.propertyName = "moonMagnification";
            laf.title = getString(R.string.setsolar_moonmagnification);
        	CommonFragment.addFragment(laf, containerResourceID);
        } else if (v == updateOrbitalElementsBtn){
        	updateOrbitalElements();
        }
        
    }
    
    /**
     * Widget states are not filled in here. onResume does that, so it must run before the
     * checkboxes show real values.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helpFilename = "Solar System.html";

        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.settings_solarsystem, container, false);
        
        installCustomTitle(getString(R.string.setsolar_solarsystemtitle));
        
        // Find all checkboxes and rows
        showPlanetsCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_showPlanets);
        withGridsCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withGrids);
        withAxesCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withAxes);
        withPhasesCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withPhases);
        withAtmospheresCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withAtmospheres);
        withSurfacesCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withSurfaces);
        withSurfaceFeaturesCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withSurfaceFeatures);
        withNamesCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withNames);
        withMinorMoonsCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withMinorMoons);
        
        // SSViewHolder wraps the included row view. The row's label is set on its checkbox, while
        // the other rows set theirs on the text field.
        overrideJupiterGRSVH = new SSViewHolder(mainView.findViewById(R.id.settingsSolarSystem_overrideJupiterGRS));
        overrideJupiterGRSVH.cb.setText(R.string.setsolar_jupiterGRSLongitude);
        
        showAsteroidsCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_showAsteroids);
        showCometsCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_showComets);
        showSatellitesCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_showSatellites);
        withMinorBodyNamesCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withMinorBodyNames);
        
        withPlanetOrbitsCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withOrbits);
        withMoonOrbitsCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withMoonOrbits);
        withOrbitIfSelectedCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withOrbitIfSelected);
        withPathIfSelectedCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_withPathIfSelected);
        showShadowCirclesCB = (CheckBox) mainView.findViewById(R.id.settingsSolarSystem_showShadowCircles);
        
        magLimitVH = new SSViewHolder(mainView.findViewById(R.id.settingsSolarSystem_magnitudeLimit));
        planetScaleVH = new SSViewHolder(mainView.findViewById(R.id.settingsSolarSystem_planetMagnification));
        moonScaleVH = new SSViewHolder(mainView.findViewById(R.id.settingsSolarSystem_moonMagnification));
        
        updateOrbitalElementsBtn = (Button) mainView.findViewById(R.id.settingsSolarSystem_updateOrbitalElements);
        lastUpdateTimeLabel = (TextView) mainView.findViewById(R.id.settingsSolarSystem_lastUpdateTime);
        
        // This object (implements onClick) is the master click handler
        showPlanetsCB.setOnClickListener(this);
        withGridsCB.setOnClickListener(this);
        withAxesCB.setOnClickListener(this);
        withPhasesCB.setOnClickListener(this);
        withAtmospheresCB.setOnClickListener(this);
        withSurfacesCB.setOnClickListener(this);
        withSurfaceFeaturesCB.setOnClickListener(this);
        withNamesCB.setOnClickListener(this);
        withMinorMoonsCB.setOnClickListener(this);
        // Both the row and its checkbox get the listener, and onClick tells them apart to toggle
        // the override or open the adjuster.
        overrideJupiterGRSVH.itemView.setOnClickListener(this);
        overrideJupiterGRSVH.cb.setOnClickListener(this);
        
        showAsteroidsCB.setOnClickListener(this);
        showCometsCB.setOnClickListener(this);
        showSatellitesCB.setOnClickListener(this);
        withMinorBodyNamesCB.setOnClickListener(this);
        
        showShadowCirclesCB.setOnClickListener(this);
        withPlanetOrbitsCB.setOnClickListener(this);
        withMoonOrbitsCB.setOnClickListener(this);
        withOrbitIfSelectedCB.setOnClickListener(this);
        withPathIfSelectedCB.setOnClickListener(this);
        
        magLimitVH.itemView.setOnClickListener(this);
        magLimitVH.text.setText(R.string.setsolar_planetmagnitudelimit);
        planetScaleVH.itemView.setOnClickListener(this);
        planetScaleVH.text.setText(R.string.setsolar_planetmagnification);
        moonScaleVH.itemView.setOnClickListener(this);
        moonScaleVH.text.setText(R.string.setsolar_moonmagnification);
        
        updateOrbitalElementsBtn.setOnClickListener(this);
        
        // An orbital elements update may already be running
        if (ElementsDownloader.updatingOrbitData)
        {
        	// Registers this new instance as the callback and shows the updating label, so the
        	// download's completion reaches this screen. elementsDownloader stays null here
        	// because the download was not started by this instance.
        	prepareBtnForUpdate();
        }
        
        // Lite and Portal hide the same option rows and section headers. Portal keeps the update
        // button and last-update label, and Lite hides those too.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL){
        	// Lite and Portal versions don't include the following options
        	withAxesCB.setVisibility(View.GONE);
        	withAtmospheresCB.setVisibility(View.GONE);
        	withSurfaceFeaturesCB.setVisibility(View.GONE);
        	withMinorMoonsCB.setVisibility(View.GONE);
        	
        	overrideJupiterGRSVH.itemView.setVisibility(View.GONE);
        	
        	mainView.findViewById(R.id.settingsSolarSystem_orbitAndPathHeader).setVisibility(View.GONE);
        	withPlanetOrbitsCB.setVisibility(View.GONE);
        	withMoonOrbitsCB.setVisibility(View.GONE);
        	withOrbitIfSelectedCB.setVisibility(View.GONE);
        	withPathIfSelectedCB.setVisibility(View.GONE);
        	showShadowCirclesCB.setVisibility(View.GONE);
        	
        	mainView.findViewById(R.id.settingsSolarSystem_brightnessAndSizeHeader).setVisibility(View.GONE);
        	magLimitVH.itemView.setVisibility(View.GONE);
        	planetScaleVH.itemView.setVisibility(View.GONE);
        	moonScaleVH.itemView.setVisibility(View.GONE);

        	if (!SkySafariApp.SKY_PORTAL)
        	{
        		updateOrbitalElementsBtn.setVisibility(View.GONE);
        		lastUpdateTimeLabel.setVisibility(View.GONE);
        	}
        }
        else if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS)
        {
        	withMinorMoonsCB.setVisibility(View.GONE);
        }
        
        
        // Filled once at creation and again in elementsDownloadDone. It is not refreshed in
        // onResume.
        updateLastUpdateLabel();
        
        return mainView;
    }

    @Override
    public void onDestroy() {
        // The callback is static in ElementsDownloader, so it is cleared only if this fragment
        // registered itself. A download still running would otherwise call elementsDownloadDone
        // on this destroyed fragment and its views.
        if (callbackRegistered)
        	ElementsDownloader.setCallback(null); // No more callback
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Reloads every widget from SkyChart each time the fragment resumes, so values changed while
     * it was paused appear here. It also refreshes the settings reference from the current
     * activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        settings = SkySafariActivity.currentInstance.settings;
        
        showPlanetsCB.setChecked(SkyChart.getDrawPlanets());
        withGridsCB.setChecked(SkyChart.getDrawPlanetGrids());
        withAxesCB.setChecked(SkyChart.getDrawPlanetAxes());
        withPhasesCB.setChecked(SkyChart.getPlanetShading() > 0);
        withAtmospheresCB.setChecked(SkyChart.getDrawPlanetAtmospheres());
        withSurfacesCB.setChecked(SkyChart.getDrawPlanetTextures());
        withSurfaceFeaturesCB.setChecked(SkyChart.getDrawPlanetFeatures());
        withNamesCB.setChecked(SkyChart.getDrawPlanetLabels());
        withMinorMoonsCB.setChecked(SkyChart.getDrawMinorMoons());
        float grsLongitude = SkyChart.getJupiterGRSLongitudeOverride();
        // The override counts as on whenever the stored longitude differs from the sentinel.
        boolean override = (SkyChart.kJupiterGRSLongitudeUseCalculated != grsLongitude);
        overrideJupiterGRSVH.cb.setChecked(override);
        overrideJupiterGRSVH.detailText.setEnabled(override);
        overrideJupiterGRSVH.rightIcon.setEnabled(override);
        if (!override)
        	grsLongitude = (float) AstroLib.RAD_TO_DEG(AstroLib.AAJupiterGRSLongitude(SkyChart.getJulianDate()));
        overrideJupiterGRSVH.detailText.setText(String.format(getString(R.string.setsolar_jupiterGRSLongitudeFormat), grsLongitude));
        
        showAsteroidsCB.setChecked(SkyChart.getDrawAsteroids());
        showCometsCB.setChecked(SkyChart.getDrawComets());
        showSatellitesCB.setChecked(SkyChart.getDrawSatellites());
        withMinorBodyNamesCB.setChecked(SkyChart.getDrawMinorBodyLabels());
        withPlanetOrbitsCB.setChecked(SkyChart.getDrawPlanetOrbits());
        withMoonOrbitsCB.setChecked(SkyChart.getDrawMoonOrbits());
        withOrbitIfSelectedCB.setChecked(SkyChart.getDrawSelectedObjectOrbit());
        withPathIfSelectedCB.setChecked(SkyChart.getDrawSelectedObjectPath());
        showShadowCirclesCB.setChecked(SkyChart.getDrawEarthMoonShadowCircles());
        
        // Called after showPlanetsCB is restored, so the enabled states match the loaded value and
        // not the layout default.
        enableButtons();
        
        float planetMagnitudeLimit = SkyChart.getSolarSystemMagnitudeLimit();
        // 25 or more is shown as unlimited. For example, 25.0 shows the unlimited text and 12.5 is
        // passed through the magnitude format string.
        if (planetMagnitudeLimit >= 25)
            magLimitVH.detailText.setText(R.string.setsolar_magnitudelimitunlimited);
        else
            magLimitVH.detailText.setText(String.format(getString(R.string.setsolar_setmagnitudelimitformat), planetMagnitudeLimit));
        
        // The same local variable is reused for the moon factor below. Each value is formatted
        // right after it is read, so the reuse is harmless.
        float scaleFactor = SkyChart.getPlanetMagnification();
        planetScaleVH.detailText.setText(String.format(getString(R.string.setsolar_setplanetmagnificationformat), scaleFactor));
        
        scaleFactor = SkyChart.getMoonMagnification();
        moonScaleVH.detailText.setText(String.format(getString(R.string.setsolar_setmoonmagnificationformat), scaleFactor));
    }
    
    //Convenience Method: change label of updateOrbitalElementsBtn to the "updating" text
    private void prepareBtnForUpdate(){
    	// The current label must be saved before setText replaces it, because elementsDownloadDone
    	// restores oldText.
    	oldText = updateOrbitalElementsBtn.getText();
		updateOrbitalElementsBtn.setText(R.string.setsolar_updatedate);
		// Only one callback can be registered through the static setter, so the instance that
		// calls this last gets the completion.
		ElementsDownloader.setCallback(this);
		callbackRegistered = true;
    }
    
    // Convenience method: update the label that tells the user when the orbits were last updated
    private void updateLastUpdateLabel()
    {
        // The time is stored as the text of a double and parsed back. Double.parseDouble throws if
        // the stored text isn't a number.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        String lastTimeString = prefs.getString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, null);
        // Cleared first, so the label stays blank when no time has been saved yet.
        lastUpdateTimeLabel.setText("");
        if (lastTimeString != null)
        {
        	double lastTime = Double.parseDouble(lastTimeString);
        	// formatLocalDateTime receives the parsed double, and the result is appended after the
        	// "last updated" string.
        	String formattedTime = SkyChart.formatLocalDateTime(lastTime);
        	lastUpdateTimeLabel.setText(getString(R.string.setsolar_lastupdated) + formattedTime);
        }
    }
    
    // Convenience Method: start a background download of orbital elements, or ask the user to download assets first
    private void updateOrbitalElements(){
    	// The static flag makes a second tap ignored while any download is running, including one
    	// started by an earlier instance of this fragment.
    	if (!ElementsDownloader.updatingOrbitData)
    	{
    		// Portal builds skip the assets check. All other builds need SkySafariData to report
    		// the assets as downloaded first, or else an alert is shown and nothing starts.
    		if (SkySafariApp.SKY_PORTAL || SkySafariData.getInstance().assetsDownloaded())
    		{
		    	// The button and callback are set up before execute(), so a quick completion still
		    	// finds this fragment registered and oldText saved.
		    	prepareBtnForUpdate();
				elementsDownloader = new ElementsDownloader(true);
				elementsDownloader.execute();
    		}
    		else
    		{
    			String dialogText = getString(R.string.setsolar_downloadfirstmessage);
    			Utility.showAlert(getActivity(), getString(R.string.setsolar_updateresults), dialogText, null);
    		}
    	}
    }
    
    //Callback methods from elements downloader
    public void elementsDownloadDone(){
    	// Restores the label saved by prepareBtnForUpdate and clears elementsDownloader and the
    	// registration flag, so a later onDestroy no longer clears the static callback.
    	updateOrbitalElementsBtn.setText(oldText);
    	elementsDownloader = null;
    	callbackRegistered = false;
    	// Reads the last-update time from the shared preferences again, so the label shows the
    	// newest time stored there.
    	updateLastUpdateLabel();
    	
        // Clear cached sky object validations
        UserData.currentUserData().clearSkyObjectValidations();
    }

}
