/*
 * Builds the settings screen for the floating speedometer: it reads the size, alpha, colour and
 * background-running preferences into labels and a checkbox, and wires the rows and reset button
 * to dialogs and listeners that receive this fragment. Each resume checks whether the overlay may
 * be shown, updates the status icon and sends a start or stop request to FloatWindowService.
 */
package luo.floatingwindow;

import floatspeed.AlphaPickerDialog;
import floatspeed.BackgroundCheckListener;
import floatspeed.ButtonClickListener;
import floatspeed.ClickListener;
import floatspeed.SizePickerDialog;
import floatspeed.SliderCallback;

import stack.ActivityStack;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import luo.app.AppPrefs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SetupFloatSpeedFragment extends Fragment {

    public TextView sizeText, alphaText, colorText;
    public LinearLayout sizeRow, alphaRow, colorRow;
    public CheckBox backgroundCheckBox;
    public Button resetButton;
    public ImageView statusIcon;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_float_speed, container, false);

        resetButton = rootView.findViewById(R.id.restSetting);
        statusIcon = rootView.findViewById(R.id.iv_status_2);
        // ButtonClickListener also handles the colour row; index 0 here and 1 there select the
        // action.
        resetButton.setOnClickListener(new ButtonClickListener(this, 0));

        sizeRow = rootView.findViewById(R.id.lyt_speedossize);
        sizeText = rootView.findViewById(R.id.textView_speedometersize);
        // Stored as a fraction and shown as the nearest percent: the default 0.9 shows "90%",
        // 1.17 shows "117%".
        String sizePercentage = String.valueOf(Math.round(PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("pref_speedometer_size", 0.9F) * 100.0F)) + "%";
        sizeText.setText(sizePercentage);


        SizePickerDialog sizePicker = new SizePickerDialog();
        // Slider callback index 0 is the size picker; the alpha picker uses index 1.
        sizePicker.listener = new SliderCallback(this, 0);
        sizeRow.setOnClickListener(new ClickListener(0, this, sizePicker));

        alphaRow = rootView.findViewById(R.id.lyt_speedoalpha);
        alphaText = rootView.findViewById(R.id.textView_speedoalpha);
        // Alpha is kept as a whole percent, the same value the service divides by 100 for window
        // opacity.
        String alphaPercentage = String.valueOf(AppPrefs.getFloatAlpha(getContext())) + "%";
        alphaText.setText(alphaPercentage);
        AlphaPickerDialog alphaPicker = new AlphaPickerDialog();
        alphaPicker.listener = new SliderCallback(this, 1);
        alphaRow.setOnClickListener(new ClickListener(1, this, alphaPicker));

        colorRow = rootView.findViewById(R.id.lyt_speedom_textcolor);
        colorText = rootView.findViewById(R.id.textView_speedom_textcolor);
        // Red is shown when no colour has been stored.
        int color = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("pref_speed_color", Color.RED);
        colorText.setTextColor(color);
        // The ARGB int is rendered in hex and the whole string uppercased, prefix included: the
        // red default becomes "0XFFFF0000".
        colorText.setText(("0x" + Integer.toHexString(color)).toUpperCase());
        colorRow.setOnClickListener(new ButtonClickListener(this, 1));

        backgroundCheckBox = rootView.findViewById(R.id.cb_floatspeedbackground);
        // Background running is off unless it has been stored as on.
        boolean runBackground = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("float_speed_with_background_running", false);
        backgroundCheckBox.setChecked(runBackground);
        backgroundCheckBox.setOnCheckedChangeListener(new BackgroundCheckListener(this));


        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityStack stack = ActivityStack.getInstance();
        // Checked on every resume, so returning from a settings screen picks up a newly granted
        // permission.
        boolean state = stack.canShowFloatWindow(getContext());
        statusIcon.setImageResource(state ? R.drawable.ic_check_green_alpha_24dp : R.drawable.ic_close_black_alpha_24dp);
        // Sends the result straight to the service: true starts or keeps the overlay, false makes
        // the service tear down and stop itself.
        FloatWindowService.startService(getContext(), state);
    }

}
