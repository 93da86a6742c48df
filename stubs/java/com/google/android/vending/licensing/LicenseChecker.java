/*
 * Stand-in for Google's License Verification Library (not served here): a licence check against a
 * server that always refuses. checkAccess answers dontAllow(Policy.NOT_LICENSED) on the main looper,
 * as the real checker answers asynchronously; no key, policy or setting changes that answer.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The key and policy are taken as the real checker takes them; a refusing server needs neither. */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /** Drops any answer not yet delivered. */
    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
