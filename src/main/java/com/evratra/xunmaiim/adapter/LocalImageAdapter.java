/*
 * Shows the photos of one album as a grid. Each cell is a PhotoGridItem that gets a micro
 * thumbnail from MediaStore and a checked state from the PhotoItem's isSelect. setSelectImage
 * allows one selection at a time by clearing every item's flag and then setting one, so the next
 * redraw moves the check mark.
 */
package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.evratra.xunmaiim.choosemorepic.PhotoGridItem;

public class LocalImageAdapter extends BaseAdapter{
	private Context context;
	private PhotoAibum aibum;
	/**
	 * This field is overwritten by each getView call and only refers to the cell currently being
	 * bound.
	 */
	private PhotoGridItem item;
	
	public LocalImageAdapter(Context context, PhotoAibum aibum) {
		this.context = context;
		this.aibum = aibum;
	}
	
	/**
	 * Changes the album's PhotoItems in place, so the album object itself keeps the selection;
	 * index must be in range.
	 */
	public void setSelectImage(int index) {
		int len = aibum.getBitList().size();
		for (int i = 0; i < len; i++) {
			aibum.getBitList().get(i).setSelect(false);
		}
		aibum.getBitList().get(index).setSelect(true);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return aibum.getBitList().size();
	}

	@Override
	public PhotoItem getItem(int position) {
		return aibum.getBitList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			item = new PhotoGridItem(context);
			// A new cell is given MATCH_PARENT layout params in both directions, so it fills its
			// grid slot.
			item.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		} else {
			item = (PhotoGridItem) convertView;
		}
		// The thumbnail is read synchronously on every bind, using the item's photo id.
		Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
				aibum.getBitList().get(position).getPhotoID(),
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
		item.SetBitmap(b);
		boolean ischecked = aibum.getBitList().get(position).isSelect();
		item.setChecked(ischecked);
		return item;
	}

}
