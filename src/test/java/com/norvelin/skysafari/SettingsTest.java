/*
 * Checks the settings list and its sections by driving the running app as a user would: each test
 * calls start(), opens Settings or one section through the SettingsScreenTest helpers, taps
 * controls on the screen on top, and then asserts on the controls, on activity.settings, on
 * default shared preferences or on the main screen's views. Changes are usually confirmed twice,
 * once right after the tap and again after Done or Back, by reopening the section, so both the
 * immediate effect and the stored value are covered. Some tests toggle shared user state and set
 * it back at the end.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.UserClientInfoArrayMgr;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings list and its sections for the app's own
 * behaviour (appearance, toolbar, notifications, telescope, storage, privacy, factory defaults).
 */
public class SettingsTest extends SettingsScreenTest {

    @Test
    public void settingsListOpensEachSectionAndDoneReturnsToTheChart() {
        // start() declines the sky-data download offer if one appears, so the settings list is
        // reached with no dialog over the chart.
        start();
        openSettings();
        assertEquals(activity.getString(R.string.settings_title), screenTitle());
        // Row titles, in the same order as the screen classes below, so rows[i] must open
        // screens[i]; adding a row means adding its class at the same index.
        int[] rows = {R.string.settings_opt_store, R.string.settings_opt_datetime, R.string.settings_opt_location,
                R.string.settings_opt_coordinates, R.string.settings_opt_precession, R.string.settings_opt_formats,
                R.string.settings_opt_appearencebehav, R.string.settings_opt_notifications, R.string.settings_opt_horizonsky,
                R.string.settings_opt_solarsystem, R.string.settings_opt_stars, R.string.settings_opt_deepsky,
                R.string.settings_opt_milkyway, R.string.settings_opt_constellations, R.string.settings_opt_gridreference,
                R.string.settings_opt_hrdiagram, R.string.settings_opt_presets, R.string.settings_opt_telsettings,
                R.string.settings_opt_saverestoresettings, R.string.settings_opt_storage, R.string.settings_opt_livesky,
                R.string.settings_opt_privacy};
        Class<?>[] screens = {StoreFragment.class, SettingsTimeDateFragment.class, SettingsLocationFragment.class,
                SettingsCoordinatesFragment.class, SettingsPrecessionFragment.class, SettingsFormatsFragment.class,
                SettingsAppearanceFragment.class, SettingsNotificationsFragment.class, SettingsHorizonAndSkyFragment.class,
                SettingsSolarSystemFragment.class, SettingsStarsFragment.class, SettingsDeepSkyFragment.class,
                SettingsMilkyWayFragment.class, SettingsConstellationsFragment.class, SettingsGridsAndRefFragment.class,
                SettingsHRDiagramFragment.class, EquipmentSettingsListFragment.class, SettingsScopeSetupFragment.class,
                SavedSettingsFragment.class, SettingsStorageFragment.class, LiveSkyAccountFragment.class,
                PrivacySettingsFragment.class};
        // For each row: open it, check its screen class and that it shows a title, then go back to
        // the list.
        for (int i = 0; i < rows.length; i++) {
            Fragment screen = tapRow(rows[i]);
            assertEquals(screens[i], screen.getClass());
            assertFalse(screenTitle().isEmpty());
            AlertDialog alert = latestAlert();
            // A section may raise an alert when it opens; it is dismissed so it does not stay over
            // the list for the next row.
            if (alert != null) alert.dismiss();
            activity.onBackPressed();
            idle();
            // Back from a section returns to the settings list, not to the chart, which is what
            // lets the loop tap the next row.
            assertTrue(topFragment() instanceof SettingsMainFragment);
        }
        // The location row names the chart's place, the presets row the selected telescope preset.
        assertEquals(activity.settings.getLocationName(), subtext(R.string.settings_opt_location));
        // subtext reads the grey detail line through the adapter, so it shows what the list would
        // render now.
        assertEquals(activity.getSelectedScopeSettings().getName(), subtext(R.string.settings_opt_presets));
        done();
    }

