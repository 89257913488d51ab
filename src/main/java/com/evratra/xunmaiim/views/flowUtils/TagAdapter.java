/*
 * Feeds PersonalTag items to FlowTagLayout. getView returns the tag name in a new tag view, and
 * isSelectedPosition reports each item's is_selected so the layout can preselect it. tagView is
 * shared with TagRewardAdapter and TagSelectedAdapter, so a style change there affects their tags
 * too.
 */
package com.evratra.xunmaiim.views.flowUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratra.xunmaiim.entities.PersonalTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The personality tags to pick from; a tag whose is_selected is set starts selected.
 */
public class TagAdapter extends BaseAdapter implements OnInitSelectedPosition {
	private final Context mContext;
	private final List<PersonalTag> mDataList = new ArrayList<PersonalTag>();

	public TagAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Replaces the tags with a copy of the list.
	 */
	public void setData(List<PersonalTag> datas) {
		mDataList.clear();
		mDataList.addAll(datas);
		// Notifying makes a bound FlowTagLayout rebuild all its tags.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; every call builds a new view.
		return tagView(mContext, mDataList.get(position).tagName);
	}

	@Override
	public boolean isSelectedPosition(int position) {
		return mDataList.get(position).is_selected;
	}

	/**
	 * A rounded, outlined tag whose text turns blue while it is selected.
	 */
	static TextView tagView(Context context, String text) {
		float density = context.getResources().getDisplayMetrics().density;
		TextView tag = new TextView(context);
		tag.setText(text);
		tag.setTextSize(14);
		// The state sets are checked in order: the first matches selected views and the empty set
		// matches every other view, so selected text is blue and all other text is grey.
		tag.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { 0xFF3F8EDE, 0xFF666666 }));
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(12 * density);
		// The outline is 1 dp, cut to whole pixels, so at density 1.5 it is 1 pixel wide.
		background.setStroke((int) density, 0xFFCCCCCC);
		tag.setBackground(background);
		tag.setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
		// FlowTagLayout reads MarginLayoutParams when measuring, so these 4 dp margins space the
		// tags apart.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = (int) (4 * density);
		lp.setMargins(margin, margin, margin, margin);
		tag.setLayoutParams(lp);
		return tag;
	}
}
