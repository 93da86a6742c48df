package com.norvelin.skysafari.scparse;

/**
 * Receives the data events UserData sends for the keys a listener registered under, such as
 * DATA_LOAD_FINISHED or a class's update key.
 */
public interface UserDataListener {
    void handleDataEvent(String key);
}
