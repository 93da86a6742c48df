/*
 * Tests the scope control panel and the telescope preset wizard against the app's own code, with
 * no real telescope attached. Connect opens the link on a worker thread that hands its result back
 * to the main thread. awaitConnectResult therefore polls the paused main looper until the panel's
 * connectingScope flag clears. The static helpers take an AppTest, so other scope test classes can
 * reuse them. They always act on the top fragment and run pending main-thread work after each tap,
 * so screens opened by a tap exist by the next step.
 */
package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedLooper;

/** The scope control panel and the link to a classic telescope. */
public class ScopeControlTest extends AppTest {

    /**
     * A preset made in the wizard for a classic serial scope has no device in the test
     * environment, so connecting ends in the failure alert. The scope stays closed and Connect is
     * shown again.
     */
    @Test
    public void connectingAPresetWhoseScopeIsNotThereShowsTheConnectionFailure() {
        startApp();
        createPresetInWizard("Meade LX200 Classic");
        assertEquals(ScopeType.MEADE_LX200_CLASSIC, activity.getSelectedScopeSettings().getDeviceProtocolType());
        backToChart();

        tap(R.id.toolbar_scope);
        assertEquals(View.VISIBLE, activity.scopeControlView.getVisibility());
        tap(R.id.scopeControl_connect);
        awaitConnectResult();

        AlertDialog failure = latestAlert();
        assertEquals(activity.getString(R.string.skysafari_connectionfailure), titleOf(failure));
        // The message is the app name joined directly to the Bluetooth error text.
        assertEquals(SkySafariApp.appName() + activity.getString(R.string.skysafari_wirelessconnectionbluetootherror),
                messageOf(failure));
        assertFalse(Telescope.isTelescopeOpen());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scopeControl_connect).getVisibility());
    }

    /**
     * The default equipment settings select the demo telescope. It connects from the panel, which
     * hides Connect and shows Go To. Disconnect closes it at once without waiting, and a second
     * toolbar tap hides the panel.
     */
    @Test
    public void theDemoScopeConnectsFromThePanelAndDisconnects() {
        startApp();
        activity.setSelectedScopeSettings(EquipmentSettings.createDefaultEquipmentSettings());
        assertEquals(ScopeType.DEMO_TELESCOPE, activity.getSelectedScopeSettings().getDeviceProtocolType());
        tap(R.id.toolbar_scope);
        tap(R.id.scopeControl_connect);
        awaitConnectResult();

        assertTrue(Telescope.isTelescopeOpen());
        assertEquals(View.GONE, activity.findViewById(R.id.scopeControl_connect).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scopeControl_goTo).getVisibility());

        tap(R.id.scopeControl_disconnect);
        assertFalse(Telescope.isTelescopeOpen());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scopeControl_connect).getVisibility());

        tap(R.id.toolbar_scope);
        assertEquals(View.GONE, activity.scopeControlView.getVisibility());
    }

    /**
     * A Wi-Fi preset that cannot be reached fails with the per-scope wireless error. The second
     * toolbar tap closes the panel, so the next tap reopens it with the new preset.
     */
    @Test
    public void celestronWiFiAndBluetoothPresetsFailTheirOwnWay() {
        startApp();
        activity.setSelectedScopeSettings(EquipmentSettings.createDefaultEquipmentSettings().initForCelestronAux());
        tap(R.id.toolbar_scope);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scopeControl_ceConnectView).getVisibility());
        tap(R.id.scopeControl_ceConnect);
        awaitConnectResult();
        assertEquals(SkySafariApp.appName() + activity.getString(R.string.skysafari_wirelessconnperscopeerror),
                messageOf(latestAlert()));
        tap(R.id.toolbar_scope);

        // A Bluetooth link asks for the permission first; refused, nothing is opened and Connect
        // can be tapped again.
        EquipmentSettings bluetooth = EquipmentSettings.createDefaultEquipmentSettings();
        // A direct connection with this protocol goes over Bluetooth, so Connect first asks for
        // BLUETOOTH_CONNECT.
        bluetooth.setDeviceProtocolType(ScopeType.MEADE_LX200_CLASSIC);
        bluetooth.setDeviceConnectionType(Telescope.CONNECTION_TYPE_DIRECT);
        activity.setSelectedScopeSettings(bluetooth);
        tap(R.id.toolbar_scope);
        tap(R.id.scopeControl_connect);
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered straight to the activity, standing in for the system's
        // permission dialog.
        activity.onRequestPermissionsResult(201, new String[] {Manifest.permission.BLUETOOTH_CONNECT},
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(Telescope.isTelescopeOpen());
        TextView connect = activity.findViewById(R.id.scopeControl_connect);
        assertTrue(connect.isEnabled());
        assertEquals(activity.getString(R.string.skysafari_connect), connect.getText().toString());
    }

    /**
     * Go To on the Sun shows a warning whose confirm button reads as go-to-Sun, and cancelling it
     * does nothing. Go To on a star shows no dialog. Align asks for confirmation with the selected
     * object's name filled into the message.
     */
    @Test
    public void goToTheSunWarnsFirstAndAlignAsksToConfirmOnTheSelectedObject() {
        startApp();
        connectDemoScope(this);

        SkyChart.setSelectedObject(new SkyObjectID(1, 0, 0, 0, "Sun", 'P'));
        tap(R.id.scopeControl_goTo);
        AlertDialog warning = latestAlert();
        assertEquals(activity.getString(R.string.skysafari_viewsundangerous), messageOf(warning));
        assertEquals(activity.getString(R.string.skysafari_gotosun),
                warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(warning, DialogInterface.BUTTON_NEGATIVE);

        SkyChart.setSelectedObject(new SkyObjectID(2, 0, 7, 0, "Vega", 'S'));
        tap(R.id.scopeControl_goTo);
        assertNull(latestAlert());

        tap(R.id.scopeControl_align);
        AlertDialog confirm = latestAlert();
        assertEquals(activity.getString(R.string.skysafari_tel_aligntelescopequestion), titleOf(confirm));
        assertEquals(String.format(activity.getString(R.string.skysafari_tel_alignareyousure), "Vega"), messageOf(confirm));
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Selecting rate tab index 1 stores motion rate 2 in the selected preset. On the more page,
     * tapping reverse north-south sets only that flag. Switching to RA/Dec go-to shows its table
     * and hides the reverse options.
     */
    @Test
    public void slewRateAndReversedDirectionsAreKeptInTheSelectedPreset() {
        startApp();
        connectDemoScope(this);
        EquipmentSettings preset = activity.getSelectedScopeSettings();

        TabLayout rates = activity.findViewById(R.id.scopeControl_rateTab);
        rates.getTabAt(1).select();
        idle();
        assertEquals(2, preset.getScopeMotionRate());

        tap(R.id.scopeControl_more);
        assertTrue(topFragment() instanceof ScopeMoreFragment);
        tapOnTop(this, R.id.scopeMore_SReverseNS);
        assertTrue(preset.isScopeReverseNS());
        assertFalse(preset.isScopeReverseEW());
        tapOnTop(this, R.id.scopeMore_goToArDecTv);
        assertEquals(View.VISIBLE, topFragment().getView().findViewById(R.id.scopeMore_raDecTb).getVisibility());
        assertEquals(View.GONE, topFragment().getView().findViewById(R.id.scopeMore_reverseOptContainer).getVisibility());
    }

    @Test
    public void theFocuserButtonSaysWhenNoFocuserIsConnected() {
        startApp();
        connectDemoScope(this);
        String focuser = activity.getString(R.string.focuserBtnId);
        // The toolbar customization string prefixes each button id with 0 or 1. Changing the
        // focuser's 0 prefix to 1 puts the focuser button on the toolbar once configureToolbar
        // runs.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ToolbarCustomization",
                activity.getDefaultToolbarBtnOrder().replace("0" + focuser, "1" + focuser)).commit();
        activity.configureToolbar();
        tap(R.id.toolbar_focuser);
        // The alert joins the not-found title and the focuser message with a blank line, and no
        // fragment opens.
        assertEquals(activity.getString(R.string.skysafari_focusernotfound) + "\n\n"
                + activity.getString(R.string.skysafari_celestronfocusernotfoundmessage), messageOf(latestAlert()));
        assertNull(topFragment());
    }

    @Test
    public void theSkyFiWebPageOpensTheSelectedPresetsAddress() {
        startApp();
        EquipmentSettings skyFi = EquipmentSettings.createDefaultEquipmentSettings().initForSkyFi();
        skyFi.setDeviceAutoDetectType(DeviceConnectionDiscovery.ManualIPAndPort);
        skyFi.setDeviceCommIPAddress("skyfi.example");
        activity.setSelectedScopeSettings(skyFi);

        openPresetList(this);
        startNewPreset(this, R.string.scopeconfig_skyFi, "Meade LX200 Classic");
        tapOnTop(this, R.id.doneTitleBar_nextButton);
        tapOnTop(this, R.id.doneTitleBar_nextButton);
        assertTrue(topFragment() instanceof WifiDeviceConfigurationFragment);
        tapOnTop(this, R.id.wifideviceconfig_skyfiWebPage);

        assertTrue(topFragment() instanceof SettingsSkyFiWebViewFragment);
        WebView page = topFragment().getView().findViewById(R.id.webView_webView);
        assertEquals("http://skyfi.example", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Choosing wedge alignment stores alignment type 2 with the wedge flag set, and reopening
     * checks the wedge button rather than the equatorial one. Choosing the automatic alignment
     * option stores 3 and clears the flag.
     */
    @Test
    public void theCelestronSettingsCogKeepsTheAlignmentChosenInThePreset() {
        startApp();
        activity.setSelectedScopeSettings(EquipmentSettings.createDefaultEquipmentSettings().initForCelestronAux());
        tap(R.id.toolbar_scope);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scopeControl_settingsBtn).getVisibility());
        tap(R.id.scopeControl_settingsBtn);
        assertTrue(topFragment() instanceof SettingsSkyPortalScopeSetupAndControlFragment);

        // Wedge alignment is equatorial alignment with the wedge flag.
        tapOnTop(this, R.id.settingsCESetupAndControl_alignWithWedgeAlignRB);
        activity.onBackPressed();
        idle();
        EquipmentSettings preset = activity.getSelectedScopeSettings();
        assertEquals(2, preset.getScopeCEAlignmentType());
        assertTrue(preset.isScopeCEWedgeAlignment());

        tap(R.id.scopeControl_settingsBtn);
        View page = topFragment().getView();
        assertTrue(((RadioButton) page.findViewById(R.id.settingsCESetupAndControl_alignWithWedgeAlignRB)).isChecked());
        assertFalse(((RadioButton) page.findViewById(R.id.settingsCESetupAndControl_alignWithEquatorialAlignRB)).isChecked());
        tapOnTop(this, R.id.settingsCESetupAndControl_alignWithStarSenseAutoRB);
        assertEquals(3, preset.getScopeCEAlignmentType());
        assertFalse(preset.isScopeCEWedgeAlignment());
    }

    /**
     * Tilt-to-slew is kept in the app settings, not the preset, and the checkbox shows it again
     * when the page reopens.
     */
    @Test
    public void theCelestronSettingsCogKeepsTiltToSlew() {
        startApp();
        activity.setSelectedScopeSettings(EquipmentSettings.createDefaultEquipmentSettings().initForCelestronAux());
        tap(R.id.toolbar_scope);
        tap(R.id.scopeControl_settingsBtn);
        tapOnTop(this, R.id.settingsCESetupAndControl_tiltToSlewCB);
        assertTrue(activity.settings.isScopeTiltToSlew());
        activity.onBackPressed();
        idle();

        tap(R.id.scopeControl_settingsBtn);
        assertTrue(((CheckBox) topFragment().getView().findViewById(R.id.settingsCESetupAndControl_tiltToSlewCB)).isChecked());
    }

    /**
     * For a new Wi-Fi preset the configure button is enabled. With no link in reach, reading its
     * access-point settings fails with an error alert and the page stays on top.
     */
    @Test
    public void configuringTheSkyQLinkAccessPointNeedsTheLinkInReach() {
        startApp();
        openPresetList(this);
        startNewPreset(this, R.string.scopeconfig_other, "Celestron Wi-Fi");
        tapOnTop(this, R.id.doneTitleBar_nextButton);
        tapOnTop(this, R.id.doneTitleBar_nextButton);
        assertTrue(topFragment() instanceof ScopeSkyPortalCommunicationFragment);

        // Only over a direct connection can the link's access-point settings be read.
        View configure = topFragment().getView().findViewById(R.id.scopeCEVOCommunication_configureAccessPointBtn);
        assertTrue(configure.isEnabled());
        configure.performClick();
        AlertDialog error = latestAlert();
        assertEquals(activity.getString(R.string.setcevo_wifimoduleerror), titleOf(error));
        assertEquals(activity.getString(R.string.setcevo_unabletoreadconfig), messageOf(error));
        assertTrue(topFragment() instanceof ScopeSkyPortalCommunicationFragment);
    }

    // ---- helpers, shared with the other scope test classes ----

    /** Settings → Telescope presets: the preset list. */
    static void openPresetList(AppTest t) {
        t.tap(R.id.toolbar_items);
        t.tap(R.id.navigation_sub_settings);
        // The rows are found by the text they show, so a renamed string resource changes which row
        // is tapped.
        clickListRow(t.activity.findViewById(R.id.mainSettings_mainList), t.activity.getString(R.string.settings_opt_presets));
    }

    /** From the preset list: new preset, the given connection kind and scope type, then Next up to the given wizard step. */
    static void startNewPreset(AppTest t, int connectionName, String scopeName) {
        // Only the connection kind and scope type are chosen here. Callers then tap Next
        // themselves, or call finishPreset.
        tapOnTop(t, R.id.sessions_createNewBtn);
        clickRecyclerRow(t.activity.findViewById(R.id.scopeConfig_mainList), t.activity.getString(connectionName));
        clickText(t.topFragment().getView(), scopeName);
    }

    /** Next through the remaining wizard steps, then Save preset; back on the preset list. */
    static void finishPreset(AppTest t) {
        // Next is tapped while it is still visible, so the helper works whatever number of steps
        // the chosen scope type has.
        while (t.topFragment().getView().findViewById(R.id.doneTitleBar_nextButton).getVisibility() == View.VISIBLE) {
            tapOnTop(t, R.id.doneTitleBar_nextButton);
        }
        tapOnTop(t, R.id.scopeoptions_savePreset);
        // Saving returns to the preset list asynchronously.
        until(() -> t.topFragment() instanceof EquipmentSettingsListFragment);
    }

    /** Settings → Telescope presets → new → "Other" connection → the given scope type → Next to the end → Save. */
    void createPresetInWizard(String scopeName) {
        openPresetList(this);
        startNewPreset(this, R.string.scopeconfig_other, scopeName);
        finishPreset(this);
    }

    /**
     * Pops one screen at a time, running main-thread work after each pop so topFragment is current
     * before the next check.
     */
    static void backToChart(AppTest t) {
        while (t.topFragment() != null) {
            t.activity.onBackPressed();
            idle();
        }
    }

    void backToChart() {
        backToChart(this);
    }

    /** Selects the engine's own demo telescope and connects it from the scope panel. */
    static void connectDemoScope(AppTest t) {
        t.activity.setSelectedScopeSettings(EquipmentSettings.createDefaultEquipmentSettings());
        t.tap(R.id.toolbar_scope);
        t.tap(R.id.scopeControl_connect);
        awaitConnectResult();
        assertTrue(Telescope.isTelescopeOpen());
    }

    /** The connection is opened on a worker thread that hands its result to the main thread. */
    static void awaitConnectResult() {
        // The panel sets connectingScope while the link opens. It clears once the worker's result
        // has been handled on the main thread.
        until(() -> !SkySafariActivity.scopeControl.connectingScope);
    }

    /** Runs the main thread's work until the condition holds, waiting for work other threads post to it. */
    static void until(BooleanSupplier done) {
        // Up to 100 rounds, each waiting up to 100 ms for posted work and then running it: about
        // 10 s of polling in all. The final assertion makes a timeout fail the test instead of
        // letting it go on.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void tapOnTop(AppTest t, int id) {
        View v = t.topFragment().getView().findViewById(id);
        // A missing view fails with its resource name instead of a NullPointerException.
        if (v == null) throw new AssertionError("no view " + t.activity.getResources().getResourceEntryName(id));
        v.performClick();
        idle();
    }

    /** Taps the row of a list that shows the given text. */
    static void clickListRow(ListView list, String text) {
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (findText(row, text) != null) {
                // The row passed in is a fresh view from the adapter. The item click listener gets
                // its position and id, as with a real tap.
                list.performItemClick(row, i, a.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Lays the list out (its rows exist only then) and taps the row showing the text. */
    static void clickRecyclerRow(RecyclerView list, String text) {
        // A RecyclerView creates its row views only when laid out. It is measured exactly 1080
        // wide and at most 1920 high, then laid out at that size, so that findText can find the
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        clickText(list, text);
    }

    /** Taps the view showing the text, or the nearest parent that takes taps. */
    static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    static View findText(View v, String text) {
        // Depth-first search that returns the first TextView whose characters equal the text, or
        // null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
