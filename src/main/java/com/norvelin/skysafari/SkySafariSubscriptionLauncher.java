/*
 * On start, builds an intent that opens SkySafariActivity in subscription mode and hands it off
 * once the sky chart is ready.
 */
package com.norvelin.skysafari;

import android.content.Intent;

public class SkySafariSubscriptionLauncher extends SkyChartCreationActivity {

    private static final String TAG = "SkySafariSubscriptionLauncher";

    @Override
    public void onStart() {
        super.onStart();

        Intent intent = new Intent( this, SkySafariActivity.class);
        intent.putExtra("SubscriptionMode", true);
        // REORDER_TO_FRONT brings an existing activity instance forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        AppActivity.markIntentForPrimaryActivity( intent);

        startMainActivityAfterWaitingForSkyChart( intent);
    }

}
