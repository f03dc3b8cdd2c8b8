/*
 * Lets the user pick a step for each of three speed units on number pickers. The label beside each
 * picker shows the gauge range, 13 times that step. Each picker allows 1 through 200 and starts
 * from the step held in the app settings; its label is set once on creation and again on every
 * change. OK writes the three steps into the settings object and its preferences, passes them to
 * the showing SetupFragment, and then hides the sheet. The host fragment and sheet sizing follow
 * the same pattern as the other setup sheets.
 */
package app.settings.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import app.util.ClickUtils;
import luo.app.App;
import luo.speedometergps.fragment.SetupFragment;
import luo.speedviewgpspro.R;

public class SpeedRangeDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public Fragment fragment;
    /**
     * Labels rebuilt as HTML whenever a picker value changes; the change listeners read these
     * fields when they fire.
     */
    public TextView kmhText, mphText, knotText;
    /**
     * Read in onClick. Values are stored only when OK is tapped, so scrolling a picker and leaving
     * the sheet saves nothing.
     */
    public NumberPicker kmhPicker, mphPicker, knotPicker;
    public BottomSheetBehavior bottomSheet;

    public SpeedRangeDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Used when the framework restores the sheet; onCreate then takes the fragment that showed it. */
    public SpeedRangeDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored sheet is a child of the fragment whose child fragment manager showed it.
        if (fragment == null) fragment = getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_setup_speedometer_range, container, false);
        // The gauge range is 13 steps of the picked value
        kmhText = (TextView) view.findViewById(R.id.tv_kmh);
        kmhPicker = (NumberPicker) view.findViewById(R.id.np_kmh);
        // The 1 to 200 range gives gauge maxima from 13 (13x1) to 2600 (13x200).
        kmhPicker.setMinValue(1);
        kmhPicker.setMaxValue(200);
        // setValue does not notify a change listener, so the label is filled explicitly once the
        // listener is attached.
        kmhPicker.setValue(App.instance.getSettings().kmhStepRange);
        kmhPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // The label shows the resulting range. For newVal = 10 it reads "0 - 130(13x10)", with
                // 130 and 10 in red.
                kmhText.setText(Html.fromHtml("km/h<br>0 - " + "<font color=\"red\">" + newVal * 13 + "</font>" + "(" + 13 + "x" + "<font color=\"red\">" + newVal + "</font>" + ")"));
            }
        });
        // Same HTML as the listener, built from the starting value; a stored step of 25 shows 0 -
        // 325(13x25).
        kmhText.setText(Html.fromHtml("km/h<br>0 - " + "<font color=\"red\">" + kmhPicker.getValue() * 13 + "</font>" + "(" + 13 + "x" + "<font color=\"red\">" + kmhPicker.getValue() + "</font>" + ")"));
        // Only the km/h picker has its selection divider removed; the mph and knot pickers keep
        // theirs.
        kmhPicker.setDividerDrawable(null);
        mphText = (TextView) view.findViewById(R.id.tv_mph);
        mphPicker = (NumberPicker) view.findViewById(R.id.np_mph);
        mphPicker.setMinValue(1);
        mphPicker.setMaxValue(200);
        mphPicker.setValue(App.instance.getSettings().mphStepRange);
        mphPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Same pattern for mph; a step of 5 shows 0 - 65(13x5).
                mphText.setText(Html.fromHtml("mph<br>0 - " + "<font color=\"red\">" + newVal * 13 + "</font>" + "(" + 13 + "x" + "<font color=\"red\">" + newVal + "</font>" + ")"));
            }
        });
        mphText.setText(Html.fromHtml("mph<br>0 - " + "<font color=\"red\">" + mphPicker.getValue() * 13 + "</font>" + "(" + 13 + "x" + "<font color=\"red\">" + mphPicker.getValue() + "</font>" + ")"));
        knotText = (TextView) view.findViewById(R.id.tv_knot);
        knotPicker = (NumberPicker) view.findViewById(R.id.np_knot);
        knotPicker.setMinValue(1);
        knotPicker.setMaxValue(200);
        knotPicker.setValue(App.instance.getSettings().knotStepRange);
        knotPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Same pattern for knots; the largest step, 200, shows 0 - 2600(13x200).
                knotText.setText(Html.fromHtml("knot<br>0 - " + "<font color=\"red\">" + newVal * 13 + "</font>" + "(" + 13 + "x" + "<font color=\"red\">" + newVal + "</font>" + ")"));
            }
        });
        knotText.setText(Html.fromHtml("knot<br>0 - " + "<font color=\"red\">" + knotPicker.getValue() * 13 + "</font>" + "(" + 13 + "x" + "<font color=\"red\">" + knotPicker.getValue() + "</font>" + ")"));
        Button ok = (Button) view.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When there is no dialog, bottomSheet stays unset, and the OK click relies on it to hide
        // the sheet.
        Dialog dialog = getDialog();
        if (dialog != null) {
            ImmersionBar.with(getActivity(), dialog)
                    .statusBarDarkFont(true)
                    .init();
            View bottomSheetInternal = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheetInternal.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomSheet = BottomSheetBehavior.from(bottomSheetInternal);
        }
        final View view = getView();
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params =
                        (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
                behavior.setPeekHeight(view.getMeasuredHeight());
                parent.setBackgroundColor(Color.WHITE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A tap that ClickUtils reports as a fast double click saves nothing and leaves the sheet
        // open.
        if (ClickUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            // Each step is set in memory first and then saved with its own apply call, so the
            // settings object holds the new values before the asynchronous preference writes
            // finish.
            case R.id.bt_dialog_ok:
                App.instance.getSettings().kmhStepRange = kmhPicker.getValue();
                App.instance.getSettings().preferences.edit().putInt("kmh_step_range", App.instance.getSettings().kmhStepRange).apply();
                App.instance.getSettings().mphStepRange = mphPicker.getValue();
                App.instance.getSettings().preferences.edit().putInt("mph_step_range", App.instance.getSettings().mphStepRange).apply();
                App.instance.getSettings().knotStepRange = knotPicker.getValue();
                App.instance.getSettings().preferences.edit().putInt("knot_step_range", App.instance.getSettings().knotStepRange).apply();
                ((SetupFragment) fragment).showValues(kmhPicker.getValue(), mphPicker.getValue(), knotPicker.getValue());
        }
        // OK is the only button wired to this listener, so every click that passes the
        // double-click check saves and then hides.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
