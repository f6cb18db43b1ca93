package com.velronia.color;

import com.velronia.core.log.Logger2;
import com.velronia.util.FileUtils2;

import java.awt.Color;

public class ColorUtil {
	public Color shadeHex(String hexColor, float opacity, boolean increase) {
		Color rgb = fromHex(hexColor);
		if (rgb != null) {
			return shade(rgb, opacity, increase);
		} else {
			return null;
		}		
	}
	public String toHex(Color rgb) {
		int red = rgb.getRed();
		int green = rgb.getGreen();
		int blue = rgb.getBlue();
		
		return unnamed.L.m("") +
				FileUtils2.pad(Integer.toHexString(red),		2, '0') + 
				FileUtils2.pad(Integer.toHexString(green),	2, '0') + 
				FileUtils2.pad(Integer.toHexString(blue), 	2, '0');
	}
	/**
	 * Returns true if the sum of red, green and blue is less than half - 382/764
	 * @param rgb
	 * @return
	 */
	public boolean isDark(Color rgb) {
		int red = rgb.getRed();
		int green = rgb.getGreen();
		int blue = rgb.getBlue();
		if (red + green + blue < 764/2) {
			return true;
		} else {
			return false;
		}
	}
	public Color fromHex(String hexColor) {
		if (hexColor != null && hexColor.trim().length() != 0) {
			String hex = hexColor.trim();
			
			// Remove the leading prefix
			if (hex.startsWith(unnamed.L.m(""))) {
				hex = hex.substring(1);
			}
			
			try {
				// Converting 'hex' to a numerical value in base 10 and passing
				// the value to Color.decode in a String format.
				int intValue = Integer.parseInt(hex, 16);
				Color rgbColor = Color.decode(new Integer(intValue).toString().toLowerCase());
				return rgbColor;
			} catch (Throwable e) {
				Logger2.error(20000, this, hex + unnamed.L.m("") + e.getMessage());
			}
		}
		return null;
	}
	public Color invert(Color rgb) {
		int red = rgb.getRed();
		int green = rgb.getGreen();
		int blue = rgb.getBlue();
		Color newColor = new Color(255-red, 255-green, 255-blue);
		return newColor;
	}
	/**
	 * Increases or decreases brightness
	 * @param rgb RGB instance
	 * @param percentage Value between 0 and 1
	 * @param lighten True to lighten the color
	 * @return
	 */
	public Color shade(Color rgb, float percentage, boolean lighten) {
		int red = rgb.getRed();
		int green = rgb.getGreen();
		int blue = rgb.getBlue();
		
		if (lighten) {
			percentage = 1f-percentage;
			red 	= red 	+ (int)((255-red) 	* percentage);
			green = green + (int)((255-green) * percentage);
			blue 	= blue 	+ (int)((255-blue) 	* percentage);
			if (red > 255) {
				red = 255;
			}
			if (green > 255) {
				green = 255;
			}
			if (blue > 255) {
				blue = 255;
			}
		} else {
			red 	= Math.round(Math.max(0, red 	* percentage));
			green = Math.round(Math.max(0, green 	* percentage));
			blue 	= Math.round(Math.max(0, blue 	* percentage));
		}
		
		Color lighterColor = new Color(red, green, blue, rgb.getAlpha());
		return lighterColor;
	}
}
