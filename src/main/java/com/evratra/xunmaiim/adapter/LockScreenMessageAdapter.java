/*
 * Shows new messages on the lock screen with the newest at the top, because addData inserts at
 * index 0. Each row shows the sender name, a formatted time and the content. Plain text goes
 * through Emoji, card messages are filled into a string template, and other categories show only
 * their type name.
 */
package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.weight.edittext.Emoji;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.utilities.QyxDateUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class LockScreenMessageAdapter extends BaseAdapter {

    /**
     * getCount and getItem treat a null list as empty, but addData and getView require it to be
     * non-null.
     */
    private ArrayList<QyxMsg> arrayList = null;
    private LayoutInflater layoutInflater;
    private Context mContext;
    private Emoji mEmoji;

    public LockScreenMessageAdapter(Context _Context, ArrayList<QyxMsg> _ArrayList) {
        mContext = _Context;
        layoutInflater = LayoutInflater.from(_Context);
        arrayList = _ArrayList;
        mEmoji = new Emoji();
    }

    /**
     * Inserting at index 0 shifts every existing message down one position, so the newest message
     * shows first.
     */
    public void addData(QyxMsg mesQyxMsg) {
        arrayList.add(0, mesQyxMsg);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList == null ? null : arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewMsgViewHodler msgViewHodler = null;
        QyxMsg message = arrayList.get(position);
        if (convertView == null) {
            msgViewHodler = new NewMsgViewHodler();
            convertView = layoutInflater.inflate(R.layout.item_lockscreen_new_msg_layout, null);
            msgViewHodler.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
            msgViewHodler.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            msgViewHodler.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
            convertView.setTag(msgViewHodler);
        } else {
            msgViewHodler = (NewMsgViewHodler) convertView.getTag();
        }

        msgViewHodler.nameTv.setText(message.from_cust_name);

        // A time of 0 clears the date.
        // Example: 1500 s becomes 1500000 ms.
        if (message.msg_time != 0) {
            // msg_time is in seconds
            long ll = message.msg_time * 1000L;
            msgViewHodler.dateTv.setText(QyxDateUtils.generateDateTimeString(new Date(ll)));
        } else {
            msgViewHodler.dateTv.setText("");
        }
        // Looks up the type label for the category; an empty result means the category has no
        // label.
        String contentStr = QYXApplication.GetMsgContentTypeName(message.category);

        // 1: plain text message, 31: card message
        if (TextUtils.isEmpty(contentStr) || message.category == 1) {
            // Plain text, or any category without a label, shows the raw content after passing it
            // through mEmoji.getSpannedRate with the context and 3.
            msgViewHodler.contentTv.setText(mEmoji.getSpannedRate(message.content, mContext, 3));
        } else {
            if (message.category == 31) {
                contentStr = QYXApplication.getAppContext().getResources().getString(R.string.crad_msg_notice);
                // MessageFormat fills any {0} and {1} placeholders in the resource string with the
                // sender name and file_name.
                contentStr = MessageFormat.format(contentStr, message.from_cust_name, message.file_name);
                msgViewHodler.contentTv.setText(contentStr);
            } else {
                // Other labelled categories show only their type name, never the message content.
                msgViewHodler.contentTv.setText(contentStr);
            }
        }

        return convertView;
    }


    /**
     * Caches the three text views of one row for reuse when the row is recycled.
     */
    private class NewMsgViewHodler {
        private TextView nameTv;
        private TextView contentTv;
        private TextView dateTv;
    }
}
