/*
 * Copies one stream into another in 8 KiB blocks. After each block it reports the running byte
 * count, then flushes the output once and returns the total. It does not close either stream.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.IntConsumer;

/** Copies a stream into another, telling the bytes copied so far after each block. */
public class StreamCopier {
    private static final StreamCopier INSTANCE = new StreamCopier();

    public static StreamCopier instance() {
        return INSTANCE;
    }

    public long copy(InputStream in, OutputStream out, IntConsumer progress) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
            if (progress != null) {
                // The count is capped to fit an int, so past 2147483647 bytes the reported
                // progress stays there while the returned long total keeps counting.
                progress.accept((int) Math.min(Integer.MAX_VALUE, total));
            }
        }
        out.flush();
        return total;
    }
}
