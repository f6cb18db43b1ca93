/*
 * Dialog that collects a name query, an optional extra filter and a date range, and hands them to
 * a SearchListener. The constructor creates the input widgets and stores the settings before
 * buildLayout places them in an eight-row, two-column grid addressed by the ROW_ constants.
 * Pressing search turns both dates into epoch milliseconds, disables both buttons, shows a wait
 * cursor through setBusy and calls onSearch. Cancel only hides the dialog.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.datepicker.client.DateBox;

import java.util.Date;

public class SearchDialog extends DialogBox {

	private SearchListener listener;
	private boolean showFilter = true;
	private static final int ROW_ICON = 0;
	private static final int ROW_PATH = 1;
	private static final int ROW_NAME = 2;
	private static final int ROW_SIZE = 3;
	private static final int ROW_TO_DATE = 4;
	private static final int ROW_EXTRA = 5;
	private static final int ROW_BUTTONS = 6;
	private static final int ROW_STATUS = 7;
	private Grid grid;
	private TextBox pathBox;
	private TextBox queryBox;
	private DateBox fromDate;
	private DateBox toDate;
	private TextBox extraBox;
	private Button searchButton = new Button(unnamed.L.m(""));
	private Button cancelButton;
	private Label statusLabel = new Label();
	private String initialPath;
	private int daysBack;

	private void buildLayout() {
		grid = new Grid(8, 2);
		grid.setStyleName(unnamed.L.m(""));

		searchButton.setStyleName(unnamed.L.m(""));
		cancelButton.setStyleName(unnamed.L.m(""));

		searchButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// An empty date box yields 0 instead of a time, so the listener receives 0 for a
				// missing bound.
				long from = (null == fromDate.getValue() ? 0 : fromDate.getValue().getTime());
				long to = (null == toDate.getValue() ? 0 : toDate.getValue().getTime());
				statusLabel.setText(unnamed.L.m(""));
				// Nothing in this class enables these buttons again after a search.
				searchButton.setEnabled(false);
				cancelButton.setEnabled(false);
				setBusy(true);
				listener.onSearch(queryBox.getText(), extraBox.getText(), from, to);
			}
		});

		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				SearchDialog.this.hide();
			}
		});

		HTML inner = new HTML();
		inner.setHTML(unnamed.L.m(""));
		Image image = new Image();
		image.setUrl(unnamed.L.m(""));
		image.setTitle(unnamed.L.m(""));
		image.addStyleName(unnamed.L.m(""));
		String path = initialPath;
		// A null or empty initialPath shows as an empty path box, which is read-only either way.
		if (initialPath == null || initialPath.isEmpty()) {
			path = "";
		}
		pathBox.setText(path);
		pathBox.setReadOnly(true);
		pathBox.addStyleName(unnamed.L.m(""));

		grid.setWidget(ROW_PATH, 0, new Label(unnamed.L.m("")));
		grid.setWidget(ROW_PATH, 1, pathBox);
		grid.setWidget(ROW_ICON, 0, image);

		grid.setWidget(ROW_ICON, 1, inner);
		grid.setWidget(ROW_NAME, 0, new Label(unnamed.L.m("")));
		grid.setWidget(ROW_NAME, 1, queryBox);
		// oneDay is 86,400,000 and fits in an int. The multiplication by daysBack happens in long,
		// so daysBack = 7 sets the start 604,800,000 ms before now, and a negative value puts it
		// in the future.
		long oneDay = 1000 * 60 * 60 * 24;
		Date lastWeek = new Date(new Date().getTime() - oneDay * daysBack);
		fromDate.setValue(lastWeek);
		toDate.setValue(new Date());

		grid.setWidget(ROW_SIZE, 0, new Label(unnamed.L.m("")));
		grid.setWidget(ROW_SIZE, 1, fromDate);
		grid.setWidget(ROW_TO_DATE, 0, new Label(unnamed.L.m("")));
		grid.setWidget(ROW_TO_DATE, 1, toDate);

		// When showFilter is false the extra row stays empty, but extraBox still exists and its
		// empty text is still passed to onSearch.
		if (showFilter) {
			grid.setWidget(ROW_EXTRA, 0, new Label(unnamed.L.m("")));
			grid.setWidget(ROW_EXTRA, 1, extraBox);
		}

		grid.setWidget(ROW_BUTTONS, 0, searchButton);
		grid.setWidget(ROW_BUTTONS, 1, cancelButton);
		grid.setWidget(ROW_STATUS, 1, statusLabel);
		statusLabel.setText(unnamed.L.m(""));
	}

	public SearchDialog(SearchListener listener, String initialPath, boolean showFilter, int daysBack) {
		// Use this opportunity to set the dialog's caption.
		super();
		// These widgets must exist before buildLayout runs, because buildLayout styles them, sets
		// their values and places them in the grid.
		cancelButton = new Button(unnamed.L.m(""));
		extraBox = new TextBox();
		pathBox = new TextBox();
		queryBox = new TextBox();
		fromDate = new DateBox();
		toDate = new DateBox();

		this.listener = listener;
		this.showFilter = showFilter;
		this.initialPath = initialPath;
		this.daysBack = daysBack;
		setText(unnamed.L.m(""));
		buildLayout();
		setWidget(grid);
	}

	public void showAlert(String message) {
		Window.alert(message);
	}

	/**
	 * The wait cursor is set on the grid element only.
	 */
	public void setBusy(boolean busy) {
		if (busy)
			grid.getElement().getStyle().setCursor(Style.Cursor.WAIT);
		else
			grid.getElement().getStyle().setCursor(Style.Cursor.DEFAULT);
	}
}
