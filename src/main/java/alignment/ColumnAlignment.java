package alignment;

import android.view.Gravity;

/** Where a table column puts the text of its header and cells. */
public enum ColumnAlignment {
    START(Gravity.START | Gravity.CENTER_VERTICAL),
    END(Gravity.END | Gravity.CENTER_VERTICAL);

    private final int m_gravity;

    ColumnAlignment(int gravity) {
        m_gravity = gravity;
    }

    public int gravity() {
        return m_gravity;
    }
}
