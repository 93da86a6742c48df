/*
 * Callback that receives the SkySafariActivity through a single onCreate call.
 */
package com.norvelin.skysafari;

public interface SkySafariActivityExtension {
    void onCreate(SkySafariActivity skySafariActivity);
}
