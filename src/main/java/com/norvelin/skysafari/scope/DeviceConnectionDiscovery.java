/*
 * Three int codes, 0 to 2, select automatic or manual device discovery.
 */
package com.norvelin.skysafari.scope;

public class DeviceConnectionDiscovery
{
    public static int Automatic = 0;
    public static int ManualIPAndPort = 1;
    public static int ManualURL = 2;
}
