/*
 * Binds a list of course comments to list rows, inflating item_video_comment once per new row and
 * caching its views in a Holder kept as the row's tag. refresh swaps the backing list and asks the
 * view to redraw. getCount, getItem and getView all read the current list, so it must not be null.
 */
package com.evratra.xunmaiim.activity.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvotor.ui.CircleImageView;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.List;

public class VideoCommentsAdapter extends BaseAdapter {


	private Context mContext;
	private List<VideoClassData.CommentData> mListVideoComments;
	
	private LayoutInflater _mlLayoutInflater;
	
	public VideoCommentsAdapter(List<VideoClassData.CommentData> mListVideoComments, Context mContext) {
		super();
		this.mListVideoComments = mListVideoComments;
		this.mContext = mContext;
		_mlLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the given list reference rather than building a new list, then triggers a redraw.
	 */
	public void refresh(List<VideoClassData.CommentData> listCommentDatas){
		this.mListVideoComments = listCommentDatas;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mListVideoComments.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mListVideoComments.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an id names a row slot, not a particular comment,
		// across refreshes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder gm;
		// A recycled row already carries its Holder in its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			gm = new Holder();
			convertView = _mlLayoutInflater.inflate(R.layout.item_video_comment, null);
			gm.image_comment_head = (CircleImageView) convertView
					.findViewById(R.id.image_comment_head);
			gm.image_comment_name = (TextView) convertView.findViewById(R.id.image_comment_name);
			gm.image_comment_time = (TextView) convertView.findViewById(R.id.image_comment_time);
			gm.image_comment_content = (TextView) convertView.findViewById(R.id.image_comment_content);
			gm.image_comment_point = (RatingBar) convertView.findViewById(R.id.image_comment_point);
			
			convertView.setTag(gm);
		} else {
			gm = (Holder) convertView.getTag();
		}

		gm.image_comment_head.SetUrl(APIConfiguration.getAvatarUrlNormal(String.valueOf(mListVideoComments.get(position).custid),1), false);
		gm.image_comment_name.setText(mListVideoComments.get(position).nickname);
		gm.image_comment_time.setText(mListVideoComments.get(position).addtime);
		
		// Null, empty and single-space content fall back to a fixed placeholder; any other
		// whitespace-only text is shown as it is.
		if(mListVideoComments.get(position).content == null || mListVideoComments.get(position).content.equals("") || mListVideoComments.get(position).content.equals(" ")){
			gm.image_comment_content.setText("该用户暂时没有发表评论");
		}else{
			gm.image_comment_content.setText(mListVideoComments.get(position).content);
		}
		
		// star is a string, and "false" means no rating. Otherwise only its first three characters
		// are parsed, so "4.67" becomes 4.6 (cut, not rounded), while a shorter value such as "4"
		// is parsed whole as 4.0.
		if(mListVideoComments.get(position).star.equals("false")){
			gm.image_comment_point.setRating(0);
		}else if(mListVideoComments.get(position).star.length() >= 3){
			gm.image_comment_point.setRating(Float.parseFloat(mListVideoComments.get(position).star.substring(0, 3)));
		}else{
			gm.image_comment_point.setRating(Float.parseFloat(mListVideoComments.get(position).star));
		}
		return convertView;
	}

	class Holder {
		private CircleImageView image_comment_head;
		private TextView image_comment_name;
		private TextView image_comment_time;
		private TextView image_comment_content;
		private RatingBar image_comment_point;
	}

}
