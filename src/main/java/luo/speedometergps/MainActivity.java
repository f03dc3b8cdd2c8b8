/*
 * Main screen of a GPS speedometer. onCreate sets up license checking, starts LocalService, binds
 * six readout modules and two buttons, prepares the drawer and heading sensor, and sizes text for
 * the screen. onStart and onStop start and stop the UpdateThread and the sensor listener together.
 * onResume reapplies theme colour and units from PanelSettings and runs the license check. Drawer
 * items open other screens or dialogs, or flip GPS through the "turn_on_gps" extra; storage
 * requests store pendingPermissionAction so onRequestPermissionsResult can resume the chosen
 * action.
 */
package luo.speedometergps;

import A1.LicenseCallback;

import B1.AppComponents;

import C1.CloseListener;
import C1.DialogButtonListener;
import C1.LayoutListener;
import C1.LinkClickListener;

import D1.PermissionHelper;

import androidx.core.content.ContextCompat;

import H1.LanguageChangeListener;

import I1.DialogCallback;

import gps.GpsTracker;

import L1.DialogCancelListener;

import M1.LicenseManager;

import Q1.ShareDialog;

import R1.SensorListener;

import T1.ButtonClickListener;
import T1.DialogItemClickListener;
import T1.DrawerListener;
import T1.MainCallback;
import T1.UpdateThread;

import Y1.PanelSettings;
import Y1.ThemedActivity;

import a.AppLog;

import app.util.ClickUtils;

import a2.ExportDialogState;
import a2.SaveListener;
import a2.SensorData;
import a2.TrackStats;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.gyf.immersionbar.ImmersionBar;


import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import luo.app.App;
import luo.app.AppPrefs;
import luo.customview.BackGroundView;
import luo.customview.SurfaceViewSpeedPanel;
import luo.customview.ToastUtil;
import luo.customview.TrackInfoModuleView;
import luo.floatingwindow.FloatWindowService;
import luo.service.LocalService;
import luo.welcome.IntroActivity;

/**
 主页面
 功能布局
 */
