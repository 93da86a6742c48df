/*
 * Builds the SkyBox settings menu, fills each control from saved state, and turns taps into stored
 * settings or moves to other screens. The save-images, fake-plate-solve and advanced-camera boxes
 * are written to default shared preferences through onCheckedChanged. The night-vision and
 * setup-assistant boxes and three text rows go through onClick instead. Night vision is switched
 * by closing this menu first and toggling the activity afterwards, each step on a delay. A SkyBox
 * passed in through setSkyBox before the view is built decides whether two of the boxes can be
 * changed.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class SkyBoxMenuFragment extends CustomTitleFragment
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  /**
   * Public preference keys. This menu writes only the save-images, fake-plate-solve and
   * advanced-camera keys.
   */
  public static final String SKYBOX_SHOW_STATUS_MESSAGES_KEY = "SkyBoxShowStatusMessagesKey";
  public static final String SKYBOX_CONTINUAL_PLATE_SOLVE_KEY = "SkyBoxContinualPlateSolveKey";
  public static final String SKYBOX_SAVE_IMAGES_KEY = "SkyBoxSaveImagesKey";
  public static final String SKYBOX_FAKE_PLATE_SOLVE_KEY = "SkyBoxFakePlateSolveKey";
  public static final String SKYBOX_AUTO_ZOOM_KEY = "SkyBoxAutoZoomKey";

  public static final String SKYBOX_ADVANCED_CAMERA_KEY = "SkyBoxAdvancedCamera";

  private TextView scopeTypeL;
  private TextView locationL;
  private TextView tutorialL;
  private CheckBox setupAssistantCB;
  private CheckBox nightVisionCB;
  private CheckBox saveImagesCheckBox;
  private CheckBox fakePlateSolveCheckBox;
  private CheckBox advancedCameraCheckBox;

  /**
   * Set through setSkyBox and may be null, in which case the two tracking-sensitive boxes stay
   * enabled.
   */
  private SkyBox skyBox;

  @Override
  public void onClick(View v)
  {
    if(v == nightVisionCB)
    {
      // Acts only when the box now differs from the current mode. The check is repeated inside the
      // 500 ms callback, so a second tap in that window that puts the box back cancels the switch.
      // Otherwise the menu is popped and the mode is toggled 500 ms later, about one second after
      // the tap.
      if(SkySafariActivity.isNightVision() != nightVisionCB.isChecked())
        Utility.runAfterDelay(new Runnable()
        {
          @Override
          public void run()
          {
            if(SkySafariActivity.isNightVision() == nightVisionCB.isChecked())
              return;
            popFragment();
            Utility.runAfterDelay(new Runnable()
            {
              @Override
              public void run()
              {
                SkySafariActivity.currentInstance.toggleNightVision();
              }
            }, 500);
          }
        }, 500);
    }
    else if(v == scopeTypeL)
      addFragment(new SkyBoxUnlockFragment(), R.id.mainContentView);
    else if(v == setupAssistantCB)
    {
      // Writes the setting only when the box differs from the stored value.
      if(SkyBoxCameraFragment.getAlwaysShowSetupAssistant() != setupAssistantCB.isChecked())
        SkyBoxCameraFragment.setAlwaysShowSetupAssistant(setupAssistantCB.isChecked());
    }
    else if(v == locationL)
      addFragment(new SettingsLocationFragment(), R.id.mainContentView);
    else if(v == tutorialL)
      addFragment(new SkyBoxQuickStartFragment(), R.id.mainContentView);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    if(buttonView == saveImagesCheckBox)
    {
      // Each of these three boxes is saved at once with commit, which writes synchronously, so the
      // value is stored even if the menu closes straight away.
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
      editor.putBoolean(SKYBOX_SAVE_IMAGES_KEY, isChecked);
      editor.commit();
    }
    else if(buttonView == advancedCameraCheckBox)
    {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
      editor.putBoolean(SKYBOX_ADVANCED_CAMERA_KEY, isChecked);
      editor.commit();
    }
    else if(buttonView == fakePlateSolveCheckBox)
    {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
      editor.putBoolean(SKYBOX_FAKE_PLATE_SOLVE_KEY, isChecked);
      editor.commit();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mainView = inflater.inflate(R.layout.skybox_menu, container, false);
    installCustomTitle(getString(R.string.skyBoxMenu_title));
    TextView versionTextView = (TextView)mainView.findViewById(R.id.skyBoxMenu_VersionTextView);
    if(versionTextView != null)
    {
      String formatString = getString(R.string.skyBoxMenu_version);
      // The format string receives the app name and a fixed version string.
      versionTextView.setText(String.format(formatString, SkySafariApp.appName(),
              "7.0.4.0"));
    }
    scopeTypeL = (TextView)mainView.findViewById(R.id.skyBoxMenu_scopeTypeL);
    setupAssistantCB = (CheckBox)mainView.findViewById(R.id.skyBoxMenu_showSetupAssistantCB);
    locationL = (TextView)mainView.findViewById(R.id.skyBoxMenu_locationL);
    tutorialL = (TextView)mainView.findViewById(R.id.skyBoxMenu_tutorialL);
    nightVisionCB = (CheckBox)mainView.findViewById(R.id.skyBoxMenu_nightVisionCB);
    saveImagesCheckBox = (CheckBox)mainView.findViewById(R.id.skyBoxMenu_saveImagesCB);
    fakePlateSolveCheckBox = (CheckBox)mainView.findViewById(R.id.skyBoxMenu_fakePlateSolveCB);
    advancedCameraCheckBox = (CheckBox)mainView.findViewById(R.id.skyBoxMenu_advancedCameraCB);

    // The night-vision and setup-assistant boxes use click listeners, not checked-change
    // listeners, so setting their state from code below triggers no action.
    scopeTypeL.setOnClickListener(this);
    setupAssistantCB.setOnClickListener(this);
    locationL.setOnClickListener(this);
    tutorialL.setOnClickListener(this);
    nightVisionCB.setOnClickListener(this);
    setupAssistantCB.setChecked(SkyBoxCameraFragment.getAlwaysShowSetupAssistant());
    nightVisionCB.setChecked(SkySafariActivity.isNightVision());
    // These listeners are attached before the stored values are applied at the end, so restoring a
    // true value fires onCheckedChanged and writes the same value back.
    saveImagesCheckBox.setOnCheckedChangeListener(this);
    fakePlateSolveCheckBox.setOnCheckedChangeListener(this);
    advancedCameraCheckBox.setOnCheckedChangeListener(this);

    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    sharedPrefs.getBoolean(SKYBOX_SHOW_STATUS_MESSAGES_KEY, true);
    sharedPrefs.getBoolean(SKYBOX_CONTINUAL_PLATE_SOLVE_KEY, false);
    boolean saveImages = sharedPrefs.getBoolean(SKYBOX_SAVE_IMAGES_KEY, false);
    boolean fakePlateSolve = sharedPrefs.getBoolean(SKYBOX_FAKE_PLATE_SOLVE_KEY, false);
    sharedPrefs.getBoolean(SKYBOX_AUTO_ZOOM_KEY, true);
    boolean advancedCamera = sharedPrefs.getBoolean(SKYBOX_ADVANCED_CAMERA_KEY, false);
    
    // While the SkyBox reports tracking active, saving images and fake plate solving cannot be
    // changed. With no SkyBox set, both stay editable.
    if(skyBox != null)
    {
      saveImagesCheckBox.setEnabled(!skyBox.isTrackingActive());
      fakePlateSolveCheckBox.setEnabled(!skyBox.isTrackingActive());
    }
    else
    {
      saveImagesCheckBox.setEnabled(true);
      fakePlateSolveCheckBox.setEnabled(true);
    }
    
    saveImagesCheckBox.setChecked(saveImages);
    fakePlateSolveCheckBox.setChecked(fakePlateSolve);
    advancedCameraCheckBox.setChecked(advancedCamera);
    
    return mainView;
  }

  /**
   * Only onCreateView reads this, so it must be called before the view is built to affect the
   * enabled states.
   */
  public void setSkyBox(SkyBox theSkyBox)
  {
    skyBox = theSkyBox;
  }

}
