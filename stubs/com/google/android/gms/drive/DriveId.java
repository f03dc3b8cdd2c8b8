// Stand-in for Google Drive Android API's DriveId: names a file or folder of the local-folder drive.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {
    final File root;
    final File file;

    DriveId(File root, File file) {
        this.root = root;
        this.file = file;
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    /**
     * Encodes the path under the root, not Drive's opaque ID.
     */
    public String encodeToString() {
        return "DriveId:" + root.toURI().relativize(file.toURI()).getPath();
    }
}
