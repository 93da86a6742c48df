/*
 * Base activity that holds state shared through static fields by every screen: the primary and
 * current instances, the theme ID and the tint colours. The theme ID is stored in the default
 * preferences under AppTheme, with a default of 2. Before super.onCreate, onCreate registers the
 * instance, loads the theme and installs it. After that, only the primary instance starts in-app
 * billing, sets up the colour state lists and initializes SkySafariData, and onDestroy tears those
 * down again. Tint colours are computed lazily from the theme and the colour style. Changing the
 * theme finishes this activity and relaunches SkySafariActivity.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.flurry.android.FlurryAgent;
import com.norvelin.skysafari.gpbl.GPBLManager;

public class AppActivity extends LocaleActivity implements Constants
{
	private static final String PRIMARY_ACTIVITY_MODE = "PrimaryActivityMode";
	private static final String SECONDARY_ACTIVITY_MODE = "SecondaryActivityMode";
	public static final String TAG = "AppActivity";
	private static final String THEME_SWITCH_MODE = "ThemeSwitchRelaunch";

	/**
	 * Text scale density from the most recent onCreate of any instance; it is zero until the first
	 * one runs.
	 */
	private static float scaleFactor;
	
	/**
	 * Set in onCreate for any intent without the secondary extra, and cleared in onDestroy only
	 * while it still points to the instance being destroyed.
	 */
	protected static AppActivity primaryActivity = null;
	/**
	 * Set in onCreate, onStart and onResume; it is the Context used for preferences and colour
	 * lookups.
	 */
	public static AppActivity currentActivity = null;

	public static boolean appThemeInited = false;
	/**
	 * The value 2 installs skySafariTheme and 3 installs skySafariNightVisionTheme in onCreate;
	 * other values install neither.
	 */
	public static int appTheme = 2;

	/**
	 * Zero means not yet computed, so getTintColor recomputes while it stays zero.
	 */
	public static int tintColor = 0;
	private static ColorStateList tintTextColor = null;

	public static int getAppTheme() {
		// With no current activity there is no Context for preferences, so 2 is returned without
		// loading or caching anything.
		if (AppActivity.currentActivity == null) {
			return 2;
		}
		else {
			if (!AppActivity.appThemeInited) {
				AppActivity.initializeAppTheme();
			}
			return AppActivity.appTheme;
		}
	}

	public static void setAppTheme(int newValue) {
		//save app theme to shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("AppTheme", newValue);
		// commit writes synchronously, so the preference is stored before the in-memory copy and
		// the flag change.
		editor.commit();

		AppActivity.appTheme = newValue;
		AppActivity.appThemeInited = true;
	}

	public static void initializeAppTheme() {
		if (!AppActivity.appThemeInited) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.currentActivity);
			int default_value = 2;
			AppActivity.appTheme = prefs.getInt("AppTheme", default_value);
			AppActivity.appThemeInited = true;
		}
	}

	/**
	 * Does nothing if whichTheme is already active. Otherwise it saves the theme, recomputes the
	 * tint and replaces this activity with a SkySafariActivity. The new intent carries the primary
	 * and theme-switch extras, and isLaunchedForThemeSwitch reads the second of these later.
	 */
	public void installAppTheme(int whichTheme) {
		// set the theme to whichTheme and rebuild the app
		if (AppActivity.appTheme != whichTheme) {
			// modify the app theme. we're going to relaunch the SkySafariActivity to apply the theme change
			AppActivity.setAppTheme(whichTheme);
			AppActivity.setTintColor();

			Intent intent = new Intent(this, SkySafariActivity.class);
			AppActivity.markIntentForPrimaryActivity(intent);
			AppActivity.markIntentForThemeSwitch(intent);
			this.finish();
			this.startActivity(intent);
		}
	}


	public float getScaleFactor() {
		return scaleFactor;
	}

	public static int getTintColor() {
		if (AppActivity.tintColor == 0) {
			AppActivity.setTintColor();
		}
		return AppActivity.tintColor;
	}

	public static ColorStateList getTintTextColor() {
		if (AppActivity.tintTextColor == null) {
			AppActivity.setTintColor();
		}
		return AppActivity.tintTextColor;
	}

	public static void setTintColor() {
		int style = Settings.readCurrentColorStyle();
		AppActivity.setTintColor(style);
	}

	/**
	 * Leaves both tint fields unchanged when there is no current activity, so the getters can then
	 * still return 0 or null. When night vision is not handled in code, the default tint applies,
	 * swapped for colorOnPrimary when styles 1 or 2 meet any theme other than 3.
	 */
	public static void setTintColor(int colorStyle) {
		if (AppActivity.currentActivity == null) {
			Log.d("AppActivity", "Setting windowTintColor when currentActivity is null");
			return;
		}
		int appTheme = AppActivity.getAppTheme();

        if (!SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
			AppActivity.tintColor = ContextCompat.getColor(AppActivity.currentActivity, Utility.colorResFromAttr(R.attr.colorCustomDefaultTint));
			AppActivity.tintTextColor = ContextCompat.getColorStateList(AppActivity.currentActivity, R.color.color_defaulttint_csl);
            if (appTheme != 3 && (colorStyle == 2 || colorStyle == 1)) {
				AppActivity.tintColor = ContextCompat.getColor(AppActivity.currentActivity, Utility.colorResFromAttr(R.attr.colorOnPrimary));
				AppActivity.tintTextColor = AppActivity.currentActivity.getResources().getColorStateList(R.color.color_onprimary_csl);
            }
        }
		else if (appTheme == 3) {
			AppActivity.tintColor = Color.argb(255, 255, 0, 0);
			AppActivity.tintTextColor = AppActivity.currentActivity.getResources().getColorStateList(R.color.text_primary_night);
        }
		else if (colorStyle == 2 || colorStyle == 1) {
			AppActivity.tintColor = Color.argb(255, 255, 255, 255);
			AppActivity.tintTextColor = AppActivity.currentActivity.getResources().getColorStateList(R.color.color_onprimary_csl);
		}
		else {
			if (SkySafariApp.SKY_BOX) {
				AppActivity.tintColor = Color.argb(255, 0xff, 0x7f, 0);
				AppActivity.tintTextColor = ContextCompat.getColorStateList(AppActivity.currentActivity, R.color.color_defaulttint_csl);
			}
			else {
				AppActivity.tintColor = ContextCompat.getColor(AppActivity.currentActivity, Utility.colorResFromAttr(R.attr.colorCustomDefaultTint));
				AppActivity.tintTextColor = ContextCompat.getColorStateList(AppActivity.currentActivity, R.color.color_defaulttint_csl);
			}
		}
	}

	public static void markIntentForPrimaryActivity(Intent intent) {
		intent.putExtra(PRIMARY_ACTIVITY_MODE, true);
	}
	
	public static void markIntentForSecondaryActivity(Intent intent) {
		intent.putExtra(SECONDARY_ACTIVITY_MODE, true);
	}

	public static void markIntentForThemeSwitch(Intent intent) {
		intent.putExtra(THEME_SWITCH_MODE, true);
	}

	public boolean isLaunchedForThemeSwitch() {
		Intent intent  = this.getIntent();
		boolean isThemeSwitch = intent.getBooleanExtra(THEME_SWITCH_MODE, false);
		return isThemeSwitch;
	}

	public boolean isPrimaryInstance() {
		return (this == primaryActivity);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("AppActivity", "onCreate: "+getClass().getName());
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		scaleFactor = displayMetrics.scaledDensity;

		// Primary is the default: only an intent with the secondary extra skips registration, so
		// the primary-mode extra is not consulted here.
		boolean secondaryMode = getIntent().getBooleanExtra(SECONDARY_ACTIVITY_MODE, false);
		if (!secondaryMode) {
			// This is a primary Activity
			if (primaryActivity != null) {
				Log.e("AppActivity", "onCreate: ERROR: creating another primary instance of AppActivity");
			}
			primaryActivity = this;
		}
		
		// Must be set before initializeAppTheme, which uses currentActivity as the preferences
		// Context.
		currentActivity = this;

        AppActivity.initializeAppTheme();

        if (!SkySafariApp.DOES_NIGHTVISION_PROGRAMMATICALLY()) {
            if (AppActivity.getAppTheme() == 2) {
                setTheme(R.style.skySafariTheme);
                Log.d("AppActivity", "installing skysafari theme");
            } else if (AppActivity.getAppTheme() == 3) {
                setTheme(R.style.skySafariNightVisionTheme);
                Log.d("AppActivity", "installing nightvision theme");
            }
        }

		// setTheme is called above this line so the chosen theme is in place before any of this
		// activity's views are built.
		super.onCreate(savedInstanceState);
        if (isPrimaryInstance()) {
	        if (SkySafariApp.DOES_IAP) {
				GPBLManager.initGPBLService(this);
	        }

            Utility.initializeColorStateLists(this);
        }


		
		// The isInitialized check keeps a later primary instance from re-initializing shared data
		// that is still alive.
		if (isPrimaryInstance() && !SkySafariData.getInstance().isInitialized()) {
			SkySafariData.getInstance().initializeForActivity(this);
		}

		// All activities get full screen except of Sky Box.
		if (!SkySafariApp.SKY_BOX) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d("AppActivity", "onDestroy: "+getClass().getName());
		super.onDestroy();
		
		if (this.isPrimaryInstance()) {
			if (SkySafariApp.DOES_IAP) {
				GPBLManager.terminateGPBLService();
			}

			SkySafariData.destroyInstance();

			Utility.terminateColorStateLists();
		}
		
		// Each static reference is cleared only if it still points here, since another instance
		// may have replaced it already.
		if (primaryActivity == this) {
			primaryActivity = null;
		}
		
		if (currentActivity == this) {
			currentActivity = null;
		}
	}
	
	@Override
	protected void onPause() {
		Log.d("AppActivity", "onPause: "+getClass().getName());
		super.onPause();

		// Only the primary instance controls ambient sound: onPause schedules a delayed pause and
		// onResume cancels it.
		if (AmbientSoundMgr.hasAmbientSound() && this.isPrimaryInstance()) {
			AmbientSoundMgr.delayedPauseAmbientSound();
		}
	}
	
	@Override
	protected void onResume() {
		Log.d("AppActivity", "onResume: "+getClass().getName());
		super.onResume();
		
		currentActivity = this;
		
		if (AmbientSoundMgr.hasAmbientSound() && this.isPrimaryInstance()) {
			AmbientSoundMgr.cancelDelayedPauseAmbientSound();
		}
	}
	
	@Override
	protected void onStart() 
	{
		Log.d("AppActivity", "onStart: "+getClass().getName());
		super.onStart();
		
		currentActivity = this;
		
		// Analytics sessions start here and end in onStop only when a non-empty Flurry key is
		// configured.
		if (SkySafariApp.getFlurryApplicationKey().length() > 0) {
			FlurryAgent.onStartSession(this);
		}
	}
	
	@Override
	protected void onStop() 
	{
		Log.d("AppActivity", "onStop: "+getClass().getName());
		if (SkySafariApp.getFlurryApplicationKey().length() > 0) {
			FlurryAgent.onEndSession(this);
		}
		super.onStop();
	}

	public boolean wantMasterChildLayout() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// The threshold is 800 scaled units in pixels: with scaledDensity 2.0 it is 1600, so a
		// 1920-pixel-wide display gets the master-child layout and a 1080-pixel one does not.
		float width = scaleFactor * 800;
		if (size.x >= width) {
			return true;
		}
		else {
			return false;
		}
	}
	
}
