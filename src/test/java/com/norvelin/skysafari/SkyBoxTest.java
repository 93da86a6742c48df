package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import org.junit.Test;

/**
 * StarSense Explorer / SkyBox. Its own layout belongs to the SkyBox edition (SKY_BOX is
 * false in Pro); what Pro can reach is a StarSense Explorer preset in the scope panel, and the
 * unlock screen as the SkyBox menu opens it.
 */
public class SkyBoxTest extends AppTest {

    @Test
    public void aStarSensePresetStartsTrackingOnlyOnAPhoneKnownToSupportIt() {
        startApp();
        EquipmentSettings starSense = EquipmentSettings.createDefaultEquipmentSettings();
        starSense.setDeviceProtocolType(ScopeType.CELESTRON_STARSENSE_EXPLORER);
        activity.setSelectedScopeSettings(starSense);
        tap(R.id.toolbar_scope);

        // This phone has no gyroscope, so the compatibility check fails and nothing starts.
        tap(R.id.scopeControl_connect);
        assertNull(activity.starSenseController);
        assertFalse(Telescope.isTelescopeOpen());

        // A phone whose support was found before (tested) asks to dock the phone first.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(SkyBoxCameraUtility.SKYBOX_SUPPORT_LEVEL_KEY, SkyBoxCameraUtility.kTestedSupport).commit();
        tap(R.id.scopeControl_connect);
        assertNotNull(activity.starSenseController);
        AlertDialog dock = latestAlert();
        assertEquals(activity.getString(R.string.sse_place_phone_in_starsense_dock), titleOf(dock));
        press(dock, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(Telescope.isTelescopeOpen());
    }

    @Test
    public void unlockingAsksForTheScopeModelAndKeepsTheAppLockedWithoutOne() {
        startApp();
        CommonFragment.addFragment(new SkyBoxUnlockFragment(), R.id.mainContentView);
        idle();
        assertFalse(SkyBoxUnlockFragment.isUnlocked());

        // The model list comes from the engine's SkyBox data; here it holds only the prompt.
        Spinner models = topFragment().getView().findViewById(R.id.skyBoxUnlock_telescopeSpinner);
        assertEquals(1, models.getAdapter().getCount());
        assertEquals(activity.getString(R.string.skyBox_chooseScopeModelItem), models.getAdapter().getItem(0).toString());

        ((EditText) topFragment().getView().findViewById(R.id.skyBoxUnlock_codeEditText)).setText("ABCD1234");
        assertTrue(topFragment().getView().findViewById(R.id.skyBoxUnlock_unlockButton).isEnabled());
        ScopeControlTest.tapOnTop(this, R.id.skyBoxUnlock_unlockButton);
        AlertDialog refused = latestAlert();
        assertEquals(activity.getString(R.string.skyBox_noScopeSelectedTitle), titleOf(refused));
        assertEquals(activity.getString(R.string.skyBox_noScopeSelectedMsg), messageOf(refused));
        press(refused, DialogInterface.BUTTON_POSITIVE);
        assertFalse(SkyBoxUnlockFragment.isUnlocked());

        ScopeControlTest.tapOnTop(this, R.id.skyBoxUnlock_dontUnlockButton);
        assertNull(topFragment());
        assertFalse(SkyBoxUnlockFragment.isUnlocked());
    }
}
