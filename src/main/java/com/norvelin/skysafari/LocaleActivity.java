/*
 * Base activity that passes each new base context through LocaleHelper.onAttach before the
 * activity attaches it.
 */
package com.norvelin.skysafari;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class LocaleActivity extends AppCompatActivity {
    private static final String TAG = "LocaleActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
