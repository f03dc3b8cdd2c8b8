// Stand-in for Google Play Licensing (LVL) LicenseChecker: with no licence server it always refuses (NOT_LICENSED).
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private boolean destroyed;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        if (!destroyed) {
            // Answers at once, on the caller's thread; LVL answers asynchronously.
            callback.dontAllow(Policy.NOT_LICENSED);
        }
    }

    public synchronized void onDestroy() {
        destroyed = true;
    }
}
