package com.norvelin.skysafari;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * SkySafariLiveSkyLauncher is a dummy activity that will
 * launch the main SkySafariActivity passing in the Uri for the activity to process
 */

public class SkySafariLiveSkyLauncher extends AppCompatActivity {

    private static final String TAG = "SkySafariLiveSkyLauncher";

    @Override
    public void onStart () {
        super.onStart();
        Uri uri = getIntent().getData();
        if (uri != null) {
            Intent mainActIntent = new Intent(this, SkySafariActivity.class);
            Log.d(TAG, "onStart: handling launch with uri = " + uri);
            // normalizeScheme lowercases the scheme, so the main activity sees one spelling of
            // each scheme.
            mainActIntent.setData(uri.normalizeScheme());
            // bring an existing main activity to the front (FLAG_ACTIVITY_REORDER_TO_FRONT)
            // so that its onNewIntent is called.
            mainActIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainActIntent);
        }

        // Finishes even when no Uri was given, so a launch without data simply closes.
        finish();
    }


}
