/*
 * Runs a foreground service that shows a floating speedometer overlay and drives it from two
 * location sources at once, a Google fused client and a Baidu client. Each start intent carries
 * EXTRA_START_SERVICE: true lazily creates whichever clients and overlay are still null, but only
 * when ActivityStack allows the window, while false tears everything down through stopTracking and
 * stops the service. The two update methods turn a fix's speed into a gauge percentage and a
 * rounded number and keep the fix, so an EXTRA_PREF_CHANGE intent can redraw the restyled overlay.
 * speedScale, speedFactor and speedUnit are read from settings only when the overlay is built.
 */
package luo.floatingwindow;

import androidx.core.content.ContextCompat;

import floatspeed.BaiduLocationListener;
import floatspeed.GlobalLayoutListener;
import floatspeed.GoogleLocationCallback;
import floatspeed.OverlayTouchListener;
import floatspeed.SpeedometerWindow;

import service.BaseFloatService;
import service.ForegroundNotifier;

import stack.ActivityStack;

import B1.AppComponents;

import android.content.pm.ServiceInfo;

import arc.ArcColorModel;

import anim.SpeedInterpolator;

import util.SpeedUtils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import devlight.io.library.ArcProgressStackView;

import java.util.ArrayList;

import luo.app.App;
import luo.app.AppPrefs;

import androidx.core.content.res.ResourcesCompat;


public class FloatWindowService extends BaseFloatService {

    /**
     * Full-scale speed of the gauge, used as the divisor for the percentage; it is static and is
     * overwritten each time an overlay is built, from the speed unit.
     */
    public static float speedScale = 260f;

    /**
     * Unit code from settings: 1 and any unknown value give a 260 scale, 2 gives 180 and 3 gives
     * 100.
     */
    public int speedUnit = 2;
    /**
     * Multiplier applied to every incoming speed before display; read from settings only when the
     * overlay is created.
     */
    public float speedFactor = 1f;

    public com.google.android.gms.location.FusedLocationProviderClient googleClient;
    public GoogleLocationCallback googleCallback;
    public com.baidu.location.LocationClient baiduClient;
    public BaiduLocationListener baiduListener;
    /**
     * Last non-null fixes, replayed when preferences change so the restyled gauge shows a value
     * without waiting for a new fix.
     */
    public android.location.Location lastGoogleLocation;
    public com.baidu.location.BDLocation lastBaiduLocation;
    public AppComponents settings;

    public android.content.res.Resources resources;

    public ForegroundNotifier notifier;
    public SpeedometerWindow speedometer;


