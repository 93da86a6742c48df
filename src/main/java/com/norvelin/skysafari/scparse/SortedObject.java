package com.norvelin.skysafari.scparse;

// Interface is used to create common code for managing parse objects or maps.
public interface SortedObject {
    // key will be like SortedObjectArray.KEY_SORTORDER
    Object get(String key);
    /**
     * Implementations must return from get what put stored under the same key.
     */
    void put(String key, Object obj);
}
