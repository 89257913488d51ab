/*
 * Lists the people who received a red envelope. Each row shows an avatar loaded from
 * APIConfiguration.getAvatarUrlNormal using the custId, the name, the receive time parsed from
 * addTime as epoch milliseconds, and the amount followed by "元". The greeting appears only when it
 * is non-empty, and a "luckiest" marker appears when luckiest is "1". refresh replaces the list
 * reference and redraws. Recycled rows keep their views in a Holder stored as the row's tag.
 */
package com.evratra.xunmaiim.activity.redenvelopes.redadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.CircleImageView;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.utilities.QyxDateUtils;

import java.util.Date;
import java.util.List;

public class AllRecvAdapter extends BaseAdapter {
	private List<RedData.AllRecv> mListAllRecvs;
	private Context mContext;
	/**
	 * Built once from the context, so each new row is inflated without looking the inflater up
	 * again.
	 */
	private LayoutInflater _mlLayoutInflater;
	public AllRecvAdapter(List<RedData.AllRecv> listAllRecvs,
			Context context) {
		this.mListAllRecvs = listAllRecvs;
		this.mContext = context;
		this._mlLayoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * 刷新
	 */
	public void refresh(List<RedData.AllRecv> listAllRecvs){
		this.mListAllRecvs = listAllRecvs;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListAllRecvs.size();
	}

	@Override
	public Object getItem(int position) {
		return mListAllRecvs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A Holder is created only when a new row is inflated; recycled rows return theirs from
	 * getTag. All the fields are then rebound from the record at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflated with a null parent, so it is not attached to the list here; the list view
			// adds the returned row itself.
			convertView = _mlLayoutInflater.inflate(R.layout.item_red_allrecv, null);
			holder.image_recv_head = (CircleImageView) convertView
					.findViewById(R.id.image_recv_head);
			holder.text_recv_name = (TextView) convertView
					.findViewById(R.id.text_recv_name);
			holder.text_recv_time = (TextView) convertView.findViewById(R.id.text_recv_time);
			holder.text_recv_money = (TextView) convertView
					.findViewById(R.id.text_recv_money);
			holder.text_recv_luckiest = (TextView) convertView
					.findViewById(R.id.text_recv_luckiest);
			holder.text_recv_blessing = (TextView) convertView
					.findViewById(R.id.text_recv_blessing);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 头像
		holder.image_recv_head.SetUrl(
				APIConfiguration.getAvatarUrlNormal(String.valueOf(mListAllRecvs.get(position).custId), 1),
				false);
		// 账号
		holder.text_recv_name.setText(mListAllRecvs.get(position).custName);
		// 时间
		holder.text_recv_time.setText(QyxDateUtils.generateDateTimeString(new Date(Long.parseLong(mListAllRecvs.get(position).addTime))));
		// 金钱
		holder.text_recv_money.setText(mListAllRecvs.get(position).amount.toString()
				+ "元");
		//祝福语
		if(mListAllRecvs.get(position).greeting == null || mListAllRecvs.get(position).greeting.equals("")){
			// A null or "" greeting hides the line entirely, so no blank gap is left in the row.
			holder.text_recv_blessing.setVisibility(View.GONE);
		}else {
			// Set explicitly because a recycled row may have been hidden for an earlier record
			// with no greeting.
			holder.text_recv_blessing.setVisibility(View.VISIBLE);
			holder.text_recv_blessing.setText(mListAllRecvs.get(position).greeting);
		}
		// 手气最佳
		if(mListAllRecvs.get(position).luckiest.equals("1")){
			// "1" shows the marker and "0" hides it; any other value leaves the visibility the
			// recycled view already had.
			holder.text_recv_luckiest.setVisibility(View.VISIBLE);
		}else if(mListAllRecvs.get(position).luckiest.equals("0")){
			holder.text_recv_luckiest.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * View cache for one row, filled once at inflation and read back on every later bind.
	 */
	class Holder {
		private CircleImageView image_recv_head;
		private TextView text_recv_name, text_recv_time, text_recv_money,
				text_recv_luckiest,text_recv_blessing;
	}
}
