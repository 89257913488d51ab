/*
 * Adapter that draws one row per company in a ListView, showing the company name and a manage
 * button. Rows reuse recycled views through a tag-stored view holder. The button opens
 * ManagerCompanyActivity for that row's company, passing its id and name.
 */
package com.evratra.xunmaiim.activity.company;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvotor.ui.ShapeImageView;
import com.evratra.xunmaiim.R;

import java.util.ArrayList;

/**
 * <p>Description:企业列表适配器</p>
 *
 */
public class CompanyAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list object itself, so changes the caller makes to it appear once the
	 * list view redraws.
	 */
	private ArrayList<CompanyEntity> mArrayList = null;
	private LayoutInflater mLayoutInflater = null;
	private Context mContext = null;
	public CompanyAdapter(Context context,ArrayList<CompanyEntity> entities) {
		mLayoutInflater = LayoutInflater.from(context);
		mArrayList = entities;
		mContext = context;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is then never called.
		return mArrayList == null ? 0 : mArrayList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CompanyEntity mCompanyEntity = mArrayList.get(position);
		PhoneBookViewHodler mBookViewHodler;
		// A view is inflated and its child views looked up only when there is none to recycle;
		// otherwise the holder stored in the tag is reused.
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_company_layout, null);
			mBookViewHodler = new PhoneBookViewHodler();
			mBookViewHodler.nameTv = (TextView) convertView.findViewById(R.id.company_name_tv);
			mBookViewHodler.avatarIv = (ShapeImageView) convertView.findViewById(R.id.company_avatar);
			mBookViewHodler.manger_btn = (Button) convertView.findViewById(R.id.manger_btn);
			convertView.setTag(mBookViewHodler);
		}else {
			mBookViewHodler = (PhoneBookViewHodler) convertView.getTag();
		}
		mBookViewHodler.nameTv.setText(mCompanyEntity.entname);
		if(mCompanyEntity._iscreator == 1){
			mBookViewHodler.manger_btn.setVisibility(View.GONE);
		}else{
			mBookViewHodler.manger_btn.setVisibility(View.GONE);
		}
		// The listener is set again on every bind, so a recycled row opens the company it now
		// shows, not the one it was first built for.
		mBookViewHodler.manger_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ManagerCompanyActivity.class);
				intent.putExtra("entid", mCompanyEntity.entid);
				intent.putExtra("entname", mCompanyEntity.entname);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	private class PhoneBookViewHodler{
		private ShapeImageView avatarIv;
		private TextView nameTv;
		private Button manger_btn;
	}
}
