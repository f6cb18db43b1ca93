/*
 * Declares operations a table exposes: row selection, data retrieval, ending edits and copying a
 * row.
 */
package com.velronia.grid;

public interface TableActions {
	public void selectRow( int row);
	public void getData();
	
	public void stopEditing();
	
	public void copyRow();
};
