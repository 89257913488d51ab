/*
 * Turns each entry of the red-envelope JSON array into a list row for MySendRedActivity. Received
 * envelopes (type 2) use one layout and sent envelopes (type 1) use another. The activity builds
 * the adapter with the first page and later calls refresh with the replaced or appended array.
 * getView inflates the row once, caches its child views in a ViewHolder kept in the view's tag,
 * and then fills them from the row's JSON fields on every bind.
 */
package com.evratra.xunmaiim.activity.redenvelopes.red;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alvotor.ui.RoundedImageView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.utilities.QyxDateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MySendRedAdapter extends BaseAdapter {
    private Context mContext;
    private QYXApplication application;
    private JSONArray pageList;
    /**
     * Fixed for the adapter's lifetime, so every recycled view was inflated from the layout this
     * type needs and its holder has the matching fields.
     */
    private int type;

    public MySendRedAdapter(Context mContext, JSONArray mPageList, int type) {
        this.mContext = mContext;
        this.application = QYXApplication.getInstance();
        this.pageList = mPageList;
        this.type = type;
    }

    /**
     * Only swaps the reference and notifies the list. After load-more the activity passes the same
     * array it has just extended with addAll.
     */
    public void refresh(JSONArray mPageList) {
        this.pageList = mPageList;
        notifyDataSetChanged();
    }

    /**
     * A null list shows as zero rows instead of failing.
     */
    public int getCount() {
        JSONArray currentList = this.pageList;
        if (currentList != null) {
            return currentList.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (this.pageList == null) {
            return null;
        }
        return this.pageList.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is inflated and its children looked up only when the list has none to recycle.
        // After that, the holder is read back from the tag, so the findViewById lookups happen
        // once per view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (this.type == 2) {
                // The view is inflated without a parent, so the list sizes it when it is added.
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_my_receive_red, (ViewGroup) null);
                viewHolder.my_avatar = (RoundedImageView) convertView.findViewById(R.id.my_avatar);
                viewHolder.my_receive_red_kind = (TextView) convertView.findViewById(R.id.my_receive_red_kind);
                viewHolder.my_receive_red_money = (TextView) convertView.findViewById(R.id.my_receive_red_money);
                viewHolder.red_receive_time = (TextView) convertView.findViewById(R.id.red_receive_time);
                viewHolder.my_receive_item = (LinearLayout) convertView.findViewById(R.id.my_receive_item);
                viewHolder.is_best = (TextView) convertView.findViewById(R.id.is_best);
            } else if (this.type == 1) {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_my_send_red, (ViewGroup) null);
                viewHolder.icon_red_personal_group = (ImageView) convertView.findViewById(R.id.icon_red_personal_group);
                viewHolder.my_send_red_kind = (TextView) convertView.findViewById(R.id.my_send_red_kind);
                viewHolder.my_send_red_money = (TextView) convertView.findViewById(R.id.my_send_red_money);
                viewHolder.red_send_time = (TextView) convertView.findViewById(R.id.red_send_time);
                viewHolder.red_yes_no_count = (TextView) convertView.findViewById(R.id.red_yes_no_count);
                viewHolder.my_send_item = (LinearLayout) convertView.findViewById(R.id.my_send_item);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // Each row is turned into a string and parsed again into an org.json object. If any
            // getString key is missing, a JSONException skips the rest of this row, and a recycled
            // view keeps whatever text the failing field held before.
            JSONObject jsonObject = new JSONObject(this.pageList.get(position).toString());
            if (this.type == 2) {
                // Received rows show the sender's avatar and name, the amount with a currency
                // suffix, and the time.
                viewHolder.my_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(jsonObject.getString("sendCustId"), 1));
                viewHolder.my_receive_red_kind.setText(jsonObject.getString("sendCustName"));
                viewHolder.my_receive_red_money.setText(new StringBuilder(String.valueOf(jsonObject.getString("amount"))).append("元").toString());
                // addTime is read as a decimal string of epoch milliseconds, turned into a Date
                // and formatted by QyxDateUtils.
                viewHolder.red_receive_time.setText(QyxDateUtils.generateDateTimeString(new Date(Long.parseLong(jsonObject.getString("addTime")))));
            } else if (this.type == 1) {
                // getType picks the kind label. For getType "1", the label also depends on whether
                // rpType is "2". For any getType other than 1, 2 or 3, the label is not set and a
                // recycled view keeps its old text.
                if ("1".equals(jsonObject.getString("getType"))) {
                    if ("2".equals(jsonObject.getString("rpType"))) {
                        viewHolder.my_send_red_kind.setText("雨露均沾");
                    } else {
                        viewHolder.my_send_red_kind.setText("普通红包");
                    }
                } else if ("2".equals(jsonObject.getString("getType"))) {
                    viewHolder.my_send_red_kind.setText("主要看气质");
                } else if ("3".equals(jsonObject.getString("getType"))) {
                    viewHolder.my_send_red_kind.setText("智力红包");
                }
                // rpType 1 and 3 use the personal icon and rpType 2 the group icon. The claimed
                // count compares takeNum and totalNum as strings: takeNum "3" with totalNum "5"
                // shows "3/5个", while "5" and "5" gets the fully-claimed prefix.
                if ("1".equals(jsonObject.getString("rpType"))) {
                    viewHolder.icon_red_personal_group.setBackgroundResource(R.drawable.icon_red_personal);
                    // For a personal envelope, the fully-claimed text is fixed at 1/1 whatever the
                    // fields hold; otherwise only takeNum is shown, against a total of 1.
                    if (jsonObject.getString("takeNum").equals(jsonObject.getString("totalNum"))) {
                        viewHolder.red_yes_no_count.setText("已领完1/1个");
                    } else {
                        viewHolder.red_yes_no_count.setText(new StringBuilder(String.valueOf(jsonObject.getString("takeNum"))).append("/1个").toString());
                    }
                } else if ("2".equals(jsonObject.getString("rpType"))) {
                    viewHolder.icon_red_personal_group.setBackgroundResource(R.drawable.icon_red_group);
                    if (jsonObject.getString("takeNum").equals(jsonObject.getString("totalNum"))) {
                        viewHolder.red_yes_no_count.setText("已领完" + jsonObject.getString("takeNum") + "/" + jsonObject.getString("totalNum") + "个");
                    } else {
                        viewHolder.red_yes_no_count.setText(new StringBuilder(String.valueOf(jsonObject.getString("takeNum"))).append("/").append(jsonObject.getString("totalNum")).append("个").toString());
                    }
                } else if ("3".equals(jsonObject.getString("rpType"))) {
                    viewHolder.icon_red_personal_group.setBackgroundResource(R.drawable.icon_red_personal);
                    viewHolder.red_yes_no_count.setText(new StringBuilder(String.valueOf(jsonObject.getString("takeNum"))).append("/1个").toString());
                }
                // Sent rows show totalAmount rather than amount, followed by the same currency
                // suffix used for received rows.
                viewHolder.my_send_red_money.setText(new StringBuilder(String.valueOf(jsonObject.getString("totalAmount"))).append("元").toString());
                viewHolder.red_send_time.setText(QyxDateUtils.generateDateTimeString(new Date(Long.parseLong(jsonObject.getString("addTime")))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Only the fields belonging to the inflated layout are assigned; the rest stay null for the
     * whole life of the view.
     */
    private class ViewHolder {
        private ImageView icon_red_personal_group;
        private TextView is_best;
        private RoundedImageView my_avatar;
        private LinearLayout my_receive_item;
        private TextView my_receive_red_kind;
        private TextView my_receive_red_money;
        private LinearLayout my_send_item;
        private TextView my_send_red_kind;
        private TextView my_send_red_money;
        private TextView red_receive_time;
        private TextView red_send_time;
        private TextView red_yes_no_count;

        private ViewHolder() {
        }
    }
}
