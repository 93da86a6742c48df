/*
 * Callback through which a chosen UserLocation is handed back to whoever asked for it.
 */
package com.norvelin.skysafari;

public interface LocationPickedListener {
    public void locationPicked(UserLocation location);    
}
