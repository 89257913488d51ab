/*
 * Serves two drawables in endless alternation by reporting a huge item count and mapping every
 * position back with modulo. The item id is the index into IMAGES, so a selection listener can use
 * it to mark a dot.
 */
package com.evratra.xunmaiim.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evratra.xunmaiim.R;

/**
 * Endless banner of the apply page's two pictures: even positions show the red envelope picture,
 * odd ones the app's; position p has item id p % 2.
 */
@SuppressWarnings("deprecation")
public class ImageLunBoAdapter extends BaseAdapter {
	private static final int[] IMAGES = {R.drawable.icon_red_group, R.drawable.icon_app_logo};
	private Context mContext;

	public ImageLunBoAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The count of Integer.MAX_VALUE lets the gallery scroll practically without end, although
		// only two pictures exist.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return IMAGES[position % IMAGES.length];
	}

	@Override
	public long getItemId(int position) {
		// For example, position 7 gives 7 % 2 = 1, which is icon_app_logo. Position 10 gives 0,
		// the red envelope picture.
		return position % IMAGES.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		imageView.setImageResource(IMAGES[position % IMAGES.length]);
		return imageView;
	}
}
