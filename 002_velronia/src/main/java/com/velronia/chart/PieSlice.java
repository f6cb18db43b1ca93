/*
 * Holds one slice's weight and fill color, read directly by the renderer.
 */
package com.velronia.chart;

import java.awt.Color;

public class PieSlice {

	double value = 0.0; 
	Color color = null; 
	
	public PieSlice ( double value, Color color) {
		this.value = value; 
		this.color = color; 
	}
}
