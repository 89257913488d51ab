/*
 * Feeds AreaEntity rows into a ListView, showing each entity's area text in an inflated item
 * layout. A null list counts as zero rows, so the ListView never asks getView to index it. Each
 * inflated row keeps its TextView in a holder stored as the view tag, so a recycled row needs no
 * second lookup.
 */
package com.evratra.xunmaiim.activity.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

import java.util.ArrayList;

/**
 * 区域适配器
 * 
 * 
 */
public class AreaAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Replaced by the constructor argument, which may be null.
	 */
	public ArrayList<AreaEntity> arrayList = new ArrayList<AreaEntity>();

	public AreaAdapter(Context _Context, ArrayList<AreaEntity> _arrayList) {
		mLayoutInflater = LayoutInflater.from(_Context);
		arrayList = _arrayList;
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrayList == null ? null : arrayList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaViewHodler mAreaViewHodler = null;
		AreaEntity mAreaEntity = arrayList.get(position);
		if (convertView == null) {
			mAreaViewHodler = new AreaViewHodler();
			convertView = mLayoutInflater.inflate(R.layout.item_area_layout, null);
			mAreaViewHodler.areaTv = (TextView) convertView.findViewById(R.id.area_tv);
			convertView.setTag(mAreaViewHodler);
		} else {
			mAreaViewHodler = (AreaViewHodler) convertView.getTag();
		}
		mAreaViewHodler.areaTv.setText(mAreaEntity.area);
		return convertView;
	}

	public class AreaViewHodler {
		private TextView areaTv;
	}
}
