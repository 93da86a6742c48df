/*
 * Plain data holder: a titled array of sky object IDs, a double array, a count, flags and sort
 * settings.
 */
package com.norvelin.skysafari;

class ObjectList
{
    boolean indexed;
    boolean isHistory;
    boolean showCommonName;
    String title;
    String settingsSortTypeMethodName;
    int sortType;
    int count;
    SkyObjectID[] skyObjectIDs;
    double[] objectTimes;
    public ObjectList()
    {
    }
}
