/*
 * Shows the floating window settings fragment as the whole screen. On a first start it also opens
 * the system "display over other apps" page for this package when the permission is missing.
 */
package luo.speedometergps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import Y1.ThemedActivity;
import luo.floatingwindow.SetupFloatSpeedFragment;
import stack.ActivityStack;

/** Hosts the floating window settings; asks for "display over other apps" when the app may not yet. */
public class SetupFloatSpeedActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start, so rotation does not add the fragment twice or reopen the
        // permission page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SetupFloatSpeedFragment()).commit();
            if (!ActivityStack.getInstance().canShowFloatWindow(this)) {
                // The fragment is committed first and stays underneath, so it is showing when the
                // user returns from the system page.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            }
        }
    }
}
