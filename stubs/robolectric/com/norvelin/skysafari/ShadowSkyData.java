/*
 * Stands in for the native engine (libskychart) under Robolectric: SkyData.updateSkyObjectIDWithNames.
 * There is no star database to look names up in, so the only object a set of names can match is
 * the one the ID itself names: the match succeeds, leaving the ID as it is, when the ID's name is
 * among the names or catalogue numbers given. Every other SkyData native keeps Robolectric's default.
 */
package com.norvelin.skysafari;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SkyData.class, isInAndroidSdk = false)
public class ShadowSkyData {

    @Implementation
    protected static boolean updateSkyObjectIDWithNames(SkyObjectID tsoid, String[] nameStr, int numNames, String[] nameStrSecond, int numNamesSecond) {
        if (tsoid == null || tsoid.name == null || tsoid.name.isEmpty()) return false;
        for (int i = 0; i < numNames; i++) {
            if (tsoid.name.equals(nameStr[i])) return true;
        }
        for (int i = 0; i < numNamesSecond; i++) {
            if (tsoid.name.equals(nameStrSecond[i])) return true;
        }
        return false;
    }
}
