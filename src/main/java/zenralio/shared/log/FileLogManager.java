package zenralio.shared.log;

import java.io.File;

import android.content.Context;

import utils.LogManager;
import utils.LogTarget;
import utils.TarWriter;

/**
 * The app's log thread: lines logged through utils.Logger are written to files in the logs
 * folder (files/logs), which the log bundle (Uploader) sends. app.log gets every line, full.log
 * also the lines of the full logger.
 */
public class FileLogManager extends LogManager {
    public static final long MAX_FILE_BYTES = 1024 * 1024;

    private final FileLogTarget m_primary;
    private final FileLogTarget m_full;
    private final LogTarget m_none = new NoLogTarget();

    public FileLogManager(File logsDir) {
        super();
        m_primary = new FileLogTarget(new File(logsDir, "app.log"), MAX_FILE_BYTES);
        m_full = new FileLogTarget(new File(logsDir, "full.log"), MAX_FILE_BYTES);
    }

    /** Starts file logging for the app, once. */
    public static synchronized void start(Context context) {
        if (LogManager.getInstance() == null && context != null) {
            LogManager.setInstance(new FileLogManager(new File(context.getFilesDir(), Uploader.LOGS_DIR)));
        }
    }

    @Override
    public boolean isEnabledFor(TarWriter archive) {
        return true;
    }

    @Override
    public LogTarget getFileLogger() {
        return m_full;
    }

    @Override
    public LogTarget getSecondaryLogger() {
        return null;
    }

    @Override
    public LogTarget getPrimaryLogger() {
        return m_primary;
    }

    @Override
    public LogTarget getTertiaryLogger() {
        return m_none;
    }

    @Override
    public boolean isOptionalEnabled() {
        return false;
    }

    /** A target that drops every line. */
    private static final class NoLogTarget implements LogTarget {
        @Override public void debug(String message) { }
        @Override public void log(String message, boolean important, long timestamp) { }
        @Override public void warning(String message, long timestamp) { }
        @Override public void error(String message, Throwable error, long timestamp) { }
        @Override public boolean isExtLogEnabled() { return false; }
        @Override public void flushFor(String threadName) { }
        @Override public void flush() { }
        @Override public void close() { }
    }
}
