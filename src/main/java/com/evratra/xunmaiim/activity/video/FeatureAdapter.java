/*
 * Supplies the featured gallery with one picture view per position, cycling through the video
 * entries so the banner seems endless. Every position maps onto the list with a modulo, so item,
 * id and picture always agree.
 */
package com.evratra.xunmaiim.activity.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alvotor.ui.MaskImageView;
import com.evratra.xunmaiim.entities.VideoEntity;

import java.util.List;

/**
 * Endless banner of the featured courses' pictures: position p shows entry p % size, which is
 * also its item id.
 */
@SuppressWarnings("deprecation")
public class FeatureAdapter extends BaseAdapter {
	private List<VideoEntity> listEntities;
	private Activity activity;

	public FeatureAdapter(List<VideoEntity> listEntities, Activity activity) {
		this.listEntities = listEntities;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE positions let the gallery keep scrolling; an empty list gives 0, so
		// the modulo below is never reached with a size of zero.
		return listEntities.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return listEntities.get(position % listEntities.size());
	}

	@Override
	public long getItemId(int position) {
		// With 3 entries, position 7 gives id 1; the gallery's selection listener uses this id for
		// its dot.
		return position % listEntities.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is already a MaskImageView; otherwise a new one
		// is made.
		MaskImageView imageView = convertView instanceof MaskImageView ? (MaskImageView) convertView
				: new MaskImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		imageView.SetUrl(listEntities.get(position % listEntities.size()).pic);
		return imageView;
	}
}
