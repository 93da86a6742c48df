/*
 * Observing list record type without a user field that adds a group flag and a parent group name,
 * both read and written as plain record fields.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;

@ParseClassName("StaticObservingList")
public class StaticObservingList extends ObservingListBase {
    public static final String KEY_ISAGROUP = "isAGroup";
    public static final String KEY_PARENTGROUPNAME = "parentGroupName";

    public boolean getIsAGroup() {return getBoolean(KEY_ISAGROUP);}
    public void setIsAGroup(boolean isAGroup) {put(KEY_ISAGROUP, isAGroup);}

    public String getParentGroupName() {return getString(KEY_PARENTGROUPNAME);}
    public void setParentGroupName(String parentGroupName) {put(KEY_PARENTGROUPNAME, parentGroupName);}

    public boolean hasUserField() { return false; }
}
