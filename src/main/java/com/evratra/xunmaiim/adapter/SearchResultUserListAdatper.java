/*
 * Lists user search results with an avatar and a display name per row. Both come from the entity's
 * custid, and a locally saved remark name is preferred over the nickname. A null list is shown as
 * empty.
 */
package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;

import java.util.ArrayList;

public class SearchResultUserListAdatper extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<QYXUserEntity> list;

    public SearchResultUserListAdatper(Context context,
                                 ArrayList<QYXUserEntity> users) {
        this.mInflater = LayoutInflater.from(context);
        this.list = users;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Looked up before the view is recycled or inflated so the same entity fills both paths.
        final QYXUserEntity user = list.get(position);

        UserViewHodler holder = null;
        if (null == convertView) {
            holder = new UserViewHodler();
            convertView = mInflater.inflate(
                    R.layout.user_list_item_layout, parent, false);
            holder.avatar = (MaskImageView) convertView.findViewById(R.id.user_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.user_name);

            convertView.setTag(holder);
        } else {
            holder = (UserViewHodler) convertView.getTag();
        }
        // The avatar URL is built from custid with kind 1, the same form used for individual users
        // elsewhere in these adapters.
        holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(user.custid, 1));
        // Any remark name stored in the app config wins over the user's own nickname.
        String name = QYXApplication.config.getFriendsRemarkName(user.custid);
        if (TextUtils.isEmpty(name)) {
            holder.name.setText(user.nickname);
        } else {
            holder.name.setText(name);
        }

        return convertView;
    }

    class UserViewHodler {
        private MaskImageView avatar;
        private TextView name;

    }

}
