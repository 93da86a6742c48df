/*
 * JNI entry points for listing devices at an address or URL and for testing a TCP socket; their
 * bodies are native.
 */
package com.norvelin.skysafari.scope;

import java.util.ArrayList;

public class DeviceConnection
{
	static public native int GetDevices (int deviceConnection, String ip, int port, String url, ArrayList<DeviceConfig> deviceList);
	static public native int TestDeviceTCPSocket (int deviceConnection, String ip, int port);
}
