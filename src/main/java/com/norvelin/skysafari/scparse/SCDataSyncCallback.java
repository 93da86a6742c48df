package com.norvelin.skysafari.scparse;

import java.util.Date;
import java.util.List;

/**
 * Result of syncing one class's objects with the server: the objects to install, how many were
 * added and updated from the server, the server update time reached, and the error if any.
 */
public interface SCDataSyncCallback<T> {
    void done(List<T> objects, int countAdded, int countUpdated, Date updatedAt, Exception e);
}
