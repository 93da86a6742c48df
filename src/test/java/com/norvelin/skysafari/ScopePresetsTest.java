/*
 * Drives the app through its telescope-preset screens: the four-step equipment wizard, the actions
 * sheet each saved preset row opens, the alert shown when a connected scope must be dropped first,
 * and the Bluetooth adapter pick with its permission request. Each test starts the app and opens
 * the preset list through the static helpers shared with ScopeControlTest. Presets made by
 * addPreset go straight into the current user data, so they show up in the list without going
 * through the wizard. Results are checked on the activity's selected settings, the user data's
 * preset list and the top fragment's views.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ScopeControlTest.clickRecyclerRow;
import static com.norvelin.skysafari.ScopeControlTest.connectDemoScope;
import static com.norvelin.skysafari.ScopeControlTest.findText;
import static com.norvelin.skysafari.ScopeControlTest.finishPreset;
import static com.norvelin.skysafari.ScopeControlTest.openPresetList;
import static com.norvelin.skysafari.ScopeControlTest.startNewPreset;
import static com.norvelin.skysafari.ScopeControlTest.tapOnTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.UserData;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Telescope presets and the equipment-settings wizard. */
public class ScopePresetsTest extends AppTest {

    @Test
    public void theWizardSavesADemoPresetInFourStepsAndSelectsIt() {
        // The wizard is entered through the other-scope choice with the demo interface picked,
        // which is what later skips the communication step.
        startApp();
        openPresetList(this);
        String demo = activity.getString(R.string.setscope_demointerface);
        startNewPreset(this, R.string.scopeconfig_other, demo);
        assertTrue(topFragment() instanceof ScopeTypeFragment);

        tapOnTop(this, R.id.doneTitleBar_nextButton);
        assertTrue(topFragment() instanceof ScopeMountTypeFragment);
        // The title is formatted from the same string with step and total, so this check expects
        // step 3 of 4 after one tap on Next from the type screen.
        assertEquals(String.format(activity.getString(R.string.equipsetbase_title), 3, 4), titleOnTop());
        tapOnTop(this, R.id.doneTitleBar_nextButton);
        assertTrue(topFragment() instanceof ScopeOptionsFragment);   // the demo has no communication step
        assertEquals(String.format(activity.getString(R.string.equipsetbase_title), 4, 4), titleOnTop());

        // finishPreset saves the wizard's settings; the saved object is then both the selection
        // and a member of the user data, checked by containment rather than by copy.
        finishPreset(this);
        EquipmentSettings saved = activity.getSelectedScopeSettings();
        assertEquals(ScopeType.DEMO_TELESCOPE, saved.getDeviceProtocolType());
        assertTrue(UserData.currentUserData().getEquipmentSettings().contains(saved));
    }

    @Test
    public void aPresetIsUsedEditedAndDeletedFromItsListMenu() {
        startApp();
        EquipmentSettings club = addPreset("Club Dobsonian", ScopeType.MEADE_LX200_CLASSIC);
        EquipmentSettings travel = addPreset("Travel demo", ScopeType.DEMO_TELESCOPE);
        openPresetList(this);

        // Each menuOfRow call taps the row again and returns the freshly opened sheet, so every
        // action below works on its own sheet.
        menuOfRow("Club Dobsonian").findViewById(R.id.equipmentSettingsListSelectedMenuUsePreset).performClick();
        idle();
        // assertSame shows that using a preset selects the very object held in the user data, not
        // a copy of it.
        assertSame(club, activity.getSelectedScopeSettings());

        menuOfRow("Travel demo").findViewById(R.id.equipmentSettingsListSelectedMenuEditPreset).performClick();
        idle();
        assertTrue(topFragment() instanceof ScopeTypeFragment);
        // Editing opens on the type screen at step 2 of 4, unlike a new preset, which first passes
        // the step before it.
        assertEquals(String.format(activity.getString(R.string.equipsetbase_title), 2, 4), titleOnTop());
        RadioGroup types = topFragment().getView().findViewById(R.id.scopeType_scopeTypeGroup);
        assertEquals(activity.getString(R.string.setscope_demointerface),
                ((RadioButton) types.findViewById(types.getCheckedRadioButtonId())).getText().toString());
        // Going back closes the editor so the list is on top again for the delete below.
        activity.onBackPressed();
        idle();

        menuOfRow("Club Dobsonian").findViewById(R.id.equipmentSettingsListSelectedMenuDeletePreset).performClick();
        // Deletion is polled for rather than checked at once, since the preset only leaves the
        // user data after the tap's work has run.
        ScopeControlTest.until(() -> !UserData.currentUserData().getEquipmentSettings().contains(club));
        // findText returns null when no view in the list still shows the deleted name.
        assertNull(findText(topFragment().getView(), "Club Dobsonian"));
        assertTrue(UserData.currentUserData().getEquipmentSettings().contains(travel));
    }

