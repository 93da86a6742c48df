/*
 * Stand-in for Google's License Verification Library (not served here): the callback that
 * LicenseChecker.checkAccess answers.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int policyReason);

    void dontAllow(int policyReason);

    void applicationError(int errorCode);
}
