/*
 * Shows a label drawn over a diagonal gradient, with a band at the bottom and white text at the
 * top.
 */
package com.velronia.dragdrop.gradient;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class GradientLabel extends JLabel {

     Color topColor = new Color( 0,0,128);
     /**
      * Captures the label's default background at construction, which is then used as the
      * gradient's end colour.
      */
     Color bottomColor = getBackground();

     public GradientLabel() {
	setForeground( Color.WHITE);
	setVerticalTextPosition( SwingConstants.TOP);
     }

     /**
      * Changes only the fields. Nothing is repainted, so the caller must repaint to see the swap.
      */
     public void swapColors() {
	Color t = topColor;
	topColor = bottomColor;
	bottomColor = t;
     }

     public void setTopColor( Color tColor) {
	topColor = tColor;
     }

     public void setBottomColor( Color tColor) {
	bottomColor = tColor;
     }

     public void paint( Graphics g) {

	Graphics2D g2d = (Graphics2D)g;

	Rectangle rect = getVisibleRect();
	Paint currentPaint = g2d.getPaint();

	// The gradient runs from the top-left corner of the visible area toward the point at its width
	// and height.
	GradientPaint gradPaint = new GradientPaint( rect.x, rect.y, topColor, (int)rect.getWidth(), (int)rect.getHeight(), bottomColor);

	g2d.setPaint( gradPaint);
	g2d.fill( rect);
	// Restores the earlier paint so that later drawing is not affected by the gradient.
	g2d.setPaint( currentPaint);

	// Draw a line at the bottom
	Rectangle bRect = new Rectangle( rect.x, ((int)rect.getHeight()-2), (int)rect.getWidth(), (int)rect.getHeight());
	g.setColor( topColor);
	g2d.fill( bRect);

	// The label's own text and icon are drawn last, on top of the gradient.
	super.paint( g);

     }
}
