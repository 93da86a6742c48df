/*
 * Shows the device's own web settings page inside a WebView, with a screen title chosen from the
 * build flags. The address comes from the selected scope's equipment settings, and automatic
 * discovery by the scope's SkyFi name replaces it only when discovery is enabled and finds a
 * device.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scparse.EquipmentSettings;

public class SettingsSkyFiWebViewFragment extends CustomTitleFragment {
    
    public SettingsSkyFiWebViewFragment() {
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.web_view, container, false);
        
        // The flags are tested in order, so STAR_SEEK wins if more than one is set, and the last
        // title is used when neither is set.
        if (SkySafariApp.STAR_SEEK)
        {
            installCustomTitle(getString(R.string.setskywebview_starseeksettings));
        }
        else if (SkySafariApp.STELLA_ACCESS)
        {
            installCustomTitle(getString(R.string.setskywebview_stellaacesssettings));
        }
        else
        {
            installCustomTitle(getString(R.string.setskywebview_skywifisettings));
        }
        
        // Get a handle to the web view object so we can load html pages into it
        final WebView webView = (WebView)mainView.findViewById(R.id.webView_webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide view port lets the page scale to the screen size
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        
        // Use the configured address unless auto-detection finds the device
        final EquipmentSettings eqSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
        String ipaddress = eqSettings.getDeviceCommIPAddress();
        // Discovery runs only for the Automatic type. A null result keeps the configured address,
        // so the page still loads from that address when no device answers.
        if (eqSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic)
        {
            String newIPAddress = DeviceDiscovery.autoDetectSkyFi(eqSettings.getScopeSkyFiName());
            if (newIPAddress != null) ipaddress = newIPAddress;
        }

        webView.loadUrl("http://"+ipaddress);
        return mainView;
    }

}
