/*
 * Renders billing records as rows of type name, time and signed amount. The name comes from
 * RespCode.getBizTypeContent(), looked up with the key "bizetype" plus the numeric bizType.
 * addTime is parsed as epoch milliseconds and formatted by QyxDateUtils. bizType values 2, 3, 11,
 * 21, 24 and 31 show a "-" amount; values 1, 4, 5, 12, 22, 23 and 32 show a "+" amount in the
 * bg_tab_pressed color. refresh swaps in a new list and redraws.
 */
package com.evratra.xunmaiim.activity.redenvelopes.redadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.RespCode;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.utilities.QyxDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllDetailAdapter extends BaseAdapter{

	private List<RedData.BillingData> mListBillingDatas = new ArrayList<RedData.BillingData>();
	private Context context;
	/**
	 * Type-name table keyed like "bizetype2"; a bizType with no entry gives null, so the name text
	 * is empty.
	 */
	private Map<String,String> maps = new HashMap<String,String>();
	public AllDetailAdapter(Context context,List<RedData.BillingData> listBillingDatas){
		this.context = context;
		this.mListBillingDatas = listBillingDatas;
		maps = RespCode.getBizTypeContent();
	}

	/**
	 * 刷新
	 */
	public void refresh(List<RedData.BillingData> listBillingDatas) {
		// The caller's list is kept by reference, not copied, and notifyDataSetChanged makes the
		// list view rebind every visible row.
		this.mListBillingDatas = listBillingDatas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListBillingDatas.size();
	}
	@Override
	public Object getItem(int position) {
		return mListBillingDatas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Reuses the row's ViewHolder when a recycled view is given, otherwise inflates
	 * item_reddetail. Long.parseLong on addTime throws NumberFormatException if the string is not
	 * numeric.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_reddetail, null);
			viewHolder.text_name = (TextView)convertView.findViewById(R.id.textview_redname);
			viewHolder.text_number = (TextView)convertView.findViewById(R.id.text_number);
			viewHolder.text_tiem = (TextView)convertView.findViewById(R.id.text_view_sendtiem);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 名字
		viewHolder.text_name.setText(maps.get("bizetype"+mListBillingDatas.get(position).bizType));
		// 时间
		viewHolder.text_tiem.setText(QyxDateUtils.generateDateTimeString(new Date(Long.parseLong(mListBillingDatas.get(position).addTime))));

		// The sign comes from bizType: with amount 5.00, bizType 21 shows "-5.00" and bizType 22
		// shows "+5.00" in the pressed-tab color.
		if(mListBillingDatas.get(position).bizType == 2
				||mListBillingDatas.get(position).bizType == 3
				||mListBillingDatas.get(position).bizType == 11
				||mListBillingDatas.get(position).bizType == 21
				||mListBillingDatas.get(position).bizType == 24
				||mListBillingDatas.get(position).bizType == 31){
			// 钱数
			viewHolder.text_number.setText("-"+mListBillingDatas.get(position).amount.toString());
		}else if(mListBillingDatas.get(position).bizType == 1
				||mListBillingDatas.get(position).bizType == 4
				||mListBillingDatas.get(position).bizType == 5
				||mListBillingDatas.get(position).bizType == 12
				||mListBillingDatas.get(position).bizType == 22
				||mListBillingDatas.get(position).bizType == 23
				||mListBillingDatas.get(position).bizType == 32){
			// The color is set only in the "+" branch; the "-" branch sets text alone.
			viewHolder.text_number.setTextColor(context.getResources().getColor(R.color.bg_tab_pressed));
			viewHolder.text_number.setText("+"+mListBillingDatas.get(position).amount.toString());
		}

		return convertView;
	}
	/**
	 * Row views cached on each inflated row through setTag.
	 */
	class ViewHolder{
		TextView text_name,text_number,text_tiem;
	}
}
