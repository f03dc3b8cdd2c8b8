// Stand-in for Google Play Licensing (LVL) Policy: the response codes the app reads.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
