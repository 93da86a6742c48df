package com.norvelin.skysafari;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.norvelin.skysafari.scparse.SCParse;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app as the host starts it. Android grants the install-time ("normal") permissions that the
 * manifest asks for when the app is installed; Robolectric does not, so this does it before
 * SkySafariApp starts; its shared storage is mounted with 16 GB free, it is online over Wi-Fi and
 * the system keyboard is the default input method, as on a device. When the system property
 * skysafari.liveSkyServerURL is given (the tests give the local Parse server), the app's cloud
 * server setting points there.
 */
public class TestSkySafariApp extends SkySafariApp {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(getExternalFilesDir(null), 4 << 20, 4 << 20, 4 << 20);
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        String server = System.getProperty("skysafari.liveSkyServerURL");
        if (server != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(SCParse.SERVER_URL_KEY, server).commit();
        }
        super.onCreate();
    }
}
