/*
 * Holds the fields one licence check needs. checkLicense starts a check only when the check is
 * enabled, a checker is set, no check is running and no success has been recorded. checking is set
 * here and cleared by the checker callback, so a second call while a check is in flight does
 * nothing.
 */
package M1;

import android.os.Handler;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import luo.speedometergps.MainActivity;

/** State of the licence check MainActivity runs on every resume. */
public class LicenseManager {
    public interface Callback {
        void onLicenseResult(boolean licensed, int reason);
    }

    public static final byte[] SALT = {-46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89};

    public boolean enabled;
    public boolean checking;
    public boolean licensed;
    public MainActivity activity;
    public Handler handler;
    public LicenseCheckerCallback checkerCallback;
    public LicenseChecker checker;
    public Callback callback;

    public void checkLicense() {
        // A missing checker skips the check instead of failing.
        if (!enabled || checking || licensed || checker == null) {
            return;
        }
        checking = true;
        checker.checkAccess(checkerCallback);
    }
}
