/*
 * Lists local music files as rows, each with a fixed music icon, name, size, added date and a
 * selection marker. setSelectedItem keeps one entry selected by clearing every is_selected flag on
 * the caller's SendFile objects and then setting one. getView turns that flag into the marker
 * image.
 */
package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.entities.SendFile;

import java.util.ArrayList;

public class LocalMusicAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This empty list is always replaced by the constructor's argument.
	 */
	private ArrayList<SendFile> mList = new ArrayList<SendFile>();

	public LocalMusicAdapter(Context _mContext, ArrayList<SendFile> _mList) {
		this.mContext = _mContext;
		this.mList = _mList;
	}
	
	/**
	 * position must be within the list; all other entries lose their selection.
	 */
	public void setSelectedItem(int position) {
		int lenght = mList.size();
		for (int i = 0; i < lenght; i++) {
			mList.get(i).is_selected = 0;
		}
		mList.get(position).is_selected = 1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SendFile getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		SendFile item = getItem(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate( R.layout.local_music_list_item, null);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.file_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.file_image);
			holder.select_image = (ImageView) convertView.findViewById(R.id.select_file_image);
			holder.sizeTextView = (TextView) convertView.findViewById(R.id.file_size);
			holder.addDateTextView = (TextView) convertView.findViewById(R.id.file_add_date);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
			// The marker is reset first, so a recycled row does not keep the selected image from
			// another entry.
			holder.select_image.setImageResource(R.drawable.img_opinion_normal);
			if(item.is_selected == 1){
				holder.select_image.setImageResource(R.drawable.img_opinion_selected);
			}
			// Every row shows the mp3 icon, whatever the file's actual type.
			holder.imageView.setImageResource(R.drawable.ic_file_mp3);
			holder.nameTextView.setText(item.fileName);
			holder.sizeTextView.setText(item.fileSize);
			holder.addDateTextView.setText(item.fileAddDate);
			return convertView;
	}
	
	class Holder{
		private TextView nameTextView;
		private ImageView imageView;
		private ImageView select_image;
		private TextView sizeTextView;
		private TextView addDateTextView;
	}

}
