package com.velronia.logging.gui;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The table of LogServerFrame: one row a log entry; column 1 holds the elapsed time, column 5 the entry. */
public class LogTable extends JTable {

	private final DefaultTableModel model;

	public LogTable() {
		model = new DefaultTableModel(new Object[] { "Start", "Elapsed", "Host", "Name", "Message", "Entry" }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		setModel(model);
	}

	/** Adds a row for the entry and returns its index. */
	public int addEntry(LogEntry entry) {
		model.addRow(new Object[] { entry.getStartTime() + "", entry.getEndTime() == -1 ? "" : entry.getDuration() + "",
				entry.getHostAddress2(), entry.getName(), entry.getMessage(), entry });
		return model.getRowCount() - 1;
	}

	public void clearRows() {
		model.setRowCount(0);
	}
}
