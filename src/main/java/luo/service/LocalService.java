/*
 * Keeps GPS speed tracking running as a foreground service with an ongoing notification. onCreate
 * posts the notification, zeroes the shared GpsTracker from the app's component holder, picks up
 * the shared track data and sensor array, and starts one RedrawThread. onStartCommand then
 * switches GPS listening on or off according to the turn_on_gps extra. onDestroy stops the
 * tracker, asks the thread to stop and removes the notification. Binding is refused, so only start
 * intents drive the service.
 */
package luo.service;

import worker.RedrawThread;

import gps.GpsTracker;

import service.BaseFloatService;
import service.ForegroundNotifier;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import luo.app.App;
import luo.customview.ToastUtil;
import luo.speedometergps.R;

import androidx.core.content.ContextCompat;

import a2.SensorData;

import B1.AppComponents;

import android.content.pm.ServiceInfo;

import gps.GpsLocationListener;
import gps.GpsStatusCallback;

public class LocalService extends BaseFloatService {
    public AppComponents appComponents;
    public GpsTracker gpsTracker;
    public Resources resources;
    public SensorData speedData;
    public RedrawThread updateThread;
    public ForegroundNotifier notificationHelper;

    /**
     * Same list object as speedData.satelliteList, assigned in onCreate, so changes made through
     * either reference are shared.
     */
    public ArrayList satelliteList;

    public String title;
    public String contentText;
    public String tickerText;
    public String notificationText;

    public String satellitesLabel;
    public String accuracyLabel;
    public String speedLabel;

    /**
     * The app-wide array itself, not a copy; sensorCount caches its length at onCreate.
     */
    public float[] sensorValues;
    public int sensorCount;

    public final DecimalFormat decimalFormat = new DecimalFormat();

    public long lastFixTime;
    public long startTime;
    public float currentSpeed;
    public float averageSpeed;
    public boolean hasFix = false;

    public boolean enabled = true;

    public static final int DEFAULT_MODE = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind, so clients can only start and stop this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponents = App.instance.getComponents();
        resources = this.getResources();

        title = resources.getString(R.string.speed_gps);
        contentText = resources.getString(R.string.enable_location);
        tickerText = resources.getString(R.string.enable_location);
        notificationText = resources.getString(R.string.initial_speed);
        satellitesLabel = resources.getString(R.string.satellites);
        accuracyLabel = resources.getString(R.string.accuracy);
        speedLabel = resources.getString(R.string.speed);

        notificationHelper = new ForegroundNotifier(this);
        // From Android 10 on the foreground start goes through the compat helper
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The location type is claimed only when fine or coarse permission is held, otherwise
            // 0 is passed; for example, coarse granted with fine denied still gives
            // FOREGROUND_SERVICE_TYPE_LOCATION.
            int type = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ? ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION : 0;
            // Both branches use notification id 1314, and the enable-location text fills the
            // content, ticker and last argument.
            startForeground(1314, notificationHelper.buildNotification(this, title, contentText, tickerText, contentText), type);
        } else {
            startForeground(1314, notificationHelper.buildNotification(this, title, contentText, tickerText, contentText));
        }

        gpsTracker = appComponents.getGpsTracker();
        // Reset the tracker state for a new session
        gpsTracker.speed = 0.0F;
        gpsTracker.accuracy = 0.0F;
        gpsTracker.bearing = 0.0F;
        gpsTracker.distance = 0.0F;
        gpsTracker.hasLocation = false;
        gpsTracker.latitude = 0.0;
        gpsTracker.longitude = 0.0;
        gpsTracker.altitude = 0.0F;
        gpsTracker.satellitesInView = 0;
        gpsTracker.satellitesUsed = 0;
        gpsTracker.hasGnssFix = false;
        gpsTracker.maxSpeed = 0.0F;
        gpsTracker.lastUpdateTime = 0L;
        
        speedData = appComponents.getTrack();

        satelliteList = speedData.satelliteList;

        sensorValues = appComponents.sensorValues;
        sensorCount = sensorValues.length;

        // The null check keeps at most one redraw thread per service instance.
        if (updateThread==null) {
            updateThread = new RedrawThread(this);
            updateThread.start();
        }
        a.AppLog.log("LocalService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gpsTracker.stop();
        if (updateThread!=null) {
            // The thread is neither interrupted nor joined; the stopRequested flag is the only
            // signal, and clearing the field lets the null check in onCreate create a fresh
            // thread.
            updateThread.stopRequested = true;
            updateThread = null;
        }
        // Passing true removes the notification as well as leaving foreground state.
        notificationHelper.service.stopForeground(true);
        a.AppLog.log("LocalService", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the GPS toggle; only logging and the base call run. A turn_on_gps
        // value of true starts listening, and an absent or false value stops the tracker.
        if (intent!=null) {
            boolean hasGpsProvider = false;
            if (intent.getBooleanExtra("turn_on_gps", false)) {
                GpsTracker tracker = this.gpsTracker;
                Context context = tracker.context;
                // When the manager or its provider list is null, hasGpsProvider stays false and
                // the toast path runs.
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager!=null) {
                    List<String> providers = locationManager.getAllProviders();
                    if (providers!=null) {
                        hasGpsProvider = providers.contains(LocationManager.GPS_PROVIDER);
                    }
                }
                if (!hasGpsProvider) {
                    ToastUtil.show(context, "No GPS found!", Toast.LENGTH_LONG);
                } else if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && !tracker.listening) {
                    // The flag is set before registering, so the guard above holds for later
                    // intents.
                    tracker.listening = true;
                    GpsLocationListener locationListener = tracker.locationListener = new GpsLocationListener(tracker);
                    // GPS updates are requested at most every 1000 ms with a 0 m distance
                    // threshold, so they keep arriving while standing still.
                    tracker.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.0F, locationListener);
                    GpsStatusCallback statusCallback = tracker.gnssCallback = new GpsStatusCallback(tracker);
                    tracker.locationManager.registerGnssStatusCallback(statusCallback);
                }
            } else {
                gpsTracker.stop();
            }
        }
        a.AppLog.log("LocalService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        a.AppLog.log("LocalService", "onUnbind");
        // Returning false means onRebind is not called for later binds.
        return false;
    }
}
