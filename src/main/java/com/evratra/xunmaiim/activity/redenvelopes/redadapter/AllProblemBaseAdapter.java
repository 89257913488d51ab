/*
 * Feeds a list view the question strings, each in the platform's one-line list row, reusing the
 * rows the list hands back.
 */
package com.evratra.xunmaiim.activity.redenvelopes.redadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Question list of the common-problem tabs: one line of text per question.
 */
public class AllProblemBaseAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater inflater;

	public AllProblemBaseAdapter(List<String> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list; getItem and getView read the list without this
		// check.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list has none to reuse; a reused row just gets new
			// text.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(list.get(position));
		return convertView;
	}
}
