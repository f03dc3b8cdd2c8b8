/*
 * A settings screen that edits the app's shared AppSettings object in place and restyles its own
 * controls to match. onCreate takes a snapshot of the starting color, unit, vehicle and option,
 * finds the views, sizes the color swatches for the screen, and then paints every control. Click
 * and switch handlers write each change straight to settings, and some also push it to App, such
 * as the minimum distance and the unit mode. Pressing the back key runs saveAndExit, which saves
 * the settings and sets the colorChanged and optionChanged flags by comparing against the
 * snapshot.
 */
package luo.speedviewgps;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.Locale;

import activities.BaseActivity;
import luo.app.App;
import luo.customview.ColorSelectButton;
import luo.customview.DrawableHelper;
import luo.customview.OnOffButton;
import luo.customview.SpeedLimitSeekBar;
import luo.speedviewgpspro.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    //Save app settings and exit
    private void saveAndExit() {
        settings.save();
        if (initialColor != settings.color) {
            settings.colorChanged = true;
        }
        else {
            settings.colorChanged = false;
        }

        if (initialOption != settings.getOption()) {
            settings.optionChanged = true;
        }
        else {
            settings.optionChanged = false;
        }
        finish();
    }


    /**
     * After onCreate, screenWidth always holds the shorter side of the display and screenHeight
     * the longer side, whatever the orientation at launch.
     */
    private int screenWidth, screenHeight;

    /**
     * Swatch side lengths and margins in pixels, computed once in onCreate. They are applied again
     * on each orientation change.
     */
    private float portraitButtonMargin, landscapeButtonMargin, portraitButtonSize, landscapeButtonSize;

    /**
     * The initial* fields are the snapshot taken in onCreate and are never updated afterwards.
     * pressColor and unselectColor are resource colors used for the pressed state and for controls
     * that are not selected.
     */
    private int initialColor, initialUnitMode, initialVehicleMode, initialOption, pressColor, unselectColor;

    private TextView screenOnLabel, minDistanceLabel, unitModeLabel, vehicleModeLabel, speedLimitValueLabel;
    private OnOffButton screenOnSwitch, speedLimitSwitch;

    private Button minDistanceButton, carButton, bikeButton, mphButton, knotButton, kmhButton, removeAdButton, moreAppsButton, upgradeButton, aboutButton;

    /**
     * The swatch that is currently marked selected. selectColor sets it in onCreate, and it must
     * be set before selectColorButton runs, because that method dereferences it.
     */
    private ColorSelectButton selectedColorButton;
    /**
     * One LayoutParams instance is shared by all seventeen swatches, so changing its size or
     * margins affects every swatch that holds it.
     */
    private LinearLayout.LayoutParams colorButtonParams;
    private LinearLayout color0To7Container, color8To15Container;

    private ColorSelectButton colorButton0, colorButton1, colorButton2, colorButton3, colorButton4, colorButton5, colorButton6, colorButton7, colorButton8, colorButton9, colorButton10, colorButton11, colorButton12, colorButton13, colorButton14, colorButton15, customColorButton;
    private TextView customColorText;

    private Typeface typeface;

    private PowerManager.WakeLock wakeLock = null;
    private App app;
    private AppSettings settings;
    private Resources resources;

    private SpeedLimitSeekBar speedLimitSeekBar;
    /**
     * The unit suffix shown after the speed-limit value. onCreate and the unit buttons keep it in
     * step with settings.unitMode.
     */
    private String speedUnitText = "km/h";

    private ImageView downloadGameImage;

    static public int unsetColor = 0xFFFFFFFF;

    private ImageView gamePicImage;


    /**
     * Opens a fixed store page through an ACTION_VIEW intent, so the system picks the app that
     * handles the URI.
     */
    private void openGameStore() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"));
        startActivity(browserIntent);
    }


    //Update the speed limit seek bar range based on current unit and vehicle mode
    private void updateSpeedLimitRange(float value) {
        if (settings.vehicleMode == 2) {
            switch (settings.unitMode) {
                case 1:
                    speedLimitSeekBar.setValues(20.0f, 260.0f, value);
                    break;
                case 2:
                    speedLimitSeekBar.setValues(10.0f, 160.0f, value);
                    break;
                case 3:
                    speedLimitSeekBar.setValues(12.0f, 96.0f, value);
                    break;

            }
        }
        else {
            switch (settings.unitMode) {
                case 1:
                    speedLimitSeekBar.setValues(10.0f, 80.0f, value);
                    break;
                case 2:
                    speedLimitSeekBar.setValues(8.0f, 52.0f, value);
                    break;
                case 3:
                    speedLimitSeekBar.setValues(6.0f, 39.0f, value);
                    break;

            }
        }
    }


    /**
     * Marks the swatch for color during setup. It first loads the saved custom color into the
     * custom swatch and its hex label, for example 0xFF123456 is shown as "0XFF123456" after
     * upper-casing. A color that matches one of the sixteen presets selects that preset. Any other
     * value selects the custom swatch, which already shows settings.customColor. No swatch is
     * deselected here, so this only fits a fresh screen where nothing is marked yet.
     */
    private void selectColor(int color) {
        customColorButton.setColor(settings.customColor);
        customColorText.setTextColor(settings.customColor);
        customColorText.setText(("0x" + Integer.toHexString(settings.customColor)).toUpperCase());

        switch (color) {
            case 0xFF841E12:
                colorButton0.setSelected(true);
                selectedColorButton = colorButton0;
                break;
            case 0xFF5BC5FF:
                colorButton1.setSelected(true);
                selectedColorButton = colorButton1;
                break;
            case 0xFF9DEB01:
                colorButton2.setSelected(true);
                selectedColorButton = colorButton2;
                break;
            case 0xFFFF5100:
                colorButton3.setSelected(true);
                selectedColorButton = colorButton3;
                break;
            case 0xFFFF1B96:
                colorButton4.setSelected(true);
                selectedColorButton = colorButton4;
                break;
            case 0xFFF9F08B:
                colorButton5.setSelected(true);
                selectedColorButton = colorButton5;
                break;
            case 0xFF005AF8:
                colorButton6.setSelected(true);
                selectedColorButton = colorButton6;
                break;
            case 0xFF7D2282:
                colorButton7.setSelected(true);
                selectedColorButton = colorButton7;
                break;
            case 0xFFFF5333:
                colorButton8.setSelected(true);
                selectedColorButton = colorButton8;
                break;
            case 0xFF116626:
                colorButton9.setSelected(true);
                selectedColorButton = colorButton9;
                break;
            case 0xFF5800B1:
                colorButton10.setSelected(true);
                selectedColorButton = colorButton10;
                break;
            case 0xFFFF0000:
                colorButton11.setSelected(true);
                selectedColorButton = colorButton11;
                break;
            case 0xFF00FFFF:
                colorButton12.setSelected(true);
                selectedColorButton = colorButton12;
                break;
            case 0xFFFF2B7A:
                colorButton13.setSelected(true);
                selectedColorButton = colorButton13;
                break;
            case 0xFFE3FF20:
                colorButton14.setSelected(true);
                selectedColorButton = colorButton14;
                break;
            case 0xFF42FF2B:
                colorButton15.setSelected(true);
                selectedColorButton = colorButton15;
                break;
            default:
                customColorButton.setColor(settings.customColor);
                customColorButton.setSelected(true);
                selectedColorButton = customColorButton;
        }

    }


    /**
     * Unit modes 1, 2 and 3 map to the km/h, mph and knot buttons. Any other value leaves the unit
     * buttons as they are.
     */
    private void highlightUnitButton(int color, int unitMode) {
        switch (unitMode) {
            case 1:
                highlightKmhButton(color);
                break;
            case 2:
                highlightMphButton(color);
                break;
            case 3:
                highlightKnotButton(color);
                break;

        }
    }

    //[START onCustomColorConfirmed]
    private void onCustomColorConfirmed(int preColor, DialogInterface dialog, int selectedColor, Integer[] allColors) {
        System.out.println("currentButtonColor="+selectedColorButton.toString());
        System.out.println("buttonColorCustom="+customColorButton.toString());
        System.out.println("preColorCustom=0x" + Integer.toHexString(preColor).toUpperCase());
        System.out.println("selectedColor=0x" + Integer.toHexString(selectedColor).toUpperCase());
        if (selectedColorButton != customColorButton && preColor == selectedColor) {
            selectColorButton(customColorButton);
        }
    }
    //[END onCustomColorConfirmed]

    //[START onCustomColorCancelled]
    private void onCustomColorCancelled(int preColor, ColorSelectButton previousButton, DialogInterface dialogInterface, int which) {
        customColorButton.setColor(preColor);
        customColorText.setTextColor(preColor);
        customColorText.setText(("0x" + Integer.toHexString(preColor)).toUpperCase());
        settings.customColor = preColor;
        selectColorButton(previousButton);
    }
    //[END onCustomColorCancelled]

    private void setButtonColors(Button button, int normalColor) {
        applyButtonBackground(button, normalColor, resources.getColor(R.color.button_press));
    }

    /**
     * Both states are built with DrawableHelper.createDrawable(0, color). The selector chooses
     * between them by press state.
     */
    private void applyButtonBackground(Button button, int normalColor, int pressColor) {
        button.setBackgroundDrawable(DrawableHelper.createSelector(DrawableHelper.createDrawable(0, normalColor), DrawableHelper.createDrawable(0, pressColor)));
    }

    /**
     * Applies params to the sixteen preset swatches. The custom swatch is handled separately by
     * updateLayoutForOrientation.
     */
    private void applyColorButtonParams(LinearLayout.LayoutParams params) {
        colorButton0.setLayoutParams(params);
        colorButton1.setLayoutParams(params);
        colorButton2.setLayoutParams(params);
        colorButton3.setLayoutParams(params);
        colorButton4.setLayoutParams(params);
        colorButton5.setLayoutParams(params);
        colorButton6.setLayoutParams(params);
        colorButton7.setLayoutParams(params);
        colorButton8.setLayoutParams(params);
        colorButton9.setLayoutParams(params);
        colorButton10.setLayoutParams(params);
        colorButton11.setLayoutParams(params);
        colorButton12.setLayoutParams(params);
        colorButton13.setLayoutParams(params);
        colorButton14.setLayoutParams(params);
        colorButton15.setLayoutParams(params);

    }

    /**
     * Central handler for a color change. It reads the color from the swatch itself, stores it as
     * the theme color, and also as customColor when the swatch is the custom one. It then moves
     * the selection mark and repaints every themed control: both switches, the five action
     * buttons, the seek bar and the unit and vehicle highlights. Any new themed control has to be
     * added here and also to the initial painting in onCreate.
     */
    private void selectColorButton(ColorSelectButton button) {
        int buttonColor = button.getColor();

        if (button == customColorButton) {
            settings.customColor = buttonColor;
        }
        settings.color = buttonColor;
        selectedColorButton.setSelected(false);
        selectedColorButton = button;
        selectedColorButton.setSelected(true);
        updateSwitchBackground(screenOnSwitch, buttonColor);
        setButtonColors(minDistanceButton, buttonColor);
        setButtonColors(removeAdButton, buttonColor);
        setButtonColors(moreAppsButton, buttonColor);
        setButtonColors(upgradeButton, buttonColor);
        setButtonColors(aboutButton, buttonColor);

        updateSwitchBackground(speedLimitSwitch, buttonColor);
        speedLimitSeekBar.setColor(buttonColor);
        highlightUnitButton(buttonColor, settings.unitMode);
        highlightVehicleButton(buttonColor, settings.vehicleMode);
    }


    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.button_min_distance) {
            // Cycles through indexes 0 to 6 and wraps back to 0, so index 6 becomes 0. The new
            // distance goes to App at once, and the text comes from settings for the same index.
            settings.minDistanceIndex = (settings.minDistanceIndex + 1) % 7;
            app.setMinDistance(settings.getMinDistance(settings.minDistanceIndex));
            minDistanceButton.setText(settings.getMinDistanceText(settings.minDistanceIndex));
        }
        else if (id == R.id.button_mph) {
            // The guard skips repeated taps on the active unit. Each unit branch updates
            // speedUnitText before resetting the range, so any later label text uses the new unit.
            // updateVehicleLabels runs because knots rename the vehicle buttons.
            if (settings.unitMode != 2) {
                highlightMphButton(settings.color);
                settings.unitMode = 2;
                app.setUnitMode(settings.unitMode);
                // Switching to mph sets altitudeUnit to 4 and switching to km/h sets it to 5.
                // Knots leave altitudeUnit at its previous value.
                settings.altitudeUnit = 4;
                speedUnitText = "mph";
                updateVehicleLabels(settings.unitMode);
                updateSpeedLimitRange(speedLimitSeekBar.getCurrentValue());
            }
        }
        else if (id == R.id.button_knot) {
            if (settings.unitMode != 3) {
                highlightKnotButton(settings.color);
                settings.unitMode = 3;
                app.setUnitMode(settings.unitMode);
                speedUnitText = "knot";
                updateVehicleLabels(settings.unitMode);
                updateSpeedLimitRange(speedLimitSeekBar.getCurrentValue());
            }
        }
        else if (id == R.id.button_kmh) {
            if (settings.unitMode != 1) {
                highlightKmhButton(settings.color);
                settings.unitMode = 1;
                app.setUnitMode(settings.unitMode);
                settings.altitudeUnit = 5;
                speedUnitText = "km/h";
                updateVehicleLabels(settings.unitMode);
                updateSpeedLimitRange(speedLimitSeekBar.getCurrentValue());
            }
        }
        else if (id == R.id.button_car) {
            // Only the seek-bar range depends on the vehicle. Unlike the unit, the vehicle is not
            // sent to App here.
            if (settings.vehicleMode != 2) {
                highlightCarButton(settings.color);
                settings.vehicleMode = 2;
                updateSpeedLimitRange(speedLimitSeekBar.getCurrentValue());
            }
        }
        else if (id == R.id.button_bike) {
            if (settings.vehicleMode != 1) {
                highlightBikeButton(settings.color);
                settings.vehicleMode = 1;
                updateSpeedLimitRange(speedLimitSeekBar.getCurrentValue());
            }
        }
        else if (id == R.id.about) {
            ActivityNavigator.showAbout(SettingActivity.this, true);
        }
        else if (id == R.id.button_color_0) {
            selectColorButton(colorButton0);
        }
        else if (id == R.id.button_color_1) {
            selectColorButton(colorButton1);
        }
        else if (id == R.id.button_color_2) {
            selectColorButton(colorButton2);
        }
        else if (id == R.id.button_color_3) {
            selectColorButton(colorButton3);
        }
        else if (id == R.id.button_color_4) {
            selectColorButton(colorButton4);
        }
        else if (id == R.id.button_color_5) {
            selectColorButton(colorButton5);
        }
        else if (id == R.id.button_color_6) {
            selectColorButton(colorButton6);
        }
        else if (id == R.id.button_color_7) {
            selectColorButton(colorButton7);
        }
        else if (id == R.id.button_color_8) {
            selectColorButton(colorButton8);
        }
        else if (id == R.id.button_color_9) {
            selectColorButton(colorButton9);
        }
        else if (id == R.id.button_color_10) {
            selectColorButton(colorButton10);
        }
        else if (id == R.id.button_color_11) {
            selectColorButton(colorButton11);
        }
        else if (id == R.id.button_color_12) {
            selectColorButton(colorButton12);
        }
        else if (id == R.id.button_color_13) {
            selectColorButton(colorButton13);
        }
        else if (id == R.id.button_color_14) {
            selectColorButton(colorButton14);
        }
        else if (id == R.id.button_color_15) {
            selectColorButton(colorButton15);
        }
        else if (id == R.id.button_color_custom) {
            // previousButton and preColor are captured before the dialog opens, so Cancel can
            // restore both the selection and the custom color. Each change in the picker goes
            // through onCustomColorChanged, which applies it right away as a live preview.
            final ColorSelectButton previousButton = selectedColorButton;
            final int preColor = settings.customColor;
            ColorPickerDialogBuilder
                    .with(SettingActivity.this)
                    .setTitle(R.string.color)
                    .initialColor(preColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                            ignoreColor(selectedColor);
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                            onCustomColorConfirmed(preColor, dialog, selectedColor, allColors);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            onCustomColorCancelled(preColor, previousButton, dialogInterface, which);
                        }
                    })
                    .setOnColorChangedListener(new OnColorChangedListener() {
                        @Override
                        public void onColorChanged(int newColor) {
                            onCustomColorChanged(newColor);

                        }
                    })
                    .build()
                    .show();
        }
        else if (id == R.id.remove_ad) {
            // no action
        }
        else if (id == R.id.more_apps) {
            // The more-apps, pro and about actions are delegated to ActivityNavigator.
            ActivityNavigator.showMoreApps(SettingActivity.this);
        }
        else if (id == R.id.upgrade_to_pro) {
            ActivityNavigator.openProVersion(SettingActivity.this);
        }
    }


    private static void ignoreColor(int selectedColor) {

    }

    /**
     * Live preview. It shows the new color on the custom swatch and its hex label, then selects
     * the custom swatch, which also stores the color as customColor and as the theme color.
     */
    private void onCustomColorChanged(int newColor) {

        customColorButton.setColor(newColor);
        customColorText.setTextColor(newColor);
        customColorText.setText(("0x" + Integer.toHexString(newColor)).toUpperCase());
        selectColorButton(customColorButton);
    }

    /**
     * A switch that is on takes the theme color and a switch that is off takes the unselect color.
     * The pressed color is the same in both cases. The switch listeners call this after updating
     * settings, so getOnOff reflects the new state.
     */
    private void updateSwitchBackground(OnOffButton switchButton, int buttonColor) {
        if (switchButton.getOnOff()) {
            applyButtonBackground(switchButton, buttonColor, pressColor);
        }
        else {
            applyButtonBackground(switchButton, unselectColor, pressColor);
        }
    }

    /**
     * Shows the speed-limit value in white while the limit is enabled and in the unselect color
     * while it is disabled.
     */
    private void updateSpeedLimitLabel(boolean isOn) {
        if (isOn) {
            speedLimitValueLabel.setTextColor(resources.getColor(R.color.white));
        }
        else {
            speedLimitValueLabel.setTextColor(resources.getColor(R.color.button_unselect));
        }
    }


    /**
     * Unit mode 3 (knots) relabels the two vehicle buttons with the boat types. Every other unit
     * mode uses the car and bicycle texts.
     */
    private void updateVehicleLabels(int unitMode) {
        if (unitMode == 3) {
            carButton.setText(resources.getString(R.string.speedometer_type_racing_boat));
            bikeButton.setText(resources.getString(R.string.speedometer_type_sail_boat));
        }
        else {
            carButton.setText(resources.getString(R.string.speedometer_type_car));
            bikeButton.setText(resources.getString(R.string.speedometer_type_bicycle));
        }
    }


    /**
     * Vehicle mode 1 highlights the bike button and mode 2 the car button. Other values leave both
     * buttons unchanged.
     */
    private void highlightVehicleButton(int buttonColor, int vehicleMode) {
        switch (vehicleMode) {
            case 1:
                highlightBikeButton(buttonColor);
                break;
            case 2:
                highlightCarButton(buttonColor);
                break;
        }
    }

    /**
     * Each of the three unit highlighters gives the theme color to exactly one of the mph, knot
     * and km/h buttons and the unselect color to the other two.
     */
    private void highlightMphButton(int buttonColor) {
        applyButtonBackground(mphButton, buttonColor, pressColor);
        applyButtonBackground(knotButton, unselectColor, pressColor);
        applyButtonBackground(kmhButton, unselectColor, pressColor);
    }

    private void highlightKnotButton(int buttonColor) {
        applyButtonBackground(mphButton, unselectColor, pressColor);
        applyButtonBackground(knotButton, buttonColor, pressColor);
        applyButtonBackground(kmhButton, unselectColor, pressColor);
    }

    private void highlightKmhButton(int buttonColor) {
        applyButtonBackground(mphButton, unselectColor, pressColor);
        applyButtonBackground(knotButton, unselectColor, pressColor);
        applyButtonBackground(kmhButton, buttonColor, pressColor);
    }


    /**
     * The car and bike highlighters work in pairs: the chosen button takes the theme color and the
     * other takes the unselect color.
     */
    private void highlightCarButton(int buttonColor) {
        applyButtonBackground(carButton, buttonColor, pressColor);
        applyButtonBackground(bikeButton, unselectColor, pressColor);
    }

    private void highlightBikeButton(int buttonColor) {
        applyButtonBackground(bikeButton, buttonColor, pressColor);
        applyButtonBackground(carButton, unselectColor, pressColor);
    }


    /**
     * Portrait stacks each color container vertically and uses the portrait sizes. Landscape lays
     * them out horizontally and uses the landscape sizes. Any other orientation value changes
     * nothing. The custom swatch receives the shared params before the margins are set, but since
     * it holds the same instance, the margins set afterwards reach it as well. This dereferences
     * the swatches, so onCreate may only call it after findViewById has filled them.
     */
    private void updateLayoutForOrientation(int orientation) {

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            color0To7Container.setOrientation(LinearLayout.VERTICAL);
            color8To15Container.setOrientation(LinearLayout.VERTICAL);
            colorButtonParams.width = (int)portraitButtonSize;
            colorButtonParams.height = (int)portraitButtonSize;
            customColorButton.setLayoutParams(colorButtonParams);
            colorButtonParams.setMargins((int)portraitButtonMargin, (int)portraitButtonMargin, (int)portraitButtonMargin, (int)portraitButtonMargin);
            applyColorButtonParams(colorButtonParams);
        }
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            color0To7Container.setOrientation(LinearLayout.HORIZONTAL);
            color8To15Container.setOrientation(LinearLayout.HORIZONTAL);
            colorButtonParams.width = (int)landscapeButtonSize;
            colorButtonParams.height = (int)landscapeButtonSize;
            customColorButton.setLayoutParams(colorButtonParams);
            colorButtonParams.setMargins((int)landscapeButtonMargin, (int)landscapeButtonMargin, (int)landscapeButtonMargin, (int)landscapeButtonMargin);
            applyColorButtonParams(colorButtonParams);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateLayoutForOrientation(resources.getConfiguration().orientation);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // AppSettings comes from App and is shared, so every change on this screen edits the
        // object the rest of the app reads. The initial values taken here are what saveAndExit
        // compares against.
        app = (App)getApplication();
        settings = app.getSettings();
        initialColor = settings.color;
        initialVehicleMode = settings.vehicleMode;
        initialUnitMode = settings.unitMode;
        initialOption = settings.getOption();
        typeface = app.getTypeface();

        resources = getResources();
        // Both colors are read once and reused by every highlight and switch update.
        pressColor = resources.getColor(R.color.button_press);
        unselectColor = resources.getColor(R.color.button_unselect);


        //Get screen size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Swaps the two values so screenWidth is always the shorter side, and the swatch sizes do
        // not depend on the orientation at launch.
        if (screenWidth > screenHeight) {
            int tempValue = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tempValue;
        }


        setContentView(R.layout.activity_settings);

        screenOnLabel = (TextView)findViewById(R.id.screen_on);
        minDistanceLabel = (TextView)findViewById(R.id.min_distance);

        screenOnSwitch = (OnOffButton)findViewById(R.id.button_screen_on);
        minDistanceButton = (Button)findViewById(R.id.button_min_distance);


        unitModeLabel = (TextView)findViewById(R.id.unit_mode);
        vehicleModeLabel = (TextView)findViewById(R.id.vehicle_mode);

        mphButton = (Button)findViewById(R.id.button_mph);
        knotButton = (Button)findViewById(R.id.button_knot);
        kmhButton = (Button)findViewById(R.id.button_kmh);
        carButton = (Button)findViewById(R.id.button_car);
        bikeButton = (Button)findViewById(R.id.button_bike);

        speedLimitSwitch = (OnOffButton)findViewById(R.id.button_speed_limit_onoff);
        speedLimitSeekBar = (SpeedLimitSeekBar)findViewById(R.id.button_speed_limit_seekbar);
        speedLimitValueLabel = (TextView)findViewById(R.id.speed_limit_value);


        // Portrait cells are a quarter of 90% of the shorter side, and landscape cells an eighth
        // of 95% of the longer side. Each swatch takes 90% of its cell and each margin 5%. For a
        // 1080 by 1920 display, the portrait size is 1080*0.9/4*0.9 = 218.7 and the margin 12.15,
        // which truncate to 218 and 12. In landscape the size is 1920*0.95/8*0.9 = 205.2 and the
        // margin 11.4.
        portraitButtonSize = screenWidth * 0.9f / 4.0f * 0.9f;
        landscapeButtonSize = screenHeight * 0.95f / 8.0f * 0.9f;
        portraitButtonMargin = screenWidth * 0.9f / 4.0f * 0.05f;
        landscapeButtonMargin = screenHeight * 0.95f / 8.0f * 0.05f;
        colorButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        //Color button containers
        color0To7Container = (LinearLayout)findViewById(R.id.color_0_7_container);
        color8To15Container = (LinearLayout)findViewById(R.id.color_8_15_container);

        //Color picker buttons
        colorButton0 = (ColorSelectButton)findViewById(R.id.button_color_0);
        colorButton1 = (ColorSelectButton)findViewById(R.id.button_color_1);
        colorButton2 = (ColorSelectButton)findViewById(R.id.button_color_2);
        colorButton3 = (ColorSelectButton)findViewById(R.id.button_color_3);
        colorButton4 = (ColorSelectButton)findViewById(R.id.button_color_4);
        colorButton5 = (ColorSelectButton)findViewById(R.id.button_color_5);
        colorButton6 = (ColorSelectButton)findViewById(R.id.button_color_6);
        colorButton7 = (ColorSelectButton)findViewById(R.id.button_color_7);
        colorButton8 = (ColorSelectButton)findViewById(R.id.button_color_8);
        colorButton9 = (ColorSelectButton)findViewById(R.id.button_color_9);
        colorButton10 = (ColorSelectButton)findViewById(R.id.button_color_10);
        colorButton11 = (ColorSelectButton)findViewById(R.id.button_color_11);
        colorButton12 = (ColorSelectButton)findViewById(R.id.button_color_12);
        colorButton13 = (ColorSelectButton)findViewById(R.id.button_color_13);
        colorButton14 = (ColorSelectButton)findViewById(R.id.button_color_14);
        colorButton15 = (ColorSelectButton)findViewById(R.id.button_color_15);

        customColorButton = (ColorSelectButton)findViewById(R.id.button_color_custom);
        customColorText = (TextView)findViewById(R.id.textview_color_cusotm);


        removeAdButton = (Button)findViewById(R.id.remove_ad);
        moreAppsButton = (Button)findViewById(R.id.more_apps);
        upgradeButton = (Button)findViewById(R.id.upgrade_to_pro);
        aboutButton = (Button)findViewById(R.id.about);


        // Must run after the swatches and containers are found, because it dereferences them.
        updateLayoutForOrientation(resources.getConfiguration().orientation);

        //Set initial value
        screenOnSwitch.setOnOff(settings.keepScreenOn);
        minDistanceButton.setText(settings.getMinDistanceText(settings.minDistanceIndex));
        speedLimitSwitch.setOnOff(settings.speedLimitEnabled);


        //Set button font family
        Locale locale = getResources().getConfiguration().locale;
        // The shared typeface goes on labels and text buttons only when the locale's language code
        // ends with "en". The unit buttons, switches and value label receive it in every locale.
        if (locale.getLanguage().endsWith("en")) {
            screenOnLabel.setTypeface(typeface);
            minDistanceLabel.setTypeface(typeface);
            unitModeLabel.setTypeface(typeface);
            vehicleModeLabel.setTypeface(typeface);
            carButton.setTypeface(typeface);
            bikeButton.setTypeface(typeface);

            removeAdButton.setTypeface(typeface);
            moreAppsButton.setTypeface(typeface);
            upgradeButton.setTypeface(typeface);
            aboutButton.setTypeface(typeface);

            minDistanceButton.setTypeface(typeface);
        }
        screenOnSwitch.setTypeFace(typeface);
        mphButton.setTypeface(typeface);
        knotButton.setTypeface(typeface);
        kmhButton.setTypeface(typeface);
        speedLimitSwitch.setTypeFace(typeface);
        speedLimitValueLabel.setTypeface(typeface);

        //Initialize seek bar color
        speedLimitSeekBar.setColor(settings.color);


        // Paints the controls with the snapshot color. At this point it is the same value as
        // settings.color.
        updateSwitchBackground(screenOnSwitch, initialColor);
        setButtonColors(minDistanceButton, initialColor);
        setButtonColors(removeAdButton, initialColor);
        setButtonColors(upgradeButton, initialColor);
        setButtonColors(moreAppsButton, initialColor);
        setButtonColors(aboutButton, initialColor);


        updateSwitchBackground(speedLimitSwitch, initialColor);
        // selectColor has to run before any swatch click can reach selectColorButton, because it
        // sets selectedColorButton.
        selectColor(initialColor);

        highlightUnitButton(initialColor, initialUnitMode);
        highlightVehicleButton(initialColor, initialVehicleMode);

        updateVehicleLabels(settings.unitMode);


        minDistanceButton.setOnClickListener(this);
        mphButton.setOnClickListener(this);
        knotButton.setOnClickListener(this);
        kmhButton.setOnClickListener(this);
        carButton.setOnClickListener(this);
        bikeButton.setOnClickListener(this);

        colorButton0.setOnClickListener(this);
        colorButton1.setOnClickListener(this);
        colorButton2.setOnClickListener(this);
        colorButton3.setOnClickListener(this);
        colorButton4.setOnClickListener(this);
        colorButton5.setOnClickListener(this);
        colorButton6.setOnClickListener(this);
        colorButton7.setOnClickListener(this);
        colorButton8.setOnClickListener(this);
        colorButton9.setOnClickListener(this);
        colorButton10.setOnClickListener(this);
        colorButton11.setOnClickListener(this);
        colorButton12.setOnClickListener(this);
        colorButton13.setOnClickListener(this);
        colorButton14.setOnClickListener(this);
        colorButton15.setOnClickListener(this);
        customColorButton.setOnClickListener(this);
        // The hex label is registered with the same listener, but onClick has no branch for its
        // id, so a tap on it does nothing.
        customColorText.setOnClickListener(this);

        removeAdButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);


        //Add Some Listeners

        screenOnSwitch.setOnSwitchChangedListener(new OnOffButton.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean isOn) {
                settings.keepScreenOn = isOn;
                updateSwitchBackground(screenOnSwitch, settings.color);

                if (wakeLock == null) {
                    wakeLock = app.getWakeLock();
                }
                if (isOn)
                    wakeLock.acquire();
                else
                    wakeLock.release();

            }
        });

        // Besides storing the flag, enables or disables the seek bar and dims or brightens the
        // value label to match.
        speedLimitSwitch.setOnSwitchChangedListener(new OnOffButton.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean isOn) {
                settings.speedLimitEnabled = isOn;
                updateSwitchBackground(speedLimitSwitch, settings.color);
                speedLimitSeekBar.setEnabled(isOn);
                updateSpeedLimitLabel(isOn);
            }
        });


        // Any unitMode other than 1 or 2 is shown as "knot". This has to run before the value
        // listener below first formats the label.
        if (settings.unitMode == 1)
            speedUnitText = "km/h";
        else
        if (settings.unitMode == 2)
            speedUnitText = "mph";
        else
            speedUnitText = "knot";

        // The listener is registered before updateSpeedLimitRange sets the range, so any value the
        // seek bar reports from then on reaches both settings and the label. The label truncates
        // toward zero, so 64.8 in km/h reads "64 km/h".
        speedLimitSeekBar.setValueChangedListener(new SpeedLimitSeekBar.OnValueChangedListener() {
            @Override
            public void onValueChanged(float speedLimitValue) {
                settings.speedLimit  = speedLimitValue;
                speedLimitValueLabel.setText((int)speedLimitValue + " " + speedUnitText);
            }
        });

        // Starts the bar at the saved limit, then disables the bar and dims the label if the limit
        // is off.
        updateSpeedLimitRange(settings.speedLimit);
        speedLimitSeekBar.setEnabled(settings.speedLimitEnabled);
        updateSpeedLimitLabel(settings.speedLimitEnabled);

        // Both game images open the same store page.
        downloadGameImage = (ImageView)findViewById(R.id.download_game);
        downloadGameImage.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     openGameStore();
                                                 }
                                             });

        gamePicImage = (ImageView)findViewById(R.id.game_pic);
        gamePicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGameStore();
            }
        });
    }


    @Override
    protected void onDestroy() {

        colorButton0.recycle();
        colorButton1.recycle();
        colorButton2.recycle();
        colorButton3.recycle();
        colorButton4.recycle();
        colorButton5.recycle();
        colorButton6.recycle();
        colorButton7.recycle();
        colorButton8.recycle();
        colorButton9.recycle();
        colorButton10.recycle();
        colorButton11.recycle();
        colorButton12.recycle();
        colorButton13.recycle();
        colorButton14.recycle();
        colorButton15.recycle();

        customColorButton.recycle();

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves and closes the screen through saveAndExit and consumes the key. The menu key
        // is consumed and ignored. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onPause() {

        super.onPause();
    }


    @Override
    protected void onResume() {
        // Hides the remove-ad button on every resume, so it stays hidden even if something makes
        // it visible while the screen is paused.
        super.onResume();
        removeAdButton.setVisibility(View.GONE);
    }
}
