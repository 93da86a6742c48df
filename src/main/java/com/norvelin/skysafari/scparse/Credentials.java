/*
 * Caches a username and password in static fields and stores them in the owner's default
 * SharedPreferences, each encrypted by KeyStoreHelper under a key named after its preference key.
 * The getters load lazily: they read and decrypt the stored string only while the cache is null
 * and SCParse has an owner. setUsernameAndPassword encrypts both values, writes them in one commit
 * and updates the cache only when that commit succeeds.
 */
package com.norvelin.skysafari.scparse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

class Credentials {

    final private static String USERNAME_KEY = "livesky_username";

    final private static String PASSWORD_KEY = "livesky_password";

    private static String username = null;

    private static String password = null;

    /**
     * Returns the cached value, or on first use decrypts the stored string. With no owner or
     * nothing stored it returns null and leaves the cache null, so the next call tries again.
     */
    static String getUsername() {
        if (username == null && SCParse.inst().getOwner() != null) {
            String tmpStr = PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getOwner()).getString(USERNAME_KEY, null);
            if (tmpStr != null) {
                //noinspection TryWithIdenticalCatches
                try {
                    // createKeys runs for the same key name before decrypt on every load, so
                    // decrypt is never reached without it.
                    KeyStoreHelper.createKeys(SCParse.inst().getOwner(), USERNAME_KEY);
                    username = KeyStoreHelper.decrypt(USERNAME_KEY, tmpStr);
                } catch (Exception e) {
                    // Fall back to the stored value as is
                    Log.w("SCParse/.....INIT", e.getMessage(), e);
                    username = tmpStr;
                }

            }
            Log.d("SCParse/.....INIT","username encrypted = " + tmpStr + " username = " + username);
        }
        return username;
    }

    /**
     * Same lazy load as getUsername, using PASSWORD_KEY for both the preference entry and the key
     * name.
     */
    static String getPassword() {
        if (password == null && SCParse.inst().getOwner() != null) {
            String tmpStr = PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getOwner()).getString(PASSWORD_KEY, null);
            if (tmpStr != null) {
                //noinspection TryWithIdenticalCatches
                try {
                    KeyStoreHelper.createKeys(SCParse.inst().getOwner(), PASSWORD_KEY);
                    password = KeyStoreHelper.decrypt(PASSWORD_KEY,tmpStr);
                } catch (Exception e) {
                    Log.w("SCParse/.....INIT", e.getMessage(), e);
                    // Any decryption failure makes the stored string itself the cached password,
                    // as in getUsername.
                    password = tmpStr;
                }
            }
            Log.d("SCParse/.....INIT","password loaded = " + (password != null));
        }
        return password;
    }

    /**
     * Both values are encrypted before anything is written, so an exception in either encrypt
     * leaves the preferences and the cache unchanged and returns false.
     */
    static boolean setUsernameAndPassword(String newUser, String newPass) {

        //noinspection TryWithIdenticalCatches
        try {
            // Use Android KeyStore to encrypt the username and password and also protect the
            //  key we need to use them.
            KeyStoreHelper.createKeys(SCParse.inst().getOwner(), USERNAME_KEY);
            KeyStoreHelper.createKeys(SCParse.inst().getOwner(), PASSWORD_KEY);

            String encUsername = KeyStoreHelper.encrypt(USERNAME_KEY, newUser);
            String encPassword = KeyStoreHelper.encrypt(PASSWORD_KEY, newPass);

            Log.d("SCParse/.....INIT","setUsernameAndPassword username encrypted = " + encUsername + " username = " + newUser);
            Log.d("SCParse/.....INIT","setUsernameAndPassword password encrypted = " + encPassword);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SCParse.inst().getOwner());
            SharedPreferences.Editor edits = prefs.edit();
            edits.putString(USERNAME_KEY, encUsername);
            edits.putString(PASSWORD_KEY, encPassword);

            // commit is synchronous and returns false when the write fails; the static fields
            // change only after success, so the cache does not hold values that were not saved.
            if (edits.commit()) {
                username = newUser;
                password = newPass;
                return true;
            }
        } catch (Exception e) {
            Log.d("SCParse/.....INIT","setUsernameAndPassword( " + newUser + ", ...) failed");
            Log.e("SCParse/.....INIT", e.getMessage(), e);
        }
        return false;
    }
}
