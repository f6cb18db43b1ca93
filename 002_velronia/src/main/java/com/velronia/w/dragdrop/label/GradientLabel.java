/*
 * A JLabel that paints its own background before its text. It fills a diagonal gradient from
 * primaryColor at the visible rectangle's origin to secondaryColor at its far corner, then a
 * primaryColor strip along the bottom edge. The color setters and swapColors only change fields,
 * so a repaint is needed to show the change.
 */
package com.velronia.w.dragdrop.label;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class GradientLabel extends JLabel
{
	Color primaryColor, secondaryColor;

	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		Rectangle rect = this.getVisibleRect();
		Paint origPaint = g2.getPaint();
		// The end point treats width and height as coordinates, so a 200x20 rectangle at (0,0)
		// gets a gradient from (0,0) to (200,20).
		g2.setPaint(new GradientPaint(rect.x, rect.y, primaryColor, (int) rect.getWidth(), (int) rect.getHeight(), secondaryColor));
		g2.fill(rect);
		
		g2.setPaint(origPaint);
		// This band starts 2 pixels above the bottom edge and is as tall as the label, so only its
		// last 2 pixels fall inside the label.
		rect = new Rectangle(rect.x, (int) rect.getHeight() - 2, (int) rect.getWidth(), (int) rect.getHeight());
		g.setColor(primaryColor);
		g2.fill(rect);
		// The text is drawn last, over the gradient.
		super.paint(g);
	}

	public void setSecondaryColor(Color secondaryColor)
	{
		this.secondaryColor = secondaryColor;
	}

	
	public GradientLabel()
	{
		super();
		primaryColor = new Color(0, 0, 128);
		secondaryColor = this.getBackground();
		this.setForeground(Color.WHITE);
		this.setVerticalTextPosition(SwingConstants.TOP);
	}
	
	public void swapColors()
    {
		Color t = primaryColor;
		primaryColor = secondaryColor;
		secondaryColor = t;
    }

	public void setPrimaryColor(Color primaryColor)
	{
		this.primaryColor = primaryColor;
	}
}
