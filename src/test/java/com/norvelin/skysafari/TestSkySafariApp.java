package com.norvelin.skysafari;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.preference.PreferenceManager;
import com.norvelin.skysafari.scparse.SCParse;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as the host starts it. Android grants the install-time ("normal") permissions that the
 * manifest asks for when the app is installed; Robolectric does not, so this does it before
 * SkySafariApp starts, and its shared storage is mounted, as on a device. When the system property skysafari.liveSkyServerURL is given (the tests give
 * the local Parse server), the app's cloud server setting points there.
 */
public class TestSkySafariApp extends SkySafariApp {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String server = System.getProperty("skysafari.liveSkyServerURL");
        if (server != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(SCParse.SERVER_URL_KEY, server).commit();
        }
        super.onCreate();
    }
}
