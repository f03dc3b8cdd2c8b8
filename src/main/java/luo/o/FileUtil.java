/*
 * Returns the storage path that FileUtils computes for the app-wide context.
 */
package luo.o;

import app.file.FileUtils;

import luo.app.App;

public class FileUtil extends FileUtils {

    public static String getRootPath() {
        return getStoragePath(App.instance);
    }
}