    @Test
    public void locationSectionShowsThePlaceTheChartUses() {
        start();
        // The name is set before Settings opens, so the row and the section must both read it from
        // activity.settings.
        activity.settings.setLocationName("Dark Sky Park");
        openSettings();
        assertEquals("Dark Sky Park", subtext(R.string.settings_opt_location));
        tapRow(R.string.settings_opt_location);
        assertEquals("Dark Sky Park", ((EditText) onScreen(R.id.settingsLocation_name)).getText().toString());
    }

    @Test
    public void wideScreenShowsTheSectionBesideTheListAndReopensTheLastOne() {
        // The qualifiers are set before start(), so the activity is created wide and in landscape
        // and settings uses its two-pane layout.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
        start();
        SettingsMainFragment settings = openSettings();
        assertTrue(settings.isMasterChildLayout());
        Fragment stars = tapRow(R.string.settings_opt_stars);
        assertTrue(stars instanceof SettingsStarsFragment);
        // In two-pane mode the section is placed inside the list screen's child container rather
        // than on a screen of its own.
        assertEquals(R.id.mainSettings_childContentView, ((View) stars.getView().getParent()).getId());
        // The list pane hides its Done button while a section is shown beside it.
        assertEquals(View.GONE, settings.getView().findViewById(R.id.doneTitleBar_doneButton).getVisibility());

        // One Back closes both panes at once, so no settings screen is left on top.
        activity.onBackPressed();   // leaves both panes
        idle();
        assertNull(topFragment());

        tap(R.id.toolbar_items);
        tap(R.id.navigation_sub_settings);
        // Reopening Settings goes straight to the last section shown, Stars, instead of the bare
        // list.
        assertTrue(topFragment() instanceof SettingsStarsFragment);
    }

