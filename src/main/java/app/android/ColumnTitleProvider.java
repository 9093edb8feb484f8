/*
 * Declares lookup of a column's full and short titles by column id and chooser.
 */
package app.android;

import zenralio.shared.columnchooser.ColumnChooser;

/**
 * Interface for retrieving column titles
 */
public interface ColumnTitleProvider {
    String getTitle(int columnId, ColumnChooser fragment);
    String getShortTitle(int columnId, ColumnChooser fragment);
}
