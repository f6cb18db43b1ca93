package com.velronia.sradef.client;

/**
 * An option of the image chooser: a label, which serves as the image's source, plus
 * three integer values.
 */
public class LinkOption2 {

	private String label;
	private int width;
	private int height;
	private int depth;
	
	/**
	 * @return the width
	 */
	public int getWidth() {
		return depth;
	}
	
	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * @return the depth
	 */
	public int getDepth() {
		return width;
	}
	
	/**
	 * @param depth the depth to set
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

}
