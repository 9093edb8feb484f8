package utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Text forms of errors for the log. */
public final class ErrorUtils {
    private ErrorUtils() {
    }

    /** The throwable with its stack trace. */
    public static String formatThrowable(Throwable t) {
        if (t == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