public class MainActivity extends ThemedActivity implements
    NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Created in onCreate; used for the storage checks in the drawer and for both permission
	 * result branches.
	 */
	public PermissionHelper permissionHelper = null;
	/**
	 * Copied from SensorListener.available in onCreate; when false, the listener gets no interval
	 * or callback.
	 */
	public boolean sensorAvailable = false;
	public float currentSpeed = 0;

	// Background image and panel settings
	public BackGroundView backgroundView;// 背景
	
	/**
	 * Read in onResume for the theme colour and the speed and distance unit labels, so edits show
	 * on return to this screen.
	 */
	public PanelSettings displayConfig;// 面板设置

	/**
	 * Checked only under request code 1 in onRequestPermissionsResult.
	 */
	public static final String[] backgroundLocationPermissions = { 
			Manifest.permission.ACCESS_BACKGROUND_LOCATION };// 后台定位权限

	/**
	 * Requested with code 0 before opening the track list or backup, and only on Android 12L
	 * (S_V2) or lower.
	 */
	public static final String[] storagePermissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE };// 存储权限
	/**
	 * 0 runs performTrackExport, 1 opens the track list, 2 opens backup. It is set just before a
	 * code 0 request and read when the result arrives; while unset it stays 0, so a grant runs the
	 * export.
	 */
	public int pendingPermissionAction = 0;// 权限请求类型
	public DrawerLayout drawerLayout;// 侧滑菜单
	public SensorListener sensorListener = null;// 传感器监听类
	/**
	 * Pattern "0" is applied in onCreate; it formats the heading degrees, e.g. 12.6 gives "13".
	 */
	public final DecimalFormat integerFormat = new DecimalFormat();
	/**
	 * Pattern "0.00" is applied in onCreate, e.g. 3.14159 gives "3.14".
	 */
	public final DecimalFormat decimalFormat = new DecimalFormat();
	public Resources resources;
	
	public ConstraintLayout rootLayout;
	public SurfaceViewSpeedPanel speedPanel;
	public View bottomBar; 
	
	/**
	 * All six get labels in onCreate, a text size in applyResponsiveLayout, and unit colour and
	 * labels in onResume.
	 */
	public TrackInfoModuleView speedModule,distanceModule,durationModule,headingModule,averageSpeedModule,maxSpeedModule;
	
	public Button leftButton;
	public Button rightButton;
	public TextView footerText;
	
	/**
	 * 更新UI线程
	 */
	public UpdateThread updateThread;
	
	/**
	 * Built field by field in onCreate; checkLicense runs on each onResume, and the checker is
	 * released in onDestroy.
	 */
	public LicenseManager licenseManager;// license校验
	/**
	 * Shared components from App.instance; its gpsOff flag decides whether the service is asked to
	 * turn GPS on.
	 */
	public AppComponents appSettings;// 程序设置类
	public GpsTracker locationHelper;// gps设置
	public ShareDialog shareDialog;
	/**
	 * Read under its own lock in performTrackExport, and stopped in exitApp.
	 */
	public SensorData trackSession; // 轨迹对象

	public MainActivity() {
		super(0);
	}

	// 加载布局
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// license校验
		LicenseManager manager = new LicenseManager();
		// Starting flags: enabled, no check in progress, not licensed yet. The Handler is created
		// on the main thread, so it posts to that thread's looper.
		manager.enabled = true;
		manager.checking = false;
		manager.licensed = false;
		manager.activity = this;
		manager.handler = new Handler();
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		manager.checkerCallback = new LicenseCallback(manager, 6);
		manager.checker = new LicenseChecker(this,
				new ServerManagedPolicy(this, new AESObfuscator(LicenseManager.SALT, getPackageName(), deviceId)),
				"YOUR_BASE64_PUBLIC_KEY");
		licenseManager = manager;
		// Only wiring happens here; the first license check runs in onResume.
		manager.callback = new MainCallback(this);

		resources = getResources();

		permissionHelper = new PermissionHelper(this);

		// appSettings must be assigned here, because gpsOff, the GPS tracker and the panel
		// settings below all come from it.
		trackSession = (appSettings = App.instance.getComponents()).getTrack();
		locationHelper = appSettings.getGpsTracker();// GPS监听

		// Load measurement units
		displayConfig = appSettings.getPanelSettings();//单位系数
		// Formatters
		integerFormat.applyPattern("0");
		decimalFormat.applyPattern("0.00");

		// 启动后台服务
		boolean turnOnGPS = !appSettings.gpsOff;
		Intent serviceIntent = new Intent(this, LocalService.class);
		serviceIntent.putExtra("turn_on_gps", turnOnGPS);
		// From Android O, a background start needs startForegroundService, and the service must
		// then call startForeground soon after.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ContextCompat.startForegroundService(this, serviceIntent);
		} else {
			startService(serviceIntent);
		}

		// Getting devices
		rootLayout = (ConstraintLayout) findViewById(R.id.content_main);
		speedPanel = (SurfaceViewSpeedPanel) findViewById(R.id.speed_panel);
		backgroundView = (BackGroundView) findViewById(R.id.main_background);
		bottomBar = findViewById(R.id.bottom_bar);
		speedModule = (TrackInfoModuleView) findViewById(R.id.module_speed);
		distanceModule = (TrackInfoModuleView) findViewById(R.id.module_distance);
		durationModule = (TrackInfoModuleView) findViewById(R.id.module_duration);
		headingModule = (TrackInfoModuleView) findViewById(R.id.module_heading);
		averageSpeedModule = (TrackInfoModuleView) findViewById(R.id.module_average_speed);
		maxSpeedModule = (TrackInfoModuleView) findViewById(R.id.module_max_speed);
		leftButton = (Button) findViewById(R.id.button_left);
		rightButton = (Button) findViewById(R.id.button_right);
		footerText = (TextView) findViewById(R.id.text_footer);
		//名字
		speedModule.setTextLabel(resources.getString(R.string.label_speed));
		distanceModule.setTextLabel(resources.getString(R.string.label_distance));
		durationModule.setTextLabel(resources.getString(R.string.label_time));
		// Duration has no unit, because its value is the complete "00:00:00" clock text.
		durationModule.setTextUnit("");
		headingModule.setTextLabel(resources.getString(R.string.label_heading));
		averageSpeedModule.setTextLabel(resources.getString(R.string.label_avg));
		maxSpeedModule.setTextLabel(resources.getString(R.string.label_max));
		//初始化时的值
		speedModule.setTextValue("0.0");
		distanceModule.setTextValue("0.0");
		durationModule.setTextValue("00:00:00");
		averageSpeedModule.setTextValue("0.0");
		maxSpeedModule.setTextValue("0.0");
		// A single ButtonClickListener class handles both buttons; index 0 is the left one and 1
		// the right.
		leftButton.setOnClickListener(new ButtonClickListener(this,0));
		rightButton.setOnClickListener(new ButtonClickListener(this,1));

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		// A null tint list keeps each drawer icon's own colours instead of a uniform tint.
		navigationView.setItemIconTintList(null);
		// 侧面菜单 监听器
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.addDrawerListener(new DrawerListener(this));
		// 服务开关菜单项
		MenuItem serviceItem = ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_service);
		// The service item matches the current gpsOff value, using the same icon and title pairs
		// as the toggle in onNavigationItemSelected.
		if (!appSettings.gpsOff) {
			serviceItem.setIcon(R.drawable.ic_play_gps);
			serviceItem.setTitle(R.string.running_gps);
		} else {
			serviceItem.setIcon(R.drawable.ic_stop_gps);
			serviceItem.setTitle(R.string.stopped_gps);
		}

		// 传感器监听，用于计算 航向角
		sensorListener = new SensorListener(this);// 初始化，没有开始。
		// The assignment inside the condition stores availability and branches on it at once. The
		// listener is only built here; registration happens in onStart.
		if (sensorAvailable = sensorListener.available) {
			sensorListener.interval = 10;
			sensorListener.callback = new MainCallback(this);
		}
		// Heading starts at 0 degrees, with AppLog's direction name for 0.0F as its unit text.
		headingModule.setTextValue(integerFormat.format(0L) + "°");// 度
		headingModule.setTextUnit(" " + AppLog.getDirectionName(0.0F, resources));

		// The share dialog appears unless isDone reports it finished; its callback uses index 7.
		shareDialog = new ShareDialog(this);
		shareDialog.callback = new DialogCallback(7);
		if (!shareDialog.isDone())
			shareDialog.show();

		// Must follow the view lookups above, because it sets text sizes on those views.
		applyResponsiveLayout();

		// 是否第一次启动
		SharedPreferences settings_wel = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor_wel = settings_wel.edit();
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		boolean isFirstIn = settings_wel.getBoolean("isShowWelcomeForFirstTime_2", true);
		if (isFirstIn) {
			// 写入是否已经启动的状态，下次打开则不启动
			Intent intent = new Intent();
			intent.setClass(this, IntroActivity.class);
			startActivity(intent);
			editor_wel.putBoolean("isShowWelcomeForFirstTime_2", false);
			editor_wel.commit();
		}
	}

	// 退出
	public static void exitApp(MainActivity activity) {
		// Shutdown order: stop LocalService, then stop the track session, then release the shared
		// components, then finish.
		Intent intent = new Intent(activity, LocalService.class);
		activity.stopService(intent);
		activity.trackSession.stop();
		activity.appSettings.release();
		// When "float_speed_with_background_running" is false or missing,
		// FloatWindowService.startService is called with false; when it is true, the floating
		// window is left as it is.
		if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("float_speed_with_background_running", false)) {
			FloatWindowService.startService(activity, false);
		}
		activity.finish();
	}

	// 添加主菜单项
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// 布局变化
	@Override
	public final void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		// Only runs for configuration changes the activity handles itself; the constraints and
		// text sizes are rebuilt for the new screen shape.
		applyResponsiveLayout();
	}

	/**
	 * 根据屏幕方向和分辨率调整约束布局与字体大小
	 */
	public final void applyResponsiveLayout() {
		// A fresh ConstraintSet is cloned from either the portrait or the landscape layout, then
		// applied once at the end.
		ConstraintSet constraintSet = new ConstraintSet();
		//取得屏幕的 宽高
		int[] screenDimen = AppLog.getScreenSize(this);
		// Orientation comes from the measured pixel size, not from Configuration: wider than tall
		// counts as landscape.
		int orientation = screenDimen[0] > screenDimen[1] ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		AppLog.log("MainActivity", "w=" + screenDimen[0] + "h=" + screenDimen[1]);
		// pixWidth is always the short side and pixHeight the long side, whatever the orientation.
		int pixWidth = Math.min(screenDimen[0], screenDimen[1]);
		int pixHeight = Math.max(screenDimen[0], screenDimen[1]);
		int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
		float textSizeName;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏展示独特布局
			constraintSet.clone(this, R.layout.content_main);
			int width = screenDimen[0];
			int height = screenDimen[1];
			// Scales 33 by the short side over 640. For example, 1080x1920 gives 1080/640*33 =
			// 55.6875.
			textSizeName = pixWidth / 640.0f * 33.0f;
			// The exact sizes 320x480 and 320 or 768 by 1024 skip the formula and use fixed sizes.
			if (width == 320 && height == 480) {
				textSizeName = 13.0f;
			} else if ((width == 320 || width == 768) && height == 1024) {
				textSizeName = 18.0f;
			}
		} else {
			//横屏展示独特布局
			AppLog.log("MainActivity", "statusBarHeight=" + statusBarHeight);
			// The status bar height comes off the short side first. With 1080 and a 63 px bar,
			// scale = 1017/640 = 1.5890625, so the text size is about 52.44.
			float scale = ((float) pixWidth - statusBarHeight) / 640.0f;
			constraintSet.clone(this, R.layout.content_main_land);
			// Short and long sides, so the fixed sizes below match the same screens as in portrait.
			int width = pixWidth;
			int height = pixHeight;
			textSizeName = 33.0f * scale;
			if (width == 320 && height == 480) {
				textSizeName = 13.0f;
			} else if ((width == 320 || width == 768) && height == 1024) {
				textSizeName = 25.0f;
			}
			//根据手机自适应分辨率修改约束大小
			int px = pixHeight - (int) (scale * 1136.0f);
			AppLog.log("MainActivity", "endMargin=" + px);
			// A positive leftover is split in two (115 gives 57) for the end margin of
			// module_distance and the start margin of main_background. At zero or below, the
			// layout's own margins stay.
			if (px > 0) {
				int wid = px / 2;
				constraintSet.setMargin(R.id.module_distance, ConstraintSet.END, wid);//end
				constraintSet.setMargin(R.id.main_background, ConstraintSet.START, wid);//start
			}
		}
		// Modules get the bare size through their own setTextSize. The buttons and footer below
		// take 90% of it in pixels, e.g. 55.6875 becomes about 50.12 px.
		speedModule.setTextSize(textSizeName);
		distanceModule.setTextSize(textSizeName);
		durationModule.setTextSize(textSizeName);
		headingModule.setTextSize(textSizeName);
		averageSpeedModule.setTextSize(textSizeName);
		maxSpeedModule.setTextSize(textSizeName);
		float buttonTextSize = textSizeName * 0.9f;
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		// Applying last makes the cloned constraints and the new margins replace the current ones
		// on rootLayout in one step.
		constraintSet.applyTo(rootLayout);
	}

	// 保存轨迹：轨迹有效时弹出保存对话框
	public final void performTrackExport() {
		SensorData session = trackSession;
		GpsTracker locator = locationHelper;
		// This state object is shared by the save, discard, cancel and vehicle listeners below,
		// which all receive it.
		ExportDialogState state = new ExportDialogState();
		state.dialogShown = false;
		state.saving = false;
		state.activity = this;
		state.track = session;
		state.gpsTracker = locator;
		
		TrackStats stats;
		// Locking on the session keeps the copied fields and the point count consistent with each
		// other while other code holding that lock updates the track.
		synchronized (session) {
			stats = new TrackStats();
			stats.startTime = session.startTime;
			stats.stopTime = session.stopTime;
			stats.duration = session.duration;
			stats.distance = session.distance;
			stats.maxSpeed = session.maxSpeed;
			stats.averageSpeed = session.averageSpeed;
			stats.maxAltitude = session.maxAltitude;
			stats.pointCount = session.points.size();
		}
		state.stats = stats;

		// The last chosen vehicle, with "car" when none has been saved.
		state.vehicle = PreferenceManager.getDefaultSharedPreferences(this).getString("last_save_vehicle", "car");
		// The locale's medium date format is for display only; the state fields below use a fixed
		// pattern.
		Format dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getResources().getConfiguration().locale);
		String startDate = dateTimeFormat.format(stats.startTime);
		Format df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The fixed "yyyy-MM-dd HH:mm:ss" pattern puts the clock time at index 11, which the track
		// name relies on.
		String startTime = state.startTime = df.format(stats.startTime); //开始时间
		String stopTime = state.stopTime = df.format(stats.stopTime); //结束时间
		// Duration is stored in milliseconds and converted to whole seconds before formatting.
		String duration = state.duration = AppLog.formatDuration(stats.duration / 1000L);//时长
		// Metres to kilometres, e.g. 12345 m becomes 12.345.
		final float distanceKm = stats.distance / 1000.0f;		//距离  m  km
		// Six entries in a fixed order: car, bike, walk, run, bus, plane. The "img" and "label"
		// keys must match the adapter's from-array.
		ArrayList<HashMap<String, Object>> vehicleItems = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> item;
		item = new HashMap<String, Object>();
		item.put("img", R.drawable.ic_car);
		item.put("label", getString(R.string.track_car));
		vehicleItems.add(item);
		item = new HashMap<String, Object>();
		item.put("img", R.drawable.ic_bike);
		item.put("label", getString(R.string.track_bike));
		vehicleItems.add(item);
		item = new HashMap<String, Object>();
		item.put("img", R.drawable.ic_walk);
		item.put("label", getString(R.string.track_walk));
		vehicleItems.add(item);
		item = new HashMap<String, Object>();
		item.put("img", R.drawable.ic_run);
		item.put("label", getString(R.string.track_run));
		vehicleItems.add(item);
		item = new HashMap<String, Object>();
		item.put("img", R.drawable.ic_bus_front);
		item.put("label", getString(R.string.track_bus));
		vehicleItems.add(item);
		item = new HashMap<String, Object>();
		item.put("img", R.drawable.ic_airplane);
		item.put("label", getString(R.string.track_plane));
		vehicleItems.add(item);

		final SimpleAdapter adapter = new SimpleAdapter(this, vehicleItems,
				R.layout.item_vehicle, new String[]{"img", "label"},
				new int[]{R.id.cell_vehicle_img, R.id.cell_vehicle_label});
		state.adapter = adapter;
		// The dialog needs a valid track with at least one point; anything else gets only the
		// invalid-track toast.
		if (session.valid && session.points.size() > 0) {
			// 当轨迹有效并包含一些点时，显示摘要屏幕
			if (!state.dialogShown) {
				state.dialogShown = true;
				// The default name is the two clock times, in the form "HH:mm:ss - HH:mm:ss".
				final String name = startTime.substring(11) + " - " + stopTime.substring(11);//名称使用时间

				 //弹出对话框
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
				// 图标
				builder.setIcon(R.drawable.ic_content_save);
				// 标题
				builder.setTitle(R.string.save_track);
				View layout = LayoutInflater.from(this).inflate(R.layout.dialog_save_track,null);

				TextInputEditText nameField = (TextInputEditText) layout.findViewById(R.id.save_name);
				ImageView vehicleButton = (ImageView) layout.findViewById(R.id.vehicle_icon);
				TextView dateField = (TextView) layout.findViewById(R.id.save_start_time);
				TextView durationField = (TextView) layout.findViewById(R.id.save_time);
				TextView distanceField = (TextView) layout.findViewById(R.id.save_distance);

				// The icon comes from the saved vehicle preference, read again with the same "car"
				// default.
				vehicleButton.setImageResource(AppLog.getVehicleIcon(PreferenceManager.getDefaultSharedPreferences(this).getString("last_save_vehicle", "car")));
				// 备注
				nameField.setText(name);
				dateField.setText(startDate);//日期
				durationField.setText(duration);//时长

				DecimalFormat distanceFormat = new DecimalFormat();
				distanceFormat.applyPattern("0.000");
				AppComponents components = App.instance.getComponents();
				// The distance is shown with three decimals in the user's unit. For example,
				// 12.345 km with distanceFactor 1 gives "12.345" followed by distanceUnit.
				distanceField.setText(distanceFormat.format(distanceKm * components.distanceFactor)
						+ components.distanceUnit);

				// 车辆
				vehicleButton.setOnClickListener(new H1.ClickListener(7,state,vehicleButton));
				builder.setView(layout);
				// 保存
				builder.setPositiveButton(R.string.confirm,new SaveListener(state,nameField,name,components));
				builder.setNeutralButton(R.string.discard,new a2.DialogListener(state,0));
				// 取消
				builder.setNegativeButton(R.string.cancel, new a2.DialogListener(state,1));
				builder.create().show();
			}
		} else {
			ToastUtil.show(this, R.string.track_invalid, Toast.LENGTH_LONG);
		}
	}
	// 侧滑菜单项
	@Override
	public final boolean onNavigationItemSelected(MenuItem menuItem) {
		// 防止重复点击
		if (ClickUtils.isFastDoubleClick(-1)){
			// A fast repeat tap is consumed with no action at all.
			return true;
		}
		int id = menuItem.getItemId();
		// 关于
		if (id == R.id.nav_about) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View layout = LayoutInflater.from(this).inflate(
					R.layout.dialog_about_main, null);
			// 版本号
			TextView version = (TextView) layout.findViewById(R.id.text_version);
			final ImageView google = (ImageView) layout.findViewById(R.id.logo_google);
			final ImageView github = (ImageView) layout.findViewById(R.id.logo_github);
			final ImageView logo = (ImageView) layout.findViewById(R.id.logo);
			final ImageView iot = (ImageView) layout.findViewById(R.id.logo_iot);
			version.setText(getResources().getString(R.string.version)
					+ "2.051");
			// The four logos share one LinkClickListener class, told apart by indices 0 to 3.
			google.setOnClickListener(new LinkClickListener(this, 0));
			github.setOnClickListener(new LinkClickListener(this, 1));
			logo.setOnClickListener(new LinkClickListener(this, 2));
			iot.setOnClickListener(new LinkClickListener(this, 3));
			builder.setView(layout);
			builder.setPositiveButton(R.string.ok,
					new DialogButtonListener(0));
			// The negative button is labelled quit and uses CloseListener with index 0.
			builder.setNegativeButton(R.string.quit, new CloseListener(this, 0));
			builder.create().show();
			// 使用文档
		} else if (id == R.id.nav_help) {
			// Help opens the same IntroActivity that is shown on first launch.
			Intent intent = new Intent();
			intent.setClass(this, IntroActivity.class);
			startActivity(intent);
			// 反馈
		} else if (id == R.id.nav_feedback) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(resources.getString(R.string.feedback));
			// Four rows: email, rate, community, cancel. Their keys must match the adapter mapping
			// below.
			ArrayList<HashMap<String, Object>> feedbackItems = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> item = null;
			item = new HashMap<String, Object>();
			item.put("img", R.drawable.ic_email);
			item.put("label", resources.getString(R.string.email));
			feedbackItems.add(item);
			item = new HashMap<String, Object>();
			item.put("img", R.drawable.ic_like);
			item.put("label", resources.getString(R.string.rate_app));
			feedbackItems.add(item);
			item = new HashMap<String, Object>();
			item.put("img", R.drawable.ic_chat);
			item.put("label", resources.getString(R.string.community));
			feedbackItems.add(item);
			item = new HashMap<String, Object>();
			item.put("img", R.drawable.ic_cancel);
			item.put("label", resources.getString(R.string.cancel));
			feedbackItems.add(item);

			ListView listDialog = new ListView(MainActivity.this);
			listDialog.setCacheColorHint(Color.TRANSPARENT);
			listDialog.setAdapter(new SimpleAdapter(MainActivity.this, feedbackItems,
					R.layout.list_item_feedback, new String[] { "img", "label" },
					new int[] { R.id.cell_feedback_img, R.id.cell_feedback_label }));

			dialog.setView(listDialog);
			// The dialog is created before the item listener is set, so that listener can be
			// handed the dialog it belongs to.
			final Dialog alertDialog = dialog.create();

			listDialog
					.setOnItemClickListener(new DialogItemClickListener(0, this,alertDialog));
			alertDialog.show();
			// 服务开关
		} else if (id == R.id.nav_service) {
			// Flips gpsOff and updates the menu item, then sends the new flag to LocalService. For
			// a service that is already running, the intent arrives in its onStartCommand.
			MenuItem serviceItem = ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_service);
			AppComponents settings = appSettings;
			if (settings.gpsOff) {
				settings.gpsOff = false;
				serviceItem.setIcon(R.drawable.ic_play_gps);
				serviceItem.setTitle(R.string.running_gps);
			} else {
				settings.gpsOff = true;
				serviceItem.setIcon(R.drawable.ic_stop_gps);
				serviceItem.setTitle(R.string.stopped_gps);
			}
			boolean turnOn = !appSettings.gpsOff;
			Intent intent = new Intent(this, LocalService.class);
			intent.putExtra("turn_on_gps", turnOn);
			// The same version branch as in onCreate, for the same foreground-start reason.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ContextCompat.startForegroundService(this, intent);
			} else {
				startService(intent);
			}
			// 悬浮窗
		} else if (id == R.id.nav_overlay) {
			Intent intent = new Intent(this, SetupFloatSpeedActivity.class);
			startActivity(intent);
			// 设置
		} else if (id == R.id.nav_setup) {
			Intent intent = new Intent();
			intent.setClass(this, SetupActivity.class);
			startActivity(intent);
		} else if (id == R.id.nav_setting_gps) {
			// GPS设置
			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		} else if (id == R.id.nav_track) {
			// Through Android 12L (S_V2), storage permission is checked first; newer releases open
			// the list directly.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2){
				if (permissionHelper.getMissingPermissions(storagePermissions).length > 0) {
					// Marks the track list as the action to resume after the storage request
					// succeeds.
					pendingPermissionAction = 1;
					permissionHelper.requestPermissions(storagePermissions, 0);
				} else {
					Intent intent = new Intent(this, TrackInfoListActivity.class);
					startActivity(intent);
				}
			}else{
				Intent intent = new Intent(this, TrackInfoListActivity.class);
				startActivity(intent);
			}
		} else if (id == R.id.nav_backup) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2){
				if (permissionHelper.getMissingPermissions(storagePermissions).length > 0) {
					// Marks backup as the action to resume after the storage request succeeds.
					pendingPermissionAction = 2;
					permissionHelper.requestPermissions(storagePermissions, 0);
				} else {
					Intent intent = new Intent(this, BackupActivity.class);
					startActivity(intent);
				}
			}else {
				Intent intent = new Intent(this, BackupActivity.class);
				startActivity(intent);
			}
			// 语言 language list
		} else if (id == R.id.nav_language) {
			String[] languages = getResources().getStringArray(
					R.array.languages);
			AlertDialog.Builder languageDialog = new AlertDialog.Builder(this);
			languageDialog.setTitle(R.string.language);
			// The prefs and the saved id are kept in AppPrefs statics. A missing id reads as 0,
			// which preselects the first language.
			int languageId = (AppPrefs.languagePrefs = getSharedPreferences(
					"language_choice", MODE_PRIVATE)).getInt("id", 0);
			AppPrefs.pickedLanguage = languageId;
			languageDialog.setSingleChoiceItems(languages, languageId,
					new DialogButtonListener(1));
			languageDialog.setPositiveButton(R.string.save,
					new LanguageChangeListener(languageId, this));
			languageDialog.setOnCancelListener(new DialogCancelListener());
			languageDialog.show();
			//分享
		} else if (id == R.id.nav_share) {
			String share_text = getResources().getString(R.string.share_text);
			// The share text is built from the app's own package name, so it follows the installed
			// package.
			String share_url = "https://play.google.com/store/apps/details?id="
					+ getPackageName();
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, share_text + "\n"
					+ share_url);
			sendIntent.putExtra("subject", share_text);
			sendIntent.putExtra("body", share_url);
			sendIntent.putExtra("sms_body", share_url);
			// NEW_TASK is set on the send intent, which is then wrapped in a chooser.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
		}
		// Every branch returns true, so the tapped item counts as handled.
		return true;
	}

	// 按键
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only opens or closes the drawer and never finishes the activity from here.
			toggleDrawer();
			return true;
			//菜单
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			//android 物理菜单
			toggleDrawer();
			return true;
		} else {
			// Keys other than back and menu keep their default handling.
			return super.onKeyDown(keyCode, event);
		}
	}

	// 打开或关闭侧滑菜单
	public final void toggleDrawer() {
		// Only the start-side drawer is checked and toggled.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			drawerLayout.openDrawer(GravityCompat.START);
		}
	}

	// 权限
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 0 is storage and code 1 is background location. Both branches re-check the
		// permissions actually held rather than reading grantResults.
		switch (requestCode) {
			//存储 测试有权限
			case 0:
				// With storage held, the action recorded in pendingPermissionAction runs.
				if (permissionHelper.getMissingPermissions(storagePermissions).length == 0) {
					switch (pendingPermissionAction) {
						case 0: {
							performTrackExport();
							break;
						}
						case 1: {
							Intent intent = new Intent(this, TrackInfoListActivity.class);
							startActivity(intent);
							break;
						}
						case 2: {
							Intent intent = new Intent(this, BackupActivity.class);
							startActivity(intent);
							break;
						}
					}
				} else {
					// Storage is still missing, so the permission dialog is shown with a folder
					// icon and no callback.
					permissionHelper.showPermissionDialog(this, true, R.drawable.ic_folder, false, null);
				}
				break;
			//后台定位
			case 1:
				// Background location is still missing, so the dialog is shown with a
				// MainCallback.
				if (permissionHelper.getMissingPermissions(backgroundLocationPermissions).length != 0) {
					permissionHelper.showPermissionDialog(this, true, R.drawable.ic_gps_permission, false, new MainCallback(this));
				}
				break;
			default:
				// Unknown codes go to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	// onResume（）
	@Override
	public final void onResume() {
		super.onResume();
		// Reached on every return to the screen, so changes made in settings show up here.
		BackGroundView background = backgroundView;
		PanelSettings backgroundSettings = background.settings;
		// 背景设置改变后，在布局完成时重新加载背景
		if (backgroundSettings.backgroundChanged || backgroundSettings.layoutChanged) {
			// The reload waits for the next global layout through LayoutListener. Both flags are
			// cleared at once, so later resumes do not add the listener again.
			background.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(background, 0));
			backgroundSettings.backgroundChanged = false;
			backgroundSettings.layoutChanged = false;
		}
		// The license is checked on every resume, not only at creation.
		licenseManager.checkLicense();
		speedModule.setUnitColor(displayConfig.themeColor);
		distanceModule.setUnitColor(displayConfig.themeColor);
		durationModule.setUnitColor(displayConfig.themeColor);
		headingModule.setUnitColor(displayConfig.themeColor);
		averageSpeedModule.setUnitColor(displayConfig.themeColor);
		maxSpeedModule.setUnitColor(displayConfig.themeColor);
		bottomBar.setBackgroundColor(displayConfig.themeColor);
		// Speed and distance get the long unit label; average and max get the short one.
		speedModule.setTextUnit(" ".concat(AppLog.getUnitLabel(displayConfig.speedUnit)));
		distanceModule.setTextUnit(" ".concat(AppLog.getUnitLabel(displayConfig.distanceUnit)));
		averageSpeedModule.setTextUnit(" ".concat(AppLog.getShortUnitLabel(displayConfig.speedUnit)));
		maxSpeedModule.setTextUnit(" ".concat(AppLog.getShortUnitLabel(displayConfig.speedUnit)));
		rightButton.setTextColor(displayConfig.themeColor);
		leftButton.setTextColor(displayConfig.themeColor);
	}
	// onStart()
	@Override
	public final void onStart() {
		super.onStart();
		// 执行任务更新UI
		if (updateThread == null) {
			updateThread = new UpdateThread(this);
			updateThread.start();
		}
		// The sensor listener is registered in onStart and unregistered in onStop.
		sensorListener.register();
	}

	// 关闭
	@Override
	public final void onStop() {
		if (updateThread != null) {//停止循环
			// The thread is only flagged to stop and is not joined; dropping the field lets
			// onStart make a new one.
			updateThread.stopped = true;
			updateThread = null;
		}
		// Unregistering goes straight through the listener's own SensorManager.
		sensorListener.sensorManager.unregisterListener(sensorListener);
		super.onStop();
	}

	// 摧毁
	@Override
	public final void onDestroy() {
		// 释放背景图片
		AppLog.recycleBitmap(backgroundView.background);
		// This only asks the VM to collect; the background bitmap was recycled just before.
		System.gc();
		// 停止校验
		LicenseChecker checker = licenseManager.checker;
		// The checker may be null; when present, its onDestroy releases its licensing service
		// connection.
		if (checker != null) {
			checker.onDestroy();
		}
		// Cleanup runs before the superclass teardown.
		super.onDestroy();
	}

}
