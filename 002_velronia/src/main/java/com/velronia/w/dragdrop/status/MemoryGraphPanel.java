/*
 * A fixed 135x80 panel that shows JVM heap use. It draws the total heap in KB and the used heap in
 * KB, a ten-segment bar, and a scrolling graph of the free-memory fraction. startUpdates runs a
 * background thread that waits until the panel is shown. The thread then rebuilds an off-screen
 * image whenever the panel size changes and requests a repaint every refreshInterval ms. paint
 * draws everything into that image, records one sample and copies the image to the screen. The
 * thread sets width, height, the buffer and the font metrics; paint owns the sample history and
 * the scroll offset.
 */
package com.velronia.w.dragdrop.status;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import unnamed.StringDecoder;

/**
 * Class MemoryGraphPanel is a component that monitors free memory of
 * the runtime environment.
 *
 */
public class MemoryGraphPanel extends JPanel implements Runnable {
   /**
    * Sleep in ms between repaints; it is read on each pass of the loop, so a change applies after
    * the current sleep.
    */
   public long refreshInterval = 1000L;
   private Runtime runtime = Runtime.getRuntime();
   private int width, height, ascent;
   private int descent;
   private BufferedImage buffer;
   private Graphics2D bufferGraphics;
   private Rectangle graphRect = new Rectangle();
   private Line2D gridLine;
   private Rectangle2D freeMemoryBar = new Rectangle2D.Float();
   private Rectangle2D usedMemoryBar = new Rectangle2D.Float();
   private Font font = new Font(StringDecoder.decode(""), Font.PLAIN, 11);
   private Color borderColor = new Color(46, 139, 87);
   private Color barColor = new Color(0, 100, 0);
   private String memoryText;
   /**
    * The run loop continues only while this field refers to its own thread, so setting it to null
    * or to another thread ends that loop.
    */
   public Thread updateThread;
   /**
    * Holds a plotted y pixel for each graph column; sampleIndex is the slot written on the next
    * paint.
    */
   private int[] samples;
   private int sampleIndex;
   /**
    * Position of the first vertical grid line past the graph's left edge; it decreases by one on
    * each paint, so the grid scrolls left.
    */
   private int scrollOffset;

   public MemoryGraphPanel() {
      gridLine = new Line2D.Float();
      setBackground(Color.black);
   }

   public Dimension getPreferredSize() {
      return new Dimension(135, 80);
   }

   public Dimension getMinimumSize() {
      return getPreferredSize();
   }

   public Dimension getMaximumSize() {
      return getPreferredSize();
   }

