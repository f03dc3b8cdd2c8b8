// Stand-in for Google Drive Android API's DriveResourceClient: a drive kept in a local folder, returning real Tasks.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class DriveResourceClient {
    private final File root;

    DriveResourceClient(File root) {
        this.root = root;
    }

    public Task<DriveFolder> getRootFolder() {
        if (!root.isDirectory() && !root.mkdirs())
            return Tasks.forException(new IOException("Cannot create " + root));
        // Returns an already completed Task, as every method here does; the Drive API completes
        // its Tasks later.
        return Tasks.forResult(new DriveFolder(new DriveId(root, root)));
    }

    public Task<MetadataBuffer> query(Query query) {
        // Lists only the root's direct children; the Drive API's query searches the whole drive.
        return queryChildren(new DriveFolder(new DriveId(root, root)), query);
    }

    public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
        List<Metadata> result = new ArrayList<>();
        String[] names = folder.id.file.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.startsWith("."))
                    continue;
                File file = new File(folder.id.file, name);
                try {
                    Metadata metadata = new Metadata(new DriveId(root, file), readProperties(file));
                    if (query.getFilter() == null || query.getFilter().matches(metadata))
                        result.add(metadata);
                } catch (IOException e) {
                    return Tasks.forException(e);
                }
            }
        }
        return Tasks.forResult(new MetadataBuffer(result));
    }

    public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
        File dir = new File(parent.id.file, changeSet.title);
        try {
            checkTitle(changeSet.title);
            // An existing folder of the same title is reused; Google Drive would make a second
            // folder.
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException("Cannot create " + dir);
            writeProperties(dir, changeSet.properties);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DriveFolder(new DriveId(root, dir)));
    }

    public Task<DriveContents> createContents() {
        try {
            return Tasks.forResult(new DriveContents(File.createTempFile("contents", ".tmp", tempDir()), true));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveFile> createFile(DriveFolder folder, MetadataChangeSet changeSet, DriveContents contents) {
        File file = new File(folder.id.file, changeSet.title);
        try {
            checkTitle(changeSet.title);
            contents.close();
            // Overwrites a file of the same title; Google Drive would keep both.
            copy(contents.file, file);
            writeProperties(file, changeSet.properties);
        } catch (IOException e) {
            return Tasks.forException(e);
        } finally {
            contents.file.delete();
        }
        return Tasks.forResult(new DriveFile(new DriveId(root, file)));
    }

    public Task<DriveContents> openFile(DriveFile file, int mode) {
        if (!file.id.file.isFile())
            return Tasks.forException(new IOException("No such file: " + file.id.encodeToString()));
        return Tasks.forResult(new DriveContents(file.id.file, false));
    }

    public Task<Void> discardContents(DriveContents contents) {
        try {
            contents.close();
        } catch (IOException e) {
            return Tasks.forException(e);
        } finally {
            if (contents.temporary)
                contents.file.delete();
        }
        return Tasks.forResult(null);
    }

    private File tempDir() throws IOException {
        File dir = new File(root, ".tmp");
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot create " + dir);
        return dir;
    }

    /**
     * Rejects titles Google Drive accepts, such as those containing a separator or starting with a
     * dot.
     */
    private static void checkTitle(String title) throws IOException {
        if (title == null || title.isEmpty() || title.contains(File.separator) || title.equals("..") || title.startsWith("."))
            throw new IOException("Invalid title: " + title);
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1)
                out.write(buffer, 0, bytesRead);
        }
    }

    private static Properties readProperties(File file) throws IOException {
        Properties properties = new Properties();
        File sidecar = Metadata.sidecar(file);
        if (sidecar.isFile())
            try (InputStream in = new FileInputStream(sidecar)) {
                properties.load(in);
            }
        return properties;
    }

    private static void writeProperties(File file, Properties properties) throws IOException {
        File sidecar = Metadata.sidecar(file);
        sidecar.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(sidecar)) {
            properties.store(out, null);
        }
    }
}
