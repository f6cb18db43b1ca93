/*
 * Draws the JVM's heap use with the Runtime figures: total and used kilobytes as text, ten stacked
 * bars for the share of memory that is free, and a scrolling plot of past free-memory readings.
 * start launches a low-priority thread that runs run. That thread rebuilds the offscreen buffer
 * whenever the size changes and requests a repaint every refreshDelay milliseconds. paint draws
 * into that buffer and then copies it to the screen. The worker field links the two: clearing it
 * with stop makes the loop end on its next check.
 */
package com.velronia.dragdrop.widgets;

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

/** Panel that periodically draws the free heap memory as bars and as a scrolling history plot. */
public class MemoryGraph extends JPanel implements Runnable {

    /**
     * Time between repaints, in milliseconds.
     */
    public long refreshDelay = 1000;

    /**
     * The minimum, maximum and preferred sizes are all the same, so layouts keep the panel at 135
     * by 80.
     */
    public Dimension getMinimumSize() {
	return getPreferredSize();
    }

    public Dimension getMaximumSize() {
	return getPreferredSize();
    }

    public Dimension getPreferredSize() {
	return new Dimension(135, 80);
    }

    public void start() {
	worker = new Thread(this);
	worker.setPriority(Thread.MIN_PRIORITY);
	worker.setName( StringDecoder.decode(""));
	worker.start();
    }

    public synchronized void stop() {
	worker = null;
	notify();
    }

    public Thread worker;

    private Font font;

    private Runtime runtime;
    private BufferedImage buffer;
    private Graphics2D offscreenGraphics;

    private Rectangle plotBounds;
    private Rectangle2D filledBar, emptyBar;
    private Line2D gridLine;

    private Color gridColor, barColor;

    private int[] history;
    private int historyIndex;
    private int panelWidth, panelHeight, ascent, descent;
    private int scrollOffset;

    private String usedText;

    public void run() {
	Thread me = Thread.currentThread();

	// Sleeps in 500 ms steps before drawing begins, because the buffer needs a shown panel with a
	// width. An interrupt here returns at once.
	while (worker == me && !isShowing() || getSize().width == 0)
	    try {
		Thread.sleep(500);
	    } catch (InterruptedException e) {
		return;
	    }

	while (worker == me && isShowing()) {
	    Dimension d = getSize();
	    // The offscreen image and font metrics are rebuilt only when the size changes. Until this
	    // first happens, paint draws nothing.
	    if ((d.width != panelWidth) || (d.height != panelHeight)) {
		panelWidth = d.width;
		panelHeight = d.height;
		buffer = (BufferedImage) createImage(panelWidth, panelHeight);
		offscreenGraphics = buffer.createGraphics();
		offscreenGraphics.setFont(font);
		FontMetrics fm = offscreenGraphics.getFontMetrics(font);
		ascent = fm.getAscent();
		descent = fm.getDescent();
	    }

	    repaint();
	    try {
		Thread.sleep(refreshDelay);
	    } catch (InterruptedException e) {
		break;
	    }
	}
	// Clearing worker when the loop ends lets a later call to start launch a new thread.
	worker = null;
    }

