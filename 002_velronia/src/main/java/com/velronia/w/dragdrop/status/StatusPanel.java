/*
 * A panel with a title label on top and, below it, a row with a value label and a bordered message
 * label, each with a fixed preferred size and a bold 10-point font. Title and value are plain
 * setters meant for the event thread. setMessage can be called from any thread, because it applies
 * the label update on the Swing event thread.
 */
package com.velronia.w.dragdrop.status;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import unnamed.StringDecoder;

/*****************************************************************************************
*         
*   <B>Description</B>               
*         
*   Status panel
*         
****************************************************************************************/
public class StatusPanel extends JPanel {
   private BorderLayout outerLayout = new BorderLayout();
   private JLabel titleLabel;
   private JPanel innerPanel;
   private BorderLayout innerLayout;
   private JLabel valueLabel;
   private JLabel messageLabel;

   public void setValueText(String text) {
      valueLabel.setText(text);
   }

   /**
    * Assumes every label, the inner panel and the inner layout already exist; the constructor
    * creates them first.
    */
   private void initComponents()
         throws Exception {
      titleLabel.setText(StringDecoder.decode(""));
      titleLabel.setFont(new java.awt.Font(StringDecoder.decode(""), 1, 10));
      this.setLayout(outerLayout);
      valueLabel.setPreferredSize(new java.awt.Dimension(70, 10));
      innerPanel.setLayout(innerLayout);
      innerPanel.setPreferredSize(new java.awt.Dimension(180, 14));
      messageLabel.setFont(new java.awt.Font(StringDecoder.decode(""), 1, 10));
      messageLabel.setText(StringDecoder.decode(""));
      add(titleLabel, StringDecoder.decode(""));
      add(innerPanel, StringDecoder.decode(""));
      innerPanel.add(valueLabel, StringDecoder.decode(""));
      innerPanel.add(messageLabel, StringDecoder.decode(""));
      messageLabel.setBorder(new EtchedBorder());
   }

   public void setTitle(String title) {
      titleLabel.setText(title);
   }

   /**
    * Same as setTitle.
    */
   public void setCaption(String title) {
      setTitle(title);
   }

   /**
    * Updates the message
    */
   public void setMessage(String message) {
      // A final copy so the anonymous Runnable can capture the message.
      final String m = message; 
      Runnable worker = new Runnable()
      {
         public void run()
         {
            messageLabel.setText(m);
         }
      };
      // On the event thread, the text changes at once, so a caller reading the label next sees it.
      // Otherwise the update is queued behind pending events, and calls from one thread still take
      // effect in call order.
      if (SwingUtilities.isEventDispatchThread())
      {
         worker.run();
      } else
      {
         SwingUtilities.invokeLater(worker);
      }


   }

   /**
    * Creates all components before initComponents configures them; an exception there is printed,
    * and the panel is still built.
    */
   public StatusPanel() {
      titleLabel = new JLabel();
      valueLabel = new JLabel();
      innerPanel = new JPanel();
      innerLayout = new BorderLayout();
      messageLabel = new JLabel();

      this.setPreferredSize(new java.awt.Dimension(10, 20));
      try {
         initComponents();
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

}