    @Test
    public void appearanceChangesTheChartStyleAndTheMainScreen() {
        start();
        TextView location = activity.findViewById(R.id.locationLabel);
        // The main screen's text size is taken first so the larger-font setting can be checked
        // against it afterwards.
        float regularSize = location.getTextSize();
        openSection(R.string.settings_opt_appearencebehav);
        click(R.id.settingsAppearance_monochromeChart);
        click(R.id.settingsAppearance_fontLarger);
        click(R.id.settingsAppearance_showFPS);
        click(R.id.settingsAppearance_displayLocationAndDate);
        click(R.id.settingsAppearance_displayOnscreenInfoButton);
        // This button's visibility changes while the section is still open, before Back or Done.
        assertEquals(View.GONE, activity.findViewById(R.id.onScreenInfoButton).getVisibility());

        activity.onBackPressed();
        idle();
        // Back has returned to the list, whose Appearance row now names the monochrome chart.
        assertEquals(activity.getString(R.string.settings_monochromechart), subtext(R.string.settings_opt_appearencebehav));
        done();
        // Colour style 1 is the monochrome chart; reverting to defaults, tested below, brings back
        // 0 and the colour-chart label.
        assertEquals(1, activity.settings.getColorStyle());
        assertTrue(location.getTextSize() > regularSize);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fpsLabel).getVisibility());
        // The location-and-date control starts checked, so one click turns it off and hides the
        // status bar; the reopened section confirms it is unchecked.
        assertEquals(View.GONE, activity.findViewById(R.id.statusBar).getVisibility());

        openSection(R.string.settings_opt_appearencebehav);
        assertTrue(((CompoundButton) onScreen(R.id.settingsAppearance_monochromeChart)).isChecked());
        assertTrue(((CheckBox) onScreen(R.id.settingsAppearance_showFPS)).isChecked());
        // Reopening reads the controls back from the stored settings, not from the views of the
        // earlier visit.
        assertFalse(((CheckBox) onScreen(R.id.settingsAppearance_displayLocationAndDate)).isChecked());
    }

    @Test
    public void customizedToolbarShowsTheChosenButtonsAndResetRestoresThem() {
        start();
        ViewGroup toolbar = activity.findViewById(R.id.main_toolbar_buttons);
        // The Settings toolbar button exists from the start but is not in the toolbar's button
        // group until the customization adds it.
        View settingsButton = activity.toolbarButtonWithTag(activity.getString(R.string.settingsBtnId));
        assertTrue(settingsButton.getParent() != toolbar);

        openSection(R.string.settings_opt_appearencebehav);
        click(R.id.settingsAppearance_customizeToolbarBtn);
        assertTrue(topFragment() instanceof SettingsConfigureToolbarFragment);
        // The row is found by the button's label, which switchOf takes from the button with this
        // tag.
        switchOf(activity.getString(R.string.settingsBtnId)).performClick();
        idle();
        done();
        assertTrue(settingsButton.getParent() == toolbar);
        // The stored customization string gains the entry 1settings; for the button now shown.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("ToolbarCustomization", "").contains("1settings;"));

        // The toolbar's own Settings button now opens settings; Reset goes back to the default set.
        tap(R.id.toolbar_settings);
        // The toolbar's own Settings button opens the list, so the row can be tapped directly.
        tapRow(R.string.settings_opt_appearencebehav);
        click(R.id.settingsAppearance_customizeToolbarBtn);
        // Reset takes the button out of the toolbar again and clears its switch.
        click(R.id.doneTitleBar_resetButton);
        assertTrue(settingsButton.getParent() != toolbar);
        assertFalse(switchOf(activity.getString(R.string.settingsBtnId)).isChecked());
    }

    /** The on/off switch of the toolbar-customization row for the button with this tag. */
    private CompoundButton switchOf(String tag) {
        // A RecyclerView only creates its row views during layout, so it is measured and laid out
        // at a fixed 1000 by 5000 size before its children are searched; without this
        // getChildCount would be zero.
        RecyclerView rows = onScreen(R.id.configuretoolbar_mainRecycler);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 5000);
        String label = activity.toolbarButtonWithTag(tag).getText().toString();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (label.contentEquals(((TextView) row.findViewById(R.id.ssviewholder_item_text)).getText())) {
                return row.findViewById(R.id.ssviewholder_item_switch);
            }
        }
        // Reached only when no laid-out row has the label, which includes rows beyond the
        // 5000-pixel height.
        throw new AssertionError("no toolbar row " + label);
    }

    @Test
    public void notificationsKeepTheDoNotDisturbWindowAndOpenEventPanes() {
        start();
        openSection(R.string.settings_opt_notifications);
        // The start-time button is taken once and watched as the checkbox toggles its enabled
        // state.
        CheckBox doNotDisturb = onScreen(R.id.settingsNotifications_doNotDisturbCB);
        Button from = onScreen(R.id.settingsNotifications_doNotDisturbStartBtn);
        assertTrue(doNotDisturb.isChecked());
        click(R.id.settingsNotifications_doNotDisturbCB);
        // The default passed here is true, so the assertion holds only if the key was actually
        // written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("DoNotDisturb", true));
        assertFalse(from.isEnabled());
        click(R.id.settingsNotifications_doNotDisturbCB);
        assertTrue(from.isEnabled());

        click(R.id.settingsNotifications_doNotDisturbStartBtn);
        // The time picker is shown as a fragment under the tag timePicker; its dialog is taken
        // from that fragment.
        TimePickerDialog picker = (TimePickerDialog) ((TimePickerFragment) activity.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
        picker.updateTime(21, 30);
        // Pressing OK after updateTime passes 21:30 to the listener, which stores the hour and
        // minute separately.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(21, PreferenceManager.getDefaultSharedPreferences(activity).getInt("DoNotDisturbStartHour", 0));
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(activity).getInt("DoNotDisturbStartMinute", 0));
        // The expected label is built from 21:30 with the short time format of the default locale,
        // so the check does not rely on 12- or 24-hour display.
        assertEquals(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT)
                .format(new java.util.GregorianCalendar(2016, 0, 1, 21, 30).getTime()), from.getText().toString());

        // Each kind of sky event has its own pane.
        int[] rows = {R.id.settingsNotifications_lunarphaseVH, R.id.settingsNotifications_eclipseVH,
                R.id.settingsNotifications_planetaryVH, R.id.settingsNotifications_planetaryMoonVH};
        Class<?>[] panes = {EventFinderSettingsLunarPhaseFragment.class, EventFinderSettingsEclipseFragment.class,
                EventFinderSettingsPlanetaryFragment.class, EventFinderSettingsPlanetaryMoonFragment.class};
        for (int i = 0; i < rows.length; i++) {
            // Each event row opens its pane through its right-hand icon rather than by tapping the
            // row.
            onScreen(rows[i]).findViewById(R.id.ssviewholder_item_righticon).performClick();
            idle();
            // Rows and panes are paired by index in the two arrays above.
            assertEquals(panes[i], topFragment().getClass());
            activity.onBackPressed();
            idle();
        }
    }

    @Test
    public void telescopeSettingsKeepTiltToSlew() {
        start();
        openSection(R.string.settings_opt_telsettings);
        click(R.id.settingsScopeSetup_tiltToSlew);
        // Each checkbox writes its setting at once; after Done, reopening the section shows both
        // still checked.
        assertTrue(activity.settings.isScopeTiltToSlew());
        click(R.id.settingsScopeSetup_saveLogFile);
        assertTrue(activity.settings.isScopeSaveLogFile());
        done();

        openSection(R.string.settings_opt_telsettings);
        assertTrue(((CheckBox) onScreen(R.id.settingsScopeSetup_tiltToSlew)).isChecked());
        assertTrue(((CheckBox) onScreen(R.id.settingsScopeSetup_saveLogFile)).isChecked());
    }

    @Test
    public void storageAsksBeforeStoppingBackupAndTrimsTheImageCacheOnLeaving() throws IOException {
        start();
        // A 1 KB image is placed in the image cache folder named by DSS_CACHE_NAME, so trimming
        // has a file to remove.
        File cache = new File(activity.getCacheDir(), DSSViewerFragment.DSS_CACHE_NAME);
        cache.mkdirs();
        File image = new File(cache, "m31.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[1024]);
        }
        openSection(R.string.settings_opt_storage);
        CheckBox backup = onScreen(R.id.settingsStorage_backupCB);
        assertTrue(backup.isChecked());

        click(R.id.settingsStorage_backupCB);
        AlertDialog ask = latestAlert();
        assertEquals(activity.getString(R.string.setstorage_turnBackupOffAlertTitle), titleOf(ask));
        // Declining the question leaves the checkbox checked and the backing-up flag unchanged.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(backup.isChecked());
        assertFalse(SCParse.inst().getUserNotBackingUp());

        click(R.id.settingsStorage_backupCB);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the second time sets the flag that the user is not backing up.
        assertTrue(SCParse.inst().getUserNotBackingUp());

        SeekBar cacheSize = onScreen(R.id.settingsStorage_dssSeekBar);
        cacheSize.setProgress(0);
        // setProgress alone is not taken as a user change, so the listener is called through the
        // Robolectric shadow with fromUser true, as a drag would.
        shadowOf(cacheSize).getOnSeekBarChangeListener().onProgressChanged(cacheSize, 0, true);
        assertEquals(String.format(activity.getString(R.string.setstorage_cachesize), 0),
                ((TextView) onScreen(R.id.settingsStorage_dssValueLabel)).getText().toString());
        // The file survives while the section is open; the cache is trimmed to the new size only
        // when the section is left.
        assertTrue(image.exists());

        activity.onBackPressed();
        idle();
        assertFalse(image.exists());
        // The default given is 20, so reading 0 proves the size was stored.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("DSSCacheSize", 20));
        assertEquals(activity.getString(R.string.setstorage_notBackingUp), subtext(R.string.settings_opt_storage));
        // The backing-up flag lives on SCParse.inst() rather than in this activity, so it is set
        // back to backing up for the tests that follow.
        SCParse.inst().setUserNotBackingUp(false);
    }

    @Test
    public void privacySwitchIsKeptForTheUser() {
        start();
        openSection(R.string.settings_opt_privacy);
        SwitchCompat exclude = onScreen(R.id.settingsPrivacy_switch);
        // The starting state is read first, so the test works whichever way the switch begins; the
        // last line flips it back.
        boolean before = exclude.isChecked();
        exclude.performClick();
        idle();
        // The choice is stored on the current user's client-info record, not only in the switch.
        assertEquals(!before, UserClientInfoArrayMgr.getArrayMgrForCurrentUser().getExcludeFromStatistics());
        done();
        openSection(R.string.settings_opt_privacy);
        assertEquals(!before, ((SwitchCompat) onScreen(R.id.settingsPrivacy_switch)).isChecked());
        ((SwitchCompat) onScreen(R.id.settingsPrivacy_switch)).performClick();
    }

    @Test
    public void revertToFactoryDefaultsAsksThenResetsTheChartSettings() {
        start();
        activity.settings.setColorStyle(1);
        activity.settings.setScopeTiltToSlew(true);
        openSettings();
        ListView list = settingsList();
        // The revert control is in the list's last row, at position count minus one.
        View revertRow = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);

        revertRow.findViewById(R.id.mainSettings_revertToDefaults).performClick();
        AlertDialog ask = latestAlert();
        assertEquals(activity.getString(R.string.setsaved_revertcharttofactory), titleOf(ask));
        // Cancelling keeps the monochrome style set above.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, activity.settings.getColorStyle());

        revertRow.findViewById(R.id.mainSettings_revertToDefaults).performClick();
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, activity.settings.getColorStyle());
        assertFalse(activity.settings.isScopeTiltToSlew());
        // After reverting, the Appearance row is relabelled for the colour chart, matching style
        // 0.
        assertEquals(activity.getString(R.string.settings_colorchart), subtext(R.string.settings_opt_appearencebehav));
    }

    /** In this edition the SkyPortal communication settings are the Celestron Wi-Fi step of the preset wizard. */
    @Test
    public void celestronWifiPresetKeepsTheConnectionChosenInItsCommunicationStep() {
        start();
        // The preset in use is kept so the test can show the new preset's choice does not change
        // it.
        com.norvelin.skysafari.scparse.EquipmentSettings inUse = activity.getSelectedScopeSettings();
        ScopeControlTest.openPresetList(this);
        ScopeControlTest.startNewPreset(this, R.string.scopeconfig_other, "Celestron Wi-Fi");
        // Two Next presses move the new preset's wizard on to its communication step.
        click(R.id.doneTitleBar_nextButton);
        click(R.id.doneTitleBar_nextButton);
        assertTrue(topFragment() instanceof ScopeSkyPortalCommunicationFragment);
        // Direct connection is the starting choice.
        assertTrue(((CompoundButton) onScreen(R.id.scopeCEVOCommunication_useDirectConnectRB)).isChecked());

        // Choosing the access point shows an alert with its title and message before the choice is
        // kept.
        click(R.id.scopeCEVOCommunication_useAccessPointRB);
        AlertDialog told = latestAlert();
        assertEquals(activity.getString(R.string.setcevo_accesspoint), titleOf(told));
        assertEquals(activity.getString(R.string.setcevo_switchtoaccesspoint), messageOf(told));
        press(told, DialogInterface.BUTTON_POSITIVE);

        ScopeControlTest.finishPreset(this);
        assertTrue(ScopeControlTest.findText(topFragment().getView(), activity.getString(R.string.setcevo_accesspoint)) != null);
        // Finishing selects the new preset, which keeps the access-point choice, while the earlier
        // preset object keeps direct connection.
        assertTrue(activity.getSelectedScopeSettings().isScopeSkyQUseAccessPoint());
        assertFalse(inUse.isScopeSkyQUseAccessPoint());
    }
}
