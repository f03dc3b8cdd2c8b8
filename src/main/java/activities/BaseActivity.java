/*
 * Sets up every screen the same way. The base context is wrapped with the chosen language before
 * creation. onCreate then colours the status bar, keeps the screen on and pushes the activity onto
 * ActivityStack, and onDestroy removes it again. onActivityResult forwards every result to
 * asyncHelper when a screen has set one.
 */
package activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import luo.app.AppPrefs;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import backup.AsyncBackupHelper;

import com.gyf.immersionbar.ImmersionBar;

import luo.speedometergps.R;
import stack.ActivityStack;

/** Base of the app's screens: chosen language, status-bar colour, screen kept on, and a place on ActivityStack. */
public class BaseActivity extends AppCompatActivity {
    /** Receives the Google sign-in result of screens that ask for one. */
    public AsyncBackupHelper asyncHelper;

    public BaseActivity() {
        super();
    }

    public BaseActivity(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping here, before onCreate, makes the screen's resources use the chosen locale.
        super.attachBaseContext(AppPrefs.wrapWithLanguage(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarColor(R.color.colorPrimaryDark).init();
        AppPrefs.applyLanguage(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getInstance is called before the static stack is used; its result is not kept.
        ActivityStack.getInstance();
        ActivityStack.activities.push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.activities.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (asyncHelper != null)
            asyncHelper.onActivityResult(requestCode, resultCode, data);
    }
}
