/*
 * Runs a cold start under Robolectric. The splash screen must hand off to MainActivity and finish,
 * MainActivity must start LocalService, and two simulated location fixes must show up in the speed
 * and heading modules. Then the decor view and the dial are drawn into one bitmap and saved as a
 * PNG under target. The dial is drawn separately through a bitmap-backed holder. Native graphics
 * mode and the fixed 360x640dp xhdpi qualifier give the picture a fixed size.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import luo.customview.SurfaceViewSpeedPanel;
import luo.service.LocalService;
import luo.service.GpsServiceTest;

/** The README's start command: launcher, main screen, two GPS fixes, a PNG of the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    /** Lets the dial draw into a bitmap, since the host has no surface compositor. */
    static class BitmapHolder implements SurfaceHolder {
        /**
         * The single buffer behind every canvas this holder hands out, so whatever the dial draws
         * piles up here and drawPanel reads it afterwards.
         */
        final Bitmap bitmap;

        BitmapHolder(int w, int h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        /**
         * Each call wraps the same bitmap, and unlockCanvasAndPost does nothing, so a finished
         * frame simply stays in the bitmap.
         */
        public Canvas lockCanvas() { return new Canvas(bitmap); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { }
        /**
         * No real Surface exists on the host, so callers get null here; only the canvas and frame
         * members carry real values.
         */
        public Surface getSurface() { return null; }
        public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        public boolean isCreating() { return false; }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
    }

    /** Builds the dial's frames as the render thread would and draws the last one at the panel's place. */
    static void drawPanel(SurfaceViewSpeedPanel panel, Canvas screen) {
        // Sized to the panel's laid-out width and height, so the panel must already be measured;
        // Bitmap.createBitmap rejects a zero width or height.
        BitmapHolder holder = new BitmapHolder(panel.getWidth(), panel.getHeight());
        // The panel's holder and render thread fields are swapped for test objects so that
        // drawFrame draws into the bitmap.
        panel.holder = holder;
        panel.refreshThread = panel.new RefreshThread(30);
        // surfaceChanged goes first because the dial takes its scale from the surface size; frames
        // drawn before it would use the old size.
        panel.surfaceChanged(holder, 0, panel.getWidth(), panel.getHeight());
        // Sixty calls stand in for sixty render ticks; only the final state of the shared bitmap
        // is kept.
        for (int i = 0; i < 60; i++) {
            panel.drawFrame();
        }
        int[] at = new int[2];
        // The panel's offset in the window, e.g. {0, 150}, places the dial bitmap exactly over the
        // area its SurfaceView covers in the screenshot.
        panel.getLocationInWindow(at);
        screen.drawBitmap(holder.bitmap, at[0], at[1], null);
    }

    static File saveScreen(MainActivity main, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // root.draw paints the ordinary views but not the SurfaceView's own pixels, which is why
        // the dial is composited on top afterwards.
        root.draw(canvas);
        drawPanel(main.speedPanel, canvas);
        // The path is relative to the working directory, and the target folder must already exist
        // for FileOutputStream to open it.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void launcherOpensMainScreenThatFollowsGps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before any activity starts, so the start path runs as if the
        // user had already allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records started activities instead of launching them; this pops the splash
        // screen's hand-off intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building MainActivity from the splash's own intent keeps any extras it carried.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(LocalService.class.getName(), serviceIntent.getComponent().getClassName());
        // The service intent is only recorded, so the test creates the service itself and delivers
        // one start command with flags 0 and start id 1.
        Robolectric.buildService(LocalService.class, serviceIntent).create().startCommand(0, 1);

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(GpsServiceTest.fix(48.1370, 14));
        // One simulated second passes between the two fixes, so the second fix arrives later on
        // the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Location fix = GpsServiceTest.fix(48.1375, 20); // 72 km/h, heading north-east
        fix.setBearing(45);
        shadowOf(lm).simulateLocation(fix);
        // Up to 100 rounds: each sleeps 100 ms of real time for the background update thread and
        // advances the looper a second so its posted UI work runs, about 10 s at most before the
        // assertion reports the value.
        for (int i = 0; i < 100 && !main.speedModule.valueView.getText().toString().equals("72.0"); i++) {
            Thread.sleep(100); // the update thread polls every 500 ms
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }

        assertEquals("72.0", main.speedModule.valueView.getText().toString());
        assertEquals("45°", main.headingModule.valueView.getText().toString()); // no heading sensor: the GPS bearing
        File png = saveScreen(main, "start-screen.png");
        // The absolute path is printed so the saved image can be found after the run.
        System.out.println("Start screen: " + png.getAbsolutePath());
    }
}
