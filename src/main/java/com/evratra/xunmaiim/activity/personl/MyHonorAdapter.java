/*
 * Supplies one list row per entry of a JSONArray, showing the entry's "time" and "content"
 * strings. Only the first row shows the section label. Row views are reused through a ViewHolder
 * that is stored as the view's tag.
 */
package com.evratra.xunmaiim.activity.personl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHonorAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the row count follows the array's current length.
	 */
	private JSONArray glorious;
	private Context mContext;

	public MyHonorAdapter(Context context,JSONArray glorious) {
		this.glorious = glorious;
		mContext = context;
	}

	/**
	 * Returns null when the position is out of range or the element is not a JSON object, because
	 * getJSONObject throws in both cases.
	 */
	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = glorious.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public int getCount() {
		return glorious.length();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the root layout parameters from the item XML are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_homepage_honor,null);
			viewHolder.my_honor = (TextView)convertView.findViewById(R.id.my_honor);
			viewHolder.my_honor_time = (TextView)convertView.findViewById(R.id.my_honor_time);
			viewHolder.my_honor_content = (TextView)convertView.findViewById(R.id.my_honor_content);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if(position==0)                  //第一个item时，显示“我的荣誉”栏目，保证下面的item与之对其
		{
			viewHolder.my_honor.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE keeps the label's space, so the time and content of later rows start at
			// the same offset as in the first row.
			viewHolder.my_honor.setVisibility(View.INVISIBLE);      //不能为GONE
		}
		// Cleared first because a recycled view may still hold text from another row. If "time" is
		// missing, the exception also skips "content", so both stay empty.
		viewHolder.my_honor_time.setText("");
		viewHolder.my_honor_content.setText("");
		try {
			viewHolder.my_honor_time.setText(glorious.getJSONObject(position).getString("time"));
			viewHolder.my_honor_content.setText(glorious.getJSONObject(position).getString("content"));
		} catch (JSONException e) {
			// When a key is missing, that field stays empty.
			e.printStackTrace();
		}
		return convertView;
	}
	private class ViewHolder{
		public TextView my_honor;
		public TextView my_honor_time;
		public TextView my_honor_content;
	}
}
