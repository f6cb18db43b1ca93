package com.velronia.log.view;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The table of LogServerFrame: one row an event; column 1 holds the duration, column 5 the event. */
public class EventTable extends JTable {

	private final DefaultTableModel model;

	public EventTable() {
		model = new DefaultTableModel(new Object[] { "Start", "Duration", "Host", "Thread", "Message", "Event" }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		setModel(model);
	}

	/** Adds a row for the event and returns its index. */
	public int addRow(EventRow row) {
		model.addRow(new Object[] { row.getStartTime() + "", row.getEndTime() == -1 ? "" : row.getDuration() + "",
				row.getHostAddress2(), row.getThread(), row.getMessage(), row });
		return model.getRowCount() - 1;
	}

	public void clearRows() {
		model.setRowCount(0);
	}
}
