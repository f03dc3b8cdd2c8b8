/*
 * Launches MainActivity and closes itself straight away, so pressing back on the main screen does
 * not return here.
 */
package luo.speedometergps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher entry: opens the main screen and closes itself. */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
