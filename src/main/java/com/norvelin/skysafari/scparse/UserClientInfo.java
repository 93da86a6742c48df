/*
 * Per-user record holding registered client ids, screen and protected names, home site, a
 * statistics exclusion flag and entitlements. Before each persist, prepareAuxToPersistForUserData
 * adds this app's Android client id to the comma-separated clients field if it is not already
 * there, then defers to the superclass.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("UserClientInfo")
public class UserClientInfo extends SCParseObject {
    /* --------------------------------------------------------------- */
    /* Public static definitions and strings                           */
    /* --------------------------------------------------------------- */

    static public final String KEY_CLIENTS = "clients";
    static public final String KEY_ENTITLEMENTS = "entitlements";
    static public final String KEY_EXCLUDE_FROM_STATISTICS = "excludeFromStatistics";
    static public final String KEY_HOMESITE = "homeSite";
    static public final String KEY_SCREENNAME = "screenName";
    static public final String KEY_PROTECTEDNAME = "protectedName";

    private static final String TAG_ANDROID_CLIENT = ".android";

    // Adds this app's client id to the comma-separated clients field.
    // Returns true if it was added.
    boolean updateClients() {
        String sku = "com.norvelin.skysafari7pro.android";
        String clients = getClients();

        // If sku is in clients, return now
        if (clients != null) {
            String[] clientsArray = clients.split(",");
            for (String c : clientsArray) {
                if (c.equals("com.norvelin.skysafari7pro.android")) {
                    return false;
                }
            }
        }
        // If need to add sku to list
        clients = ((clients == null) || (clients.length() < 1))
                ? sku
                : String.format("%s%s%s", clients, ",", "com.norvelin.skysafari7pro.android");
        setClients(clients);
        return true;
    }

    /**
     * The result of updateClients is not used; the field changes only on the first persist after
     * the id is missing.
     */
    public void prepareAuxToPersistForUserData(SaveCallback callback) {
        updateClients();
        super.prepareAuxToPersistForUserData(callback);
    }

    public String getClients() {return getString(KEY_CLIENTS);}
    public void setClients(String clients) {put(KEY_CLIENTS, clients);}
    public String getScreenName() {return getString(KEY_SCREENNAME);}
    public void setScreenName(String screenName) {put(KEY_SCREENNAME, screenName);}
    public String getProtectedName() {return getString(KEY_PROTECTEDNAME);}
    public void setProtectedName(String protectedName) {put(KEY_PROTECTEDNAME, protectedName);}
    /**
     * getParseObject's result is cast, so a non-site value in homeSite throws ClassCastException.
     */
    public ObservingSite getHomeSite() {return (ObservingSite)getParseObject(KEY_HOMESITE);}
    public void setHomeSite(ObservingSite homeSite) {put(KEY_HOMESITE, homeSite);}
    public boolean getExcludeFromStatistics() { return getBoolean(KEY_EXCLUDE_FROM_STATISTICS);}
    public void setExcludeFromStatistics(boolean exclude) { put(KEY_EXCLUDE_FROM_STATISTICS, exclude); }
    /**
     * When the field is absent, a new empty list is returned, and changes to it are not stored in
     * the record.
     */
    public List<String> getEntitlements() { return getList(KEY_ENTITLEMENTS) == null ? new ArrayList<>() : getList(KEY_ENTITLEMENTS); }
    public void setEntitlements(List<String> entitlements) { put(KEY_ENTITLEMENTS, entitlements); }
}
