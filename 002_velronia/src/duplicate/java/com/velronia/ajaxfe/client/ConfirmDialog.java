/*
 * A modal dialog that shows an HTML message above two buttons and reports the user's choice to a
 * DialogResultListener. The constructor stores the listener, builds the layout and then installs
 * the dock panel as the dialog's widget. Each button handler passes the construction-time code to
 * the listener and then hides the dialog.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

import unnamed.StringDecoder;

public class ConfirmDialog extends DialogBox
{
  private HTML messageHtml;

  private DockPanel dockPanel;

  /**
   * Both click handlers read this field when clicked, so it must be set before either button is
   * pressed.
   */
  private DialogResultListener listener;
  
  
  /**
   * The code parameter is final because the two anonymous handlers capture it and hand it back to
   * the listener.
   */
  private void buildLayout( String message, final int code)
  {
    dockPanel = new DockPanel();

    messageHtml = new HTML(message);

    Button confirmButton = new Button(StringDecoder.decode(""));
    Button dismissButton = new Button(StringDecoder.decode(""));

    confirmButton.addClickHandler(new ClickHandler() {
      
      @Override
      public void onClick(ClickEvent arg0)
      {
        listener.onConfirm( code, "");
        // The listener is notified before the dialog hides.
        hide();
      }
    });


    dismissButton.addClickHandler(new ClickHandler() {
      
      @Override
      public void onClick(ClickEvent arg0)
      {
        listener.onDismiss( code);
        hide();
      }
    });

    
    VerticalPanel vp = new VerticalPanel();
    vp.setStyleName(StringDecoder.decode(""));

    messageHtml.setStyleName(StringDecoder.decode(""));
    confirmButton.setStyleName(StringDecoder.decode(""));
    dismissButton.setStyleName(StringDecoder.decode(""));
    

    vp.add(messageHtml);

    FlowPanel buttonPanel = new FlowPanel();
    buttonPanel.add(confirmButton);
    buttonPanel.add(dismissButton);
    
    // The message column is docked north and the button row south, so the buttons sit under the
    // text.
    dockPanel.add(vp, DockPanel.NORTH);
    dockPanel.add(buttonPanel, DockPanel.SOUTH);

  
  }
  
  public ConfirmDialog( DialogResultListener listener, int code, String caption, String message)
  {
    // autoHide is off and modal is on, so clicking outside neither closes the dialog nor reaches
    // other widgets.
    super( false, true);
    this.listener = listener;
    setText(StringDecoder.decode(""));
    buildLayout(message, code);
    // This must follow buildLayout, because dockPanel is null until that method runs.
    setWidget(dockPanel);
  }

}
