/*
 * Binds VideoClassData.VideoDetail items to list rows showing title and duration, with the
 * selected row's title blue and the others black. Tapping an unselected row makes it the only
 * selected item, broadcasts its id, url_sd and the whole detail under
 * BroadcastAction.ACTION_VIDEO_NO, and redraws the list. The list reference from the constructor
 * is kept, so the is_click changes land in the caller's list.
 */
package com.evratra.xunmaiim.activity.video;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.R;

import java.io.Serializable;
import java.util.List;

/**视频列表适配器**/
public class VideoListsAdapter extends BaseAdapter {

    private List<VideoClassData.VideoDetail> listVideoDetails;
    private LayoutInflater _mlLayoutInflater;
    private Context mContext;

    public VideoListsAdapter(List<VideoClassData.VideoDetail> listVideos, Context context) {
        listVideoDetails = listVideos;
        mContext = context;
        _mlLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return listVideoDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return listVideoDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates and looks up the views only for a new row; recycled rows reuse the Holder
        // stored in the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = _mlLayoutInflater.inflate(R.layout.item_video_detail, null);
            holder.text_video_title = (TextView) convertView.findViewById(R.id.text_video_title);
            holder.text_video_time = (TextView) convertView.findViewById(R.id.text_video_time);
            holder.linear_video_item = (LinearLayout) convertView.findViewById(R.id.linear_video_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.text_video_title.setText(listVideoDetails.get(position).title);
        holder.text_video_time.setText("时长  " + listVideoDetails.get(position).longtime);
        // Both colours must be set, because a recycled row keeps the colour of whatever item it
        // showed before.
        if (listVideoDetails.get(position).is_click){
            holder.text_video_title.setTextColor(mContext.getResources().getColor(R.color.title_color_blue));
        }else if(!listVideoDetails.get(position).is_click){
            holder.text_video_title.setTextColor(mContext.getResources().getColor(R.color.the_color_black));
        }
        // The listener is rebuilt on every bind so that it captures this row's current position.
        holder.linear_video_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected sends no broadcast and changes nothing.
                if (!listVideoDetails.get(position).is_click) {
                    for (int i = 0; i < listVideoDetails.size(); i++) {
                        if (i == position) {
                            listVideoDetails.get(i).is_click = true;
                        } else if (i != position) {
                            listVideoDetails.get(i).is_click = false;
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("msg_no", listVideoDetails.get(position).id);
                    intent.putExtra("url_sd", listVideoDetails.get(position).url_sd);
                    // The cast requires VideoDetail to implement Serializable; otherwise it throws
                    // ClassCastException here.
                    intent.putExtra("videoDetail", (Serializable) listVideoDetails.get(position));
                    intent.setAction(BroadcastAction.ACTION_VIDEO_NO);
                    mContext.sendBroadcast(intent);
                    // Redraws all rows so the old selection turns black and the new one blue.
                    notifyDataSetChanged();
                }else{
                    boolean is_click = listVideoDetails.get(position).is_click;
                }

            }
        });
        return convertView;
    }

    class Holder {
        private TextView text_video_title, text_video_time;
        private LinearLayout linear_video_item;
    }
}
