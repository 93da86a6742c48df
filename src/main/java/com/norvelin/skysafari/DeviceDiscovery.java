package com.norvelin.skysafari;

import com.norvelin.skysafari.scope.DeviceConfig;

import java.util.ArrayList;

/**
 * Utility class to call the native code that auto-discovers certain devices.
 *  For example, SkyFi, SkyQ Link, smart scopes and Alpaca devices.
 */
public class DeviceDiscovery {
    /**
     * Discovery runs in native code; this class only declares the entry points.
     */
    public static native String AutoDetectSmartScope(int index);
    public static native String autoDetectSkyQLink();
    public static native String autoDetectSkyFi(String versionID);

    public static native boolean AutoDetectAlpacaDevices(ArrayList<DeviceConfig> devList);
    public static native String AutoDetectOriginDevice(int timeoutMillis);
    public static native int AutoDetectOriginDevices(ArrayList<String> addresses, int timeoutMillis);
}
