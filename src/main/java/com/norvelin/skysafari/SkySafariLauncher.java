package com.norvelin.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * SkySafariLauncher is a dummy activity that exists only to receive the intent to
 * launch SkySafari. It does nothing other than implementing onStart to
 * launch the main SkySafariActivity
 */

public class SkySafariLauncher extends AppCompatActivity {


    private static final String TAG = "SkySafariLauncher";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart () {
        super.onStart();
        // Assigned even when null, which clears any bundle left over from an earlier launch.
        SkySafariActivity.onResumeBundle = getIntent().getExtras();
        if (SkySafariActivity.onResumeBundle != null) {
            Log.d(TAG, "onStart: handling launch of notification: " +
                       SkySafariActivity.onResumeBundle.getString("com.norvelin.skysafari.NotificationTitle"));
        }

        Intent mainActIntent = new Intent(this, SkySafariActivity.class);
        // pass the bundle to the main activity and bring an existing instance to the
        // front (FLAG_ACTIVITY_REORDER_TO_FRONT) so that its onNewIntent is called.
        if (SkySafariActivity.onResumeBundle != null) {
            mainActIntent.putExtras(SkySafariActivity.onResumeBundle);
        }
        mainActIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(mainActIntent);

        // Finishing keeps this launcher out of the back stack, so Back does not return to it.
        finish();
    }
}
