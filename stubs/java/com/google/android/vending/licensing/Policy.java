/*
 * Stand-in for Google's License Verification Library (not served here): the Policy type that
 * LicenseChecker takes, holding the reason code the refusing stand-in server reports.
 */
package com.google.android.vending.licensing;

public interface Policy {

    /** Reason passed to LicenseCheckerCallback.dontAllow: the server says the app is not licensed. */
    int NOT_LICENSED = 0x0231;
}
