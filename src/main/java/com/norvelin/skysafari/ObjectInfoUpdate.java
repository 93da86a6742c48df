/*
 * Defines the callback that receives object info label/value pairs, and the contract for
 * registering, removing and listing those listeners.
 */
package com.norvelin.skysafari;

import java.util.ArrayList;

public class ObjectInfoUpdate {
    public interface Listener {
        void updateObjectInfo(int numPairs, SkyObjectInfoString[] infoPairs);
    }
    public interface Broadcaster {
        void addUpdateListener(Listener listener);
        void removeUpdateListener(Listener listener);
        ArrayList<Listener> getObjectInfoUpdateListeners();
    }
}
