/*
 * Recursively copies a source folder into a backup set named by time in the public Download
 * directory. backup lists relPath under srcDir, recurses into sub-folders with a longer relPath,
 * and copies each file into the matching target folder. fileCount is a static total across all
 * calls and is only ever increased here. A failed copy is logged but is still counted and reported
 * to the callback.
 */
package app.backup;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import luo.speedviewgpspro.R;

/**
 * Copies the GPX tree into the shared Download folder, under Download/<app folder>/Backup_<backup time>/, keeping the
 * sub-folders. One backup time names one backup set, so later runs refresh the same set.
 */
public class BackupManager {
    public static int fileCount;

    public interface Callback {
        default void onFile(String name) {
        }
    }

    public static void backup(Context ctx, long backupTime, String srcDir, String relPath, Callback cb) {
        File[] files = new File(srcDir, relPath).listFiles();
        if (files == null)
            return;
        // Sorting gives a stable order for the file names passed to the callback.
        Arrays.sort(files);
        String set = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(backupTime));
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                ctx.getString(R.string.app_folder) + File.separator + "Backup_" + set + File.separator
                        + new File(srcDir).getName() + File.separator + relPath);
        for (File file : files) {
            if (file.isDirectory()) {
                // relPath gains a separator at every level, so the first call should pass an empty
                // string or one ending in a separator.
                backup(ctx, backupTime, srcDir, relPath + file.getName() + File.separator, cb);
                continue;
            }
            try {
                copy(file, target);
            } catch (IOException e) {
                Log.w("BackupManager", file + ": " + e);
            }
            fileCount++;
            cb.onFile(file.getName());
        }
    }

    private static void copy(File file, File dir) throws IOException {
        // The target folder is created by the first file copied into it, so source folders without
        // files get no target folder.
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create " + dir);
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(new File(dir, file.getName()))) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1)
                out.write(buffer, 0, bytesRead);
        }
    }
}
