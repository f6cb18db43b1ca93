/*
 * A dialog that collects search text, an optional option string and a from/to date range, then
 * passes them to a SearchListener. The constructor stores its arguments first, because buildLayout
 * reads fileName, daysBack and showOption. After buildLayout runs, the grid is installed as the
 * dialog's widget. Pressing search disables both buttons, shows a wait cursor and calls the
 * listener. setBusy lets the caller switch the cursor back.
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

import unnamed.StringDecoder;

public class DateRangeDialog extends DialogBox
{

  /**
   * These are row indices into the grid. ROW_STATUS is the highest, so buildLayout sizes the grid
   * as ROW_STATUS + 1 rows.
   */
  private static final int ROW_IMAGE = 0;

  private static final int ROW_NAME = 1;

  private static final int ROW_SEARCH = 2;

  private static final int ROW_FROM = 3;

  private static final int ROW_TO = 4;

  private static final int ROW_OPTION = 5;

  private static final int ROW_BUTTONS = 6;

  private static final int ROW_STATUS = 7;

  private String fileName;

  private int daysBack;

  private Grid layout;

  private Button searchButton = new Button(StringDecoder.decode(""));

  private Button closeButton = new Button(StringDecoder.decode(""));

  private TextBox optionBox = new TextBox();

  private TextBox nameBox = new TextBox();

  private TextBox searchBox = new TextBox();

  private SearchListener listener;

  private DateBox fromDate = new DateBox();

  private DateBox toDate = new DateBox();

  /**
   * When false, the option label and box are never placed in the grid, so that row stays blank.
   */
  private boolean showOption = true;

  private Label statusLabel = new Label();

  public DateRangeDialog( SearchListener listener, String targetName, boolean showOptionBox, int initDaysBack )
  {
    this.listener = listener;
    this.showOption = showOptionBox;
    this.fileName = targetName;
    this.daysBack = initDaysBack;
    setText(StringDecoder.decode(""));
    buildLayout();
    setWidget(layout);
  }

  private void buildLayout()
  {

    // The grid has eight rows (0 to 7) and two columns, with labels in column 0 and controls in
    // column 1.
    layout = new Grid(ROW_STATUS + 1, 2);
    layout.setStyleName(StringDecoder.decode(""));
    searchButton.setStyleName(StringDecoder.decode(""));
    closeButton.setStyleName(StringDecoder.decode(""));

    searchButton.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event)
      {
        // An empty date box yields 0 instead of null, so the listener always gets a long. For
        // example, clearing both boxes sends 0 and 0.
        long start = fromDate.getValue() == null ? 0L : fromDate.getValue().getTime();
        long endTime = toDate.getValue() == null ? 0L : toDate.getValue().getTime();
        statusLabel.setText(StringDecoder.decode(""));
        // Both buttons are disabled before the listener call, so a second click cannot start
        // another search or close the dialog meanwhile.
        searchButton.setEnabled(false);
        closeButton.setEnabled(false);
        setBusy( true);
        listener.onSearch(searchBox.getText(), optionBox.getText(), start, endTime);
      }
    });

    closeButton.addClickHandler(new ClickHandler() {
      public void onClick(ClickEvent event)
      {
        hide();
      }
    });

    HTML helpHtml = new HTML();
    helpHtml.setHTML(StringDecoder.decode(""));

    Image img = new Image();
    img.setUrl(StringDecoder.decode(""));
    img.setTitle(StringDecoder.decode(""));
    img.addStyleName(StringDecoder.decode(""));

    String s1 = fileName;

    // A null or empty target name becomes an empty string, so setText never receives null.
    if( fileName == null || fileName.isEmpty())
    {
      s1 = "";
    }

    nameBox.setText(s1);
    // The target name is only shown here; the search handler never reads this box.
    nameBox.setReadOnly( true);
    nameBox.addStyleName(StringDecoder.decode(""));

    layout.setWidget( ROW_NAME, 0, new Label(StringDecoder.decode("")));
    layout.setWidget( ROW_NAME, 1, nameBox);

    layout.setWidget( ROW_IMAGE, 0, img);
    layout.setWidget( ROW_IMAGE, 1, helpHtml);

    layout.setWidget( ROW_SEARCH, 0, new Label(StringDecoder.decode("")));
    layout.setWidget( ROW_SEARCH, 1, searchBox);

    // 86400000 ms is one day, and the L suffix keeps the product in long. With daysBack 3, the
    // from date is now minus 259200000 ms, and the to date is now.
    Date dt = new Date(System.currentTimeMillis() - 86400000L * daysBack);
    fromDate.setValue(dt);
    toDate.setValue(new Date());

    layout.setWidget( ROW_FROM, 0, new Label(StringDecoder.decode("")));
    layout.setWidget( ROW_FROM, 1, fromDate);

    layout.setWidget( ROW_TO, 0, new Label(StringDecoder.decode("")));
    layout.setWidget( ROW_TO, 1, toDate);

    if(showOption)
    {
      layout.setWidget( ROW_OPTION, 0, new Label(StringDecoder.decode("")) );
      layout.setWidget( ROW_OPTION, 1, optionBox);
    }

    layout.setWidget( ROW_BUTTONS, 0, searchButton);
    layout.setWidget( ROW_BUTTONS, 1, closeButton);

    // Column 0 of the status row is left empty.
    layout.setWidget( ROW_STATUS, 1, statusLabel);

    statusLabel.setText(StringDecoder.decode(""));

  }

  /**
   * This uses the browser's alert, which blocks until the user dismisses it.
   */
  public void showAlert(String message)
  {
    Window.alert(message);
  }

  /**
   * true sets the wait cursor on the grid element and false restores the default cursor. The
   * search handler calls this with true.
   */
  public void setBusy( boolean b)
  {
    if(b)
    {
      layout.getElement().getStyle().setCursor(Style.Cursor.WAIT);
    }
    else
    {
      layout.getElement().getStyle().setCursor(Style.Cursor.DEFAULT);
    }
  }

}
