/*
 * Stand-in for Google's License Verification Library (not served here): the obfuscator handed to
 * APKExpansionPolicy. The stand-in server never sends a licence response, so nothing is ever
 * stored through it and it keeps nothing.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
