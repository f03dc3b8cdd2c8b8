// Stand-in for Google Drive Android API's Drive entry point: a drive kept in a local folder per account.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        String name = account.getEmail() != null ? account.getEmail() : "local";
        // Files live in a local folder, not on Google Drive.
        return new DriveResourceClient(new File(context.getFilesDir(), "drive" + File.separator + name));
    }
}
