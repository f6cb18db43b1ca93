/*
 * Builds an About dialog holding an icon header, a four-row text block and a close button. The
 * constructor creates every component and layout object, then buildLayout sets texts, borders and
 * nesting; an exception there is only printed, leaving the dialog partly built. Both the window's
 * close control and the button end in closeDialog, which disposes the dialog.
 */
package com.velronia.log.view;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import unnamed.StringDecoder;

public class AboutDialog extends JDialog implements ActionListener {
  JPanel rootPanel = new JPanel();
  BorderLayout contentLayout;
  JPanel bodyPanel;
  BorderLayout bodyLayout;
  JPanel buttonPanel;
  FlowLayout buttonLayout;
  JPanel headerPanel;
  JLabel iconLabel;
  ImageIcon icon;
  JPanel textPanel;
  GridLayout rowLayout;
  JLabel lineOneLabel;
  JLabel lineTwoLabel;
  JLabel lineThreeLabel;
  JLabel lineFourLabel;
  /**
   * These strings are copied into the labels once, inside buildLayout, so assigning them after
   * construction does not change the shown text.
   */
  String lineFour = "", lineOne = "", lineThree = "", lineTwo = "";
  JButton closeButton;

  //Construct the dialog
  public AboutDialog(Frame frame) {
    super(frame);
    bodyPanel = new JPanel();
    buttonPanel = new JPanel();
    headerPanel = new JPanel();
    textPanel = new JPanel();
    closeButton = new JButton();
    iconLabel = new JLabel();
    lineOneLabel = new JLabel();
    lineTwoLabel = new JLabel();
    lineThreeLabel = new JLabel();
    lineFourLabel = new JLabel();
    icon = new ImageIcon();
    contentLayout = new BorderLayout();
    bodyLayout = new BorderLayout();
    buttonLayout = new FlowLayout();
    rowLayout = new GridLayout();
    // Turns on window event delivery so processWindowEvent receives WINDOW_CLOSING even though no
    // WindowListener is registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      buildLayout();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  //Overridden so the dialog is closed when the window is closing
  @Override
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      closeDialog();
    }
    super.processWindowEvent(e);
  }

  //Close the dialog
  void closeDialog() {
    dispose();
  }

  //Build layout
  private void buildLayout() throws Exception {
    // The image path is resolved against the LogServerFrame class; any exception here aborts the
    // rest of buildLayout and is only printed by the constructor.
    icon = new ImageIcon(LogServerFrame.class.getResource(StringDecoder.decode( "" ) ));       //$NON-NLS-1$
    iconLabel.setIcon(icon);
    setTitle(StringDecoder.decode( "" ) );  //$NON-NLS-1$
    rootPanel.setLayout(contentLayout);
    bodyPanel.setLayout(bodyLayout);
    buttonPanel.setLayout(buttonLayout);
    headerPanel.setLayout(buttonLayout);
    headerPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    // Four rows and one column give each of the four labels its own row, in the order they are
    // added below.
    rowLayout.setRows(4);
    rowLayout.setColumns(1);
    lineOneLabel.setText(lineOne);
    lineTwoLabel.setText(lineTwo);
    lineThreeLabel.setText(lineThree);
    lineFourLabel.setText(lineFour);
    textPanel.setLayout(rowLayout);
    // The 60-pixel left inset indents the text block relative to the icon header.
    textPanel.setBorder(BorderFactory.createEmptyBorder(10,60,10,10));
    closeButton.setText(StringDecoder.decode( "" )); //$NON-NLS-1$
    closeButton.addActionListener(this);
    headerPanel.add(iconLabel, null);
    bodyPanel.add(headerPanel, StringDecoder.decode( "" ) );        //$NON-NLS-1$
    this.getContentPane().add(rootPanel,null);
    textPanel.add(lineOneLabel, null);
    textPanel.add(lineTwoLabel, null);
    textPanel.add(lineThreeLabel, null);
    textPanel.add(lineFourLabel, null);
    bodyPanel.add(textPanel, StringDecoder.decode( "" ));         //$NON-NLS-1$
    buttonPanel.add(closeButton, null);
    // The root panel is split by BorderLayout constraints, with the button panel and the body
    // panel placed in the regions named by these decoded strings.
    rootPanel.add(buttonPanel, StringDecoder.decode( "" ) );         //$NON-NLS-1$
    rootPanel.add(bodyPanel, StringDecoder.decode( "" ));    //$NON-NLS-1$
    this.setResizable(true);
  }

  //Close button pressed
  @Override
  public void actionPerformed(ActionEvent e) {
    // Only closeButton registers this listener, and the source check keeps any other action source
    // from closing the dialog.
    if (e.getSource() == closeButton) {
      closeDialog();
    }
  }
}
