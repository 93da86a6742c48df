/*
 * Shows a splash layout chosen by build flags, then, after one second or at once on a touch,
 * checks the permission the build needs and opens the main SkySafari activity. Builds other than
 * SkyBox ask for external storage write permission if it is missing. The answer arrives in
 * onRequestPermissionsResult, which opens the main activity or shows an alert and then exits.
 * SkyWeek builds skip the check.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = "SplashScreenActivity";

    public static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 100;

    private Handler timer;
    private Runnable timerTask;

    private void showMainActivity()
    {
        // Cancels the pending timer task so a timed run cannot follow a touch-triggered start,
        // then finishes the splash so Back does not return to it.
        timer.removeCallbacks(timerTask);
        Intent intent;
        if (SkySafariApp.SKY_WEEK) {
        }
        intent = new Intent(getBaseContext(), SkySafariActivity.class);
        AppActivity.markIntentForPrimaryActivity(intent);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        String splashFile;
        int id;

        super.onCreate(savedInstanceState);

        if (SkySafariApp.SKY_BOX) splashFile = "splashscreen_skybox";
        else if (SkySafariApp.SKY_PORTAL) splashFile = "splashscreen_portal";
        else if (SkySafariApp.STELLA_ACCESS) splashFile = "splashscreen_stellaaccess";
        else if (SkySafariApp.STAR_SEEK) splashFile = "";
        else splashFile = "";
        // A layout name with no matching resource gives id 0, and the default splash layout is
        // used.
        id = getResources().getIdentifier(splashFile, "layout", SkySafariApp.getInstance().getPackageName());
        if (id != 0) setContentView(id);
        else setContentView(R.layout.splashscreen);

        timer = new Handler();

        timerTask = new Runnable()
        {
            public void run()
            {
                boolean permissionGranted = false;

                if (!SkySafariApp.SKY_WEEK) {
                    // When SkyBoxCameraUtility reports missing permissions, this task does nothing
                    // more; only a 7000 result in onRequestPermissionsResult then opens the main
                    // activity.
                    if (SkySafariApp.SKY_BOX) {
                        if (SkyBoxCameraUtility.checkPermissions(SplashScreenActivity.this))
                            permissionGranted = true;
                    } else { // All other platforms expect to write to external storage.
                        if (ContextCompat.checkSelfPermission(SplashScreenActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            permissionGranted = true;
                        }
                    }
                } else permissionGranted = true;

                if (permissionGranted) {
                    showMainActivity();
                } else {
                    if (!SkySafariApp.SKY_BOX) { //Show a popup allowing permission to read/write their storage
                        Log.i(TAG, "Requesting write permissions.");
                        ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_STORAGE);
                    }
                }
            }
        };
        // Runs the permission check after a one-second delay.
        timer.postDelayed(timerTask, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_WRITE_STORAGE) {
            // An empty result array, which Android delivers when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showMainActivity();
            } else {
                Utility.showAlert(this, getString(R.string.splashScreen_cantWrite), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        System.exit(-1);
                    }
                });
            }
        } else if (requestCode == 7000) { // SkyBox permission request
            boolean enabled = SkyBoxCameraUtility.handlePermissionsCheckResult(this, requestCode, permissions, grantResults);
            if (enabled) showMainActivity();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        // Touching skips the wait: the pending task is cancelled and run immediately, so the
        // permission check happens at once.
        if (action == MotionEvent.ACTION_DOWN) { timer.removeCallbacks(timerTask); timerTask.run(); }
        return true; // So we can get MOVE and UP.
    }

}