    /**
     * On Android O and later the intent goes through startForegroundService, which obliges the
     * service to call startForeground quickly; onCreate does this, so even a stop request (state
     * false) satisfies it.
     */
    public static void startService(android.content.Context context, boolean state) {
        android.content.Intent serviceIntent = new android.content.Intent(context, FloatWindowService.class);
        serviceIntent.putExtra("EXTRA_START_SERVICE", state);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * Sends both flags, so the service also builds the overlay if it is missing and allowed, then
     * reapplies preferences; a null context sends nothing.
     */
    public static void notifyPreferenceChanged(android.content.Context context) {
        if (context == null) {
            return;
        }

        android.content.Intent serviceIntent = new android.content.Intent(context, FloatWindowService.class);
        serviceIntent.putExtra("EXTRA_START_SERVICE", true);
        serviceIntent.putExtra("EXTRA_PREF_CHANGE", true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }


    /**
     * Releases every resource and nulls its field, so a second call does nothing and a later start
     * intent rebuilds each piece, because onStartCommand only creates what is null.
     */
    public final void stopTracking() {
        System.out.println("FloatWindowService:stopLocationClient");

        // Google location client
        if (googleClient != null) {
            System.out.println("FloatWindowService:stopGoogleLocationClient");

            googleClient.removeLocationUpdates(googleCallback);
            googleClient = null;
        }

        // Baidu location client
        if (baiduClient != null) {
            baiduClient.unRegisterLocationListener(baiduListener);
            baiduClient.stop();

            baiduClient = null;
        }

        // Close and cleanup speedometer ui
        if (speedometer != null) {
            // removeView throws IllegalArgumentException when the view was never attached, for
            // example when addView failed during setup; that case is swallowed.
            if (speedometer.rootView != null && speedometer.windowManager != null) {
                try {
                    speedometer.windowManager.removeView(speedometer.rootView);
                } catch (IllegalArgumentException e) {
                    // do nothing
                }
            }

            speedometer = null;
        }

        if (notifier != null) {
            // Removes the foreground state with its notification and cancels id 1315, the same id
            // passed to startForeground in onCreate.
            notifier.service.stopForeground(true);
            notifier.notificationManager.cancel(1315);
            notifier = null;
        }

    }

    /**
     * No metre-per-second conversion is applied here, unlike the Google path; only speedFactor
     * scales the value. A null location returns without replacing lastBaiduLocation, and a fix
     * without speed zeroes the gauge.
     */
    public final void updateBaiduSpeed(com.baidu.location.BDLocation location) {
        System.out.println("FloatWindowService:updateSpeedometerBaidu");
        if (location == null) {
            return;
        }

        if (location.hasSpeed()) {
            double speedInMetersPerSecond = location.getSpeed();
            double speedInKilometersPerHour = speedInMetersPerSecond < 0 ? 0 : (speedInMetersPerSecond * speedFactor);
            // Percentage of full scale, capped at 100: 90 with factor 1 and scale 180 gives 50%,
            // shown as 90; 400 gives 100% but still shows 400.
            float percentage = (float) ((((speedInKilometersPerHour / speedScale) * 100.0) > 100.0) ? 100.0 : ((speedInKilometersPerHour / speedScale) * 100.0));

            if (speedometer != null) {
                speedometer.setValue(percentage, (int) Math.round(speedInKilometersPerHour));
            }
        } else {
            if (speedometer != null) {
                speedometer.setValue(0.0f, 0);
            }
        }

        lastBaiduLocation = location;
    }

    /**
     * Location.getSpeed is in metres per second, so multiplying by 3.6 yields km/h before
     * speedFactor is applied: 25 m/s gives 90, which on a 260 scale is about 34.6% and shows 90.
     */
    public final void updateGoogleSpeed(android.location.Location location) {
        System.out.println("FloatWindowService:updateSpeedometerGoogle");
        if (location == null) {
            return;
        }

        if (location.hasSpeed()) {
            float speedInMetersPerSecond = location.getSpeed();
            // The sign check uses the unscaled speed; a negative reading becomes 0 before the
            // factor is applied.
            double speedInKilometersPerHour = (speedInMetersPerSecond * 3.6F) < 0 ? 0 : (speedFactor * (double) (speedInMetersPerSecond * 3.6F));
            float percentage = (float) ((((speedInKilometersPerHour / speedScale) * 100.0) > 100.0) ? 100.0 : ((speedInKilometersPerHour / speedScale) * 100.0));

            if (speedometer != null) {
                speedometer.setValue(percentage, (int) Math.round(speedInKilometersPerHour));
            }
        } else {
            if (speedometer != null) {
                speedometer.setValue(0.0f, 0);
            }
        }

        lastGoogleLocation = location;
    }

    @Override
    public final android.os.IBinder onBind(android.content.Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (speedometer != null) {
            // Recomputes the overlay position for the new orientation and registers a layout
            // listener carrying that position on the existing view.
            speedometer.position = SpeedUtils.getWindowPosition(newConfig.orientation, this);
            android.view.View rootView = speedometer.rootView;
            if (rootView != null) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(0, speedometer, speedometer.position));
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        resources = this.getResources();
        // Settings object read later for speed unit and factor when the overlay is built.
        settings = App.instance.getComponents();

        // Run as a foreground service with an ongoing notification
        notifier = new ForegroundNotifier(this);
        String contentTitle = resources.getString(R.string.app_name);
        String contentText = resources.getString(R.string.tap_to_open_controls);
        String tickerText = resources.getString(R.string.tap_to_open_controls);
        String subText = resources.getString(R.string.tap_to_open_controls);

        // From Android Q a foreground service using location must declare the location type when
        // starting in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notifier.service.startForeground(1315, notifier.buildNotification(notifier.service, contentTitle, contentText, tickerText, subText), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            notifier.service.startForeground(1315, notifier.buildNotification(notifier.service, contentTitle, contentText, tickerText, subText));
        }
    }

    @Override
    public final void onDestroy() {
        System.out.println("FloatWindowService:onDestroy:" + System.currentTimeMillis());
        // Stops clients and removes the overlay before the base class finishes destruction.
        stopTracking();

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(android.content.Intent intent, int flags, int startId) {
        System.out.println("FloatWindowService:onStartCommand:" + System.currentTimeMillis());
        System.out.println("FloatWindowService:" + Thread.currentThread().getName());
        // A null intent skips all handling and falls through to the base class.
        if (intent != null) {

            boolean startService = intent.getBooleanExtra("EXTRA_START_SERVICE", false);
            if (startService) {
                System.out.println("FloatWindowService:startService");
                ActivityStack stack = ActivityStack.getInstance();
                // When the window may not be shown nothing is created, yet the service keeps
                // running in the foreground.
                if (stack.canShowFloatWindow(this)) {
                    System.out.println("FloatWindowService:startLocationClient");

                    // Open Google LocationClient
                    if (googleClient == null) {
                        System.out.println("FloatWindowService:startGoogleLocationClient");

                        googleClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
                        // High-accuracy request with a one-second interval.
                        com.google.android.gms.location.LocationRequest locationRequest = new com.google.android.gms.location.LocationRequest();
                        locationRequest.setInterval(1000L);
                        locationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);

                        // Location callback
                        googleCallback = new GoogleLocationCallback(this, 0);

                        // Without either location permission no updates are requested and the
                        // client is dropped, so a start intent after the permission is granted
                        // creates it again.
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                            // Service callbacks such as onStartCommand run on the main thread, so
                            // updates are delivered on the main looper, the same thread that
                            // touches the overlay views.
                            googleClient.requestLocationUpdates(locationRequest, googleCallback, android.os.Looper.myLooper());
                        } else {
                            googleClient = null;
                        }
                    }

                    // Open Baidu LocationClient
                    if (baiduClient == null) {
                        baiduClient = new com.baidu.location.LocationClient(getApplicationContext());
                        com.baidu.location.LocationClientOption locationClientOption = new com.baidu.location.LocationClientOption();

                        // The listener is registered before start so the first fix is not missed;
                        // Device_Sensors mode uses device sensors only.
                        baiduListener = new BaiduLocationListener(this, 0);
                        baiduClient.registerLocationListener(baiduListener);
                        locationClientOption.setLocationMode(com.baidu.location.LocationClientOption.LocationMode.Device_Sensors);
                        locationClientOption.setCoorType("bd09ll");                        //设置返回值的坐标类型。
                        locationClientOption.setScanSpan(1000);                        //设置发起定位请求的时间间隔，单位ms
                        locationClientOption.setOpenGps(true);                       //是否使用gps
                        baiduClient.setLocOption(locationClientOption);
                        baiduClient.start();
                    }

                    if (speedometer == null) {
                        // Full scale of the gauge depends on the selected speed unit
                        speedUnit = settings.speedUnit;
                        switch (speedUnit) {
                            case 1:
                                speedScale = 260f;
                                break;

                            case 2:
                                speedScale = 180f;
                                break;

                            case 3:
                                speedScale = 100f;
                                break;

                            default:
                                speedScale = 260f;
                                break;
                        }


                        speedFactor = settings.speedFactor;

                        // Initial position comes from the current orientation;
                        // onConfigurationChanged updates it later.
                        android.graphics.Point position = SpeedUtils.getWindowPosition(resources.getConfiguration().orientation, this);

                        SpeedometerWindow window = new SpeedometerWindow();
                        window.position = position;
                        window.context = this;
                        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        window.windowManager = windowManager;
                        // Inflated with no parent, because the view becomes the root of its own
                        // overlay window.
                        window.rootView = LayoutInflater.from(this).inflate(R.layout.float_speedometer, null, false);
                        window.container = (RelativeLayout) window.rootView.findViewById(R.id.speedometer_container);
                        window.arcView = (ArcProgressStackView) window.rootView.findViewById(R.id.arc_progress);
                        window.speedText = (TextView) window.rootView.findViewById(R.id.speed_text);
                        window.unitText = (TextView) window.rootView.findViewById(R.id.unit_text);
                        Typeface typeface = ResourcesCompat.getFont(this, R.font.speed_digits);
                        window.speedText.setTypeface(typeface);
                        window.unitText.setTypeface(typeface);

                        // Add the created view on the WindowManager which will be floating
                        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        // O and later require TYPE_APPLICATION_OVERLAY; earlier versions use
                        // TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE leaves key input to the app
                        // underneath, and TRANSLUCENT allows the alpha below.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                type,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT);
                        params.gravity = Gravity.TOP | Gravity.START;
                        // Alpha is stored as a whole percent, so 80 becomes 0.8 window opacity.
                        params.alpha = AppPrefs.getFloatAlpha(this) / 100.0F;
                        if (windowManager != null) {
                            try {
                                // Any failure to attach is swallowed; setup continues and the
                                // window is still kept as speedometer, with stopTracking
                                // tolerating the unattached view.
                                windowManager.addView(window.rootView, params);
                            } catch (Exception e) {
                                // do nothing
                            }
                        }

                        window.rootView.setOnTouchListener(new OverlayTouchListener(window));
                        android.view.View rootView = window.rootView;
                        if (rootView != null) {
                            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(0, window, window.position));
                        }

                        // A single model holding the start-to-end gradient colours for the arc.
                        ArrayList<ArcColorModel> models = new ArrayList<>();

                        int startColor = ContextCompat.getColor(this, R.color.colorGradientStart);
                        int endColor = ContextCompat.getColor(this, R.color.colorGradientEnd);

                        models.add(new ArcColorModel(startColor, endColor));

                        // The arc's own text is made transparent because the number is shown in
                        // speedText instead.
                        window.arcView.setTextColor(ContextCompat.getColor(this, android.R.color.transparent));
                        window.arcView.setInterpolator(new SpeedInterpolator());
                        window.arcView.setModels(models);
                        window.applyPreferences();
                        // Assigned only after full setup, so the null checks in the update methods
                        // treat a non-null speedometer as ready.
                        speedometer = window;
                        window.unitText.setText(SpeedUtils.getUnitText(speedUnit));
                    }
                }
            } else {
                System.out.println("FloatWindowService:stopService");

                // stopSelf leads to onDestroy, which calls stopTracking again; the nulled fields
                // make that second call a no-op.
                stopTracking();
                stopSelf();
            }

            // The refresh runs only for start intents whose overlay exists; each update method
            // returns early when its stored fix is null, and when both are present the Baidu
            // replay runs last and sets the final value.
            boolean preferenceChanged = intent.getBooleanExtra("EXTRA_PREF_CHANGE", false);
            if (preferenceChanged) {
                if (startService) {
                    // Refresh UI preference
                    if (speedometer != null) {
                        speedometer.applyPreferences();

                        updateGoogleSpeed(lastGoogleLocation);

                        updateBaiduSpeed(lastBaiduLocation);
                    }
                }
            }

        }

        // Whatever the base class returns decides the restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }


}
