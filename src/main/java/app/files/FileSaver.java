package app.files;

/**
 * Saves files under a name into a storage; subclasses choose the storage and how names are
 * turned into file names.
 */
public abstract class FileSaver {

    public abstract FileStorage getStorage();

    public abstract void saveFile(String fileName);

    /** Forgets what was saved before. */
    public abstract void reset();

    /** Whether saving needs a storage permission from the user. */
    public abstract boolean needsPermission();

    public abstract String transformName(String fileName);
}
