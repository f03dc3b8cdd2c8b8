/*
 * Presents a bottom sheet of distance-interval buttons. A click stores the chosen value in the
 * showing SetupFragment and then in the app settings, and the sheet hides. onStart saves the
 * sheet's BottomSheetBehavior for hiding and, once layout is done, sets the peek height to the
 * content's measured height. The host fragment comes from the constructor or, after restoration,
 * from getParentFragment, and each value click casts it to SetupFragment.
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

public class DistanceIntervalDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public Fragment fragment;
    /**
     * Assigned in onStart only when a dialog exists; onClick hides the sheet through it.
     */
    public BottomSheetBehavior bottomSheet;

    /**
     * The fragment passed here must be a SetupFragment, because every interval button casts it to
     * one.
     */
    public DistanceIntervalDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Used when the framework restores the sheet; onCreate then takes the fragment that showed it. */
    public DistanceIntervalDialog() {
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
        // Six value buttons and a close button are all routed to this sheet's onClick.
        View view = inflater.inflate(R.layout.fragment_dialog_setup_distance_interval_landscape, container, false);
        Button distanceDefault = (Button) view.findViewById(R.id.distance_default);
        Button distance0 = (Button) view.findViewById(R.id.d0);
        Button distance5 = (Button) view.findViewById(R.id.d1);
        Button distance10 = (Button) view.findViewById(R.id.d2);
        Button distance20 = (Button) view.findViewById(R.id.d3);
        Button distance50 = (Button) view.findViewById(R.id.d4);
        Button close = (Button) view.findViewById(R.id.bt_dialog_cancel);
        distanceDefault.setOnClickListener(this);
        distance0.setOnClickListener(this);
        distance5.setOnClickListener(this);
        distance10.setOnClickListener(this);
        distance20.setOnClickListener(this);
        distance50.setOnClickListener(this);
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
            // design_bottom_sheet is the frame the Material bottom sheet dialog puts the content
            // in; a WRAP_CONTENT height sizes it to the inflated layout.
            View bottomSheetInternal = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheetInternal.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomSheet = BottomSheetBehavior.from(bottomSheetInternal);
        }
        final View view = getView();
        // Posting waits until the view has been laid out, so getMeasuredHeight returns the real
        // height instead of a value measured before layout.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The content's parent sits in a CoordinatorLayout, so its layout params carry the
                // BottomSheetBehavior whose peek height is set here.
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params =
                        (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
                behavior.setPeekHeight(view.getMeasuredHeight());
                // The sheet frame itself gets the white background, behind the inflated content.
                parent.setBackgroundColor(Color.WHITE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A tap that ClickUtils reports as a fast double click neither changes the interval nor
        // hides the sheet.
        if (ClickUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            // The default button passes -1. Buttons d0 through d4 pass 0, 5, 10, 20 and 50, so
            // tapping d2 stores 10 in both places.
            case R.id.distance_default:
                ((SetupFragment) fragment).setDistanceInterval(-1);
                App.instance.getSettings().setDistanceInterval(-1);
                break;
            case R.id.d0:
                ((SetupFragment) fragment).setDistanceInterval(0);
                App.instance.getSettings().setDistanceInterval(0);
                break;
            case R.id.d1:
                ((SetupFragment) fragment).setDistanceInterval(5);
                App.instance.getSettings().setDistanceInterval(5);
                break;
            case R.id.d2:
                ((SetupFragment) fragment).setDistanceInterval(10);
                App.instance.getSettings().setDistanceInterval(10);
                break;
            case R.id.d3:
                ((SetupFragment) fragment).setDistanceInterval(20);
                App.instance.getSettings().setDistanceInterval(20);
                break;
            case R.id.d4:
                ((SetupFragment) fragment).setDistanceInterval(50);
                App.instance.getSettings().setDistanceInterval(50);
                break;
        }
        // Every click hides the sheet, including close and
        // any id not listed.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
