package auth;

/**
 * Writes login option flags as text: the numbers of the set bits, comma-separated (no text when
 * no flag is set).
 */
public final class FlagsWriter {

    private FlagsWriter() {
    }

    public static StringBuffer append(int flags, StringBuffer sb) {
        boolean first = true;
        for (int bit = 0; bit < 32; bit++) {
            if ((flags & (1 << bit)) != 0) {
                if (!first) {
                    sb.append(',');
                }
                sb.append(bit);
                first = false;
            }
        }
        return sb;
    }
}