    @Test
    public void choosingAnotherPresetWhileAScopeIsConnectedAsksToDisconnectFirst() {
        startApp();
        // A demo scope is connected before the preset is added, so choosing it must first ask to
        // disconnect.
        connectDemoScope(this);
        EquipmentSettings club = addPreset("Observatory LX200", ScopeType.MEADE_LX200_CLASSIC);
        openPresetList(this);

        menuOfRow("Observatory LX200").findViewById(R.id.equipmentSettingsListSelectedMenuUsePreset).performClick();
        androidx.appcompat.app.AlertDialog ask = latestAlert();
        assertEquals(activity.getString(R.string.equipsettings_disconnectAlertTitle), titleOf(ask));
        assertEquals(activity.getString(R.string.equipsettings_disconnectAlertMsgForUse), messageOf(ask));
        // Until the alert is answered the telescope stays open and the old selection stands.
        assertTrue(Telescope.isTelescopeOpen());

        // Confirming the alert both closes the telescope and applies the preset that was asked
        // for.
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertFalse(Telescope.isTelescopeOpen());
        assertSame(club, activity.getSelectedScopeSettings());
    }

    @Test
    public void aBluetoothAdapterIsPickedWithThePermissionAndKeptInThePreset() {
        // The location prompt was answered before, so the Bluetooth request is not cancelled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startApp();
        openPresetList(this);
        // Two Next taps after the new preset lead to the communication step, which the LX200
        // Classic has and the demo does not.
        startNewPreset(this, R.string.scopeconfig_other, "Meade LX200 Classic");
        tapOnTop(this, R.id.doneTitleBar_nextButton);
        tapOnTop(this, R.id.doneTitleBar_nextButton);
        assertTrue(topFragment() instanceof ScopeCommunicationFragment);

        tapOnTop(this, R.id.scopecomm_useBluetoothRB);
        tapOnTop(this, R.id.scopecomm_bluetoothSection);
        // Tapping the Bluetooth section asks for the connect permission first; only its first
        // requested permission is checked.
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Robolectric records the request but does not answer it, so the grant is written to the
        // shadow and the result callback is called by hand.
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.BLUETOOTH_CONNECT},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        // With the permission in place, the app launches the system Bluetooth device picker.
        assertEquals("android.bluetooth.devicepicker.action.LAUNCH", shadowOf(activity).getNextStartedActivity().getAction());

        BluetoothDevice adapter = activity.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(adapter).setName("Scope BT Adapter");
        // This broadcast plays the picker's reply, carrying a shadow device given a readable name.
        activity.sendBroadcast(new Intent("android.bluetooth.devicepicker.action.DEVICE_SELECTED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter));
        idle();
        // Pausing and resuming stands in for the app coming back to the front after the picker
        // activity.
        controller.pause().resume();
        idle();

        EquipmentSettings preset = ((EquipmentSettingsEditFragmentBase) topFragment()).equipmentSettings;
        // The preset being edited now holds the chosen adapter's name and hardware address, and
        // its connection type is 1.
        assertEquals(1, preset.getDeviceConnectionType());
        assertEquals("Scope BT Adapter", preset.getDeviceNameAlpacaINDI());
        assertEquals("00:11:22:AA:BB:CC", preset.getDeviceUUIDAlpacaINDI());
        // The section must also show the adapter name, not only the stored preset.
        assertTrue(findText(topFragment().getView().findViewById(R.id.scopecomm_bluetoothSection), "Scope BT Adapter") != null);
    }

    // ---- helpers ----

    private EquipmentSettings addPreset(String name, int scopeType) {
        // Builds a preset from the default settings set up for the other-scope category, then sets
        // only its name and protocol type.
        EquipmentSettings preset = EquipmentSettings.createDefaultEquipmentSettings().initForOther();
        preset.setName(name);
        preset.setDeviceProtocolType(scopeType);
        // Adding to the current user data is what makes the preset appear in the list; the same
        // object is returned so tests can compare by identity.
        UserData.currentUserData().addObject(preset, null);
        return preset;
    }

    /** Taps the list row showing the name; returns the actions sheet that opens. */
    private View menuOfRow(String name) {
        // Opening the sheet depends on the list's top fragment being the preset list; otherwise
        // the lookup finds no view.
        clickRecyclerRow(topFragment().getView().findViewById(R.id.equipmentSettingsList_mainList), name);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EquipmentSettingsListFragment.EquipmentSettingsSelectionMenu.TAG);
        // The sheet's title view is used only to reach the dialog's root view, from which every
        // menu button can be found.
        return sheet.getDialog().findViewById(R.id.equipmentSettingsListSelectedMenuTitle).getRootView();
    }

    private String titleOnTop() {
        // Reads the title bar of whichever fragment is on top, which the wizard uses for its step
        // count.
        return ((TextView) topFragment().getView().findViewById(R.id.doneTitleBar_title)).getText().toString();
    }
}
