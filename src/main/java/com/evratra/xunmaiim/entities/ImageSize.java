package com.evratra.xunmaiim.entities;

import java.io.Serializable;

/**
 * One output size asked of the camera screens (extra "size", an ArrayList of these): the picture
 * is scaled to fit width x height and saved with suffix appended to its file name ("" for the
 * main picture, e.g. ".small" for a thumbnail).
 */
public class ImageSize implements Serializable {
	private static final long serialVersionUID = 1L;

	private int width;
	private int height;
	private String suffix;

	public ImageSize(int width, int height, String suffix) {
		this.width = width;
		this.height = height;
		this.suffix = suffix;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getSuffix() {
		return suffix;
	}
}
