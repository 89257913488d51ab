/*
 * Supplies one item_dynamic_multi_pic row per DynamicEntity in the list given to the constructor,
 * keeping a Holder as each inflated view's tag. addData appends to that same list and refreshes
 * the view, while getCount and getItem read it directly, so it must not be null.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

import java.util.ArrayList;

public class DynamicListAdapter extends BaseAdapter {
	private ArrayList<DynamicEntity> dynamics;
	private Context context;
	
	public DynamicListAdapter(Context context,ArrayList<DynamicEntity> dyList){
		dynamics = dyList;
		this.context = context;
	}

	public void addData(ArrayList<DynamicEntity> dyArrayList) {
		dynamics.addAll(dyArrayList);
		notifyDataSetChanged();
	}

	public int getCount() {
		return dynamics.size();
	}

	public DynamicEntity getItem(int arg0) {
		return dynamics.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int arg0, View convertView, ViewGroup arg2) {
		Holder holder;
		// A null convertView means a fresh row: inflate it and attach a new Holder, which later
		// calls for a recycled row read back from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dynamic_multi_pic, null);
			holder = new Holder();

			convertView.setTag(holder);
	
		} else {
			holder = (Holder) convertView.getTag();
		}

	
		
		return convertView;
	}
	
	class Holder {
		TextView releaseTime;
		View layoutImage;
		TextView supply;
		TextView nameTextView;
		TextView companyName;
		ImageView logoImageView;
		TextView organizationNameTextView;
		TextView intro;
		ImageView imageView;
		TextView contactUsBtn;
		TextView unfollowBtn;
	}

}
