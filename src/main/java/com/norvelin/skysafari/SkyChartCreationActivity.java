/*
 * Starts building the sky chart when the activity is created. When asked, it waits until the chart
 * is ready, then launches the given intent and finishes itself.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

public class SkyChartCreationActivity extends AppCompatActivity {

    private static final String TAG = "SkyChartCreationActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SkySafariApp.getInstance().createSkyChart();
        super.onCreate(savedInstanceState);
    }

    public void startMainActivityAfterWaitingForSkyChart(final Intent intent) {

        // While the chart is not ready, createSkyChart is called again and the check is reposted
        // every 500 ms on the main looper. Each retry is a fresh call from the handler, so the
        // stack does not grow.
        if(! SkySafariApp.getInstance().isSkyChartReady() ) {
            SkySafariApp.getInstance().createSkyChart();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMainActivityAfterWaitingForSkyChart(intent);
                }
            }, 500);
            return;
        }

        startActivity(intent);
        finish();
    }


}
