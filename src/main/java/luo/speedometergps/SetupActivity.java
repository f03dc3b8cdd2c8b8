/*
 * A two-page pager: page 0 is SetupFragment and page 1 is SettingsFragment, with a new fragment
 * built for each page. The settings page is saved from onPause whenever its view exists, so edits
 * are kept on leaving without a save button. The activity also forwards activity results to a
 * backup helper, which other code assigns to the public field.
 */
package luo.speedometergps;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import activities.BaseActivity;
import backup.AsyncBackupHelper;
import luo.speedometergps.fragment.SettingsFragment;
import luo.speedometergps.fragment.SetupFragment;

/** Settings: the setup page, then (swiping on) the settings page, which is saved when the user leaves. */
public class SetupActivity extends BaseActivity {
    /**
     * This may be null, and activity results are only forwarded once it has been set.
     */
    public AsyncBackupHelper backupHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        ViewPager pager = findViewById(R.id.setup_pager);
        // With this behaviour only the page on screen reaches RESUMED. The off-screen page stays
        // at most STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new SetupFragment() : new SettingsFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view check skips a SettingsFragment that is not created or has been destroyed.
        // saveSettings is only called when the page has views to read from.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment && fragment.getView() != null) ((SettingsFragment) fragment).saveSettings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass runs first, then the helper gets every request code and picks out its
        // own.
        if (backupHelper != null) backupHelper.onActivityResult(requestCode, resultCode, data);
    }
}
