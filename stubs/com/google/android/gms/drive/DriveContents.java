// Stand-in for Google Drive Android API's DriveContents: streams over a drive file or a new temporary file.
package com.google.android.gms.drive;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    final File file;
    final boolean temporary;
    private Closeable stream;

    DriveContents(File file, boolean temporary) {
        this.file = file;
        this.temporary = temporary;
    }

    /**
     * Opens a new stream on every call and checks neither the open mode nor a single call, as the
     * Drive API does.
     */
    public InputStream getInputStream() throws IOException {
        InputStream in = new FileInputStream(file);
        stream = in;
        return in;
    }

    public OutputStream getOutputStream() throws IOException {
        OutputStream out = new FileOutputStream(file);
        stream = out;
        return out;
    }

    void close() throws IOException {
        if (stream != null)
            stream.close();
    }
}
