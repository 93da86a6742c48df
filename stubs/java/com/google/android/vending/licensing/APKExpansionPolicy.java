/*
 * Stand-in for Google's License Verification Library (not served here): the policy passed to
 * LicenseChecker. It holds no licence and stores none: the stand-in server always refuses.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy implements Policy {

    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }
}
