/*
 * Small static helpers over java.io.File for the storage root and the paths below it.
 */
package app.file;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Paths and files under the app's storage root, where tracks are saved as GPX files. */
public class FileUtils {

    /** The app's external files dir (internal files dir when there is none), ending in a separator. */
    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, which is why there
        // is a fallback.
        if (dir == null) dir = context.getFilesDir();
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static void createDir(String path) {
        new File(path).mkdirs();
    }

    public static FileInputStream openInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }

    /** Regular files in dir and all its sub-folders; 0 when dir is missing. */
    public static int getFileCount(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) return 0;
        int count = 0;
        // Sub-folders add their own counts and are not counted themselves. A folder with two files
        // and a sub-folder holding three files gives 5.
        for (File file : files) count += file.isDirectory() ? getFileCount(file.getPath()) : 1;
        return count;
    }
}
