package orderform;

import zenralio.shared.activity.orders.oe2.Oe2EditorType;

/** What the impact ticket's editor sheet opens with: the editor it shows first. */
public class EditorTypeArgs implements java.io.Serializable {
    private final Oe2EditorType m_editorType;

    public EditorTypeArgs(Oe2EditorType editorType) {
        m_editorType = editorType;
    }

    public Oe2EditorType getEditorType() {
        return m_editorType;
    }
}
