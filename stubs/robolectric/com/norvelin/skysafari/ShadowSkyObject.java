/*
 * Stands in for the native engine (libskychart) under Robolectric: SkyObject.nameForObject. There
 * is no star database to look a name up in, so the name is the one the ID carries, or "" when it
 * carries none. Every other SkyObject native keeps Robolectric's default.
 */
package com.norvelin.skysafari;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SkyObject.class, isInAndroidSdk = false)
public class ShadowSkyObject {

    @Implementation
    protected static String nameForObject(long skyObject, SkyObjectID skyObjectID, int nameStyle) {
        return (skyObjectID != null && skyObjectID.name != null) ? skyObjectID.name : "";
    }
}
