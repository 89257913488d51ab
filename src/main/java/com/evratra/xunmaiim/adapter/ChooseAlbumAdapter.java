/*
 * Lists photo albums for picking images: each row shows a small MediaStore thumbnail, the album
 * name and the image count. Rows are recycled through a Holder kept in the view tag.
 */
package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.evratra.xunmaiim.R;

import java.util.ArrayList;

public class ChooseAlbumAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This initial empty list is always replaced by the constructor's argument.
	 */
	private ArrayList<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();

	public ChooseAlbumAdapter(Context _Context,
			ArrayList<PhotoAibum> _AibumList) {
		mContext = _Context;
		aibumList = _AibumList;
	}

	@Override
	public int getCount() {
		return aibumList.size();
	}

	@Override
	public PhotoAibum getItem(int position) {
		return aibumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		PhotoAibum item = getItem(position);
		if(convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_album_list_item, null);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.album_name);
			holder.imageView = (ImageView)convertView.findViewById(R.id.album_first_image);
			holder.countTextView = (TextView) convertView.findViewById(R.id.album_image_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The thumbnail is fetched synchronously through the content resolver on every bind, with
		// no caching. getBitmap supplies the image id, and MICRO_KIND asks for the smallest
		// thumbnail size.
		Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), aibumList.get(position).getBitmap(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
		holder.imageView.setImageBitmap(b);
		holder.nameTextView.setText(item.getName());
		// The count is wrapped in parentheses, so 12 images shows "(12)".
		holder.countTextView.setText("(" + item.getCount() + ")");
		return convertView;
	}
	
	class Holder {
		private ImageView imageView;
		private TextView nameTextView;
		private TextView countTextView;
	}

}
