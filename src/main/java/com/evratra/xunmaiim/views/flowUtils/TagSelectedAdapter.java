/*
 * Shows each chosen PersonalTag with a trailing × and sends taps to the IRefreshTagListener given
 * at construction, passing the tag's position. The list changes only through setData.
 */
package com.evratra.xunmaiim.views.flowUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratra.xunmaiim.callback.IRefreshTagListener;
import com.evratra.xunmaiim.entities.PersonalTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags already chosen. Tapping one hands its position to the listener, which removes it.
 */
public class TagSelectedAdapter extends BaseAdapter {
	private final Context mContext;
	private final IRefreshTagListener mListener;
	private final List<PersonalTag> mDataList = new ArrayList<PersonalTag>();

	public TagSelectedAdapter(Context context, IRefreshTagListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	/**
	 * Replaces the tags with a copy of the list.
	 */
	public void setData(List<PersonalTag> datas) {
		mDataList.clear();
		mDataList.addAll(datas);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The × is appended to the text itself, not added as a separate view.
		TextView tag = TagAdapter.tagView(mContext, mDataList.get(position).tagName + " ×");
		// The tag is always drawn selected, so its text takes the blue selected colour from
		// tagView.
		tag.setSelected(true);
		tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the one captured when getView built this tag, so the listener must
				// match it to the data as it stood then.
				mListener.onRefreshDataResult(position);
			}
		});
		return tag;
	}
}
