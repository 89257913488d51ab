package com.pelvalor.android.weight.choosemorepic;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One album (folder) of the gallery and its pictures. Its cover is its first picture.
 */
public class PhotoAibum implements Serializable {
	private String name;
	private ArrayList<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public PhotoAibum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return bitList.size();
	}

	public ArrayList<PhotoItem> getBitList() {
		return bitList;
	}

	/** The MediaStore id of the cover picture, 0 for an empty album. */
	public int getBitmap() {
		return bitList.isEmpty() ? 0 : bitList.get(0).getPhotoID();
	}
}
