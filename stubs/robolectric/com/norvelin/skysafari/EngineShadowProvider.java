/*
 * Part of the native engine's (libskychart) stand-in under Robolectric: has Robolectric run the
 * @Resetter of the engine shadows after each test, as it does for its own shadows, so that every
 * test starts with an engine that was never set, as a new app process does. Named in
 * src/test/resources/META-INF/services/org.robolectric.internal.ShadowProvider; the shadows
 * themselves are listed in robolectric.properties.
 */
package com.norvelin.skysafari;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class EngineShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowSkyChart.reset();
        ShadowTelescope.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
