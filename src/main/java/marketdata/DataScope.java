package marketdata;

import java.util.Iterator;

/**
 * What a portfolio subscription asks the server for: every field, only the positions, only the
 * totals, or the listed fields of each position.
 */
public final class DataScope {

    public static final DataScope ALL = new DataScope("A", null);
    public static final DataScope POSITIONS = new DataScope("P", null);
    public static final DataScope TOTALS_ONLY = new DataScope("T", null);

    private final String m_code;
    private final IntFlags m_fields;

    private DataScope(String code, IntFlags fields) {
        m_code = code;
        m_fields = fields;
    }

    /** The scope of the given position fields. */
    public static DataScope fromFlags(IntFlags fields) {
        return new DataScope("F", new IntFlags(fields));
    }

    public String code() {
        return m_code;
    }

    public IntFlags fields() {
        return m_fields;
    }

    /** The wire text: the scope's code, then the field ids for a field scope ("F:31,55"). */
    public String encode() {
        if (m_fields == null) {
            return m_code;
        }
        StringBuilder sb = new StringBuilder(m_code).append(':');
        for (Iterator it = m_fields.getValues().iterator(); it.hasNext();) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return encode();
    }
}