   public void paint(Graphics g) {
      // paint draws nothing until run has created the buffer and its graphics.
      if (bufferGraphics == null) { return; }
      bufferGraphics.setBackground(getBackground());
      bufferGraphics.clearRect(0, 0, width, height);
      float memk;
      {
         float freek = runtime.freeMemory();
         float totalk = runtime.totalMemory();
         int memper;
         bufferGraphics.setColor(Color.green);
         bufferGraphics.drawString(String.valueOf((int) (totalk / 1024)) + StringDecoder.decode("") , 4, ascent + 0.5f);
         memk = totalk - freek;
         memoryText = String.valueOf((int) (memk / 1024)) + StringDecoder.decode("");
         bufferGraphics.drawString(memoryText, 4, height - descent);
         // One text line is reserved at the top and one at the bottom; with ascent 11, descent 3
         // and height 80, top is 14, bottom is 51.5 and each segment is 5.15 pixels.
         float top = ascent + descent;
         float bottom = height - (top * 2) - 0.5f;
         float barHeight = (bottom) / 10;
         float barWidth = 20;
         bufferGraphics.setColor(barColor);
         {
         int mem;
         // The number of dark segments is the free fraction truncated to tenths; for example, 37
         // MB free of 64 MB gives 5 dark segments on top and 5 green ones below.
         memper = (int) ((freek / totalk) * 10);
            for(mem = 0; mem < memper; mem++) {
               freeMemoryBar.setRect(5, top + (mem * barHeight), barWidth, barHeight -   1);
               bufferGraphics.fill(freeMemoryBar);
            }
            bufferGraphics.setColor(Color.green);
            for(mem = memper; mem < 10; mem++) {
               usedMemoryBar.setRect(5, top + (mem * barHeight), barWidth, barHeight -   1);
               bufferGraphics.fill(usedMemoryBar);
            }
         }
         bufferGraphics.setColor(borderColor);
         int graphX = 30;
         int graphY = (int) top;
         int graphW = width - graphX - 5;
         int graphH = (int) bottom;
         graphRect.setRect(graphX, graphY, graphW, graphH);
         bufferGraphics.draw(graphRect);
         {
         int y;
         // Grid spacing is at least one pixel so the loops always advance
         barHeight = Math.max(1, graphH / 10);
            for(y = graphY; y <= graphY + graphH; y = y + (int) barHeight) {
               gridLine.setLine(graphX, y, graphX + graphW, y);
               bufferGraphics.draw(gridLine);
            }
            barWidth = Math.max(1, graphW / 15);
            // At zero the offset jumps back to one grid spacing; with a width of 100 (spacing 6),
            // the first line cycles from graphX+6 down to graphX+1.
            if (scrollOffset == 0) { scrollOffset = (int) barWidth; }
            int x = graphX + scrollOffset;
            for(x = graphX + scrollOffset; x < graphX + graphW; x = x + (int) barWidth) {
               gridLine.setLine(x, graphY, x, graphY + graphH);
               bufferGraphics.draw(gridLine);
            }
            scrollOffset--;
         }
         // The first paint only sizes the history to the graph width, so nothing is plotted until
         // the second paint.
         if (samples == null) {
            samples = new int[graphW];
            sampleIndex = 0;
         } else if (samples.length == graphW) {
            bufferGraphics.setColor(Color.yellow);
            // More free memory plots lower; for example, graphY 14, graphH 51 and half the heap
            // free give y 39.
            samples[sampleIndex] = (int) (graphY + graphH * (freek / totalk));
            // Draws slots 0 to sampleIndex-1, oldest first, with the last one at column
            // graphX+graphW-1; the value just stored is drawn from the next paint.
            int x = graphX + graphW - sampleIndex;
            for(int s = 0; s < sampleIndex; s++) {
               // Slot 0 has no previous point, so it draws nothing, but x still advances.
               if (s != 0) {
                  if (samples[s] != samples[s - 1]) {
                     bufferGraphics.drawLine(x - 1, samples[s - 1], x, samples[s]);
                  } else {
                     bufferGraphics.fillRect(x, samples[s], 1, 1);
                  }
               }
               x++;
            }
            // At length minus 2, slots 1 to sampleIndex-1 shift down one and the index steps back,
            // so the oldest value drops off and the plot scrolls. For example, with 100 slots at
            // index 98, slots 0 to 96 take the old values 1 to 97 and the index becomes 97.
            if (sampleIndex + 2 == samples.length) {
               for(int s = 1; s < sampleIndex; s++) {
                  samples[s - 1] = samples[s];
               }
               sampleIndex--;
            } else {
               sampleIndex++;
            }
         } else {
            // The graph width changed, so the history is rebuilt at the new width. Widening from
            // 100 to 120 at index 60 keeps 60 values at the same index. Shrinking from 100 to 50
            // at index 98 keeps slots 50 to 99 and sets the index to 48.
            int[] newElems = null;
            if (sampleIndex < graphW) {
               //Keep all recorded samples
               newElems = new int[sampleIndex];
               System.arraycopy(samples, 0, newElems, 0, newElems.length);
            } else {
               //Keep only the most recent samples that fit the new width
               newElems = new int[graphW];
               System.arraycopy(samples, samples.length - newElems.length, newElems, 0, newElems.length);
               sampleIndex = newElems.length - 2;
            }
            samples = new int[graphW];
            System.arraycopy(newElems, 0, samples, 0, newElems.length);
         }
      }
      // Copies the finished image to the screen in one step.
      g.drawImage(buffer, 0, 0, this);
   }

   public void startUpdates() {
      updateThread = new Thread(this);
      updateThread.setPriority(Thread.MIN_PRIORITY);
      updateThread.setName(StringDecoder.decode(""));
      updateThread.start();
   }

   /**
    * Clearing updateThread makes the run loop's condition false, so the thread ends after its
    * current sleep.
    */
   public synchronized void stopUpdates() {
      updateThread = null;
      notify();
   }

   public void run() {
      Thread thisThread = Thread.currentThread();
      //Wait while the panel is not displayed
      while (updateThread == thisThread && !isShowing() || getSize().width == 0) {
         try {
            Thread.sleep(500);
         } catch (InterruptedException e) {
            return;
         }
      }
      while (updateThread == thisThread && isShowing()) {
         // Each pass works from the size read here, so width and height match the buffer created
         // in this pass.
         Dimension size = getSize();
         //If the panel's size is not same as the image's size
         if (size.width != width || size.height != height) {
            //Create a new off-screen image
            width = size.width;
            height = size.height;
            buffer = (BufferedImage) createImage(width, height);
            bufferGraphics = buffer.createGraphics();
            bufferGraphics.setFont(font);
            // Metrics come from the buffer's graphics, because paint draws the text there.
            FontMetrics fm = bufferGraphics.getFontMetrics(font);
            ascent = fm.getAscent();
            descent = fm.getDescent();
         }
         //Refresh the data on the panel
         repaint();
         try {
            Thread.sleep(refreshInterval);
         } catch (InterruptedException e) {
            break;
         }
      }
      //Reset the thread variable
      updateThread = null;
   }
}
