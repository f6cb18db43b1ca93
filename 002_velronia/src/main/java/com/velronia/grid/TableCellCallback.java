/*
 * Receives a table together with the row and column indexes of one cell.
 */
package com.velronia.grid;

import javax.swing.JTable;

public interface TableCellCallback 
{

	void onCell(JTable table, int rowIndex, int colIndex);

}
