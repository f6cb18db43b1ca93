/*
 * A panel with a title label above a row that holds a progress bar and a total-memory label,
 * refreshed every second by a Swing Timer created and started at construction. Each tick reads the
 * heap's total and free bytes. It sets the bar's maximum to the total in KB and its value to the
 * free KB, and writes the free percentage plus percentSuffix as the bar text. It writes
 * labelPrefix and the total, in units of 1024000 bytes, into the label. setMonitoring pauses or
 * resumes the timer and can hide the bar.
 */
package com.velronia.w.dragdrop.status;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import unnamed.StringDecoder;

public class MemoryProgressPanel
      extends JPanel {
   private BorderLayout outerLayout = new BorderLayout();
   private JLabel titleLabel;
   private JPanel barPanel;
   private final int refreshMillis = 1000;
   private BorderLayout innerLayout;
   private JLabel totalLabel;
   private Timer refreshTimer = null;
   private String labelPrefix = "";
   private String percentSuffix = "";
   /**
    * Reused for both texts and cleared with setLength(0) before each one; Timer callbacks run on
    * the event thread, so only that thread uses it after construction.
    */
   private StringBuffer textBuffer = new StringBuffer(512);

   private JProgressBar memoryBar = new JProgressBar();

   public void setPercentSuffix(String percentSuffix) {
      this.percentSuffix = percentSuffix;
   }

   private void updateMemory() {

      long totalMemory = Runtime.getRuntime().totalMemory();
      long freeMemory = Runtime.getRuntime().freeMemory();

      textBuffer.setLength(0);
      // Multiplying before dividing keeps the percentage from truncating to 0; 300 MB free of 512
      // MB gives 58.
      textBuffer.append( (int) ( (freeMemory * 100) / totalMemory)).append(StringDecoder.decode(""
            )).append(percentSuffix);

      // Kilobytes keep both values within int range; a 4 GB heap in bytes would overflow, but as
      // 4194304 KB it fits.
      memoryBar.setMaximum( (int) (totalMemory / 1024));
      memoryBar.setValue( (int) (freeMemory / 1024));

      memoryBar.setString(textBuffer.toString());

      //Update the total memory display
      textBuffer.setLength(0);
      // Divides by 1024000, so a heap of 536870912 bytes shows as 524.
      int te = (int) (totalMemory / 1024000);
      textBuffer.append(labelPrefix).append(StringDecoder.decode("")).append(te).append(StringDecoder.decode(""
            ));
      totalLabel.setText(textBuffer.toString());

   }

   public String getPercentSuffix() {
      return percentSuffix;
   }

   public void setMonitoring(boolean active, boolean onlyShowText) {

      // Bar visibility changes even when no timer exists.
      memoryBar.setVisible(!onlyShowText);

      // The timer is null only if initComponents threw before creating it.
      if (refreshTimer == null)
         return;

      // A timer that is already running is not restarted; stopping one that is already stopped has
      // no effect.
      if (active && !refreshTimer.isRunning())
         refreshTimer.start();
      else if (!active)
         refreshTimer.stop();
   }

   public String getLabelPrefix() {
      return labelPrefix;
   }

   public void setLabelPrefix(String labelPrefix) {
      this.labelPrefix = labelPrefix;
   }

   public void setTitle(String title) {
      setTitleText(title);
   }

   public void setTitleText(String title) {
      titleLabel.setText(title);
   }

   public void setTotalText(String text) {
      totalLabel.setText(text);
   }

   private void initComponents()
         throws Exception {
      titleLabel.setText(StringDecoder.decode(""));
      titleLabel.setFont(new java.awt.Font(StringDecoder.decode(""), 1, 10));
      this.setLayout(outerLayout);
      memoryBar.setPreferredSize(new java.awt.Dimension(70, 10));
      barPanel.setLayout(innerLayout);
      barPanel.setPreferredSize(new java.awt.Dimension(180, 14));
      totalLabel.setFont(new java.awt.Font(StringDecoder.decode(""), 1, 10));
      totalLabel.setText(StringDecoder.decode(""));
      add(titleLabel, StringDecoder.decode(""));
      add(barPanel, StringDecoder.decode(""));
      barPanel.add(memoryBar, StringDecoder.decode(""));
      barPanel.add(totalLabel, StringDecoder.decode(""));

      //Monitor the memory using this timer
      refreshTimer = new Timer(refreshMillis, new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            updateMemory();
         }
      }
      );

      // Monitoring starts at once, but the first update comes only after one interval, so for
      // about a second the label shows its initial text.
      refreshTimer.start();
      memoryBar.setStringPainted(true);
   }

   /**
    * The components are created before initComponents, which configures them; an exception is
    * printed and construction still finishes, possibly with a partly set up panel.
    */
   public MemoryProgressPanel() {
      titleLabel = new JLabel();
      barPanel = new JPanel();
      innerLayout = new BorderLayout();
      totalLabel = new JLabel();
      this.setPreferredSize(new java.awt.Dimension(10, 20));
      try {
         initComponents();
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

}
