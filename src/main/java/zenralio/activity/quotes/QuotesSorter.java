package zenralio.activity.quotes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import helpers.ExtendedEnum;

import quotemodel.QuoteRow;

/**
 * Sorts the rows of a quotes page by a column and remembers the last sort asked for (the sort a
 * page saves with its layout). Fake rows stay at the end.
 */
public final class QuotesSorter {

    private static ExtendedEnum s_currentSort;

    private QuotesSorter() {
    }

    public static ExtendedEnum currentSort() {
        return s_currentSort;
    }

    public static void setCurrentSort(String sortKey, Boolean ascending) {
        s_currentSort = ascending == null ? null : new ExtendedEnum(sortKey, ascending);
    }

    /** Sorts the contract rows by the text of the column with the key ("q.sy": the symbol). */
    public static void sort(List rows, String sortKey, boolean ascending) {
        List<QuoteRow> contracts = new ArrayList<>();
        List<Object> others = new ArrayList<>();
        for (Object o : rows) {
            if (o instanceof QuoteRow && !((QuoteRow) o).isFake()) {
                contracts.add((QuoteRow) o);
            } else {
                others.add(o);
            }
        }
        Comparator<QuoteRow> bySymbol = Comparator.comparing(r -> String.valueOf(r.title()), String.CASE_INSENSITIVE_ORDER);
        if ("q.sy".equals(sortKey)) {
            contracts.sort(ascending ? bySymbol : Collections.reverseOrder(bySymbol));
        }
        rows.clear();
        rows.addAll(contracts);
        rows.addAll(others);
        setCurrentSort(sortKey, ascending);
    }
}
