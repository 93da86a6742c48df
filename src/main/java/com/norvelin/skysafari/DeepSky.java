/*
 * Native readers of a deep-sky object's two size values, given its native pointer.
 */
package com.norvelin.skysafari;

public class DeepSky extends SkyObject {
    public native int getSize1(long cDeepSkyObjectPtr);
    public native int getSize2(long cDeepSkyObjectPtr);
}
