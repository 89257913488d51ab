/*
 * Binds one page's list of MoreEntity items to grid cells, each a button with the entry's icon as
 * its background and a label with the entry's text. Tapping a cell's button passes that entry's
 * moreType to the listener given to the constructor.
 */
package com.evratra.xunmaiim.adapter.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

import java.util.ArrayList;

/**
 * 作 用：更多功能gridview
 */
public class MoreGridAdapter extends BaseAdapter {

	private LayoutInflater _inflater;
	private ArrayList<MoreEntity> arrayList;
	private IMoreOnClickListener mIMoreOnClickListener;

	public MoreGridAdapter(Context context, ArrayList<MoreEntity> _arrayList,IMoreOnClickListener _IMoreOnClickListener) {
		this.arrayList = _arrayList;
		_inflater = LayoutInflater.from(context);
		this.mIMoreOnClickListener = _IMoreOnClickListener;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero cells.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public MoreEntity getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// Recycled cells keep their child views in a ViewHolder tag, so findViewById runs only
		// when a cell is first inflated.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = _inflater.inflate(R.layout.item_more_layout, null);
			viewHolder.type_btn = (Button) view.findViewById(R.id.type_btn);
			viewHolder.type_name = (TextView) view.findViewById(R.id.type_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.type_btn.setBackgroundResource(arrayList.get(position).imageResourceId);
		viewHolder.type_name.setText(arrayList.get(position).textResourceId);
		// A new listener is set on every bind and replaces the one from the cell's previous
		// position, so a recycled button reports the entry it now shows.
		viewHolder.type_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mIMoreOnClickListener.onMoreClick(arrayList.get(position).moreType);
			}
		});
		return view;
	}

	class ViewHolder {
		private Button type_btn;
		private TextView type_name;
	}
}
