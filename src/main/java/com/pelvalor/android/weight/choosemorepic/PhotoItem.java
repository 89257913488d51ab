package com.pelvalor.android.weight.choosemorepic;

import java.io.Serializable;

/**
 * One picture of the phone's gallery: its MediaStore id, file path, name and size in bytes (as
 * text), and whether it is picked.
 */
public class PhotoItem implements Serializable {
	private int photoID;
	private String path;
	private String name;
	private String size;
	private boolean select;

	public PhotoItem(int photoID, String path, String name, String size) {
		this.photoID = photoID;
		this.path = path;
		this.name = name;
		this.size = size;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
