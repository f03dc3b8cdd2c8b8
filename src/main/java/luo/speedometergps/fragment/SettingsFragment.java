/*
 * Settings screen that reads the shared Settings model from the app's SettingsManager when its
 * view is created, shows the current speed unit, vehicle, accent color, speed-limit alert and
 * minimum record distance, and writes each user change straight back into that same model. Every
 * button click goes through the one onClick switch, while the speed-limit switch and seek bar have
 * their own listeners. A color choice goes through selectColor, which repaints all accent-colored
 * controls from one primary color. The seek bar range depends on both vehicleType and speedUnit,
 * so it is rebuilt after either one changes. saveSettings writes the model to preferences and
 * compares it with the snapshot taken in onCreateView. onCreateView must run before the other
 * methods, since it assigns settings, resources and every view field.
 */
package luo.speedometergps.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import androidx.constraintlayout.widget.ConstraintSet;

import a.AppLog;

import app.about.AboutDialog;
import app.common.ui.util.AppUtils;
import app.data.SettingsManager;
import app.settings.dialog.ColorChangeListener;
import app.settings.dialog.ColorConfirmListener;
import app.settings.dialog.ColorPresetListener;
import app.settings.dialog.MapProviderDialog;
import app.settings.dialog.NoOpIntListener;
import app.settings.model.Settings;
import app.util.ClickUtils;

import common.data.prefs.util.PrefUtils;

