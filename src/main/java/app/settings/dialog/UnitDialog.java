/*
 * Presents a bottom sheet with three unit buttons and a close button. The buttons bt_kmh, bt_mph
 * and bt_kn pass 1, 2 and 3 to the showing SetupFragment's setUnit, then to the settings' setUnit,
 * and any handled click hides the sheet. onStart sizes the sheet to its content and saves its
 * BottomSheetBehavior, which onClick uses to hide it. The host fragment comes from the
 * constructor, or from getParentFragment when the sheet is restored.
 */
package app.settings.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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

public class UnitDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public Fragment fragment;
    /**
     * Saved in onStart only when a dialog exists; every non-double click hides the sheet through
     * it.
     */
    public BottomSheetBehavior bottomSheet;

    public UnitDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Used when the framework restores the sheet; onCreate then takes the fragment that showed it. */
    public UnitDialog() {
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
        // All four buttons share this sheet's onClick, which tells them apart by view id.
        View view = inflater.inflate(R.layout.fragment_dialog_setup_unit, container, false);
        Button kmh = (Button) view.findViewById(R.id.bt_kmh);
        Button mph = (Button) view.findViewById(R.id.bt_mph);
        Button kn = (Button) view.findViewById(R.id.bt_kn);
        Button close = (Button) view.findViewById(R.id.bt_dialog_cancel);
        kmh.setOnClickListener(this);
        mph.setOnClickListener(this);
        kn.setOnClickListener(this);
        close.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            ImmersionBar.with(getActivity(), dialog)
                    .statusBarDarkFont(true)
                    .init();
            // WRAP_CONTENT on the Material sheet frame makes the sheet exactly as tall as the four
            // buttons' layout.
            View bottomSheetInternal = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheetInternal.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomSheet = BottomSheetBehavior.from(bottomSheetInternal);
        }
        final View view = getView();
        // Runs after layout so that the peek height equals the full measured content and the sheet
        // opens fully expanded.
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
        // A fast double click, as reported by ClickUtils, neither sets a unit nor hides the sheet.
        if (ClickUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            // The fragment is updated before the settings; tapping bt_mph passes 2 to both.
            case R.id.bt_kmh:
                ((SetupFragment) fragment).setUnit(1);
                App.instance.getSettings().setUnit(1);
                break;
            case R.id.bt_mph:
                ((SetupFragment) fragment).setUnit(2);
                App.instance.getSettings().setUnit(2);
                break;
            case R.id.bt_kn:
                ((SetupFragment) fragment).setUnit(3);
                App.instance.getSettings().setUnit(3);
                break;
        }
        // The close button reaches only this line.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

}
