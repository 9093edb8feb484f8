package app.columns;

import zenralio.shared.columnchooser.ColumnChooser;
import zenralio.shared.columnchooser.WebAppColumn;

import control.Record;

import rows.EditableRow;

import app.android.ColumnTitleProvider;

/**
 * Store single cell's data.
 */
public class RecordColumnCell extends EditableRow implements ColumnTitleProvider 
{
	public final WebAppColumn column;
	public final Record record;

	public RecordColumnCell(WebAppColumn column, Record record)
	{
		this.column = column;

		this.record = record;
	}

	/**
	 * Generates a cell's title.
	 */
	@Override
	public String getTitle(int columnId, ColumnChooser chooserColumn)
	{
		// Without a record the title is null. Only columnId selects the live field; chooserColumn
		// is not consulted.
		return record!=null 
			? record.getLiveField(columnId) 
			: null;
	}
	
	/**
	 * A record cell has no shorter form: the short title is the live field as well.
	 */
	@Override
	public String getShortTitle(int columnId, ColumnChooser chooserColumn)
	{
		return getTitle(columnId, chooserColumn);
	}

	public WebAppColumn getColumn()
	{
		return this.column;
	}	
}
