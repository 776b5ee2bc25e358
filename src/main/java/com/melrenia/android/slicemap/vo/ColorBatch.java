/*
 * Holds one legend band: a packed Android colour int and the label drawn on it.
 */
package com.melrenia.android.slicemap.vo;

/**
 * 色标中的一段：颜色与标签
 */
public class ColorBatch {
	/**
	 * Stays 0 until setColor runs.
	 */
	private int color;
	private String label;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
