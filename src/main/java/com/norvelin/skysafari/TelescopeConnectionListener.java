/*
 * Callbacks for telescope connection progress: opening, opened, failed with an integer error code,
 * and closed.
 */
package com.norvelin.skysafari;

public interface TelescopeConnectionListener {
    void telescopeConnectionOpening();
    void telescopeConnectionOpened();
    void telescopeConnectionFailedWithError(int errorCode);
    void telescopeConnectionClosed(boolean userPressedDisconnect);
}
