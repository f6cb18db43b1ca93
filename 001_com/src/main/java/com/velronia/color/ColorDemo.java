/*
 * Opens a window that shows a base color from a hex string, plus a lighter and a darker shade from
 * ColorUtil, as three stacked horizontal bands. The constructor only schedules the window on the
 * event thread. The panel recomputes and paints all three colors on each repaint.
 */
package com.velronia.color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ColorDemo {
	
	public ColorDemo() {
	    // Swing components are built and shown on the event dispatch thread, so the constructor
	    // returns before the window appears.
	    EventQueue.invokeLater(new Runnable() {
	      @Override
	      public void run() {
	        // If the system look and feel cannot be set, the error is ignored and the default look
	        // stays.
	        try {
	          UIManager.setLookAndFeel(
	              UIManager.getSystemLookAndFeelClassName());
	        }
	        catch (Throwable ex) {
	        }

	        // Create the frame on the event dispatching thread
	        JFrame frame = new JFrame(unnamed.L.m(""));
	        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	        frame.setLayout(new BorderLayout());
	        frame.add(new JPanel() {
	        	@Override
	        	protected void paintComponent(Graphics g) {
	        		ColorUtil ut = new ColorUtil();
	        		Color   rgb = null;
	        		Color  lrgb = null, // lighter color	        		
	        			   drgb = null; // darker color
	        		super.paintComponent(g);
	        		// Works on a copy of the Graphics so the translate calls below do not shift
	        		// the caller's origin; the copy is released by dispose at the end.
	        		Graphics2D g2d = (Graphics2D)g.create();
	        		Rectangle rect;
	        		// Each band is a third of the height, truncated; at the 200 px preferred
	        		// height a band is 66 px, so the bands cover 198 px.
	        		int row = getHeight()/3;
	        		
	        		// In shade, lightening moves each channel about 20% of its distance toward
	        		// 255, and darkening multiplies it by 0.8, so a channel of 100 becomes 80.
	        		float brightness = 0.80f;
	        		rgb = ut.fromHex(unnamed.L.m(""));
	        		lrgb = ut.shade(rgb, brightness, true);
	        		drgb = ut.shade(rgb, brightness, false);

	        		// Runs on every repaint, so resizing the window prints the three hex values
	        		// again.
	        		System.out.println(ut.toHex(rgb));
	        		System.out.println(ut.toHex(lrgb));
	        		System.out.println(ut.toHex(drgb));
	        		rect = new Rectangle(0,0, getWidth(), row);
	        		g2d.setColor(rgb);
	        		g2d.fill(rect);
	        		// Moves the origin down one band so the same rectangle can be filled again
	        		// below.
	        		g2d.translate(0, row);

	        		g2d.setColor(lrgb);
	        		g2d.fill(rect);
	        		g2d.translate(0, row);

	        		g2d.setColor(drgb);
	        		g2d.fill(rect);

	        		g2d.dispose();
	        	}
	          @Override
	          public Dimension getPreferredSize() {
	            return new Dimension(200, 200);
	          }
	        });
	        frame.pack();
	        frame.setLocationRelativeTo(null);
	        frame.setVisible(true);
	      }
	    });

	}
	 /**
	  * Adds fraction times 255 to each channel, caps it at 255 and keeps alpha; red 100 with
	  * fraction 0.25 gives round(163.75) = 164.
	  */
	 public static Color lighten(final Color color, final double fraction)
	    {
	        int red = (int) Math.round(Math.min(255, color.getRed()
	                    + 255 * fraction));
	        int green = (int) Math.round(Math.min(255, color.getGreen()
	                    + 255 * fraction));
	        int blue = (int) Math.round(Math.min(255, color.getBlue()
	                    + 255 * fraction));
	        int alpha = color.getAlpha();

	        return new Color(red, green, blue, alpha);

	    }
	 public static void main(String[] args) {
		 new ColorDemo();
	 }
}
