// Stand-in for Google Play Licensing (LVL) LicenseCheckerCallback: the answer of a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void dontAllow(int reason);
}
