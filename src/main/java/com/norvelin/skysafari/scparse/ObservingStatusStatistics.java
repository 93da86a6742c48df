package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The server's count of the users observing right now, in total and per observed sky object. Each
 * active sky object is a SkyObjectHashMap map that also holds its user count. The server keeps
 * one record of this class up to date; the app only reads it.
 */
@ParseClassName("ObservingStatusStatistics")
public class ObservingStatusStatistics extends ParseObject {
    static final String KEY_ACTIVE_SKYOBJECTS = "activeSkyObjects";
    static final String KEY_TOTAL_ACTIVE_OBSERVERS = "totalActiveObservers";
    static final String KEY_USER_COUNT = "userCount";

    private ArrayList<SkyObjectHashMap> activeSkyObjects;
    private Date activeSkyObjectsUpdatedAt;

    public static int userCountForHashMap(SkyObjectHashMap skyObject) {
        Object count = skyObject.getParseMap().get(KEY_USER_COUNT);
        return count instanceof Number ? ((Number) count).intValue() : 0;
    }

    public static String userCountStringForHashMap(SkyObjectHashMap skyObject) {
        return String.valueOf(userCountForHashMap(skyObject));
    }

    /**
     * Most observed first. The list is rebuilt only when the record has changed, so each entry
     * keeps its validation between calls.
     */
    public ArrayList<SkyObjectHashMap> getActiveSkyObjects() {
        if (activeSkyObjects == null || activeSkyObjectsUpdatedAt == null || !activeSkyObjectsUpdatedAt.equals(getUpdatedAt())) {
            activeSkyObjects = new ArrayList<>();
            List<Map> maps = getList(KEY_ACTIVE_SKYOBJECTS);
            if (maps != null) {
                for (Map map : maps) {
                    activeSkyObjects.add(SkyObjectHashMap.createFromMap(map));
                }
            }
            activeSkyObjectsUpdatedAt = getUpdatedAt();
        }
        return activeSkyObjects;
    }

    public int getTotalActiveObservers() {
        return getInt(KEY_TOTAL_ACTIVE_OBSERVERS);
    }

    /**
     * The sky object's user count relative to the most observed of skyObjects: 1 for the most
     * observed, down towards 0 for the least.
     */
    public float userCountScalingForHashMap(SkyObjectHashMap skyObject, ArrayList skyObjects) {
        int maxCount = 0;
        for (Object object : skyObjects) {
            maxCount = Math.max(maxCount, userCountForHashMap((SkyObjectHashMap) object));
        }
        return maxCount > 0 ? (float) userCountForHashMap(skyObject) / maxCount : 0f;
    }
}
