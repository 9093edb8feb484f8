package zenralio.shared.ui.table;

/**
 * A cell that moves its content in by an indent (the rows of a tree, e.g. child trades).
 */
public interface IndentableCell {
    void setIndent(int indent);
}
