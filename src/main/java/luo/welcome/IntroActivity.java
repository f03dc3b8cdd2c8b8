/*
 * Runs the first-launch intro as an AppIntro2 activity with four slides. attachBaseContext wraps
 * the context for the stored language before any view exists. onCreate calls initActivity, which
 * runs the framework onCreate, colours the status bar, keeps the screen on and pushes the activity
 * onto the shared ActivityStack; onDestroy removes it again. Skip and Done both just close the
 * activity.
 */
package luo.welcome;

import android.content.Context;
import android.os.Bundle;
import luo.app.AppPrefs;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import slide.WelcomeSlide;
import slide.LocationSlide;
import slide.SpeedSlide;
import slide.FinishSlide;

import com.github.paolorotolo.appintro.AppIntro2;
import com.gyf.immersionbar.ImmersionBar;

import luo.speedometergps.R;

import stack.ActivityStack;

public class IntroActivity extends AppIntro2 {

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(AppPrefs.wrapWithLanguage(base));
    }

    /**
     * Calls super.onCreate itself, so it must run once, from onCreate, before any slide is added.
     */
    public final void initActivity(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark)
                .init();
        AppPrefs.applyLanguage(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The returned instance is not kept; the stack is reached through the static activities
        // field.
        ActivityStack.getInstance();
        ActivityStack.activities.push(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        initActivity(savedInstanceState);

        // Slides appear in the order they are added.
        addSlide(new WelcomeSlide());
        addSlide(new LocationSlide());
        addSlide(new SpeedSlide());
        addSlide(new FinishSlide());
    }

    @Override
    public final void onDestroy() {
        ActivityStack.getInstance();
        // Removed before super.onDestroy, pairing with the push in initActivity.
        ActivityStack.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public final void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Do something when users tap on Skip button.
        finish();
    }

    /**
     * Like skip, done closes the intro, whichever slide is showing.
     */
    @Override
    public final void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.
        finish();
    }

}
