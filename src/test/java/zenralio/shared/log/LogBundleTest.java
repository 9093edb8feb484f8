/*
 * Builds a user log report and a bundle of one log file through Uploader, then parses the bytes as
 * a tar archive using the standard header layout. In that layout the name is in the first 100
 * bytes of a header and the size is written in octal in the 12 bytes from offset 124. Block
 * arithmetic finds the second header after the report's padded data. The test also checks the
 * archive length, its all-zero tail and the pattern of the bundle's file name.
 */
package zenralio.shared.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A log bundle is a tar stream: report.txt, then each log file, each as a 512-byte header and its
 * data padded to whole blocks, closed by two zero blocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogBundleTest {

    /**
     * Reads an ASCII header field. The text stops at the first NUL byte, if there is one, and
     * spaces are trimmed, because tar writes octal numbers padded and ended by NUL or space.
     */
    private static String field(byte[] tar, int offset, int length) {
        String s = new String(tar, offset, length, StandardCharsets.US_ASCII);
        int end = s.indexOf('\0');
        return (end >= 0 ? s.substring(0, end) : s).trim();
    }

    @Test
    public void bundleHoldsReportThenLogFilesInTarBlocks() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        File log = new File(dir, "app.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("line one\nline two\n".getBytes(StandardCharsets.UTF_8));
        }
        String report = Uploader.buildReport(Uploader.LogType.USER, "cannot log in", 0L);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Uploader.writeBundle(bytes, report, new File[]{log});
        byte[] tar = bytes.toByteArray();

        // The length is counted in UTF-8 bytes, because the tar size field counts bytes, not
        // characters.
        int reportLength = report.getBytes(StandardCharsets.UTF_8).length;
        assertTrue(report.contains("type=USER") && report.contains("description=cannot log in"));
        assertEquals("report.txt", field(tar, 0, 100));
        // The size field is parsed in base 8.
        assertEquals(reportLength, Integer.parseInt(field(tar, 124, 12), 8));
        assertEquals(report, new String(tar, 512, reportLength, StandardCharsets.UTF_8));

        // The report's data is rounded up to whole 512-byte blocks. For example, a 700-byte report
        // takes (700 + 511) / 512 = 2 blocks, so the second header starts at 512 + 1024 = 1536.
        int second = 512 + ((reportLength + 511) / 512) * 512;
        assertEquals("app.log", field(tar, second, 100));
        // 18 bytes, that is 9 for "line one\n" and 9 for "line two\n", which fit in one data block
        // padded with 494 zero bytes.
        assertEquals(18, Integer.parseInt(field(tar, second + 124, 12), 8));
        assertEquals("line one\n", new String(tar, second + 512, 9, StandardCharsets.UTF_8));

        // header + one data block for the log, then the two zero blocks end the archive
        assertEquals(second + 512 + 512 + 1024, tar.length);
        // Checks that every byte of the last 1024 bytes, the two end-of-archive blocks, is zero.
        for (int i = tar.length - 1024; i < tar.length; i++) {
            assertEquals(0, tar[i]);
        }
        // The name is "logs_crash_", then eight digits, an underscore, six digits and ".tar", with
        // the log type in lower case.
        assertTrue(Uploader.bundleName(Uploader.LogType.CRASH, 0L).matches("logs_crash_\\d{8}_\\d{6}\\.tar"));
    }
}
