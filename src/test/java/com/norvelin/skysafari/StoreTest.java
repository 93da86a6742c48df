/*
 * Checks that the licence gate, the store screens and the purchase queries all report nothing
 * bought when no billing service answers. newDevice runs before and after every test. The licence
 * test builds the main activity directly to see its first dialog. The other tests launch with
 * startApp, open their screens through the menu or by adding a fragment, and then query
 * GPBLManager and SkySafariActivity for purchase state.
 */
package com.norvelin.skysafari;

import static com.norvelin.skysafari.ObservingListsTest.await;
import static com.norvelin.skysafari.CloudAccountTest.awaitSyncDone;
import static com.norvelin.skysafari.ObservingListsTest.rowTexts;
import static com.norvelin.skysafari.ObservingListsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.norvelin.skysafari.gpbl.GPBLManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The licence check, the catalogue store, the premium subscription and the
 * purchase state. Here no store is bound (Play Billing) or reachable (RevenueCat), and the
 * licence stand-in refuses: everything answers unpaid.
 */
public class StoreTest extends AppTest {

    /**
     * Carries both annotations, so every test starts and ends on a new device.
     */
    @Before
    @After
    public void freshInstall() {
        CloudAccountTest.newDevice();
    }

    @Test
    public void refusedLicenceRetryChecksAgainAndKeepsTheAppBehindTheGate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkySafariActivity.class);
        AppActivity.markIntentForPrimaryActivity(intent);
        // The built activity is stored in the shared field so that latestAlert and titleOf work on
        // it.
        activity = Robolectric.buildActivity(SkySafariActivity.class, intent).setup().get();
        AlertDialog refused = latestAlert();
        assertEquals(activity.getString(R.string.license_verificationfailed), titleOf(refused));

        // Retrying checks again: after the wait a new dialog instance shows the same failure.
        press(refused, DialogInterface.BUTTON_POSITIVE);
        wait(500);
        AlertDialog again = latestAlert();
        assertNotSame(refused, again);
        assertEquals(activity.getString(R.string.license_verificationfailed), titleOf(again));
        // The retry leaves this preference flag false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ABCDEFG", false));
    }

    @Test
    public void storeOffersNothingToBuyAndNothingIsPurchased() {
        startApp();
        tap(R.id.toolbar_items);
        tap(R.id.navigation_sub_settings);
        ListView settings = topFragment().getView().findViewById(R.id.mainSettings_mainList);
        // The settings list reports zero purchases.
        assertTrue(rowTexts(settings).contains(String.format(activity.getString(R.string.store_numPurchases), 0)));

        tapRow(settings, activity.getString(R.string.settings_opt_store));
        assertTrue(topFragment() instanceof StoreFragment);
        ListView products = topFragment().getView().findViewById(R.id.store_mainList);
        assertEquals(0, products.getAdapter().getCount());
        // Restoring with no store leaves the purchased set empty and the extension unpurchased.
        tap(R.id.store_restorePurchasesBtn);
        assertTrue(GPBLManager.getPurchasedSKUs().isEmpty());
        assertFalse(GPBLManager.isGPBLPurchased("com.norvelin.skysafari7pro.ucac5_extension"));
    }

    /**
     * Nothing in this edition opens the subscriptions screen (README), so it is opened as the
     * premium offers of the special sky events open it.
     */
    @Test
    public void subscriptionCannotBeBoughtOrRestoredWithoutTheStore() {
        startApp();
        awaitSyncDone();
        // Added straight onto the main content view, since no menu path opens it.
        CommonFragment.addFragment(new SubscriptionsFragment(), R.id.mainContentView);
        idle();
        // Subscribing cannot proceed, so the subscriptions screen stays on top.
        tap(R.id.subscription_subNow);
        assertTrue(topFragment() instanceof SubscriptionsFragment);

        // The restore refusal appears asynchronously, so the test polls for an alert with the
        // cannot-purchase title, and the app is still not premium afterwards.
        tap(R.id.subscription_restoreSub);
        AlertDialog[] shown = new AlertDialog[1];
        await(() -> (shown[0] = latestAlert()) != null
                && activity.getString(R.string.generic_app_cannotpurchasesubscriptions).equals(titleOf(shown[0])));
        assertFalse(SkySafariActivity.isPremium());
    }
}
