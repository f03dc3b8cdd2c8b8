/*
 * Sets up the backup screen. It has a back button, a local-backup row labelled with the device's
 * brand and model, and an account row that shows the signed-in Google email. Clicks go to
 * ClickListener with codes 0 and 1, and to AccountClickListener with code 2 and the account. The
 * account row is hidden when Google Play services is not usable.
 */
package luo.speedometergps;

import backup.AsyncBackupHelper;

import handlers.AccountClickListener;

import activities.BaseActivity;

import clicks.ClickListener;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class BackupActivity extends BaseActivity {
    public ImageView iconView;
    public TextView emailView;
    public LinearLayout accountLayout;
    
    public static final int DEFAULT_FLAG = 0;
@Override
public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        iconView = findViewById(R.id.back_icon);
        iconView.setImageResource(R.drawable.ic_arrow_back_white_24dp);
        iconView.setOnClickListener(new ClickListener(this, 0));

        TextView deviceNameView = findViewById(R.id.local_backup_title);
        // Brand and model are joined by one space, so brand X and model Y give "X Y".
        deviceNameView.setText(Build.BRAND + " " + Build.MODEL);
        
        emailView = findViewById(R.id.account_name);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account!=null) {
            emailView.setText(account.getEmail());
            emailView.setVisibility(View.VISIBLE);
        } else {
            emailView.setText("");
            // GONE rather than INVISIBLE, so the empty email line takes no space when nobody is
            // signed in.
            emailView.setVisibility(View.GONE);
        }
        asyncHelper = new AsyncBackupHelper(this, 10);

        LinearLayout localLayout = findViewById(R.id.local_backup_layout);
        localLayout.setOnClickListener(new ClickListener(this, 1));

        accountLayout = findViewById(R.id.account_layout);
        // The account may be null here, and the listener receives it as is.
        accountLayout.setOnClickListener(new AccountClickListener(2, this, account));
        // Any result other than SUCCESS hides the row, though its click listener stays attached.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)!=ConnectionResult.SUCCESS) {
            accountLayout.setVisibility(View.GONE);
        }
    }
}
