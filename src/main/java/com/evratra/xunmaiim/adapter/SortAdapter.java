/*
 * Shows the friends held in SortModels, each row being a header text above the inflated user row.
 * getView builds the row in code the first time and keeps its views in a ViewHolder tag for reuse.
 * Whether the header shows depends only on the previous model's letters. setData swaps in a new
 * list and redraws.
 */
package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotor.ui.ShapeImageView;
import com.pelvalor.android.entity.FriendEntity;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.SortModel;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.List;

/**
 * Sorted friend list: the friend row of UserListAdatper under a letter header on the first row of
 * each sort letter. getItem returns the SortModel.
 */
public class SortAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<SortModel> list;

	public SortAdapter(Context context, List<SortModel> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Keeps the given list itself; it must already be ordered by sort letters for the headers to
	 * fall where groups begin.
	 */
	public void setData(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			holder = new ViewHolder();
			holder.letter = new TextView(mContext);
			// 4 dp in pixels, so the header gets 12 dp of padding on the left and 4 dp on the
			// other sides.
			int pad = (int) (mContext.getResources().getDisplayMetrics().density * 4);
			holder.letter.setPadding(pad * 3, pad, pad, pad);
			holder.letter.setBackgroundColor(0xFFEEEEEE);
			holder.letter.setTextColor(0xFF888888);
			row.addView(holder.letter, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			View item = mInflater.inflate(R.layout.user_list_item_layout, row, false);
			holder.avatar = (ShapeImageView) item.findViewById(R.id.user_avatar);
			holder.name = (TextView) item.findViewById(R.id.user_name);
			row.addView(item);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		FriendEntity friend = model.getmFriendEntity();

		String letters = model.getSortLetters();
		// For example, letters A, A, B show a header on rows 0 and 2 only; TextUtils.equals treats
		// two null letters as equal.
		if (position == 0 || !TextUtils.equals(letters, list.get(position - 1).getSortLetters())) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(letters);
		} else {
			// Hidden explicitly because a recycled row may still show its old header.
			holder.letter.setVisibility(View.GONE);
		}

		// The avatar URL is built from the friend's cust_id, with 1 as the second argument.
		holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(friend.cust_id, 1));
		// A non-empty remark name is shown instead of the nick name.
		if (!TextUtils.isEmpty(friend.remarks_name))
			holder.name.setText(friend.remarks_name);
		else
			holder.name.setText(friend.nick_name);
		return convertView;
	}

	private static class ViewHolder {
		TextView letter;
		ShapeImageView avatar;
		TextView name;
	}
}
