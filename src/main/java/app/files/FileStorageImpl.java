/*
 * A single shared instance creates empty files in a "saved" folder of the app's private files
 * directory, making the folder when needed; an I/O failure is logged and gives false.
 */
package app.files;

import java.io.File;
import java.io.IOException;

import utils.Logger;
import zenralio.shared.util.BaseUIUtil;

/**
 * Files in the "saved" folder of the app's private files directory.
 */
public final class FileStorageImpl implements FileStorage {

    private static final FileStorageImpl INSTANCE = new FileStorageImpl();

    private FileStorageImpl() {
    }

    public static FileStorageImpl instance() {
        return INSTANCE;
    }

    public File directory() {
        return new File(BaseUIUtil.appContext().getFilesDir(), "saved");
    }

    @Override
    public boolean write(String fileName) {
        File dir = directory();
        // Only the name's last path segment is kept, so "a/b.txt" is written as saved/b.txt.
        File file = new File(dir, new File(fileName).getName());
        try {
            // An existing folder or file counts as success, and an existing file is left as it is.
            return (dir.isDirectory() || dir.mkdirs()) && (file.exists() || file.createNewFile());
        } catch (IOException e) {
            Logger.error("FileStorageImpl.write " + file + " failed", e);
            return false;
        }
    }
}
