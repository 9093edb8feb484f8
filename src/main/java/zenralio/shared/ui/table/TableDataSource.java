package zenralio.shared.ui.table;

import java.util.List;

/** What gives a table its rows. */
public interface TableDataSource {
    List getRows();
}
