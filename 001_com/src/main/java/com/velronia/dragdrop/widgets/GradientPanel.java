/*
 * Fills the whole panel with a vertical gradient, starting at the top colour at y 0 and ending at
 * the bottom colour at the panel's height. setColors replaces both colours but does not repaint.
 */
package com.velronia.dragdrop.widgets;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class GradientPanel extends JPanel {

     private Color topColor = new Color( 254,255,205);
     private Color bottomColor = new Color( 255,220,175);

     public GradientPanel() {
     }

     protected void paintComponent( Graphics g) {
	super.paintComponent( g);

	Graphics2D g2d = (Graphics2D)g;

	g2d.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

	// Get width and height.
	int w = getWidth();
	int h = getHeight();

	// Both end points have x 0, so the colour changes only from top to bottom.
	GradientPaint gp = new GradientPaint( 0,0, topColor, 0,h, bottomColor);

	g2d.setPaint( gp);
	g2d.fillRect( 0,0, w,h);

     }

     public void setColors( Color tColor, Color bColor) {
	topColor = tColor;
	bottomColor = bColor;
     }
}
