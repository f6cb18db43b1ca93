package com.velronia.print.table;

import javax.swing.JTable;

public interface CellVisitor {

	/**
	 * Visits a single cell of the table.
	 * 
	 * @param table
	 * @param row the row that needs to be looked at
	 * @param col the column in the table
	 */
	public void visitCell( JTable table, int row, int col );
}
