/*
 * Relays a refused licence check to the manager: it clears the manager's in-progress flag so
 * checkLicense can run again, then posts the result onto the manager's handler for the manager's
 * callback.
 */
package A1;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import M1.LicenseManager;

/** Passes the licence checker's answer to the manager's callback on the UI thread. */
public class LicenseCallback implements LicenseCheckerCallback {
    private final LicenseManager manager;

    /**
     * kind is accepted but not kept, so every instance behaves the same.
     */
    public LicenseCallback(LicenseManager manager, int kind) {
        this.manager = manager;
    }

    @Override
    public void dontAllow(final int reason) {
        manager.checking = false;
        manager.handler.post(new Runnable() {
            @Override
            public void run() {
                manager.callback.onLicenseResult(false, reason);
            }
        });
    }
}
