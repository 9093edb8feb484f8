/*
 * Appends timestamped lines to one file and opens it lazily in append mode. When the file grows
 * too large it is rolled over to "<name>.1". Every LogTarget call goes through the synchronized
 * write, so lines from different threads don't interleave. Roll, flush and close work on the
 * writer under the same lock. Each line reads "MM-dd HH:mm:ss.SSS LEVEL message", followed by the
 * stack trace for errors. An IOException goes to the Android log instead of being thrown.
 */
package zenralio.shared.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import utils.LogTarget;
import utils.Logger;

/**
 * A log file in the logs folder. Lines carry the time they were logged; a file that grows past
 * maxBytes is moved to "<name>.1" (replacing the older one) and a new file is started.
 */
public class FileLogTarget implements LogTarget {
    private final File m_file;
    private final long m_maxBytes;
    /**
     * SimpleDateFormat is not thread-safe, so it is used only inside the synchronized write.
     */
    private final SimpleDateFormat m_time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * Null before the first write and after a roll or close; the next write opens the file again.
     */
    private BufferedWriter m_writer;

    public FileLogTarget(File file, long maxBytes) {
        m_file = file;
        m_maxBytes = maxBytes;
    }

    public File file() {
        return m_file;
    }

    private synchronized void write(String level, String message, Throwable error, long timestamp) {
        try {
            if (m_writer == null) {
                File dir = m_file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                m_writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(m_file, true), StandardCharsets.UTF_8));
            }
            m_writer.write(m_time.format(new Date(timestamp)));
            m_writer.write(' ');
            m_writer.write(level);
            m_writer.write(' ');
            // String.valueOf writes a null message as "null" instead of throwing.
            m_writer.write(String.valueOf(message));
            m_writer.newLine();
            if (error != null) {
                StringWriter sw = new StringWriter();
                error.printStackTrace(new PrintWriter(sw));
                m_writer.write(sw.toString());
            }
            // With FileLogManager's 1048576 bytes, the first write that finds the file above that
            // size rolls it.
            if (m_file.length() > m_maxBytes) {
                roll();
            }
        } catch (IOException e) {
            android.util.Log.w(Logger.TAG, "log file not written: " + e.getMessage());
        }
    }

    private void roll() throws IOException {
        // Closing pushes the buffered text into the file before it is renamed.
        m_writer.close();
        m_writer = null;
        File old = new File(m_file.getPath() + ".1");
        // Only one older file is kept, so at most two files exist: the name itself and the name
        // with ".1".
        if (old.exists()) {
            old.delete();
        }
        m_file.renameTo(old);
    }

    @Override
    public void debug(String message) {
        // debug has no timestamp parameter, so it takes the current time.
        write("D", message, null, System.currentTimeMillis());
    }

    @Override
    public void log(String message, boolean important, long timestamp) {
        write(important ? "I!" : "I", message, null, timestamp);
    }

    @Override
    public void warning(String message, long timestamp) {
        write("W", message, null, timestamp);
    }

    @Override
    public void error(String message, Throwable error, long timestamp) {
        write("E", message, error, timestamp);
    }

    @Override
    public boolean isExtLogEnabled() {
        return Logger.isExtLogEnabled();
    }

    @Override
    public void flushFor(String threadName) {
        // All threads share this one file, so flushing for a thread flushes everything.
        flush();
    }

    @Override
    public synchronized void flush() {
        if (m_writer != null) {
            try {
                m_writer.flush();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public synchronized void close() {
        if (m_writer != null) {
            try {
                m_writer.close();
            } catch (IOException ignored) {
            }
            // After close, the next write opens the file again and appends to it.
            m_writer = null;
        }
    }
}
