/*
 * Handles clicks on the setup page's rows, with the row chosen by the which index given at
 * construction. Rows 0 and 2 open the unit and distance dialogs. Row 1 cycles the unit icon
 * through three choices. Row 3 closes the activity. Row 4 toggles Google sign-in with the Drive
 * file scope. The sign-in result goes to the host activity under REQUEST_SIGN_IN, which
 * SetupActivity forwards to its backup helper.
 */
package setup;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import a.AppLog;
import app.settings.dialog.DistanceIntervalDialog;
import app.settings.dialog.UnitDialog;
import backup.AsyncBackupHelper;
import luo.speedometergps.R;
import luo.speedometergps.fragment.SetupFragment;

/** The rows of the setup page: 0 unit, 1 unit icon, 2 record distance, 3 skip, 4 sign in or out. */
public class SetupClickListener implements View.OnClickListener {
    /**
     * The request code of the sign-in intent, for the host activity's onActivityResult to
     * recognise.
     */
    public static final int REQUEST_SIGN_IN = 23;
    public final SetupFragment fragment;
    /**
     * Which row this listener serves, from 0 to 4. Any other value makes clicks do nothing.
     */
    public final int which;

    public SetupClickListener(SetupFragment fragment, int which) {
        this.fragment = fragment;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        Context context = fragment.requireContext();
        switch (which) {
            case 0:
                new UnitDialog(fragment).show(fragment.getChildFragmentManager(), "unit");
                break;
            case 1:
                // The stored index is cycled through 0, 1 and 2. A stored 2 becomes 0, and the
                // array below is in that same order.
                int index = (AppLog.getUnitIconIndex(context) + 1) % 3;
                // apply writes asynchronously, but the icon is set from index here rather than
                // read back.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("unit_icon_index", index).apply();
                fragment.unitIcon.setImageResource(new int[]{R.drawable.ic_mill_m_to_mi, R.drawable.ic_mill_km_to_mi, R.drawable.ic_mill_knot}[index]);
                break;
            case 2:
                new DistanceIntervalDialog(fragment).show(fragment.getChildFragmentManager(), "distance");
                break;
            case 3:
                // Skipping simply closes the host activity.
                fragment.requireActivity().finish();
                break;
            case 4:
                GoogleSignInClient client = GoogleSignIn.getClient(fragment.requireActivity(),
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                                .requestScopes(new Scope(Scopes.DRIVE_FILE)).build());
                if (GoogleSignIn.getLastSignedInAccount(context) == null) {
                    // The sign-in is started from the activity, so its result arrives at the
                    // activity's onActivityResult under REQUEST_SIGN_IN.
                    fragment.requireActivity().startActivityForResult(client.getSignInIntent(), REQUEST_SIGN_IN);
                } else {
                    client.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // After sign-out completes, successful or not, showAccount is passed a
                            // null account.
                            AsyncBackupHelper.showAccount(fragment, null);
                        }
                    });
                }
                break;
        }
    }
}