import luo.app.App;
import luo.customview.ColorSelectButton;
import luo.customview.OnOffButton;
import luo.customview.SpeedLimitSeekBar;
import luo.speedviewgpspro.R;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    public static int NO_SELECTION = -1;
    public static int touchState = -1;
    public static int pickerState;

    public interface OnSwitchListener {
        void onSwitchChanged(boolean isOn);
    }

    public interface OnSeekValueListener {
        void onValueChanged(float value);
    }


    /**
     * Snapshot of the model taken in onCreateView before any edit. saveSettings compares
     * initialColor with the current color, and getSpeedState with initialSpeedState, to set its
     * change flags. initialVehicle and initialUnit only drive the first highlighting.
     */
    public int initialColor;
    public int initialVehicle;
    public int initialUnit;
    public int initialSpeedState;

    /**
     * Taken from App.instance in onCreateView. The Settings returned by getSettings is edited in
     * place by every handler in this class.
     */
    public SettingsManager controller;
    public Resources resources;
    public Settings settings;

    public Button carButton;
    public Button bikeButton;
    public Button mphButton;
    public Button knotButton;
    public Button kmhButton;
    public Button mapButton;
    public Button minDistanceButton;
    public Button aboutButton;

    /**
     * pressColor is the background shown while a control is pressed. unselectColor paints the unit
     * and vehicle buttons that are not chosen, and the switch while it is off.
     */
    public int pressColor, unselectColor;

    public OnOffButton speedLimitSwitch;
    public SpeedLimitSeekBar speedLimitSeekBar;

    /**
     * The one color button currently in the selected state. onCreateView sets it, and it must not
     * be null before selectColor runs, because selectColor clears it first.
     */
    public ColorSelectButton selectedButton;

    public ColorSelectButton colorButton0, colorButton1, colorButton2, colorButton3;
    public ColorSelectButton colorButton4, colorButton5, colorButton6, colorButton7;
    public ColorSelectButton colorButton8, colorButton9, colorButton10, colorButton11;
    public ColorSelectButton colorButton12, colorButton13, colorButton14, colorButton15;
    public ColorSelectButton customColorButton;

    public TextView speedLimitValue, customColorText;
    public ConstraintLayout constraintLayout;
    /**
     * Suffix added to the seek bar value text. It is reset on each unit click, in onCreateView and
     * in onResume, so the number and its unit stay together.
     */
    public String unitLabel = "km/h";
    /**
     * Screen sides sorted by length, so the custom color button gets the same size whichever
     * orientation the view was created in. For a 1080 by 2340 screen, smallSide is 1080 and
     * largeSide is 2340.
     */
    public int smallSide, largeSide;


    /**
     * Unit codes are 1 km/h, 2 mph and 3 knot. Any other code leaves all three unit buttons as
     * they were.
     */
    public final void highlightUnit(int color, int unit) {
        switch (unit) {
            case 1: // km/h
                highlightKmh(color);
                break;

            case 2: // mph
                highlightMph(color);
                break;

            case 3: // knot
                highlightKnot(color);
        }
    }

    /**
     * Vehicle codes are 1 bike and 2 car. Any other code leaves both buttons unchanged.
     */
    public final void highlightVehicle(int color, int vehicle) {
        switch (vehicle) {
            case 1: // bike
                setStateBackground(bikeButton, color, pressColor);
                setStateBackground(carButton, unselectColor, pressColor);
                break;
            case 2: // car
                setStateBackground(carButton, color, pressColor);
                setStateBackground(bikeButton, unselectColor, pressColor);
        }
    }

    // speed unit colors
    public final void highlightKmh(int color) {
        // Each highlight method repaints all three unit buttons, so exactly one of them shows the
        // accent color.
        setStateBackground(mphButton, unselectColor, pressColor);
        setStateBackground(knotButton, unselectColor, pressColor);
        setStateBackground(kmhButton, color, pressColor);
    }

    public final void highlightMph(int color) {
        setStateBackground(mphButton, color, pressColor);
        setStateBackground(knotButton, unselectColor, pressColor);
        setStateBackground(kmhButton, unselectColor, pressColor);
    }

    public final void highlightKnot(int color) {
        setStateBackground(mphButton, unselectColor, pressColor);
        setStateBackground(knotButton, color, pressColor);
        setStateBackground(kmhButton, unselectColor, pressColor);
    }

    // color picker and mode color
    public final void selectColor(ColorSelectButton button) {
        // The color comes from the clicked button itself, so presets and the custom button share
        // one path.
        int primaryColor = button.getColor();

        // Only the custom button updates modeCustomColor, so picking a preset keeps the stored
        // custom color for later.
        if (button == customColorButton)
            settings.modeCustomColor = primaryColor;

        settings.modeColor = primaryColor;

        // The old selection is cleared before the new one is marked, which keeps a single selected
        // button.
        selectedButton.setSelected(false);
        selectedButton = button;
        selectedButton.setSelected(true);

        // Every accent-colored control is repainted from the new primary color. The switch gets
        // the accent only while it is on.
        applyButtonColor(mapButton, primaryColor);
        applyButtonColor(minDistanceButton, primaryColor);

        applySwitchColor(speedLimitSwitch, primaryColor);
        speedLimitSeekBar.setColor(primaryColor);

        // update speed unit and vehicle
        highlightUnit(primaryColor, settings.speedUnit);
        highlightVehicle(primaryColor, settings.vehicleType);
        // The value text takes the accent color only while the alert switch is on.
        updateValueColor(speedLimitSwitch.getOnOff());
    }

    /**
     * Apply the constraints of the layout matching the orientation
     */
    public final void configureLayout(int orientation) {
        // Clones the constraints from the orientation-specific layout and applies them to the root
        // layout. For any other orientation value neither branch runs, and the fresh ConstraintSet
        // is applied as it is.
        ConstraintSet constraintSet = new ConstraintSet();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            constraintSet.clone(getContext(), R.layout.content_fragment_settings_portrait);
            // The custom button is kept square. In portrait each side is a quarter of 90% of the
            // short side, so 1080 gives (int) 243.0 = 243.
            constraintSet.constrainWidth(R.id.button_color_custom, (int) (smallSide * 0.9 / 4.0));
            constraintSet.constrainHeight(R.id.button_color_custom, (int) (smallSide * 0.9 / 4.0));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            constraintSet.clone(getContext(), R.layout.content_fragment_settings_landscape);
            // In landscape each side is one eighth of 90% of the long side, so 2340 gives (int)
            // 263.25 = 263.
            constraintSet.constrainWidth(R.id.button_color_custom, (int) (largeSide * 0.9 / 8.0));
            constraintSet.constrainHeight(R.id.button_color_custom, (int) (largeSide * 0.9 / 8.0));
        }

        constraintSet.applyTo(constraintLayout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the constraints so the layout and the custom button size follow the
        // orientation now in effect.
        super.onConfigurationChanged(newConfig);
        // orientation changed, apply the matching constraints
        configureLayout(getResources().getConfiguration().orientation);
    }

    @Override
    public void onClick(View view) {

        // One handler serves every button. Ids not listed here fall through and do nothing.
        switch (view.getId()) {

            // speed unit
            case R.id.button_mph:
                // A click on the unit that is already chosen is ignored, so the seek bar range is
                // not rebuilt for nothing. The mph case also sets the altitude unit code to 4.
                if (settings.speedUnit != 2) {
                    highlightMph(settings.modeColor);
                    settings.speedUnit = 2;
                    controller.setSpeedUnit(2);
                    settings.altitudeUnit = 4;
                    unitLabel = "mph";
                    updateVehicleLabels(settings.speedUnit);
                    // The seek bar's current number is passed as the value to keep in the new
                    // range. It is not converted between units here.
                    updateSeekBarRange(speedLimitSeekBar.getCurrentValue());
                }
                break;

            case R.id.button_kmh:
                if (settings.speedUnit != 1) {
                    highlightKmh(settings.modeColor);
                    settings.speedUnit = 1;
                    controller.setSpeedUnit(1);
                    // Choosing km/h sets the altitude unit code to 5.
                    settings.altitudeUnit = 5;
                    unitLabel = "km/h";
                    updateVehicleLabels(settings.speedUnit);
                    updateSeekBarRange(speedLimitSeekBar.getCurrentValue());
                }
                break;

            case R.id.button_knot:
                if (settings.speedUnit != 3) {
                    highlightKnot(settings.modeColor);
                    settings.speedUnit = 3;
                    controller.setSpeedUnit(3);
                    unitLabel = "knot";
                    updateVehicleLabels(settings.speedUnit);
                    updateSeekBarRange(speedLimitSeekBar.getCurrentValue());
                }
                break;

            // vehicle
            case R.id.button_bike: {
                // A vehicle click updates only the model and the two button backgrounds. The range
                // is then rebuilt, because the limits depend on the vehicle.
                if (settings.vehicleType != 1) {
                    int primaryColor = settings.modeColor;
                    setStateBackground(bikeButton, primaryColor, pressColor);
                    setStateBackground(carButton, unselectColor, pressColor);
                    settings.vehicleType = 1;
                    updateSeekBarRange(speedLimitSeekBar.getCurrentValue());
                }
                break;
            }

            case R.id.button_car: {
                if (settings.vehicleType != 2) {
                    int primaryColor = settings.modeColor;
                    setStateBackground(carButton, primaryColor, pressColor);
                    setStateBackground(bikeButton, unselectColor, pressColor);
                    settings.vehicleType = 2;
                    updateSeekBarRange(speedLimitSeekBar.getCurrentValue());
                }
                break;
            }

            case R.id.button_map:
                // Returns early when ClickUtils.isFastDoubleClick reports true for this id, so a
                // quick second tap opens no second dialog.
                if (ClickUtils.isFastDoubleClick(R.id.button_map)) return;
                MapProviderDialog mapProviderDialog = new MapProviderDialog(this);
                // Shown through the child fragment manager, so the dialog is bound to this
                // fragment.
                mapProviderDialog.show(getChildFragmentManager(), "dialog");
                break;

            case R.id.button_min_distance:
                // move to next option in min distance list
                int nextMinDistance = settings.minDistanceIndex = (settings.minDistanceIndex + 1) % 7;
                controller.setMinDistance(settings.minDistances[nextMinDistance]);
                // get label
                String title = settings.minDistanceIndex == 0 ?
                        getContext().getString(R.string.auto_record) : settings.minDistanceLabels[nextMinDistance];
                minDistanceButton.setText(title);
                break;

            // select color
            case R.id.button_color_0:
                // Each preset button goes through selectColor with its own field, which reads the
                // color from the button.
                selectColor(colorButton0);
                break;
            case R.id.button_color_1:
                selectColor(colorButton1);
                break;
            case R.id.button_color_2:
                selectColor(colorButton2);
                break;
            case R.id.button_color_3:
                selectColor(colorButton3);
                break;
            case R.id.button_color_4:
                selectColor(colorButton4);
                break;
            case R.id.button_color_5:
                selectColor(colorButton5);
                break;
            case R.id.button_color_6:
                selectColor(colorButton6);
                break;
            case R.id.button_color_7:
                selectColor(colorButton7);
                break;
            case R.id.button_color_8:
                selectColor(colorButton8);
                break;
            case R.id.button_color_9:
                selectColor(colorButton9);
                break;
            case R.id.button_color_10:
                selectColor(colorButton10);
                break;
            case R.id.button_color_11:
                selectColor(colorButton11);
                break;
            case R.id.button_color_12:
                selectColor(colorButton12);
                break;
            case R.id.button_color_13:
                selectColor(colorButton13);
                break;
            case R.id.button_color_14:
                selectColor(colorButton14);
                break;
            case R.id.button_color_15:
                selectColor(colorButton15);
                break;

            case R.id.bt_about:
                if (ClickUtils.isFastDoubleClick(R.id.bt_about)) return;
                // The dialog is built and its listener attached before show, so both thumb buttons
                // are wired when it appears.
                AboutDialog aboutDialog = new AboutDialog(getContext());
                aboutDialog.dialog = aboutDialog.createDialog();
                aboutDialog.listener = new AboutDialog.OnThumbBtnClickListener() {
                    @Override
                    public void onFirstThumbClick() {
                        AppUtils.handleAboutFirstButton(SettingsFragment.this.getContext());
                    }

                    @Override
                    public void onSecondThumbClick() {
                        AppUtils.handleAboutSecondButton(SettingsFragment.this.getContext());
                    }
                };

                aboutDialog.show();
                break;

            case R.id.iv_pro_logo:
                // Passes the current context to AppUtils.openProVersion.
                AppUtils.openProVersion(getContext());
                break;

            case R.id.button_color_custom:
                // color picker dialog for the custom color
                ColorSelectButton lastSelected = selectedButton;
                int startColor = settings.modeCustomColor;

                Context context = getContext();
                // Builds a flower-type wheel with density 12 that starts at the stored custom
                // color. The plain selection callback is a no-op listener.
                ColorPickerDialogBuilder.with(context)
                        .setTitle(R.string.color)
                        .initialColor(startColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(NoOpIntListener.INSTANCE)

                        .setPositiveButton(android.R.string.ok, new ColorPresetListener(this, startColor))
                        .setNegativeButton(android.R.string.cancel, new ColorConfirmListener(this, startColor, lastSelected))
                        .setOnColorChangedListener(new ColorChangeListener(this))

                        .build().show();
                break;
        }
    }

    // persist the settings and flag what changed since the view was created
    public void saveSettings() {
        // Integer fields go through PrefUtils.putInt. The boolean and the float are written
        // through the editor from PrefUtils.getEditor, each with its own apply call.
        Settings current = settings;
        PrefUtils.putInt(current.context, "minDistanceIndex", current.minDistanceIndex);
        PrefUtils.getEditor(current.context).putBoolean("speedAlertMode", current.speedAlertMode).apply();
        PrefUtils.getEditor(current.context).putFloat("limitSpeed", current.limitSpeed).apply();
        PrefUtils.putInt(current.context, "bike_or_car", current.vehicleType);
        PrefUtils.putInt(current.context, "speed_unit", current.speedUnit);
        PrefUtils.putInt(current.context, "altitude_unit", current.altitudeUnit);
        PrefUtils.putInt(current.context, "modeColor", current.modeColor);
        PrefUtils.putInt(current.context, "modeCustomColor", current.modeCustomColor);
        // The flag compares only with the snapshot from onCreateView. Picking another color and
        // then the original again leaves colorChanged false.
        if (initialColor != settings.modeColor)
            settings.colorChanged = true;
        else
            settings.colorChanged = false;

        // The flag is set the same way, from getSpeedState compared with the value captured when
        // the view was created.
        if (initialSpeedState != settings.getSpeedState())
            settings.speedStateChanged = true;
        else
            settings.speedStateChanged = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, parent, false);

        // App.instance must already be assigned here. Everything below reads the settings model
        // taken from it.
        controller = App.instance.getSettingsManager();
        // settings ready
        settings = controller.getSettings();

        // color indicating current mode
        initialColor = settings.modeColor;
        initialVehicle = settings.vehicleType;
        initialUnit = settings.speedUnit;
        initialSpeedState = settings.getSpeedState();
        resources = getResources();

        // Resources.getColor without a theme returns the plain color value of each resource.
        pressColor = resources.getColor(R.color.button_press);
        unselectColor = resources.getColor(R.color.button_unselect);

        // min and max are taken from the two entries, so their order does not matter.
        int[] rect = AppLog.getScreenSize(getActivity());
        smallSide = Math.min(rect[0], rect[1]);
        largeSide = Math.max(rect[0], rect[1]);

        constraintLayout = view.findViewById(R.id.constraintLayout);
        // find buttons
        mapButton = view.findViewById(R.id.button_map);
        // mapButton must be found before updateMapType runs, because that method sets its text.
        updateMapType(PrefUtils.getMapProvider(getContext()));

        minDistanceButton = view.findViewById(R.id.button_min_distance);
        mphButton = view.findViewById(R.id.button_mph);
        knotButton = view.findViewById(R.id.button_knot);
        kmhButton = view.findViewById(R.id.button_kmh);
        carButton = view.findViewById(R.id.button_car);
        bikeButton = view.findViewById(R.id.button_bike);

        speedLimitSwitch = view.findViewById(R.id.button_speed_limit_onoff);
        speedLimitSeekBar = view.findViewById(R.id.button_speed_limit_seekbar);
        speedLimitValue = view.findViewById(R.id.speed_limit_value);

        colorButton0 = view.findViewById(R.id.button_color_0);
        colorButton1 = view.findViewById(R.id.button_color_1);
        colorButton2 = view.findViewById(R.id.button_color_2);
        colorButton3 = view.findViewById(R.id.button_color_3);
        colorButton4 = view.findViewById(R.id.button_color_4);
        colorButton5 = view.findViewById(R.id.button_color_5);
        colorButton6 = view.findViewById(R.id.button_color_6);
        colorButton7 = view.findViewById(R.id.button_color_7);
        colorButton8 = view.findViewById(R.id.button_color_8);
        colorButton9 = view.findViewById(R.id.button_color_9);
        colorButton10 = view.findViewById(R.id.button_color_10);
        colorButton11 = view.findViewById(R.id.button_color_11);
        colorButton12 = view.findViewById(R.id.button_color_12);
        colorButton13 = view.findViewById(R.id.button_color_13);
        colorButton14 = view.findViewById(R.id.button_color_14);
        colorButton15 = view.findViewById(R.id.button_color_15);
        customColorButton = view.findViewById(R.id.button_color_custom);
        customColorText = view.findViewById(R.id.textview_color_custom);
        aboutButton = view.findViewById(R.id.bt_about);

        // Runs after constraintLayout is found, since configureLayout applies its constraints to
        // that view.
        configureLayout(resources.getConfiguration().orientation);

        // label of the current minimum record distance
        String title = settings.minDistanceIndex == 0 ? getContext().getString(R.string.auto_record) : settings.minDistanceLabels[settings.minDistanceIndex];
        minDistanceButton.setText(title);

        // The switch state is set before applySwitchColor, because that method reads getOnOff to
        // choose between accent and unselected color.
        speedLimitSwitch.setOnOff(settings.speedAlertMode);
        speedLimitSeekBar.setColor(settings.modeColor);

        applyButtonColor(mapButton, initialColor);
        applyButtonColor(minDistanceButton, initialColor);
        applySwitchColor(speedLimitSwitch, initialColor);

        int initialColor = this.initialColor;

        // The custom button and its text always show the stored custom color. toUpperCase also
        // turns the prefix into "0X", and a negative ARGB int prints as eight hex digits.
        customColorButton.setColor(settings.modeCustomColor);
        customColorText.setTextColor(settings.modeCustomColor);
        customColorText.setText(("0x" + Integer.toHexString(settings.modeCustomColor)).toUpperCase());

        // The stored mode color is matched against the sixteen preset values. Any color not in
        // this list counts as custom, and the custom button is selected instead.
        switch (initialColor) {
            case -10762753:
                selectedButton = colorButton1;
                colorButton1.setSelected(true);
                break;
            case -6427903:
                selectedButton = colorButton2;
                colorButton2.setSelected(true);
                break;
            case -44800:
                selectedButton = colorButton3;
                colorButton3.setSelected(true);
                break;
            case -58474:
                selectedButton = colorButton4;
                colorButton4.setSelected(true);
                break;
            case -397173:
                selectedButton = colorButton5;
                colorButton5.setSelected(true);
                break;
            case -16753928:
                selectedButton = colorButton6;
                colorButton6.setSelected(true);
                break;
            case -8576382:
                selectedButton = colorButton7;
                colorButton7.setSelected(true);
                break;
            case -8118766:
                selectedButton = colorButton0;
                colorButton0.setSelected(true);
                break;
            case -44237:
                selectedButton = colorButton8;
                colorButton8.setSelected(true);
                break;
            case -15636954:
                selectedButton = colorButton9;
                colorButton9.setSelected(true);
                break;
            case -11009871:
                selectedButton = colorButton10;
                colorButton10.setSelected(true);
                break;
            case -65536:
                selectedButton = colorButton11;
                colorButton11.setSelected(true);
                break;
            case -16711681:
                selectedButton = colorButton12;
                colorButton12.setSelected(true);
                break;
            case -54406:
                selectedButton = colorButton13;
                colorButton13.setSelected(true);
                break;
            case -1835232:
                selectedButton = colorButton14;
                colorButton14.setSelected(true);
                break;
            case -12386517:
                selectedButton = colorButton15;
                colorButton15.setSelected(true);
                break;
            default:
                selectedButton = customColorButton;
                customColorButton.setColor(settings.modeCustomColor);
                customColorButton.setSelected(true);
                break;
        }

        // Highlighting uses the snapshot values, so the first paint matches the state saved at
        // creation.
        highlightUnit(initialColor, initialUnit);
        highlightVehicle(initialColor, initialVehicle);
        updateVehicleLabels(settings.speedUnit);

        // Clicks on these views all reach onClick, which tells them apart by view id.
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
        customColorText.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        view.findViewById(R.id.iv_pro_logo).setOnClickListener(this);
        mapButton.setOnClickListener(this);

        // Toggling writes speedAlertMode into the model. It also enables or disables the seek bar
        // and recolors the switch and the value text to match.
        speedLimitSwitch.setOnSwitchChangedListener(new OnOffButton.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(boolean isOn) {
                // update speed limit state and views
                settings.speedAlertMode = isOn;
                applySwitchColor(speedLimitSwitch, settings.modeColor);
                speedLimitSeekBar.setEnabled(isOn);
                updateValueColor(isOn);
            }
        });

        // Any unit code other than 1 or 2 gets the knot label.
        if (settings.speedUnit == 1) {
            unitLabel = "km/h";
        } else if (settings.speedUnit == 2) {
            unitLabel = "mph";
        } else {
            unitLabel = "knot";
        }

        // Each change writes limitSpeed into the model. The text truncates the value, so 87.6 with
        // km/h shows "87 km/h".
        speedLimitSeekBar.setValueChangedListener(new SpeedLimitSeekBar.OnValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                settings.limitSpeed = value;
                speedLimitValue.setText(((int)value) + " " + unitLabel);
            }
        });

        // The stored limitSpeed is used as the starting value, and the listener is already
        // attached at this point.
        updateSeekBarRange(settings.limitSpeed);
        speedLimitSeekBar.setEnabled(settings.speedAlertMode);
        updateValueColor(settings.speedAlertMode);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setup page writes the unit and the record distance into the same settings model, so
        // this page shows them again whenever it becomes the current one.
        highlightUnit(settings.modeColor, settings.speedUnit);
        // The label comes from AppLog.getUnitLabel here, while onCreateView and onClick use
        // literal strings.
        unitLabel = AppLog.getUnitLabel(settings.speedUnit);
        updateVehicleLabels(settings.speedUnit);
        updateSeekBarRange(speedLimitSeekBar.getCurrentValue());
        // Same label rule as onClick: index 0 uses the string resource, any other index reads
        // minDistanceLabels.
        minDistanceButton.setText(settings.minDistanceIndex == 0 ? getContext().getString(R.string.auto_record) : settings.minDistanceLabels[settings.minDistanceIndex]);
    }

    /**
     * Unit 3 (knot) swaps in the boat labels. The vehicle codes stay the same, so the car slot
     * shows the racing boat and the bike slot the sail boat.
     */
    public final void updateVehicleLabels(int unit) {

        if (unit == 3) {
            carButton.setText(resources.getString(R.string.speedometer_type_racing_boat));
            bikeButton.setText(resources.getString(R.string.speedometer_type_sail_boat));
        } else {
            carButton.setText(resources.getString(R.string.speedometer_type_car));
            bikeButton.setText(resources.getString(R.string.speedometer_type_bicycle));
        }

    }

    public final void applyButtonColor(Button button, int color) {
        // Looks up the press color again instead of reading the pressColor field, and gets the
        // same resource.
        setStateBackground(button, color, resources.getColor(R.color.button_press));
    }

    public final void applySwitchColor(OnOffButton button, int color) {
        // The switch shows the accent color only while it is on, and the unselected color
        // otherwise.
        if (button.getOnOff())
            setStateBackground(button, color, pressColor);
        else
            setStateBackground(button, unselectColor, pressColor);

    }

    /**
     * Builds new drawables on each call, so earlier backgrounds are replaced rather than changed.
     * The pressed state is added first because StateListDrawable uses the first matching entry,
     * and the empty state set matches every state.
     */
    public final void setStateBackground(View view, int normal, int pressed) {

        GradientDrawable normalBkg = new GradientDrawable();
        normalBkg.setCornerRadius(0);
        normalBkg.setColor(normal);

        GradientDrawable pressedBkg = new GradientDrawable();
        pressedBkg.setCornerRadius(0);
        pressedBkg.setColor(pressed);

        StateListDrawable list = new StateListDrawable();
        list.addState(new int[]{android.R.attr.state_pressed }, pressedBkg);
        list.addState(new int[]{}, normalBkg);

        view.setBackground(list);
    }

    public final void updateSeekBarRange(float range) {
        // Any vehicle code other than 2 uses the bike limits. A speedUnit outside 1 to 3 leaves
        // the seek bar as it was.
        if (settings.vehicleType == 2) {
            // car
            switch (settings.speedUnit) {
                case 1:
                    // Car range: 20 to 260 km/h, 10 to 160 mph, 12 to 96 knot. The range argument
                    // is the value to show.
                    speedLimitSeekBar.setValues(20, 260, range);
                    break;
                case 2:
                    speedLimitSeekBar.setValues(10, 160, range);
                    break;
                case 3:
                    speedLimitSeekBar.setValues(12, 96, range);
                    break;
            }
        } else {

            switch (settings.speedUnit) {
                case 1:
                    // Bike range: 10 to 80 km/h, 8 to 52 mph, 6 to 39 knot.
                    speedLimitSeekBar.setValues(10, 80, range);
                    break;
                case 2:
                    speedLimitSeekBar.setValues(8, 52, range);
                    break;
                case 3:
                    speedLimitSeekBar.setValues(6, 39, range);
                    break;
            }
        }
    }

    public void updateMapType(int providerId) {
        // Provider ids 0 to 2 set the button label. Any other id keeps the previous text.
        switch (providerId) {
            case 0:
                mapButton.setText("GOOGLE");
                break;

            case 1:
                mapButton.setText("BAIDU");
                break;

            case 2:
                mapButton.setText("HUAWEI");
                break;
        }
    }

    public final void updateValueColor(boolean on) {
        // Called from selectColor, the switch listener and onCreateView, so the value text follows
        // both the accent color and the switch state.
        if (on)
            speedLimitValue.setTextColor(settings.modeColor);
        else
            speedLimitValue.setTextColor(resources.getColor(R.color.button_unselect));

    }
}
