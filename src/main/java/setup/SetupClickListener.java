package setup;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import a.AppLog;
import app.settings.dialog.DistanceIntervalDialog;
import app.settings.dialog.UnitDialog;
import backup.AsyncBackupHelper;
import luo.speedometergps.R;
import luo.speedometergps.fragment.SetupFragment;

/** The rows of the setup page: 0 unit, 1 unit icon, 2 record distance, 3 skip, 4 sign in or out. */
public class SetupClickListener implements View.OnClickListener {
    public static final int REQUEST_SIGN_IN = 23;
    public final SetupFragment fragment;
    public final int which;

    public SetupClickListener(SetupFragment fragment, int which) {
        this.fragment = fragment;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        SetupFragment f = fragment;
        Context context = f.requireContext();
        switch (which) {
            case 0:
                new UnitDialog(f).show(f.getChildFragmentManager(), "unit");
                break;
            case 1:
                int index = (AppLog.getUnitIconIndex(context) + 1) % 3;
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("unit_icon_index", index).apply();
                f.unitIcon.setImageResource(new int[]{R.drawable.ic_mill_m_to_mi, R.drawable.ic_mill_km_to_mi, R.drawable.ic_mill_knot}[index]);
                break;
            case 2:
                new DistanceIntervalDialog(f).show(f.getChildFragmentManager(), "distance");
                break;
            case 3:
                f.requireActivity().finish();
                break;
            case 4:
                GoogleSignInClient client = GoogleSignIn.getClient(f.requireActivity(),
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                                .requestScopes(new Scope(Scopes.DRIVE_FILE)).build());
                if (GoogleSignIn.getLastSignedInAccount(context) == null) {
                    f.requireActivity().startActivityForResult(client.getSignInIntent(), REQUEST_SIGN_IN);
                } else {
                    client.signOut().addOnCompleteListener(t -> AsyncBackupHelper.showAccount(f, null));
                }
                break;
        }
    }
}
