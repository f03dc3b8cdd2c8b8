// Stand-in for Google Drive Android API's Metadata: the title, MIME type and properties of a local drive entry.
package com.google.android.gms.drive;

import java.io.File;
import java.util.Properties;

public class Metadata {
    final DriveId id;
    final Properties properties;

    Metadata(DriveId id, Properties properties) {
        this.id = id;
        this.properties = properties;
    }

    public String getTitle() {
        return id.file.getName();
    }

    public DriveId getDriveId() {
        return id;
    }

    /** Field value as the query filters compare it: title, mimeType, trashed, or a custom property key. */
    public Object getValue(String field) {
        if (field.equals("title"))
            return getTitle();
        if (field.equals("trashed"))
            return Boolean.valueOf(properties.getProperty("trashed", "false"));
        if (field.equals("mimeType"))
            return properties.getProperty("mimeType", id.file.isDirectory() ? DriveFolder.MIME_TYPE : "");
        return properties.getProperty(field);
    }

    static File sidecar(File file) {
        return new File(file.getParentFile(), ".meta" + File.separator + file.getName());
    }
}
