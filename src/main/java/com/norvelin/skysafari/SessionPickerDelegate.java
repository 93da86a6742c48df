package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.ObservingSession;

/**
 * Told which observing session the user picked in ObservingSessionsFragment's picker mode.
 */
public interface SessionPickerDelegate {
    void sessionPicked(ObservingSession session);
}
