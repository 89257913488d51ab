/*
 * Supplies rows for a long-press context menu, with one text label per TalkLongClickViewEntity. A
 * null list is reported as zero rows. Each row is inflated once and then reused through a holder
 * that keeps its single text view.
 */
package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.entities.TalkLongClickViewEntity;

import java.util.ArrayList;

public class TalkLongClickViewAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;

	/**
	 * The initial empty list is replaced by whatever the constructor receives, and that value may
	 * be null.
	 */
	public ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();

	public TalkLongClickViewAdapter(Context context,
			ArrayList<TalkLongClickViewEntity> list) {
		super();
		this.arrayList = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();

	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class TalkLongClickViewHodler {

		private TextView name_textview;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read before the recycle check so both the new-view and reused-view paths bind the same
		// entity.
		TalkLongClickViewEntity mTalkLongClickViewEntity = arrayList
				.get(position);
		TalkLongClickViewHodler clickViewHodler = null;
		if (convertView == null) {
			clickViewHodler = new TalkLongClickViewHodler();
			convertView = mLayoutInflater.inflate(
					R.layout.custom_contenxt_menu_item, null);
			clickViewHodler.name_textview = (TextView) convertView.findViewById(R.id.type_name);
			convertView.setTag(clickViewHodler);
		}else{
			clickViewHodler = (TalkLongClickViewHodler) convertView.getTag();
		}
		// Only the entity's resourceId is bound to the row, so a reused view shows nothing of its
		// previous entry.
		clickViewHodler.name_textview.setText(mTalkLongClickViewEntity.resourceId);
		return convertView;
	}
}
