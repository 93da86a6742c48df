/*
 * Stands in for the native engine (libskychart) under Robolectric: SkyDatabase.getPlanet. There is
 * no star database, so the planet is an empty Planet (no native object behind it, pointer 0),
 * whose own natives all give Robolectric's defaults. Every other SkyDatabase native keeps
 * Robolectric's default.
 */
package com.norvelin.skysafari;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SkyDatabase.class, isInAndroidSdk = false)
public class ShadowSkyDatabase {

    @Implementation
    protected static Planet getPlanet(int planetNum, long cSkyChart) {
        return new Planet();
    }
}
