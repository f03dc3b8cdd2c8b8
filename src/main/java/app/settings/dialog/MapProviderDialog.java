/*
 * Presents a bottom sheet for choosing the map provider. A provider click saves an integer map
 * type in the app settings, passes it to the showing SettingsFragment's updateMapType, and the
 * sheet hides. The first button asks GoogleApiAvailability whether Play services can be used. If
 * they cannot, it stores type 1 instead of 0 and shows the library's error dialog when the error
 * is one the user can resolve. Sheet sizing in onStart and finding the host fragment follow the
 * same pattern as the other setup sheets.
 */
package app.settings.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import app.util.ClickUtils;
import luo.app.App;
import luo.speedometergps.fragment.SettingsFragment;
import luo.speedviewgpspro.R;

public class MapProviderDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public Fragment fragment;
    /**
     * Assigned in onStart when a dialog exists and used by onClick to hide the sheet after each
     * handled click.
     */
    public BottomSheetBehavior bottomSheet;

    public MapProviderDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Used when the framework restores the sheet; onCreate then takes the fragment that showed it. */
    public MapProviderDialog() {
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
        View view = inflater.inflate(R.layout.fragment_dialog_setup_map_provider, container, false);
        ImageButton google = (ImageButton) view.findViewById(R.id.ib_google_map);
        ImageButton baidu = (ImageButton) view.findViewById(R.id.ib_baidu_map);
        ImageButton huawei = (ImageButton) view.findViewById(R.id.ib_huawei_map);
        Button close = (Button) view.findViewById(R.id.bt_dialog_cancel);
        google.setOnClickListener(this);
        baidu.setOnClickListener(this);
        huawei.setOnClickListener(this);
        close.setOnClickListener(this);
        // Below KitKat the third provider button is set to GONE, so it neither shows nor takes
        // layout space.
        if (android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            huawei.setVisibility(View.GONE);
        }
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
            // Sizing the Material sheet frame to WRAP_CONTENT makes the sheet only as tall as the
            // provider buttons and close button.
            View bottomSheetInternal = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheetInternal.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomSheet = BottomSheetBehavior.from(bottomSheetInternal);
        }
        final View view = getView();
        // Deferred until after layout so the measured content height is known when the peek height
        // is set.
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
        // A tap that ClickUtils reports as a fast double click changes nothing and leaves the
        // sheet open.
        if (ClickUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.ib_google_map:
                // Only ConnectionResult.SUCCESS counts as available; any other code, resolvable or
                // not, stores type 1 first.
                GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
                int code = instance.isGooglePlayServicesAvailable(getContext());
                if (code != ConnectionResult.SUCCESS) {
                    // Falls back to Baidu when Google Play services are missing
                    App.instance.getSettings().setMapType(1);
                    ((SettingsFragment) fragment).updateMapType(1);
                    // The error dialog is shown after type 1 is saved, so the stored type stays 1
                    // even if the user resolves the problem.
                    if (instance.isUserResolvableError(code)) {
                        instance.getErrorDialog(getActivity(), code, 200, null).show();
                    }
                } else {
                    App.instance.getSettings().setMapType(0);
                    ((SettingsFragment) fragment).updateMapType(0);
                }
                break;
            case R.id.ib_baidu_map:
                // By button, the types are 0 for the first (or 1 when Play services fail), 1 for
                // the second and 2 for the third.
                App.instance.getSettings().setMapType(1);
                ((SettingsFragment) fragment).updateMapType(1);
                break;
            case R.id.ib_huawei_map:
                App.instance.getSettings().setMapType(2);
                ((SettingsFragment) fragment).updateMapType(2);
                break;
        }
        // The sheet hides after any click, including close.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }


}
