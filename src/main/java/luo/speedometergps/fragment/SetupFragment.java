/*
 * Builds the setup screen and keeps its labels in step with stored settings. onCreateView inflates
 * the layout, gives each tappable row a click listener, and fills the labels from default shared
 * preferences, the App singleton's step ranges and the last Google sign-in account. The public
 * view fields are assigned only in onCreateView, so setUnit, setDistanceInterval and showValues
 * need that call to have run first. onActivityCreated then hands the host activity, which must be
 * a SetupActivity, an AsyncBackupHelper built on this fragment.
 */
package luo.speedometergps.fragment;

import backup.AsyncBackupHelper;

import listener.ClickListener;

import setup.SetupClickListener;
import setup.EmptyClickListener;

import a.AppLog;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import luo.app.App;
import luo.speedometergps.R;
import luo.speedometergps.SetupActivity;

public class SetupFragment extends Fragment {

    /**
     * Null until onCreateView assigns it; setUnit, setDistanceInterval and showValues dereference
     * these fields without checks.
     */
    public ImageView unitIcon;
    public TextView speedUnitText, minDistanceText, firstValueText, secondValueText, thirdValueText, emailText;
    public Button signInButton;

    /**
     * Shows the stored "min_distance_record" value. -1 shows the auto label. Only -1, 0, 5, 10, 20,
     * 50 and 100 change the text; any other value leaves the previous text in place.
     */
    public final void setDistanceInterval(int dis) {
        switch (dis) {
            case -1:
                minDistanceText.setText(R.string.min_distance_auto_text);
                break;
            case 0:
                minDistanceText.setText("0 m");
                break;
            case 5:
                minDistanceText.setText("5 m");
                break;
            case 10:
                minDistanceText.setText("10 m");
                break;
            case 20:
                minDistanceText.setText("20 m");
                break;
            case 50:
                minDistanceText.setText("50 m");
                break;
            case 100:
                minDistanceText.setText("100 m");
                break;
        }
    }

    /**
     * Maps the stored "speed_unit" value to a label: 1 gives km/h, 2 mi/h and 3 knots; any other
     * value leaves the current text unchanged.
     */
    public final void setUnit(int unit) {
        switch (unit) {
            case 1:
                speedUnitText.setText(R.string.speed_unit_km_h_text);
                break;
            case 2:
                speedUnitText.setText(R.string.speed_unit_mi_h_text);
                break;
            case 3:
                speedUnitText.setText(R.string.speed_unit_knot_text);
                break;
        }
    }


    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup, container, false);

        ConstraintLayout speedUnitLayout = view.findViewById(R.id.speed_unit_layout);
        // The second argument tells the shared SetupClickListener which control was tapped; this
        // fragment uses indexes 0 to 4, one per control.
        speedUnitLayout.setOnClickListener(new SetupClickListener(this, 0));
        unitIcon = view.findViewById(R.id.unit_icon);
        // The stored icon index chooses one of three drawables; any other index keeps the image
        // from the layout.
        switch (AppLog.getUnitIconIndex(getContext())) {
            case 0:
                unitIcon.setImageResource(R.drawable.ic_mill_m_to_mi);
                break;
            case 1:
                unitIcon.setImageResource(R.drawable.ic_mill_km_to_mi);
                break;
            case 2:
                unitIcon.setImageResource(R.drawable.ic_mill_knot);
                break;
        }

        ConstraintLayout unitIconLayout = view.findViewById(R.id.icon_unit_layout);
        unitIconLayout.setOnClickListener(new SetupClickListener(this, 1));

        speedUnitText = view.findViewById(R.id.speed_unit_text);
        // With no stored value the default 1 applies, so the km/h label shows.
        setUnit(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("speed_unit", 1));

        ConstraintLayout minDistanceLayout = view.findViewById(R.id.min_distance_layout);
        minDistanceLayout.setOnClickListener(new SetupClickListener(this, 2));

        minDistanceText = view.findViewById(R.id.min_distance);
        // A missing value defaults to -1, which shows the auto label.
        setDistanceInterval(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("min_distance_record", -1));

        ConstraintLayout lastValueLayout = view.findViewById(R.id.three_last_value_layout);
        // This row uses the other ClickListener with code 6, and it also receives the root view.
        lastValueLayout.setOnClickListener(new ClickListener(6, this, view));

        firstValueText = view.findViewById(R.id.first_value_text);
        secondValueText = view.findViewById(R.id.second_value_text);
        thirdValueText = view.findViewById(R.id.third_value_text);
        // The three step ranges come from the App singleton and are shown scaled by showValues.
        showValues(App.instance.get().kmhStepRange, App.instance.get().mphStepRange, App.instance.get().knotStepRange);

        Button skipButton = view.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new SetupClickListener(this, 3));

        ImageView nextPageIcon = view.findViewById(R.id.next_page_icon);
        nextPageIcon.setOnClickListener(new EmptyClickListener());

        signInButton = view.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new SetupClickListener(this, 4));

        emailText = view.findViewById(R.id.email_text);

        ImageView regIcon = view.findViewById(R.id.reg_icon);
        // Returns null when no account is signed in, which selects the else branch.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        if (account != null) {
            emailText.setText(account.getEmail());
            emailText.setVisibility(View.VISIBLE);
            // Button text is the sign-out string, two spaces, then the display name in double
            // quotes.
            signInButton.setText(getContext().getString(R.string.sign_out_result) + "  \"" + account.getDisplayName() + "\"");
        } else {
            emailText.setText("");
            // GONE rather than INVISIBLE, so the hidden email takes no space in the layout.
            emailText.setVisibility(View.GONE);
            signInButton.setText(R.string.sign_in_google_drive);
        }

        return view;
    }

    /** The settings page writes the unit and the record distance too, so both are read again here. */
    @Override
    public final void onResume() {
        super.onResume();
        setUnit(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("speed_unit", 1));
        setDistanceInterval(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("min_distance_record", -1));
    }

    /**
     * Each step is multiplied by 13 and shown as decimal text; for example a kmhStep of 10 shows
     * "130".
     */
    public final void showValues(int kmhStep, int mphStep, int knotStep) {
        firstValueText.setText(kmhStep * 13 + "");
        secondValueText.setText(mphStep * 13 + "");
        thirdValueText.setText(knotStep * 13 + "");
    }

    /**
     * Runs once the host activity exists, so getActivity() is set; the cast throws
     * ClassCastException if the host is not a SetupActivity.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((SetupActivity) getActivity()).backupHelper = new AsyncBackupHelper(this, 23);
    }
}
