/*
 * A panel whose background is a vertical gradient, from topColor at the top edge to bottomColor at
 * the bottom, painted across the current size on each repaint. setColors only stores the colors,
 * so a repaint is needed to show them.
 */
package com.velronia.w.dragdrop.status;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/*****************************************************************************************
*         
*   <B>Description</B>	A panel that shows a bright gradient color
*         
****************************************************************************************/

public class GradientPanel extends JPanel
{

	private Color topColor = new Color(254, 255, 205); //yellow
	private Color bottomColor = new Color(255, 220, 175); //orange

	public void setColors(Color topColor, Color bottomColor)
	{
		this.topColor = topColor;
		this.bottomColor = bottomColor;
	}

	protected void paintComponent(Graphics g)
	{
		// The normal background painting comes first; the gradient then covers the whole area.
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;

		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		int w = getWidth();
		int h = getHeight();
		// Both points have x of 0, so the color changes only with height.
		GradientPaint gradientPaint = new GradientPaint(0.0f, 0.0f, topColor, 0.0f, h, bottomColor);
		g2d.setPaint(gradientPaint);
		g2d.fillRect(0, 0, w, h);

	}
}