    public void paint(Graphics g) {
	int graphX, graphY, graphWidth, graphHeight;
	int sectionWidth, sectionHeight, y;
	float freeMemory, totalMemory;
	float barTop, barAreaHeight, barHeight, barWidth;
	// Returns until run has created the offscreen buffer.
	if (offscreenGraphics == null)
	    return;

	int usedMemory;

	offscreenGraphics.setBackground(getBackground());
	offscreenGraphics.clearRect(0, 0, panelWidth, panelHeight);

	freeMemory = runtime.freeMemory();
	totalMemory = runtime.totalMemory();

	offscreenGraphics.setColor(Color.green);
	offscreenGraphics.drawString(((int) totalMemory / 1024) + StringDecoder.decode(""), 4, ascent + 0.5f);
	usedMemory = (int) (totalMemory - freeMemory);
	usedText = (usedMemory / 1024) + StringDecoder.decode( "");
	offscreenGraphics.drawString(usedText, 4, panelHeight - descent);

	// The bars and the plot sit between a text line at the top and one at the bottom, each ascent
	// plus descent high.
	barTop = ascent + descent;
	barAreaHeight = panelHeight - barTop * 2 - 0.5f;
	barHeight = barAreaHeight / 10;
	barWidth = 20f;

	offscreenGraphics.setColor(barColor);
	// Gives the number of filled bars, from 0 to 10. For example, 30 MB free out of 100 MB total
	// gives 0.3 × 10 = 3 filled bars at the top, and the other 7 are drawn in green.
	int barValue = (int) ((freeMemory / totalMemory) * 10);
	int i;
	for (i = 0; i < barValue; i++) {
	    filledBar.setRect(5, barTop + i * barHeight, barWidth, barHeight - 1);
	    offscreenGraphics.fill(filledBar);
	}
	offscreenGraphics.setColor(Color.green);
	for (; i < 10; i++) {
	    emptyBar.setRect(5, barTop + i * barHeight, barWidth, barHeight - 1);
	    offscreenGraphics.fill(emptyBar);
	}

	offscreenGraphics.setColor(gridColor);

	graphX = 30;
	graphY = (int) barTop;
	// The plot starts at x 30, right of the bars, and ends 5 pixels from the right edge. At the
	// preferred width of 135 it is 100 pixels wide.
	graphWidth = panelWidth - graphX - 5;
	graphHeight = (int) barAreaHeight;
	plotBounds.setRect(graphX, graphY, graphWidth, graphHeight);
	offscreenGraphics.draw(plotBounds);

	sectionHeight = graphHeight / 10;
	for (y = graphY; y <= graphHeight + graphY; y += sectionHeight) {
	    gridLine.setLine(graphX, y, graphX + graphWidth, y);
	    offscreenGraphics.draw(gridLine);
	}

	// Vertical grid lines scroll one pixel to the left on each paint
	sectionWidth = graphWidth / 15;
	if (scrollOffset == 0)
	    scrollOffset = sectionWidth;
	for (int x = graphX + scrollOffset; x < graphX + graphWidth; x += sectionWidth) {
	    gridLine.setLine(x, graphY, x, graphY + graphHeight);
	    offscreenGraphics.draw(gridLine);
	}
	scrollOffset--;

	// The first paint only allocates the history, one entry per pixel of plot width, so no plot
	// line appears until the next paint.
	if (history == null) {
	    history = new int[graphWidth];
	    historyIndex = 0;
	} else if (history.length == graphWidth) {
	    offscreenGraphics.setColor(Color.yellow);

	    // Each sample is a y coordinate for the free share, so more free memory puts the point
	    // lower in the plot.
	    history[historyIndex] = (int) (graphY + graphHeight * (freeMemory / totalMemory));
	    // Samples 0 to historyIndex-1 are drawn from left to right, ending one pixel left of the
	    // plot's right edge. Equal neighbours are drawn as one pixel, and different ones are
	    // joined by a line.
	    int xpos = graphX + graphWidth - historyIndex;
	    for (i = 0; i < historyIndex; i++) {
		if (i != 0) {
		    if (history[i] != history[i - 1]) {
			offscreenGraphics.drawLine(xpos - 1, history[i - 1], xpos, history[i]);
		    } else {
			offscreenGraphics.fillRect(xpos, history[i], 1, 1);
		    }
		}
		xpos++;
	    }
	    // When the index reaches length minus 2 (98 for a width of 100), all entries shift one
	    // place left and the index steps back. The history then works as a fixed-size sliding
	    // window.
	    if (historyIndex + 2 == history.length) {
		for (i = 1; i < historyIndex; i++)
		    history[i - 1] = history[i];
		historyIndex--;
	    } else
		historyIndex++;

	} else {
	    // The plot width changed: keep as much of the old history as fits
	    int[] newHistory = null;
	    // When the new width is larger, the older samples are kept from the start of the array.
	    // Otherwise the newest samples that fit are kept, and the index is set to width minus 2.
	    // No sample is recorded on this paint.
	    if (historyIndex < graphWidth) {
		newHistory = new int[historyIndex];
		System.arraycopy(history, 0, newHistory, 0, newHistory.length);
	    } else {
		newHistory = new int[graphWidth];
		System.arraycopy(history, history.length - newHistory.length, newHistory, 0, newHistory.length);
		historyIndex = newHistory.length - 2;
	    }
	    history = new int[graphWidth];
	    System.arraycopy(newHistory, 0, history, 0, newHistory.length);
	}
	// super.paint is not called, so the copied buffer covers the whole panel.
	g.drawImage(buffer, 0, 0, this);
    }

    /**
     * Creates the shapes once and reuses them on every paint, so drawing allocates no new
     * geometry.
     */
    public MemoryGraph() {
	font = new Font( StringDecoder.decode(""), Font.PLAIN, 11);
	runtime = Runtime.getRuntime();

	plotBounds = new Rectangle();
	filledBar = new Rectangle2D.Float();
	emptyBar = new Rectangle2D.Float();
	gridLine = new Line2D.Float();

	gridColor = new Color(46, 139, 87);
	barColor = new Color(0, 100, 0);
	setBackground(Color.black);
    }
}
