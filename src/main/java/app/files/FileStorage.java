package app.files;

/**
 * Where saved files go.
 */
public interface FileStorage {

    /** Creates the file (empty when new); returns false when it could not. */
    boolean write(String fileName);
}
