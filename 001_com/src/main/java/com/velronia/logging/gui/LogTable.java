package com.velronia.logging.gui;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.velronia.log.view.EventRow;

/**
 * The table of both LogServerFrames: one row a log entry (or event); column 1 holds the elapsed time,
 * column 5 the entry.
 */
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
		return add(entry.getStartTime(), entry.getEndTime(), entry.getDuration(), entry.getHostAddress2(), entry.getName(), entry.getMessage(), entry);
	}

	/** Adds a row for the event and returns its index. */
	public int addRow(EventRow row) {
		return add(row.getStartTime(), row.getEndTime(), row.getDuration(), row.getHostAddress2(), row.getThread(), row.getMessage(), row);
	}

	private int add(long start, long end, long duration, String host, String name, String message, Object entry) {
		model.addRow(new Object[] { start + "", end == -1 ? "" : duration + "", host, name, message, entry });
		return model.getRowCount() - 1;
	}

	public void clearRows() {
		model.setRowCount(0);
	}
}
