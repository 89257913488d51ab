/*
 * Lists SendFile entries as folders or files, each with a name and a marker image. Folders
 * (is_file 0) show a folder icon and make is_file_image visible, while files hide it. A selected
 * entry's marker overrides both. setSelectedItem keeps a single selection by clearing every flag
 * and then setting one.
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

public class FolderAdapter extends BaseAdapter {
	private ArrayList<SendFile> _list = null;
	private Context _mContext;
	
	public FolderAdapter(ArrayList<SendFile> _listItems, Context mContext) {
		_list = _listItems;
		_mContext = mContext;
	}
	
	/**
	 * position must be in range; the flags are changed on the caller's objects before the redraw.
	 */
	public void setSelectedItem(int position) {
		int lenght = _list.size();
		for (int i = 0; i < lenght; i++) {
			_list.get(i).is_selected = 0;
		}
		_list.get(position).is_selected = 1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public SendFile getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// 只在第一次加载的时候，加载布局
		SendFile item = getItem(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(_mContext).inflate(R.layout.file_sd_card_item, null);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.file_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.selected_image);
			holder.is_file_image = (ImageView) convertView.findViewById(R.id.is_file_image);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Visibility and image are reset on each bind, so a recycled row keeps nothing from its
		// previous entry.
		holder.imageView.setVisibility(View.VISIBLE);
		holder.imageView.setImageResource(R.drawable.img_opinion_normal);
		// Only is_file 0 counts as a folder; any other value is treated as a file.
		if(item.is_file == 0){
			holder.is_file_image.setVisibility(View.VISIBLE);
			holder.imageView.setImageResource(R.drawable.ic_folder);
		}else{
			holder.is_file_image.setVisibility(View.GONE);
			holder.imageView.setImageResource(R.drawable.img_opinion_normal);
		}
		
		// This runs last, so a selected folder shows the selected image instead of the folder
		// icon.
		if(item.is_selected == 1){
			holder.imageView.setImageResource(R.drawable.img_opinion_selected);
		}
		holder.nameTextView.setText(item.fileName);
		return convertView;
	}
	
	class Holder{
		private TextView nameTextView;
		private ImageView imageView;
		private ImageView is_file_image;
	}
}
