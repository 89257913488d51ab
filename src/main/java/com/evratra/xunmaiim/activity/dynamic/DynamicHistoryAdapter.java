/*
 * Shows a list of Reply records as rows of item_dynamic_history_layout, reusing inflated rows
 * through a view holder stored as each row's tag. Depending on reply.type, a row shows either the
 * reply text with emoji rendered or an icon in its place. Beside that it shows either the
 * dynamic's text (d_content) or a thumbnail of its file, plus the replier's name, time and avatar.
 * Callers swap the whole list with setData or append with addData, and both refresh the list
 * through notifyDataSetChanged.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.pelvalor.android.weight.edittext.Emoji;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;

public class DynamicHistoryAdapter extends BaseAdapter {
	private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The empty list set here is replaced by the constructor's argument, and getCount and getItem
     * treat a null list as empty.
     */
    private ArrayList<Reply> arrayList = new ArrayList<Reply>();
    private Emoji mEmoji;

    public DynamicHistoryAdapter(Context context,ArrayList<Reply> list) {
    	this.arrayList = list;
    	this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mEmoji = new Emoji();
    }
    public void setData(ArrayList<Reply> list) {
    	arrayList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends into the list object last passed in, so the caller's own list grows too, and that
     * list must not be null here.
     */
    public void addData(ArrayList<Reply> list) {
    	arrayList.addAll(list);
        notifyDataSetChanged();
    }

    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();

    }

    public Object getItem(int position) {
        return arrayList == null ? null : arrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row only when no recycled view is given, and otherwise reads the holder back from
     * the tag. Rows are recycled, so each branch below sets the visibility of both views it
     * toggles; otherwise a row that last showed an icon would keep it when it now shows text.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	 DynamicHistoryViewHodler holder = null;
    	 Reply reply = arrayList.get(position);
         if (convertView == null) {
            holder = new DynamicHistoryViewHodler();
            convertView = mInflater.inflate(R.layout.item_dynamic_history_layout, null);
            holder.reply_content_tv = (TextView)convertView.findViewById(R.id.reply_content_tv);
            holder.reply_name_tv = (TextView)convertView.findViewById(R.id.reply_name_tv);
            holder.create_time_tv = (TextView)convertView.findViewById(R.id.create_time_tv);
            holder.send_content_tv = (TextView)convertView.findViewById(R.id.send_content_tv);
            holder.reply_like_iv = (ImageView)convertView.findViewById(R.id.reply_like_iv);
            holder.user_avatar = (MaskImageView)convertView.findViewById(R.id.user_avatar);
            holder.last_iv = (MaskImageView)convertView.findViewById(R.id.last_iv);
            convertView.setTag(holder);
         } else {
            holder = (DynamicHistoryViewHodler) convertView.getTag();
         }
        // Types 2 and 3 hide the text and show an icon (ic_pl_like or icon_reward). Any other type
        // shows the content, with emoji spans built by Emoji.getSpannedRate.
        if(reply.type == 2){
        	holder.reply_content_tv.setVisibility(View.GONE);
    		holder.reply_like_iv.setVisibility(View.VISIBLE);
    		holder.reply_like_iv.setImageResource(R.drawable.ic_pl_like);
    	}else if(reply.type == 3){
    		holder.reply_content_tv.setVisibility(View.GONE);
    		holder.reply_like_iv.setVisibility(View.VISIBLE);
    		holder.reply_like_iv.setImageResource(R.drawable.icon_reward);
    	}else{
    		holder.reply_content_tv.setText(reply.content);
   			// 处理表情
    		holder.reply_content_tv.setText(mEmoji.getSpannedRate(reply.content, mContext, 3));
    		holder.reply_content_tv.setVisibility(View.VISIBLE);
    		holder.reply_like_iv.setVisibility(View.GONE);
    	}
        // With non-empty d_content the text is shown and the thumbnail hidden; otherwise the
        // thumbnail URL is built from reply.fileMessage, which must then be non-null.
        if(!TextUtils.isEmpty(reply.d_content)){
        	holder.send_content_tv.setVisibility(View.VISIBLE);
        	holder.send_content_tv.setText(reply.d_content);
        	holder.last_iv.setVisibility(View.GONE);
        }else{
        	holder.last_iv.setVisibility(View.VISIBLE);
        	holder.send_content_tv.setVisibility(View.GONE);
        	holder.last_iv.SetUrl(APIConfiguration.getFileDownloadPath(reply.fileMessage.fileid, reply.fileMessage.filehash));
        }
        holder.reply_name_tv.setText(reply.nickname);
        holder.create_time_tv.setText(reply.createtime);
        holder.user_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(reply.custid + "", 1));
         return convertView;
    }
    private class DynamicHistoryViewHodler {
    	private TextView reply_content_tv;
    	private TextView reply_name_tv;
    	private TextView create_time_tv;
    	private TextView send_content_tv;
    	private ImageView reply_like_iv;
    	private MaskImageView user_avatar;
    	private MaskImageView last_iv;
    }

}
