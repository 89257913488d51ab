/*
 * List adapter that shows each ApplyEntity as a row with an image and a text label, both taken
 * from resource ids. Rows are recycled: the first inflation finds the two child views once and
 * stores them in a holder kept in the view's tag. Later calls fetch the holder from the tag
 * instead of searching again. refresh swaps the backing list and asks the list view to redraw.
 */
package com.evratra.xunmaiim.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratra.xunmaiim.R;

import java.util.ArrayList;

public class ApplAdapter extends BaseAdapter{

	private ArrayList<ApplyEntity> arrayList;
	private LayoutInflater mLayoutInflater = null;
	
	public ApplAdapter(Context _Context,ArrayList<ApplyEntity> _arrayList) {
		this.mLayoutInflater = LayoutInflater.from(_Context);
		this.arrayList = _arrayList;
		
	}
	
	/**
	 * Keeps a reference to the caller's list rather than a copy. Changes made to that list later
	 * show up on the next redraw.
	 */
	public void refresh(ArrayList<ApplyEntity> list) {
		this.arrayList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows. getView has no null check of its own and relies on this
		// count.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as its id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApplyEntity mApplyEntity = arrayList.get(position);
		ApplyViewHodler applyViewHodler;
		if (convertView == null) {
			applyViewHodler = new ApplyViewHodler();
			convertView = mLayoutInflater.inflate(R.layout.item_apply_layout,null);
			
			applyViewHodler.iv = (ImageView) convertView.findViewById(R.id.avatar_iv);
			applyViewHodler.name = (TextView) convertView.findViewById(R.id.name_tv);
			
			// Stores the holder so that a recycled row skips the findViewById lookups.
			convertView.setTag(applyViewHodler);
		} else {
			applyViewHodler = (ApplyViewHodler) convertView.getTag();
		}
		
		applyViewHodler.iv.setImageResource(mApplyEntity.resourcesImageId);
		// setText(int) treats the value as a string resource id, so resourcesNameId must name a
		// string resource, not a number to display.
		applyViewHodler.name.setText(mApplyEntity.resourcesNameId);
		
		return convertView;
	}
	
	private class ApplyViewHodler {
		private ImageView iv;
		private TextView name;
	}
}
