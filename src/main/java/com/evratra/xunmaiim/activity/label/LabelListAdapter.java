/*
 * Turns a list of LabelEntity objects into ListView rows, each showing a tag's name and member
 * count. It keeps the caller's list itself rather than a copy, so the activity's removals show up
 * after notifyDataSetChanged. Row views are reused through a holder stored in the view's tag.
 */
package com.evratra.xunmaiim.activity.label;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

import java.util.ArrayList;

public class LabelListAdapter extends BaseAdapter {

	private ArrayList<LabelEntity> arrayList = new ArrayList<LabelEntity>();
	private LayoutInflater layoutInflater;

	public LabelListAdapter(Context mContext, ArrayList<LabelEntity> mArray) {
		// Keeps a reference to the caller's list, so both sides see the same entries.
		arrayList = mArray;
		layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// The position must lie within the list; a null list yields null here and a count of 0.
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LabelEntity labelEntity = arrayList.get(position);
		labelViewHodler holder = null;

		if (convertView == null) {
			holder = new labelViewHodler();
			convertView = layoutInflater.inflate(R.layout.item_label_layout,
					null);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.label_name_tv);

			convertView.setTag(holder);
		} else {
			holder = (labelViewHodler) convertView.getTag();
		}
		// The row text is the name followed by the member count in parentheses, for example
		// "Family(3)" for three members.
		holder.nameTv.setText(labelEntity.labelName + "("
				+ labelEntity.arrayList.size() + ")");
		return convertView;
	}

	private class labelViewHodler {
		private TextView nameTv;
	}
}
