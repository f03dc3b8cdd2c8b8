// Stand-in for Google Drive Android API's DriveFolder: a directory of the local-folder drive.
package com.google.android.gms.drive;

public class DriveFolder {
    public static final String MIME_TYPE = "application/vnd.google-apps.folder";
    final DriveId id;

    DriveFolder(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }
}
