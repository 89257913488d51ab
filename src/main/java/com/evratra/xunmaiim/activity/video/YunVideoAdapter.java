/*
 * Fills a list with video class rows, each showing a title, a description, a picture loaded from a
 * URL and a price label. The list is held by reference and swapped out wholesale by refresh, which
 * also triggers a redraw. getView reuses recycled rows: the Holder is stored as the row's tag, so
 * the child views are looked up only once per inflated row.
 */
package com.evratra.xunmaiim.activity.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.evratra.xunmaiim.R;

import java.util.List;

/**
 * 在线视频适配器
 */
public class YunVideoAdapter extends BaseAdapter {

	private Context mContext;
	private List<VideoClassData.SimClass> listClassDatas;
	private LayoutInflater _mlLayoutInflater;
	 
	
	/**
	 * The inflater is created once from the given context, and the list reference is kept as
	 * passed.
	 */
	public YunVideoAdapter(List<VideoClassData.SimClass> listClassDatas,Context mContext){
		this.listClassDatas = listClassDatas;
		this.mContext = mContext;
		this._mlLayoutInflater = LayoutInflater.from(this.mContext);
	}
	
	/**
	 * The new list must be non-null, since getCount calls size on it right after the redraw
	 * request.
	 */
	public void refresh(List<VideoClassData.SimClass> mListClassDatas){
		this.listClassDatas = mListClassDatas;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount(){
		return this.listClassDatas.size();
	}
	
	@Override
	public Object getItem(int position){
		return this.listClassDatas.get(position);
	}
	
	@Override
	public long getItemId(int position){
		// The position is the id, so ids move when the list is replaced.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			// Inflating with a null parent skips the parent's layout params; the row is attached
			// by the list itself.
			convertView = _mlLayoutInflater.inflate(R.layout.item_video_class,null);
			holder.video_class_title = (TextView)convertView.findViewById(R.id.video_class_title);
			holder.video_class_desc = (TextView)convertView.findViewById(R.id.video_class_desc);
			holder.video_class_avatar = (MaskImageView)convertView.findViewById(R.id.video_class_avatar);
			holder.video_class_pay = (TextView)convertView.findViewById(R.id.video_class_pay);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		
		holder.video_class_title.setText(listClassDatas.get(position).title);
		holder.video_class_desc.setText(listClassDatas.get(position).desc);
		holder.video_class_avatar.SetUrl(listClassDatas.get(position).pic);
		// A pay value of exactly "0" shows the green free label; any other string is shown as is
		// in red. For example, "0" shows "免费" and "12" shows "12". pay must be non-null, because
		// equals is called on it.
		if(listClassDatas.get(position).pay.equals("0")){
			holder.video_class_pay.setTextColor(mContext.getResources().getColor(R.color.video_free_green));
			holder.video_class_pay.setText("免费");
		} else {
			holder.video_class_pay.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.video_class_pay.setText(listClassDatas.get(position).pay);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the four child views of one inflated row, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	class Holder{
		private TextView video_class_title;
		private TextView video_class_desc;
		private MaskImageView video_class_avatar;
		private TextView video_class_pay;
	}

}
